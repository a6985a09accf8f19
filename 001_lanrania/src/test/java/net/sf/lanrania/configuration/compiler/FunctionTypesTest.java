/*
 * Compiles small configurations and drives one PUT body through input validation, context
 * validations and sentences in the order AguacateServlet uses, then checks the context, the first
 * rule message or the database. FIELDS declares the fields every configuration shares, f builds
 * each function or sentence entry, and run performs the whole pass. rule and count narrow run's
 * result or read the thing table. The table that table() creates before the tests is shared by all
 * of them, so rows inserted by one test stay visible to the others.
 */
package net.sf.lanrania.configuration.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.context.ContextValidationResult;
import net.sf.lanrania.function.FunctionContextServlet;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;
import net.sf.lanrania.util.config.database.DatabaseCoupling;
import net.sf.lanrania.validator.InputValidationResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The function and sentence types of ConfigurationCompilerImpl, run as AguacateServlet runs them.
 */
public class FunctionTypesTest {

	/**
	 * Compiled into every configuration. a, b and id are integers, x is a float, s and t are
	 * strings, and rows is a structure array whose n lies in 0..9. All are optional on PUT and
	 * have no output. The trailing ", " lets the sections follow directly inside the braces.
	 */
	private static final String FIELDS = "'datasource': 'functions', 'fields': {" + field("id", "INTEGER") + field("a", "INTEGER") + field("b", "INTEGER")
			+ field("x", "FLOAT") + field("s", "STRING") + field("t", "STRING")
			+ "'rows': {'type': 'STRUCTURE_ARRAY', 'data': {'n': {'type': 'INTEGER', 'minval': '0', 'maxval': '9'}}, 'input': {'PUT': {'mandatory': false}}, 'output': []}}, ";

	@BeforeClass
	public static void table() throws SQLException {
		try (Connection connection = DatabaseCoupling.getDatabaseBridge("functions").getDataSource().getConnection()) {
			connection.createStatement().execute("CREATE TABLE thing (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20))");
			connection.createStatement().execute("INSERT INTO thing(name) VALUES ('old')");
		}
	}

	static String field(final String name, final String type) {
		// Gives every scalar field the same wide bounds, length 0..99 and value -99..999, so test
		// bodies never fail field validation. The trailing ", " lets calls be chained.
		return "'" + name + "': {'type': '" + type + "', 'minlen': '0', 'maxlen': '99', 'minval': '-99', 'maxval': '999', 'input': {'PUT': {'mandatory': false}}, 'output': []}, ";
	}

	/**
	 * One function or sentence entry; the parameters go both as "parameters" and as "required".
	 */
	static String f(final String type, final String parameters, final String outputName, final String extra) {
		// The name repeats the type, which is why the parameter-count errors read like 'LT'(LT).
		// Every entry is limited to PUT, and its parameters are also its required list.
		return "{'type': '" + type + "', 'name': '" + type + "', 'message': '{0} ~ {1}', 'methods': ['PUT'], 'parameters': " + parameters
				+ ", 'required': " + parameters + ", 'outputName': '" + outputName + "'" + extra + "}";
	}

	static Map<String, Object> decode(final String json) {
		// Lets JSON be written with single quotes inside Java strings. An escaped \' in a body, as
		// in t of transformations, becomes \" and so stays a quote inside the decoded string
		// value.
		return CodecCoupling.jsonCodecBridge().decodeMap(new StringReader(json.replace('\'', '"')));
	}

	/**
	 * Gives the message of the failed rule, or the context after the validations and sentences.
	 */
	static Object run(final String sections, final String body) {
		// Each call compiles a fresh configuration, so no compiled state carries over between
		// cases.
		final Configuration configuration = new ConfigurationCompilerImpl().compile(decode("{" + FIELDS + sections + "}"));
		final InputValidationResponse input = configuration.getValidatorConverter("PUT").validate(decode(body));
		// The body must pass field validation first. On failure the assertion message lists the
		// failures.
		assertTrue(String.valueOf(input.getFailures()), input.isSuccess());
		final Map<String, Object> context = input.getContext();
		final FunctionContextServlet functionContext = new FunctionContextServlet(configuration, "PUT", new MockHttpServletRequest("PUT", "/x"), new MockHttpServletResponse());
		try {
			// Context validations run before any sentence. Only the first error's message is
			// returned, and the sentences are then skipped.
			final ContextValidationResult result = configuration.getContextValidator().validate(functionContext, "PUT", context);
			if (!result.isSuccess()) {
				return result.getErrors().get(0).getMessage();
			}
			configuration.getContextProcessor().process(functionContext, "PUT", context, configuration.getOutputFields("PUT"));
		} finally {
			// Runs even when a validation fails or processing throws.
			functionContext.close();
		}
		return context;
	}

	static Object rule(final String sections, final String body) {
		final Object result = run(sections, body);
		// Maps a successful run to null, so the tables in comparisonsAndZero can use null for
		// "passes".
		return result instanceof String ? result : null;
	}

	static int count(final String name) throws SQLException {
		try (Connection connection = DatabaseCoupling.getDatabaseBridge("functions").getDataSource().getConnection()) {
			// The name is pasted into the SQL, so it works only for plain names without quotes.
			// count(*) always yields one row, which is why next() is called once before getInt.
			final ResultSet resultSet = connection.createStatement().executeQuery("SELECT count(*) FROM thing WHERE name = '" + name + "'");
			resultSet.next();
			return resultSet.getInt(1);
		}
	}

	@Test
	public void comparisonsAndZero() {
		// The first six types compare a with b, and the last two look only at a. In both tables
		// null means the rule passes.
		final String[] types = {"LT", "LE", "GT", "GE", "EQ", "NE", "ZERO", "NOT_ZERO"};
		final String[] less = {null, null, "Not Greater Than", "Not Greater Than Or Equals", "Not Equals", null, "Not Zero", null};
		final String[] same = {"Not Less Than", null, "Not Greater Than", null, null, "Equals", null, "Zero"};
		for (int i = 0; i < types.length; i++) {
			// i < 6 gives the comparisons two parameters and ZERO/NOT_ZERO one, the counts that
			// wrongParameterCounts enforces.
			final String validations = "'validations': [" + f(types[i], i < 6 ? "['a', 'b']" : "['a']", "o", "") + "]";
			// With a=1 and b=2, GT fails with "Not Greater Than" while LT passes. ZERO fails with
			// "Not Zero" because a is 1.
			assertEquals(types[i], less[i], rule(validations, "{'a': '1', 'b': '2'}"));
			assertEquals(types[i], same[i], rule(validations, "{'a': '0', 'b': '0'}"));
		}
	}

	@Test
	public void transformations() {
		// Entries run in order, so later ones read earlier outputs: tpl feeds greeting, b64 feeds
		// plain, and obj feeds text. In the sentences, outputContext nests the output: lit goes
		// into ctx, and deep goes into ctx.pagination.
		final Map<String, Object> context = (Map<String, Object>) run("'validations': [" + f("REN", "['s']", "renamed", "") + ", " + f("COPY", "['s']", "copied", "")
				+ ", " + f("LITERAL_STRING", "[]", "tpl", ", 'value': 'hi ${s}'") + ", " + f("LITERAL_INTEGER", "[]", "seven", ", 'value': '7'")
				+ ", " + f("LITERAL_FLOAT", "[]", "half", ", 'value': 2.5") + ", " + f("STRING_SUBSTITUTOR", "['tpl', 's']", "greeting", "")
				+ ", " + f("SUM", "['a', 'x']", "sum", "") + ", " + f("SUBSTRACT", "['a', 'x']", "diff", "") + ", " + f("MULTIPLY", "['a', 'x']", "prod", "")
				+ ", " + f("DIVIDE", "['a', 'b']", "quot", "") + ", " + f("BASE64_ENCODE", "['s']", "b64", "") + ", " + f("BASE64_DECODE", "['b64']", "plain", "")
				+ ", " + f("SHA256", "['s']", "sha", "") + ", " + f("JSON_DECODE", "['t']", "obj", "") + ", " + f("JSON_ENCODE", "['obj']", "text", "")
				+ "], 'sentences': [" + f("CONTEXT", "['pagination']", "ctx", "") + ", " + f("LITERAL_STRING", "[]", "lit", ", 'value': 'v', 'outputContext': ['ctx']")
				+ ", " + f("REN", "['s']", "deep", ", 'outputContext': ['ctx', 'pagination']") + "]",
				"{'a': '6', 'b': '4', 'x': '1.5', 's': 'abc', 't': '{\\'k\\': \\'v\\'}'}");
		final StringBuilder values = new StringBuilder();
		for (String name : new String[] {"s", "renamed", "copied", "greeting", "sum", "diff", "prod", "quot", "b64", "plain", "sha", "obj", "text"}) {
			values.append(context.get(name)).append(' ');
		}
		// From a=6, x=1.5 and b=4 come sum 7.5, diff 4.5 and prod 9.0, and quot 6/4 gives 1.5 even
		// though both operands are integers. s is still "abc" after REN, and greeting fills ${s}
		// in "hi ${s}".
		assertEquals("abc abc abc hi abc 7.5 4.5 9.0 1.5 YWJj abc ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad {k=v} {\"k\":\"v\"} ",
				values.toString());
		// LITERAL_INTEGER yields a BigInteger, while LITERAL_FLOAT turns the JSON number 2.5 into
		// a BigDecimal.
		assertEquals(BigInteger.valueOf(7), context.get("seven"));
		assertEquals(new BigDecimal("2.5"), context.get("half"));
		final Map<String, Object> ctx = (Map<String, Object>) context.get("ctx");
		assertEquals("v", ctx.get("lit"));
		assertEquals("abc", ((Map<String, Object>) ctx.get("pagination")).get("deep"));
		// The pagination map that CONTEXT places under ctx is expected to carry size 10 as a Long.
		assertEquals(10L, ((Map<String, Object>) ctx.get("pagination")).get("size"));
	}

	@Test
	public void script() {
		final String validations = "'validations': [" + f("SCRIPT", "['s']", "up", ", 'scriptName': 'rules', 'functionName': 'upper'") + "]";
		assertEquals("ABC", ((Map<String, Object>) run(validations, "{'s': 'abc'}")).get("up"));
		// For the two-letter input the script's upper function rejects the value, and its message
		// comes back as the rule failure.
		assertEquals("Too short", run(validations, "{'s': 'ab'}"));
	}

	@Test
	public void iteratorAndConditional() {
		// The iterator runs its nested validations on each rows element, so n is read and twice is
		// written per row. CONDITIONAL runs its nested sentences only when s matches the test
		// value.
		final String sections = "'validations': [{'type': 'STRUCTURE_ARRAY_ITERATOR', 'name': 'each', 'parameters': ['rows'], 'validations': ["
				+ f("SUM", "['n', 'n']", "twice", "") + ", " + f("NOT_ZERO", "['n']", "o", "") + "]}], 'sentences': [{'type': 'CONDITIONAL', 'name': 'if', "
				+ "'required': ['s'], 'test': 'go', 'sentences': [" + f("LITERAL_STRING", "[]", "went", ", 'value': 'yes'") + "]}]";
		Map<String, Object> context = (Map<String, Object>) run(sections, "{'s': 'go', 'rows': [{'n': '1'}, {'n': '2'}]}");
		// The second row has n=2, so twice is 2+2, returned as BigDecimal 4.
		assertEquals(new BigDecimal("4"), ((List<Map<String, Object>>) context.get("rows")).get(1).get("twice"));
		assertEquals("yes", context.get("went"));
		// With s='no' the conditional is skipped, and an empty rows array leaves nothing for the
		// iterator to do.
		context = (Map<String, Object>) run(sections, "{'s': 'no', 'rows': []}");
		assertFalse(context.containsKey("went"));
		// The second row's n=0 fails NOT_ZERO inside the iteration, and that failure surfaces as
		// the rule message "Zero".
		assertEquals("Zero", run(sections, "{'s': 'go', 'rows': [{'n': '1'}, {'n': '0'}]}"));
	}

	@Test
	public void sqlValidations() {
		// s must name an existing row, t must name no row, and SELECT_SINGLE stores the matching
		// name under found.
		final String validations = "'validations': [" + f("SQL_COUNT_NOT_ZERO", "['s']", "o", ", 'sql': 'SELECT count(*) FROM thing WHERE name = ?'")
				+ ", " + f("SQL_COUNT_ZERO", "['t']", "o", ", 'sql': 'SELECT count(*) FROM thing WHERE name = ?'")
				+ ", " + f("SQL_SELECT_SINGLE", "['s']", "found", ", 'sql': 'SELECT name FROM thing WHERE name = ?'") + "]";
		assertEquals("old", ((Map<String, Object>) run(validations, "{'s': 'old', 't': 'new'}")).get("found"));
		// Here the first validation fails because no 'new' row exists. In the next case only the
		// second fails, because t='old' is found.
		assertEquals("One or more registries was not found", run(validations, "{'s': 'new', 't': 'new'}"));
		assertEquals("One or more registries was found", run(validations, "{'s': 'old', 't': 'old'}"));
	}

	@Test
	public void sqlSentencesAndTransactions() throws SQLException {
		final String insert = ", 'sql': 'INSERT INTO thing(name) VALUES (?)'";
		// The sentences begin a transaction, insert pen, insert ink while recovering its id into
		// the context as id, list both names, delete the ink row by that id, and end the
		// transaction.
		final Map<String, Object> context = (Map<String, Object>) run("'sentences': [" + f("BEGIN_TRANSACTION", "[]", "o", "") + ", " + f("SQL_INSERT", "['s']", "o", insert)
				+ ", " + f("SQL_INSERT_RECOVER_ID", "['t']", "o", insert + ", 'column': 'id'")
				+ ", " + f("SQL_SELECT_LIST", "['s', 't']", "names", ", 'sql': 'SELECT name FROM thing WHERE name IN (?, ?) ORDER BY name'")
				+ ", " + f("DELETE", "['id']", "o", ", 'table': 'thing'") + ", " + f("END_TRANSACTION", "[]", "o", "") + "]", "{'s': 'pen', 't': 'ink'}");
		assertEquals(List.of("ink", "pen"), context.get("names"));
		// The id recovered by SQL_INSERT_RECOVER_ID arrives as a BigInteger.
		assertTrue(context.get("id") instanceof BigInteger);
		// Only pen survives: ink was deleted by id within the same transaction.
		assertEquals(1, count("pen"));
		assertEquals(0, count("ink"));

		// The failing delete (no row 999) rolls back the delete and the insert before it.
		run("'sentences': [" + f("BEGIN_TRANSACTION", "[]", "o", "") + ", " + f("SQL_DELETE", "['s']", "o", ", 'sql': 'DELETE FROM thing WHERE name = ?'")
				+ ", " + f("SQL_INSERT", "['t']", "o", insert) + ", " + f("DELETE", "['id']", "o", ", 'table': 'thing'") + "]", "{'s': 'pen', 't': 'cap', 'id': '999'}");
		// pen, which the first run left, is still present once, and cap is absent.
		assertEquals(1, count("pen"));
		assertEquals(0, count("cap"));
	}

	@Test
	public void wrongParameterCounts() {
		// Parameter counts are checked when the configuration is compiled, so the exception comes
		// before the empty body is used.
		assertEquals("The number or parameters for function type 'LT'(LT) must be 2",
				assertThrows(IllegalArgumentException.class, () -> run("'validations': [" + f("LT", "['a']", "o", "") + "]", "{}")).getMessage());
		assertEquals("The number or parameters for function type 'NOT_ZERO'(NOT_ZERO) must be 1",
				assertThrows(IllegalArgumentException.class, () -> run("'validations': [" + f("NOT_ZERO", "['a', 'b']", "o", "") + "]", "{}")).getMessage());
		assertEquals("The number or parameters for function type 'REN'(REN) must be 1",
				assertThrows(IllegalArgumentException.class, () -> run("'sentences': [" + f("REN", "[]", "o", "") + "]", "{}")).getMessage());
		// For an unknown type the exception message is just the type.
		assertEquals("NOPE", assertThrows(IllegalArgumentException.class, () -> run("'sentences': [" + f("NOPE", "[]", "o", "") + "]", "{}")).getMessage());
	}

}

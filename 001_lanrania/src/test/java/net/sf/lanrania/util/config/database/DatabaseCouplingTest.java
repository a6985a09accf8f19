/*
 * Exercises DatabaseInterface on the H2 database "dbtest". It covers table-based insert, select,
 * update and delete built from required and optional Parameter lists, then static SQL with ?
 * placeholders. Every step uses one connection in sequence, and each step's expectations depend on
 * the rows left by the steps before it.
 */
package net.sf.lanrania.util.config.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.util.parameter.Parameter;

import org.junit.Test;

public class DatabaseCouplingTest {

	/**
	 * Wraps each name in a Parameter with an empty list.
	 */
	private static Parameter[] p(String... names) {
		return Arrays.stream(names).map(name -> new Parameter(Collections.emptyList(), name)).toArray(Parameter[]::new);
	}

	@Test
	public void tableAndStaticSentences() throws SQLException {
		DatabaseBridge bridge = DatabaseCoupling.getDatabaseBridge("dbtest");
		DatabaseInterface db = bridge.getDatabaseInterface();
		try (Connection c = bridge.getDataSource().getConnection()) {
			// The default price of 7 shows whether an absent optional column was omitted.
			c.createStatement().execute("CREATE TABLE item (id IDENTITY PRIMARY KEY, name VARCHAR(20), price INT DEFAULT 7)");
			Map<String, Object> ctx = new HashMap<>(Map.of("name", "a"));
			// absent optional column is left out: its default applies
			assertEquals(1, db.executeInsert(c, "item", ctx, p("name"), p("price")));
			ctx.put("name", "b");
			ctx.put("price", 3);
			// This second row gets id 2, returned as a BigInteger.
			assertEquals(BigInteger.valueOf(2), db.executeInsertWithId(c, "item", ctx, p("name"), p("price"), new String[] { "id" }));

			// value = first column (id) of the first row; absent optional price not in the WHERE
			assertEquals(1L, db.executeSelectValue("n", "m", c, "item", Map.of("name", "a"), p("name"), p("price")));
			assertNull(db.executeSelectValue("n", "m", c, "item", Map.of("name", "z"), p("name"), p()));
			assertEquals(Map.of("id", 2L, "name", "b", "price", 3), db.executeSelectSingleRow("n", "m", c, "item", Map.of("id", 2), p("id"), p("price")));
			// Without any values nothing filters, so both rows come back. With price 7 only row
			// "a" matches, since row "b" has price 3.
			assertEquals(2, db.executeSelectMultipleRow("n", "m", c, "item", Map.of(), p(), p("price")).size());
			assertEquals(1, db.executeSelectMultipleRow("n", "m", c, "item", Map.of("price", 7), p(), p("price")).size());

			// update sets only the present optional columns, where the required ones match
			assertEquals(1, db.executeUpdate(c, "item", Map.of("id", 1, "price", 9), p("id"), p("name", "price")));
			assertEquals(Map.of("id", 1L, "name", "a", "price", 9), db.executeSelectSingleRow("n", "m", c, "item", Map.of("id", 1), p("id"), p()));
			// One row is deleted although name "x" differs from the row's "a", so the expected
			// result shows the optional name does not restrict the delete.
			assertEquals(1, db.executeDelete(c, "item", Map.of("id", 1, "name", "x"), p("id"), p("name")));
			assertNull(db.executeSelectSingleRow("n", "m", c, "item", Map.of("id", 1), p("id"), p()));

			// static SQL binds required values, then optional ones (absent = NULL)
			Map<String, Object> values = Map.of("r", "x", "o", "y");
			assertEquals("xy", db.executeSqlSelectValue("n", "m", c, "SELECT CAST(? AS VARCHAR) || CAST(? AS VARCHAR)", values, p("r"), p("o")));
			// name is "x" and price is NULL for the missing optional. Ids 1 and 2 have been used,
			// so the new id is 3, even though row 1 is gone.
			assertEquals(BigInteger.valueOf(3), db.executeSqlInsertWithId(c, "INSERT INTO item (name, price) VALUES (?, ?)", values, p("r"), p("absent"), "id"));
			// The rows left are id 2 "b" and id 3 "x".
			assertEquals(Arrays.asList("b", "x"), db.executeSqlSelectList("n", "m", c, "SELECT name FROM item ORDER BY id", values, p(), p()));
			// Both rows have names other than "q", so 2 rows are set to price 5.
			assertEquals(2, db.executeSqlUpdate(c, "UPDATE item SET price = ? WHERE name <> ?", Map.of("r", 5, "o", "q"), p("r"), p("o")));
			// Row maps are keyed by column label, so the alias p becomes the key.
			List<Map<String, Object>> rows = db.executeSqlSelectMultipleRow("n", "m", c, "SELECT name, price p FROM item WHERE price = ? ORDER BY 1", Map.of("r", 5), p("r"), p());
			assertEquals(Arrays.asList(Map.of("name", "b", "p", 5), Map.of("name", "x", "p", 5)), rows);
			// No row has price 0, so the single-row select yields null.
			assertNull(db.executeSqlSelectSingleRow("n", "m", c, "SELECT * FROM item WHERE price = ?", Map.of("r", 0), p("r"), p()));
		}
	}

}

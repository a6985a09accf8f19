/*
 * Drives each Field type through validateAndConvert, covering strings, integers, floats, booleans,
 * dates with fixed, zoned and dynamic bounds, structures and arrays. check folds success and
 * failure into one Object, so every case is a single assertEquals on either the converted value or
 * the failure message. Across these cases, a false second constructor argument makes a missing
 * value fail with "Mandatory value", while true lets it be skipped.
 */
package net.sf.lanrania.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.util.time.TimeUtil;
import net.sf.lanrania.validator.ValidationConversionResult;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.junit.Test;

public class FieldTest {

	/**
	 * Used both to build the date fields and to format the inputs passed to them.
	 */
	private static final FastDateFormat DAY = FastDateFormat.getInstance("yyyy-MM-dd");

	/** The converted value, or the failure message. */
	private static Object check(Field field, Object value) {
		ValidationConversionResult result = field.validateAndConvert(value);
		return result.isSuccess() ? result.getValue() : result.getMessage();
	}

	@Test
	public void textNumberBoolean() {
		Field text = new FieldString("s", false, 2, 4, "[a-z]+");
		assertEquals("abc", check(text, "abc"));
		// A non-String input is rejected outright rather than converted.
		assertEquals("Invalid value", check(text, 12));
		assertEquals("Invalid minimum length", check(text, "a"));
		assertEquals("Invalid maximum length", check(text, "abcde"));
		// "ab1" has a valid length of 3, so only the pattern rejects it.
		assertEquals("No match pattern", check(text, "ab1"));
		assertEquals("A1", check(new FieldString("s", false, 0, 9, null), "A1"));

		Field integer = new FieldInteger("i", false, "1", "10");
		// Inputs are strings and come back as BigInteger. The upper bound 10 itself is accepted,
		// while 11 fails.
		assertEquals(BigInteger.TEN, check(integer, "10"));
		assertEquals("Invalid format", check(integer, "1.5"));
		assertEquals("Invalid minimum value", check(integer, "0"));
		assertEquals("Invalid maximum value", check(integer, "11"));
		assertEquals("Invalid value", check(integer, 5));
		// an absent bound does not limit
		assertEquals(new BigInteger("123456"), check(new FieldInteger("i", false, null, null), "123456"));
		// There is no minimum, so -123456 passes, while 2 is above the maximum of 1.
		Field decimal = new FieldFloat("f", false, null, "1");
		assertEquals(new BigDecimal("-123456"), check(decimal, "-123456"));
		assertEquals("Invalid maximum value", check(decimal, "2"));
		assertEquals("Invalid format", check(decimal, "x"));

		Field bool = new FieldBoolean("b", false);
		assertEquals(Boolean.TRUE, check(bool, true));
		// The string "FALSE" converts, while "yes" does not.
		assertEquals(Boolean.FALSE, check(bool, "FALSE"));
		assertEquals("Invalid boolean value", check(bool, "yes"));
	}

	@Test
	public void dates() throws Exception {
		Field date = new FieldDate("d", false, DAY, "2020-01-01", "2020-12-31");
		assertEquals(DAY.parse("2020-06-01"), check(date, "2020-06-01"));
		assertEquals("Invalid format", check(date, "2020-06"));
		// One day outside either bound fails.
		assertEquals("Invalid minimum value", check(date, "2019-12-31"));
		assertEquals("Invalid maximum value", check(date, "2021-01-01"));
		// Like the other fields, a Date object is refused, since only strings are parsed.
		assertEquals("Invalid value", check(date, new Date()));
		assertEquals(DAY.parse("1900-01-01"), check(new FieldDate("d", false, DAY, null, null), "1900-01-01"));

		FastDateFormat time = FastDateFormat.getInstance("HH:mmZZ");
		Field zoned = new FieldTimeWithZone("t", "TIME", false, time, "08:00+00:00", null);
		assertEquals("TIME", zoned.getType());
		assertEquals(time.parse("09:00+00:00"), check(zoned, "09:00+00:00"));
		// 09:00+02:00 is 07:00 at offset zero, earlier than the 08:00+00:00 minimum, so it fails
		// even though its clock time is later.
		assertEquals("Invalid minimum value", check(zoned, "09:00+02:00"));

		// bounds resolved at each call: TODAY .. FUTURE
		Field dynamic = new FieldDynamicDate("y", false, DAY, "today", "FUTURE");
		// Today's date, formatted and then converted, is expected to equal TimeUtil.today(). The
		// lower-case "today" is accepted.
		assertEquals(TimeUtil.today(), check(dynamic, DAY.format(new Date())));
		assertEquals("Invalid minimum value", check(dynamic, DAY.format(DateUtils.addDays(new Date(), -1))));
		// The unknown bound NOW is detected only when a value is validated, not when the field is
		// constructed.
		assertThrows(IllegalStateException.class, () -> new FieldDynamicDate("y", false, DAY, "NOW", "FUTURE").validateAndConvert("2020-01-01"));
	}

	@Test
	public void structuresAndArrays() {
		Map<String, Field> members = Map.of("n", new FieldInteger("n", false, "0", "9"), "o", new FieldBoolean("o", true));
		Field structure = new FieldStructure("s", false, members);
		// undeclared keys dropped, absent optional member skipped
		assertEquals(Map.of("n", BigInteger.ONE), check(structure, Map.of("n", "1", "x", "y")));
		// n is declared with false, so leaving it out fails.
		assertEquals("Mandatory value", check(structure, Map.of("o", "true")));
		assertEquals("Invalid maximum value", check(structure, Map.of("n", "10")));
		// A List is not accepted as a structure.
		assertEquals("Invalid value", check(structure, List.of()));

		// The final true turns on duplicate checking.
		Field array = new FieldArray("a", false, "e", new FieldInteger("inner", false, "0", "9"), true);
		assertEquals(Arrays.asList(BigInteger.ONE, BigInteger.TWO), check(array, List.of("1", "2")));
		// "01" converts to 1 like "1", so duplicates are compared after conversion.
		assertEquals("Duplicate value", check(array, List.of("1", "01")));
		assertEquals("Invalid format", check(array, List.of("1", "x")));
		// The element field is declared with false, so a null element fails as missing.
		assertEquals("Mandatory value", check(array, Arrays.asList("1", null)));
		assertEquals("Invalid value", check(array, "1"));
		assertEquals(List.of(BigInteger.ONE, BigInteger.ONE), check(new FieldArray("a", false, "e", new FieldInteger("inner", false, "0", "9"), false), List.of("1", "1")));

		Field rows = new FieldStructureArray("r", false, members);
		// Each row is converted with the member fields, and o appears only in the row that
		// supplied it.
		assertEquals(List.of(Map.of("n", BigInteger.ZERO), Map.of("n", BigInteger.TWO, "o", true)), check(rows, List.of(Map.of("n", "0"), Map.of("n", "2", "o", "true"))));
		// An element that is not a map is rejected as a whole.
		assertEquals("Invalid value", check(rows, List.of("n")));
		assertEquals("Invalid minimum value", check(rows, List.of(Map.of("n", "-1"))));
	}

}

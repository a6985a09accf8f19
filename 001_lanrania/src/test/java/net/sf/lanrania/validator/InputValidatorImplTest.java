/*
 * Checks InputValidatorImpl with a primary id field and named body fields. It covers the context
 * built on success, the failure map keyed by field name, and the difference between validating
 * with an id, with a null id and without one.
 */
package net.sf.lanrania.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Map;

import net.sf.lanrania.field.Field;
import net.sf.lanrania.field.FieldBoolean;
import net.sf.lanrania.field.FieldInteger;
import net.sf.lanrania.field.FieldString;

import org.junit.Test;

public class InputValidatorImplTest {

	@Test
	public void idBodyAndFailures() {
		InputValidator validator = new InputValidatorImpl(new FieldInteger("id", false, "1", "99"),
				Map.of("name", new FieldString("name", false, 1, 5, null), "flag", new FieldBoolean("flag", true)));

		// the id enters under the primary's name; undeclared keys (the primary's too) are dropped
		InputValidationResponse ok = validator.validate("7", Map.of("name", "ann", "extra", 1, "id", "8"));
		assertTrue(ok.isSuccess());
		assertEquals(Map.of("id", BigInteger.valueOf(7), "name", "ann"), ok.getContext());

		// every failure by name: bad id, mandatory missing, bad optional
		InputValidationResponse bad = validator.validate("0", Map.of("flag", "maybe"));
		assertFalse(bad.isSuccess());
		assertEquals("Invalid minimum value", bad.getFailures().get("id").getMessage());
		assertEquals("Mandatory value", bad.getFailures().get("name").getMessage());
		assertEquals("Invalid boolean value", bad.getFailures().get("flag").getMessage());
		assertEquals(3, bad.getFailures().size());

		// without id the primary is not checked
		assertEquals(Map.of("name", "bo"), validator.validate(Map.of("name", "bo")).getContext());
		// Passing a null id checks the primary, which fails as missing because the id field was
		// declared with false.
		assertEquals("Mandatory value", validator.validate(null, Map.of("name", "bo")).getFailures().get("id").getMessage());
	}

}

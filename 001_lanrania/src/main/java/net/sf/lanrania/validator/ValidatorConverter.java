package net.sf.lanrania.validator;

import net.sf.lanrania.model.Field;

/**
 * Service to validate a value against a Field, converting it into the Field type
 */

public interface ValidatorConverter {
	/**
	 * Rejected values come back as a result carrying a message rather than as an exception.
	 */
	public ValidationConversionResult validateConvert(Field field, Object value);
}

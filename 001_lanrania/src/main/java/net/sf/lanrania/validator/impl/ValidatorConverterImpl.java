/*
 * Checks an input value against a field definition and converts it to the field's type, returning
 * a ValidationConversionResult that holds either the converted value or an error message. The
 * public validateConvert switches on the field type and hands the value to a type-specific
 * overload. The date and number overloads parse strings and pass the result to the generic
 * inclusive range check. The structure-array overload calls back into the dispatcher for each
 * declared field of each row.
 */
package net.sf.lanrania.validator.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.model.Field;
import net.sf.lanrania.model.FieldDateTime;
import net.sf.lanrania.model.FieldNumber;
import net.sf.lanrania.model.FieldString;
import net.sf.lanrania.model.FieldStructureArray;
import net.sf.lanrania.model.FieldType;
import net.sf.lanrania.validator.ValidationConversionResult;
import net.sf.lanrania.validator.ValidatorConverter;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Field based validation and conversion
 */
public class ValidatorConverterImpl implements ValidatorConverter {
	/**
	 * Use ISO string format: yyyy-MM-dd
	 */
	private static final String SFMT_DATE = "yyyy-MM-dd";
	/**
	 * Use ISO string format: HH:mm:ss.SSS
	 */
	private static final String SFMT_TIME = "HH:mm:ss.SSS";
	/**
	 * Use ISO string format: yyyy-MM-dd'T'HH:mm:ss.SSS
	 */
	private static final String SFMT_DATETIME = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	private static final Format FMT_DATE = FastDateFormat.getInstance(SFMT_DATE);
	private static final Format FMT_TIME = FastDateFormat.getInstance(SFMT_TIME);
	private static final Format FMT_DATETIME = FastDateFormat.getInstance(SFMT_DATETIME);

	public ValidationConversionResult validateConvert(Field field, Object value) {
		// A null field fails here with NullPointerException, and a FieldType with no case below
		// throws IllegalArgumentException instead of returning a failed result.
		FieldType type = field.getType();
		switch (type) {
		case BOOLEAN:
			return validateConvertBoolean(value);
		case DATE:
		case DATETIME:
		case TIME:
		case DYNAMIC_DATE:
			return validateConvert((FieldDateTime) field, value);
		case INTEGER:
		case FLOAT:
			return validateConvert((FieldNumber<?>) field, value);
		case STRING:
			return validateConvert((FieldString) field, value);
		case STRUCTURE_ARRAY:
			return validateConvert((FieldStructureArray) field, value);
		default:
			throw new IllegalArgumentException(type.toString());
		}
	}

	ValidationConversionResult validateConvertBoolean(Object value) {
		Class<?> klass = value.getClass();
		if (klass == Boolean.class || klass == boolean.class)
			return new ValidationConversionResult((Boolean) value);

		if (klass == String.class) {
			// Lower-casing makes the match case-insensitive: "TRUE" and "False" convert, while
			// "yes", "1" or an empty string give the invalid message.
			String val = ((String) value).toLowerCase();
			if ("true".equals(val))
				return new ValidationConversionResult(Boolean.TRUE);
			if ("false".equals(val))
				return new ValidationConversionResult(Boolean.FALSE);
			return new ValidationConversionResult("Invalid boolean value");
		}
		return new ValidationConversionResult("Invalid boolean value");
	}
	
	ValidationConversionResult validateConvert(FieldDateTime field, Object value) {
		// Only String input is parsed: a Date or any other object is rejected with "Invalid
		// value", and a null value throws NullPointerException.
		if (value.getClass() == String.class) {
			FieldType type = field.getType();
			Format format;
			switch (type) {
			case DATE:
			case DYNAMIC_DATE:
				format = FMT_DATE;
				break;
			case DATETIME:
				format = FMT_DATETIME;
				break;
			case TIME:
				format = FMT_TIME;
				break;
			default:
				throw new IllegalArgumentException(type.toString());
				
			}
			try {
				// A ParseException or a null result becomes "Invalid format". The field's min and
				// max must be non-null, since they are passed to Date.compareTo.
				Object val = format.parseObject((String) value);
				if (val == null)
					return new ValidationConversionResult("Invalid format");
				else
					return validate(field.getMinValue(), (Date) val, field.getMaxValue()); 
			}catch(ParseException e) {
				return new ValidationConversionResult("Invalid format");
			}
		}
		else
			return new ValidationConversionResult("Invalid value");
	}

	ValidationConversionResult validateConvert(FieldNumber<?> field, Object value) {
		if (value.getClass() == String.class) {
			FieldType type = field.getType();
			try {
				switch (type) {
				case INTEGER:
					// INTEGER expects BigInteger bounds and FLOAT expects BigDecimal bounds. For
					// INTEGER, "12.5" throws NumberFormatException and returns "Invalid format";
					// with bounds 0 and 10, "11" parses but fails as "Invalid maximum value".
					return validate((BigInteger) field.getMinValue(), new BigInteger((String) value), (BigInteger) field.getMaxValue());
				case FLOAT:
					// BigDecimal.compareTo ignores scale, so "10.00" equals a maximum of 10 and
					// passes.
					return validate((BigDecimal) field.getMinValue(), new BigDecimal((String) value), (BigDecimal) field.getMaxValue());
				default:
					throw new IllegalArgumentException(type.toString());
				}

			} catch (NumberFormatException e) {
				return new ValidationConversionResult("Invalid format");
			}
		}
		else
			return new ValidationConversionResult("Invalid value");
	}
	
	ValidationConversionResult validateConvert(FieldString field, Object value) {
		if (value.getClass() == String.class) {
			String val = (String) value;
			int length = val.length();
			// Both length bounds are inclusive. With 2 and 5, "ab" and "abcde" go on to the regex
			// test and "abcdef" fails the maximum. A success returns the original string.
			if (length < field.getMinLenth())
				return new ValidationConversionResult("Invalid minimum length");
			if (length > field.getMaxLength())
				return new ValidationConversionResult("Invalid maximum length");
			if (field.getRegex().matches(val))
				return new ValidationConversionResult(value);
			else
				return new ValidationConversionResult("No match pattern");
		}
		else
			return new ValidationConversionResult("Invalid value");
	}
	
	<T extends Comparable<T>> ValidationConversionResult   validate(T min, T val, T max) {
		// A value equal to min or max succeeds and is returned as the converted value.
		if (val.compareTo(min) < 0)
			return new ValidationConversionResult("Invalid minimum value");
		if (val.compareTo(max) > 0)
			return new ValidationConversionResult("Invalid maximum value");
		return new ValidationConversionResult(val);
	}
	
	@SuppressWarnings("unchecked")
	ValidationConversionResult validateConvert(FieldStructureArray field, Object value) {
		// The value must be a list of maps. Only declared fields are copied, so extra keys in a
		// row are dropped. A missing key rejects the array.
		List<Map<String, Object>> list = (List<Map<String, Object>>) value;
		Map<String, Field> fields = field.getFields();
		List<Map<String, Object>> rows = new ArrayList<>();
		// Rows are checked in order, and the first failing cell ends the whole array with that
		// cell's message but no row index. An empty list succeeds with an empty list.
		for (int i = 0, size = list.size(); i < size; i++) {
			Map<String, Object> data = list.get(i);
			Map<String, Object> map = new HashMap<>();
			for (Map.Entry<String, Field> entry: fields.entrySet()) {
				String fieldName = entry.getKey();
				// A key mapped to null is treated the same as a missing key.
				Object fieldValue = data.get(fieldName);
				if (fieldValue == null)
					return new ValidationConversionResult("Mandatory value");
				// Goes back through the dispatcher, so a nested structure-array field is validated
				// recursively. The converted value, not the input, is stored.
				ValidationConversionResult result = validateConvert(entry.getValue(), fieldValue);
				if (result.isSuccess())
					map.put(fieldName, result.getValue());
				else
					return result;
			}
			rows.add(map);
		}
		return new ValidationConversionResult(rows);
	}
}

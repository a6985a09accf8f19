package net.sf.lanrania.util.formatter;

import net.sf.lanrania.model.FieldType;

/**
 * Formatter tranforms an instance into a string based on type
 */
public interface OutputFormater {
	/**
	 * formats an output based on field type name
	 * @param fieldType name of the field type
	 * @param value to be formated
	 * @return String formated result
	 * @throws IllegalArgumentException if fieldType is not a known field type name
	 */
	public String toString(String fieldType, Object value);
	/**
	 * formats an output based on field type
	 * @param type field type
	 * @param value to be formated
	 * @return String formated result
	 */
	public String toString(FieldType type, Object value);
}

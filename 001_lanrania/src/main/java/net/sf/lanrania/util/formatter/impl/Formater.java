package net.sf.lanrania.util.formatter.impl;

/**
 * Type specific formater
 */
public interface Formater {
	/**
	 * formats an object for a specific field type
	 * @param value instance
	 * @return String formated result
	 */
	public String format(Object value);
}

/*
 * Returns the value cast to String, unchanged; a non-String value throws ClassCastException.
 */
package net.sf.lanrania.util.formatter.impl.spi;

import net.sf.lanrania.util.formatter.impl.Formater;

public class StringFormatter implements Formater{
	@Override
	public String format(Object value) {
		return (String) value;
	}
}

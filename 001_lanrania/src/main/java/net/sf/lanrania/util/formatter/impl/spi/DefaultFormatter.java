/*
 * Formats any value with String.valueOf, so a null value becomes the text "null".
 */
package net.sf.lanrania.util.formatter.impl.spi;

import net.sf.lanrania.util.formatter.impl.Formater;

public class DefaultFormatter implements Formater {
	@Override
	public String format(Object value) {
		return String.valueOf(value);
	}
}

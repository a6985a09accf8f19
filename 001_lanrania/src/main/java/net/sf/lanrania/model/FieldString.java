/*
 * String field carrying a minimum length, a maximum length and a Regex, usable only with the
 * STRING type.
 */
package net.sf.lanrania.model;

import net.sf.lanrania.regex.Regex;

public class FieldString extends Field {

    private final int minLenth;
    private final int maxLength;
    private final Regex regex;

    public FieldString(final String name, final FieldType type, final boolean optional, final int minLenth, final int maxLength, final Regex regex) {
        super(name, type, optional);
        // Any type other than STRING throws; a null type reaches type.toString() and fails with
        // NullPointerException.
        if (!FieldType.STRING.equals(type)) {
            throw new IllegalArgumentException(type.toString());
        }
        this.minLenth = minLenth;
        this.maxLength = maxLength;
        this.regex = regex;
    }

    public int getMinLenth() {
        return minLenth;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Regex getRegex() {
        return regex;
    }

}

/*
 * Numeric field holding lower and upper bounds of one comparable Number type, allowed only for
 * INTEGER or FLOAT.
 */
package net.sf.lanrania.model;

public class FieldNumber<T extends Number & Comparable<T>> extends Field {

    private final T minValue;
    private final T maxValue;

    public FieldNumber(final String name, final FieldType type, final boolean optional, final T minValue, final T maxValue) {
        super(name, type, optional);
        // Any other type throws before the bounds are set. The bounds are stored as given, without
        // comparing them.
        switch (type) {
            case INTEGER:
            case FLOAT:
                this.minValue = minValue;
                this.maxValue = maxValue;
                break;
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }

    public T getMinValue() {
        return minValue;
    }

    public T getMaxValue() {
        return maxValue;
    }

}

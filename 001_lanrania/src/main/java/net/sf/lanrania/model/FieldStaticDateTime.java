/*
 * Date field with fixed minimum and maximum dates, returned as the same objects; the parent
 * constructor already limits the type to date and time kinds.
 */
package net.sf.lanrania.model;

import java.util.Date;

public class FieldStaticDateTime extends FieldDateTime {

    private final Date minValue;
    private final Date maxValue;

    public FieldStaticDateTime(String name, FieldType type, boolean optional, Date minValue, Date maxValue) {
        super(name, type, optional);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Date getMinValue() {
        return minValue;
    }

    @Override
    public Date getMaxValue() {
        return maxValue;
    }

}

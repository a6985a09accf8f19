/*
 * Date field whose bounds are keywords, resolved to dates each time they are read.
 */
package net.sf.lanrania.model;

import java.util.Date;

import net.sf.lanrania.util.time.TimeUtil;

public class FieldDynamicDate extends FieldDateTime {

    private final String minValue;
    private final String maxValue;

    public FieldDynamicDate(String name, FieldType type, boolean optional, String minValue, String maxValue) {
        super(name, type, optional);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Date getMinValue() {
        // Only TODAY, in any letter case, is understood. Any other value, including null, throws
        // IllegalStateException carrying that value.
        if ("TODAY".equalsIgnoreCase(minValue)) {
            return TimeUtil.today();
        }
        throw new IllegalStateException(minValue);
    }

    @Override
    public Date getMaxValue() {
        // FUTURE, in any case, maps to TimeUtil.limit(); other values throw the same way.
        if ("FUTURE".equalsIgnoreCase(maxValue)) {
            return TimeUtil.limit();
        }
        throw new IllegalStateException(maxValue);
    }

}

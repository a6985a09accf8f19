/*
 * Base for date and time fields. The constructor rejects any other type, and subclasses decide how
 * the minimum and maximum dates are produced.
 */
package net.sf.lanrania.model;

import java.util.Date;

public abstract class FieldDateTime extends Field {

    public FieldDateTime(String name, FieldType type, boolean optional) {
        super(name, type, optional);
        // For example, STRING throws IllegalArgumentException naming the type.
        switch (type) {
            case DATE:
            case DATETIME:
            case TIME:
            case DYNAMIC_DATE:
                break;
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }

    public abstract Date getMinValue();

    public abstract Date getMaxValue();

}

/*
 * Boolean field descriptor with nothing beyond name, type and optional flag.
 */
package net.sf.lanrania.model;

public class FieldBoolean extends Field {

    public FieldBoolean(String name, FieldType type, boolean optional) {
        super(name, type, optional);
    }

}

/*
 * Field holding a nested map of named sub-fields, stored and returned as the same map; its
 * constructor accepts any type.
 */
package net.sf.lanrania.model;

import java.util.Map;

public class FieldStructureArray extends Field {

    private final Map<String, Field> fields;

    public FieldStructureArray(String name, FieldType type, boolean optional, final Map<String, Field> fields) {
        super(name, type, optional);
        this.fields = fields;
    }

    public Map<String, Field> getFields() {
        return fields;
    }

}

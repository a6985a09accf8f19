/*
 * Field kinds checked by the field constructors, for example STRING for string fields.
 */
package net.sf.lanrania.model;

public enum FieldType {

    STRING, INTEGER, FLOAT, BOOLEAN, DATE, TIME, DATETIME, DYNAMIC_DATE, STRUCTURE_ARRAY
}

/*
 * Kinds that a SQL step reports through its getType method.
 */
package net.sf.lanrania.context.spi.sql;

public enum SentenceSqlType {
    INSERT, UPDATE, SELECT, UPDATE_STATIC, SELECT_STATIC, ARRAY_ITERATOR, CONSTANT
}

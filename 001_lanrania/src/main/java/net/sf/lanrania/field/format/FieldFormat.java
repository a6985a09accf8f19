/*
 * Converts one output field value into its output form.
 */
package net.sf.lanrania.field.format;

public interface FieldFormat
{
  Object format(final Object value);
}

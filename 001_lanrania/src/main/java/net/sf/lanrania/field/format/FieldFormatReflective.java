/*
 * Returns the value unchanged, keeping its original type.
 */
package net.sf.lanrania.field.format;

public class FieldFormatReflective implements FieldFormat
{
  @Override
  public Object format(Object value)
  {
    return value;
  }
}

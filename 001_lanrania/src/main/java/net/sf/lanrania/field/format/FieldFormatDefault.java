/*
 * Formats any value as its string form, so null becomes "null".
 */
package net.sf.lanrania.field.format;

public class FieldFormatDefault implements FieldFormat
{
  @Override
  public Object format(Object value)
  {
    return String.valueOf(value);
  }
}

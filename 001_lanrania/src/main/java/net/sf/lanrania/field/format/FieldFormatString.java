/*
 * Returns the value cast to String; other types throw ClassCastException.
 */
package net.sf.lanrania.field.format;

public class FieldFormatString implements FieldFormat
{
  @Override
  public Object format(Object value)
  {
    return (String)value;
  }
}

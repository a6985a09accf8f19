/*
 * Formats a value with the given java.text.Format, which throws IllegalArgumentException for
 * objects it cannot format.
 */
package net.sf.lanrania.field.format;

import java.text.Format;

public class FieldFormatDate implements FieldFormat
{
  private final Format format;

  public FieldFormatDate(Format format)
  {
    this.format = format;
  }

  @Override
  public Object format(Object value)
  {
    return format.format(value);
  }
}

package net.sf.lanrania.field;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Time or date-time field: a date field under the given type label and format.
 */
public class FieldTimeWithZone extends FieldDate
{
  public FieldTimeWithZone(final String name, final String type, final boolean optional, final FastDateFormat format, final String minValue, final String maxValue)
  {
    super(name, type, optional, format, minValue, maxValue);
  }
}

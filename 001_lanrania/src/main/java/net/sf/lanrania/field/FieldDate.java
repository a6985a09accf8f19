package net.sf.lanrania.field;

import java.text.ParseException;
import java.util.Date;

import net.sf.lanrania.validator.ValidationConversionResult;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Date field: the text is parsed with the given format and checked against inclusive bounds,
 * written in the same format; a null bound does not limit.
 */
public class FieldDate extends FieldNumber
{
  private final FastDateFormat format;
  private final Date minValue;
  private final Date maxValue;

  public FieldDate(final String name, final boolean optional, final FastDateFormat format, final String minValue, final String maxValue)
  {
    this(name, "DATE", optional, format, minValue, maxValue);
  }

  /**
   * A bound the format cannot read throws IllegalArgumentException at construction.
   */
  protected FieldDate(final String name, final String type, final boolean optional, final FastDateFormat format, final String minValue, final String maxValue)
  {
    super(name, type, optional);
    this.format = format;
    this.minValue = parse(minValue);
    this.maxValue = parse(maxValue);
  }

  private Date parse(final String bound)
  {
    try
    {
      return bound == null ? null : format.parse(bound);
    }
    catch(ParseException e)
    {
      throw new IllegalArgumentException(bound, e);
    }
  }

  protected Date getMinValue()
  {
    return minValue;
  }

  protected Date getMaxValue()
  {
    return maxValue;
  }

  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    if(value.getClass()!=String.class)
      return new ValidationConversionResult("Invalid value");
    try
    {
      return validate(getMinValue(), format.parse((String) value), getMaxValue());
    }
    catch(ParseException e)
    {
      return new ValidationConversionResult("Invalid format");
    }
  }
}

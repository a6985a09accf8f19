package net.sf.lanrania.field;

import java.math.BigInteger;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * Integer field checked against the inclusive bounds of FieldNumber.validate.
 */
public class FieldInteger extends FieldNumber
{
  private final BigInteger minValue;
  private final BigInteger maxValue;

  /**
   * Bounds are parsed once here, so a bound string BigInteger cannot read throws
   * NumberFormatException at construction.
   */
  public FieldInteger(final String name, final boolean optional, final String minValue, final String maxValue)
  {
    super(name, "INTEGER", optional);
    this.minValue = minValue == null ? null : new BigInteger(minValue);
    this.maxValue = maxValue == null ? null : new BigInteger(maxValue);
  }

  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    ValidationConversionResult result = null;
    // Only an exact String is parsed; any other type, even a number, yields "Invalid value".
    if(value.getClass()==String.class)
      try
      {
        result = validate(minValue, new BigInteger((String)value), maxValue);
      }
      catch(NumberFormatException e)
      {
        result = new ValidationConversionResult("Invalid format");
      }
    else
      result = new ValidationConversionResult("Invalid value");
    return result;
  }
}

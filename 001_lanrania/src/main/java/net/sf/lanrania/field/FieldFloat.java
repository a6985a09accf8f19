/*
 * Validates a floating-point field. Bounds are parsed once into BigDecimal, and each String input
 * is parsed and then range-checked by the inherited validate.
 */
package net.sf.lanrania.field;

import java.math.BigDecimal;

import net.sf.lanrania.validator.ValidationConversionResult;

public class FieldFloat extends FieldNumber
{
  private final BigDecimal minValue;
  private final BigDecimal maxValue;

  public FieldFloat(final String name, final boolean optional, final String minValue, final String maxValue)
  {
    super(name, "FLOAT", optional);
    // A null bound stays null, and a non-numeric bound string makes the constructor throw
    // NumberFormatException.
    this.minValue = minValue == null ? null : new BigDecimal(minValue);
    this.maxValue = maxValue == null ? null : new BigDecimal(maxValue);
  }

  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    ValidationConversionResult result = null;
    // The value must be non-null. Only an exact String is parsed, so a Double gives "Invalid
    // value" and "abc" gives "Invalid format".
    if(value.getClass()==String.class)
      try
      {
        result = validate(minValue, new BigDecimal((String)value), maxValue);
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

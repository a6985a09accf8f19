package net.sf.lanrania.field;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * Field with inclusive bounds: the numbers, and the dates that reuse its check. A null bound does
 * not limit.
 */
public abstract class FieldNumber extends Field
{
  public FieldNumber(final String name, final String type, final boolean optional)
  {
    super(name, type, optional);
  }

  protected <T extends Comparable<T>> ValidationConversionResult validate(final T min, final T val, final T max)
  {
    if (min != null && val.compareTo(min) < 0)
      return new ValidationConversionResult("Invalid minimum value");
    if (max != null && val.compareTo(max) > 0)
      return new ValidationConversionResult("Invalid maximum value");
    return new ValidationConversionResult(val);
  }
}

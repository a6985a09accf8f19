package net.sf.lanrania.field;

import java.util.regex.Pattern;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * Text field with inclusive length bounds and an optional pattern, checked after the lengths.
 */
public class FieldString extends Field
{
  private final int minLength;
  private final int maxLength;
  private final Pattern pattern;

  /**
   * A null regex means no pattern; a pattern must match the whole value.
   */
  public FieldString(final String name, final boolean optional, final int minLength, final int maxLength, final String regex)
  {
    super(name, "STRING", optional);
    this.minLength = minLength;
    this.maxLength = maxLength;
    this.pattern = regex == null ? null : Pattern.compile(regex);
  }

  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    if(value.getClass()!=String.class)
      return new ValidationConversionResult("Invalid value");
    final String val = (String) value;
    if(val.length() < minLength)
      return new ValidationConversionResult("Invalid minimum length");
    if(val.length() > maxLength)
      return new ValidationConversionResult("Invalid maximum length");
    if(pattern != null && !pattern.matcher(val).matches())
      return new ValidationConversionResult("No match pattern");
    return new ValidationConversionResult(value);
  }
}

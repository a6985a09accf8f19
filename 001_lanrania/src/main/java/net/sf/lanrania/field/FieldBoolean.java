/*
 * Accepts a Boolean as it is, or text that reads true or false once lowercased, so "TRUE" gives
 * Boolean.TRUE, while "yes", "1" or any number yields the invalid message.
 */
package net.sf.lanrania.field;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * Boolean field: a Boolean, or the text "true" or "false" in any letter case.
 */
public class FieldBoolean extends Field
{
  public FieldBoolean(final String name, final boolean optional)
  {
    super(name, "BOOLEAN", optional);
  }

  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    if(value instanceof Boolean)
      return new ValidationConversionResult(value);
    if(value instanceof String)
    {
      final String val = ((String) value).toLowerCase();
      if("true".equals(val) || "false".equals(val))
        return new ValidationConversionResult(Boolean.valueOf(val));
    }
    return new ValidationConversionResult("Invalid boolean value");
  }
}

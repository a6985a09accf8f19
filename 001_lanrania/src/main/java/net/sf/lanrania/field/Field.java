package net.sf.lanrania.field;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * One declared input value: its name, its type label and whether it may be left out.
 */
public abstract class Field
{
  private final String name;
  private final String type;
  private final boolean optional;

  public Field(final String name, final String type, final boolean optional)
  {
    this.name = name;
    this.type = type;
    this.optional = optional;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }

  public boolean isOptional()
  {
    return optional;
  }

  /**
   * Checks a present (non-null) value and converts it to its internal type.
   */
  public abstract ValidationConversionResult validateAndConvert(final Object value);
}

/*
 * Validates a list value element by element with the inner field and returns a new list of the
 * converted elements, in the same order. A non-list value, a failing element or, when unique is
 * set, a repeated converted value ends the walk as the failure. An empty list succeeds as an empty
 * list.
 */
package net.sf.lanrania.field;

import java.util.ArrayList;
import java.util.List;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * List field: every element is validated with the inner field; the first failure is returned.
 */
public class FieldArray extends Field
{
  private final Field inner;
  private final boolean unique;

  public FieldArray(final String name, final boolean optional, final String elementName, final Field inner, final boolean unique)
  {
    this(name, "ARRAY", optional, inner, unique);
  }

  protected FieldArray(final String name, final String type, final boolean optional, final Field inner, final boolean unique)
  {
    super(name, type, optional);
    this.inner = inner;
    this.unique = unique;
  }

  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    if(!(value instanceof List))
      return new ValidationConversionResult("Invalid value");
    final List<Object> list = new ArrayList<>();
    for(final Object element : (List<?>) value)
    {
      // A null element fails as mandatory even when the inner field is optional.
      final ValidationConversionResult result = element == null ? new ValidationConversionResult(FieldStructure.MANDATORY) : inner.validateAndConvert(element);
      if(!result.isSuccess())
        return result;
      // Unique arrays compare the converted values.
      if(unique && list.contains(result.getValue()))
        return new ValidationConversionResult("Duplicate value");
      // With an integer inner field and unique set, ["1", "01"] fails at "01" because both convert
      // to 1.
      list.add(result.getValue());
    }
    return new ValidationConversionResult(list);
  }
}

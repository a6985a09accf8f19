package net.sf.lanrania.field;

import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.validator.ValidationConversionResult;

/**
 * Map field: each declared member is validated; undeclared keys are dropped.
 */
public class FieldStructure extends Field
{
  static final String MANDATORY = "Mandatory value";

  private final Map<String, Field> fields;

  public FieldStructure(final String name, final boolean optional, final Map<String, Field> fields)
  {
    super(name, "STRUCTURE", optional);
    this.fields = fields;
  }

  /**
   * The first failing member is returned unchanged.
   */
  @SuppressWarnings("unchecked")
  @Override
  public ValidationConversionResult validateAndConvert(final Object value)
  {
    if(!(value instanceof Map))
      return new ValidationConversionResult("Invalid value");
    final Map<String, Object> context = new HashMap<>();
    final Map<String, ValidationConversionResult> failures = validate(fields, (Map<String, Object>) value, context);
    return failures.isEmpty() ? new ValidationConversionResult(context) : failures.values().iterator().next();
  }

  /**
   * Validates the declared fields of data: converted values go into context, failures are
   * returned by field name. A missing or null value fails when mandatory and is skipped when
   * optional.
   */
  public static Map<String, ValidationConversionResult> validate(final Map<String, Field> fields, final Map<String, Object> data, final Map<String, Object> context)
  {
    final Map<String, ValidationConversionResult> failures = new HashMap<>();
    for(final Map.Entry<String, Field> entry : fields.entrySet())
    {
      final Object value = data.get(entry.getKey());
      final ValidationConversionResult result = value == null ? (entry.getValue().isOptional() ? null : new ValidationConversionResult(MANDATORY)) : entry.getValue().validateAndConvert(value);
      if(result == null)
        continue;
      if(result.isSuccess())
        context.put(entry.getKey(), result.getValue());
      else
        failures.put(entry.getKey(), result);
    }
    return failures;
  }
}

package net.sf.lanrania.validator;

import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.field.Field;
import net.sf.lanrania.field.FieldStructure;

/**
 * The primary field (if any) validates the id under its own name, the declared fields validate the
 * body; only declared fields enter the context and every failure is collected.
 */
public class InputValidatorImpl implements InputValidator {

	private final Field primary;
	private final Map<String, Field> fields;
	private final Map<String, Field> withPrimary;

	public InputValidatorImpl(final Field primary, final Map<String, Field> fields) {
		this.primary = primary;
		this.fields = fields;
		this.withPrimary = new HashMap<>(fields);
		if (primary != null) {
			withPrimary.put(primary.getName(), primary);
		}
	}

	@Override
	public InputValidationResponse validate(final String id, final Map<String, Object> body) {
		final Map<String, Object> data = new HashMap<>(body);
		if (primary != null) {
			data.put(primary.getName(), id);
		}
		return validate(withPrimary, data);
	}

	@Override
	public InputValidationResponse validate(final Map<String, Object> body) {
		return validate(fields, body);
	}

	private static InputValidationResponse validate(final Map<String, Field> fields, final Map<String, Object> data) {
		final Map<String, Object> context = new HashMap<>();
		return new InputValidationResponse(context, FieldStructure.validate(fields, data, context));
	}

}

/*
 * Holds the outcome of one validation: the context of converted values and the failures by field.
 */
package net.sf.lanrania.validator;

import java.util.Map;

/**
 * The converted input values and the failures by field name.
 */
public class InputValidationResponse {

	private final Map<String, Object> context;
	private final Map<String, ValidationConversionResult> failures;

	public InputValidationResponse(final Map<String, Object> context, final Map<String, ValidationConversionResult> failures) {
		this.context = context;
		this.failures = failures;
	}

	public boolean isSuccess() {
		// A null or empty failure map counts as success. The context is returned whatever the
		// outcome.
		return failures == null || failures.isEmpty();
	}

	public Map<String, Object> getContext() {
		return context;
	}

	public Map<String, ValidationConversionResult> getFailures() {
		return failures;
	}

}

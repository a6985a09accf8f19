package net.sf.lanrania.context;

import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionEvalResult;

/**
 * Outcome of the context rules: the failed results, or none and the resulting context.
 */
public class ContextValidationResult {

	private final List<FunctionEvalResult> errors;
	private final Map<String, Object> context;

	public ContextValidationResult(final List<FunctionEvalResult> errors, final Map<String, Object> context) {
		this.errors = errors;
		this.context = context;
	}

	public boolean isSuccess() {
		return errors == null || errors.isEmpty();
	}

	public List<FunctionEvalResult> getErrors() {
		return errors;
	}

}

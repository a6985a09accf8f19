package net.sf.lanrania.validator;

/**
 * Outcome of validating and converting one value: a failure message, or the converted value.
 */
public class ValidationConversionResult {

	private final String message;
	private final Object value;

	public ValidationConversionResult(final String message) {
		this.message = message;
		this.value = null;
	}

	public ValidationConversionResult(final Object value) {
		this.message = null;
		this.value = value;
	}

	public boolean isSuccess() {
		return message == null;
	}

	public Object getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message == null ? String.valueOf(value) : message;
	}

}

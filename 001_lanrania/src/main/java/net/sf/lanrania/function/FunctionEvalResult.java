package net.sf.lanrania.function;

/**
 * Outcome of a function: success when there is no message; data is its value.
 */
public class FunctionEvalResult {

	private final String message;
	private final Object data;

	public FunctionEvalResult(final String message, final Object data) {
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return message == null;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return message == null ? "success: " + data : message;
	}

}

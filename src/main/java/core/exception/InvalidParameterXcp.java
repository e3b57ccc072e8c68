package core.exception;

/**
 * Thrown by the Core framework: see where it is thrown for the condition.
 */
public class InvalidParameterXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidParameterXcp(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause, so it shows in the stack trace.
	 */
	public InvalidParameterXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

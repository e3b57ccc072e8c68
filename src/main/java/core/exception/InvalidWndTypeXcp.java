package core.exception;

/**
 * Thrown by the Core framework: see where it is thrown for the condition.
 */
public class InvalidWndTypeXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidWndTypeXcp(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause, so it shows in the stack trace.
	 */
	public InvalidWndTypeXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

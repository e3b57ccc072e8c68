package core.exception;

/**
 * Thrown by the Core framework: see where it is thrown for the condition.
 */
public class InvalidWndXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidWndXcp(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause, so it shows in the stack trace.
	 */
	public InvalidWndXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

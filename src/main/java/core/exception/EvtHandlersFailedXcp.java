package core.exception;

/**
 * Thrown by the Core framework: see where it is thrown for the condition.
 */
public class EvtHandlersFailedXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EvtHandlersFailedXcp(String msg) {
		super(msg);
	}

	/**
	 * Keeps the underlying failure as the cause, so it shows in the stack trace.
	 */
	public EvtHandlersFailedXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

package nlk.exception;

/**
 * Thrown when a method of the program was given a parameter it cannot use.
 */
public class InvalidParameterXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public InvalidParameterXcp() {
		super();
	}

	public InvalidParameterXcp(String msg) {
		super(msg);
	}

	public InvalidParameterXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

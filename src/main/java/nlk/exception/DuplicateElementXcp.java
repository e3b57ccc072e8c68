package nlk.exception;

/**
 * Thrown when an element is added where one like it exists already.
 */
public class DuplicateElementXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public DuplicateElementXcp() {
		super();
	}

	public DuplicateElementXcp(String msg) {
		super(msg);
	}

	public DuplicateElementXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

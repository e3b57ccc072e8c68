package nlk.exception;

/**
 * Thrown when an item looked up (by id, by name) is not there.
 */
public class ItemNotFoundXcp extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so lookups can throw it without declaring it.
	 */
	public ItemNotFoundXcp() {
		super();
	}

	public ItemNotFoundXcp(String msg) {
		super(msg);
	}

	public ItemNotFoundXcp(String msg, Throwable cause) {
		super(msg, cause);
	}
}

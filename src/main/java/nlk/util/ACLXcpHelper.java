package nlk.util;

/**
 * Goes with a request to a server, to say what to do when its access list refuses it: the
 * message that explains why an account is asked for, or whether to ask at all.
 */
public class ACLXcpHelper {
	private String _message;
	private boolean _prompt;

	/** Ask for an account, explaining why with the message. */
	public ACLXcpHelper(String message) {
		_message = message;
		// Giving a message means an account is asked for.
		_prompt = true;
	}

	/**
	 * This constructor sets no message, so getMessage returns null.
	 */
	public ACLXcpHelper(boolean prompt) {
		_prompt = prompt;
	}

	public String getMessage() {
		return _message;
	}

	public boolean shouldPrompt() {
		return _prompt;
	}
}

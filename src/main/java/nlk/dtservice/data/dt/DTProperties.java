package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * The settings of a discussion thread: the days until it expires and until each message
 * expires (0: never), and whether only registered users (accounts of the server) may post.
 */
public class DTProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _expiration;
	private int _messageExpiration;
	private boolean _registrationRequired;

	/**
	 * Stored as given and unchecked. DTPropertiesDialog limits days to 0..3650. There are no
	 * setters, so a change means a new instance.
	 */
	public DTProperties(int expiration, int messageExpiration, boolean registrationRequired) {
		_expiration = expiration;
		_messageExpiration = messageExpiration;
		_registrationRequired = registrationRequired;
	}

	public int getExpiration() {
		return _expiration;
	}

	public int getMessageExpiration() {
		return _messageExpiration;
	}

	public boolean isRegistrationRequired() {
		return _registrationRequired;
	}
}

package nlk.exception.resio;

import edu.uwf.exception.GenericXcp;

/**
 * A coded error of resource input and output (the local store and the servers). The
 * information string carries what the code needs: for NAME_EXISTS the id of the resource that
 * has the name already.
 */
public class ResioXcp extends GenericXcp {
	private static final long serialVersionUID = 1L;

	/** The id given is not a folder. */
	public static final int NOT_A_FOLDER = 6;
	/** The server cannot be reached or does not offer the call. */
	public static final int SERVER_UNAVAILABLE = 25;
	/** A resource of that name and type exists in the folder; the information is its id. */
	public static final int NAME_EXISTS = 37;
	/** The resource (or folder) is not there. */
	public static final int NOT_FOUND = 39;
	/** Reading or writing the data failed. */
	public static final int IO_ERROR = 44;
	/** Another holder has the resource locked. */
	public static final int ALREADY_LOCKED = 47;
	/** Account or password refused. */
	public static final int BAD_LOGIN = 57;

	/**
	 * Null when the exception is built from the code alone.
	 */
	private String _information;

	public ResioXcp(int code) {
		super(code);
	}

	public ResioXcp(int code, String information) {
		super(code, information);
		_information = information;
	}

	public ResioXcp(int code, String information, Throwable cause) {
		super(code, information, cause);
		_information = information;
	}

	public String getInformation() {
		return _information;
	}

	/** The throwable itself when it is a ResioXcp, else a ResioXcp that wraps it. */
	public static ResioXcp convertToResio(Throwable t) {
		if (t instanceof ResioXcp)
			return (ResioXcp) t;
		// Keeps the code and message of any other GenericXcp, and wraps it as the cause.
		if (t instanceof GenericXcp)
			return new ResioXcp(((GenericXcp) t).getCode(), ((GenericXcp) t).getErrMsg(), t);
		// Any other throwable, or null, becomes UNKNOWN_CODE with its toString as the message. For
		// null the message is "Unknown error" and there is no cause.
		return new ResioXcp(UNKNOWN_CODE, t == null ? "Unknown error" : t.toString(), t);
	}
}

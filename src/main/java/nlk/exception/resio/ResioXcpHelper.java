package nlk.exception.resio;

import core.util.I18N;

/**
 * Turns a ResioXcp into a message for the user: the text of its code from the bundle, else
 * the exception's own message.
 */
public class ResioXcpHelper {
	private static I18N _i18N;

	/**
	 * The bundle is loaded on the first call and kept for later calls. A code with no text in it
	 * falls back to the exception's message, then to its toString.
	 */
	public static String getErrorMsg(ResioXcp xcp) {
		if (_i18N == null)
			_i18N = new I18N("nlk.exception.resio.encodings.ResioXcpHelper");
		String key = "code." + xcp.getCode();
		if (_i18N.containsKey(key))
			return _i18N.getString(key);
		return xcp.getErrMsg() != null ? xcp.getErrMsg() : xcp.toString();
	}
}

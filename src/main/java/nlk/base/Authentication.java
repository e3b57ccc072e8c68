package nlk.base;

import java.util.StringTokenizer;

/**
 * Names of the ways a server authenticates users, as listed (comma or space separated) in the
 * server's authentication modes.
 */
public class Authentication {
	public static final String AUTHENTICATION_STANDARD_STR = "standard";
	public static final String AUTHENTICATION_LDAP_STR = "ldap";

	/** True if mode is one of the modes listed in modes (any case). */
	public static boolean modeSupported(String modes, String mode) {
		// A null list or mode supports nothing.
		if (modes == null || mode == null)
			return false;
		// Separators are comma, space, semicolon and pipe: "LDAP, standard" supports "ldap".
		for (StringTokenizer st = new StringTokenizer(modes, ", ;|"); st.hasMoreTokens();)
			if (st.nextToken().equalsIgnoreCase(mode))
				return true;
		return false;
	}
}

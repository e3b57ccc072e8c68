package core.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the strings of one resource bundle. A key the bundle lacks gives
 * "MISSING I18N KEY=" followed by the key, with a warning, and never an exception.
 */
public class I18N {
	private String _baseName;
	private ResourceBundle _bundle;

	public I18N(String baseName) {
		_baseName = baseName;
		try {
			// When the bundle is missing, _bundle stays null and every key reads as missing.
			_bundle = ResourceBundle.getBundle(baseName);
		} catch (MissingResourceException xcp) {
			System.err.println("I18N: no bundle " + baseName);
		}
	}

	/** The bundle named <package>.encodings.<simple class name> of the object's class. */
	public I18N(Object requester) {
		// An object of core.util.CoreStarter, for example, gives core.util.encodings.CoreStarter.
		this(requester.getClass().getPackage().getName() + ".encodings." + requester.getClass().getSimpleName());
	}

	public boolean containsKey(String key) {
		return _bundle != null && _bundle.containsKey(key);
	}

	public String getString(String key) {
		if (containsKey(key))
			return _bundle.getString(key);
		System.err.println("I18N: " + _baseName + " has no key " + key);
		return "MISSING I18N KEY=" + key;
	}

	/** The string of the key with {0}, {1} ... replaced by the arguments. */
	public String getString(String key, String[] args) {
		return formatString(getString(key), args);
	}

	public String formatString(String pattern, String[] args) {
		StringBuffer sb = new StringBuffer(pattern);
		// Null args leave the pattern as it is; a null argument is replaced by an empty string.
		for (int i = 0; args != null && i < args.length; i++) {
			String token = "{" + i + "}";
			String value = args[i] == null ? "" : args[i];
			// The search resumes after the inserted value, so a value holding its own token is not
			// replaced again: "{0}-{0}" with "x{0}" gives "x{0}-x{0}".
			for (int at = sb.indexOf(token); at >= 0; at = sb.indexOf(token, at + value.length()))
				sb.replace(at, at + token.length(), value);
		}
		return sb.toString();
	}
}

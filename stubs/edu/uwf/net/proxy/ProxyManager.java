package edu.uwf.net.proxy;

import nlk.util.CMapSettings;

/**
 * Stand-in for outside code that is not served: applies the proxy settings kept in the program's
 * settings as the Java networking system properties (http.proxyHost ...), so every URL
 * connection uses them. The settings use the system properties' own names as keys; a key that
 * is missing or empty clears the property.
 */
public class ProxyManager {
	/** Setting keys, which are also the system property names. */
	public static final String[] KEYS = {
		"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
		"http.nonProxyHosts", "socksProxyHost", "socksProxyPort"
	};

	private final CMapSettings _settings;

	private ProxyManager(CMapSettings settings) {
		_settings = settings;
	}

	/**
	 * Creates a manager for the given settings and applies them at once.
	 * @param settings the program's settings
	 * @return the manager
	 */
	public static ProxyManager init(CMapSettings settings) {
		ProxyManager pm = new ProxyManager(settings);
		pm.apply();
		return pm;
	}

	/** Copies the proxy settings into the system properties again (after they changed). */
	public void apply() {
		for (int i = 0; i < KEYS.length; i++) {
			Object value = (_settings == null) ? null : _settings.get(KEYS[i]);
			String s = (value == null) ? "" : value.toString().trim();
			if (s.length() == 0)
				System.clearProperty(KEYS[i]);
			else
				System.setProperty(KEYS[i], s);
		}
	}
}

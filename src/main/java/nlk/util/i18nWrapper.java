package nlk.util;

import core.util.I18N;

/**
 * The strings of one module's resource bundle, for modules that read them through a short
 * getstr call. A missing key gives I18N's "MISSING I18N KEY=" text.
 */
public class i18nWrapper {
	protected I18N _i18n;

	/**
	 * One I18N per wrapper, for the bundle named here.
	 */
	public i18nWrapper(String bundleName) {
		_i18n = new I18N(bundleName);
	}

	public String getstr(String key) {
		return _i18n.getString(key);
	}
}

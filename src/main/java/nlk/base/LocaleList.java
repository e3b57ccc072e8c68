package nlk.base;

import java.util.Locale;
import java.util.Vector;

/**
 * The locales a resource can be marked with: the language locales Java knows, without country
 * variants, sorted by display name.
 */
public class LocaleList {
	public static Vector getLocaleList() {
		Vector v = new Vector();
		String[] langs = Locale.getISOLanguages();
		for (int i = 0; i < langs.length; i++) {
			Locale l = new Locale(langs[i]);
			if (!l.getDisplayName().equals(langs[i]))
				v.addElement(l);
		}
		v.sort((a, b) -> ((Locale) a).getDisplayName().compareToIgnoreCase(((Locale) b).getDisplayName()));
		return v;
	}
}

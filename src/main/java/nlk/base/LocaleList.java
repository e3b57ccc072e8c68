package nlk.base;

import java.util.Locale;
import java.util.Vector;

/**
 * The locales a resource can be marked with: the language locales Java knows, without country
 * variants, and the user's own locale (a new resource's), sorted by display name.
 */
public class LocaleList {
	public static Vector getLocaleList() {
		Vector v = new Vector();
		String[] langs = Locale.getISOLanguages();
		for (int i = 0; i < langs.length; i++) {
			Locale l = new Locale(langs[i]);
			// Drops codes Java has no display name for, since such a locale would show only its
			// bare code.
			if (!l.getDisplayName().equals(langs[i]))
				v.addElement(l);
		}
		// The default locale is usually language plus country, so it is not among the
		// bare-language entries; it is added unless its display name is empty.
		if (!v.contains(Locale.getDefault()) && Locale.getDefault().getDisplayName().length() > 0)
			v.addElement(Locale.getDefault());
		// The sort ignores case, so "english" and "English" sort together.
		v.sort((a, b) -> ((Locale) a).getDisplayName().compareToIgnoreCase(((Locale) b).getDisplayName()));
		return v;
	}
}

package nlk.util.resourceChoosers;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The dialog that edits a resource link's properties. Its static helpers check and clean
 * resource names and turn keyword lists into text and back; the other choosers use them.
 */
public class EditLinkDialog {
	/** The characters a resource name may not hold (file systems refuse them). */
	private static final String INVALID_CHARACTERS = "/\\:*?\"<>|";

	/** A name is valid when it is not empty, does not begin with a period and has no invalid character. */
	public static boolean isResourceNameValid(String name) {
		if (name == null || name.trim().length() == 0 || name.startsWith("."))
			return false;
		for (int i = 0; i < name.length(); i++)
			if (INVALID_CHARACTERS.indexOf(name.charAt(i)) >= 0 || Character.isISOControl(name.charAt(i)))
				return false;
		return true;
	}

	/** The invalid characters, spaced for a message. */
	public static String getInvalidCharacterStringForDisplay() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < INVALID_CHARACTERS.length(); i++)
			sb.append(i > 0 ? " " : "").append(INVALID_CHARACTERS.charAt(i));
		return sb.toString();
	}

	/** The name with each invalid character made "_" and without leading periods. */
	public static String cleanupInvalidResourceName(String name) {
		if (name == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(INVALID_CHARACTERS.indexOf(c) >= 0 || Character.isISOControl(c) ? '_' : c);
		}
		String s = sb.toString().trim();
		while (s.startsWith("."))
			s = s.substring(1);
		return s;
	}

	/** The keywords of a comma-separated text, each trimmed, empty ones left out. */
	public static Vector getKeywords(String text) {
		Vector keywords = new Vector();
		for (StringTokenizer st = new StringTokenizer(text == null ? "" : text, ","); st.hasMoreTokens();) {
			String k = st.nextToken().trim();
			if (k.length() > 0)
				keywords.add(k);
		}
		return keywords;
	}

	/** The keywords as one text, separated by commas. */
	public static String getKeywordsStr(Vector keywords) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; keywords != null && i < keywords.size(); i++)
			sb.append(i > 0 ? ", " : "").append(keywords.elementAt(i));
		return sb.toString();
	}
}

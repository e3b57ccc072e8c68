package nlk.compare.textCompare;

/**
 * Text helpers of the text comparators.
 */
public class TextUtils {
	/**
	 * The text with every run of white space (spaces, tabs, line breaks) made one space and the
	 * ends trimmed; null gives "".
	 */
	public static String normalizeWhiteSpace(String text) {
		if (text == null)
			return "";
		// "  a\tb \n" gives "a b". \s covers ASCII white space only.
		return text.trim().replaceAll("\\s+", " ");
	}
}

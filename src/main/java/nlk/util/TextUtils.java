package nlk.util;

/**
 * Small text helpers.
 */
public class TextUtils {
	/** The text in double quotes ("null" without them for null). */
	public static String quote(String s) {
		// Quotes inside the text are left as they are.
		return s == null ? "null" : "\"" + s + "\"";
	}

	/** The text with each run of white space made one blank, and without leading or trailing blanks. */
	public static String normalizeWhiteSpace(String s) {
		// Null gives "", not null: "  a \t b\n" gives "a b".
		return s == null ? "" : s.trim().replaceAll("\\s+", " ");
	}
}

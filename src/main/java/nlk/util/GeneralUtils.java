package nlk.util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.text.Normalizer;
import java.util.Collections;
import java.util.Vector;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;

/**
 * Small shared helpers: standard fonts and button size, shortening and fuzzy matching of
 * strings, and sorting map entities by position.
 */
public class GeneralUtils {
	public static final Font FONT_TAHOMA_11 = new Font("Tahoma", Font.PLAIN, 11);
	public static final Font FONT_TAHOMA_12 = new Font("Tahoma", Font.PLAIN, 12);
	public static final Font FONT_TAHOMA_13 = new Font("Tahoma", Font.PLAIN, 13);
	public static final Dimension BUTTON_SIZE = new Dimension(90, 25);

	/** Sort orders for sortNodesByCoords. */
	public static final int SORT_BY_ROWS = 1, SORT_BY_COLUMNS = 2;

	/** s cut to at most max characters, ending in "..." when cut; null gives "". */
	public static String noLongerThan(String s, int max) {
		if (s == null)
			return "";
		// Newlines become spaces before the length is checked, so a multi-line value shows on one
		// line.
		s = s.replace('\n', ' ');
		if (s.length() <= max)
			return s;
		// The dots count toward max: ("abcdefgh", 6) gives "abc...". At max 3 or less there is no
		// room for them, so the text is simply cut.
		return max <= 3 ? s.substring(0, max) : s.substring(0, max - 3) + "...";
	}

	/**
	 * True if text contains find when both are compared in lower case without accents,
	 * punctuation and white space.
	 */
	public static boolean fuzzyStringContains(String text, String find) {
		if (text == null || find == null)
			return false;
		String f = simplify(find);
		// An empty pattern after simplifying, such as " ,.", matches nothing rather than
		// everything.
		return f.length() > 0 && simplify(text).indexOf(f) >= 0;
	}

	private static String simplify(String s) {
		// NFD splits an accented letter into its base letter and a combining mark. The mark is
		// neither letter nor digit, so it is dropped: "Café" becomes "cafe".
		String n = Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n.length(); i++)
			if (Character.isLetterOrDigit(n.charAt(i)))
				sb.append(n.charAt(i));
		return sb.toString();
	}

	/**
	 * The graphical entities of v (nulls left out) sorted by the top-left corner of their
	 * bounds: by rows (y, then x) for SORT_BY_ROWS, by columns (x, then y) for SORT_BY_COLUMNS;
	 * equal positions keep their order.
	 */
	public static Vector sortNodesByCoords(Vector v, boolean ascending, int order, final DrawingContext dc) {
		Vector result = new Vector();
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof GraphicalEntity)
				result.addElement(v.elementAt(i));
		// Any order other than SORT_BY_COLUMNS sorts by rows.
		final boolean byRows = order != SORT_BY_COLUMNS;
		final int sign = ascending ? 1 : -1;
		// Bounds are computed once per entity rather than on every comparison. An identity map
		// keeps entities that are equal() apart.
		final java.util.IdentityHashMap rects = new java.util.IdentityHashMap();
		for (int i = 0; i < result.size(); i++)
			rects.put(result.elementAt(i), ((GraphicalEntity) result.elementAt(i)).getBounds(dc));
		Collections.sort(result, (a, b) -> {
			Rectangle ra = (Rectangle) rects.get(a), rb = (Rectangle) rects.get(b);
			int c = byRows ? Integer.compare(ra.y, rb.y) : Integer.compare(ra.x, rb.x);
			if (c == 0)
				c = byRows ? Integer.compare(ra.x, rb.x) : Integer.compare(ra.y, rb.y);
			// Descending negates the whole comparison, so both keys reverse. Collections.sort is
			// stable, so equal positions keep their order.
			return sign * c;
		});
		return result;
	}
}

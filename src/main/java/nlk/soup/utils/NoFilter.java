package nlk.soup.utils;

import nlk.soup.common.SoupProposition;

/**
 * The filter that relates only identical claims.
 */
public class NoFilter extends SoupFilter {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return "No filter";
	}

	public boolean matches(SoupProposition a, SoupProposition b) {
		// This filter is exactly as strict as SoupProposition.equals.
		return a.equals(b);
	}
}

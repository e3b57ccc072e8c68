package nlk.soup.utils;

import nlk.soup.common.SoupProposition;

/**
 * The filter that relates claims sharing at least two of their three parts (concept, linking
 * phrase, concept).
 */
public class TwoOfThreeFilter extends SoupFilter {
	private static final long serialVersionUID = 1L;

	public String getName() {
		return "Two of three";
	}

	public boolean matches(SoupProposition a, SoupProposition b) {
		String[] pa = a.getCanonicalParts(), pb = b.getCanonicalParts();
		int same = 0;
		// Three canonical parts are read from each claim. For example, the same two concepts with
		// different linking phrases count 2 and match.
		for (int i = 0; i < 3; i++)
			if (pa[i].equals(pb[i]))
				same++;
		return same >= 2;
	}
}

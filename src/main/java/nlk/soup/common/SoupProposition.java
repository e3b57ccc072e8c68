package nlk.soup.common;

import java.io.Serializable;

/**
 * A claim of a soup: a proposition "concept - linking phrase - concept". Two propositions are
 * the same claim when their canonical forms (trimmed, lower case, single spaces) are equal.
 */
public class SoupProposition implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _concept1;
	private String _linkingPhrase;
	private String _concept2;

	/**
	 * Null parts become empty strings, so the canonical methods never meet null. Parts are trimmed
	 * but keep their case and inner spaces.
	 */
	public SoupProposition(String concept1, String linkingPhrase, String concept2) {
		_concept1 = concept1 == null ? "" : concept1.trim();
		_linkingPhrase = linkingPhrase == null ? "" : linkingPhrase.trim();
		_concept2 = concept2 == null ? "" : concept2.trim();
	}

	public String getConcept1() {
		return _concept1;
	}

	public String getLinkingPhrase() {
		return _linkingPhrase;
	}

	public String getConcept2() {
		return _concept2;
	}

	/** The three parts in canonical form. */
	public String[] getCanonicalParts() {
		return new String[] { canonical(_concept1), canonical(_linkingPhrase), canonical(_concept2) };
	}

	public String toCanonicalForm() {
		String[] p = getCanonicalParts();
		return p[0] + " | " + p[1] + " | " + p[2];
	}

	private static String canonical(String s) {
		// For example, " Big   Dog " becomes "big dog".
		return s.trim().replaceAll("\\s+", " ").toLowerCase();
	}

	public boolean equals(Object o) {
		return (o instanceof SoupProposition) && toCanonicalForm().equals(((SoupProposition) o).toCanonicalForm());
	}

	/**
	 * Hashes the same canonical form that equals compares, so equal claims share a hash code.
	 */
	public int hashCode() {
		return toCanonicalForm().hashCode();
	}

	public String toString() {
		// Uses the parts as entered, so two equal claims can print differently.
		return _concept1 + " " + _linkingPhrase + " " + _concept2;
	}
}

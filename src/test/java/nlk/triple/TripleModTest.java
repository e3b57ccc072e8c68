/*
 * Checks that TripleMod recognises each of its four import formats and builds the expected concept
 * map from each. The detection methods read temporary files written by file(), and the parsers
 * read in-memory streams from in(); both encode the text as UTF-8. Parsed maps are compared
 * through props(), which flattens a map into one sorted string so that the order in which the map
 * enumerates its parts does not matter.
 */
package nlk.triple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.TreeSet;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.Proposition;

import org.junit.Test;

/** Format detection and parsing of the four text formats TripleMod imports. */
public class TripleModTest {
	/**
	 * JUnit 4 makes a new test instance for each test method, so each test gets its own TripleMod
	 * and no parser state carries from one test to the next.
	 */
	TripleMod _mod = new TripleMod();

	/**
	 * Writes the text to a temporary file, which is deleted when the JVM exits, and reopens it for
	 * reading.
	 */
	static FileInputStream file(String text) throws Exception {
		File f = File.createTempFile("triple", ".txt");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return new FileInputStream(f);
	}

	/**
	 * Gives the parsers the same UTF-8 bytes without touching the disk.
	 */
	static InputStream in(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	/** The map's propositions as "subject|phrase|object", sorted, plus the lone concepts. */
	public static String props(ConceptMap cmap) {
		// A TreeSet sorts the strings and drops duplicates, so equal propositions show once and
		// the result does not depend on enumeration order.
		TreeSet s = new TreeSet();
		for (Enumeration e = cmap.getPropositionRefs(); e.hasMoreElements();)
			s.add(((Proposition) e.nextElement()).toString("|"));
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			// Only concepts with no connection either way are added by label, because connected
			// ones already appear inside a proposition string.
			if (!c.hasIncomingConnections() && !c.hasOutgoingConnections())
				s.add(c.getLabel());
		}
		return s.toString();
	}

	@Test
	public void detectsTabbedTextAndOutline() throws Exception {
		// A three-field tabbed line with a one-field line is read as the format named "cmap", and
		// indentation by four spaces per level is read as the outline format.
		assertEquals("cmap", _mod.getFromatExportedFromCMapTools(file("grass\tis\tgreen\nsky\n")));
		assertEquals("outline", _mod.getFromatExportedFromCMapTools(file("plants\n    need\n        water\n")));
		// two fields on a line fit neither form
		assertNull(_mod.getFromatExportedFromCMapTools(file("grass\tis\nsky\tis\tblue\n")));
	}

	@Test
	public void detectsInspirationAndLifeMap() throws Exception {
		// A tab-indented child under a parent passes as Inspiration, but a tab between two fields
		// on one line does not.
		assertEquals("inspiration", _mod.getFromatExportedFromInspiration(file("A\n\tB\n\tC\nD\n")));
		assertNull(_mod.getFromatExportedFromInspiration(file("A\tB\n")));
		// A nine-field triple line and a three-field concept line are accepted; a line whose last
		// coordinate is not a number is rejected, and so is a two-field line.
		assertEquals("lifeMap", _mod.getFormapExportedFromLifeMap(file("A,is,B,1,2,3,4,5,6\nC,7,8\n")));
		assertNull(_mod.getFormapExportedFromLifeMap(file("A,is,B,1,2,3,4,5,x\n")));
		assertNull(_mod.getFormapExportedFromLifeMap(file("A,B\n")));
	}

	@Test
	public void parsesTabbedTriplesSharingPhrasesAndConcepts() throws Exception {
		// Both grass triples share the subject grass and the phrase is, sky stands alone, and the
		// blank line adds nothing. The four-word subject comes back with a line break inside its
		// label. Concepts grass, green, wet, sky and the dog label give 5, and the phrases is and
		// barks at give 2.
		ConceptMap cmap = _mod.createCMapFromTabbedTripleStream(in("grass\tis\tgreen\ngrass\tis\twet\nsky\n\nthe big brown dog\tbarks at\tgrass\n"));
		assertEquals("[grass|is|green, grass|is|wet, sky, the big brown\ndog|barks at|grass]", props(cmap));
		assertEquals(5, cmap.getNumConcepts());
		// "is" from the same subject is one phrase node
		assertEquals(2, cmap.getNumLinkingPhrases());
	}

	@Test
	public void parsesOutlineByIndentation() throws Exception {
		// A concept sits at column 0, its phrase at column 4 and that phrase's objects at column
		// 8; animals has nothing indented under it and stays a lone concept.
		ConceptMap cmap = _mod.createCmapFromTabbedTripleStreamOutline(in("plants\n    need\n        water\n        light\n    grow in\n        soil\n\nanimals\n"));
		assertEquals("[animals, plants|grow in|soil, plants|need|light, plants|need|water]", props(cmap));
		// a phrase with the same label under another concept is a phrase of its own
		cmap = _mod.createCmapFromTabbedTripleStreamOutline(in("A\n    is\n        B\nC\n    is\n        D\n"));
		assertEquals("[A|is|B, C|is|D]", props(cmap));
	}

	@Test
	public void parsesInspirationWithUnnamedPhrases() throws Exception {
		ConceptMap cmap = _mod.createCMapFromTabbedTripleStreamFromInspiration(in("A\n\tB\n\tC\nD\n"));
		// Inspiration text carries no phrase wording, so each tab-indented child is linked to its
		// parent through a phrase labelled "????".
		assertEquals("[A|????|B, A|????|C, D]", props(cmap));
	}

	@Test
	public void parsesLifeMapKeepingPositions() throws Exception {
		// A triple line carries three labels and then six numbers; a lone concept line carries a
		// label and then two numbers.
		ConceptMap cmap = _mod.createCmapFromTabbedTripleStreamLifeMap(in("A,is,B,10,20,30,40,50,60\nC,7,8\n"));
		assertEquals("[A|is|B, C]", props(cmap));
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			GraphicalNode g = (GraphicalNode) c.getSelectedGraphicalRepRef();
			String pos = g.getX() + "," + g.getY();
			// The first number pair of the triple line becomes the subject's x,y (10,20) and the
			// last pair becomes the object's (50,60); C takes 7,8. The middle pair is not checked.
			assertEquals(c.getLabel().equals("A") ? "10,20" : c.getLabel().equals("B") ? "50,60" : "7,8", pos);
		}
	}
}

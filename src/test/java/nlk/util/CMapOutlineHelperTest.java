/*
 * Writes a map as an outline with CMapOutlineHelper and reads the text back with TripleMod's
 * outline parser, comparing both maps through TripleModTest.props.
 */
package nlk.util;

import static org.junit.Assert.assertEquals;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import nlk.base.ConceptMap;
import nlk.triple.TripleMod;
import nlk.triple.TripleModTest;

import org.junit.Test;

/** The outline export, read back through TripleMod's outline import. */
public class CMapOutlineHelperTest {
	static String outline(ConceptMap cmap) throws Exception {
		StringWriter sw = new StringWriter();
		BufferedWriter bw = new BufferedWriter(sw);
		CMapOutlineHelper.writeOutline(cmap, bw);
		bw.close();
		// The writer ends lines with the platform separator; turning it into \n lets the lines be
		// counted and parsed the same way on any system.
		return sw.toString().replace(System.getProperty("line.separator"), "\n");
	}

	@Test
	public void exportedOutlineReadsBackToTheSameMap() throws Exception {
		TripleMod mod = new TripleMod();
		ConceptMap cmap = mod.createCMapFromTabbedTripleStream(new ByteArrayInputStream(
				"plants\tneed\twater\nplants\tneed\tlight\nwater\tis\twet\nlight\tcomes from\tsun\nrock\n".getBytes("UTF-8")));
		String text = outline(cmap);
		// The outline must have exactly 9 lines; if it does not, the assertion message shows the
		// whole text.
		assertEquals(text, 9, text.split("\n").length);
		ConceptMap back = mod.createCmapFromTabbedTripleStreamOutline(new ByteArrayInputStream(text.getBytes("UTF-8")));
		assertEquals(TripleModTest.props(cmap), TripleModTest.props(back));
	}

	@Test
	public void cyclesAreWrittenOnceAndLabelsFlattened() throws Exception {
		TripleMod mod = new TripleMod();
		ConceptMap cmap = mod.createCMapFromTabbedTripleStream(new ByteArrayInputStream(
				"day\tbrings\tnight\nnight\tends in\tday\nnight\thas\tmany bright shining stars\n".getBytes("UTF-8")));
		// The cycle day to night to day must be written without looping. A label that holds a line
		// break is written on one line, so the re-read map equals the original once its line
		// breaks become spaces.
		String text = outline(cmap);
		ConceptMap back = mod.createCmapFromTabbedTripleStreamOutline(new ByteArrayInputStream(text.getBytes("UTF-8")));
		assertEquals(TripleModTest.props(cmap).replace('\n', ' '), TripleModTest.props(back));
	}
}

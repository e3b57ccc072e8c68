/*
 * Builds small concept maps from tab-separated triple text and checks what the map comparators
 * report, how they color matches and how a reset restores the maps. Each test turns triple strings
 * into a GraphicalConceptMap with map(), pairs two maps in a TwoCmapComparison whose
 * TextCompareTool gets its method numbers through nums(), and then reads statistic lines, match
 * tables or style values. node() finds a node by label, and styles() flattens every style sheet
 * into one string so states before and after can be compared. Tests that read _src or _tgt must
 * call compare() first, since it is what sets both fields.
 */
package nlk.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.compare.cmapCompare.BaseCmapComparator;
import nlk.compare.cmapCompare.CmapCompareTool;
import nlk.compare.gui.CompareOptions;
import nlk.compare.textCompare.EntityEquality;
import nlk.compare.textCompare.TextCompareTool;
import nlk.triple.TripleMod;
import nlk.util.CMapComponent;

import org.junit.Test;

/** Comparing two maps through the map comparators, as CompareMod runs them. */
public class TwoCmapComparisonTest {
	public static GraphicalConceptMap map(String triples) throws Exception {
		// The triple text is read as UTF-8 bytes, and the map gets a ResourceInfo named "map" with
		// the storable cmap MIME type.
		ConceptMap cmap = new TripleMod().createCMapFromTabbedTripleStream(new ByteArrayInputStream(triples.getBytes("UTF-8")));
		cmap.setResourceInfoRef(new ResourceInfo(cmap, "map", "", "", "", new MIMEType("x-cmap", "x-storable")));
		// The graphical map is reached through the first concept's selected representation, so the
		// text must hold at least one concept or nextElement throws.
		return ((Node) cmap.getConceptRefs().nextElement()).getSelectedGraphicalRepRef().getGraphicalConceptMapRef();
	}

	/**
	 * Keeps the order of the ints, boxed as Integers, which is the form the compare tools and
	 * CompareOptions take their method lists in; an empty array gives an empty Vector.
	 */
	public static Vector nums(int[] n) {
		Vector v = new Vector();
		for (int i = 0; i < n.length; i++)
			v.add(new Integer(n[i]));
		return v;
	}

	/** The concept or linking phrase with the label. */
	static Node node(GraphicalConceptMap gcm, String label) {
		// Only visible nodes are searched and labels compare case-sensitively, so "water" and
		// "Water" are different nodes; the first match wins, and null comes back when none
		// matches.
		for (Enumeration e = gcm.getVisibleNodes().elements(); e.hasMoreElements();) {
			Node n = ((GraphicalNode) e.nextElement()).getNodeRef();
			if (n.getLabel().equals(label))
				return n;
		}
		return null;
	}

	/** The own style values of every concept, linking phrase and connection of the map. */
	static String styles(GraphicalConceptMap gcm) {
		Vector v = gcm.getVisibleNodes();
		v.addAll(gcm.getVisibleConnections());
		// Each style sheet goes on its own line, nodes first and connections after, so two calls
		// give equal strings only when every style sheet and the order agree.
		String s = "";
		for (int i = 0; i < v.size(); i++)
			s += ((GraphicalEntity) v.elementAt(i)).getStyleSheet() + "\n";
		return s;
	}

	/**
	 * MAP_A and MAP_B share "plants need water" and "water falls as rain", and each also has links
	 * the other lacks, so a comparison has both matched and unmatched parts to color.
	 */
	static final String MAP_A = "plants\tneed\twater\nplants\tneed\tsunlight\nwater\tfalls as\train\nsunlight\tgives\tenergy\n";
	static final String MAP_B = "plants\tneed\twater\nanimals\tdrink\twater\nwater\tfalls as\train\nanimals\teat\tplants\n";

	GraphicalConceptMap _src, _tgt;

	TwoCmapComparison compare(int[] methods) throws Exception {
		// The target differs from the source in case ("Plants", "Water"), in one linking phrase
		// ("require" for "need") and in one concept ("the sun" for "sun"); "rock" stands alone,
		// only in the source.
		_src = map("plants\tneed\twater\nplants\tneed\tlight\nsun\tgives\tlight\nrock\n");
		_tgt = map("Plants\tneed\tWater\nplants\trequire\tlight\nthe sun\tgives\tlight\n");
		return new TwoCmapComparison(_src, _tgt, null, null, new TextCompareTool(null, nums(methods), _src, _tgt, 60));
	}

	@Test
	public void listsMatchingPropositionsPhrasesAndConcepts() throws Exception {
		TwoCmapComparison result = compare(new int[] { 10, 15, 50 });
		CmapCompareTool tool = new CmapCompareTool(null, new CompareOptions(nums(new int[] { 10, 30, 40 }), null, 60));
		Vector stats = tool.compare(result);
		// The tool uses the comparison's own active text comparators, the very same object, so the
		// concept lines come from the methods set in compare().
		assertSame(result.getActiveTextComparators(), tool.getTextComparators());
		String[] lines = new String[stats.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((CompareStatistic) stats.elementAt(i)).get_statisticString();
		// The source has three propositions and five concepts; "plants need light" misses because
		// the target says "require", and rock has no partner, giving 2 of 3 (66%, the fraction cut
		// down) and 4 of 5 (80%). Source "plants" matches both target "Plants" and "plants" on one
		// line.
		assertEquals(Arrays.asList(new String[] {
				"Matched 2 of 3 (66%)  propositions.",
				"     plants need water = Plants need Water",
				"     sun gives light = the sun gives light",
				"Matched 2 of 2 (100%)  linking phrases.",
				"     Exact match (2)",
				"          gives = gives",
				"          need = need",
				"Matched 4 of 5 (80%)  concepts.",
				"     Exact match (3)",
				"          light = light",
				"          plants = Plants, plants",
				"          water = Water",
				"     Substring (1)",
				"          sun = the sun" }), Arrays.asList(lines));
	}

	@Test
	public void connectionsMatchWhenBothEndsMatchAndReverseTablesPointBack() throws Exception {
		TwoCmapComparison result = compare(new int[] { 10 });
		// plants-need, need-water, gives-light; "sun" is not "the sun" and the target's light
		// hangs off "require"
		assertEquals(3, result.getAllConnectionMatches().size());
		// Matches are kept both ways: a source node's matches and a target node's reverse matches
		// are EntityEquality entries whose target entity is the node on the other side.
		Node water = node(_src, "water"), tWater = node(_tgt, "Water");
		EntityEquality eq = (EntityEquality) result.getConceptMatches(water).firstElement();
		assertSame(tWater, eq.getTargetEntity());
		assertSame(water, ((EntityEquality) result.getReverseConceptMatches(tWater).firstElement()).getTargetEntity());
		// A source concept with no match gives null, not an empty Vector.
		assertNull(result.getConceptMatches(node(_src, "sun")));
		// Five is the source's connection count: plants-need, need-water and need-light through
		// its one "need" phrase, then sun-gives and gives-light.
		assertEquals(5, result.getTotalConnectionCount());
	}

	@Test
	public void comparingShownMapsMadeByTheTextImportColorsTheMatches() throws Exception {
		GraphicalConceptMap src = map("plants\tneed\twater\n"), tgt = map("Plants\tneed\tWater\n");
		// CompareMod runs the whole comparison on the two map components; its last statistic line
		// is the exact concept match.
		Vector stats = new CompareMod().compare(null, new CMapComponent(src), new CMapComponent(tgt), nums(new int[] { 40 }), nums(new int[] { 10 }));
		assertEquals("          water = Water", ((CompareStatistic) stats.lastElement()).get_statisticString());
		// The representation is looked up by each map's own id, so the color is checked on both
		// the source and the target node.
		assertEquals(BaseCmapComparator.COLOR_EXACT_MATCH, node(src, "water").getGraphicalRepRef(src.getId()).getStyle(null, "background.color"));
		assertEquals(BaseCmapComparator.COLOR_EXACT_MATCH, node(tgt, "Water").getGraphicalRepRef(tgt.getId()).getStyle(null, "background.color"));
	}

	@Test
	public void resetAfterComparingPropositionsAndConceptsLeavesBothMapsAsBefore() throws Exception {
		GraphicalConceptMap src = map(MAP_A), tgt = map(MAP_B);
		// Both maps' styles go into one string, so a color left on either side fails the final
		// assertion.
		String before = styles(src) + styles(tgt);
		// what CompareMod.compare and then CompareMod.reset run, with the panel's default options
		CmapCompareTool tool = new CmapCompareTool(null, new CompareOptions(nums(new int[] { 10, 40 }), null, 60));
		tool.compare(new TwoCmapComparison(src, tgt, new CMapComponent(src), new CMapComponent(tgt),
				new TextCompareTool(null, nums(new int[] { 10, 15, 20, 30, 50 }), src, tgt, 60)));
		tool.markAllTargetMatches(true);
		// Marking target matches must change at least one style; unmarking both sides must then
		// bring every style sheet back to its text from before the comparison.
		assertNotEquals(before, styles(src) + styles(tgt));
		tool.markAllSourceMatches(false);
		tool.markAllTargetMatches(false);
		assertEquals(before, styles(src) + styles(tgt));
	}

	@Test
	public void comparingPropositionsColorsTheMatchedLinkingPhraseInTheSource() throws Exception {
		GraphicalConceptMap src = map(MAP_A), tgt = map(MAP_B);
		new CompareMod().compare(null, new CMapComponent(src), new CMapComponent(tgt), nums(new int[] { 10 }), nums(new int[] { 10 }));
		// "falls as" is the linking phrase of a proposition both maps share, so comparing
		// propositions must color it in the source too.
		assertEquals(BaseCmapComparator.COLOR_EXACT_MATCH, node(src, "falls as").getGraphicalRepRef(src.getId()).getStyle(null, "background.color"));
	}
}

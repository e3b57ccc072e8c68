/*
 * Feeds a fixed CXL document through CXLImporter and checks the ConceptMap it returns, the map's
 * resource title and the GraphicalConceptMap built from the appearance lists. The sample holds
 * three concepts, two linking phrases and five connections, one of which points to an id with no
 * node. On bad input getDecodedMapWithXcp throws, while getDecodedMap answers null.
 */
package nlk.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.*;

import org.junit.Test;
import org.xml.sax.SAXException;

/** Reads CXL text into a map and checks the concepts, links and graphical forms. */
public class CXLImporterTest {
	/**
	 * Only c1, c2, c3 and l1 have appearances. c2 alone gives a size, and c3 lies at x=1200,
	 * beyond the declared map width of 900.
	 */
	static final String CXL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<cmap xmlns=\"http://cmap.ihmc.us/xml/cmap/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
		+ "<res-meta><dc:title>Plants</dc:title><dc:description>A small map</dc:description></res-meta>"
		+ "<map width=\"900\" height=\"700\">"
		+ "<concept-list><concept id=\"c1\" label=\"Plants\"/><concept id=\"c2\" label=\"Leaves\"/><concept id=\"c3\" label=\"\"/></concept-list>"
		+ "<linking-phrase-list><linking-phrase id=\"l1\" label=\"have\"/><linking-phrase id=\"l2\" label=\"are\"/></linking-phrase-list>"
		+ "<connection-list><connection id=\"k1\" from-id=\"c1\" to-id=\"l1\"/><connection id=\"k2\" from-id=\"l1\" to-id=\"c2\"/>"
		+ "<connection id=\"k3\" from-id=\"c2\" to-id=\"l2\"/><connection id=\"k4\" from-id=\"l2\" to-id=\"c3\"/>"
		+ "<connection id=\"k5\" from-id=\"l2\" to-id=\"nowhere\"/></connection-list>"
		+ "<concept-appearance-list><concept-appearance id=\"c1\" x=\"100\" y=\"50\"/><concept-appearance id=\"c2\" x=\"100\" y=\"250\" width=\"80\" height=\"30\"/>"
		+ "<concept-appearance id=\"c3\" x=\"1200\" y=\"400\"/></concept-appearance-list>"
		+ "<linking-phrase-appearance-list><linking-phrase-appearance id=\"l1\" x=\"100\" y=\"150\"/></linking-phrase-appearance-list>"
		+ "</map></cmap>";

	static ConceptMap read(String s) throws Exception {
		// The text is encoded as UTF-8 to match the encoding declared in the XML prologue.
		return CXLImporter.getDecodedMapWithXcp(new ByteArrayInputStream(s.getBytes("UTF-8")));
	}

	@Test
	public void threeConceptsAndTheirLinksBecomeAMapWithItsGraphicalForm() throws Exception {
		ConceptMap cm = read(CXL);
		assertEquals(3, cm.getNumConcepts());
		assertEquals(2, cm.getNumLinkingPhrases());
		assertEquals("Plants", cm.getResourceInfoRef().getResourceName());
		Hashtable props = new Hashtable();
		for (Enumeration e = cm.getPropositionRefs(); e.hasMoreElements();)
			props.put(e.nextElement().toString(), "");
		assertTrue(props.containsKey("Plants have Leaves"));
		assertTrue(props.containsKey("Leaves are "));
		GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
		// Entities are looked up by their CXL ids wrapped in ObjectId, and their graphical forms
		// by the graphical map's id.
		Concept leaves = cm.getConceptRef(new ObjectId("c2"));
		GraphicalConcept gc = (GraphicalConcept) leaves.getGraphicalRepRef(gcm.getId());
		assertEquals(100, gc.getX());
		assertEquals(250, gc.getY());
		assertEquals(80, gc.getWidth());
		GraphicalConnection k1 = (GraphicalConnection) cm.getConnectionRef(new ObjectId("k1")).getGraphicalRepRef(gcm.getId());
		// The connection's first node is the same object as c1's graphical form, not merely an
		// equal one.
		assertSame(gcm.getConceptMapRef().getConceptRef(new ObjectId("c1")).getGraphicalRepRef(gcm.getId()), k1.getFirstGraphicalNodeRef());
		// The canvas grows to hold c3 at x=1200 even though the map declared a width of 900.
		assertTrue(gcm.getCanvasWidth() >= 1200);
	}

	@Test
	public void anEmptyLabelIsKeptAndAConnectionToAMissingNodeIsLeftOut() throws Exception {
		ConceptMap cm = read(CXL);
		assertEquals("", cm.getConceptRef(new ObjectId("c3")).getLabel());
		// Five connections are listed, but k5 targets an id with no node, so four remain and l2
		// keeps only its link to c3.
		assertEquals(4, cm.getNumConnections());
		assertNull(cm.getConnectionRef(new ObjectId("k5")));
		assertEquals(1, count(cm.getLinkingPhraseRef(new ObjectId("l2")).getOutgoingConnectionRefs()));
	}

	@Test
	public void somethingThatIsNoMapIsRefused() throws Exception {
		try {
			// A well-formed document that is not a map throws SAXException; fail() is reached only
			// if nothing is thrown.
			read("<html><body/></html>");
			fail();
		} catch (SAXException expected) {
		}
		// The plain getDecodedMap answers null for text that is not XML instead of throwing.
		assertNull(CXLImporter.getDecodedMap(new ByteArrayInputStream("not xml".getBytes())));
	}

	/**
	 * Counts the elements left in an enumeration, using it up in the process.
	 */
	static int count(Enumeration e) {
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}
}

package nlk.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;

/**
 * Reads a concept map written in CXL, the XML form of a map: its title and description, the
 * concepts and linking phrases with their labels, the connections between them (from-id to
 * to-id) and where each node appears. The result is a ConceptMap with its GraphicalConceptMap,
 * the graphical form of every entity and a ResourceInfo.
 */
public class CXLImporter {
	public static final String STORABLE_MIME_TYPE = "x-cmap/x-storable";
	/** Room left right of and below the nodes when the map gives no size. */
	protected static final int CANVAS_MARGIN = 50;

	/** The map in the stream, or null (the reason is printed) when it cannot be read. */
	public static ConceptMap getDecodedMap(InputStream is) {
		try {
			return getDecodedMapWithXcp(is);
		} catch (Exception xcp) {
			xcp.printStackTrace();
			return null;
		}
	}

	/**
	 * The map in the stream. A node without a label gets an empty one; a connection naming a
	 * node that is not in the map is left out. Throws when the stream is no CXL map.
	 */
	public static ConceptMap getDecodedMapWithXcp(InputStream is) throws IOException, SAXException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// Refuses any DOCTYPE, so no DTD or external entity is read. A parser that lacks this
			// feature throws ParserConfigurationException, which is rethrown as a SAXException.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = f.newDocumentBuilder();
			// The wrapper keeps the caller's stream open after the parse.
			doc = db.parse(new NonClosingInputStream(is));
		} catch (ParserConfigurationException xcp) {
			throw new SAXException(xcp);
		}
		Element root = doc.getDocumentElement();
		// Matching by local name accepts cmap with or without a namespace prefix.
		if (!"cmap".equals(localName(root)))
			throw new SAXException("Not a CXL map: the document element is " + root.getNodeName());
		Element map = child(root, "map");
		if (map == null)
			throw new SAXException("Not a CXL map: no map element");

		ConceptMap cm = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		// meta may be missing. child and text then give null, so the title falls back to Untitled
		// and the other fields are null.
		Element meta = child(root, "res-meta");
		String title = text(child(meta, "title"));
		ResourceInfo ri = new ResourceInfo(cm, title == null || title.length() == 0 ? "Untitled" : title,
			text(child(meta, "description")), "", text(child(meta, "creator")), new MIMEType(STORABLE_MIME_TYPE));
		cm.setResourceInfoRef(ri);

		Hashtable nodes = new Hashtable();
		// Concepts and linking phrases both go into nodes, so appearances and connections can find
		// either kind by id.
		for (Element e : children(child(map, "concept-list"), "concept")) {
			Concept c = new Concept(cm, attr(e, "label"));
			GraphicalConcept gc = new GraphicalConcept(c);
			addNode(e, c, gc, gcm, nodes);
			cm.addConceptRef(c);
		}
		for (Element e : children(child(map, "linking-phrase-list"), "linking-phrase")) {
			LinkingPhrase lp = new LinkingPhrase(cm, attr(e, "label"));
			GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);
			addNode(e, lp, glp, gcm, nodes);
			cm.addLinkingPhraseRef(lp);
		}
		// Appearances that name an unknown id are skipped.
		place(child(map, "concept-appearance-list"), "concept-appearance", nodes);
		place(child(map, "linking-phrase-appearance-list"), "linking-phrase-appearance", nodes);

		Hashtable connections = new Hashtable();
		for (Element e : children(child(map, "connection-list"), "connection")) {
			// A missing from-id or to-id reads as "", which is never a key because addNode refuses
			// empty ids.
			GraphicalNode from = (GraphicalNode) nodes.get(attr(e, "from-id"));
			GraphicalNode to = (GraphicalNode) nodes.get(attr(e, "to-id"));
			if (from == null || to == null) {
				System.out.println("CXLImporter: connection " + attr(e, "id") + " names a node that is not in the map; it is left out");
				continue;
			}
			Connection c = new Connection(from.getNodeRef(), to.getNodeRef());
			setId(c, e);
			from.getNodeRef().addOutgoingConnectionRef(c);
			to.getNodeRef().addIncomingConnectionRef(c);
			cm.addConnectionRef(c);
			GraphicalConnection gc = new GraphicalConnection(c);
			gc.setStyleSheet(newStyleSheet(gcm));
			gc.setFirstGraphicalNodeRef(from);
			gc.setSecondGraphicalNodeRef(to);
			c.addGraphicalRepRef(gcm, gc);
			connections.put(c.getId().toString(), gc);
		}

		// The canvas is at least the map's given size and reaches each node's right and bottom
		// edge plus the margin. For example, a node centred at x 300 and 100 wide needs 300 + 50 +
		// 50 = 400.
		int w = intAttr(map, "width", 0), h = intAttr(map, "height", 0);
		for (java.util.Enumeration en = nodes.elements(); en.hasMoreElements();) {
			GraphicalNode gn = (GraphicalNode) en.nextElement();
			w = Math.max(w, gn.getX() + gn.getWidth() / 2 + CANVAS_MARGIN);
			h = Math.max(h, gn.getY() + gn.getHeight() / 2 + CANVAS_MARGIN);
		}
		// Never smaller than the size the map already had.
		gcm.setCanvasWidth(Math.max(w, gcm.getCanvasWidth()));
		gcm.setCanvasHeight(Math.max(h, gcm.getCanvasHeight()));
		return cm;
	}

	/** Gives the node the CXL id and its graphical form, filed under that id in nodes. */
	protected static void addNode(Element e, nlk.base.Node n, GraphicalNode gn, GraphicalConceptMap gcm, Hashtable nodes) throws SAXException {
		String id = attr(e, "id");
		// A node without an id could not be found by its appearances or connections.
		if (id.length() == 0)
			throw new SAXException("A " + localName(e) + " has no id");
		setId(n, e);
		gn.setStyleSheet(newStyleSheet(gcm));
		n.addGraphicalRepRef(gcm, gn);
		nodes.put(id, gn);
	}

	/** Sets position (the centre) and, when given, size of the nodes the appearances name. */
	protected static void place(Element list, String tag, Hashtable nodes) {
		for (Element e : children(list, tag)) {
			GraphicalNode gn = (GraphicalNode) nodes.get(attr(e, "id"));
			if (gn == null)
				continue;
			// A missing or unreadable x or y keeps the node's current value.
			gn.setX(intAttr(e, "x", gn.getX()));
			gn.setY(intAttr(e, "y", gn.getY()));
			// A size of zero or less is ignored and the node keeps its own size.
			if (intAttr(e, "width", 0) > 0)
				gn.setWidth(intAttr(e, "width", 0));
			if (intAttr(e, "height", 0) > 0)
				gn.setHeight(intAttr(e, "height", 0));
		}
	}

	/** An empty sheet that takes its values from the map's default one, as new entities do. */
	protected static StyleSheet newStyleSheet(GraphicalConceptMap gcm) {
		StyleSheet ss = new StyleSheet();
		ss.setParent(gcm.getDefaultNamedStyleSheet());
		return ss;
	}

	protected static void setId(nlk.base.Entity ent, Element e) {
		String id = attr(e, "id");
		if (id.length() > 0)
			ent.setIdToNewId(new ObjectId(id));
	}

	// DOM helpers: elements are matched by local name, so a map with or without the CXL
	// namespace reads the same.

	protected static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	protected static Element child(Element parent, String name) {
		java.util.List l = children(parent, name);
		// Only the first matching child counts.
		return l.isEmpty() ? null : (Element) l.get(0);
	}

	protected static java.util.List<Element> children(Element parent, String name) {
		java.util.List<Element> l = new java.util.ArrayList<Element>();
		if (parent == null)
			return l;
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element && name.equals(localName(nl.item(i))))
				l.add((Element) nl.item(i));
		return l;
	}

	/** The trimmed text of the element (of all text below it), or null. */
	protected static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	/** The attribute's value, "" when it is missing. */
	protected static String attr(Element e, String name) {
		return e.getAttribute(name);
	}

	protected static int intAttr(Element e, String name, int def) {
		String s = e.getAttribute(name).trim();
		if (s.length() == 0)
			return def;
		try {
			// Fractions are rounded: "12.5" gives 13 and "-0.5" gives 0.
			return (int) Math.round(Double.parseDouble(s));
		} catch (NumberFormatException xcp) {
			return def;
		}
	}

	/** Keeps the parser from closing the caller's stream (a zip entry, for one). */
	protected static class NonClosingInputStream extends java.io.FilterInputStream {
		public NonClosingInputStream(InputStream in) {
			super(in);
		}

		/**
		 * Does nothing, so the wrapped stream stays open.
		 */
		public void close() {
		}
	}
}

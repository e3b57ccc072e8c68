package nlk.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;

/**
 * Writes a map as an indented text outline, four spaces a level: concepts on even levels, the
 * linking phrases leaving a concept one level deeper, and the concepts they lead to one more
 * level down. This is the form TripleMod's outline import reads back.
 */
public class CMapOutlineHelper {
	public static final String INDENT = "    ";

	/**
	 * Writes the outline. It starts from the concepts nothing points to (the map's root concept
	 * first), then from any concept still not written (concepts on a cycle). A concept reached a
	 * second time is written again but not expanded, so the import joins it by its label.
	 */
	public static void writeOutline(ConceptMap cmap, BufferedWriter bw) throws IOException {
		Hashtable written = new Hashtable();
		Vector starts = new Vector();
		Concept root = cmap.getRootConceptRef();
		if (root != null)
			starts.addElement(root);
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			if (c != root && !c.hasIncomingConnections())
				starts.addElement(c);
		}
		// Every concept is added again as a last start, so concepts that lie only on a cycle are
		// still written; ones already written are skipped.
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
			starts.addElement(e.nextElement());
		for (int i = 0; i < starts.size(); i++) {
			Node n = (Node) starts.elementAt(i);
			if (written.get(n.getId()) == null)
				writeNode(n, 0, written, bw);
		}
	}

	protected static void writeNode(Node n, int level, Hashtable written, BufferedWriter bw) throws IOException {
		// The label is written before the check, so a concept reached again appears as a leaf
		// line.
		writeLine(n.getLabel(), level, bw);
		if (written.get(n.getId()) != null)
			return;
		// Marked before expanding, which stops the recursion from looping on cycles.
		written.put(n.getId(), n);
		for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements();) {
			Node lp = ((Connection) e.nextElement()).getSecondNodeRef();
			// Only connections into linking phrases are written; a direct concept-to-concept
			// connection is left out.
			if (!(lp instanceof LinkingPhrase))
				continue;
			writeLine(lp.getLabel(), level + 1, bw);
			for (Enumeration e2 = lp.getOutgoingConnectionRefs(); e2.hasMoreElements();) {
				Node obj = ((Connection) e2.nextElement()).getSecondNodeRef();
				// A phrase line is written even when its connections lead nowhere.
				if (obj != null)
					writeNode(obj, level + 2, written, bw);
			}
		}
	}

	/** One line: the indentation, then the label with its white space runs made single spaces. */
	protected static void writeLine(String label, int level, BufferedWriter bw) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i++)
			sb.append(INDENT);
		// For example, "  big\n\tdog " becomes "big dog".
		String text = label == null ? "" : label.trim().replaceAll("\\s+", " ");
		// a blank line is skipped on import; "????" is the label the imports give a missing phrase
		sb.append(text.length() == 0 ? "????" : text);
		bw.write(sb.toString());
		bw.newLine();
	}
}

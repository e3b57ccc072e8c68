package nlk.listView;

import core.base.Core;
import core.base.Module;

import java.awt.Rectangle;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.util.CMapComponent;

/**
 * Adds what is typed in the list view to a map: a proposition (concept, linking phrase,
 * concept; a concept whose label is already in the map is reused) or a single concept. New
 * concepts go below the map's lowest node; all changes of one call form one edit (for undo).
 */
public class InsertPropositionHelper {
	/** The gap left between stacked nodes, in map units. */
	public static final int GAP = 40;
	/** Where the first node of an empty map goes (its left edge and top). */
	public static final int MARGIN = 50;

	protected CMapComponent _cmc;
	protected Core _core;
	protected Module _module;
	/**
	 * Set once per helper, so every event this helper posts carries the same id.
	 */
	protected ObjectId _actionId = new ObjectId();

	public InsertPropositionHelper(CMapComponent cmc, Core core) {
		_cmc = cmc;
		_core = core;
		_module = core.getModule(ListViewMod.class.getName());
	}

	/** Adds origin -> linkingPhrase -> target to the map. */
	public void insertProposition(String origin, String linkingPhrase, String target) {
		GraphicalConcept o = findConcept(origin);
		// o == t when both labels match the same existing concept.
		if (o == null)
			o = addConceptVert(newConcept(origin));
		GraphicalConcept t = findConcept(target);
		if (t == null)
			t = addConceptVert(newConcept(target));
		LinkingPhrase lp = new LinkingPhrase(linkingPhrase.trim());
		lp.setConceptMapRef(map());
		GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);
		glp.setStyleSheet(newStyleSheet());
		// The phrase goes midway between the two concepts. When origin and target are one concept,
		// it moves right by the concept's width and down by its height plus GAP so it does not
		// cover it. For a 80x30 concept at (100, 200), the phrase goes to (180, 270).
		glp.setX((o.getX() + t.getX()) / 2 + (o == t ? o.getWidth() : 0));
		glp.setY((o.getY() + t.getY()) / 2 + (o == t ? o.getHeight() + GAP : 0));
		// The phrase is posted before the two connections that refer to it.
		post(new CMapAddLinkingPhraseEvt(_module), glp);
		post(new CMapAddConnectionEvt(_module), connection(o, glp));
		post(new CMapAddConnectionEvt(_module), connection(glp, t));
	}

	/** Adds gc to the map, centred below its lowest node (left-aligned with its nodes). */
	public GraphicalConcept addConceptVert(GraphicalConcept gc) {
		gc.setStyleSheet(newStyleSheet());
		Rectangle r = gc.getBounds(_cmc.getDrawingContext());
		// Both start at the extremes so any real node replaces them; left still at MAX_VALUE means
		// no other node was found.
		int left = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		for (Enumeration e = nodes(); e.hasMoreElements();) {
			Object g = ((Node) e.nextElement()).getGraphicalRepRef(gcm().getId());
			// gc itself is skipped in case it is already among the map's nodes.
			if (g instanceof GraphicalNode && g != gc) {
				Rectangle b = ((GraphicalNode) g).getBounds(_cmc.getDrawingContext());
				left = Math.min(left, b.x);
				bottom = Math.max(bottom, b.y + b.height);
			}
		}
		if (left == Integer.MAX_VALUE) {
			left = MARGIN;
			// Chosen so that the top edge, bottom + GAP, lands at MARGIN.
			bottom = MARGIN - GAP;
		}
		// X and Y are the centre. For a 100x30 concept in an empty map the centre is (100, 65), so
		// the left edge and top are both at 50.
		gc.setX(left + r.width / 2);
		gc.setY(bottom + GAP + r.height / 2);
		post(new CMapAddConceptEvt(_module), gc);
		return gc;
	}

	/** The concept of the map shown whose label is text (ignoring case and surrounding blanks), or null. */
	protected GraphicalConcept findConcept(String text) {
		String s = text.trim();
		for (Enumeration e = map().getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept) e.nextElement();
			// A concept without a graphical form in the map shown is never matched.
			if (c.getLabel() != null && c.getLabel().trim().equalsIgnoreCase(s) && c.getGraphicalRepRef(gcm().getId()) instanceof GraphicalConcept)
				return (GraphicalConcept) c.getGraphicalRepRef(gcm().getId());
		}
		return null;
	}

	protected GraphicalConcept newConcept(String text) {
		Concept c = new Concept(text.trim());
		c.setConceptMapRef(map());
		return new GraphicalConcept(c);
	}

	protected GraphicalConnection connection(GraphicalNode from, GraphicalNode to) {
		GraphicalConnection gc = new GraphicalConnection(new Connection(from.getNodeRef(), to.getNodeRef()));
		gc.setStyleSheet(newStyleSheet());
		gc.setFirstGraphicalNodeRef(from);
		gc.setSecondGraphicalNodeRef(to);
		return gc;
	}

	/** An empty sheet that inherits the map's latest style changes. */
	protected StyleSheet newStyleSheet() {
		StyleSheet ss = new StyleSheet();
		// With no latest style changes, the sheet has no parent.
		if (gcm().getLatestChangesStyleSheet() != null)
			ss.setParent(gcm().getLatestChangesStyleSheet());
		return ss;
	}

	protected void post(CMapEntityEvt evt, GraphicalEntity ge) {
		evt._ge = ge;
		evt._cmapComp = _cmc;
		evt._actionId = _actionId;
		// A failed post is printed and skipped; the posts after it still go out.
		try {
			_core.postModuleEvt(evt);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	private Enumeration nodes() {
		java.util.Vector v = new java.util.Vector();
		for (Enumeration e = map().getConceptRefs(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		for (Enumeration e = map().getLinkingPhraseRefs(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return v.elements();
	}

	private GraphicalConceptMap gcm() {
		return _cmc.getGraphicalConceptMapRef();
	}

	private ConceptMap map() {
		return gcm().getConceptMapRef();
	}
}

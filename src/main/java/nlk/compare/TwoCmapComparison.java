package nlk.compare;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.compare.textCompare.EntityEquality;
import nlk.compare.textCompare.ExactTextComparator;
import nlk.compare.textCompare.SubstringTextComparator;
import nlk.compare.textCompare.TextCompareTool;
import nlk.compare.textCompare.TextComparator;
import nlk.compare.textCompare.TextUtils;
import nlk.util.CMapComponent;

/**
 * The matches between a source and a target map: each source concept against each target
 * concept and each source linking phrase against each target phrase, by the text methods of a
 * TextCompareTool; a source connection matches a target connection when both their ends match.
 * Each table maps a source entity to a Vector of EntityEquality (source, target); the reverse
 * tables map a target entity to EntityEquality (target, source).
 */
public class TwoCmapComparison {
	protected GraphicalConceptMap _sourceCmap;
	protected GraphicalConceptMap _targetCmap;
	protected CMapComponent _sourceCmc;
	protected CMapComponent _targetCmc;
	protected TextCompareTool _textCompareTool;

	protected Hashtable _conceptMatches = new Hashtable();
	protected Hashtable _linkingPhraseMatches = new Hashtable();
	protected Hashtable _connectionMatches = new Hashtable();
	protected Hashtable _reverseConceptMatches = new Hashtable();
	protected Hashtable _reverseLinkingPhraseMatches = new Hashtable();
	protected Hashtable _reverseConnectionMatches = new Hashtable();

	/**
	 * Compares the two maps at once. The components show the maps and are where matches are
	 * marked; either may be null (nothing is marked there then).
	 */
	public TwoCmapComparison(GraphicalConceptMap sourceCmap, GraphicalConceptMap targetCmap, CMapComponent sourceCmc,
			CMapComponent targetCmc, TextCompareTool textCompareTool) {
		_sourceCmap = sourceCmap;
		_targetCmap = targetCmap;
		_sourceCmc = sourceCmc;
		_targetCmc = targetCmc;
		_textCompareTool = textCompareTool;
		matchNodes(sourceCmap.getConceptMapRef().getConceptRefs(), targetCmap.getConceptMapRef().getConceptRefs(),
				_conceptMatches, _reverseConceptMatches);
		matchNodes(sourceCmap.getConceptMapRef().getLinkingPhraseRefs(),
				targetCmap.getConceptMapRef().getLinkingPhraseRefs(), _linkingPhraseMatches, _reverseLinkingPhraseMatches);
		matchConnections();
	}

	protected void matchNodes(Enumeration sources, Enumeration targets, Hashtable matches, Hashtable reverse) {
		Vector tgt = new Vector(Collections.list(targets));
		while (sources.hasMoreElements()) {
			Node s = (Node) sources.nextElement();
			for (int i = 0; i < tgt.size(); i++) {
				Node t = (Node) tgt.elementAt(i);
				Vector hits = _textCompareTool.compare(s.getLabel(), t.getLabel());
				if (hits.isEmpty())
					continue;
				// the first (lowest numbered) method that matched is the one recorded
				TextComparator tc = (TextComparator) hits.firstElement();
				add(matches, reverse, tc, s, t, confidence(tc));
			}
		}
	}

	/** 100 for exact and substring matches, else the share of words the method matched. */
	protected static int confidence(TextComparator tc) {
		if (tc instanceof ExactTextComparator || tc instanceof SubstringTextComparator || tc.getTotalWordCount() <= 0)
			return 100;
		return Math.min(100, tc.getMatchedWordCount() * 100 / tc.getTotalWordCount());
	}

	/**
	 * A source connection matches a target connection whose two ends match its two ends. The
	 * match takes the weaker of the two end matches (the later method, the lower confidence).
	 */
	protected void matchConnections() {
		Vector tgt = new Vector(Collections.list(_targetCmap.getConceptMapRef().getConnectionRefs()));
		for (Enumeration e = _sourceCmap.getConceptMapRef().getConnectionRefs(); e.hasMoreElements();) {
			Connection s = (Connection) e.nextElement();
			for (int i = 0; i < tgt.size(); i++) {
				Connection t = (Connection) tgt.elementAt(i);
				EntityEquality first = nodeMatch(s.getFirstNodeRef(), t.getFirstNodeRef());
				EntityEquality second = nodeMatch(s.getSecondNodeRef(), t.getSecondNodeRef());
				if (first == null || second == null)
					continue;
				EntityEquality weaker = first.compareTo(second) >= 0 ? first : second;
				add(_connectionMatches, _reverseConnectionMatches, weaker.getComparator(), s, t,
						Math.min(first.getConfidence(), second.getConfidence()));
			}
		}
	}

	/** The match of source node s with target node t, or null. */
	protected EntityEquality nodeMatch(Node s, Node t) {
		if (s == null || t == null)
			return null;
		Vector v = (Vector) _conceptMatches.get(s);
		if (v == null)
			v = (Vector) _linkingPhraseMatches.get(s);
		for (int i = 0; v != null && i < v.size(); i++) {
			EntityEquality eq = (EntityEquality) v.elementAt(i);
			if (eq.getTargetEntity() == t)
				return eq;
		}
		return null;
	}

	protected static void add(Hashtable matches, Hashtable reverse, TextComparator tc, Entity s, Entity t, int confidence) {
		Vector v = (Vector) matches.get(s);
		if (v == null)
			matches.put(s, v = new Vector());
		v.addElement(new EntityEquality(tc, s, t, confidence));
		Vector r = (Vector) reverse.get(t);
		if (r == null)
			reverse.put(t, r = new Vector());
		r.addElement(new EntityEquality(tc, t, s, confidence));
	}

	public GraphicalConceptMap getSourceCmap() {
		return _sourceCmap;
	}

	public GraphicalConceptMap getTargetCmap() {
		return _targetCmap;
	}

	public CMapComponent getSourceCMapComponent() {
		return _sourceCmc;
	}

	public CMapComponent getTargetCMapComponent() {
		return _targetCmc;
	}

	public Hashtable getAllConceptMatches() {
		return _conceptMatches;
	}

	public Hashtable getAllLinkingPhraseMatches() {
		return _linkingPhraseMatches;
	}

	public Hashtable getAllConnectionMatches() {
		return _connectionMatches;
	}

	public Vector getConceptMatches(Entity srcEntity) {
		return (Vector) _conceptMatches.get(srcEntity);
	}

	public Vector getLinkingPhraseMatches(Entity srcEntity) {
		return (Vector) _linkingPhraseMatches.get(srcEntity);
	}

	public Vector getConnectionMatches(Entity srcEntity) {
		return (Vector) _connectionMatches.get(srcEntity);
	}

	public Vector getReverseConceptMatches(Entity targetEntity) {
		return (Vector) _reverseConceptMatches.get(targetEntity);
	}

	public Vector getReverseLinkingPhraseMatches(Entity targetEntity) {
		return (Vector) _reverseLinkingPhraseMatches.get(targetEntity);
	}

	public Vector getReverseConnectionMatches(Entity targetEntity) {
		return (Vector) _reverseConnectionMatches.get(targetEntity);
	}

	/** The number of connections of the source map. */
	public int getTotalConnectionCount() {
		return _sourceCmap.getConceptMapRef().getNumConnections();
	}

	public TextCompareTool getTextCompareTool() {
		return _textCompareTool;
	}

	public Vector getActiveTextComparators() {
		return _textCompareTool.getActiveTextComparators();
	}

	/**
	 * The matches grouped by the text method that made them, methods in the given order: for
	 * each method with matches a heading "     Method (n)", then one line per source entity,
	 * "          source = target, target", sorted by the source text.
	 */
	public static Vector getTextCompareStatistics(Hashtable matches, Vector textComparators) {
		Vector stats = new Vector();
		Vector sources = new Vector(matches.keySet());
		Collections.sort(sources, new Comparator() {
			public int compare(Object a, Object b) {
				return label((Entity) a).compareToIgnoreCase(label((Entity) b));
			}
		});
		for (int c = 0; textComparators != null && c < textComparators.size(); c++) {
			TextComparator tc = (TextComparator) textComparators.elementAt(c);
			Vector group = new Vector();
			Vector lines = new Vector();
			for (int i = 0; i < sources.size(); i++) {
				Entity s = (Entity) sources.elementAt(i);
				Vector eqs = (Vector) matches.get(s);
				Vector names = new Vector();
				for (int j = 0; j < eqs.size(); j++) {
					EntityEquality eq = (EntityEquality) eqs.elementAt(j);
					if (eq.getComparator() == tc)
						names.addElement(label(eq.getTargetEntity()));
				}
				if (names.isEmpty())
					continue;
				Collections.sort(names);
				StringBuffer targets = new StringBuffer();
				for (int j = 0; j < names.size(); j++)
					targets.append(j == 0 ? "" : ", ").append(names.elementAt(j));
				group.addElement(s);
				Vector one = new Vector();
				one.addElement(s);
				lines.addElement(new CompareStatistic(null, "          " + label(s) + " = " + targets, one));
			}
			if (group.isEmpty())
				continue;
			stats.addElement(new CompareStatistic(null, "     " + tc.getComparatorName() + " (" + group.size() + ")", group));
			stats.addAll(lines);
		}
		return stats;
	}

	/** The text of an entity on one line: a node's label, or a connection's two end labels. */
	public static String label(Entity e) {
		if (e instanceof Node)
			return TextUtils.normalizeWhiteSpace(((Node) e).getLabel());
		if (e instanceof Connection) {
			Connection c = (Connection) e;
			return label(c.getFirstNodeRef()) + " - " + label(c.getSecondNodeRef());
		}
		return e == null ? "" : e.toString();
	}
}

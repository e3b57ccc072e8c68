package nlk.listView.gui;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumnModel;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.event.listView.ConceptCreatedEvt;
import nlk.event.listView.ListViewPanelEvt;
import nlk.event.listView.ListViewPanelListener;
import nlk.event.listView.NodeListSelectionChangedEvt;
import nlk.event.listView.OutlineSelectionChangedEvt;
import nlk.event.listView.PropositionListSelectionChangedEvt;
import nlk.event.listView.TextPropositionCreatedEvt;

/**
 * The list view side panel of a map: tabs with its concepts, its linking phrases, its
 * propositions (with fields to type a new one) and an outline. It follows the map through the
 * add/remove/modify calls (made on the Swing thread), and tells its listeners when the user
 * selects rows or types a proposition or a concept; it is the source of those events.
 */
public class ListViewPanel extends JPanel {
	private static I18N _i18n = new I18N("nlk.listView.encodings.ListViewMod");

	protected NodeListPanel _conceptPanel = new NodeListPanel(new ConceptTable());
	protected NodeListPanel _linkingPhrasePanel = new NodeListPanel(new LinkingPhraseTable());
	protected PropositionPanel _propositionPanel = new PropositionPanel();
	protected OutlinePanel _outlinePanel = new OutlinePanel();
	protected Vector _listeners = new Vector();
	/** What the lists show. */
	protected Vector _concepts = new Vector(), _linkingPhrases = new Vector(), _propositions = new Vector();
	/** True while the panel itself changes its lists, so the selection changes are not the user's. */
	protected boolean _updating = false;

	public ListViewPanel() {
		super(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(_i18n.getString("Tab_Concepts"), _conceptPanel);
		tabs.addTab(_i18n.getString("Tab_Linking_Phrases"), _linkingPhrasePanel);
		tabs.addTab(_i18n.getString("Tab_Propositions"), _propositionPanel);
		tabs.addTab(_i18n.getString("Tab_Outline"), _outlinePanel);
		add(tabs, BorderLayout.CENTER);

		_conceptPanel.addSelectionListener(new NodeSelection(_conceptPanel));
		_linkingPhrasePanel.addSelectionListener(new NodeSelection(_linkingPhrasePanel));
		_propositionPanel.addSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Vector v = _propositionPanel.getSelectedPropositions();
				// Selections that are still adjusting, made by the panel itself, or empty are not
				// passed on.
				if (!_updating && !e.getValueIsAdjusting() && !v.isEmpty())
					dispatch(new PropositionListSelectionChangedEvt(ListViewPanel.this, v));
			}
		});
		_outlinePanel.addSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Tree selections have no adjusting flag, so only the panel's own changes and
				// empty selections are filtered.
				Vector v = _outlinePanel._propTree.getSelectedNodes();
				if (!_updating && !v.isEmpty())
					dispatch(new OutlineSelectionChangedEvt(ListViewPanel.this, v));
			}
		});
		_propositionPanel._insertPropPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertTyped(_propositionPanel._insertPropPanel);
			}
		});
	}

	private class NodeSelection implements ListSelectionListener {
		private final NodeListPanel _panel;

		NodeSelection(NodeListPanel panel) {
			_panel = panel;
		}

		public void valueChanged(ListSelectionEvent e) {
			Vector v = _panel.getSelectedNodes();
			if (!_updating && !e.getValueIsAdjusting() && !v.isEmpty())
				dispatch(new NodeListSelectionChangedEvt(ListViewPanel.this, v));
		}
	}

	/**
	 * A typed proposition (three texts) or concept (the first text only) becomes an event; a
	 * partial proposition is refused with a beep.
	 */
	protected void insertTyped(InsertPropositionPanel ip) {
		String o = ip.getOriginConceptText(), l = ip.getLinkingPhraseText(), t = ip.getTargetConceptText();
		ListViewPanelEvt evt = null;
		// Three non-empty texts make a proposition, and the origin alone makes a concept. Any
		// other mix, such as origin plus linking phrase, beeps and leaves the fields as they are.
		if (o.length() > 0 && l.length() > 0 && t.length() > 0)
			evt = new TextPropositionCreatedEvt(this, o, l, t);
		else if (o.length() > 0 && l.length() == 0 && t.length() == 0)
			evt = new ConceptCreatedEvt(this, o);
		if (evt == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// The texts are already in evt, so the fields can be cleared before the listeners hear of
		// it.
		ip.clear();
		dispatch(evt);
	}

	public void addListViewPanelListener(ListViewPanelListener l) {
		_listeners.addElement(l);
	}

	public void removeListViewPanelListener(ListViewPanelListener l) {
		_listeners.removeElement(l);
	}

	/** Tells the listeners, on a thread of its own so that the map may be changed meanwhile. */
	protected void dispatch(final ListViewPanelEvt evt) {
		// The listeners are copied, so adding or removing one during dispatch does not affect this
		// round.
		final Vector ls = new Vector(_listeners);
		Thread t = new Thread("ListViewPanel-dispatch") {
			public void run() {
				for (int i = 0; i < ls.size(); i++)
					try {
						((ListViewPanelListener) ls.elementAt(i)).eventDispatched(evt);
					} catch (Exception xcp) {
						// A failing listener is printed, and the remaining listeners are still
						// told.
						xcp.printStackTrace();
					}
			}
		};
		// Each event gets a thread of its own, so two quick events may reach the listeners in
		// either order.
		t.start();
	}

	/** Shows cmap: its concepts, linking phrases and propositions (what was shown is dropped). */
	public void initialize(final ConceptMap cmap) {
		update(new Runnable() {
			public void run() {
				// Each node leaves the vector and the panel together, so the two stay matched.
				while (!_concepts.isEmpty())
					_conceptPanel.removeNode((Node) _concepts.remove(0));
				while (!_linkingPhrases.isEmpty())
					_linkingPhrasePanel.removeNode((Node) _linkingPhrases.remove(0));
				while (!_propositions.isEmpty())
					_propositionPanel.removeProposition((Proposition) _propositions.remove(0));
				for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
					show(_conceptPanel, _concepts, (Node) e.nextElement());
				for (Enumeration e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();)
					show(_linkingPhrasePanel, _linkingPhrases, (Node) e.nextElement());
				for (Enumeration e = cmap.getPropositionRefs(); e.hasMoreElements();)
					showProposition((Proposition) e.nextElement());
				_outlinePanel.initializeTree(cmap);
				if (_outlinePanel._forwardEvents)
					_outlinePanel._propTree.initialize(cmap);
			}
		});
	}

	/** Adds n to the list p (and to shown) unless it is there already. */
	private static void show(NodeListPanel p, Vector shown, Node n) {
		// show and hide keep the vector and the list in step: a node shown twice is added once,
		// and hiding a node never shown leaves the list alone.
		if (!shown.contains(n)) {
			shown.addElement(n);
			p.addNode(n);
		}
	}

	private static void hide(NodeListPanel p, Vector shown, Node n) {
		if (shown.removeElement(n))
			p.removeNode(n);
	}

	private void showProposition(Proposition p) {
		if (!_propositions.contains(p)) {
			_propositions.addElement(p);
			_propositionPanel.addProposition(p);
		}
	}

	public void addConcept(final Concept c) {
		update(new Runnable() {
			public void run() {
				show(_conceptPanel, _concepts, c);
				_outlinePanel.addNode(c);
			}
		});
	}

	public void removeConcept(final Concept c) {
		update(new Runnable() {
			public void run() {
				hide(_conceptPanel, _concepts, c);
				_outlinePanel.removeNode(c);
			}
		});
	}

	public void addLinkingPhrase(final LinkingPhrase lp) {
		update(new Runnable() {
			public void run() {
				// Only the list changes; the outline gets no row for a linking phrase on its own.
				show(_linkingPhrasePanel, _linkingPhrases, lp);
			}
		});
	}

	public void removeLinkingPhrase(final LinkingPhrase lp) {
		update(new Runnable() {
			public void run() {
				hide(_linkingPhrasePanel, _linkingPhrases, lp);
				_outlinePanel.removeNode(lp);
			}
		});
	}

	/** The concept's label changed (oldText was its text before). */
	public void modifyConceptText(final Concept c, final String oldText) {
		update(new Runnable() {
			public void run() {
				_conceptPanel.updateNode(c, oldText);
				_propositionPanel.updateProposition(null);
				_outlinePanel.nodeTextChanged(c, oldText);
			}
		});
	}

	public void modifyLinkingPhraseText(final LinkingPhrase lp, final String oldText) {
		update(new Runnable() {
			public void run() {
				_linkingPhrasePanel.updateNode(lp, oldText);
				_propositionPanel.updateProposition(null);
				_outlinePanel.nodeTextChanged(lp, oldText);
			}
		});
	}

	public void addProposition(final Proposition p) {
		update(new Runnable() {
			public void run() {
				showProposition(p);
				_outlinePanel.addProposition(p);
			}
		});
	}

	public void removeProposition(final Proposition p) {
		update(new Runnable() {
			public void run() {
				// The list drops p only if it showed p; the outline is told either way.
				if (_propositions.removeElement(p))
					_propositionPanel.removeProposition(p);
				_outlinePanel.removeProposition(p);
			}
		});
	}

	public void updateProposition(final Proposition p) {
		update(new Runnable() {
			public void run() {
				_propositionPanel.updateProposition(p);
			}
		});
	}

	/** Runs a change of the lists on the Swing thread, marked as not the user's. */
	protected void update(final Runnable r) {
		// Runs at once on the Swing thread and is queued otherwise, so these calls may return
		// before the change is made.
		PropositionTree.onSwing(new Runnable() {
			public void run() {
				// Set and cleared on the Swing thread around the change, and cleared even if the
				// change throws, so later user selections still get through.
				_updating = true;
				try {
					r.run();
				} finally {
					_updating = false;
				}
			}
		});
	}

	/** The concept list: label, links in, links out. */
	protected static class ConceptTable extends NodeTable {
		protected void initI18N() {
			_i18n = new I18N("nlk.listView.encodings.ListViewMod");
		}

		protected void setupColumns() {
			TableColumnModel tcm = getTableHeader().getColumnModel();
			tcm.getColumn(0).setHeaderValue(_i18n.getString("PropTable_Header_Concept"));
			tcm.getColumn(1).setHeaderValue(_i18n.getString("LPhraseTable_Header_Links_In"));
			tcm.getColumn(2).setHeaderValue(_i18n.getString("LPhraseTable_Header_Links_Out"));
			tcm.getColumn(0).setPreferredWidth(150);
			tcm.getColumn(1).setPreferredWidth(50);
			tcm.getColumn(2).setPreferredWidth(50);
		}

		protected DefaultListSelectionModel getTableSelectionModel() {
			return new DefaultListSelectionModel();
		}
	}
}

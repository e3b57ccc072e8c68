package nlk.presentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import core.base.Core;
import core.util.I18N;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalEntity;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;

/**
 * The presentation builder of one map window, shown in its side panel: a tree of the slides
 * (each listing the parts of the map it shows) with buttons to add, move, delete and play them,
 * and the "PresentationPopup" menu. A slide shows the entities that were selected in the map when
 * it was added or updated (the whole map when nothing was). Selecting a slide selects its
 * entities in the map. The slides live in the map's "presentation" entry and are saved with it.
 */
public class PresentationBuilderPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public CMapWnd _cwnd;
	protected Core _core;
	protected PresentationMod _presMod;
	protected I18N _i18n;
	protected PresentationList _presList;
	protected Presentation _pres;
	protected PresentationTree _tree;
	protected boolean _playing = false;
	protected int _currentSlide = 0;

	public PresentationBuilderPanel(CMapWnd cwnd, Core core, PresentationMod presMod) {
		super(new BorderLayout());
		_cwnd = cwnd;
		_core = core;
		_presMod = presMod;
		_i18n = new I18N("nlk.presentation.encodings.PresentationMod");
		ConceptMap cmap = getCMapComponent().getGraphicalConceptMapRef().getConceptMapRef();
		Object o = cmap.getTrans(PresentationMod.PRESENTATION_PART_NAME);
		// The stored list is reused only when it is a non-empty PresentationList. Otherwise a list
		// with one empty presentation is stored, so _pres is never null.
		if (o instanceof PresentationList && ((PresentationList) o).size() > 0) {
			_presList = (PresentationList) o;
		} else {
			_presList = new PresentationList();
			_presList.addElement(new Presentation(_i18n.getString("Builder_Presentation")));
			cmap.putTrans(PresentationMod.PRESENTATION_PART_NAME, _presList);
		}
		// Only the first presentation of the list is built and played here.
		_pres = _presList.getPresentation(0);
		_tree = new PresentationTree();

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		buttons.add(button("Builder_Add", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_tree.addSlide();
			}
		}));
		buttons.add(button("Builder_Up", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_tree.moveSlide(-1);
			}
		}));
		buttons.add(button("Builder_Down", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_tree.moveSlide(1);
			}
		}));
		buttons.add(button("Builder_Delete", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_tree.removeNodes();
			}
		}));
		buttons.add(button("Builder_Play", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = getSelectedSlide();
				// With no slide selected, the play starts at the first slide.
				selectFullScreenPlay(i < 0 ? 0 : i);
			}
		}));
		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(_tree), BorderLayout.CENTER);
	}

	protected JButton button(String key, ActionListener l) {
		JButton b = new JButton(_i18n.getString(key));
		b.setMargin(new java.awt.Insets(1, 4, 1, 4));
		b.addActionListener(l);
		return b;
	}

	public CMapComponent getCMapComponent() {
		// The window is asked on every call, so the map used is the one in focus at that moment.
		return _cwnd.getCMapComponentInFocus();
	}

	public Presentation getPresentation() {
		return _pres;
	}

	public PresentationTree getPresentationTree() {
		return _tree;
	}

	/** Takes deleted graphical entities out of every slide. */
	public void removeGEsFromSlides(Vector graphicalEntities) {
		Vector ids = new Vector();
		// Elements that are not GraphicalEntity are skipped. A null vector changes nothing.
		for (int i = 0; graphicalEntities != null && i < graphicalEntities.size(); i++)
			if (graphicalEntities.elementAt(i) instanceof GraphicalEntity)
				ids.addElement(((GraphicalEntity) graphicalEntities.elementAt(i)).getId());
		// The tree is reloaded and the map marked changed only when some slide actually lost an
		// id.
		if (_pres.removeEntityIds(ids))
			changed();
	}

	/** The ids of the entities selected in the map, or of all of them when none is. */
	protected Vector currentEntityIds() {
		CMapComponent cmc = getCMapComponent();
		Enumeration e = cmc.getSelectedGraphicalEntitys();
		// An empty selection means the whole map, so such a slide shows every entity.
		if (!e.hasMoreElements())
			e = cmc.getAllGraphicalEntitys();
		Vector ids = new Vector();
		while (e.hasMoreElements())
			ids.addElement(((GraphicalEntity) e.nextElement()).getId());
		return ids;
	}

	/** The graphical entities of the slide that are still in the map. */
	public Vector getSlideEntities(int slide) {
		Vector v = new Vector();
		// An index out of range, such as -1 for no selection, gives an empty vector instead of
		// throwing.
		if (slide < 0 || slide >= _pres.size())
			return v;
		Vector ids = _pres.getSlide(slide).getEntityIds();
		for (int i = 0; i < ids.size(); i++) {
			GraphicalEntity ge = getCMapComponent().getGraphicalEntity((ObjectId) ids.elementAt(i));
			// Ids whose entity is gone from the map are skipped here but stay in the slide.
			if (ge != null)
				v.addElement(ge);
		}
		return v;
	}

	/** The slide being played, or else the slide selected in the tree (-1 for none). */
	public int getSelectedSlide() {
		// While playing, the tree selection is ignored.
		return _playing ? _currentSlide : _tree.getSelectedSlideIndex();
	}

	public boolean isPlaying() {
		return _playing;
	}

	/** Makes this builder's presentation the one played full screen, from the slide. */
	public void selectFullScreenPlay(int slide) {
		// An empty presentation never opens the full screen.
		if (_pres.isEmpty())
			return;
		startFullScreenPlay(slide);
		_presMod.showFullScreen(this);
	}

	/** Starts (or resumes) playing at the slide; the map cannot be edited meanwhile. */
	public void startFullScreenPlay(int slide) {
		if (_pres.isEmpty())
			return;
		// The index is clamped. With 5 slides, 7 becomes 4 and -3 becomes 0.
		_currentSlide = Math.max(0, Math.min(slide, _pres.size() - 1));
		// Edit mode is disabled only when a play starts, not when it resumes. stopPresentation
		// posts the matching enable exactly once.
		if (!_playing)
			_presMod.postDisableEditMode(getCMapComponent());
		_playing = true;
	}

	public void stopPresentation() {
		if (!_playing)
			return;
		_playing = false;
		_presMod.postEnableEditMode(getCMapComponent());
	}

	/** Shows another slide of the play; false past either end. */
	public boolean showSlide(int slide) {
		// Out of range leaves the current slide as it is. The viewer ends the play when next()
		// gets false.
		if (!_playing || slide < 0 || slide >= _pres.size())
			return false;
		_currentSlide = slide;
		_presMod.updateFullScreen(this);
		return true;
	}

	/** Ends this play, going back to a play it interrupted, if any. */
	public void endPlay() {
		// Stopping first turns edit mode back on before the window closes.
		stopPresentation();
		_presMod.closeFullScreen(this, false);
	}

	/** Shows the change in the tree and marks the map changed. */
	protected void changed() {
		// The tree is rebuilt on the Swing thread, and the modified event is then posted from the
		// caller's thread.
		onSwing(new Runnable() {
			public void run() {
				_tree.reload();
			}
		});
		_presMod.postPresModified(getCMapComponent());
	}

	/** Runs r on the Swing thread and waits for it (menu handlers run on other threads). */
	static void onSwing(Runnable r) {
		// invokeAndWait throws an Error on the Swing thread itself, so r runs directly there.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			// A failure of r or an interruption is only printed, and the caller goes on.
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A text for an entity of a slide: a node's label, a connection's ends. */
	protected static String describe(GraphicalEntity ge) {
		Object e = ge == null ? null : ge.getEntityRef();
		if (e instanceof Node)
			return ((Node) e).getLabel().trim().replaceAll("\\s+", " ");
		if (e instanceof Connection) {
			Connection c = (Connection) e;
			String a = c.getFirstNodeRef() == null ? "" : c.getFirstNodeRef().getLabel();
			String b = c.getSecondNodeRef() == null ? "" : c.getSecondNodeRef().getLabel();
			// For example, ends labelled "sun" and "hot\nday" give "sun → hot day". A missing end
			// gives an empty side.
			return (a + " \u2192 " + b).replaceAll("\\s+", " ");
		}
		// An id whose entity is no longer in the map shows as "?".
		return e == null ? "?" : e.toString();
	}

	/**
	 * The slide tree: the presentation, its slides, and under each slide the parts of the map it
	 * shows. Slide names can be edited in place.
	 */
	public class PresentationTree extends JTree {
		private static final long serialVersionUID = 1L;

		protected DefaultMutableTreeNode _root = new DefaultMutableTreeNode();
		protected DefaultTreeModel _model;

		public PresentationTree() {
			_model = new DefaultTreeModel(_root) {
				private static final long serialVersionUID = 1L;

				public void valueForPathChanged(TreePath path, Object newValue) {
					Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
					String name = newValue == null ? "" : newValue.toString().trim();
					// A blank name is ignored and the old name stays.
					if (o instanceof Presentation.Slide && name.length() > 0) {
						((Presentation.Slide) o).setName(name);
						changed();
					}
				}
			};
			setModel(_model);
			setEditable(true);
			setShowsRootHandles(true);
			setCellRenderer(new DefaultTreeCellRenderer() {
				private static final long serialVersionUID = 1L;

				public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp, boolean leaf, int row,
						boolean focus) {
					Object o = ((DefaultMutableTreeNode) value).getUserObject();
					// Entity rows are described from the map at each paint, so they follow label
					// changes.
					if (o instanceof ObjectId)
						value = describe(getCMapComponent().getGraphicalEntity((ObjectId) o));
					return super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus);
				}
			});
			addMouseListener(new MouseAdapter() {
				// Both press and release are checked, because the popup trigger comes on press on
				// some platforms and on release on others.
				public void mousePressed(MouseEvent e) {
					popup(e);
				}

				public void mouseReleased(MouseEvent e) {
					popup(e);
				}
			});
			addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					showSelectedSlideInMap();
				}
			});
			reload();
		}

		protected void popup(MouseEvent e) {
			if (!e.isPopupTrigger())
				return;
			int row = getRowForLocation(e.getX(), e.getY());
			// A right-click on an unselected row selects it first, so the menu acts on it. A click
			// on a selected row keeps a multiple selection.
			if (row >= 0 && !isRowSelected(row))
				setSelectionRow(row);
			_core.createPopup(_cwnd, null, "PresentationPopup", this, e.getX(), e.getY());
		}

		/** Only slide names can be edited, and not while playing. */
		public boolean isPathEditable(TreePath path) {
			return !_playing && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Presentation.Slide;
		}

		/** Rebuilds the tree from the presentation, keeping the selected slide. */
		public void reload() {
			// The index is read before the children are removed, because that clears the
			// selection.
			int sel = getSelectedSlideIndex();
			_root.removeAllChildren();
			_root.setUserObject(_pres.getName());
			for (int i = 0; i < _pres.size(); i++) {
				Presentation.Slide s = _pres.getSlide(i);
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(s);
				for (int j = 0; j < s.getEntityIds().size(); j++)
					n.add(new DefaultMutableTreeNode(s.getEntityIds().elementAt(j), false));
				_root.add(n);
			}
			_model.reload();
			// If the selected slide was deleted, a nearby one is selected instead. For example,
			// removing slide 4 of 4 selects index 2. Selecting also reselects its entities in the
			// map.
			if (sel >= 0 && _pres.size() > 0)
				selectSlide(Math.min(sel, _pres.size() - 1));
		}

		public void selectSlide(int i) {
			if (i >= 0 && i < _root.getChildCount())
				setSelectionPath(new TreePath(((DefaultMutableTreeNode) _root.getChildAt(i)).getPath()));
		}

		/** The index of the slide selected, or holding the selected entity; -1 for none. */
		public int getSelectedSlideIndex() {
			TreePath p = getSelectionPath();
			// A path of 1 is the root. For a slide or entity row, component 1 is the slide.
			if (p == null || p.getPathCount() < 2)
				return -1;
			return _root.getIndex((DefaultMutableTreeNode) p.getPathComponent(1));
		}

		/** Selects the entities of the selected slide in the map. */
		protected void showSelectedSlideInMap() {
			TreePath p = getSelectionPath();
			// Only a slide row (a path of 2) changes the map selection. Entity rows and a running
			// play leave it alone.
			if (_playing || p == null || p.getPathCount() != 2)
				return;
			Vector ges = getSlideEntities(getSelectedSlideIndex());
			try {
				// Deselecting first leaves exactly the slide's entities selected. An empty slide
				// leaves nothing selected.
				CMapDeselectAllEntitiesEvt d = new CMapDeselectAllEntitiesEvt(_presMod);
				d._cmapComp = getCMapComponent();
				_core.postModuleEvt(d);
				if (!ges.isEmpty()) {
					CMapSelectVectorOfEntitiesEvt s = new CMapSelectVectorOfEntitiesEvt(_presMod);
					s._cmapComp = getCMapComponent();
					s._vEntities = ges;
					_core.postModuleEvt(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected Presentation.Slide newSlide() {
			// The default name is the count plus one, for example "3" when 2 slides exist.
			// Inserted slides get the same count-based number.
			String[] n = { String.valueOf(_pres.size() + 1) };
			return new Presentation.Slide(_i18n.getString("Builder_SlideName", n), currentEntityIds());
		}

		/** Adds a slide of the map's current selection at the end. */
		public void addSlide() {
			final Presentation.Slide s = newSlide();
			_pres.addElement(s);
			changed();
			// This runs after changed() has rebuilt the tree, so the new slide's node exists.
			onSwing(new Runnable() {
				public void run() {
					selectSlide(_pres.size() - 1);
				}
			});
		}

		/** Adds a slide of the map's current selection before the selected slide. */
		public void insertIntoSlides() {
			// With no selection, the new slide goes to the front.
			final int at = Math.max(0, getSelectedSlideIndex());
			_pres.insertElementAt(newSlide(), at);
			changed();
			onSwing(new Runnable() {
				public void run() {
					selectSlide(at);
				}
			});
		}

		/** Makes the selected slide show the map's current selection. */
		public void updateSlides() {
			int i = getSelectedSlideIndex();
			if (i < 0)
				return;
			_pres.getSlide(i).setEntityIds(currentEntityIds());
			changed();
		}

		/** Starts editing the name of the selected slide. */
		public void startEditingNode() {
			final int i = getSelectedSlideIndex();
			if (i < 0)
				return;
			onSwing(new Runnable() {
				public void run() {
					startEditingAtPath(new TreePath(((DefaultMutableTreeNode) _root.getChildAt(i)).getPath()));
				}
			});
		}

		/** Deletes the selected slides, and takes selected entities out of their slides. */
		public void removeNodes() {
			TreePath[] paths = getSelectionPaths();
			if (paths == null)
				return;
			Vector slides = new Vector();
			for (int i = 0; i < paths.length; i++) {
				Object o = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
				if (o instanceof Presentation.Slide)
					slides.addElement(o);
				else if (o instanceof ObjectId && paths[i].getPathCount() == 3)
					((Presentation.Slide) ((DefaultMutableTreeNode) paths[i].getPathComponent(1)).getUserObject()).getEntityIds()
							.removeElement(o);
			}
			// removeAll matches with equals, which Slide does not override, so exactly these slide
			// objects go.
			_pres.removeAll(slides);
			changed();
		}

		/** Moves the selected slide up (-1) or down (+1). */
		public void moveSlide(int delta) {
			int i = getSelectedSlideIndex();
			int j = i + delta;
			if (i < 0 || j < 0 || j >= _pres.size())
				return;
			// Removing and inserting at j = i ± 1 swaps the slide with its neighbour.
			Object s = _pres.remove(i);
			_pres.insertElementAt(s, j);
			changed();
			// The slide is reselected, so pressing again keeps moving the same slide.
			selectSlide(j);
		}
	}
}

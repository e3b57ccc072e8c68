package nlk.folderBrowser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.SysUtils;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The Views window, the program's main window: it shows My Cmaps and the places as a tree of
 * folders and resources, loading a folder when it is opened. The folder browser module fills
 * it and answers for it; a double-click opens a resource, the right button opens the window's
 * popup. A folder or resource dragged onto a folder is moved there (copied with Ctrl held);
 * dropped on a concept of a map it is linked: it travels as a ViewEntry in the
 * FOLDER_ENTRIES_FLAVOR.
 */
public class FolderBrowserWnd extends CoreWnd {
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserWnd");
	private DefaultMutableTreeNode _top = new DefaultMutableTreeNode("Views");
	/**
	 * Nodes are asked whether they allow children, so a folder shows as openable before it is
	 * listed; resources are added as leaves.
	 */
	private DefaultTreeModel _model = new DefaultTreeModel(_top, true);
	private JTree _tree = new JTree(_model);
	/**
	 * This is used as a set: a node is a key once its folder has been listed.
	 */
	private Hashtable _loaded = new Hashtable();

	public FolderBrowserWnd(Core core) {
		super(core);
		setTitle(_i18N.getString("Window_Title"));
		setSize(420, 520);
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				// A folder is listed on its first opening only; later openings show the nodes
				// already there.
				if (!_loaded.containsKey(node))
					loadChildren(node);
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		// The selection counts as moved when there was a selection before.
		_tree.addTreeSelectionListener(e -> mod().selectionChanged(this, e.getOldLeadSelectionPath() != null));
		_tree.addMouseListener(new MouseAdapter() {
			// The popup trigger is tested on both press and release, because which one carries it
			// depends on the platform.
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			public void mouseClicked(MouseEvent e) {
				ResourceInfo ri = getSelectedInfo();
				if (e.getClickCount() == 2 && !SysUtils.isRightClick(e) && ri != null && !PrivServer.isFolder(ri))
					mod().open(FolderBrowserWnd.this, ri);
			}
		});
		_tree.setDragEnabled(true);
		_tree.setDropMode(DropMode.ON);
		_tree.setTransferHandler(new EntriesHandler());
		getContentPane().add(new JScrollPane(_tree));
	}

	/** Drags the selected folder or resource (not a place); takes moves and copies onto a folder or place. */
	private class EntriesHandler extends TransferHandler {
		public int getSourceActions(JComponent c) {
			// LINK is offered too, so a drop onto a concept of a map can make a link.
			return COPY_OR_MOVE | LINK;
		}

		protected Transferable createTransferable(JComponent c) {
			TreePath path = _tree.getSelectionPath();
			// A path of fewer than 3 parts is the hidden root or a place, and neither is dragged.
			if (path == null || path.getPathCount() < 3)
				return null;
			Vector entries = new Vector();
			entries.add(new ViewEntry((ResourceInfo) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()));
			return new Entries(entries);
		}

		public boolean canImport(TransferSupport ts) {
			// This handler takes only copy or move drops of entries, and only onto a folder or a
			// place.
			return ts.isDrop() && (ts.getDropAction() & COPY_OR_MOVE) != 0 && ts.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR) && dropFolder(ts) != null;
		}

		public boolean importData(TransferSupport ts) {
			if (!canImport(ts))
				return false;
			final Vector entries;
			try {
				entries = (Vector) ts.getTransferable().getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
			} catch (Exception xcp) {
				xcp.printStackTrace();
				return false;
			}
			final ResourceInfo folder = dropFolder(ts);
			// Any drop action other than MOVE copies.
			final boolean move = ts.getDropAction() == MOVE;
			// The transfer runs on its own thread, since it waits for replies and may ask the
			// user.
			new Thread("FolderBrowser transfer") {
				public void run() {
					mod().transfer(FolderBrowserWnd.this, entries, folder, move);
				}
			}.start();
			return true;
		}

		/** The folder or place under the drop, or null. */
		private ResourceInfo dropFolder(TransferSupport ts) {
			TreePath path = ((JTree.DropLocation) ts.getDropLocation()).getPath();
			if (path == null)
				return null;
			ResourceInfo ri = (ResourceInfo) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// A path of 2 parts is a place's root folder, which always takes a drop.
			return path.getPathCount() == 2 || PrivServer.isFolder(ri) ? ri : null;
		}
	}

	/** Dragged entries: a Vector of FolderEntries in the FOLDER_ENTRIES_FLAVOR. */
	private static class Entries implements Transferable {
		private Vector _entries;

		Entries(Vector entries) {
			_entries = entries;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { FolderEntry.FOLDER_ENTRIES_FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return FolderEntry.FOLDER_ENTRIES_FLAVOR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return _entries;
		}
	}

	public static String getStaticWndType() {
		return "FolderBrowserWnd";
	}

	private FolderBrowserMod mod() {
		return FolderBrowserMod.getFolderBrowserMod();
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
		if (path != null)
			_tree.setSelectionPath(path);
		_core.createPopup(this, _tree, FolderBrowserMod.POPUP_TYPE, _tree, e.getX(), e.getY());
	}

	public JTree getTree() {
		return _tree;
	}

	/** Shows the places given (My Cmaps first), each closed. */
	public void setPlaces(Vector places) {
		_top.removeAllChildren();
		// Forgetting the listed nodes makes every folder be listed again when it is opened.
		_loaded.clear();
		for (int i = 0; i < places.size(); i++)
			_top.add(new DefaultMutableTreeNode(places.elementAt(i), true));
		_model.reload();
		if (places.size() > 0) {
			// The first place (My Cmaps) is opened and selected.
			TreePath first = new TreePath(new Object[] { _top, _top.getChildAt(0) });
			_tree.expandPath(first);
			_tree.setSelectionPath(first);
		}
	}

	/** The info of the selected folder or resource, or null. */
	public ResourceInfo getSelectedInfo() {
		TreePath path = _tree.getSelectionPath();
		// The hidden root holds a String, not a ResourceInfo, so it gives null here.
		if (path == null || !(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof ResourceInfo))
			return null;
		return (ResourceInfo) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	/** Whether the selection is the root folder of a place (My Cmaps or a server's). */
	public boolean isPlaceSelected() {
		TreePath path = _tree.getSelectionPath();
		return path != null && path.getPathCount() == 2;
	}

	/** The place (top node) of the selection, or null. */
	public ResourceInfo getSelectedPlace() {
		TreePath path = _tree.getSelectionPath();
		if (path == null || path.getPathCount() < 2)
			return null;
		return (ResourceInfo) ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject();
	}

	/** The place whose resources carry that server id. */
	private DefaultMutableTreeNode placeNode(ObjectId serverId) {
		for (int i = 0; i < _top.getChildCount(); i++) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) _top.getChildAt(i);
			// A null id matches no place.
			if (serverId != null && serverId.equals(((ResourceInfo) n.getUserObject()).getCachedServerId()))
				return n;
		}
		return null;
	}

	/** Lists a folder node's contents again, keeping its open subfolders open. */
	void loadChildren(DefaultMutableTreeNode node) {
		ResourceInfo folder = (ResourceInfo) node.getUserObject();
		Vector open = new Vector();
		// The ids of open subfolders are noted before the children are replaced. If the listing
		// fails, the node keeps its old children.
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (_tree.isExpanded(new TreePath(child.getPath())))
				open.add(((ResourceInfo) child.getUserObject()).getResourceId());
		}
		Vector toc = mod().getFolderTOC(this, folder);
		if (toc == null)
			return;
		node.removeAllChildren();
		for (int i = 0; i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			node.add(new DefaultMutableTreeNode(ri, PrivServer.isFolder(ri)));
		}
		_loaded.put(node, node);
		// Reloading the structure closes the children, so the open ones noted above are listed and
		// opened again.
		_model.nodeStructureChanged(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (open.contains(((ResourceInfo) child.getUserObject()).getResourceId())) {
				loadChildren(child);
				_tree.expandPath(new TreePath(child.getPath()));
			}
		}
	}

	/** Lists again the loaded folder of that id (every loaded folder when the id is null). */
	public void refreshFolder(ObjectId folderId) {
		// The keys are copied first, because loadChildren adds to _loaded during the loop.
		for (Enumeration e = new Vector(_loaded.keySet()).elements(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			// Nodes left from an earlier setPlaces are no longer under _top and are skipped.
			if (node.getRoot() != _top)
				continue;
			ResourceInfo ri = (ResourceInfo) node.getUserObject();
			if (folderId == null || folderId.equals(ri.getResourceId()))
				loadChildren(node);
		}
	}

	/**
	 * Opens the folders of a path (the resource, then its folders outwards, the place last) and
	 * selects the resource. False when the place is not shown.
	 */
	public boolean showPath(Vector path) {
		if (path.isEmpty())
			return false;
		DefaultMutableTreeNode node = placeNode(((ResourceInfo) path.lastElement()).getCachedServerId());
		if (node == null)
			return false;
		// The walk goes from the place inwards. For [resource, folder, place], i = 1 finds the
		// folder and i = 0 finds the resource.
		for (int i = path.size() - 2; i >= 0; i--) {
			if (!_loaded.containsKey(node))
				loadChildren(node);
			ObjectId id = ((ResourceInfo) path.elementAt(i)).getResourceId();
			DefaultMutableTreeNode next = null;
			for (int c = 0; c < node.getChildCount() && next == null; c++)
				if (id.equals(((ResourceInfo) ((DefaultMutableTreeNode) node.getChildAt(c)).getUserObject()).getResourceId()))
					next = (DefaultMutableTreeNode) node.getChildAt(c);
			// When a part is not found, the walk stops, and the deepest node found is selected;
			// true is still returned.
			if (next == null)
				break;
			node = next;
		}
		TreePath tp = new TreePath(node.getPath());
		// The parent is opened so the selected node can be seen.
		_tree.expandPath(tp.getParentPath());
		_tree.setSelectionPath(tp);
		_tree.scrollPathToVisible(tp);
		return true;
	}

	/** Whether the place shown first is of that class (My Cmaps is a plain ResourceInfo, places are PlaceInfos). */
	static boolean isLocal(ResourceInfo place) {
		// A null place is not local.
		return place != null && !(place instanceof PlaceInfo);
	}
}

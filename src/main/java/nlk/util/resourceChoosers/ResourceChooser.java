/*
 * Keeps the dialog's location as a path of FolderEntry objects, from the Views root down to the
 * folder shown, and drives three widgets from it: the entry list, the combo box of the path and
 * the parent button. Every move (a double-click on a folder, picking an earlier combo item, the
 * buttons, go) builds a new path and hands it to show, the only method that updates all three.
 * Listings come from the FolderFetcher for My Cmaps, places and server folders, and from
 * java.io.File otherwise; the local root's info is fetched once and then cached.
 */
package nlk.util.resourceChoosers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import core.base.CoreDialog;
import core.util.I18N;
import core.util.ImageLoader;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Lets a dialog move through the views (My Cmaps and its folders, the places) and the file
 * system: a list of the current folder's entries (a double-click opens a folder), a combo box
 * of the folders from the top down to the current one, and buttons for the parent folder, My
 * Cmaps, the places and the desktop. The list may be limited to some MIME types.
 */
public class ResourceChooser {
	private FolderFetcher _fetcher;
	private CoreDialog _dialog;
	private I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");
	private JList _viewer = new JList();
	/**
	 * Holds the elements of _path in order, so combo index i stands for the path prefix of length
	 * i + 1.
	 */
	private JComboBox _navigator = new JComboBox();
	private JButton _parentDirBtn, _myViewBtn, _placesViewBtn, _desktopBtn;
	/**
	 * Root first, current folder last; show replaces it with the vector it is given.
	 */
	private Vector _path = new Vector();
	/**
	 * Null means no filtering: accepts then lets every resource through.
	 */
	private Vector _mimeTypes;
	private ResourceInfo _localInfo;
	/**
	 * True only while show refills the combo box, so the action events that refill fires do not
	 * call show again.
	 */
	private boolean _navigating;

	public ResourceChooser(FolderFetcher fetcher, CoreDialog dialog) {
		this(fetcher, dialog, new TopEntry(TopEntry.MY_CMAPS));
	}

	public ResourceChooser(FolderFetcher fetcher, CoreDialog dialog, FolderEntry start) {
		_fetcher = fetcher;
		_dialog = dialog;
		_viewer.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_viewer.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// With multiple selection this is the first selected entry; double-clicks on files
				// do nothing.
				FolderEntry fe = (FolderEntry) _viewer.getSelectedValue();
				if (e.getClickCount() == 2 && fe != null && fe.isDir())
					goInto(fe);
			}
		});
		_navigator.addActionListener(e -> {
			int i = _navigator.getSelectedIndex();
			// The last index is the folder already shown and -1 means an empty box, so both are
			// ignored; with path [Views, My Cmaps, A], picking index 0 shows [Views].
			if (!_navigating && i >= 0 && i < _path.size() - 1)
				show(new Vector(_path.subList(0, i + 1)));
		});
		_parentDirBtn = button("parentDir", "parent");
		_parentDirBtn.addActionListener(e -> {
			// The Views root has no parent, so a one-element path stays as it is.
			if (_path.size() > 1)
				show(new Vector(_path.subList(0, _path.size() - 1)));
		});
		_myViewBtn = button("myView", "myview");
		_myViewBtn.addActionListener(e -> go(new TopEntry(TopEntry.MY_CMAPS)));
		_placesViewBtn = button("placesView", "places");
		_placesViewBtn.addActionListener(e -> go(new TopEntry(TopEntry.PLACES)));
		_desktopBtn = button("desktop", "myview");
		_desktopBtn.addActionListener(e -> go(new FileSystemEntry(desktop(), true)));
		// Runs last because show enables _parentDirBtn, which must exist by then; a null start
		// opens My Cmaps.
		go(start == null ? new TopEntry(TopEntry.MY_CMAPS) : start);
	}

	private JButton button(String tipKey, String icon) {
		JButton b = new JButton();
		b.setToolTipText(_i18N.getString(tipKey + "ToolTip"));
		// If any icon fails to load, the button also shows the tooltip text; icons set before the
		// failure stay on it.
		try {
			b.setIcon(ImageLoader.getImageAsImageIcon(this, icon + ".gif"));
			b.setRolloverIcon(ImageLoader.getImageAsImageIcon(this, icon + "_rollover.gif"));
			b.setPressedIcon(ImageLoader.getImageAsImageIcon(this, icon + "_pressed.gif"));
		} catch (Exception xcp) {
			b.setText(_i18N.getString(tipKey + "ToolTip"));
		}
		return b;
	}

	private static File desktop() {
		File d = new File(System.getProperty("user.home"), "Desktop");
		// Falls back to the home folder when it has no Desktop directory.
		return d.isDirectory() ? d : new File(System.getProperty("user.home"));
	}

	public JList getViewerComponent() {
		return _viewer;
	}

	public JComboBox getNavigatorComponent() {
		return _navigator;
	}

	public JButton getParentDirBtn() {
		return _parentDirBtn;
	}

	public JButton getMyViewBtn() {
		return _myViewBtn;
	}

	public JButton getPlacesViewBtn() {
		return _placesViewBtn;
	}

	public JButton getDesktopBtn() {
		return _desktopBtn;
	}

	/** Lists only resources of these MIME types ("major/minor" or "major/*"); folders always. */
	public void setMIMETypes(Vector mimeTypes) {
		_mimeTypes = mimeTypes;
		// Re-lists the current folder so the new filter applies at once; before any path exists,
		// show does nothing.
		show(_path);
	}

	/** The folder shown. */
	public FolderEntry getCurrentFolder() {
		return _path.isEmpty() ? null : (FolderEntry) _path.lastElement();
	}

	/** Shows the folder folderId of the server serverId (My Cmaps for its root). */
	public void go(ObjectId serverId, ObjectId folderId) {
		try {
			ResourceInfo local = localInfo();
			Vector folders = new Vector();
			ObjectId id = folderId;
			// Climbs from folderId through each cached parent, inserting at the front, until the
			// local root or a null parent; folder C in B in the root yields [B, C]. A failed fetch
			// prints and falls back to My Cmaps.
			while (id != null && !id.equals(local.getResourceId())) {
				ResourceInfo ri = _fetcher.getResourceInfo(serverId, null, id, "guest", "guest", null);
				folders.insertElementAt(new ViewEntry(ri), 0);
				id = ri.getCachedProjectId();
			}
			Vector path = new Vector();
			path.add(new TopEntry(TopEntry.VIEWS));
			path.add(new TopEntry(TopEntry.MY_CMAPS));
			path.addAll(folders);
			show(path);
		} catch (Exception xcp) {
			xcp.printStackTrace();
			go(new TopEntry(TopEntry.MY_CMAPS));
		}
	}

	private void go(FolderEntry entry) {
		Vector path = new Vector();
		path.add(new TopEntry(TopEntry.VIEWS));
		// The path always starts at Views; a Views TopEntry, or an entry of another type, leaves
		// just [Views].
		if (entry instanceof TopEntry && ((TopEntry) entry).getType() != TopEntry.VIEWS)
			path.add(entry);
		else if (entry instanceof ViewEntry && !isLocalRoot(((ViewEntry) entry).getResourceInfo())) {
			// A server folder needs its ancestors, so its path is rebuilt from the server instead.
			go(((ViewEntry) entry).getResourceInfo().getCachedServerId(), ((ViewEntry) entry).getResourceInfo().getResourceId());
			return;
		} else if (entry instanceof ViewEntry)
			path.add(new TopEntry(TopEntry.MY_CMAPS));
		else if (entry instanceof FileSystemEntry)
			path.add(entry);
		show(path);
	}

	private void goInto(FolderEntry entry) {
		// Extends a copy, so _path stays as it was until show takes the new vector.
		Vector path = new Vector(_path);
		path.add(entry);
		show(path);
	}

	private boolean isLocalRoot(ResourceInfo ri) {
		try {
			return ri.getResourceId().equals(localInfo().getResourceId());
		} catch (Exception xcp) {
			// Any failure, including a failed local-info fetch, counts as not the root.
			return false;
		}
	}

	private ResourceInfo localInfo() throws Exception {
		if (_localInfo == null)
			_localInfo = _fetcher.getLocalInfo();
		return _localInfo;
	}

	/** Shows the last folder of the path and the path in the navigator. */
	private void show(Vector path) {
		// An empty path is ignored, which keeps getCurrentFolder from calling lastElement on an
		// empty vector.
		if (path.isEmpty())
			return;
		_path = path;
		_navigating = true;
		_navigator.removeAllItems();
		for (int i = 0; i < path.size(); i++)
			_navigator.addItem(path.elementAt(i));
		_navigator.setSelectedIndex(path.size() - 1);
		_navigating = false;
		// Only the Views root, a path of one, has no parent.
		_parentDirBtn.setEnabled(path.size() > 1);
		_viewer.setListData(entries(getCurrentFolder()));
	}

	/** The entries of a folder. */
	Vector entries(FolderEntry folder) {
		// Any failure is printed and the entries gathered so far are returned, possibly none.
		Vector v = new Vector();
		try {
			if (folder instanceof TopEntry && ((TopEntry) folder).getType() == TopEntry.VIEWS) {
				v.add(new TopEntry(TopEntry.MY_CMAPS));
				v.add(new TopEntry(TopEntry.PLACES));
				v.add(new FileSystemEntry(desktop(), true));
			} else if (folder instanceof TopEntry && ((TopEntry) folder).getType() == TopEntry.MY_CMAPS) {
				addTOC(v, localInfo());
			} else if (folder instanceof TopEntry && ((TopEntry) folder).getType() == TopEntry.PLACES) {
				// Places are listed as they come, without the MIME filter.
				Vector places = _fetcher.getPlaces();
				for (int i = 0; i < places.size(); i++)
					v.add(new ViewEntry((PlaceInfo) places.elementAt(i)));
			} else if (folder instanceof ViewEntry) {
				addTOC(v, ((ViewEntry) folder).getResourceInfo());
			} else if (folder instanceof FileSystemEntry) {
				File[] files = ((FileSystemEntry) folder).getFileRepresentation().listFiles();
				// listFiles gives null for a non-folder or an I/O error, which lists nothing;
				// files are sorted by path, hidden ones skipped.
				if (files != null) {
					Arrays.sort(files);
					for (int i = 0; i < files.length; i++)
						if (!files[i].isHidden())
							v.add(new FileSystemEntry(files[i], false));
				}
			}
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return v;
	}

	private void addTOC(Vector v, ResourceInfo folder) throws Exception {
		Vector toc = _fetcher.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null);
		for (int i = 0; i < toc.size(); i++) {
			ViewEntry ve = new ViewEntry((ResourceInfo) toc.elementAt(i));
			// Folders pass whatever the filter, so the user can still open them.
			if (ve.isDir() || accepts(ve.getResourceInfo()))
				v.add(ve);
		}
	}

	private boolean accepts(ResourceInfo ri) {
		if (_mimeTypes == null)
			return true;
		String mt = ri.getResourceMIMETypeRef().toString();
		for (int i = 0; i < _mimeTypes.size(); i++) {
			String p = (String) _mimeTypes.elementAt(i);
			if (p.equalsIgnoreCase(mt) || (p.endsWith("/*") && mt.toLowerCase().startsWith(p.substring(0, p.length() - 1).toLowerCase())))
				return true;
		}
		return false;
	}
}

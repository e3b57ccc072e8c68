/*
 * A dialog for choosing resources. The user browses folders through a ResourceChooser and either
 * adds one entry at once with Add, or collects many entries in a LinkTable and confirms them with
 * the add-all button. The constructor builds the chooser widgets only when a FolderFetcher is
 * given, then lays out the compact view (layoutNormal). It adds the expanded list view
 * (layoutAdvanced) below that when links are passed in. The button listeners set _selection and
 * _selectedResources before hiding the dialog, so showDlg returns _selection once show() returns,
 * and getSelectedResources hands over the list. updateOtherImageInfo writes each image's width and
 * height into its other-type info before it is edited or confirmed. The static _advanced and
 * _lastLocation are shared by every dialog in the JVM.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.importResource.ImportResourceMod;
import nlk.util.FolderFetcher;

import us.ihmc.util.ImageUtils;

public class AddDialog extends CoreDialog {

	private class MyMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() >= 2) { // Double clicked an item...
				Object selectedItem = _hierarchyViewer.getSelectedValue();
				if (selectedItem != null) {
					if (selectedItem instanceof FileSystemEntry) {
						if (((FileSystemEntry) selectedItem).isDir()) {
							return;
						}
					}
				}
			}
		}
		/**
		 * The remaining MouseListener callbacks exist only to satisfy the interface and do
		 * nothing.
		 */
		public void mousePressed(MouseEvent e) {/* ignored */
		}
		public void mouseReleased(MouseEvent e) {/* ignored */
		}
		public void mouseEntered(MouseEvent e) {/* ignored */
		}
		public void mouseExited(MouseEvent e) {/* ignored */
		}
	}

	private boolean _moreOptionsEnabled = true;
	/**
	 * These are static, so each layoutNormal call overwrites them for every dialog. They start at
	 * 150 by 90 and become 625 by 433 with resource groups, or 699 by 406 without.
	 */
	static int _minWidth = 150;
	static int _minHeight = 90;

	/**
	 * These are the result codes of showDlg, held in _selection. An int field starts at 0, which
	 * equals CANCEL_SELECTED, so a dialog closed without any button setting _selection reports a
	 * cancel.
	 */
	public static int CANCEL_SELECTED = 0;
	public static int ADD_SELECTED = 1;
	public static int BACKGROUND_SELECTED = 2;

	// Translation...
	private I18N _i18N;

	// Data...
	private int _selection;
	/**
	 * Confirming actions replace this Vector wholesale with the link table's data. Until then
	 * getSelectedResources returns this empty one.
	 */
	private Vector _selectedResources = new Vector(10);

	// GUI components...
	private JButton _cancel;
	private JButton _add; // Add & add to list are nearly the same (different on action performed)
	private JButton _addToList;
	private JButton _remove;
	private JButton _edit;
	private JButton _addAll;
	private JButton _parentDir;
	private JButton _placesView;
	private JButton _myView;
	private JButton _desktop;
	private JButton _moreOptionsB;
	private JPanel _cancelAdd = null;
	private JPanel _spacer;
	private JPanel _iconsPanel;
	private JLabel _moreOptionsLabel;
	private JComboBox _hierarchyNavigator;

	private JList _hierarchyViewer;
	private JScrollPane _hierarchyViewerPane;

	// Helper classes...
	private FolderFetcher _folderFetcher;
	/**
	 * This stays null when no FolderFetcher was given. showDlg uses that to decide whether to edit
	 * a single link directly instead of showing the dialog.
	 */
	private ResourceChooser _rc;
	/**
	 * This holds the ResourceIdentity entries gathered in the expanded view. Its getData Vector is
	 * what the add-all and Add buttons hand back as the selection.
	 */
	private LinkTable _linkTable;
	private boolean _showResourceGroups;

	private JComponent _preview;
	private JScrollPane _resourcesToAdd;
	private boolean _editMode;
	private String _kmPathStr;
	/**
	 * This is the same object as this, kept so the anonymous listeners and the nested thread can
	 * pass the dialog as a message parent.
	 */
	private CoreDialog _thisDlg;

	/**
	 * The add-to-list handler compares its cached server id with a folder's, to choose between
	 * loading that folder inline or on AddRemoteFolderThread. It stays null without a fetcher or
	 * when getLocalInfo throws.
	 */
	private ResourceInfo _localRootResourceInfo = null;
	private ObjectId _dstServerId;
	private JCheckBox _externalLinkBox;
	private JButton[] array_buttons;
	private JLabel[] array_labels;

	/**
	 * This is passed to the link table's editor only in the single-link path of showDlg, which is
	 * the only path that can return BACKGROUND_SELECTED.
	 */
	private boolean _bBackgroundCapable = true;

	/**
	 * These margins are applied to every action button that the expanded layout places.
	 */
	private static int BMARG_TOP = 2;
	private static int BMARG_LEFT = 14;
	private static int BMARG_BOTTOM = 2;
	private static int BMARG_RIGHT = 14;

	/**
	 * Both fields are static, so the expanded or compact state and the last confirmed folder carry
	 * over to the next dialog built in the same JVM.
	 */
	static boolean _advanced = false;
	static FolderEntry _lastLocation = null;
	/**
	 * This thread loads a folder on another server away from the event thread. It shows a progress
	 * dialog, reads the folder's view entries and turns each into a ResourceIdentity appended to
	 * the owner's link table. It then enables add-all and disposes the progress dialog.
	 */
	private static class AddRemoteFolderThread extends Thread {
		private ResourceInfo _ri;
		private final AddDialog owner;

		public AddRemoteFolderThread(AddDialog parent, ResourceInfo ri) {
			owner = parent;
			_ri = ri;
		}

		public void run() {

			CoreProgressDialog pd =
				new CoreProgressDialog(
					owner._i18N.getString("loadingFolderTitle"),
					owner._i18N.getString("loadingFolderText", new String[] { _ri.getResourceName()}),
					"",
					1,
					owner._thisDlg.getParentWnd(),
					true);
			pd.showDialog(0, true);

			Vector vEntries = new Vector();
			try {
				// The loop below runs whether or not this call threw, adding whatever vEntries
				// holds at that point.
				ImportResourceMod.getViewEntries(_ri, vEntries, "", owner._folderFetcher);
			} catch (Exception e) {
				// Only ResioXcp failures reach the user, with the folder name in the message. Any
				// other exception just prints its stack trace.
				if (e instanceof ResioXcp) {
					owner.showResioXcp(
						(ResioXcp) e,
						owner._i18N.getString("getFolderTOCError", new String[] { _ri.getResourceName()}));
				} else {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < vEntries.size(); i++) {
				ResourceIdentity ri;
				ViewEntry ve = (ViewEntry) vEntries.elementAt(i);
				ri =
					ImportResourceMod.createIdentity(
						ve,
						owner._kmPathStr,
						owner._folderFetcher,
						owner._showResourceGroups,
						owner._dstServerId,
						owner._parent);

				// createIdentity may return null for an entry, and such entries are skipped.
				if (ri != null) {
					owner._linkTable.addLink(ri);
				}
			}
			// Add-all is only ever enabled here, never disabled, because this thread can only add
			// links.
			if (!owner._linkTable.isEmpty()) {
				owner._addAll.setEnabled(true);
			}
			pd.dispose();
		}
	}
	//
	// end of AddRemoteFolderThread
	//

	public AddDialog(
		FolderFetcher folderFetcher,
		Vector resourceLinks,
		boolean showResourceGroups,
		boolean editMode,
		String kmPathStr,
		CoreWnd parentWindow,
		FolderEntry defaultLocation,
		ObjectId dstServerId,
		boolean bBackgroundCapable) {

		// The title passed here is replaced by one of the setTitle calls below. The order of what
		// follows matters: the chooser widgets must exist before layoutNormal uses them, and both
		// layouts run before the listeners are attached.
		super(parentWindow, "title", true);
		_thisDlg = this;
		_dstServerId = dstServerId;
		_i18N = new I18N("nlk.util.resourceChoosers.encodings.AddDialog");
		_showResourceGroups = showResourceGroups;
		_editMode = editMode;
		_kmPathStr = kmPathStr;
		_bBackgroundCapable = bBackgroundCapable;

		// Without a FolderFetcher, no chooser, Add, Add-to-list, navigation or more-options
		// widgets are built. Those fields stay null and only the link-list part of the dialog is
		// laid out.
		if (folderFetcher != null) {
			_folderFetcher = folderFetcher;
			// The start folder comes from the caller's defaultLocation first, then the folder
			// remembered from the last confirmed dialog, then the top views entry.
			if (defaultLocation != null) {
				_rc = new ResourceChooser(_folderFetcher, this, defaultLocation);
			} else if (_lastLocation != null) {
				_rc = new ResourceChooser(_folderFetcher, this, _lastLocation);
			} else {
				_rc = new ResourceChooser(_folderFetcher, this, new TopEntry(TopEntry.VIEWS));
			}

			_spacer = new JPanel();
			_spacer.setOpaque(false);

			try {
				_moreOptionsB = new JButton(ImageLoader.getImageAsImageIcon(this, "hide_icon.gif"));
				_moreOptionsB.setMargin(new Insets(0, 0, 0, 0));
				_moreOptionsB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			} catch (ImageNotFoundXcp e) {
				e.printStackTrace();
			}

			_add = new JButton(_i18N.getString("add"));
			_addToList = new JButton(_i18N.getString("addtolist"));

			// Both buttons stay disabled until the selection listener sees an entry they can act
			// on.
			_add.setEnabled(false);
			_addToList.setEnabled(false);

			_hierarchyViewer = _rc.getViewerComponent();
			_hierarchyViewer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			_hierarchyViewer.addMouseListener(new MyMouseListener());
			// This listener enables buttons by entry type. Places and root file entries allow
			// neither button. Directories allow only add-to-list, and only in expanded mode
			// without resource groups; for example, a directory with _advanced true and
			// _showResourceGroups false gives Add off and add-to-list on. Other view or file
			// entries allow both.
			_hierarchyViewer.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// A null selection passes this cast, fails both instanceof tests and falls to
					// the final else, which disables both buttons.
					FolderEntry fe = (FolderEntry) _hierarchyViewer.getSelectedValue();
					if (fe instanceof ViewEntry) {
						ViewEntry ve = (ViewEntry) fe;
						if (ve.isPlace()) {
							_add.setEnabled(false);
							_addToList.setEnabled(false);
						} else if (ve.isDir()) {
							_add.setEnabled(false);
							_addToList.setEnabled(_advanced && !_showResourceGroups);
						} else {
							_add.setEnabled(true);
							_addToList.setEnabled(true);
						}
					} else if (fe instanceof FileSystemEntry) {
						FileSystemEntry fse = (FileSystemEntry) fe;
						if (fse._isRoot) {
							_add.setEnabled(false);
							_addToList.setEnabled(false);
						} else if (fse.isDir()) {
							_add.setEnabled(false);
							_addToList.setEnabled(_advanced && !_showResourceGroups);
						} else {
							_add.setEnabled(true);
							_addToList.setEnabled(true);
						}
					} else {
						_add.setEnabled(false);
						_addToList.setEnabled(false);
					}
				}
			});

			_hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
			_hierarchyNavigator = _rc.getNavigatorComponent();
			_placesView = _rc.getPlacesViewBtn();
			_myView = _rc.getMyViewBtn();
			_desktop = _rc.getDesktopBtn();
			_parentDir = _rc.getParentDirBtn();

			try {
				_localRootResourceInfo = _folderFetcher.getLocalInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		_cancel = new JButton(_i18N.getString("cancel"));

		_remove = new JButton(_i18N.getString("remove"));
		_edit = new JButton(_i18N.getString("edit"));
		_addAll = new JButton();

		// Edit and remove start disabled. They are handed to the link table through
		// addButtonToEnable.
		_edit.setEnabled(false);
		_remove.setEnabled(false);

		_linkTable = new LinkTable(showResourceGroups, resourceLinks, dstServerId, _thisDlg);
		_linkTable.addButtonToEnable(_edit);
		_linkTable.addButtonToEnable(_remove);

		// With no initial links there is nothing to confirm yet, so add-all starts disabled.
		_addAll.setEnabled(!_linkTable.isEmpty());

		getContentPane().setLayout(new GridBagLayout());
		// The title depends on two flags. Resource groups in edit mode give the edit title and the
		// update button; resource groups otherwise give the add-links title. Without groups, the
		// plain add-resources title is used in both modes.
		if (showResourceGroups) {
			if (editMode) {
				setTitle(_i18N.getString("editResourceLinks"));
				_addAll.setText(_i18N.getString("update"));
			} else {
				setTitle(_i18N.getString("addResourceLinks"));
				_addAll.setText(_i18N.getString("addAll"));
			}
		} else {
			setTitle(_i18N.getString("addResources"));
			_addAll.setText(_i18N.getString("addAll"));
		}

		// layoutNormal clears the pane and builds rows 0 to 2. layoutAdvanced does not clear, so
		// it must come after layoutNormal to replace the row-2 button panel and append rows 6 to
		// 8.
		if (folderFetcher != null) {
			layoutNormal();
		}

		// Passing links always opens the expanded view. Because layoutNormal resets _advanced to
		// false, the else branch sees true only when no fetcher was given and an earlier dialog
		// left the flag set.
		if (resourceLinks != null) {
			layoutAdvanced();
		} else {
			if (_advanced) {
				try {
					_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));
				} catch (ImageNotFoundXcp e) {
					e.printStackTrace();
				}
				layoutAdvanced();
			} else {
				try {
					_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));
				} catch (ImageNotFoundXcp e) {
					e.printStackTrace();
				}
			}
		}
		setResizable(true);
		// The listener is registered on the content pane, so it receives the pane's resize events.
		getContentPane().addComponentListener(new AddDialogMinimumSizeKeeper(this));

		// After the selected link is removed, an empty table disables remove and edit. Add-all
		// stays enabled only in edit mode, so an edit can still be confirmed with every link
		// deleted.
		_remove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_linkTable.removeLink();
				if (_linkTable.isEmpty()) {
					_remove.setEnabled(false);
					_edit.setEnabled(false);
					_addAll.setEnabled(_editMode);
				}
			}
		});

		// Every link's name is validated in order. The first invalid name shows a message and
		// returns with the dialog still open and _selection unchanged, although _selectedResources
		// has already been replaced and the links checked before it may already be marked
		// external. _externalLinkBox exists here because only layoutAdvanced both creates it and
		// places this button.
		_addAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selectedResources = _linkTable.getData();
				Iterator iter = _selectedResources.iterator();

				while (iter.hasNext()) {
					ResourceIdentity ri = (ResourceIdentity) iter.next();
					if (ri._resourceInfo != null) {
						String resourceName = ri._resourceInfo.getResourceName();
						if (!EditLinkDialog.isResourceNameValid(resourceName)) {
							String[] args = { resourceName };
							CoreOptionPane.showMessage(
								_thisDlg,
								_i18N.getString("invalidResourceNameTitle"),
								_i18N.getString("invalidResourceNameText", args),
								0);
							return;
						}
					}
					if (_externalLinkBox.isSelected()) {
						ri._linkToExternalFile = true;
					}
				}
				// The folder is remembered only when a chooser exists, and the next dialog uses it
				// as its start.
				if (_rc != null) {
					_lastLocation = _rc.getCurrentFolder();
				}
				_selection = ADD_SELECTED;
				hide();
			}
		});
		_edit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_linkTable.editSelection();
			}
		});
		_cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_selection = CANCEL_SELECTED;
				hide();
			}
		});
		if (folderFetcher != null) {
			// Add builds one identity for the selected entry and lets the user edit it through the
			// link table. If the user accepts, it is appended to the table's existing links and
			// the result is ADD_SELECTED; if not, the dialog closes as a cancel. A null identity
			// returns with the dialog still open, though _lastLocation was already updated.
			_add.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_lastLocation = _rc.getCurrentFolder();
					FolderEntry ve = (FolderEntry) _hierarchyViewer.getSelectedValue();
					ResourceIdentity ri =
						ImportResourceMod.createIdentity(
							ve,
							_kmPathStr,
							_folderFetcher,
							_showResourceGroups,
							_dstServerId,
							_parent);
					if (ri == null)
						return;

					// The image dimensions are written before editing, so the editor sees the
					// updated other-type info.
					updateOtherImageInfo(ri);

					if (_linkTable.editSelection(ri)) {
						_selectedResources = _linkTable.getData();
						if (_selectedResources == null) {
							_selectedResources = new Vector(1);
						}
						_selectedResources.addElement(ri);
						_selection = ADD_SELECTED;
					} else {
						_selection = CANCEL_SELECTED;
					}

					hide();
				}
			});
			// Each selected item is expanded. A file-system directory adds every file from
			// getFileSystemEntries. A view directory is read inline when it is local, or by
			// AddRemoteFolderThread on another server. A single entry adds one identity. Only the
			// file-system paths call updateOtherImageInfo.
			_addToList.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object[] selected = _hierarchyViewer.getSelectedValues();
					for (int idx = 0; idx < selected.length; idx++) {
						FolderEntry fe = (FolderEntry) selected[idx];
						if (fe instanceof FileSystemEntry) {
							FileSystemEntry fse = (FileSystemEntry) fe;
							if (fse.isDir()) {
								Vector entries = new Vector();
								ImportResourceMod.getFileSystemEntries(fse.getFileRepresentation(), entries, "");
								for (int i = 0; i < entries.size(); i++) {
									ResourceIdentity ri = ImportResourceMod.createIdentity(
										(FileSystemEntry) entries.elementAt(i),
										_kmPathStr,
										_folderFetcher,
										_showResourceGroups,
										_dstServerId,
										_parent);
									if (ri != null)
										_linkTable.addLink(ri);

										updateOtherImageInfo(ri);

								}
							} else {
								ResourceIdentity ri =
									ImportResourceMod.createIdentity(
										fse,
										_kmPathStr,
										_folderFetcher,
										_showResourceGroups,
										_dstServerId,
										_parent);
								if (ri != null)
									_linkTable.addLink(ri);

								updateOtherImageInfo(ri);

							}
						} else if (fe instanceof ViewEntry) {
							ViewEntry ve = (ViewEntry) fe;
							if (ve.isDir()) {
								ResourceInfo ri = ve.getResourceInfo();
								// Folders whose cached server id differs from the local root's are
								// loaded on a separate thread. Local folders are read inline here.
								if (!_localRootResourceInfo.getCachedServerId().equals(ri.getCachedServerId())) {
									AddRemoteFolderThread art = new AddRemoteFolderThread(AddDialog.this, ri);
									// The thread adds its links later, so the check at the end of
									// this handler may run before they arrive. The thread enables
									// add-all itself.
									art.start();
								} else {
									Vector vEntries = new Vector();

									try {
										ImportResourceMod.getViewEntries(ri, vEntries, "", _folderFetcher);
									} catch (Exception ex) {
										if (ex instanceof ResioXcp) {
											String[] args = { ri.getResourceName()};
											showResioXcp((ResioXcp) ex, _i18N.getString("getFolderTOCError", args));
										} else {
											ex.printStackTrace();
										}
									}

									for (int i = 0; i < vEntries.size(); i++) {
										ResourceIdentity rii = ImportResourceMod.createIdentity(
											(ViewEntry) vEntries.elementAt(i),
											_kmPathStr,
											_folderFetcher,
											_showResourceGroups,
											_dstServerId,
											_parent);
										if (rii != null)
											_linkTable.addLink(rii);
									}
								}
							} else {
								ResourceIdentity ri =
									ImportResourceMod.createIdentity(
										ve,
										_kmPathStr,
										_folderFetcher,
										_showResourceGroups,
										_dstServerId,
										_parent);
								if (ri != null)
									_linkTable.addLink(ri);
							}
						}
					}
					// This only enables add-all. It stays disabled if every identity came back
					// null.
					if (!_linkTable.isEmpty()) {
						_addAll.setEnabled(true);
					}
				}
			});
			// This toggles the two layouts. Turning the expanded view on also reselects the
			// current index; clearing first is needed because setting an unchanged index fires no
			// selection event. That makes the selection listener recompute the buttons with
			// _advanced now true, while index 0 or no selection is left alone.
			_moreOptionsB.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("***>>>");
					System.out.println("***>>>  Action performed :" + e.getActionCommand());
					System.out.println("***>>>");
					if (!_advanced) {
						try {
							_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "hide_icon.gif"));
						} catch (ImageNotFoundXcp emp) {
							emp.printStackTrace();
						}
						_advanced = true;
						layoutAdvanced();
						int index = _hierarchyViewer.getSelectedIndex();
						if (index > 0) {
							_hierarchyViewer.clearSelection();
							_hierarchyViewer.setSelectedIndex(index);
						}
					} else {
						try {
							_moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));
						} catch (ImageNotFoundXcp emp) {
							emp.printStackTrace();
						}
						_advanced = false;
						// layoutNormal clears the whole pane, so the link list leaves the screen,
						// but the table's data is kept.
						layoutNormal();
					}
				}
			});
		}
		// Centering runs after layout and pack, so it uses the final dialog size.
		SysUtils.centerDialog(this);
	}
	/**
	 * An image at most 128 pixels wide and at most 128 pixels high is tagged CLIP_ART.
	 */
	private final static int MIN_W = 128;
	private final static int MIN_H = 128;
	/**
	 * The return code says how far the method got: -2 when the URL or resource info is missing, -1
	 * when the MIME major type is not image, -3 when no dimension could be read, and -4 for a
	 * negative width. It returns 0 after writing the info, and also after a caught
	 * NullPointerException.
	 */
	protected int updateOtherImageInfo(ResourceIdentity ri) {
		InputStream bis = null;
		Dimension d = null;

		try {
			if (ri._url == null || ri._resourceInfo == null)
				return -2;
			if (!ri._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("image"))
				return -1;
			try {
				// An IOException while opening or reading leaves d null, which makes the method
				// return -3 below.
				bis = ri._url.openStream();
				try {
					d = ImageUtils.getDimension(bis);
				} catch (FileNotFoundException fnfe) {
					d = null;
					fnfe.printStackTrace();
				}
				try {
					bis.close();
				} catch (IOException ioex) {
				}
			} catch (IOException e) {
				e.printStackTrace();
				bis = null;
			}

			if (d == null) {
				return -3;
			}

			int w = (int) d.getWidth();
			int h = (int) d.getHeight();

			if (w < 0)
				return -4;

			// Keep the existing '|'-separated fields, replacing any dimension and clip art markers
			String s = "";
			if (ri._resourceInfo.getResourceOtherTypeInfo() != null) {
				String[] fields = ri._resourceInfo.getResourceOtherTypeInfo().split("\\|");
				for(int i=0; i < fields.length; i++) {
					// Old markers are dropped case-insensitively, so repeated calls don't pile
					// them up. For example, "a|IMG-DIM_10_10|b" with a 200 by 50 image becomes
					// "a|b|IMG-DIM_200_50", and a 100 by 100 image gives
					// "a|b|IMG-DIM_100_100|CLIP_ART".
					if(fields[i].trim().equalsIgnoreCase("CLIP_ART") || fields[i].trim().toLowerCase().startsWith("img-dim_")) {
						continue;
					}
					s+=fields[i]+"|";
				}
			}
			s += "IMG-DIM_" + w + "_" + h;
			// Both sides must be within the limit. A 100 by 300 image is not tagged.
			if(w<=MIN_W && h<= MIN_H)
				s += "|CLIP_ART";

			System.out.println("   ---   OTI = "+s);
			ri._resourceInfo.setResourceOtherTypeInfo(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * This method first refreshes the image dimensions of every preloaded link. It then either
	 * edits a lone link directly or shows the dialog, returning one of the three result codes.
	 */
	public int showDlg() {

		ResourceIdentity ri = null;
		for (int i = 0; i < _linkTable.getData().size(); i++) {
			try {
				ri = (ResourceIdentity) _linkTable.getData().elementAt(i);
				updateOtherImageInfo(ri);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// A single link given without a chooser is edited directly instead of showing the dialog
		if (!_editMode && _rc == null && _linkTable.getData().size() == 1) {
			// editSelection returns whether the user accepted the edit. useAsBackground then
			// selects BACKGROUND_SELECTED, which leaves _selectedResources unchanged.
			if (_linkTable.editSelection((ResourceIdentity) _linkTable.getData().elementAt(0), getTitle(), _bBackgroundCapable)) {
				if (_linkTable.useAsBackground()) {
					return BACKGROUND_SELECTED;
				}
				_selectedResources = _linkTable.getData();
				return ADD_SELECTED;
			}
			return CANCEL_SELECTED;
		}

		// _selection is read after show() returns; the listeners set it just before calling
		// hide().
		show();
		return _selection;
	}

	/**
	 * This is meaningful after showDlg returned ADD_SELECTED. Otherwise it holds the initial empty
	 * Vector, or whatever an aborted add-all left behind.
	 */
	public Vector getSelectedResources() {
		return _selectedResources;
	}

	/**
	 * msg is the message title and the exception's text from ResioXcpHelper is the body, the same
	 * argument order used for the invalid-name message.
	 */
	private void showResioXcp(ResioXcp rxcp, String msg) {
		CoreOptionPane.showMessage(_thisDlg, msg, ResioXcpHelper.getErrorMsg(rxcp), 1);
	}

	/**
	 * This clears the pane and rebuilds the compact layout. Row 0 holds the navigator and icon
	 * buttons, row 1 the folder list, and row 2 the more-options toggle, a spacer and Add with
	 * Cancel. It also forces single selection and resets the static minimum size.
	 */
	private void layoutNormal() {
		_advanced = false;
		getContentPane().removeAll();

		GridBagConstraints c = new GridBagConstraints();
		// This indentation is the size of the margin up top
		c.insets = new Insets(0, 12, 0, 0);

		JPanel p1 = new JPanel();
		_hierarchyNavigator.setPreferredSize(new Dimension(400, 23));
		_hierarchyNavigator.setMinimumSize(new Dimension(200, 20));

		p1.setLayout(new GridBagLayout());
		GridBagConstraints pp1 = new GridBagConstraints();

		/** Things for the standard icon panel */
		pp1.insets = new Insets(13, 0, 0, 0);
		pp1.gridx = 0;
		pp1.gridy = 0;
		pp1.gridwidth = 1;
		pp1.gridheight = 4;
		pp1.anchor = GridBagConstraints.NORTH;
		p1.add(_hierarchyNavigator, pp1);
		_parentDir.setMargin(new Insets(0, 0, 0, 0));
		_parentDir.setToolTipText(_i18N.getString("up"));
		_desktop.setMargin(new Insets(0, 0, 0, 0));
		_desktop.setToolTipText(_i18N.getString("desktop"));
		_myView.setMargin(new Insets(0, 0, 0, 0));
		_myView.setToolTipText(_i18N.getString("myView"));
		_placesView.setMargin(new Insets(0, 0, 0, 0));
		_placesView.setToolTipText(_i18N.getString("placesView"));
		_parentDir.setBorderPainted(false);
		_parentDir.setContentAreaFilled(false);
		_desktop.setBorderPainted(false);
		_desktop.setContentAreaFilled(false);
		_placesView.setBorderPainted(false);
		_placesView.setContentAreaFilled(false);
		_myView.setBorderPainted(false);
		_myView.setContentAreaFilled(false);

		JLabel up = new JLabel(_i18N.getString("up"));
		JLabel desktop = new JLabel(_i18N.getString("desktop"));
		JLabel myView = new JLabel(_i18N.getString("myView"));
		JLabel placesView = new JLabel(_i18N.getString("placesView"));

		JLabel[] labels = new JLabel[4];
		labels[0] = up;
		labels[1] = desktop;
		labels[2] = myView;
		labels[3] = placesView;

		// Each IconLabel pairs a flat button with its caption, and PanelIconLabel arranges the
		// four pairs into _iconsPanel.
		IconLabel[] icons = new IconLabel[4];
		icons[0] = new IconLabel(_parentDir, up);
		icons[1] = new IconLabel(_desktop, desktop);
		icons[2] = new IconLabel(_placesView, placesView);
		icons[3] = new IconLabel(_myView, myView);
		PanelIconLabel pil = new PanelIconLabel(icons);
		pil.setGridInsets(0, 5, 0, 5);
		pil.setPanelInsets(10, 0, 10, 13);
		_iconsPanel = pil.getPanel();

		pp1.insets = new Insets(0, 0, 0, 0);
		pp1.gridx = 1;
		pp1.gridy = 0;
		pp1.gridwidth = 1;
		pp1.gridheight = 1;
		p1.add(_iconsPanel, pp1);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		add(p1, c, 0, 0, 3, 1);

		_hierarchyViewer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_hierarchyViewerPane.setPreferredSize(new Dimension(350, 90));
		_hierarchyViewerPane.setMinimumSize(new Dimension(350, 90));
		c.insets = new Insets(2, 13, 2, 13);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 100.0d;
		c.weighty = 0.0d;
		add(_hierarchyViewerPane, c, 0, 1, 3, 1);

		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5, 13, 5, 5);
		JPanel vl = new JPanel();
		_moreOptionsLabel = new JLabel(_i18N.getString("showResourceList"));

		vl.add(_moreOptionsB);
		vl.add(_moreOptionsLabel);
		add(vl, c, 0, 2, 1, 1);

		c.fill = GridBagConstraints.HORIZONTAL;
		add(_spacer, c, 1, 2, 1, 1);

		_cancelAdd = new JPanel();
		_cancelAdd.add(_add);
		_cancelAdd.add(_cancel);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		add(_cancelAdd, c, 2, 2, 1, 1);

		// The size is taken from the pane's preferred size, then pack() fits the dialog around the
		// new content.
		int curWidth = (int) getContentPane().getPreferredSize().getWidth();
		int curHeight = (int) getContentPane().getPreferredSize().getHeight();

		if (_showResourceGroups) {
			_minWidth = 625;
			_minHeight = 433;
		} else {
			_minWidth = 699;
			_minHeight = 406;
		}

		setSize(curWidth, curHeight);
		pack();
	}

	/**
	 * This adds the expanded layout on top of the current pane without clearing it. It swaps the
	 * Add and Cancel panel in row 2 for add-to-list, allows multiple selection in the folder list,
	 * and appends the link table, the external-link box and two button rows in rows 6 to 8. Each
	 * call builds a new scroll pane and a new _externalLinkBox.
	 */
	private void layoutAdvanced() {
		_advanced = true;
		if (_moreOptionsLabel != null) {
			_moreOptionsLabel.setText(_i18N.getString("hideResourceList"));
		}
		GridBagConstraints c = new GridBagConstraints();
		if (_hierarchyViewer != null) {
			_hierarchyViewer.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}

		// _cancelAdd is null when no chooser exists; rows 0 to 2 were never built then, so there
		// is nothing to swap.
		if (_cancelAdd != null) {
			remove(_cancelAdd);
			JPanel p1 = new JPanel();
			p1.setPreferredSize(new Dimension(300, 1));
			p1.setMaximumSize(new Dimension(300, 1));
			p1.setBackground(java.awt.Color.black);
			c.insets = new Insets(5, 13, 5, 13);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weighty = 0.0d;
			c.weightx = 100d;

			c.insets = new Insets(5, 13, 5, 13);
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0d;
			_addToList.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
			add(_addToList, c, 1, 2, 1, 1);
		}

		JLabel explain = new JLabel(_i18N.getString("doubleclickanitemtoedit"));
		explain.setBackground(new Color(218, 219, 220));
		explain.setFont(new Font("Arial", Font.PLAIN, 11));
		JPanel _resources = new JPanel();
		_resources.setLayout(new GridBagLayout());
		_resources.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JTable lt = _linkTable.getTableComponent();
		lt.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_resourcesToAdd = new JScrollPane(lt);
		_resourcesToAdd.getViewport().setBackground(lt.getBackground());
		_resourcesToAdd.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		int width = (int) lt.getPreferredSize().getWidth();
		_resourcesToAdd.setPreferredSize(new Dimension(width + 4, 130));
		GridBagConstraints dd = new GridBagConstraints();

		c.insets = new Insets(0, 0, 0, 0);
		dd.gridx = 0;
		dd.gridy = 0;
		dd.weightx = 100.0;
		dd.weighty = 100.0;
		dd.fill = GridBagConstraints.BOTH;
		dd.anchor = GridBagConstraints.CENTER;
		// The table's scroll pane takes weight 100 in both directions, so it absorbs any extra
		// space when the dialog is resized.
		_resources.add(_resourcesToAdd, dd);
		JPanel explainP = new JPanel();
		dd.gridx = 0;
		dd.gridy = 0;
		dd.weightx = 0.0;
		dd.weighty = 0.0;
		dd.fill = GridBagConstraints.NONE;
		dd.anchor = GridBagConstraints.WEST;
		dd.insets = new Insets(0, 0, 0, 0);
		explainP.add(explain, dd);
		dd.gridx = 0;
		dd.gridy = 1;
		dd.weightx = 100.0;
		dd.weighty = 1.0;
		dd.anchor = GridBagConstraints.WEST;
		_resources.add(explainP, dd);

		c.insets = new Insets(5, 13, 5, 13);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		dd.gridx = 0;
		dd.gridy = 1;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		add(_resources, c, 0, 6, 2, 1);

		// The checkbox applies its state to every link in the table at that moment. Links added
		// afterwards get the flag only from add-all, which can set it but never clears it.
		_externalLinkBox = new JCheckBox(_i18N.getString("externalLink"));
		_externalLinkBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				Iterator iter = _linkTable.getData().iterator();
				while (iter.hasNext()) {
					((ResourceIdentity) iter.next())._linkToExternalFile = cb.isSelected();
				}
			}
		});

		c.insets = new Insets(5, 13, 0, 13);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		add(_externalLinkBox, c, 0, 7, 1, 1);

		JPanel buttonsPanel = new JPanel();
		_remove.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
		_edit.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
		buttonsPanel.add(_remove);
		buttonsPanel.add(_edit);
		c.insets = new Insets(5, 13, 5, 5);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		add(buttonsPanel, c, 0, 8, 1, 1);

		JPanel bButtonsPanel = new JPanel();
		_addAll.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
		_cancel.setMargin(new Insets(BMARG_TOP, BMARG_LEFT, BMARG_BOTTOM, BMARG_RIGHT));
		bButtonsPanel.add(_addAll);
		bButtonsPanel.add(_cancel);
		c.insets = new Insets(5, 5, 5, 13);
		c.anchor = java.awt.GridBagConstraints.SOUTHEAST;
		add(bButtonsPanel, c, 1, 8, 1, 1);

		int curWidth = (int) getContentPane().getPreferredSize().getWidth();
		int curHeight = (int) getContentPane().getPreferredSize().getHeight();
		System.out.println("Setting size to: (" + curWidth + "," + curHeight + ")");
		setSize(curWidth, curHeight);
		pack();
	}

	/**
	 * This helper overwrites only the position and span of the shared constraints object. Insets,
	 * fill, anchor and weights carry over from earlier calls, which is why callers set them just
	 * before each add. Reusing one object works because GridBagLayout keeps its own copy of the
	 * constraints for each component.
	 */
	private void add(Component c, GridBagConstraints d, int x, int y, int w, int h) {
		d.gridx = x;
		d.gridy = y;
		d.gridwidth = w;
		d.gridheight = h;
		getContentPane().add(c, d);
	}

}
// end of class AddDialog

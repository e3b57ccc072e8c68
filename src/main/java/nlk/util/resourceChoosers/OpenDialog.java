/*
 * The constructor builds a ResourceChooser, limits it to maps or images when the type asks for
 * that, and links the Open button and a double click on the list to choose(). Choose accepts only
 * a ViewEntry that is not a folder; it stores that entry's ResourceInfo, sets the result to Open
 * and hides the dialog. ShowDlg resets the result before showing, so each showing starts as
 * cancelled.
 */
package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Lets the user choose one resource of the views: a resource chooser with Open and Cancel.
 * Its type limits what is listed: 3 maps, 4 images, others everything. showDlg gives 1 for
 * Open, 0 for Cancel.
 */
public class OpenDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	public static final int OPEN_SELECTED = 1;
	public static final int CANCEL_SELECTED = 0;

	private ResourceChooser _rc;
	private int _selection = CANCEL_SELECTED;
	private ResourceInfo _selected;

	public OpenDialog(FolderFetcher fetcher) {
		// Type 0 adds no type filter, so every resource is listed, and a null start leaves the
		// starting place to the chooser.
		this(fetcher, 0, null, null);
	}

	public OpenDialog(FolderFetcher fetcher, int type, boolean modal, CoreWnd wnd) {
		this(fetcher, type, wnd, null);
	}

	public OpenDialog(FolderFetcher fetcher, int type, CoreWnd wnd, ViewEntry start) {
		super(wnd, true);
		I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");
		setTitle(i18n.getString("openTitle"));
		_rc = new ResourceChooser(fetcher, this, start);
		Vector types = new Vector();
		if (type == 3)
			types.add("x-cmap/x-storable");
		else if (type == 4)
			types.add("image/*");
		// Any type other than 3 or 4 leaves types empty, so the chooser keeps its own type
		// setting.
		if (!types.isEmpty())
			_rc.setMIMETypes(types);
		final JButton open = new JButton(i18n.getString("open"));
		JButton cancel = new JButton(i18n.getString("cancel"));
		open.addActionListener(e -> choose());
		cancel.addActionListener(e -> setVisible(false));
		_rc.getViewerComponent().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object o = _rc.getViewerComponent().getSelectedValue();
				// A double click on a resource opens it at once; a double click on a folder is
				// left to the chooser.
				if (e.getClickCount() == 2 && o instanceof ViewEntry && !((ViewEntry) o).isDir())
					choose();
			}
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(_rc.getNavigatorComponent());
		top.add(_rc.getParentDirBtn());
		top.add(_rc.getMyViewBtn());
		top.add(_rc.getPlacesViewBtn());
		JScrollPane list = new JScrollPane(_rc.getViewerComponent());
		list.setPreferredSize(new Dimension(380, 220));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(open);
		buttons.add(cancel);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(list, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(open);
		pack();
	}

	private void choose() {
		Object o = _rc.getViewerComponent().getSelectedValue();
		// With no selection, or with a folder selected, Open does nothing and the dialog stays
		// open.
		if (!(o instanceof ViewEntry) || ((ViewEntry) o).isDir())
			return;
		_selected = ((ViewEntry) o).getResourceInfo();
		_selection = OPEN_SELECTED;
		setVisible(false);
	}

	public ResourceChooser getResourceChooser() {
		return _rc;
	}

	/** Shows the folder of the resource. */
	public void go(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
		_rc.go(serverId, folderId);
	}

	/** Shows the dialog and waits: 1 when a resource was chosen, 0 when cancelled. */
	public int showDlg() {
		// Cancel and closing the window never set the result, so after this reset they report 0
		// even when an earlier showing ended with Open.
		_selection = CANCEL_SELECTED;
		setVisible(true);
		return _selection;
	}

	public ResourceInfo getSelectedItem() {
		return _selected;
	}
}

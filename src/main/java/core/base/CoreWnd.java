package core.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import core.event.WndActivatedEvt;
import core.event.WndOpenedEvt;
import core.util.SysUtils;

/**
 * A window of the program. It is not itself a Component: it wraps a CoreFrame that holds the
 * window's menu bar (built from the menus registered for its type), its toolbar and its content
 * pane. The Core creates windows by type with the (Core) constructor.
 */
public class CoreWnd extends CoreCnt {
	/** One toolbar component with its group and its place in the toolbar. */
	public static class ToolbarCompInfo {
		public Component comp;
		public String group;
		int posInView;
		int posInDocType;
		long seq;
	}

	protected Core _core;
	private CoreFrame _frame;
	private JPanel _contentPane = new JPanel(new BorderLayout());
	private JPanel _toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private Vector _toolbarItems = new Vector();
	private boolean _initialized;
	private boolean _opened;
	private boolean _closed;
	private boolean _restrictSizeOnOpen = true;
	private long _seq;

	public CoreWnd(Core core) {
		// The type is null here, and no menus are built until init.
		super(core, null);
		_core = core;
		_frame = new CoreFrame("");
		_frame._parentCoreWnd = this;
		// The close button goes through destroyWnd so close polling can veto it.
		_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		_frame.getContentPane().setLayout(new BorderLayout());
		_frame.getContentPane().add(_toolBar, BorderLayout.NORTH);
		_frame.getContentPane().add(_contentPane, BorderLayout.CENTER);
		_frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent we) {
				// The opened event fires once per window.
				if (!_opened) {
					_opened = true;
					_core.fireWndEvt(CoreWnd.this, new WndOpenedEvt());
				}
			}

			public void windowActivated(WindowEvent we) {
				_core.fireWndEvt(CoreWnd.this, new WndActivatedEvt());
			}

			public void windowClosing(WindowEvent we) {
				_core.destroyWnd(CoreWnd.this);
			}
		});
	}

	/** Builds the window's menu bar; later calls only rebuild it. */
	public void init(boolean muted) {
		_initialized = true;
		rebuildMenus();
	}

	void rebuildMenus() {
		// Rebuilds requested before init or without a Core do nothing.
		if (!_initialized || _cntCore == null)
			return;
		JMenuBar bar = new JMenuBar();
		buildMenus(bar);
		_frame.setJMenuBar(bar);
		_frame.validate();
	}

	/** Closes the frame; the Core calls this once the close polling agreed. */
	public void destroy() {
		// This does not unlist the window from the Core; destroyWnd does that.
		_closed = true;
		_frame.setVisible(false);
		_frame.dispose();
	}

	public boolean isClosed() {
		return _closed;
	}

	public JComponent getContentPane() {
		return _contentPane;
	}

	public JFrame getFrame() {
		return _frame;
	}

	public JFrame getDialogParentFrame() {
		return _frame;
	}

	public String getTitle() {
		return _frame.getTitle();
	}

	public void setTitle(String title) {
		_frame.setTitle(title);
	}

	public void setIcon(Image image) {
		_frame.setIconImage(image);
	}

	public void setSize(int w, int h) {
		_frame.setSize(w, h);
	}

	public void setLocation(int x, int y) {
		_frame.setLocation(x, y);
	}

	public Point getLocation() {
		return _frame.getLocation();
	}

	public void pack() {
		_frame.pack();
	}

	/** Whether the window is made to fit the screen's usable area when it first shows (the default). */
	public void restrictSizeToVisibleAreaOnOpen(boolean restrict) {
		_restrictSizeOnOpen = restrict;
	}

	public void setVisible(boolean visible) {
		if (visible && !_opened && _restrictSizeOnOpen)
			_frame.setBounds(_frame.getBounds().intersection(SysUtils.getScreenContaining(_frame.getLocation()).rUsableBnds));
		_frame.setVisible(visible);
	}

	public boolean isShowing() {
		return _frame.isShowing();
	}

	public void toFront() {
		_frame.toFront();
	}

	public void addWindowListener(WindowListener listener) {
		_frame.addWindowListener(listener);
	}

	public void addToolBarItem(Component comp, int posInView, int posInDocType) {
		addToolBarItem(comp, posInView, posInDocType, 0, null);
	}

	/** Adds a toolbar component, placed by its position in the view, then in the document type. */
	public synchronized void addToolBarItem(Component comp, int posInView, int posInDocType, int minWidthFlag, String group) {
		ToolbarCompInfo info = new ToolbarCompInfo();
		info.comp = comp;
		// A null group is stored as "", so removeToolBarItems("") removes such items.
		info.group = group == null ? "" : group;
		info.posInView = posInView;
		info.posInDocType = posInDocType;
		info.seq = _seq++;
		_toolbarItems.add(info);
		// By view position, then document-type position, then addition order. For example, (1,5),
		// (0,9), (1,2) lay out as (0,9), (1,2), (1,5).
		Collections.sort(_toolbarItems, new Comparator() {
			public int compare(Object a, Object b) {
				ToolbarCompInfo x = (ToolbarCompInfo) a, y = (ToolbarCompInfo) b;
				if (x.posInView != y.posInView)
					return x.posInView < y.posInView ? -1 : 1;
				if (x.posInDocType != y.posInDocType)
					return x.posInDocType < y.posInDocType ? -1 : 1;
				return x.seq < y.seq ? -1 : 1;
			}
		});
		layoutToolBar();
	}

	public synchronized void removeToolBarItem(Component comp) {
		// Runs backwards so removals do not shift unvisited indexes. Every entry of the component
		// is removed.
		for (int i = _toolbarItems.size() - 1; i >= 0; i--)
			if (((ToolbarCompInfo) _toolbarItems.get(i)).comp == comp)
				_toolbarItems.remove(i);
		layoutToolBar();
	}

	public synchronized void removeToolBarItems(String group) {
		for (int i = _toolbarItems.size() - 1; i >= 0; i--)
			if (((ToolbarCompInfo) _toolbarItems.get(i)).group.equals(group))
				_toolbarItems.remove(i);
		layoutToolBar();
	}

	public synchronized Enumeration getToolBarItems() {
		return ((Vector) _toolbarItems.clone()).elements();
	}

	private void layoutToolBar() {
		// The toolbar is refilled from scratch after every change.
		_toolBar.removeAll();
		for (Enumeration e = _toolbarItems.elements(); e.hasMoreElements();)
			_toolBar.add(((ToolbarCompInfo) e.nextElement()).comp);
		_toolBar.revalidate();
		_toolBar.repaint();
	}
}

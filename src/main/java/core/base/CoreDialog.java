package core.base;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;

/**
 * A dialog owned by a CoreWnd's frame (or by no frame when the window is null).
 */
public class CoreDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected CoreWnd _parent;

	public CoreDialog(CoreWnd parent) {
		this(parent, "", false);
	}

	public CoreDialog(CoreWnd parent, boolean modal) {
		this(parent, "", modal);
	}

	public CoreDialog(CoreWnd parent, String title, boolean modal) {
		// A null window gives a dialog with no owner frame.
		super(parent == null ? (Frame) null : parent.getFrame(), title, modal);
		_parent = parent;
	}

	public CoreWnd getParentWnd() {
		return _parent;
	}

	/** Centres the dialog over its window, or on the screen when it has none. */
	public void centerOnCoreWnd() {
		// A hidden window counts as none.
		if (_parent == null || !_parent.isShowing()) {
			setLocationRelativeTo(null);
			return;
		}
		Rectangle r = _parent.getFrame().getBounds();
		// For example, a frame at x 100 with width 800 and a dialog 200 wide gives x = 100 + 300 =
		// 400.
		setLocation(new Point(r.x + (r.width - getWidth()) / 2, r.y + (r.height - getHeight()) / 2));
	}
}

package core.base;

import javax.swing.JFrame;

/**
 * The frame that shows a CoreWnd on the screen.
 */
public class CoreFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the CoreWnd constructor.
	 */
	CoreWnd _parentCoreWnd;

	public CoreFrame(String title) {
		super(title);
	}

	/** The window this frame shows, or null for a frame of its own. */
	public CoreWnd getParentCoreWnd() {
		return _parentCoreWnd;
	}
}

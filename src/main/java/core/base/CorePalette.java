package core.base;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * A floating tool window. All palettes can be hidden and brought back together, as a full screen
 * presentation does.
 */
public class CorePalette extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Every palette stays listed from construction until dispose.
	 */
	private static Vector _palettes = new Vector();
	private static boolean _enabled = true;
	/**
	 * The last visibility asked for, so enablePalettes(true) can restore it.
	 */
	private boolean _wanted;

	public CorePalette(Frame owner, String title) {
		super(owner, title, false);
		_palettes.add(this);
	}

	public void setVisible(boolean visible) {
		_wanted = visible;
		// While palettes are disabled, a show request is remembered but not carried out.
		super.setVisible(visible && _enabled);
	}

	public void dispose() {
		_palettes.remove(this);
		super.dispose();
	}

	/** Hides every palette, or shows again those that were showing. */
	public static void enablePalettes(boolean enable) {
		_enabled = enable;
		for (Enumeration e = ((Vector) _palettes.clone()).elements(); e.hasMoreElements();) {
			CorePalette p = (CorePalette) e.nextElement();
			p.setVisible(p._wanted);
		}
	}
}

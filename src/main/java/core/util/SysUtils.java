package core.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import core.base.CoreFrame;

/**
 * Small helpers for the platform: key codes and strokes from bundle strings, mouse modifiers,
 * dialog placement, screens, string comparison and dropped URLs.
 */
public class SysUtils {
	/**
	 * The values that currentOS() returns.
	 */
	public static final int OS_WINDOWS = 1;
	public static final int OS_MAC = 2;
	public static final int OS_UNIX = 3;

	/** The key code of "N", "VK_N" or "DELETE"; 0 when the string names no key. */
	public static int getKeyCode(String key) {
		if (key == null || key.trim().length() == 0)
			return 0;
		// Case is ignored and the VK_ prefix is optional: "n", "VK_N" and "vk_n" all give
		// KeyEvent.VK_N.
		key = key.trim().toUpperCase();
		if (key.startsWith("VK_"))
			key = key.substring(3);
		try {
			// Looked up by field name on KeyEvent, so any VK_ constant name works, such as
			// "DELETE".
			return KeyEvent.class.getField("VK_" + key).getInt(null);
		} catch (Exception xcp) {
			// A single character with no such field, such as an accented letter, falls back to its
			// extended key code; longer unknown names give 0.
			return key.length() == 1 ? KeyEvent.getExtendedKeyCodeForChar(key.charAt(0)) : 0;
		}
	}

	/** The key stroke of a string like "ctrl N" ("menu" stands for the platform's shortcut key); null when it names none. */
	public static KeyStroke getKeyStroke(String stroke) {
		if (stroke == null || stroke.trim().length() == 0)
			return null;
		String menu = metaMask() == InputEvent.META_DOWN_MASK ? "meta" : "ctrl";
		// Whole words only: "menu N" becomes "meta N" on macOS and "ctrl N" elsewhere; a string
		// KeyStroke cannot parse gives null.
		return KeyStroke.getKeyStroke(stroke.trim().replaceAll("\\bmenu\\b", menu));
	}

	/** The modifier of menu shortcuts on this platform. */
	public static int metaMask() {
		return currentOS() == OS_MAC ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
	}

	public static int currentOS() {
		// Any name that starts with neither windows nor mac, an empty one included, counts as
		// Unix.
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows"))
			return OS_WINDOWS;
		return os.startsWith("mac") ? OS_MAC : OS_UNIX;
	}

	/** Kept for the callers that open a file chooser; this platform needs nothing done first. */
	public static void HandlePossibleJFileChooserBug() {
	}

	public static boolean anyModifiers(MouseEvent e) {
		// On a right click the meta bit is not counted, so a plain right click does not count as
		// modified.
		return (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | (isRightClick(e) ? 0 : InputEvent.META_DOWN_MASK))) != 0;
	}

	public static boolean isRightClick(MouseEvent e) {
		return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
	}

	/** A click that adds to the selection: with shift or the shortcut key held. */
	public static boolean isMultiSelect(MouseEvent e) {
		// The shortcut key is command on macOS and control elsewhere.
		return (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | metaMask())) != 0;
	}

	public static void centerDialog(Window dlg) {
		dlg.setLocationRelativeTo(dlg.getOwner());
	}

	public static void centerDialog(Window dlg, Frame frame) {
		dlg.setLocationRelativeTo(frame);
	}

	/** Compares two strings that may be null; 0 when equal. */
	public static int compareStrings(String a, String b) {
		// Null sorts before any string, and two nulls are equal.
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		return a.compareTo(b);
	}

	public static int compareToIgnoreCase(String a, String b) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		return a.compareToIgnoreCase(b);
	}

	/** The local files named by the file: URLs in a URL list; empty when there are none. */
	public static List getFilesInURL(String urls) {
		Vector files = new Vector();
		// One URL per line, as in a text/uri-list; lines that are not file: URLs are skipped.
		for (StringTokenizer st = new StringTokenizer(urls, "\r\n"); st.hasMoreTokens();) {
			String url = st.nextToken().trim();
			if (!url.startsWith("file:"))
				continue;
			try {
				files.add(new File(new URI(url)));
			} catch (Exception xcp) {
				// When the text is no valid URI or File rejects it, what follows "file:" is taken
				// as the path: "file:/tmp/a b" gives /tmp/a b.
				files.add(new File(url.substring(5)));
			}
		}
		return files;
	}

	/** The URL (or URL list) carried by a dropped transferable, or null. */
	public static String getURLInTransferable(Transferable t) {
		try {
			// The URI list is tried first, as it names every dropped item; a plain string is the
			// fallback.
			DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
			if (t.isDataFlavorSupported(uriList))
				return (String) t.getTransferData(uriList);
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
				return ((String) t.getTransferData(DataFlavor.stringFlavor)).trim();
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		return null;
	}

	/** The CoreWnd whose frame holds the component, else its window. */
	public static Object getParentWindow(Component comp) {
		Window w = comp instanceof Window ? (Window) comp : SwingUtilities.getWindowAncestor(comp);
		// A window that is not a CoreFrame with a CoreWnd is returned as it is, hence the Object
		// result.
		if (w instanceof CoreFrame && ((CoreFrame) w).getParentCoreWnd() != null)
			return ((CoreFrame) w).getParentCoreWnd();
		return w;
	}

	/** The usable area of the screen that holds the point, or of the main screen. */
	public static ScreenInfo getScreenContaining(Point pt) {
		// When headless there are no screens to ask, so a 1024 by 768 area at the origin is
		// returned.
		if (GraphicsEnvironment.isHeadless())
			return new ScreenInfo(new Rectangle(0, 0, 1024, 768));
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		// Starts with the first screen, which is the result when no screen holds the point; a
		// later screen that holds it wins.
		GraphicsConfiguration gc = screens[0].getDefaultConfiguration();
		for (int i = 0; i < screens.length; i++)
			if (screens[i].getDefaultConfiguration().getBounds().contains(pt))
				gc = screens[i].getDefaultConfiguration();
		Rectangle r = gc.getBounds();
		Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		// Task bars are cut off: bounds 0,0,1920,1080 with a bottom inset of 40 give
		// 0,0,1920,1040.
		return new ScreenInfo(new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right, r.height - in.top - in.bottom));
	}
}

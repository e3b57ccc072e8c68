package nlk.resourceViewers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import core.base.Core;
import nlk.base.ResourceInfo;

/**
 * The window type "GenericResWnd": a resource window that shows one viewer component, scrolled,
 * with File/Close and Edit/Find in Views (added by DefaultResourceViewerMod).
 */
public class GenericResWnd extends ResourceWnd {
	public GenericResWnd(Core core) {
		super(core);
	}

	/** A new hidden window of this type showing comp for ri, sized to comp within the screen. */
	public static GenericResWnd createWithComponent(Core core, JComponent comp, ResourceInfo ri) throws Exception {
		// The window comes from the core as the registered "GenericResWnd" type, created hidden
		// (false). The caller shows it.
		GenericResWnd wnd = (GenericResWnd) core.createWnd("GenericResWnd", false);
		wnd.setResourceInfo(ri);
		// With no ResourceInfo, or one without a name, the title is empty rather than "null".
		wnd.setTitle(ri == null || ri.getResourceName() == null ? "" : ri.getResourceName());
		// The scroll pane lets a component larger than the window still be reached.
		wnd.getContentPane().add(new JScrollPane(comp), BorderLayout.CENTER);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension pref = comp.getPreferredSize();
		// The window is the preferred size plus room for the frame and scroll bars, at most 4/5 of
		// the screen and at least 300x200. For example, a 1000-wide component on a 1920 screen
		// gives min(1040, 1536) = 1040, and a 100-wide one gives 300.
		int w = Math.max(300, Math.min(pref.width + 40, screen.width * 4 / 5));
		int h = Math.max(200, Math.min(pref.height + 100, screen.height * 4 / 5));
		wnd.setSize(w, h);
		// The window is centred. On a screen smaller than the 300x200 minimum, the origin is
		// clamped to 0 so the title bar stays on screen.
		wnd.setLocation(Math.max(0, (screen.width - w) / 2), Math.max(0, (screen.height - h) / 2));
		return wnd;
	}
}

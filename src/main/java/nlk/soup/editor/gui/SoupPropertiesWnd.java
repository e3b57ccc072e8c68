package nlk.soup.editor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import core.base.Core;

import nlk.resourceViewers.ResourceWnd;

/**
 * The window type "SoupPropertiesWnd": shows the properties panel of a soup, to create a new
 * soup (mode 0) or to edit one (mode 1, titled with its name).
 */
public class SoupPropertiesWnd extends ResourceWnd {
	private SoupPropertiesPanel _panel;

	public SoupPropertiesWnd(Core core) {
		super(core);
	}

	public static String getStaticWndType() {
		return "SoupPropertiesWnd";
	}

	public String getContainerType() {
		return getStaticWndType();
	}

	public void setWndMode(int mode, String soupName) {
		// Every mode other than create gets the edit title. A null name leaves the name out of it.
		setTitle(mode == SoupPropertiesPanel.CREATE_SOUP_MODE ? "New Knowledge Soup" : "Knowledge Soup " + (soupName == null ? "" : soupName));
	}

	/** Puts the panel in the window and sizes the window to it, centred on the screen. */
	public void setSoupPropertiesComponent(SoupPropertiesPanel panel) {
		// Removes the previous panel so the window holds only one.
		if (_panel != null)
			getContentPane().remove(_panel);
		_panel = panel;
		getContentPane().add(panel, BorderLayout.CENTER);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		pack();
		// The width is pack's preferred width, capped at the screen's. The height is 760, or the
		// screen height less 40 when that is smaller: on a 768-pixel-high screen, 728.
		int w = Math.min(getFrame().getWidth(), screen.width), h = Math.min(760, screen.height - 40);
		setSize(w, h);
		// Centred, and never placed past the left or top edge.
		setLocation(Math.max(0, (screen.width - w) / 2), Math.max(0, (screen.height - h) / 2));
	}

	public SoupPropertiesPanel getSoupPropertiesPanel() {
		return _panel;
	}
}

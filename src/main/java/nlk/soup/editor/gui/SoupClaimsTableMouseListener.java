package nlk.soup.editor.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hands the clicks on the soup's claims table to the panel (a double click shows the claim's
 * publishers or the publisher's claims).
 */
public class SoupClaimsTableMouseListener extends MouseAdapter {
	private SoupPropertiesPanel _panel;

	public SoupClaimsTableMouseListener(SoupPropertiesPanel panel) {
		_panel = panel;
	}

	public void mouseClicked(MouseEvent evt) {
		// All handling, double clicks included, is left to the panel.
		_panel.handleSoupClaimsMouseClicked(evt);
	}
}

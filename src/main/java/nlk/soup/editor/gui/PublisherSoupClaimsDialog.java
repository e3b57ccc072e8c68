/*
 * Shows one user's claims in a modal dialog with only an OK button. The user id appears above a
 * scrolling list of the given Vector, such as the one SoupClaimsTableModel.getClaimsForUseridAt
 * returns.
 */
package nlk.soup.editor.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import core.base.CoreWnd;

/**
 * Lists the claims one user published in a soup.
 */
public class PublisherSoupClaimsDialog extends SoupDialog {
	private static final long serialVersionUID = 1L;

	public PublisherSoupClaimsDialog(CoreWnd parent, String userid, Vector claims) {
		super(parent, null);
		setTitle(text("soupClaimsLabel", "Claims") + " - " + userid);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.add(new JLabel(userid), BorderLayout.NORTH);
		// JList's default renderer shows each element's toString, so a SoupProposition appears as
		// its three parts joined by spaces.
		JScrollPane list = new JScrollPane(new JList(claims));
		list.setPreferredSize(new java.awt.Dimension(420, 180));
		panel.add(list, BorderLayout.CENTER);
		build(panel, false);
	}
}

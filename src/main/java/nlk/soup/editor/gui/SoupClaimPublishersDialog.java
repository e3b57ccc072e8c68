/*
 * Shows, for one claim, the user ids of its publishers in a scrolling list below the claim's text.
 * The dialog has only an OK button.
 */
package nlk.soup.editor.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import core.base.CoreWnd;

import nlk.soup.common.SoupProposition;

/**
 * Lists the users who published a claim of a soup.
 */
public class SoupClaimPublishersDialog extends SoupDialog {
	private static final long serialVersionUID = 1L;

	public SoupClaimPublishersDialog(CoreWnd parent, SoupProposition claim, Vector publishers) {
		super(parent, null);
		setTitle(text("publisherColumnHeading", "Published By"));
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		// Calls claim.toString(), so the claim must not be null; the label reads "concept linking
		// phrase concept".
		panel.add(new JLabel(claim.toString()), BorderLayout.NORTH);
		JScrollPane list = new JScrollPane(new JList(publishers));
		list.setPreferredSize(new java.awt.Dimension(320, 160));
		panel.add(list, BorderLayout.CENTER);
		build(panel, false);
	}
}

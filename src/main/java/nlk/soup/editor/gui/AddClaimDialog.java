package nlk.soup.editor.gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import core.base.CoreWnd;

import nlk.soup.common.SoupProposition;

/**
 * Asks for a claim to publish in a soup: a proposition "concept - linking phrase - concept".
 * showDlg() answers 2 when cancelled; getProposition() is null unless all three parts are given.
 */
public class AddClaimDialog extends SoupDialog {
	private static final long serialVersionUID = 1L;

	private JTextField _concept1 = new JTextField(24);
	private JTextField _linkingPhrase = new JTextField(24);
	private JTextField _concept2 = new JTextField(24);

	/** modal: whether the dialog blocks its window until closed (the soup editor's always do). */
	public AddClaimDialog(CoreWnd parent, boolean modal) {
		super(parent, null);
		setModal(modal);
		// Reuses the button's label as the title, dropping its "...".
		setTitle(text("addClaimButton", "Add Claim").replace("...", ""));
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
		panel.add(new JLabel("Concept:"));
		panel.add(_concept1);
		panel.add(new JLabel("Linking phrase:"));
		panel.add(_linkingPhrase);
		panel.add(new JLabel("Concept:"));
		panel.add(_concept2);
		build(panel, true);
	}

	public SoupProposition getProposition() {
		// All three parts are required, and blank fields count as empty. OK never checks this, so
		// callers must handle null.
		String c1 = _concept1.getText().trim(), lp = _linkingPhrase.getText().trim(), c2 = _concept2.getText().trim();
		if (c1.length() == 0 || lp.length() == 0 || c2.length() == 0)
			return null;
		return new SoupProposition(c1, lp, c2);
	}
}

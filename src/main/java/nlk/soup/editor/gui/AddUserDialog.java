/*
 * Asks for a user id and a membership kind in a modal dialog. It offers a text field and two radio
 * buttons, with Permanent Member selected at first. When OK is pressed, SoupDialog calls accept,
 * which keeps the dialog open and shows an error while the trimmed id is empty. After showDlg
 * answers 1, getUserid and isPermanentMember give the choice.
 */
package nlk.soup.editor.gui;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import core.base.CoreWnd;

/**
 * Asks for a user to add to a soup: the user id and whether it becomes a permanent member or a
 * visiting contributor. showDlg() answers 2 when cancelled.
 */
public class AddUserDialog extends SoupDialog {
	private static final long serialVersionUID = 1L;

	private JTextField _userid = new JTextField(20);
	private JRadioButton _permanent;
	private JRadioButton _visiting;

	public AddUserDialog(CoreWnd parent) {
		super(parent, null);
		setTitle(text("addUserButton", "Add User").replace("...", ""));
		_permanent = new JRadioButton(text("permanentMemberColumnHeading", "Permanent Member"), true);
		_visiting = new JRadioButton(text("visitingContributorColumnHeading", "Visiting Contributor"));
		// The group makes the buttons exclusive, so isPermanentMember returning false means
		// Visiting Contributor was chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(_permanent);
		group.add(_visiting);
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
		panel.add(new JLabel(text("useridColumnHeading", "User ID") + ":"));
		panel.add(_userid);
		panel.add(_permanent);
		panel.add(_visiting);
		build(panel, true);
	}

	/**
	 * A false answer leaves the dialog shown and its answer still Cancel. An id of only spaces is
	 * trimmed to "" and refused.
	 */
	boolean accept() {
		if (getUserid().length() > 0)
			return true;
		JOptionPane.showMessageDialog(this, text("addUserErrorMessage", "Please enter a user ID."), text("addUserErrorTitle", "Unable to Add User"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	public String getUserid() {
		return _userid.getText().trim();
	}

	public boolean isPermanentMember() {
		return _permanent.isSelected();
	}
}

/*
 * init must run before the dialog is shown: it loads the properties into the fields, builds the
 * grid and buttons, and packs the dialog. OK and Cancel both store a status and hide the dialog.
 * The caller then reads getReturnStatus and, when the user accepted, getProperties and
 * getEMailNotification, which read the widgets' current values.
 */
package nlk.dtclient.gui.windows;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import core.base.CoreDialog;

import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.utils.Utils;

/**
 * Edits a discussion thread's properties (days until the thread and its messages expire, 0 for
 * never; whether posting needs an account) and the user's e-mail notification, when known.
 * The return status is 1 when the user accepted.
 */
public class DTPropertiesDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The position of each choice is its notification code: index 0, 1 and 2 equal
	 * Utils.NOTIFY_NONE, NOTIFY_EACH_MESSAGE and NOTIFY_DAILY.
	 */
	private static final String[] NOTIFICATIONS = { "No e-mail", "An e-mail for each message", "A daily e-mail" };

	/**
	 * Both spinners hold whole days from 0 to 3650 in steps of 1, starting at 0, which the labels
	 * show as never.
	 */
	private JSpinner _expiration = new JSpinner(new SpinnerNumberModel(0, 0, 3650, 1));
	private JSpinner _messageExpiration = new JSpinner(new SpinnerNumberModel(0, 0, 3650, 1));
	private JCheckBox _registration = new JCheckBox("Only registered users may post");
	private JComboBox _notification = new JComboBox(NOTIFICATIONS);
	/**
	 * Only close sets this, so it stays 0, read as not accepted, unless OK was pressed.
	 */
	private int _returnStatus;

	public DTPropertiesDialog(DTWnd parent, boolean modal) {
		super(parent, "Discussion Thread Properties", modal);
	}

	/** Fills the fields; emailNotification -1 means unknown (the choice is then not offered). */
	public void init(DTProperties properties, int emailNotification) {
		_expiration.setValue(Integer.valueOf(properties.getExpiration()));
		_messageExpiration.setValue(Integer.valueOf(properties.getMessageExpiration()));
		_registration.setSelected(properties.isRegistrationRequired());
		JPanel fields = new JPanel(new GridLayout(0, 2, 8, 5));
		fields.add(new JLabel("Days until the thread expires (0: never):"));
		fields.add(_expiration);
		fields.add(new JLabel("Days until a message expires (0: never):"));
		fields.add(_messageExpiration);
		fields.add(_registration);
		// The empty label fills the cell beside the checkbox, so the next label starts a new row
		// of the two-column grid.
		fields.add(new JLabel(""));
		if (emailNotification >= 0) {
			// Values above the last index are clamped to it; for example, 5 selects index 2, the
			// daily e-mail.
			_notification.setSelectedIndex(Math.min(emailNotification, NOTIFICATIONS.length - 1));
			fields.add(new JLabel("E-mail notification:"));
			fields.add(_notification);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> close(1));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> close(0));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel panel = new JPanel(new BorderLayout(0, 11));
		panel.setBorder(new EmptyBorder(13, 13, 13, 13));
		panel.add(fields, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	private void close(int status) {
		_returnStatus = status;
		// The dialog is hidden, not disposed, so the getters can still read its widgets after a
		// modal show returns.
		setVisible(false);
	}

	public int getReturnStatus() {
		return _returnStatus;
	}

	public DTProperties getProperties() {
		return new DTProperties(((Integer) _expiration.getValue()).intValue(), ((Integer) _messageExpiration.getValue()).intValue(), _registration.isSelected());
	}

	public int getEMailNotification() {
		int i = _notification.getSelectedIndex();
		// When the choice was not offered, the combo box keeps its first item, so the result is
		// NOTIFY_NONE.
		return i == 1 ? Utils.NOTIFY_EACH_MESSAGE : i == 2 ? Utils.NOTIFY_DAILY : Utils.NOTIFY_NONE;
	}
}

/*
 * Shows a list of messages, one per row in a scrolling list, in a dialog titled "Changes not
 * saved" with a Close button under it. showDlg positions the dialog, shows it and then disposes
 * it.
 */
package nlk.soup.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import core.base.CoreDialog;
import core.base.CoreWnd;

/**
 * Lists the errors of a soup's changes that could not be saved (one message each), until the
 * user closes it.
 */
public class ExceptionsDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	public ExceptionsDialog(CoreWnd parent, java.util.Vector messages) {
		super(parent, "Changes not saved", true);
		JPanel panel = new JPanel(new BorderLayout(0, 11));
		panel.setBorder(new EmptyBorder(13, 13, 13, 13));
		JList list = new JList(messages);
		list.setFont(SoupUtils.LARGE_FONT);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		JButton close = new JButton("Close");
		// Close only hides the dialog; showDlg releases it once setVisible returns.
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttons.add(close);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(520, 260);
	}

	public void showDlg() {
		centerOnCoreWnd();
		setVisible(true);
		dispose();
	}
}

/*
 * Builds an unowned dialog that shows a one-line message above an optional wrapped, read-only
 * text, and closes itself on OK, on Enter or from the close box.
 */
package nlk.autolayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A small message dialog with an OK button: a title, a short message and, optionally, a longer
 * text below it. Shown with show(), centred on the screen.
 */
public class MsgDialog extends JDialog {

	/**
	 * Short form with no long text.
	 */
	public MsgDialog(String title, String msg, boolean modal) {
		this(title, msg, null, modal);
	}

	public MsgDialog(String title, String shortMsg, String longMsg, boolean modal) {
		// The Frame cast selects the JDialog(Frame, String, boolean) constructor and gives the
		// dialog no owner window.
		super((java.awt.Frame) null, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel p = new JPanel(new BorderLayout(0, 8));
		p.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		p.add(new JLabel(shortMsg), BorderLayout.NORTH);
		// With a null longMsg, only the label and the button appear.
		if (longMsg != null) {
			JTextArea ta = new JTextArea(longMsg, 6, 40);
			ta.setEditable(false);
			ta.setLineWrap(true);
			ta.setWrapStyleWord(true);
			p.add(new JScrollPane(ta), BorderLayout.CENTER);
		}
		JButton ok = new JButton(AutolayoutDialog.intl("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel b = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		b.add(ok);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(b, BorderLayout.SOUTH);
		// Makes Enter press OK, which disposes the dialog.
		getRootPane().setDefaultButton(ok);
		pack();
		// This runs after pack so the final size is known; a null argument centres the dialog on
		// the screen.
		setLocationRelativeTo(null);
	}
}

package nlk.soup.editor.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

/**
 * The frame of the soup editor's small modal dialogs: a content above OK (and Cancel) buttons.
 * showDlg() answers 1 for OK and 2 for Cancel.
 */
class SoupDialog extends CoreDialog {
	private static final long serialVersionUID = 1L;

	static final int OK = 1;
	static final int CANCEL = 2;

	protected I18N _i18n = new I18N("nlk.soup.editor.gui.encodings.SoupPropertiesPanel");
	/**
	 * Starts as Cancel, so closing the window from its frame also answers 2.
	 */
	private int _answer = CANCEL;

	SoupDialog(CoreWnd parent, String title) {
		super(parent, title, true);
	}

	/** The text of key in the panel's bundle, else the English default. */
	String text(String key, String dflt) {
		return _i18n.containsKey(key) ? _i18n.getString(key) : dflt;
	}

	void build(JComponent content, boolean withCancel) {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 11, 0));
		JButton ok = new JButton(text("okButton", "OK"));
		ok.addActionListener(e -> {
			// OK closes only when accept agrees; a subclass keeps the dialog open by returning
			// false.
			if (accept()) {
				_answer = OK;
				setVisible(false);
			}
		});
		buttons.add(ok);
		if (withCancel) {
			JButton cancel = new JButton(text("cancelButton", "Cancel"));
			cancel.addActionListener(e -> setVisible(false));
			buttons.add(cancel);
		}
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		JPanel panel = new JPanel(new BorderLayout(0, 11));
		panel.setBorder(new EmptyBorder(13, 13, 13, 13));
		panel.add(content, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	/** Whether OK may close the dialog. */
	boolean accept() {
		return true;
	}

	public int showDlg() {
		centerOnCoreWnd();
		setVisible(true);
		// Disposed after one showing; make a new dialog to ask again.
		dispose();
		return _answer;
	}
}

package nlk.findTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modeless Find dialog: the text to find, Find Next (also Enter) and Close. Find Next asks
 * the FindToolMod to find the next node whose label holds the text, off the Swing thread since
 * the module waits for the view to be centred.
 */
public class FindToolDlg extends JDialog {
	protected FindToolMod _mod;
	protected JTextField _findWhat;
	protected JButton _findNextBtn, _closeBtn;

	public FindToolDlg(JFrame parent, FindToolMod mod) {
		super(parent, FindToolMod.intl("Find"), false);
		_mod = mod;
		// Closing only hides the dialog, so it can be shown again with the same text.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		_findWhat = new JTextField(24);
		_findNextBtn = new JButton(FindToolMod.intl("Find_Next"));
		_closeBtn = new JButton(FindToolMod.intl("Close"));
		ActionListener find = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		};
		// Enter in the field and the Find Next button share one listener, so both do the same
		// search.
		_findWhat.addActionListener(find);
		_findNextBtn.addActionListener(find);
		_closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel top = new JPanel(new BorderLayout(6, 0));
		top.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		top.add(new JLabel(FindToolMod.intl("Find_What")), BorderLayout.WEST);
		top.add(_findWhat, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_closeBtn);
		buttons.add(_findNextBtn);
		getContentPane().add(top, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public String getSearchText() {
		return _findWhat.getText();
	}

	public void setSearchText(String s) {
		// A null text is shown as an empty field.
		_findWhat.setText(s == null ? "" : s);
	}

	protected void findNext() {
		// Blank or all-space text starts no search and no thread.
		if (getSearchText().trim().length() == 0)
			return;
		// Each Find Next gets its own thread, so the Swing thread stays free while the module
		// waits for the view to be centred.
		Thread t = new Thread("FindToolDlg-FindNext") {
			public void run() {
				_mod.doFind(FindToolMod.FIND_NEXT);
			}
		};
		t.start();
	}
}

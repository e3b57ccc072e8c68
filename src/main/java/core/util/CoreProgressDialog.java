package core.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import core.base.CoreWnd;

/**
 * A small window that shows a task's progress in two lines of text over a running bar, with a
 * cancel button once a cancel listener is added.
 */
public class CoreProgressDialog extends JDialog implements ProgressReporter {
	private static final long serialVersionUID = 1L;

	private JLabel _upper = new JLabel();
	private JLabel _lower = new JLabel();
	private JButton _cancel;
	/**
	 * Set on the Swing event thread and read by the task's thread, hence volatile.
	 */
	private volatile boolean _aborted;

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int nrBars, CoreWnd parent, boolean indeterminate) {
		this(title, upperMsg, lowerMsg, nrBars, parent, indeterminate, 0, 0, "Cancel");
	}

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int nrBars, CoreWnd parent, boolean indeterminate, int min, int max, String stopLabel) {
		// Not modal, so showing it does not block the task it reports on; a null parent gives a
		// dialog with no owner.
		super(parent == null ? null : parent.getFrame(), title, false);
		_upper.setText(upperMsg);
		// A null lower line shows as an empty line.
		_lower.setText(lowerMsg == null ? "" : lowerMsg);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		// One column, so the bar sits between the two lines of text.
		JPanel text = new JPanel(new GridLayout(0, 1, 4, 4));
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		text.add(_upper);
		text.add(bar);
		text.add(_lower);
		getContentPane().add(text, BorderLayout.CENTER);
		_cancel = new JButton(stopLabel);
		// Stays hidden until a cancel listener is added; the listener below, which sets the abort
		// flag, is always in place.
		_cancel.setVisible(false);
		_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_aborted = true;
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** Shows the dialog, centred over its owner, without blocking the caller. */
	public void showDialog(int delay, boolean center) {
		showDialog(delay, center, 0);
	}

	public void showDialog(int delay, boolean center, int style) {
		// Queued on the event thread so that it may be called from any thread; a later dispose()
		// is queued behind it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pack();
				// At least 360 pixels wide: a packed width of 250 becomes 360, and one of 400
				// stays 400.
				setSize(Math.max(getWidth(), 360), getHeight());
				setLocationRelativeTo(getOwner());
				setVisible(true);
			}
		});
	}

	public void addCancelActionListener(ActionListener listener) {
		_cancel.addActionListener(listener);
		_cancel.setVisible(true);
	}

	/** True once the user pressed the cancel button. */
	public boolean checkAbort() {
		return _aborted;
	}

	public void updateUpperMessage(String msg) {
		_upper.setText(msg);
	}

	public void updateLowerMessage(String msg) {
		_lower.setText(msg);
	}

	/** Closes the dialog, also when it is closed before it has been shown. */
	public void dispose() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
				// Called by class name, because this class's own dispose() only queues this step.
				CoreProgressDialog.super.dispose();
			}
		});
	}
}

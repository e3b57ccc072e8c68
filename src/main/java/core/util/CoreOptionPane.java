package core.util;

import java.awt.Component;

import javax.swing.JOptionPane;

import core.base.CoreWnd;

/**
 * Message and question dialogs whose parent may be a CoreWnd, a component or nothing.
 */
public class CoreOptionPane {
	private String _title;
	private String _msg;
	private Object _parent;
	private String[] _options;
	private String _initial;

	/** A question with the given buttons, asked when showMessage() is called. */
	public CoreOptionPane(String title, String msg, Object parent, String[] options, String initial) {
		_title = title;
		_msg = msg;
		_parent = parent;
		_options = options;
		_initial = initial;
	}

	/** Asks the question; the answer is the index of the button that closed the dialog. */
	public int showMessage() {
		return showMessage(_parent, _title, _msg, _options, _initial);
	}

	/**
	 * A CoreWnd stands for its frame; anything that is not a component gives null, and the dialog
	 * then has no parent window.
	 */
	private static Component toComponent(Object parent) {
		if (parent instanceof CoreWnd)
			return ((CoreWnd) parent).getFrame();
		return parent instanceof Component ? (Component) parent : null;
	}

	public static void showMessage(String title, String msg, int type) {
		showMessage(null, title, msg, type);
	}

	public static void showMessage(Object parent, String title, String msg, int type) {
		JOptionPane.showMessageDialog(toComponent(parent), msg, title, type);
	}

	/** Asks with the given buttons; the answer is the index of the button that closed the dialog. */
	public static int showMessage(Object parent, String title, String msg, String[] options, String initial) {
		return showMessage(parent, title, msg, options, initial, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * With DEFAULT_OPTION and own buttons, the result is the button's index in options, or -1
	 * (JOptionPane.CLOSED_OPTION) when the dialog is closed without a button.
	 */
	public static int showMessage(Object parent, String title, String msg, String[] options, String initial, int type) {
		return JOptionPane.showOptionDialog(toComponent(parent), msg, title, JOptionPane.DEFAULT_OPTION, type, null, options, initial);
	}

	public static void showMessageDialog(Component parent, Object msg) {
		JOptionPane.showMessageDialog(parent, msg);
	}

	public static void showMessageDialog(Component parent, Object msg, String title, int type) {
		JOptionPane.showMessageDialog(parent, msg, title, type);
	}

	/**
	 * Offers Yes, No and Cancel; the result is the JOptionPane option constant of the choice.
	 */
	public static int showConfirmDialog(Component parent, Object msg) {
		return JOptionPane.showConfirmDialog(parent, msg);
	}
}

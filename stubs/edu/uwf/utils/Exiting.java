package edu.uwf.utils;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Stand-in for outside code that is not served: ends the program after a fatal error, telling
 * the user why (on the console, and in a dialog when there is a screen).
 */
public class Exiting {
	/** The exit status used after a fatal error. */
	public static final int ERROR_STATUS = 1;

	/**
	 * Prints the message, shows it in a dialog when a screen is available, and exits.
	 * @param msg the reason for exiting
	 */
	public static void exitWithMessage(String msg) {
		System.err.println("Exiting: " + msg);
		if (!GraphicsEnvironment.isHeadless()) {
			try {
				JOptionPane.showMessageDialog(null, msg, "Fatal error", JOptionPane.ERROR_MESSAGE);
			} catch (Throwable t) {
				// the message is already on the console
			}
		}
		System.exit(ERROR_STATUS);
	}
}

package nlk.util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A file chooser that keeps the file name typed in a save dialog when the user moves to another
 * folder (a subclass registers it as its own PropertyChangeListener), and that can be shown
 * from any thread.
 */
public class JFileChooserPlus extends JFileChooser implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	/** The name of the last file selected, kept over folder changes. */
	protected String _lastFileName = null;

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			File f = (File) evt.getNewValue();
			// Folders selected in the chooser are ignored, so the kept name is always a file name.
			if (f != null && !f.isDirectory())
				_lastFileName = f.getName();
		} else if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			// Swing clears the name field when the folder changes: put the name back.
			File dir = (File) evt.getNewValue();
			if (getDialogType() == JFileChooser.SAVE_DIALOG && _lastFileName != null && dir != null) {
				File f = getSelectedFile();
				// The new file's parent is the folder just entered, so setting it does not move
				// the chooser to another folder.
				if (f == null || !dir.equals(f.getParentFile()))
					setSelectedFile(new File(dir, _lastFileName));
			}
		}
	}

	/** Shows the chooser as a save dialog on the Swing thread and returns its answer. */
	public static int showSaveDialog_onSwingThread(JFileChooser fc, Component parent) {
		return showOnSwingThread(fc, parent, true);
	}

	/** Shows the chooser as an open dialog on the Swing thread and returns its answer. */
	public static int showOpenDialog_onSwingThread(JFileChooser fc, Component parent) {
		return showOnSwingThread(fc, parent, false);
	}

	protected static int showOnSwingThread(final JFileChooser fc, final Component parent, final boolean save) {
		// An array lets the Runnable hand back its answer. ERROR_OPTION stays if the dialog is
		// never shown.
		final int[] result = new int[] { JFileChooser.ERROR_OPTION };
		Runnable r = new Runnable() {
			public void run() {
				result[0] = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
			}
		};
		// invokeAndWait throws an Error when called on the event dispatch thread, so on that
		// thread the dialog is run directly.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
		return result[0];
	}
}

package nlk.compare.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of the results save dialog: folders and text files (.txt).
 */
public class ResultsFileFilter extends FileFilter {
	protected ComparePanel _panel;

	public ResultsFileFilter(ComparePanel panel) {
		_panel = panel;
	}

	public boolean accept(File f) {
		// Folders always pass so the user can browse into them. The extension check ignores case,
		// and null is refused.
		return f != null && (f.isDirectory() || f.getName().toLowerCase().endsWith(".txt"));
	}

	public String getDescription() {
		return "Text files (*.txt)";
	}
}

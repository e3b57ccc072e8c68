package nlk.triple;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of TripleMod's LifeMap export dialog: folders and .txt/.text files.
 */
public class LifeMapExportFileFilter extends FileFilter {
	/**
	 * The outline, tabbed text and import filters share this description.
	 */
	static final String DESCRIPTION = "Text files (*.txt)";

	protected TripleMod _mod;

	public LifeMapExportFileFilter(TripleMod mod) {
		_mod = mod;
	}

	/** True for a folder or a file named *.txt or *.text (any case). */
	static boolean isTextFile(File f) {
		// A null file is refused before getName is called.
		if (f == null)
			return false;
		// Folders always pass, whatever their name, so the user can browse into them.
		if (f.isDirectory())
			return true;
		// The name is lower-cased, so NOTES.TXT and a.Text match too.
		String name = f.getName().toLowerCase();
		return name.endsWith(".txt") || name.endsWith(".text");
	}

	public boolean accept(File f) {
		return isTextFile(f);
	}

	public String getDescription() {
		return DESCRIPTION;
	}
}

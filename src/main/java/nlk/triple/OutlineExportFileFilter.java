package nlk.triple;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of TripleMod's outline export dialog: folders and .txt/.text files.
 */
public class OutlineExportFileFilter extends FileFilter {
	protected TripleMod _mod;

	public OutlineExportFileFilter(TripleMod mod) {
		_mod = mod;
	}

	public boolean accept(File f) {
		// This is the same rule as the LifeMap export: folders, and .txt or .text files in any
		// case.
		return LifeMapExportFileFilter.isTextFile(f);
	}

	public String getDescription() {
		return LifeMapExportFileFilter.DESCRIPTION;
	}
}

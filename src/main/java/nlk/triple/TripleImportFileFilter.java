package nlk.triple;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of TripleMod's import dialog: folders and plain text files (.txt, .text).
 */
public class TripleImportFileFilter extends FileFilter {
	protected TripleMod _mod;

	public TripleImportFileFilter(TripleMod mod) {
		_mod = mod;
	}

	public boolean accept(File f) {
		// The import accepts the files the exports write: folders, and .txt or .text files in any
		// case.
		return LifeMapExportFileFilter.isTextFile(f);
	}

	public String getDescription() {
		return LifeMapExportFileFilter.DESCRIPTION;
	}
}

package nlk.triple;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of TripleMod's import dialog: folders and plain text files (.txt, .text).
 */
public class TripleModClosure extends FileFilter {
	protected TripleMod _mod;

	public TripleModClosure(TripleMod mod) {
		_mod = mod;
	}

	public boolean accept(File f) {
		return TripleModClosure3.isTextFile(f);
	}

	public String getDescription() {
		return TripleModClosure3.DESCRIPTION;
	}
}

package nlk.triple;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of TripleMod's tabbed text export dialog: folders and .txt/.text files.
 */
public class TripleModClosure5 extends FileFilter {
	protected TripleMod _mod;

	public TripleModClosure5(TripleMod mod) {
		_mod = mod;
	}

	public boolean accept(File f) {
		return TripleModClosure3.isTextFile(f);
	}

	public String getDescription() {
		return TripleModClosure3.DESCRIPTION;
	}
}

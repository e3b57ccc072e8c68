package nlk.htmlexport;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of the web page export dialog: folders and web pages (.html, .htm).
 */
public class WebPageFileFilter extends FileFilter {
	protected HTMLExportMod _mod;

	public WebPageFileFilter(HTMLExportMod mod) {
		_mod = mod;
	}

	public boolean accept(File f) {
		if (f == null)
			return false;
		String name = f.getName().toLowerCase();
		// Folders always pass so the user can move through them. Extensions are matched without
		// regard to case, so "Map.HTML" is accepted.
		return f.isDirectory() || name.endsWith(".html") || name.endsWith(".htm");
	}

	public String getDescription() {
		return "Web pages (*.html, *.htm)";
	}
}

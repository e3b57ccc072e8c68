package nlk.triple;

import nlk.util.JFileChooserPlus;

/**
 * The save dialog of TripleMod's tabbed text export; it keeps the typed file name when the user
 * changes folder.
 */
public class TabbedTextExportChooser extends JFileChooserPlus {
	private static final long serialVersionUID = 1L;

	protected TripleMod _mod;

	public TabbedTextExportChooser(TripleMod mod) {
		_mod = mod;
		// The chooser listens to its own property changes, such as a change of folder.
		addPropertyChangeListener(this);
	}
}

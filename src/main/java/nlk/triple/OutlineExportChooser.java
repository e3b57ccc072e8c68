package nlk.triple;

import nlk.util.JFileChooserPlus;

/**
 * The save dialog of TripleMod's outline export; it keeps the typed file name when the user
 * changes folder.
 */
public class OutlineExportChooser extends JFileChooserPlus {
	private static final long serialVersionUID = 1L;

	protected TripleMod _mod;

	public OutlineExportChooser(TripleMod mod) {
		_mod = mod;
		// The chooser listens to its own property changes, such as a change of folder.
		addPropertyChangeListener(this);
	}
}

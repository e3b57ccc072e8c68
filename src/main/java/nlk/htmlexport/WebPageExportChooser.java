package nlk.htmlexport;

import nlk.util.JFileChooserPlus;

/**
 * The save dialog of the web page export; it keeps the typed file name when the user changes
 * folder.
 */
public class WebPageExportChooser extends JFileChooserPlus {
	private static final long serialVersionUID = 1L;

	protected HTMLExportMod _mod;

	public WebPageExportChooser(HTMLExportMod mod) {
		_mod = mod;
		// The chooser listens to its own property changes; the handling is inherited from
		// JFileChooserPlus.
		addPropertyChangeListener(this);
	}
}

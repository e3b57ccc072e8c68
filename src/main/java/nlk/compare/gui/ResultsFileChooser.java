package nlk.compare.gui;

import nlk.util.JFileChooserPlus;

/**
 * The save dialog for a comparison's results; it keeps the typed file name when the user changes
 * folder.
 */
public class ResultsFileChooser extends JFileChooserPlus {
	private static final long serialVersionUID = 1L;

	protected ComparePanel _panel;

	public ResultsFileChooser(ComparePanel panel) {
		_panel = panel;
		// The chooser hears its own property changes, such as a change of folder.
		addPropertyChangeListener(this);
	}
}

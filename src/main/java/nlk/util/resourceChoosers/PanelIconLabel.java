package nlk.util.resourceChoosers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Lays IconLabels side by side, each button above its label. The grid insets space the cells,
 * the panel insets the panel's border.
 */
public class PanelIconLabel {
	/**
	 * Entries may be null; getPanel skips them.
	 */
	private IconLabel[] _icons;
	private Insets _gridInsets = new Insets(0, 0, 0, 0);
	private Insets _panelInsets = new Insets(0, 0, 0, 0);

	public PanelIconLabel(IconLabel[] icons) {
		_icons = icons;
	}

	public void setGridInsets(int top, int left, int bottom, int right) {
		_gridInsets = new Insets(top, left, bottom, right);
	}

	public void setPanelInsets(int top, int left, int bottom, int right) {
		_panelInsets = new Insets(top, left, bottom, right);
	}

	/** A new panel holding the icons, built with the insets set so far. */
	public JPanel getPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(_panelInsets.top, _panelInsets.left, _panelInsets.bottom, _panelInsets.right));
		GridBagConstraints c = new GridBagConstraints();
		// The same constraints object is reused for every cell; GridBagLayout copies the
		// constraints on each add, so later changes to c do not reach cells already added.
		c.insets = _gridInsets;
		c.anchor = GridBagConstraints.CENTER;
		for (int i = 0; i < _icons.length; i++) {
			// A null icon is skipped, but later icons still take their array index as column.
			if (_icons[i] == null)
				continue;
			// Column i holds the button in row 0 and its label in row 1.
			c.gridx = i;
			c.gridy = 0;
			panel.add(_icons[i].getButton(), c);
			c.gridy = 1;
			panel.add(_icons[i].getLabel(), c);
		}
		return panel;
	}
}

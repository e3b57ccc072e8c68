package nlk.util.resourceChoosers;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * An icon button with the label written under it, as shown in the choosers' row of places.
 */
public class IconLabel {
	private JButton _button;
	private JLabel _label;

	public IconLabel(JButton button, JLabel label) {
		_button = button;
		_label = label;
		_label.setHorizontalAlignment(JLabel.CENTER);
		// Ties the label to the button for accessibility and mnemonics.
		_label.setLabelFor(_button);
	}

	public JButton getButton() {
		return _button;
	}

	public JLabel getLabel() {
		return _label;
	}
}

/*
 * Offers two exclusive radio buttons that choose whether the layout applies to the whole map or
 * only to the selection, and copies that choice to and from an AutolayoutParameters object. The
 * whole-map option stays selected until parameters are loaded.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LayoutSelOnlyPanel extends JPanel implements ALDlgPanel {
	protected JRadioButton _selOnly, _allCmap;

	/**
	 * Constructor
	 */
	public LayoutSelOnlyPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints blueprint = new GridBagConstraints();

		try {
			_selOnly = new JRadioButton(intl("apply_to_selection_only"));
			_selOnly.setIconTextGap(8);
			_selOnly.setFont(AutolayoutDialog.DLG_FONT);
			_selOnly.setBorder(AutolayoutDialog.NO_BORDER);
			_allCmap = new JRadioButton(intl("apply_to_whole_cmap"));
			_allCmap.setIconTextGap(8);
			_allCmap.setFont(AutolayoutDialog.DLG_FONT); 
			_allCmap.setBorder(AutolayoutDialog.NO_BORDER);
                        // The group makes the two choices exclusive, so selecting one clears the
                        // other.
                        ButtonGroup selButGroup = new ButtonGroup();
			selButGroup.add(_selOnly);
			selButGroup.add(_allCmap);
			
			blueprint.anchor = GridBagConstraints.WEST;
			blueprint.gridx = 0;
			blueprint.gridy = 0;
			blueprint.gridwidth = 1;

			blueprint.insets = new Insets(11,0,11,0); 
			add(_allCmap, blueprint);
			blueprint.gridy = 1;
			blueprint.insets = new Insets(0,0,5,0);
			add(_selOnly, blueprint);

			_allCmap.setSelected(true);

		} catch (Exception ex) {
			msg("Problem creating LayoutSelOnlyPanel object:");
			ex.printStackTrace();
		}
	} // cnstr()

	/**
	 * A null argument leaves the buttons unchanged. One enabled flag governs both buttons, so when
	 * selection-only is not offered, neither choice can be changed.
	 */
	public void setPanelFromParams(AutolayoutParameters ak) {
		if (ak==null) { return; }
		_selOnly.setSelected(ak._applyToSelOnly);
		_allCmap.setSelected(!ak._applyToSelOnly);
		_selOnly.setEnabled(ak._applyToSelOnlyEnabled);
		_allCmap.setEnabled(ak._applyToSelOnlyEnabled);
	}
	  
	public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters ak) {
		if (ak==null) { ak = new AutolayoutParameters();  }
		ak._applyToSelOnly = _selOnly.isSelected();
		// Reading the flag from one button is enough, because only setPanelFromParams changes it
		// and it sets both buttons alike.
		ak._applyToSelOnlyEnabled = _selOnly.isEnabled();
		return ak;
	} // updateParamsFromPanel()

	// Utilities

	private static String intl(String key) {
		return AutolayoutDialog.intl(key);
	} // intl()

	private static void msg(String s) {
		System.out.println("   (LayoutSelOnlyPanel): " + s);
	}
} // class LayoutSelOnlyPanel
// ------------------------------ eof -------------------------------------

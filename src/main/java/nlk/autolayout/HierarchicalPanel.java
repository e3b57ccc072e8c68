/*
 * Builds the options tab for the hierarchical layout method and copies its values to and from an
 * AutolayoutParameters object. Two checkboxes run across the top. Below them, on the left, a radio
 * pair chooses either unlimited nodes per level or a typed maximum. A vertical separator follows,
 * and on the right are fields for the horizontal and vertical minimum spacing. setPanelFromParams
 * copies a parameter object into the widgets, and updateParamsFromPanel reads the widgets back,
 * lets the object validate itself and then redisplays it, so the fields show the values after
 * validation and display clamping.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class HierarchicalPanel extends JPanel implements ALDlgPanel {
	protected JCheckBox _selOnTop;
	private JCheckBox _horizLayout;
	private JLabel  _nplLabel;
	private JTextField _maxNodes;
	private JRadioButton _LPLayering_rb;
	private JRadioButton _CGLayering_rb;
	/**
	 * Last max-nodes value shown, after setPanelFromParams has raised it to at least 1.
	 */
	private int _nMaxNodes;
	private JLabel  _mspLabel, _hGapL, _vGapL;
	private JTextField _hGap, _vGap;

	public HierarchicalPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints blueprint = new GridBagConstraints();
		GridBagConstraints gbc = new GridBagConstraints();
		try {
			_selOnTop = new JCheckBox(intl("Place_selection_on_top"));
			_selOnTop.setIconTextGap(8);
			_selOnTop.setFont(AutolayoutDialog.DLG_FONT);
			_selOnTop.setBorder(AutolayoutDialog.NO_BORDER);

			_horizLayout = new JCheckBox(intl("Horizontal_Layout"));
			_horizLayout.setIconTextGap(8);
			_horizLayout.setFont(AutolayoutDialog.DLG_FONT);
			_horizLayout.setBorder(AutolayoutDialog.NO_BORDER);

			_nplLabel = new JLabel(intl("Nodes_per_level"));
			_nplLabel.setFont(AutolayoutDialog.DLG_FONT);
			_LPLayering_rb = new JRadioButton(intl("Unlimited"));
			_LPLayering_rb.setBorder(AutolayoutDialog.NO_BORDER);
			_LPLayering_rb.setFont(AutolayoutDialog.DLG_FONT);
			_LPLayering_rb.setIconTextGap(8);

			_CGLayering_rb = new JRadioButton(intl("No_more_than"));
			_CGLayering_rb.setBorder(AutolayoutDialog.NO_BORDER);
			_CGLayering_rb.setFont(AutolayoutDialog.DLG_FONT);
			_CGLayering_rb.setIconTextGap(8);

			ButtonGroup lBG = new ButtonGroup();
			lBG.add(_LPLayering_rb);
			lBG.add(_CGLayering_rb);

			// One constraints object is reused for every add; GridBagLayout stores its own copy on
			// each add, so later edits only affect components added afterwards.
			blueprint.anchor = GridBagConstraints.WEST;
			blueprint.gridx = 0;
			blueprint.gridy = 0;
			// Rows 0 and 1 span all five columns: columns 0 and 1 hold the layering choice, column
			// 2 the separator, and columns 3 and 4 the spacing fields.
			blueprint.gridwidth = 5;

			blueprint.insets = new Insets(5,0,11,0); 
			add(_selOnTop, blueprint);
			blueprint.gridy = 1;
			blueprint.insets = new Insets(0,0,20,0);
			add(_horizLayout, blueprint);
			blueprint.gridx = 0;  blueprint.gridy = 2;
			blueprint.gridwidth = 2;
			blueprint.insets = new Insets(0,0,15,0);
			add(_nplLabel, blueprint);
			blueprint.gridy = 3;
			blueprint.insets = new Insets(0,0,11,0);
			add(_LPLayering_rb, blueprint);
			blueprint.gridy = 4;  
			blueprint.gridwidth = 1;
			blueprint.insets = AutolayoutDialog.ZERO_INSETS;
			add(_CGLayering_rb, blueprint);
			blueprint.gridx = 1;
			blueprint.gridy = 4; 
			blueprint.insets = new Insets(0,6,0,0);
			_maxNodes = new JTextField("4");
			_maxNodes.setColumns(2);
			_maxNodes.setFont(AutolayoutDialog.DLG_FONT);
			add(_maxNodes, blueprint);
			// Shared by all three text fields. Losing focus re-reads the whole panel through a
			// parameter object that is then discarded, so an unparsable or out-of-range entry is
			// replaced by the validated value as soon as the user leaves the field.
			FocusListener myFL = new FocusListener() {
				public void focusGained(FocusEvent e) { } 
				public void focusLost(FocusEvent e) {
					updateParamsFromPanel(null);  // make sure to check for input errors
				}
			};
			_maxNodes.addFocusListener(myFL);

			// The separator fills column 2 across rows 2 to 4, dividing the layering block from
			// the spacing block; gridheight is set back to 1 before the spacing widgets are added.
			JSeparator sep2 = new JSeparator(JSeparator.VERTICAL);
			blueprint.gridx = 2;
			blueprint.gridy = 2;
			blueprint.gridheight = 3;
			blueprint.gridwidth = 1;
			blueprint.anchor = GridBagConstraints.NORTHEAST;
			blueprint.insets = new Insets(0,24,0,0);
			blueprint.fill = GridBagConstraints.VERTICAL;
			add(sep2, blueprint);

			// Only the Unlimited button gets a listener, because inside the ButtonGroup choosing
			// No more than deselects it and that fires the same listener. Attaching it before
			// setSelected(true) lets that first selection disable the max-nodes field at once.
			_LPLayering_rb.addItemListener(new rbListener());
			_LPLayering_rb.setSelected(true);

			_mspLabel = new JLabel(intl("Minimum_Spacing"));
			_mspLabel.setFont(AutolayoutDialog.DLG_FONT);

			_hGapL = new JLabel(intl("Horizontal"));
			_hGapL.setBorder(AutolayoutDialog.NO_BORDER);
			_hGapL.setFont(AutolayoutDialog.DLG_FONT);

                        JPanel spacePanel = new JPanel(new GridBagLayout());
			_vGapL = new JLabel(intl("Vertical"));
			_vGapL.setBorder(AutolayoutDialog.NO_BORDER);
			_vGapL.setFont(AutolayoutDialog.DLG_FONT);

			_hGap = new JTextField("25"); 
			_hGap.setFont(AutolayoutDialog.DLG_FONT);
			_hGap.setColumns(3);
			_hGap.addFocusListener(myFL);
			_vGap  = new JTextField("25"); 
			_vGap.setFont(AutolayoutDialog.DLG_FONT);
			_vGap.setColumns(3);
			_vGap.addFocusListener(myFL);

			blueprint.anchor = GridBagConstraints.WEST;
			blueprint.gridx = 3;  blueprint.gridy = 2;
			blueprint.gridwidth = 2;
			blueprint.gridheight = 1;
			blueprint.insets = new Insets(0,21,16,0);
			add(_mspLabel, blueprint);
			blueprint.gridwidth = 1;
			blueprint.gridy = 3;
			blueprint.insets = new Insets(0,21,10,0);
			add(_hGapL, blueprint);
			blueprint.gridx = 4;
			blueprint.insets = new Insets(0,6,10,0);
			add(_hGap, blueprint);
			blueprint.gridx = 3;  blueprint.gridy = 4;
			blueprint.insets = new Insets(0,21,0,0);
			add(_vGapL, blueprint);
			blueprint.gridx = 4;
			blueprint.insets = new Insets(0,6,0,0);
			add(_vGap, blueprint);

			setBorder(BorderFactory.createEmptyBorder(16,14,20,14));
			// Replaces the hard-coded starting texts with whatever a default AutolayoutParameters
			// holds.
			setPanelFromParams( new AutolayoutParameters() );
		} catch (Exception ex) {
			msg("Problem creating HierarchicalPanel object:");
			ex.printStackTrace();
		} // try
	} // cnstr

	/**
	 * A null argument leaves the widgets unchanged. Values are clamped for display only: a maximum
	 * of 0 or less shows as 1, and negative gaps show as 0; the argument itself is not modified.
	 */
	public void setPanelFromParams(AutolayoutParameters ak) {
		if (ak==null) { return; }
		_selOnTop.setSelected(ak._selOnTop);
		_selOnTop.setEnabled(ak._selOnTopEnabled);
		_horizLayout.setSelected(ak._horizHierarchy);
		_LPLayering_rb.setSelected(ak._lpLayering);
		_CGLayering_rb.setSelected(!ak._lpLayering);
		// The count field is editable only while No more than is chosen, the same rule the radio
		// listener applies.
		_maxNodes.setEnabled(!_LPLayering_rb.isSelected());
		_nMaxNodes = (Math.max(ak._maxNodesPerLevel, 1) );
		_maxNodes.setText(Integer.toString(_nMaxNodes));
		_hGap.setText( Integer.toString(Math.max(ak._minSpacingX, 0)) );
		_vGap.setText( Integer.toString(Math.max(ak._minSpacingY, 0)) );
	} // setPanelFromParams()
  
	/**
	 * Returns the filled object, creating one if ak is null. Each number is parsed separately, and
	 * a field that fails to parse only prints a message and leaves that member as it was in ak, so
	 * the other fields still get through. For example, the texts "abc", "30" and "10" keep ak's
	 * old max-nodes value but set the gaps to 30 and 10.
	 */
	public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters ak) {
		if (ak==null) { ak = new AutolayoutParameters();  }
		ak._selOnTop = _selOnTop.isSelected();
		ak._selOnTopEnabled = _selOnTop.isEnabled();
		ak._horizHierarchy = _horizLayout.isSelected();
		ak._lpLayering = _LPLayering_rb.isSelected();
		try  { ak._maxNodesPerLevel = Integer.parseInt(_maxNodes.getText());	}
                catch (Exception ex)  { msg("Invalid max Nodes x level: "+_maxNodes.getText()); }
		try  { ak._minSpacingX = Integer.parseInt(_hGap.getText());  }
                catch (Exception ex)  { msg("Invalid X gap: "+_hGap.getText()); } 
		try  { ak._minSpacingY = Integer.parseInt(_vGap.getText());  }
                catch (Exception ex)  { msg("Invalid Y gap: "+_vGap.getText()); } 
		// Validation runs before the redisplay, so the panel shows the corrected values rather
		// than the raw text.
		ak.validateParams();
		setPanelFromParams(ak);
		return ak;
	} // updateParamsFromPanel()

	// private inner classes

        private class rbListener implements ItemListener {
           /**
            * Runs on both selection and deselection of the Unlimited button, so it follows either
            * choice.
            */
           public void itemStateChanged(ItemEvent evt) { 
		_maxNodes.setEnabled(!_LPLayering_rb.isSelected());
	   }
	}

	// Utilities

	private static String intl(String key) {
		return AutolayoutDialog.intl(key);
	} // intl()

	private static void msg(String s) {
		System.out.println("   (HierarchicalPanel): " + s);
	}
} // class HierarchicalPanel
// ------------------------------ eof -------------------------------------

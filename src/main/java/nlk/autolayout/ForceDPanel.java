/*
 * Builds a one-row panel with a label and a three-column text field for the force-directed spacing
 * value, which starts at 25. It copies that value between the field and an AutolayoutParameters
 * object, and it re-syncs the field whenever the field loses focus.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ForceDPanel extends JPanel implements ALDlgPanel
{
	private JLabel _spLabel;
	private JTextField _spacingTf;
	/**
	 * Initial text of the spacing field.
	 */
	protected int _spacing = 25 ;

	public ForceDPanel()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		try 
		{
		  //==== spacing
		  _spLabel = new JLabel(intl("Spacing_Parameter"));
		  _spLabel.setFont(AutolayoutDialog.DLG_FONT);
		  constraints.gridx = 0;
		  constraints.gridy = 0;
		  constraints.gridwidth = 1;
		  constraints.fill = GridBagConstraints.NONE;
		  constraints.anchor = GridBagConstraints.WEST;
		  constraints.insets = AutolayoutDialog.ZERO_INSETS;
		  add(_spLabel,constraints);
		  
		  constraints.gridx = 1;
		  constraints.insets = new Insets(0,6,0,0);
		  _spacingTf = new JTextField(Integer.toString(_spacing));
		  _spacingTf.setColumns(3);
		  _spacingTf.setFont(AutolayoutDialog.DLG_FONT);
		  add(_spacingTf,constraints);
		  
			FocusListener fl = new FocusListener() 
							{ 	public void focusGained(FocusEvent e) { }
								// Passing null makes updateParamsFromPanel work on a fresh
								// parameters object, so the result is discarded and only the
								// rewrite of the field's text takes effect.
								public void focusLost(FocusEvent e)
								{	updateParamsFromPanel(null);
								}
							};
			_spacingTf.addFocusListener(fl);
		}
		catch (Exception e) { msg("Problem creating ForceDPanel object:"); e.printStackTrace(); }
	}
	
	
	public void setPanelFromParams(AutolayoutParameters ap)
	{
		if (ap == null) return;
		_spacingTf.setText(Integer.toString(ap._forceSpacingParam));
	}
	
	public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters ap)
	{
		if (ap == null) ap = new AutolayoutParameters();
		// On text that does not parse, such as "2x", the spacing ap already held is kept, and the
		// next line writes it back into the field.
		try { ap._forceSpacingParam = Integer.parseInt(_spacingTf.getText()); }
		catch (Exception e) { msg("Invalid spacing parameter: " + _spacingTf.getText()); } 
		setPanelFromParams(ap);
		return ap;
	}

	
	private static String intl(String s) { return AutolayoutDialog.intl(s); }
	private static void msg(String s) { System.out.println("   (ForceDPanel): " + s); }
}

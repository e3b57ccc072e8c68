/*
 * Shows four buttons with labels for choosing the line shape (straights, polylines, beziers or
 * splines) and makes them act as a one-of-four toggle group. A button counts as chosen when it is
 * selected and drawn with a lowered bevel, while the others stay raised. The mouse handler and
 * setPanelFromParams move the choice by clearing the old button before marking the new one, and
 * updateParamsFromPanel reports it. The chosen index is zero-based inside the panel but one-based
 * in AutolayoutParameters.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class LineShapePanel extends JPanel {
	private static final Insets ZERO_INSETS = AutolayoutDialog.ZERO_INSETS;

	// keys for looking up label and tip texts
	private static final String[] keys = {
		"straights", "polylines", "beziers", "splines"
	};

	/**
	 * Must hold at least keys.length entries in the same order as keys; a null entry makes that
	 * button show its label text instead.
	 */
	protected ImageIcon [] _icons = null;  // retrieve icons from caller
	protected String[] _tipTexts = new String [keys.length];
	protected JLabel[] _jlabels = new JLabel [keys.length];
	protected JButton[] _buttons = new JButton [keys.length];
	protected JButton  _bstLine, _bpoLine, _bbeLine, _bspLine;
	protected BevelBorder _bevelBorderRaised = new BevelBorder(BevelBorder.RAISED);
	protected BevelBorder _bevelBorderLowered = new BevelBorder(BevelBorder.LOWERED);
	/**
	 * Zero-based index into keys and _buttons; 1 means polylines until parameters are loaded.
	 */
	protected int _lineType = 1;  // default: polylines
	protected ALDlgCaller _caller = null;

	// Toggles the pressed line shape button and remembers its index
	protected MouseAdapter toggleHandler = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			JComponent jcmp = (JComponent)e.getSource();
			if ( !(jcmp instanceof JButton) ) { return; }
			_buttons[_lineType].setSelected(false);
			updateButton( _buttons[_lineType] );
			JButton jbut = (JButton)jcmp;
			// The index falls back to 0 before the search, which compares buttons by reference.
			_lineType = 0;
			for (int i=0; i<keys.length; i++) {  
				if (_buttons[i] == jbut) {
					_lineType = i;
					break;
				}
			} // for
			_buttons[_lineType].setSelected(true);
			updateButton( _buttons[_lineType] );
		} // mousePressed()

		private void updateButton(AbstractButton button) {
			// isEnabled here belongs to the panel, since the adapter has none, so a disabled panel
			// keeps its old borders.
			if (!isEnabled()) { return; }
			button.setBorder( button.isSelected() ?
				_bevelBorderLowered : _bevelBorderRaised );
		}

	}; // MouseAdapter toggleHandler
	

	/**
	 * Constructor
	 */
	public LineShapePanel(ALDlgCaller caller) {
		setLayout(new GridBagLayout());
		_caller = caller;
		_icons = caller.getLineShapeIcons();
		// Labels and tip texts
		for (int i=0; i<keys.length; i++) {
			_jlabels[i] = new JLabel(intl(keys[i]));
			_tipTexts[i] = intl(keys[i]+"_tip");
			_jlabels[i].setFont(AutolayoutDialog.DLG_FONT);
		}

		createLineShapeButtons();
		JPanel panl = new JPanel(new GridBagLayout());
		GridBagConstraints blueprint = new GridBagConstraints();
		blueprint.insets = new Insets(0,0,10,0);
		blueprint.anchor = GridBagConstraints.WEST;
		blueprint.gridx = 0; blueprint.gridy = 0;
		blueprint.fill = GridBagConstraints.HORIZONTAL;
		panl.add(_buttons[0], blueprint);
		blueprint.gridy++;
		panl.add(_buttons[1], blueprint);
		blueprint.gridy++;
		panl.add(_buttons[2], blueprint);
		blueprint.gridy++;
		// The last row drops the bottom inset, so the 10-pixel gaps only separate rows.
		blueprint.insets = ZERO_INSETS;
		panl.add(_buttons[3], blueprint);
		// labels
		blueprint.gridy = 0;   blueprint.gridx = 1;
		blueprint.insets = new Insets(0,5,10,0); 
		panl.add(_jlabels[0], blueprint);
		blueprint.gridy++;
		panl.add(_jlabels[1], blueprint);
		blueprint.gridy++;
		panl.add(_jlabels[2], blueprint);
		blueprint.gridy++;
		blueprint.insets = new Insets(0,5,0,0);
		panl.add(_jlabels[3], blueprint);

		blueprint.gridx = 0; blueprint.gridy = 0;
		blueprint.insets = new Insets(13,6,13,6);
		this.add(panl, blueprint);
		TitledBorder br = BorderFactory.createTitledBorder(intl("Line_Shape"));
		br.setTitleFont(AutolayoutDialog.DLG_FONT);
		setBorder(BorderFactory.createCompoundBorder(br, AutolayoutDialog.NO_BORDER));
		
	} // cnstr()
	
	/**
	 * A null argument keeps the current choice but still redraws its border. Otherwise _lineShape
	 * must lie between 1 and 4; for example, 3 becomes index 2, the beziers button.
	 */
	public void setPanelFromParams(AutolayoutParameters ak) {
		_buttons[_lineType].setSelected(false);
		_buttons[_lineType].setBorder(_bevelBorderRaised);
		if (ak != null) { _lineType = ak._lineShape - 1;  }
		_buttons[_lineType].setSelected(true);
		_buttons[_lineType].setBorder(_bevelBorderLowered);
	} // setPanelFromParams()
	  
	public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters ak) {
		if (ak==null) { ak = new AutolayoutParameters();  }
		// Converts back to one-based, so the default index 1 is reported as 2.
		ak._lineShape = _lineType + 1;
		return ak;
	} // updateParamsFromPanel()
	
	private void createLineShapeButtons() {
		for (int i=0; i<keys.length; i++) {
			Object o = null;
			JButton b;
			// A missing icon does not stop construction; the button falls back to its label text.
			if (_icons[i] != null) {
				b = new JButton(_icons[i]);
			} else {  // create button with string
				msg("No icon for line shape button "+i+" ("+_tipTexts[i]+")");
				b = new JButton( _jlabels[i].getText() );
			}
			b.setBorder(_bevelBorderRaised);
			b.setFont(AutolayoutDialog.DLG_FONT);
			b.setMargin(AutolayoutDialog.ZERO_INSETS);
			b.setToolTipText(_tipTexts[i]);
			b.addMouseListener(toggleHandler);
			b.setSelected(false);
			_buttons[i] = b;
		}
	} // createLineShapeButtons()

	// Utilities

	private static String intl(String key) {
		return AutolayoutDialog.intl(key);
	} // intl()

	private static void msg(String s) {
		System.out.println("   (LineShapePanel): " + s);
	}
} // class  LineShapePanel
// ------------------------------ eof -------------------------------------

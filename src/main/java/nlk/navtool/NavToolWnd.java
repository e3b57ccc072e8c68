/*
 * A resizable, non-modal dialog owned by a concept-map window. It shows a CMapContextView of the
 * map component in focus and is titled with the map's resource name. Closing it hands control to
 * CMapNavToolMod, which clears its bookkeeping and disposes it.
 */
package nlk.navtool;

import core.base.CoreDialog;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

public class NavToolWnd extends  CoreDialog  {
  
	CMapNavToolMod _mod;
	NavToolWnd _thisWnd;
	/**
	 * The owning map window is passed to the superclass so the dialog belongs to it.
	 */
	public NavToolWnd(final CMapNavToolMod mod, CMapWnd wnd){
		super(wnd);
		_mod = mod;
		_thisWnd = this;
		_cmapw = wnd;
	
		addWindowListener(
			new WindowAdapter() {
	        public void windowClosing(WindowEvent evt) {
	          _mod.NavToolWndClosedEvtHandler(_thisWnd);
					}
	    	}
		);

		JPanel contentPane = new JPanel( new BorderLayout( ));
		// Works because _cmapw was set just above; its field initializer has already run by this
		// point.
		CMapComponent cmc = _cmapw.getCMapComponentInFocus( );
    _contextView = new CMapContextView(cmc);
		GridBagConstraints gridAttributes = new GridBagConstraints( );
		gridAttributes.gridx = 0;
		gridAttributes.gridy = 0;
		gridAttributes.weightx = 1.0;
		gridAttributes.weighty = 1.0; // suck up extra space 1 for 1
		gridAttributes.fill = GridBagConstraints.BOTH;
		gridAttributes.anchor = GridBagConstraints.CENTER;

		contentPane.setBorder(BorderFactory.createEtchedBorder( ));
		contentPane.add(_contextView);
  	setContentPane(contentPane);

		setModal(false);
		pack();
		setResizable(true);
		setTitle(
			_mod.intl("Cmap_Navigation")+" - "
			+cmc.getGraphicalConceptMapRef( )
			.getConceptMapRef( ).getResourceInfoRef( )
			.getResourceName( ));

		SysUtils.centerDialog(this);
	}

	public void updateMap(Vector gfes) {
		// Changed elements are passed on to the context view, which does the redrawing.
		if (_contextView != null) {
			_contextView.updateMap(gfes);
		}
	}

	private CMapWnd _cmapw = null;
	private CMapContextView _contextView = null;
}

package nlk.cmap;

import core.base.BaseEvt;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.StyleSheet;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapComponent;
import nlk.util.nodeTextHandlers.TextDrawHandler;

public class CMapEditMod implements Module 
{
	protected Module 	  		_thisMod 	 = this;
	protected I18N    			_i18N;

	public void hndlCMapWndCreated (WndCreatedEvt evt)
	{
		ZoomComboBox  	cb=new ZoomComboBox (this,(CMapWnd)evt._coreWnd);


		// The numbers 999 to 1013 set the order of the items within the ZOOM toolbar group.
		evt._coreWnd.addToolBarItem( Box.createHorizontalStrut (13), 999, -1,0,"ZOOM" );
		evt._coreWnd.addToolBarItem( new JToolBar.Separator (), 1000, -1,0,"ZOOM" );
		evt._coreWnd.addToolBarItem( Box.createHorizontalStrut (13), 1010, -1,0,"ZOOM" );


		JLabel l=null;
		if (zoomIcon==null){
			l = new JLabel ("Zoom");
		}else{
			l= new JLabel (zoomIcon);
			// The label is fixed to the icon's size.
			Dimension size=new Dimension (zoomIcon.getIconWidth(),zoomIcon.getIconHeight());
			l.setMinimumSize (new Dimension(size));
			l.setPreferredSize (new Dimension(size));
			l.setMaximumSize (new Dimension(size));

		}

		evt._coreWnd.addToolBarItem( l, 1011, -1,0,"ZOOM" );

		evt._coreWnd.addToolBarItem( Box.createHorizontalStrut (3), 1012, -1,0,"ZOOM" );
		evt._coreWnd.addToolBarItem( cb, 1013, -1,0,"ZOOM" );
	}

	protected static ImageIcon     		zoomIcon=null;

	protected Vector   Scales			= new Vector(7);
	protected String   defaultScale		= null;
	protected String   FitInWindow		= null;
	protected KeyStroke			_ZoomFitInWndShortCut = null;
	protected String   ListFormat  		= null;





	/**
	 * This is the toolbar zoom control: an editable combo box of percentages plus a fit-in-window
	 * entry, and a slider that adjusts the zoom relative to a base.
	 */
	public static class ZoomComboBox extends JComponent implements ActionListener, WindowListener, ChangeListener, MouseListener{
		protected boolean	bRestart = true;
		protected int		iStart	= 100;


		protected Point		pt		= null;
		protected String	sLastValue	= "";
		protected CMapWnd	_cwnd	= null;

		public JComboBox 	_cb 	= null;

		public JSlider 		_sldr 	= null;

		final CMapEditMod	outer;



		public ZoomComboBox (CMapEditMod mod, CMapWnd wnd)
		{
			outer=mod;

			setLayout(new BorderLayout());

			_cb=new JComboBox();
			_sldr=new JSlider (JSlider.HORIZONTAL,-100, 100, 0);

			this.add(_cb, BorderLayout.WEST);

			// The strings and the scale list live on the shared module and are loaded only by the
			// first combo box; a non-null FitInWindow marks them as loaded.
			if (mod.FitInWindow==null){
				mod.FitInWindow=mod._i18N.getString("Zoom_Fit_In_Window");
				mod._ZoomFitInWndShortCut=SysUtils.getKeyStroke(mod._i18N.getString("Zoom_Fit_In_Window_Shortcut"));
				if (mod._ZoomFitInWndShortCut!=null){
					// The label gets the shortcut appended as three spaces, the modifier text, "+"
					// and the key. When the key code is undefined, the key character is used
					// instead.
					mod.FitInWindow=mod.FitInWindow+"   "+KeyEvent.getKeyModifiersText(mod._ZoomFitInWndShortCut.getModifiers())+"+";
					int keyCode= mod._ZoomFitInWndShortCut.getKeyCode();
					if (keyCode!=KeyEvent.VK_UNDEFINED){
						mod.FitInWindow=mod.FitInWindow+KeyEvent.getKeyText(keyCode);
					}else{
						mod.FitInWindow=mod.FitInWindow+mod._ZoomFitInWndShortCut.getKeyChar();
					}
				}
				mod.ListFormat=mod._i18N.getString("Zoom_List_Format");
				mod.defaultScale=mod._i18N.getString("Zoom_Scale_Default");
				final String sNumScales=mod._i18N.getString("Zoom_Scale_Num_Scales");
				try{
					int  iNumScales = Integer.parseInt (sNumScales);
					for (int i=1; i<=iNumScales; ++i){
						String sScale=mod._i18N.getString("Zoom_Scale_"+i);
						// Scales whose lookup reports a missing key are skipped, so the list can
						// be shorter than the configured count.
						if (!sScale.startsWith("MISSING I18N KEY=")){
							mod.Scales.add(sScale);
						}
					}
				}catch (Exception xcp){
					mod.Scales.add("250");
					mod.Scales.add("125");
					mod.Scales.add("100");
					mod.Scales.add("75");
					mod.Scales.add("50");
				}

			}
			_cb.getEditor().getEditorComponent().addKeyListener (new ZoomKeyListener(this));


			_cwnd=wnd;
			_cwnd.getDialogParentFrame().addWindowListener(this);

			_cb.setEditable(true);

			for (int i=0; i< mod.Scales.size(); ++i){
				_cb.addItem(mod.Scales.elementAt(i));
			}

			_cb.addItem(mod.FitInWindow);

			int fw=_cb.getFontMetrics(_cb.getFont()).stringWidth(mod.FitInWindow);


			_cb.setBorder (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// sLastValue holds the last applied value; actionPerformed compares against it to skip
			// re-applying the same zoom.
			sLastValue=mod.defaultScale;
			_cb.setSelectedItem (sLastValue);




			// The width is capped at the pixel width of the fit-in-window label text.
			_cb.setMaximumSize (new Dimension(fw,100));

			_cb.setRenderer (new MyComboBoxRenderer (mod));
			_cb.addActionListener(this);

			_sldr.addChangeListener(this);
			_sldr.addMouseListener(this);

		}


		public void setZoomPercent (Integer i){
			sLastValue=i.toString();

			_cb.setSelectedItem(i.toString());

			invalidate();
			repaint();
		}

		// The slider value is an offset in percent from the zoom that was set when dragging started
		public void stateChanged (ChangeEvent evt){

			int ival=_sldr.getValue();
			// Returning at zero while a restart is pending lets the reset to 0 in mouseReleased
			// pass without rescaling.
			if ((ival==0) && bRestart) return;

			// The base percentage is read once per drag, so slider offsets are added to a fixed
			// start and do not compound. For example, a start of 100 and a slider at 30 gives 130.
			if (bRestart){
				bRestart=false;

				iStart=Integer.parseInt (((String)_cb.getSelectedItem()));
				Rectangle view=_cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getViewRect();

				Point pt=new Point ((int)view.getCenterX(),(int)view.getCenterY());

				pt=_cwnd.getCMapComponentInFocus().ComponentToMap(pt);
			}

			int iFinalNumber=iStart+ival;
			// The zoom never goes below 10 percent. For example, a start of 50 and a slider at -60
			// gives -10, which becomes 10.
			if (iFinalNumber<10)    iFinalNumber=10;



			_cwnd.getCMapComponentInFocus().setScaleFactor(iFinalNumber/100.0);
			_cwnd.getCMapComponentInFocus().repaint();

			if (pt!=null){
				SwingUtilities.invokeLater(outer.new RepositionView (_cwnd.getCMapComponentInFocus(),pt));
			}

			sLastValue=new Integer(iFinalNumber).toString();
			_cb.setSelectedItem(sLastValue);



		}

		public void mouseClicked(MouseEvent e) {
			
		}

		public void mouseEntered(MouseEvent e) {
			
		}

		public void mouseExited(MouseEvent e) {
			
		}

		public void mousePressed(MouseEvent e) {
			
		}

		/**
		 * The flag is set before the slider is reset, so the change event fired by setValue(0)
		 * hits the early return in stateChanged and the next drag starts from the current zoom.
		 */
		public void mouseReleased(MouseEvent e) {
			bRestart=true;

			_sldr.setValue(0);

		}

		public void actionPerformed(ActionEvent evt){
			String sSelectedValue=(String)_cb.getSelectedItem();

			// When the event does not come from the combo box itself, the typed text is read from
			// the editor.
			if (!(evt.getSource() instanceof JComboBox)){
				sSelectedValue=((JComboBox)_cb).getEditor().getItem().toString();
			}

			// The comparison ignores case.
			if (sSelectedValue.equalsIgnoreCase(outer.FitInWindow)){
				// fit in window
				try{
					Rectangle  viewableArea=_cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getBounds();
					Rectangle  bounds = new Rectangle();
					bounds.setFrame(
						_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getPrintBounds2D(
							_cwnd.getCMapComponentInFocus().getDrawingContext())
					);
					// The smaller ratio is used so the whole map fits in both directions. For
					// example, a view of 800x600 and bounds of 1600x600 give 0.5 and 1.0, so 0.5
					// is used and shown as 50.
					double   wscale=1.0*viewableArea.width/bounds.width;
					double   hscale=1.0*viewableArea.height/bounds.height;

					if (wscale>hscale)
							wscale=hscale;
					_cwnd.getCMapComponentInFocus().setScaleFactor(wscale);
					Point   cptnew=new Point ((int)bounds.getCenterX(),(int)bounds.getCenterY());
					// The percentage is truncated, so 0.666 becomes 66.
					Integer newVal=new Integer ((int)(wscale*100));

					// Recentering is queued with invokeLater, so it runs after this handler
					// returns.
					SwingUtilities.invokeLater(outer.new RepositionView (_cwnd.getCMapComponentInFocus(),cptnew));

					sLastValue=newVal.toString();
					_cb.setSelectedItem(sLastValue);
				}catch (Exception xcp){

				}

			}else if (!sSelectedValue.equalsIgnoreCase(sLastValue)){

				// The previous value is kept so it can be restored when the input does not parse.
				String sTmp=sLastValue;
				sLastValue=sSelectedValue;

				try {
					int iPercent=Integer.parseInt(sSelectedValue);
				
					// A negative entry is taken as its absolute value and anything over 5000 is
					// clamped. For example, "-150" becomes 150.
					if (iPercent<0)	 iPercent= (int)(-1.0*iPercent);
				
					if (iPercent>5000) {
						System.out.println ("***>>> Invalid Option using 5000.");
						iPercent=5000;
					}

				
					double scaleFactor=iPercent/100.0;
					Rectangle view=_cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getViewRect();
					Point   pt=new Point ((int)view.getCenterX(),(int)view.getCenterY());
				
					// The view centre is converted to map coordinates before the scale changes, so
					// the same map point can be centred again afterwards.
					pt=_cwnd.getCMapComponentInFocus().ComponentToMap(pt);
					_cwnd.getCMapComponentInFocus().setScaleFactor(scaleFactor);
				
					SwingUtilities.invokeLater(outer.new RepositionView (_cwnd.getCMapComponentInFocus(),pt));

					sLastValue=new Integer(iPercent).toString();
					_cb.setSelectedItem(sLastValue);
				

				}catch (Exception e){
					System.out.println ("***>>> Not a Number - Invalid setting. "+sSelectedValue);
					
					sLastValue=sTmp;

					_cb.setSelectedItem(sLastValue);
					// The editor text is reset as well, so the rejected text does not stay
					// visible.
					_cb.getEditor().setItem(sLastValue);

				
				}
			}
		}
		public void windowActivated(WindowEvent e) {
		}
		public void windowClosed(WindowEvent e) {
			// The reference to the window is dropped once its frame has closed.
			_cwnd=null;
		}
		public void windowClosing(WindowEvent e) {
			
		}
		public void windowDeactivated(WindowEvent e) {
			
		}
		public void windowDeiconified(WindowEvent e) {
			
		}
		public void windowIconified(WindowEvent e) {
			
		}
		public void windowOpened(WindowEvent e) {
			
		}








	}
	/**
	 * This centres the given map point in the component's viewable area when it runs.
	 */
	public class RepositionView implements Runnable{
		protected CMapComponent  _cmc;
		protected Point			 _pt;
		public RepositionView (CMapComponent cmc, Point pt){
			_cmc=cmc;
			_pt=pt;
		}
		public void run(){
				_cmc.centerInViewableArea (_pt.x,_pt.y);
		}
	}

	public static class MyComboBoxRenderer extends JLabel implements ListCellRenderer{
		private final CMapEditMod outer;

		public MyComboBoxRenderer (CMapEditMod mod){
			outer=mod;
			setOpaque(true);
		}

		public Component getListCellRendererComponent (JList list,Object value, int index, boolean isSelected, boolean cellHasFocus){
			if (isSelected){
				setBackground (list.getSelectionBackground());
				setForeground (list.getSelectionForeground());
			}else{
				setBackground (list.getBackground());
				setForeground (list.getForeground());
			}

			String sLabel=value.toString();
			// Only the fit-in-window entry is shown as it is. Every other value goes through
			// ListFormat and gets one leading space.
			if (!(sLabel.equals(outer.FitInWindow))){
				sLabel=outer._i18N.formatString (outer.ListFormat,new String[]{sLabel});
			}

			setText (" "+sLabel);

			return this;
		}//getListCellRendererComponent

	}

	public void hndlCMapWndActivated (WndActivatedEvt evt){
		CMapWnd cmapWndActivated   = (CMapWnd)evt._coreWnd;
		if (cmapWndActivated.isClosed())   return;
		
		try{
			boolean bClipboardRdy=true;

			if (cmapWndActivated.isClosed())   return;

			evt._coreWnd.setMenuItemEnableVote (this,"Edit/Paste",bClipboardRdy);

		}catch (Exception xcp){
			System.out.println ("***>>> CoreWnd type = "+evt._coreWnd.getClass().getName());
			xcp.printStackTrace();
		}

	}

	public void hndlCMapWndOpened (WndOpenedEvt evt){
		if (evt._coreWnd == null) return;
		if (!(evt._coreWnd instanceof CMapWnd)) return;
		CMapComponent cportInFocus=((CMapWnd)evt._coreWnd).getCMapComponentInFocus();
		if (cportInFocus == null) return;
		StyleSheet ss=cportInFocus.
							  getGraphicalConceptMapRef().
							  getStyleSheet();
		if (ss==null) return;

		Object oImg=ss.get("nlk.base.graphicalconceptmap.background.bitmap");
		Integer iDrawMode=(Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
		// The Change, Reposition and Remove background items are enabled only when an image exists
		// and its draw mode is not 1; draw mode 1 is treated like having no image.
		if ((oImg!=null) && ((iDrawMode==null) || (iDrawMode.intValue()!=1))){

			  try{
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Add",false);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Change",true);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Reposition",true);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Remove",true);
			  }catch (Exception xcp1){
				  }
		  }else{

			  try{
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Add",true);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Change",false);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Reposition",false);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Remove",false);

			  }catch (Exception xcp1){
				  }
		  }

	}


	public void handleViewNodeSelected (BaseEvt evt) throws Exception {
		ViewNodeSelectedEvt vnse=(ViewNodeSelectedEvt)evt;
		vnse._folderBrowserWnd.setMenuItemEnableVote (this,"File/NewMap",true);

	}
	public void handleViewNodeDeselected (BaseEvt evt) throws Exception {
		ViewNodeDeselectedEvt vnsd=(ViewNodeDeselectedEvt)evt;
		vnsd._folderBrowserWnd.setMenuItemEnableVote (this,"File/NewMap",false);
	}

	public void changeCaseMenuEnableCheck (CoreWnd coreWnd){
		if ((coreWnd==null) || (!(coreWnd instanceof CMapWnd))) return;
		CMapComponent cmap=null;

		cmap=((CMapWnd)coreWnd).getCMapComponentInFocus();

		// With no focused component or with text editing active, Undo and Redo stay enabled and
		// change case is disabled. The method returns before the undo lists are read.
		if ((cmap == null) ||
			(cmap.isInTextEditMode())) {

			try{
				coreWnd.setMenuItemEnableVote (this,"Edit/Undo",true);
    			coreWnd.setMenuItemEnableVote (this,"Edit/Redo",true);
    			coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/lowercase",false);
				coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/UPPERCASE",false);
				coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Sentance_case",false);
				coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Title_Case",false);
			}catch (Exception xcp){
				xcp.printStackTrace();
			}

			return;
		}


		GraphicalEntity  geCursor=null;
        Enumeration      eGEList=cmap.getSelectedGraphicalEntitys();

        // The loop stops at the first selected node drawn by a TextDrawHandler. geCursor is
        // cleared on every other pass, so it ends up null when no such node exists.
        while (eGEList.hasMoreElements()){
            geCursor=(GraphicalEntity)eGEList.nextElement();

            if  ((geCursor!=null) && (geCursor instanceof GraphicalNode) && (((GraphicalNode)geCursor).getDrawHandler() instanceof TextDrawHandler))  break;
            geCursor=null;
        }

        try{
            if (geCursor instanceof GraphicalNode){
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/lowercase",true);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/UPPERCASE",true);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Sentance_case",true);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Title_Case",true);
            }else{
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/lowercase",false);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/UPPERCASE",false);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Sentance_case",false);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Title_Case",false);
            }
        }catch (Exception xcp){
            xcp.printStackTrace();
        }

		Vector  undoList=(Vector)cmap.getGraphicalConceptMapRef().getTrans ("UNDO_ENTRIES");
		Vector  redoList=(Vector)cmap.getGraphicalConceptMapRef().getTrans ("REDO_ENTRIES");

		try{
			coreWnd.setMenuItemEnableVote (this,"Edit/Undo",(undoList!=null)&&(!undoList.isEmpty()));
			coreWnd.setMenuItemEnableVote (this,"Edit/Redo",(redoList!=null)&&(!redoList.isEmpty()));

		}catch (InvalidModuleXcp  xcp){
			xcp.printStackTrace();
		}catch (InvalidMenuItemXcp xcp){
			xcp.printStackTrace();
		}
	}
}

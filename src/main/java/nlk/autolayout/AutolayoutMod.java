package nlk.autolayout;

import core.base.Core;
import core.base.CoreCnt;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndOpenedEvt;
import core.util.EventSynchronizer;
import core.util.ImageLoader;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutoLayout;
import edu.uwf.ds.graph.AutolayoutParameters;
import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.autolayout.AutolayoutReqReplyEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.GCMapModifiedLayoutEvt;
import nlk.navtool.CMapContextView;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

/**
 * The code in this module calls an external module, Autolayout.
 *
 */
public class AutolayoutMod extends CoreCnt implements Module, ALDlgCaller
{
	protected		Hashtable					_nodeIdMapper;
	protected		GraphsFromCmap				_gfromc;
	protected		Graph						_cmapGraph, _selGraph;
	protected		AutolayoutDialog			_ADialog ;
	protected		Vector						_inBigNodes;
	protected		GraphicalConceptMap			_GCMap;
	protected		CMapComponent				_CMComp ;
	protected		int							_canvasW, _canvasH;
	protected		double						_baryX = 0, _baryY = 0;
	protected		int							_nselected = 0 ;
	protected		CMapContextView				_navTool  = null ;
	private			Core						_core;
	private 		AutolayoutMod				_thisModule ;
	private 		String						_moduleName; 
	private 		String						_moduleInfo; 
	private 		String						_version; 
	private 		String						_description;
	private 		String						_authorEmailAddress;
	protected 		RestoreInfoCMapLayout		_origLayout = null, _newrLayout = null ;
	public			AutolayoutParameters		_aparams;
	protected 		JFrame						_parentFrame = null ;
	
	protected static i18nWrapper			_i18n = new i18nWrapper("nlk.autolayout.encodings.AutolayoutMod");
	protected static  String intl(String s) { 
		return _i18n.getstr(s);
	}
	protected static final String			FORMAT = intl("Format");
	protected static final String			AUTOLAYOUT = intl("Autolayout");
	protected static final Dimension		BUTTON_SIZE = GeneralUtils.BUTTON_SIZE;
	
	
	/**
	 * Constructor
	 */
	public AutolayoutMod()
	{

		_thisModule = this ;
		_moduleInfo = "Autolayout Module" ;
		_moduleName = getName();
		_description = getDescription();
		_version = "$Revision: 1.85 $";
		_authorEmailAddress = "dev-list@mail.example";
	}


	public void initialize(Core core) throws Exception 
	{
		// Fails at once, since every later call goes through _core.
		if (core == null) 
			throw new NullPointerException("core");
		
		_core = core;
		_aparams = new AutolayoutParameters();
		_aparams._verbose = false;
	}

	public String getName()
	{
		return intl("Module_Name");
	}

	public String getVersion()
	{
		return _version;
	}

	public String getDescription()
	{
		String s = intl("Module_Description");
		if (s == null) {
			return "Provides autolayout functionality";
		} else {
			return s;
		}
	}

	public void registerDSTypes() throws  Exception { }

	public void registerPopupTypes() throws Exception { }

	/**
	 * Builds the Format menu in the CMap window (if it doesn't exist)
	 * and adds the AutoLayout menu item to the Format menu; assignes
	 * the accelerator for the menu as (meta + L).
	 */
	public void addMenus() throws Exception
	{
		try {
			MenuParams mp = new MenuParams(FORMAT,2000, KeyEvent.VK_O);
			_core.addWndMenu(this,"CMapWnd","Format",mp);
		} catch (Exception e) {
			// Another module may already have created the Format menu; that failure is tolerated.
			msg("AutolayoutMod is not adding the Format menu for CMapWnd"); // It's OK if one already exist
		}
		// set an accelerator for the menu autolayout:
		KeyStroke metaL = KeyStroke.getKeyStroke(KeyEvent.VK_L, SysUtils.metaMask());
		MenuItemParams mip = new MenuItemParams(AUTOLAYOUT + "...", 5000, metaL);
		// This menu path must match the strings used in addEvtHandlers() and
		// setAutolayoutMenuItemStatusFor().
		_core.addWndMenuItem(this,"CMapWnd", "Format/" + AUTOLAYOUT + "..." , mip);
	}

	/**
	 * Registers the Autolayout module to handle the various
	 * ModuleEvts.
	 */
	public void addEvtHandlers() throws Exception
	{
		// All handlers are registered with the same priority.
		int priority = 17;
		_core.registerForModuleEvt(this,new AutolayoutReqEvt(),this,"handleAutolayoutReqEvt",priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/" + AUTOLAYOUT + "...",
										new MenuItemChosenEvt(), this, "AutolayoutMenuItemHandler",
										priority);
		// The item's enable vote starts as false, until a map event re-evaluates it.
		_core.registerForWndMenuItemEnableVoting(this,"CMapWnd", "Format/" + AUTOLAYOUT + "...",false);
		_core.registerForModuleEvt(this,new CMapDSChangedEvt(),this,"CMapDSChangedEvtHandler",priority);
		_core.registerForModuleEvt(this,new CMapEntitySelectionEvt(),this,"CMapEntitySelectionEvtHandler",priority);
		_core.registerForWndEvt(this,"CMapWnd",new WndOpenedEvt(),this,"CMapWndOpenedEvtHandler",priority);
	}

	public void addDSInstances() throws Exception {}
	public void getFromCore() throws Exception {}
	public void initCompleted() {} 

	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}


	public String getAuthorAddress() 
	{
		return _authorEmailAddress;
	}
	
	/**
	 * This method is run whenever the concept map data structure
	 * changes, e.g. when a new concept is added.
	 */
	public void CMapDSChangedEvtHandler(CMapDSChangedEvt evt)
	{
		setAutolayoutMenuItemStatusFor(evt._cmapComp);
	}
	
	/**
	 * This method is run whenever the selection of concept map entities changes.
	 */
	public void CMapEntitySelectionEvtHandler(CMapEntitySelectionEvt evt)
	{
		setAutolayoutMenuItemStatusFor(evt._cmapComp);
	}
	
	/**
	 * This method is run whenever a new CMap window is opened.
	 * Sets the Autolayout menu item to enabled if the newly opened window has nodes,
	 * and sets the menu item to disabled it it does not.
	 */
	public void CMapWndOpenedEvtHandler(WndOpenedEvt evt)
	{
		msg("Handling CMapWndOpenedEvt");
		// This handler is registered only for "CMapWnd" windows, which is why the cast holds.
		setAutolayoutMenuItemStatusFor(((CMapWnd)(evt._coreWnd)).getCMapComponentInFocus());
	}

	// modify menu item status (enabled/disabled) for the CMap window associated with 'cmapComp'
	private void setAutolayoutMenuItemStatusFor(CMapComponent cmapComp) {
		try {
			CoreWnd w = cmapComp.getContainingCoreWnd();
			if (w != null) {
				ConceptMap cmap = (cmapComp.getGraphicalConceptMapRef()).getConceptMapRef();
				boolean enableMenuItem = false ;
				// The menu item is enabled when the map holds at least one concept or linking
				// phrase.
				if (cmap.getNumConcepts() + cmap.getNumLinkingPhrases() > 0)
					enableMenuItem = true ;
				w.setMenuItemEnableVote(_thisModule, "Format/" + AUTOLAYOUT + "...", enableMenuItem);
			}
		} catch (Exception x) { x.printStackTrace(); }
	}
	
	/**
	 * Handles the event when the Autolayout menu item is selected from the CMap
	 * menu.  Is called by _core.registerForWndMenuItemEvt
	 */
	public synchronized void AutolayoutMenuItemHandler(MenuItemChosenEvt evt)
	{
		// Menus from other kinds of window are ignored. The cast below also assumes a CMapWnd.
		if (!(evt.menuContainer instanceof CMapComponentWndInterface))
			return;
		msg("Autolayout Menu Item was selected");
		_navTool = null ;
		try {
			CMapWnd wnd = (CMapWnd) evt.menuContainer;
			_parentFrame = wnd.getDialogParentFrame();
			_CMComp = wnd.getCMapComponentInFocus();
			_GCMap = _CMComp.getGraphicalConceptMapRef();
			// Snapshot taken before the dialog opens; RestoreOrigLayout() and okayed() both rely
			// on it.
			_origLayout = new RestoreInfoCMapLayout(_GCMap);
			graphsFromCmap();
			// This early return skips clearGlobalVars(), so the fields set above stay filled until
			// the next run.
			if (nNodes() == 0) {	// brandnew concept map has no nodes
				msgDlg(intl("Autolayout_message"), intl("No_nodes")); 
				return;
			}
						
			// Selection-only layout needs at least two selected nodes. Putting the selection on
			// top needs one.
			_aparams._applyToSelOnlyEnabled = (_nselected > 1);
			_aparams._applyToSelOnly = _aparams._applyToSelOnlyEnabled;
			_aparams._selOnTopEnabled = (_nselected > 0);
			
			_ADialog = new AutolayoutDialog(_thisModule);
			_ADialog.setDialogValuesFromParams(_aparams);
			_ADialog.setVisible(true);
			_aparams = _ADialog.getParamsFromDialog();
			_aparams._verbose = false;
		
		} catch (Exception e) {
			msg("Xcp running Autolayout menu item handler");
			e.printStackTrace();
			if (_ADialog != null)
				_ADialog.setVisible(false);
		}
		// Runs after both normal completion and an exception, releasing references to this map.
		clearGlobalVars();
	}
	
	/**
	 * _aparams, _newrLayout and _parentFrame are left alone, so the last dialog settings carry
	 * over to the next run.
	 */
	private void clearGlobalVars() {
		_ADialog = null;
		_cmapGraph = null;
		_selGraph = null;
		_CMComp = null;
		_GCMap = null;
		_navTool = null;
		_nodeIdMapper = null;
		_inBigNodes = null;
		_origLayout = null;
	}

	
	//  Handles an AutolayoutReqEvt: runs autolayout with the event's
	//  parameters and replies with an AutolayoutReqReplyEvt.
	public synchronized void handleAutolayoutReqEvt(AutolayoutReqEvt evt) throws Exception
	{
		msg("Handling AutolayoutReqEvt");
		// Held so the request's parameters apply to this run only.
		AutolayoutParameters aparamsSAVE = _aparams;
		_aparams = evt.getAutolayoutParameters();
		_CMComp = evt.getCMapComp();
		_GCMap = evt.getGraphicalCMap();
		if (_GCMap == null)
			throw new IllegalArgumentException("Cannot run autolayout on a null GraphicalConceptMap");
		_origLayout = null;
		graphsFromCmap();
		doAutolayout();
		// The module's own parameters are put back, so a programmatic request does not change what
		// the dialog shows next time.
		_aparams = aparamsSAVE;
		
		AutolayoutReqReplyEvt reply = new AutolayoutReqReplyEvt(this, _GCMap);
		reply._cmapComp = _CMComp;
		
		evt.reply(reply);
	}

	
	//	===========================   utilities and accessors
	public boolean hasNodesSelected()
	{ 
		return _nselected > 0; 
	}
	
	/**
	 * @return Number of nodes selected on the concept map
	 */
	public int nNodesSelected()			
	{ return _nselected; }

	/**
	 * @return Number of nodes on the Concept Map
	 */
	public int nNodes()					
	{ return _nodeIdMapper.size(); }

	
	//===================  return buttons to dialog from dialog;
	/**
     *  <p><b>TryNewLayout</b> oversees the restructuring of the layout.</p> 
     * @param newAparams the parameters used to re-generate the concept map.
     */
	public  void TryNewLayout(AutolayoutParameters newAparams)
	{
		_aparams = newAparams;
		try
		{ 
			graphsFromCmap();
			doAutolayout();
		} catch(Exception e) { msg("Exception running autolayout:"); e.printStackTrace(); }
	}
	

	/**
     *  <p><b>RestoreOrigLayout</b> restores the model to
	 *  the original state, regarding position.</p>
     */
	public  void RestoreOrigLayout()
	{
		CMapModifyLayoutEvt mpEvt = new CMapModifyLayoutEvt (this, _CMComp, _origLayout, null);
		try {
			// The original snapshot is posted as the new layout, with no previous layout.
			synchronize(mpEvt, new CMapModifiedLayoutEvt());
			msg("Layout Restored Successfully!");
		} catch (Exception e) { msg("Xcp running synchronize() to restore layout :"); e.printStackTrace(); }
	}

	/**
     *  <p><b>okayed</b> fires off a CMapModifyLayoutEvt, so that 
	 *  the new layout is applied.</p>
     */
	public  void okayed( 	)
	{
		// The original layout is sent along with the new one.
		CMapModifyLayoutEvt mpEvt = new CMapModifyLayoutEvt (this, _CMComp, _newrLayout, _origLayout);
		try {
		 synchronize(mpEvt, new CMapModifiedLayoutEvt());
		 msg("New Layout Applied Successfully!");
		}  catch (Exception e) { msg("Xcp running synchronize() to apply new layout :"); e.printStackTrace(); }
	}


	public JFrame getParentFrame() {
		return _parentFrame ;
	}
	
	/**
	 * @return navTool CMapContextView for this map
	 */
	public Object getNavTool() {
		// Created lazily, and only when a component is in focus; otherwise null is returned.
		if (_navTool == null && _CMComp != null)
			_navTool = new CMapContextView(_CMComp);
		return _navTool;
	}
	
	// icons:
	public ImageIcon[] getLineShapeIcons() {
		// Entries are null for any icon that fails to load.
		ImageIcon[] icons = new ImageIcon[4];
		icons[0] = loadIcon("straight-line.gif");
		icons[1] = loadIcon("polylines.gif");
		icons[2] = loadIcon("beziers-line.gif");
		icons[3] = loadIcon("splines.gif");
		return icons;
	}

	private ImageIcon loadIcon(String icn) {
		ImageIcon icon = null ;
		// Returns null instead of throwing when the image cannot be loaded.
		try	{ icon = ImageLoader.getImageAsImageIcon(this, icn); }
		catch (Exception e) { msg("XCP trying to load icon [" + icn + "]"); }
		return icon;
	}

	//	===========================   Private members
	/*
	 * This sets up the data structures required to perform the autolayout.  It then invokes auto
	 * layout on either the entire graph, or on only the selected nodes, depending on how the user
	 * selected that option in the Autolayout dialog box.  Once the autolayout moves the nodes
	 * into their new locations, the module posts a CMapModifyLayoutEvt to have the cmap canvas
	 * redrawn with the new layout.
	 * 
	 * If a navigation tool is currently active, doAutolayout() uses a Vector of nodes and edges to have
	 * its map repainted to match the current layout.  It does so by calling _navTool.updateMap(map),
	 * where map is the Vector of Nodes and Edges.
	 * 
	 * The param object _aparams contains the parameters and switches that can be set by the user
	 * in the dialog, e.g. _aparams._applyToSelOnly.
	 */
	private void doAutolayout()
	{
		try	{
			// The request-event path does not snapshot the original layout, so it is taken here,
			// before any node moves.
			if (_GCMap == null)
				_GCMap = _CMComp.getGraphicalConceptMapRef();
			if (_origLayout == null)
				_origLayout = new RestoreInfoCMapLayout(_GCMap);
			
			msg("Invoking Autolayout");
			long startTime = System.currentTimeMillis();
			
			// graphical nodes and connections, passed on to the navigation tool
			Vector v = new Vector(11);
			
			AutoLayout alo = null;
			// Both flags must be set, and _applyToSelOnlyEnabled is true only when more than one
			// node was selected.
			if (_aparams._applyToSelOnlyEnabled && _aparams._applyToSelOnly)
			{			// apply auto-layout only to selected nodes
				alo = new AutoLayout(_selGraph, _aparams);	
				
				// offset the laid out selection around its barycentre, plus a 20 pixel margin
				int w = alo.getMaxX()-alo.getMinX();
				int h = alo.getMaxY()-alo.getMinY();
				// Centres the laid-out selection on the old barycentre without letting it go
				// negative, then adds a 20 pixel margin. (w+1)/2 is integer half-width, rounded
				// up. Example: baryX=300, w=200 gives 300-100+20 = 220; baryX=90, w=201 gives
				// 90-101, clamped to 0, so dx=20.
				int dx = (int)Math.max(0,_baryX-(w+1)/2)+20;
				int	dy = (int)Math.max(0,_baryY-(h+1)/2)+20;
				
				msg("(minX, minY)--(maxX, maxY): ("+alo.getMinX()+","+alo.getMinY()+")--(" +
						alo.getMaxX() + "," + alo.getMaxY() + ")");
				msg("(w , h ) : (" + w + ", " + h + ")");
				msg("(dx, dy) : (" + dx + ", " + dy + ")\n\n\n");
				
				// walk through the selected nodes and move them accordingly
				Vertex va = _selGraph.getFirstVertex();
 				while(va != null ) { 
					hvInfo vi = (hvInfo)va.getObject();	// gets the hashinfo data object
					v.add(((Node)vi.getObject()).getSelectedGraphicalRepRef());
					
					 vi.setX(vi.getX() + dx);
					 vi.setY(vi.getY() + dy);
					
					 // walk through all the edges of this vertex ; translate the edges
					 Edge edges = va.getFirstEdgeOut();
					 while (edges != null)
					 {
					 	RestoreInfoEdge rie = (RestoreInfoEdge )edges.getEdgeObject();
					 	v.add(rie.getGraphicalConnection());
					 	rie.translateEdge( dx,dy);
					 	edges = edges.getNextOutEdge();
					 }
		  			va = va.getNextVertex(); 
		   		}
				int w_new = _origLayout.getCanvasWidth();
				int h_new = _origLayout.getCanvasHeight();
				
				// The canvas only grows to fit the moved selection; it never shrinks below the
				// original canvas size.
				if (w + dx - w_new > 0){
					w_new = w + dx;
				}
				
				if(h + dy - h_new > 0){
					h_new = h + dy;
				}
			   
				// The new layout keeps the original lower-left corner, so nodes outside the
				// selection stay where they are.
				int llx = _origLayout.getMinX();
				int lly = _origLayout.getMinY();
			   
				_newrLayout = new RestoreInfoCMapLayout(_selGraph, 
							_GCMap,	llx, lly, w_new, h_new);
			}
			else
			{	// apply auto-layout to all nodes
				alo = new AutoLayout(_cmapGraph, _aparams);					
				
				// checks for nodes in big nodes & shifts them
			   _gfromc.shiftNodesInBigNodes();

			    Vertex va = _cmapGraph.getFirstVertex();
				while(va != null ) { 
					v.add(((Node)((hvInfo)va.getObject()).getObject()).getSelectedGraphicalRepRef());
				 		Edge edges = va.getFirstEdgeOut();
				 		while (edges != null)
				 		{
						 	RestoreInfoEdge rie = (RestoreInfoEdge )edges.getEdgeObject();
						 	v.add(rie.getGraphicalConnection());
						 	edges = edges.getNextOutEdge();
				 		}
				   va = va.getNextVertex();
				   }
					
					int x1,y1,x2,y2,width,height;
					// The bounding box of all nodes is padded by 25 on every side. Example: x from
					// 100 to 400 gives x1=75, x2=425, width 350, or the visible width if that is
					// larger.
					x1=_gfromc.getMinX()-25;
					y1=_gfromc.getMinY()-25;
					x2=_gfromc.getMaxX()+25;
					y2=_gfromc.getMaxY()+25;
					
					Rectangle rt;
					// With no component or no scroll pane, a 50x50 minimum stands in for the
					// visible area.
					if (_CMComp == null)
						rt = new Rectangle(0,0,50,50) ;
					else if (_CMComp.getContainingScrollPane()==null)
						rt = new Rectangle(0,0,50,50) ;
					else
						rt = _CMComp.getContainingScrollPane().getVisibleRect();
					int max_width = rt.width ;
					int max_height = rt.height ;
					width=x2-x1;
					height=y2-y1;
					width = Math.max(max_width,width); 
					height = Math.max(max_height,height);
				   
				_newrLayout = new RestoreInfoCMapLayout(_cmapGraph,
							_GCMap,	x1, y1, width, height);
			}
			
			try
			{
					// Without a component, the layout is posted against the graphical map itself,
					// and a different reply type is awaited.
					if (_CMComp == null)
						synchronize(new CMapModifyLayoutEvt(this, _GCMap, _newrLayout), new GCMapModifiedLayoutEvt());
					else	
						synchronize(new CMapModifyLayoutEvt(this, _CMComp,_newrLayout, null), new CMapModifiedLayoutEvt());
					msg("Layout Modified Successfully!");			
					// The navigation tool is refreshed only after the layout change has been
					// acknowledged. It stays null unless getNavTool() created it.
					if (_navTool != null) {
						_navTool.updateMap(v);
						_navTool.repaint();
					}
	
			} catch (Exception e) { msg("Xcp running synchronize() to modify layout :");
				e.printStackTrace(); }
	
			long elapsed = System.currentTimeMillis() - startTime;
			msg("*@*@ finished in "+elapsed+" msecs.\n");
	
		} catch (Exception e) { msg("Xcp running Autolayout:"); e.printStackTrace(); }
	}
	
	/**
	 * Rebuilt on every run so that node count, barycentre, selection and canvas size reflect the
	 * map at this moment.
	 */
	private void graphsFromCmap() throws Exception {
		_gfromc = new GraphsFromCmap(_GCMap, _CMComp);
		_nodeIdMapper=_gfromc._nodeIdMapper;
		_cmapGraph=_gfromc._cmapGraph;
		_canvasH=_gfromc._canvasH;
		_canvasW=_gfromc._canvasW;
		_baryX=_gfromc._baryX;
		_baryY=_gfromc._baryY;
		_nselected=_gfromc._nselected;
		_selGraph = _gfromc._selGraph;
		_inBigNodes = _gfromc._inBigNodes;
	}
	
	/**
	 * Posts one event and waits for exactly one reply of the given type, with the timeout set to
	 * -1.
	 */
	protected EventSynchronizer synchronize (ModuleEvt t, ModuleEvt replyType) throws Exception {
		EventSynchronizer synches = new EventSynchronizer(_core, _thisModule);
		synches.reset();
		synches.addEventToPost(t);
		synches.addExpectedReplyEvent(replyType);
		synches.setNrExpectedReplies(1);
		synches.setTimeout(-1);
		synches.go(0L,5);
		return synches;
	}
	

	// modal dialog:
	private void msgDlg(String tle, String msg) {
		MsgDialog dlg = new MsgDialog(tle, msg, true); 
		dlg.show();
	}
	private void msgDlg(String title, String short_msg, String long_msg) {
		MsgDialog dlg = new MsgDialog(title, short_msg, long_msg, true);
		dlg.show();
	}

	//================================ Odds & ends
	private static void msg(String s) {
		System.out.println("ALMOD: " + s);
	}
	private static void msgnoh(String s) {
		System.out.println(s);
	}
	
} // class AutolayoutMod

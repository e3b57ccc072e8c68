/*
 * Attaches a small floating navigation window to concept-map windows. It opens from a Window menu
 * item, or on its own when a large, saved map is opened. Three hash tables link each map window,
 * its tool window and the map component that had focus. newNavToolWnd fills all three, and closing
 * either window clears them. initialize must run before addMenus and addEvtHandlers, because it
 * stores the core and creates the tables. Data-change events for a linked component are passed on
 * to that component's tool window so it redraws.
 */
package nlk.navtool;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.i18nWrapper;

public class CMapNavToolMod extends CoreCnt implements Module {

//////////////////////////////////////////////////////////////////////

	private Core _core; // passed to initialize( )
	/**
	 * Handed to each NavToolWnd so the dialog can call NavToolWndClosedEvtHandler on this module
	 * when it closes.
	 */
	private CMapNavToolMod _thisModule;

	private String _moduleName, _moduleInfo, _version, _description, 
		 					_authorEmailAddress;	

	/**
	 * Each value is a pair holding the tool window and the component that was in focus when it was
	 * created, so a map window has at most one tool window.
	 */
	private Hashtable _CMapWindowsHT; // map CMap wnd to NavTool wnd
	private Hashtable _NavTWindowsHT; // map NavTool wnd to CMap wnd
	private Hashtable _CMComponentHT; // map CMapComponent to CMapWnd

	/**
	 * Holds the most recent location-change event so that CMapDSChangedEvtHandler can tell whether
	 * a newer one arrived while it slept.
	 */
	private CMapDSChangedEvt _lastLocChangeEvt = null;

	protected static i18nWrapper _i18n = 
		new i18nWrapper("nlk.navtool.encodings.CMapNavToolMod");
	protected static String intl(String msgId)
		{ return _i18n.getstr(msgId); }

  public static final String WINDOW_MITEM_TXT
		= intl("Window");
	public static final String SHOW_NAVTOOL_TXT
		= intl("Show_Navigation_Tool");

//////////////////////////////////////////////////////////////////////

	public CMapNavToolMod( ) {
		_thisModule = this;

		_moduleInfo = "Navigation Tool Module";
    _moduleName = "NavTool: ";
    _version = "$Revision: 1.13 $";
    _description = "Floating window with navigation tool for CMaps";
    _authorEmailAddress = "navtool-list@mail.example";
	}

//////////////////////////////////////////////////////////////////////

	public void initialize(Core core) throws Exception {
		// The later setup calls all go through _core, so a missing core is rejected here rather
		// than failing later.
		if (core == null) { throw new NullPointerException("core"); }
		_core = core;
		_CMapWindowsHT = new Hashtable( );
		_NavTWindowsHT = new Hashtable( );
		_CMComponentHT = new Hashtable( );
	}

	public String getName() { return _moduleInfo; }
	public String getVersion() { return _version; }
	public String getDescription() { return _moduleInfo; }

//////////////////////////////////////////////////////////////////////

	public void registerDSTypes( ) throws Exception {
	}

	public void registerPopupTypes( ) throws Exception {
	}

	public void addMenus( ) throws Exception {
		// Several modules may add a Window menu to CMapWnd; if adding it throws, the exception is
		// swallowed and the item below is still added under the existing menu.
		try {
		  MenuParams windowMP = new MenuParams
				(WINDOW_MITEM_TXT, 2000, java.awt.event.KeyEvent.VK_T);
		  _core.addWndMenu(this, "CMapWnd", "Window", windowMP);
		} catch (Exception e) { // 'Window' already added by another module
			msg("'Window' menu already added to CMapWnd's");
		}

    MenuItemParams showNavToolMIP =
			new MenuItemParams
			(SHOW_NAVTOOL_TXT, 3000, java.awt.event.KeyEvent.VK_N);
		_core.addWndMenuItem(this, "CMapWnd",
			"Window"+"/"+SHOW_NAVTOOL_TXT, showNavToolMIP);
	}

	protected static void msg(String msgStr)
		{ }

//////////////////////////////////////////////////////////////////////

	public void addEvtHandlers( ) throws Exception {
		// Window events use priority 17, and data-change events below use 18.
		int priority = 17;
		_core.registerForWndMenuItemEvt(this, "CMapWnd",
			"Window"+"/"+SHOW_NAVTOOL_TXT, new MenuItemChosenEvt( ), this,
			"MenuItemChosenEvtHandler", priority);

		_core.registerForWndEvt(this, "CMapWnd",
			new WndOpenedEvt( ), this, "WndOpenedEvtHandler", priority);

		_core.registerForWndEvt(this, "CMapWnd",
			new WndActivatedEvt( ), this, "WndActivatedEvtHandler", priority);

		_core.registerForWndEvt(this, "CMapWnd",
			new WndClosedEvt( ), this, "WndClosedEvtHandler", priority);

		priority = 18;
		_core.registerForModuleEvt(this, new CMapDSChangedEvt( ),
			this, "CMapDSChangedEvtHandler", priority);
	}

	public void addDSInstances( ) throws Exception { }

	public void getFromCore( ) throws Exception { }
	public void initCompleted( ) { }
	public boolean okToTerminate( ) { return true; } 
	public void preliminaryCleanup( ) throws Exception { }
	public void finalCleanup( ) { }

	public String getAuthorAddress() { return _authorEmailAddress; }

//////////////////////////////////////////////////////////////////////

	public void MenuItemChosenEvtHandler (MenuItemChosenEvt evt) {
		System.out.println("Nav Tool Menu Item selected");
		// Menu events from any container that is not a CMapComponentWndInterface are ignored.
		if (!(evt.menuContainer instanceof CMapComponentWndInterface)) {
			return;
		}
		CMapComponentWndInterface wndCMapCompWnd =	
			(CMapComponentWndInterface)evt.menuContainer;
		// The map window is reached through the focused component rather than the menu container
		// itself.
		CMapWnd wnd = (CMapWnd)wndCMapCompWnd.getCMapComponentInFocus( ).getContainingCoreWnd( );

		// If a tool window already exists for this map, it is brought to the front instead of
		// opening a second one.
		pair pr	= (pair)_CMapWindowsHT.get(wnd);
		if (pr != null) {
			pr.ntw.toFront();
			return;
		}
		newNavToolWnd(wnd);
	}

	public void WndOpenedEvtHandler (WndOpenedEvt evt) {
		try {
			CMapWnd wnd = (CMapWnd)evt._coreWnd;
			CMapComponent cmc = wnd.getCMapComponentInFocus( );
			GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef( );

			// Only a stored value of 0 stops the tool; a missing SAVED_ONCE entry (null) lets the
			// size check go ahead.
			Integer savedOnce =
				(Integer)gcm.getConceptMapRef( ).getResourceInfoRef( ).getTrans("SAVED_ONCE");

			if (savedOnce != null && savedOnce.intValue() == 0) {
				return; // map has never been saved; no tool
			}

			ScreenInfo screen =
				SysUtils.getScreenContaining(wnd.getLocation());
			double portion = .85;
			// The tool opens on its own only when the map canvas is large for the screen. For
			// example, an 1800-pixel-wide canvas times 0.85 gives 1530, which exceeds a 1280-pixel
			// usable width. The window is not auto-opened on Unix.
			if (screen.rUsableBnds.width <= gcm.getCanvasWidth( )*portion ||
					screen.rUsableBnds.height <= gcm.getCanvasHeight( )*portion) {
				if (SysUtils.currentOS() != SysUtils.OS_UNIX) {
					newNavToolWnd(wnd);
				}
			}
		} catch (Exception ignore) { }
	}

	private void newNavToolWnd(CMapWnd wnd) {
	  NavToolWnd ntw = new NavToolWnd(_thisModule, wnd);

	  // The fixed 140 by 140 size replaces whatever size pack() gave in the NavToolWnd
	  // constructor.
	  ntw.setSize(140, 140);
  
	  CMapComponent cmcf = wnd.getCMapComponentInFocus( );

	  pair pr = new pair(ntw, cmcf);
	  // All three tables are written together so that either close handler can later find and
	  // remove every entry.
	  _CMapWindowsHT.put(wnd, (Object)pr);
	  _NavTWindowsHT.put(ntw, (Object)wnd);
	  _CMComponentHT.put(cmcf, (Object)wnd);
  
	  SysUtils.centerDialog(ntw);
	  ntw.setVisible(true);
	}

	public void WndActivatedEvtHandler (WndActivatedEvt evt) {
		CMapWnd wnd = (CMapWnd)evt._coreWnd;
		pair pr = (pair)_CMapWindowsHT.get(wnd);
		if (pr != null && pr.ntw != null) {
		}
	}

	public void WndClosedEvtHandler (WndClosedEvt evt) {
		CMapWnd wnd = (CMapWnd)evt._coreWnd;
		// A map window with no tool has no entry, so nothing is done for it.
		pair pr = (pair)_CMapWindowsHT.get(wnd);
		if (pr != null) {
			pr.ntw.setVisible(false);
			_NavTWindowsHT.remove(pr.ntw);
			_CMComponentHT.remove(pr.cmc);
			_CMapWindowsHT.remove(wnd);
		}
	}

	public void NavToolWndClosedEvtHandler (NavToolWnd navToolWnd) {
		// Reached from the dialog's windowClosing listener; it removes the entries from all three
		// tables, then hides and disposes the dialog.
		CMapWnd wnd = (CMapWnd)_NavTWindowsHT.get(navToolWnd);
		_NavTWindowsHT.remove(navToolWnd);
		_CMapWindowsHT.remove(wnd);
  	_CMComponentHT.remove(wnd.getCMapComponentInFocus( ));
		navToolWnd.setVisible(false);
  	navToolWnd.dispose( );
	}

	public void CMapDSChangedEvtHandler(CMapDSChangedEvt evt) {
		CMapComponent cmapComp = evt._cmapComp;
		// Changes to components without a tool window find no entry and are dropped here.
		CMapWnd wnd = (CMapWnd)_CMComponentHT.get(cmapComp);
		if (wnd == null) {
			return;
		}

		// Hack; avoid expensive consecutive redraw's while loc changes.
		if (evt instanceof CMapEntityLocationModifiedEvt) {
			// Debounce: the event is recorded, and after 250 ms it goes on only if no later
			// location event has replaced it, so a burst of moves leads to one redraw by the last
			// event.
			_lastLocChangeEvt = evt;
			try { Thread.sleep(250); } catch (InterruptedException ignore) { }
			if (evt != _lastLocChangeEvt) {
				return;
			}
		}
		try {
			pair pr = (pair)_CMapWindowsHT.get(wnd);
			if (pr == null || pr.ntw == null) {
				return;
			}

			// For vector events the whole graphical concept map is sent so the tool redraws
			// everything; otherwise only the single changed element evt._ge is sent.
			Vector v = new Vector(1);
			if (evt instanceof CMapVectorEvtInterface) {
				v.add(cmapComp.getGraphicalConceptMapRef( ));
			} else {
				v.add(evt._ge);
			}
			if (v != null) {
				pr.ntw.updateMap(v);
				pr.ntw.repaint( );
			}
		} catch (Exception e) {
			e.printStackTrace( );
		}	
	}

	//////////////////////////////////////////////////////////////////////

	private class pair {
		NavToolWnd ntw;
		CMapComponent cmc;
		public pair(NavToolWnd n, CMapComponent cc) {ntw = n; cmc = cc; }
	}

	//////////////////////////////////////////////////////////////////////
}

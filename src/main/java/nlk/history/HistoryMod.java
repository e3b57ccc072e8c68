package nlk.history;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.util.I18N;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.resourceViewers.ResourceWnd;

/*
 * The second CoreLibMod mod: this one provides core with a History
 * mechanism/"Buttonbar"...
 */
public class HistoryMod
        implements Module
{

    /**
     * Constructor
     */
    public HistoryMod()
    {
        _moduleInfo = "Resource Toolbar";
        _version = "$Revision: 1.16 $";        
        _description = "Allows each media window to have a toolbar.";
        _authorEmailAddress = "author@mail.example";
        _thisModule = this;

    }

    public void initialize(Core core)
        throws Exception
    {
        // The module needs core to register its handlers, so it fails early instead.
        if (core == null)  // error check
            throw new NullPointerException("core");

        _core = core;

        // Get internationalization resources
        _i18n = new I18N( this );

        // Initialize our DS
        _coreWnd2contextObject = new Hashtable( 25, 0.50f );
        // _goMenuIds, _goMenuItems and _goMenuWindows are parallel: one index refers to the same
        // resource in all three.
        _goMenuIds = new Vector( 25, 10 );
        _goMenuItems = new Vector( 25, 10 );
        _goMenuWindows = new Vector( 25, 10 );
            
        _windowOpener = new WindowOpener( _thisModule );
    }

    public String getName()
    {
        return _moduleInfo;
    }

    public String getVersion()
    {
        return _version;
    }

    public String getDescription()
    {
        return _description;
    }


    public void registerDSTypes()
            throws Exception
    {
    }

    public void registerPopupTypes()
            throws Exception
    {
    }

    public void addMenus()
            throws Exception
    {
    }

    public void addDSInstances()
            throws Exception
    {
    }

    public void getFromCore()
            throws Exception
    {
    }

    public void initCompleted()
    {
    }

    public void preliminaryCleanup()
            throws Exception
    {
    }

    public boolean okToTerminate()
    {
        return true;
    }

    public void finalCleanup()
    {
    }

    public String getAuthorAddress()
    {
        return _authorEmailAddress;
    }

    public void addEvtHandlers()
            throws Exception
    {
        // Called when windows are created
        _core.registerForWndEvt( _thisModule, "CMapWnd", new WndCreatedEvt(), _thisModule, "addToolBarToWindow", 17 );
        _core.registerForWndEvt( _thisModule, "ResWnd", new WndCreatedEvt(), _thisModule, "addToolBarToWindow", 17 );
        _core.registerForWndEvt( _thisModule, "GenericResWnd", new WndCreatedEvt(), _thisModule, "addToolBarToWindow", 17 );
        
        // We are done with the responsibility of creating the toolbars, so we now will listen
        // when a resource is shown in its window. This will happen after the windows are created
        // (obviously) and will happen when the resource has a valid resInfo
        _core.registerForModuleEvt( _thisModule, new ResourceWndShownEvt(), _thisModule, "addWindowIntoContext", 17 );
        
        // Called when windows are activated
        _core.registerForWndEvt( _thisModule, "CMapWnd", new WndActivatedEvt(), _thisModule, "moveInContext", 17 );
        _core.registerForWndEvt( _thisModule, "ResWnd", new WndActivatedEvt(), _thisModule, "moveInContext", 17 );
        _core.registerForWndEvt( _thisModule, "GenericResWnd", new WndActivatedEvt(), _thisModule, "moveInContext", 17 );

        // Called when a window is closed
        _core.registerForWndEvt( _thisModule, "CMapWnd", new WndClosedEvt(), _thisModule, "windowClosed", 17 );
        _core.registerForWndEvt( _thisModule, "ResWnd", new WndClosedEvt(), _thisModule, "windowClosed", 17 );
        _core.registerForWndEvt( _thisModule, "GenericResWnd", new WndClosedEvt(), _thisModule, "windowClosed", 17 );
    }
    

    public void addToolBarToWindow( WndCreatedEvt we )
    {
        CoreWnd coreWnd = we._coreWnd;
        
        // Only resource windows get a toolbar; other windows are skipped.
        if ( !(coreWnd instanceof ResourceWnd ) )
            return;

        NavigationBar navigationBar = new NavigationBar( this, coreWnd );
        _wndToNavBarHt.put( coreWnd, navigationBar );
    }

    public void addWindowIntoContext( ResourceWndShownEvt rwse )
    {
        ResourceWnd resWnd = rwse.resWnd;
        ResourceInfo resourceInfo = rwse.resInfo; 
        
        if ( resourceInfo == null || resWnd == null)
            return;
        
        resourceInfo.getTrans( "SAVED_ONCE" );

        // Resources without a cached server id are never added to the tables or the context, so
        // later activation and close events ignore their windows.
        if ( resourceInfo.getCachedServerId() == null )
            return;   

        ContextObject contextObjectOfInterest = new ContextObject( resourceInfo );
        
        // put in table
        if ( resWnd != null )
            _coreWnd2contextObject.put( resWnd, contextObjectOfInterest );

        // put in context menu
        if ( !_goMenuIds.contains( resourceInfo.getResourceId() ) )
        {
            _goMenuIds.addElement( resourceInfo.getResourceId() );
            _goMenuItems.addElement( resourceInfo );
            _goMenuWindows.addElement( resWnd );
        }
        else
        {
            int index = _goMenuIds.indexOf( resourceInfo.getResourceId() );
            _goMenuItems.setElementAt( resourceInfo, index );
            _goMenuWindows.setElementAt( resWnd, index );
        }

        // put in context
        _context.forwardIn( contextObjectOfInterest );
    }
        

    public void moveInContext( WndActivatedEvt wae )
    {
        CoreWnd coreWnd = wae._coreWnd;
        ResourceInfo resourceInfo = null;
        ContextObject contextObjectOfInterest = (ContextObject)_coreWnd2contextObject.get( coreWnd );
        
        // Windows never added to the context have no entry here and are ignored.
        if ( _context == null || contextObjectOfInterest == null )
            return;
        
        // Update the resourceInfo from the contextObject
        resourceInfo = contextObjectOfInterest.getResourceInfo();

        // Keep the go menu entry in sync with the activated window
        if ( _goMenuIds.contains( resourceInfo.getResourceId() ) )
        {
            int index = _goMenuIds.indexOf( resourceInfo.getResourceId() );
            Object obj = _goMenuWindows.elementAt( index );

            // The same resource may be open in a different window; the entry is moved to the one
            // just activated.
            if ( obj != coreWnd )
            {
                _goMenuItems.setElementAt( resourceInfo, index );
                _goMenuWindows.setElementAt( coreWnd, index );
            }
        }

        // jump to it in context
        if ( !( (ContextObject)_context.current() ).getId().equals( resourceInfo.getResourceId() ) )
        {
            // lastIndexOf gives -1 if the object is absent, and jumpIn ignores negative positions,
            // so nothing moves then.
            int index = _context.lastIndexOf( contextObjectOfInterest );
            _context.jumpIn( index );         
        }
    }

    public void windowClosed( WndClosedEvt we )
    {
        CoreWnd coreWnd = we._coreWnd;

        if ( coreWnd == null )
        {
            System.out.println("|||||||||||||||");
            System.out.println("||||||||||||||| NULL coreWnd in HistoryMod.windowClosed()");
            System.out.println("|||||||||||||||");
            return;
        }

        // Clean up the toolbar for the window
        NavigationBar navigationBar = (NavigationBar) _wndToNavBarHt.get( coreWnd );
        if ( navigationBar != null )
        {
            // Removed before dispose so the table never holds a disposed toolbar.
            _wndToNavBarHt.remove( coreWnd );
            navigationBar.dispose();
        }
        
        // remove from context
        System.out.println( "***> HistoryMod handling Window Closed Event: " + coreWnd);
        ContextObject contextObjectOfInterest = (ContextObject)_coreWnd2contextObject.get( coreWnd );

        if ( contextObjectOfInterest == null )
            return;
            
        ResourceInfo resourceInfo = contextObjectOfInterest.getResourceInfo();

        // Was it saved once?
        Object obj = resourceInfo.getTrans( "SAVED_ONCE" );
        int flag = 1;

        // remove from window hashtable, keeping in the go menu the name the window was saved under
        takeResourceInfoOfWindows();
        _coreWnd2contextObject.remove( coreWnd );
        
        // A missing SAVED_ONCE value counts as saved (saving removes it); 0 marks a map never saved.
        if ( obj != null && obj instanceof Integer )
        {
            flag = ( (Integer)obj ).intValue();
        }

        int index = _goMenuIds.indexOf( resourceInfo.getResourceId() );

        // delete from Things 
        // A map no longer in the go menu (cleared) leaves its entries alone.
        if ( flag == 0 )
        {
            if( index >= 0 )
            {
                _goMenuItems.removeElementAt( index );
                _goMenuWindows.removeElementAt( index );
                _goMenuIds.removeElementAt( index );
            }
            
            _context.forget( contextObjectOfInterest );
        }
        else if ( index >= 0 ) //only delete from window
            _goMenuWindows.setElementAt( new Integer( 0 ), index );
        
    }

    /**
     * Puts into the go menu entries the resourceInfo each open window holds now: a save under a
     * name rebinds the window to a new one of the same resource id.
     */
    static void takeResourceInfoOfWindows()
    {
        for ( Enumeration e = _coreWnd2contextObject.keys(); e.hasMoreElements(); )
        {
            ResourceInfo resourceInfo = ( (ResourceWnd)e.nextElement() ).getResourceInfo();
            for ( int i = 0; resourceInfo != null && i < _goMenuItems.size(); i++ )
                if ( ( (ResourceInfo)_goMenuItems.elementAt( i ) ).getResourceId().equals( resourceInfo.getResourceId() ) )
                    _goMenuItems.setElementAt( resourceInfo, i );
        }
    }

    public static Object getCurrentContextClone()
    {
        // Returns a shallow snapshot of the shared history, not the live context.
        return _context.getContext();
    }
    
    private HistoryMod _thisModule;

    private Hashtable _wndToNavBarHt = new Hashtable();
    protected Core          _core;
    /**
     * Static, so every HistoryMod instance and every window shares one history.
     */
    protected static Context         _context = new Context( 25 );
    protected static Hashtable       _coreWnd2contextObject;
    protected static Vector       _goMenuIds;
    protected static Vector       _goMenuItems;
    protected static Vector       _goMenuWindows;
    protected WindowOpener _windowOpener;

    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;
    protected I18N  _i18n;

}

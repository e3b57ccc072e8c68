/*
 * Plugs a concept-map viewer into the core module framework. It registers as the resource viewer
 * for x-cmap/x-storable resources, opens maps in CMapWnd windows, and runs saving and edit-lock
 * handling through events posted to and received from the core. Open maps keep their state in
 * transient entries on their ResourceInfo: MAP_MODIFIED, SAVED_ONCE, CMVM_LOCK_TOKEN,
 * CMVM_REQUESTED_LOCK_TOKEN, SAVE_AFTER_LOCK_OBTAINED and MAP_IS_CLOSING. An edit or a click on
 * the edit-mode button requests a lock, and hndlGetResLockRepEvt then stores the token, detaches
 * the map or replays a save that was waiting for it. Saves pass through hndlCMapSaveEvts to
 * MapSave or MapSaveAs, which wait on a SaveResourceEvt reply. The core must call initialize
 * before addMenus and addEvtHandlers, because both use _core.
 */
package nlk.cmap;

import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtImageIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.autosave.AutoSaveNowEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.EmptyEnumeration;
import nlk.util.FolderFetcher;
import nlk.util.LayerManagerComponent;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SaveCMapDialog;

public class CMapViewerMod implements Module, ResourceViewer
{
	/**
	 * Loads this module's message bundle and, once per class, the shared toolbar icons. Every
	 * string the module shows, including tooltips and dialogs, is looked up through _i18N.
	 */
	public CMapViewerMod()
	{
		_i18N = new I18N("nlk.cmap.encodings.CMapViewerMod");

		// The icons are static, so only the first instance loads them; later instances skip this
		// block. If one load throws, the stack trace is printed and every icon after it in the
		// block stays null.
		if (editModeIcon == null) 
		{
			try {
				EmptyEnumeration ee = new EmptyEnumeration();
				editModeIcon = ImageLoader.getImageAsImageIcon(ee, "toolbar/editMode.gif");
				browseModeIcon = ImageLoader.getImageAsImageIcon(ee, "toolbar/browseMode.gif");
				
				_icon = ImageLoader.getImageAsImageIcon(ee, "mini/CmapWindowIcon.gif").getImage();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by every MyEditModeBtn, which reads editModeIcon's size in its constructor, so a
	 * module instance must be constructed before any button is made.
	 */
	protected static ImageIcon editModeIcon = null;
	protected static ImageIcon browseModeIcon = null;
	protected static ImageIcon openFolderIcon = null;
	
    /**
     * Toolbar toggle for one map window. The browse icon shows when deselected and the edit icon
     * when selected, and selection tracks whether this module holds or has requested an edit lock.
     * A click releases the current lock or requests a new one through events.
     */
    public static class MyEditModeBtn extends JButton implements ActionListener, ChangeListener
    {
        public MyEditModeBtn(CMapViewerMod cmapViewerMod) {
            super();
            
            this.cmapViewerMod = cmapViewerMod;

            setIcon(browseModeIcon);
            setSelectedIcon(editModeIcon);

            setBorderPainted(false);
            setFocusPainted(false);
            this.setRolloverEnabled(false);
            setContentAreaFilled(false);

            setText(null);
            setIconTextGap(0);

		    String toolTipText = cmapViewerMod._i18N.getString("GetEditLock");            
            setToolTipText(toolTipText);

            // The button is fixed at the icon size plus 4 pixels each way, set as minimum, maximum
            // and preferred size; for example, a 16x16 icon gives a 20x20 button. Separate
            // Dimension copies keep the three sizes from sharing one object.
            Dimension d = new Dimension(0, 0);
            d.width = editModeIcon.getIconWidth() + 4;
            d.height = editModeIcon.getIconHeight() + 4;

            setMinimumSize(d);
            setMaximumSize(new Dimension(d));
            setPreferredSize(new Dimension(d));

            addActionListener(this);
            addChangeListener(this);            
        }
        
        /**
         * Keeps the tooltip in step with the toggle: once selected it offers to release the lock,
         * otherwise to get it. It fires on every button state change, including the setSelected
         * calls made in actionPerformed and by the module.
         */
        public void stateChanged(ChangeEvent e)
        {
            JButton b = (JButton)e.getSource();
            String toolTipText = "";
            
            if (b.isSelected()) {
    		    toolTipText = this.cmapViewerMod._i18N.getString("ReleaseEditLock");                                
            }
            else {
    		    toolTipText = this.cmapViewerMod._i18N.getString("GetEditLock");                                
            }

            b.setToolTipText(toolTipText);            
        }

        /**
         * Walks from the button to its top-level CoreFrame, then to the owning CMapWnd and its
         * focused CMapComponent, and returns quietly if any link is of the wrong type. Clicks are
         * ignored while the editor is not idle, so a lock change cannot interrupt an edit in
         * progress.
         */
        public void actionPerformed(ActionEvent actionEvent) 
        {
		    Container topLevelAncestor = getTopLevelAncestor();            
		    if (!(topLevelAncestor instanceof CoreFrame)) {
			    return;
            }
            CoreWnd parentCoreWnd = ((CoreFrame)topLevelAncestor).getParentCoreWnd();
            if (!(parentCoreWnd instanceof CMapWnd)) {
		       	return;
            }
            CMapComponent cmapComp = ((CMapWnd)parentCoreWnd).getCMapComponentInFocus();
            if (cmapComp.getEditMode() != CMapEditMod.EM_IDLE) 
            {
		    	return;
            }

            // Any exception along the getter chain leaves ri null. A map with no ResourceInfo has
            // nothing stored to lock, so the button is simply forced into edit mode.
            ResourceInfo ri = null;
            try {
                ri = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            }
            catch (Exception e) {
            }
            if (ri == null) {
                this.setSelected(true);                
		    	return;
            }

            // These transient entries decide the outcome in order. A never-saved map (SAVED_ONCE
            // is 0) stays in edit mode with no lock, a request still pending ignores the click, a
            // held token gets released, and otherwise a lock is requested.
            Integer bSavedOnce = (Integer)ri.getTrans("SAVED_ONCE");
            Object  oltOrig = ri.getTrans("CMVM_LOCK_TOKEN");
            Integer iRequested = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
            if (bSavedOnce != null && bSavedOnce.intValue() == 0) 
            {
                this.setSelected(true);
               	return;
            }
            if (iRequested != null) {
            	return;
            }            
            if (oltOrig != null) 
            {
                // A token stored as a ResourceReference, which the lock reply handler stores when
                // the reply carries no LockToken, is not released from here; the click does
                // nothing.
                if (!(oltOrig instanceof LockToken)) {
                	return;
                }

                // The button is deselected before the unlock is posted. The two lock entries are
                // removed only if postModuleEvt did not throw; otherwise the token stays recorded.
                this.setSelected(false);                

                System.out.println(">>> CMVM -   1. Releasing Old lockToken = " + oltOrig);

    	        UnlockResourceEvt fe1 = new UnlockResourceEvt(this.cmapViewerMod._thisMod, 
        	                (((LockToken)oltOrig).getServerId()), 
        	                ri.getCachedProjectId(), 
        	                ((LockToken)oltOrig).getResourceId(), 
        	                null);
	            try {
                    this.cmapViewerMod._core.postModuleEvt(fe1);                    
                    ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                    ri.removeTrans("CMVM_LOCK_TOKEN");
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
            }
            else 
            {
                // The button is selected and the requested flag is set before posting, so further
                // clicks stop at the iRequested check until hndlGetResLockRepEvt removes the flag.
                this.setSelected(true);
	            ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
	            
    	        // Asks for ANY_LOCK, while an edit to the map asks for WRITE_LOCK. The reply
    	        // handler logs the grant as Annotate or Edit according to whether the returned
    	        // lock is restricted.
    	        LockResourceEvt fe = new LockResourceEvt(this.cmapViewerMod._thisMod, 
        	                ri.getCachedServerId(), 
        	                ri.getCachedProjectId(),  
        	                ri.getResourceId(), "ANY_LOCK", null);

	            // These transient entries travel with the request and come back through the
	            // reply's getOriginatingEvt(). The reply handler uses them to find the
	            // ResourceInfo, the map and the window to update.
	            fe.putTrans("CMVM_LT_RES_ID", ri);
	            fe.putTrans("CMVM_LT_CMAP", cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
	            fe.putTrans("CMVM_LT_CWND", cmapComp.getContainingCoreWnd());

                // When the map's cached server id differs from the application's server.id
                // setting, the request is flagged CMVM_LT_SYNC_COLLAB. The reply handler then
                // shows a notice if an unrestricted lock is granted.
                String thisServId = (String)((CMapSettings)this.cmapViewerMod._core.getAppSettings()).get("server.id");                
	            if (ri.getCachedServerId() != null && !thisServId.equals(ri.getCachedServerId().toString())) {
	                fe.putTrans("CMVM_LT_SYNC_COLLAB", new Integer(1));
	            }

	            System.out.print(">>> CMVM - Requesting a write or annotate lock.");

	            try {
                    this.cmapViewerMod._core.postModuleEvt(fe);                    
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
            }
        }

        private final CMapViewerMod cmapViewerMod;
    }

    /**
     * Toolbar button that shows the folder containing the window's resource. The lookup waits on
     * event replies, so it runs on its own thread rather than on the Swing event thread.
     */
    public static class MyOpenContainingFolderBtn extends JButton implements ActionListener
    {
        public MyOpenContainingFolderBtn(CMapViewerMod cmapViewerMod) {
            super();
            
            this.cmapViewerMod = cmapViewerMod;

            setIcon(openFolderIcon);

            setBorderPainted(false);
            setFocusPainted(false);
            this.setRolloverEnabled(false);
            setContentAreaFilled(false);

            setText(null);
            setIconTextGap(0);

		    String toolTipText = cmapViewerMod._i18N.getString("OpenContainingView");            
            setToolTipText(toolTipText);

            Dimension d = new Dimension(0, 0);
            d.width = openFolderIcon.getIconWidth() + 4;
            d.height = openFolderIcon.getIconHeight() + 4;

            setMinimumSize(d);
            setMaximumSize(new Dimension(d));
            setPreferredSize(new Dimension(d));

            addActionListener(this);
        }

        public void actionPerformed(ActionEvent actionEvent) 
        {
		    Container topLevelAncestor = this.getTopLevelAncestor();            
		    if (!(topLevelAncestor instanceof CoreFrame)) {
			    return;
            }
            CoreWnd parentCoreWnd = ((CoreFrame)topLevelAncestor).getParentCoreWnd();
            if (!(parentCoreWnd instanceof ResourceWnd)) {
		       	return;
            }

            ResourceInfo ri = ((ResourceWnd)parentCoreWnd).getResourceInfo();
            // The lookup runs on a daemon thread, so a lookup still waiting for its replies does
            // not keep the JVM alive at exit. The click handler returns at once.
            Thread thread = new Thread(this.cmapViewerMod.new OpenContainingViewRunnable(ri, (ResourceWnd)parentCoreWnd));
            thread.setDaemon(true);
            thread.start();
        }

        private final CMapViewerMod cmapViewerMod;
    }

	/**
	 * Finds and shows the folder that holds a resource in two waiting round trips: first the
	 * folder path to the resource, then a request to show the containing folder. It is an inner
	 * class, so it uses the outer module's _core, _thisMod and _i18N. Failures beep and show an
	 * error dialog on _resWnd.
	 */
	public class OpenContainingViewRunnable implements Runnable 
	{
	    public OpenContainingViewRunnable(ResourceInfo ri, ResourceWnd cwnd) {
    		_ri = ri;
			_resWnd = cwnd;	    
	    }
		public void run() {
            if (_ri == null)
		        return;

            System.out.println("***>>> Need to show the folder containing " + _ri.getResourceName());
            
	        // Without a cached server id there is nothing to ask the resource manager about, so it
	        // only beeps.
	        if (_ri.getCachedServerId() == null)
	        {
                System.out.println("***>>> unable to open FolderBrowerWnd for " + _ri.getResourceName());
				if (_ri.getCachedServerId() == null) 
	            {
                    System.out.println("***>>> ServerId is null.");                    
	            }
		        
			    Toolkit.getDefaultToolkit().beep();
    	        return;
            }
		        
            // The path lookup passes the literal credentials "guest"/"guest" and no project id;
            // the server and resource ids come from the cached ResourceInfo.
            GetResourceInfoPathToResourceEvt evt1 = new GetResourceInfoPathToResourceEvt(_thisMod, 
                    _ri.getCachedServerId(), null, _ri.getResourceId(), "guest", "guest");
            
            GetResourceInfoPathToResourceRepEvt evt2 = null;
            // The synchronizer posts evt1 and collects one reply of the expected type. A
            // NoReplyEvtXcp or InvalidParameterXcp is printed and leaves evt2 null, which the
            // check below handles as a failure.
            try {
                EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
                es.addEventToPost(evt1);
                es.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
                es.setNrExpectedReplies(1);
                es.setTimeout(-1);
                es.go(0, 17);
                evt2 = (GetResourceInfoPathToResourceRepEvt)es.getReplyEvent();
			}
			catch (NoReplyEvtXcp nre) {
                nre.printStackTrace();
			}
			catch (InvalidParameterXcp ipe) {
                ipe.printStackTrace();
			}

			// The path must hold at least two entries because element 1 is read next. For example,
			// a reply with a one-element path, or one carrying an exception, shows the error
			// dialog and stops.
			if (evt2 == null || evt2._exception != null || (evt2._folderPath == null || evt2._folderPath.size() < 2)) 
            {                
			    String[] comps = {_ri.getResourceName()};
			    String[] btns = {_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text" )};
			    CoreOptionPane.showMessage(_resWnd, _i18N.getString("Unable_To_Open_Error_Dialog_Title", comps), 
    					_i18N.getString("Unable_To_Open_Error_Dialog_Message"), btns, btns[0]);				
                System.out.println("***>>> unable to open FolderBrowerWnd for " + _ri.getResourceName());
			    Toolkit.getDefaultToolkit().beep();
			    if (evt2 != null && evt2._exception != null) {
				    evt2._exception.printStackTrace();
			    }
    	        return;
            }
            
            // Caches the id of path element 1 as the resource's project id. This changes the
            // shared ResourceInfo before the show-folder request, which reads that project id
            // back.
            _ri.cacheProjectId(((ResourceInfo)evt2._folderPath.elementAt(1)).getResourceId());
			ShowContainingFolderEvt evt = new ShowContainingFolderEvt(_thisMod, 
			        _ri.getCachedServerId(), _ri.getCachedProjectId(), _ri.getResourceId());
			
			ShowContainingFolderRepEvt evt3 = null;
			try {
				EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
				es.addEventToPost(evt);
				es.addExpectedReplyEvent(new ShowContainingFolderRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				evt3 = (ShowContainingFolderRepEvt)es.getReplyEvent();
			}
			catch (NoReplyEvtXcp nre) {
                nre.printStackTrace();
			}
			catch (InvalidParameterXcp ipe) {
                ipe.printStackTrace();
			}
			
			// A missing reply or one carrying _xcp gets the same error dialog and beep as a failed
			// path lookup. A null reply has no exception to print.
			if (evt3 == null || evt3._xcp != null) 
			{
			    String[] errcomps = {_ri.getResourceName()};
			    String[] errbtns = {_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text" )};
			    CoreOptionPane.showMessage(_resWnd, _i18N.getString("Unable_To_Open_Error_Dialog_Title", errcomps), 
    					_i18N.getString("Unable_To_Open_Error_Dialog_Message"), errbtns, errbtns[0]);				
                System.out.println("***>>> unable to open FolderBrowerWnd for " + _ri.getResourceName());
			    Toolkit.getDefaultToolkit().beep();
			    if (evt3 != null) {
				    evt3._xcp.printStackTrace();
			    }
				return;
			}
		}
		
		protected ResourceInfo _ri = null;
		protected ResourceWnd _resWnd = null;
	}	
    
	/**
	 * Only stores the core. Every other method posts or registers through _core, so the core must
	 * call this first.
	 */
	public void initialize(Core c)
       	throws Exception
	{
    	_core = c;
	}	
        	
	public String getName()
	{
        return _i18N.getString("Module_Name");
	}	
        
	/**
	 * Strips the keyword wrapper: the 11-character prefix "$Revision: " and the 2-character tail "
	 * $". For example, "$Revision: X $" yields "X".
	 */
	public String getVersion()
	{	// strip the keyword wrapper and keep only the revision number
		String rcsRevision  = "$Revision: 1.107.2.3 $";
		return rcsRevision.substring("$Revision: ".length(), rcsRevision.length() - 2);
	}
        
	public String getDescription()
	{
        return _i18N.getString("Module_Description");
	}
        	
	public void registerDSTypes()
		throws Exception
	{
	}	
        	
	public void registerPopupTypes()
		throws Exception
	{
	}
	
	/**
	 * Adds Close Map and Find in Views to every CMapWnd menu. Text, order, mnemonic and shortcut
	 * all come from the message bundle, and a non-numeric order entry makes Integer.parseInt throw
	 * out of this method.
	 */
	public void addMenus()
		throws Exception
	{
		MenuItemParams mip = new MenuItemParams(_i18N.getString("File_CloseMap_MenuItem_Text"), 
			Integer.parseInt(_i18N.getString("File_CloseMap_MenuItem_Order")),
			SysUtils.getKeyCode(_i18N.getString("File_CloseMap_MenuItem_Mnemonic")),
			SysUtils.getKeyStroke(_i18N.getString("File_CloseMap_MenuItem_ShortCutKey")));
        _core.addWndMenuItem(this, "CMapWnd", "File/CloseMap", mip);
        
        mip = new MenuItemParams(_i18N.getString("Edit_FindInViews_MenuItem_Text"), 
            Integer.parseInt(_i18N.getString("Edit_FindInViews_MenuItem_Order")),
            SysUtils.getKeyCode(_i18N.getString("File_FindInViews_MenuItem_Mnemonic")),
            SysUtils.getKeyStroke(_i18N.getString("Edit_FindInViews_MenuItem_ShortCutKey")));
        _core.addWndMenuItem(this, "CMapWnd", "Edit/FindInViews", mip);
    }
        
	/**
	 * Registers handlers by method name as strings, so renaming any hndl* or
	 * handleMenuItemChosenEvents method without changing its string here stops it being called.
	 * All handlers use priority 17.
	 */
	public void addEvtHandlers()
		throws Exception
	{
		int priority = 17;
        
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/CloseMap", new MenuItemChosenEvt(), this,
			"handleMenuItemChosenEvents", priority);                
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/FindInViews", new MenuItemChosenEvt(), this,
            "handleMenuItemChosenEvents", priority);                
		// Find in Views starts disabled. The window opener enables it for maps that have already
		// been saved, and MapSave enables it after a successful save.
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/FindInViews", false);                
        
        // hndlCMapWndClosePolling is asked before a CMapWnd closes, and a false return keeps the
        // window open.
        _core.registerForWindowClosePolling(this, "CMapWnd", this, "hndlCMapWndClosePolling");

		_core.registerForModuleEvt(this, new
			CMapSaveMapEvt(), this, "hndlCMapSaveEvts", priority);
	    
	    _core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "hndlCMapDSChangedEvt", priority);
	    _core.registerForModuleEvt(this, new CMapStartTextEditNodeEvt(), this, "hndlCMapStartTextEditModeEvt", priority);

        _core.registerForModuleEvt(this, new CMapResourceInfoChangedEvt(), this, "hndlCMapResourceInfoChangedEvt", priority);

        _core.registerForModuleEvt(this, new SetResourceInfoRepEvt(), this, "hndlSetResourceInfoRepEvt", priority);
        _core.registerForModuleEvt(this, new LockResourceRepEvt(), this, "hndlGetResLockRepEvt", priority);

        _core.registerForModuleEvt(this, new CMapReplaceVisibleMapEvt(), this, "hndlReplaceVisibleMapEvt", priority);
        _core.registerForModuleEvt(this, new AutoSaveNowEvt(), this, "hndlAutoSaveNowEvt", priority);
	}
        
	public void addDSInstances()
    	throws Exception
	{
	}
        
	public void getFromCore()
		throws Exception
	{
	}

	/**
	 * Builds the sample map from generateDefaultMap and asks the folder browser which server and
	 * folder are selected. It then posts an event to show the map in a window.
	 */
	public void handleFBDefaultMap(MenuItemChosenEvt evt)
	{
		if (evt.menuSpec.equalsIgnoreCase("File/NewDefaultMap")) {
			ConceptMap cmap = generateDefaultMap();
			// The preset reply with ids "0" is what stays in ges2 if the synchronizer throws, so
			// the map still gets cached ids.
			GetSelectedViewNodeRepEvt ges2 = new GetSelectedViewNodeRepEvt();
			ges2._folderId = new ObjectId("0");
			ges2._serverId = new ObjectId("0");
			try {				
				GetSelectedViewNodeEvt ges = new GetSelectedViewNodeEvt(this);
				EventSynchronizer es = new EventSynchronizer(_core, this);
				es.addEventToPost(ges);
				es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());

				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				ges2 = (GetSelectedViewNodeRepEvt)es.getReplyEvent();
				System.out.println("serverID = " + ges2._serverId);
				System.out.println("folderID = " + ges2._folderId);

			} 
			catch (Exception e) {
				e.printStackTrace();				
			}
			cmap.getResourceInfoRef().cacheServerId(ges2._serverId);
			cmap.getResourceInfoRef().cacheProjectId(ges2._folderId);
			
			ShowResourceInWnd_Res_ResInfoEvt evt1 = new ShowResourceInWnd_Res_ResInfoEvt(this);
			evt1.resource = cmap;
			evt1.resInfo = cmap.getResourceInfoRef();
			try {
				_core.postModuleEvt(evt1);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posted once startup completes: registers this module with the viewer factory as the viewer
	 * for x-cmap/x-storable. A failed post is only logged, and no maps are then routed here.
	 */
	public void initCompleted()
	{
		/**
		 * Post Components for registration
		 */        
        RegisterResourceViewerEvt rrvr = new RegisterResourceViewerEvt(this);
        rrvr.mt = new MIMEType("x-cmap", "x-storable");
        rrvr.resViewer = this;
		try {
			_core.postModuleEvt(rrvr);
		}
		catch (Exception e) {
			System.out.println("Exception while trying to register the CMap Viewer with the ResourceViewerFactory.");
			e.printStackTrace();
		}
	}
	
    /**
     * Collects every CMapWnd whose map has MAP_MODIFIED set to 1. If there are any, termination is
     * refused and a thread is started that prompts for each map and calls terminate again itself.
     * If the window list cannot be fetched, termination is allowed.
     */
    public boolean okToTerminate()
    {
        Enumeration cmapWnds = null;
        try {
    		cmapWnds = this._core.getAllWndInstances("CMapWnd");    
        }
        catch (Exception e) {}
        
        if (cmapWnds == null) {
            return true;        
        }
        
		Vector vUnsavedMaps = new Vector(5);		
        while (cmapWnds.hasMoreElements())
        {
            try {
                CMapWnd cwnd = (CMapWnd)cmapWnds.nextElement();
                    
    		    ResourceInfo ri = cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                Integer  nMapModified = (Integer)ri.getTrans("MAP_MODIFIED");
                if (nMapModified != null && nMapModified.intValue() == 1) 
                {
                    System.out.println("Need to save this Map before Closing it.");
                    vUnsavedMaps.addElement(cwnd);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false right after starting the thread lets the core go on while the prompts
        // run. The thread's own later terminate call then finds those windows destroyed.
        if (!vUnsavedMaps.isEmpty()) 
        {
            HNDLCMapChangedAndExitingDLG dlg = new HNDLCMapChangedAndExitingDLG(this);
            dlg._vUnsavedMaps = vUnsavedMaps;
            dlg.start();
            return false;
        }
         
        return true;        
    }	

    public void preliminaryCleanup()
            	throws Exception
	{
	}
        
	public void finalCleanup()
	{
    }
		        
    public String getAuthorAddress()
    {
        return "maintainer@cmap.example";
    }
	    
	/**
	 * _thisMod is simply this, passed as the originating module of posted events. The lock reply
	 * handler compares replies against it to recognise its own requests.
	 */
	protected Core _core; 
	protected Image _icon = null;
	protected Module _thisMod = this;
	protected I18N _i18N;	
	/**
	 * Date pattern day/abbreviated month/year:hour:minute:second. In the shown code it is used
	 * only to log resource modification times in hndlGetResLockRepEvt.
	 */
	public static SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");    
            
	/**
	 * Close Map destroys the window the menu belongs to. Find in Views runs the same
	 * containing-folder lookup as the toolbar button, on a daemon thread for the same reason.
	 */
	public void handleMenuItemChosenEvents(MenuItemChosenEvt evt)
	{
        if (evt.menuSpec.equalsIgnoreCase("File/CloseMap")) 
        {
            CoreWnd cwnd = (CoreWnd)evt.menuContainer;
                try {
                    _core.destroyWnd(cwnd);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }                
            }
            else if (evt.menuSpec.equalsIgnoreCase("Edit/FindInViews"))
        {
            CMapWnd cmapWnd = (CMapWnd)evt.menuContainer;
            ResourceInfo ri = cmapWnd.getResourceInfo();
            Thread thread = new Thread(new OpenContainingViewRunnable(ri, cmapWnd));
            thread.setDaemon(true);
            thread.start();
        }
	}

	/**
	 * Turns a text edit start into a CMapDSChangedEvt carrying the same component and entity. The
	 * edit then gets the modified-flag and lock handling of any other change.
	 */
	public void hndlCMapStartTextEditModeEvt(CMapStartTextEditNodeEvt evt)
	{		
		CMapDSChangedEvt evt1 = new CMapDSChangedEvt(evt.getOriginatingModule(), false);
		evt1._cmapComp = evt._cmapComp;
		evt1._ge = evt._ge;
	    hndlCMapDSChangedEvt(evt1);
	}

	/**
	 * Routes a resource-info change through the same change handling as a text edit: the map is
	 * marked modified and a lock is requested if needed.
	 */
	public void hndlCMapResourceInfoChangedEvt(CMapResourceInfoChangedEvt evt)
	{
		CMapDSChangedEvt evt1 = new CMapDSChangedEvt(evt.getOriginatingModule(), false);
		evt1._cmapComp = evt._cmapComp;
		evt1._ge = evt._ge;
	    hndlCMapDSChangedEvt(evt1);
	}

	/**
	 * Central change handler. It marks the map modified and makes sure an edit lock is held or
	 * requested. It stops early for failed events, events that need no permissions, never-saved
	 * maps, requests already pending and maps that already hold an unrestricted lock. A restricted
	 * lock is kept for a transient change, but for any other change it is released and a write
	 * lock is requested in its place. hndlCMapSaveEvts also calls it to start a lock request
	 * before a deferred save.
	 */
	public void hndlCMapDSChangedEvt(CMapDSChangedEvt evt)
	{
		if (evt._xcp != null) {
		    return;
		}
		if (!evt._bRequiresPerms) {
			return;
		}
		
        ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
		ResourceInfo ri = null; 
	    try {
            ri = cmap.getResourceInfoRef();
	    }
	    catch (Exception e) {
	    }
	    if (ri == null) {
	        return;
	    }
	    
	    // The modified flag is set before any early return, so even a never-saved map, or one with
	    // a request pending, is seen as modified by close polling, auto-save and termination.
	    Integer  nMapModified = (Integer)ri.getTrans("MAP_MODIFIED");
	    if (nMapModified == null || nMapModified.intValue() != 1) {
		    ri.putTrans("MAP_MODIFIED", new Integer(1));
		}

	    Integer  bSavedOnce = (Integer)ri.getTrans("SAVED_ONCE");
	    Object   oltOrig = ri.getTrans("CMVM_LOCK_TOKEN");
	    Integer  iRequested = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
		// A map that was never saved has no stored resource to lock.
		if (bSavedOnce != null && bSavedOnce.intValue() == 0) {
	        return;
		}		
	    if (iRequested != null) {
	        return;
	    }
              
		// Only a LockToken is examined; a ResourceReference token makes the method return without
		// requesting anything.
		if (oltOrig != null) 
		{
		    if (!(oltOrig instanceof LockToken)) {
		       	return;
		    }
		        
		    LockToken lt = (LockToken)oltOrig;
		    // A lock with no lock info is treated like a restricted one. Example: the token is
		    // restricted and _bTransient is false, so the unlock is posted below and then a
		    // WRITE_LOCK request follows.
		    if (lt.getLockInfo() != null && !lt.getLockInfo().isRestricted()) {
		    	return;
		    }
	 		// A transient change keeps an existing restricted lock and does not try to upgrade it.
	 		if (evt._bTransient) {
			    return;
			}
			
	        UnlockResourceEvt fe1 = new UnlockResourceEvt(_thisMod, lt.getServerId(), 
	                ri.getCachedProjectId(), lt.getResourceId(), null);

            System.out.println(">>> CMVM -   1. Releasing Old lockToken = " + lt);
                
		    try {
                _core.postModuleEvt(fe1);
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		// Setting CMVM_REQUESTED_LOCK_TOKEN before posting is what stops a second request: every
		// entry point returns early while this key exists. hndlGetResLockRepEvt removes it when
		// the reply arrives.
		ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
		LockResourceEvt fe = new LockResourceEvt(_thisMod, 
    	                ri.getCachedServerId(), 
    	                ri.getCachedProjectId(),  
    	                ri.getResourceId(), "WRITE_LOCK", null);

        fe.putTrans("CMVM_LT_RES_ID", ri);
        fe.putTrans("CMVM_LT_CMAP", evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
        if (evt._cmapComp.getContainingCoreWnd() != null) {
            fe.putTrans("CMVM_LT_CWND", evt._cmapComp.getContainingCoreWnd());
        }

        System.out.print(">>> CMVM - Requesting a write");

 		// For a transient change the request accepts any lock type instead of insisting on a write
 		// lock.
 		if (evt._bTransient) 
 		{
            fe._lockType = "ANY_LOCK";
			System.out.print(" or Annotate"); 			    
		}
				
		System.out.println(" lock.");
        try {
            _core.postModuleEvt(fe);                    
        }
        catch (Exception e) {
            e.printStackTrace();
        }

		// Selects the first toolbar item in group "EditMode", the MyEditModeBtn added by
		// getWindowWithDisplayedResource. A component without a window skips this step.
		CoreWnd cwnd = evt._cmapComp.getContainingCoreWnd();
		if (cwnd == null) {
		       return;
		}
        Enumeration toolBarItems = cwnd.getToolBarItems();
    	while (toolBarItems.hasMoreElements()) 
    	{
            CoreWnd.ToolbarCompInfo info = (CoreWnd.ToolbarCompInfo)toolBarItems.nextElement();
            if (info.group.equals("EditMode")) 
            {
                ((JButton)info.comp).setSelected(true);                 
                break;
            }            
        }

		System.out.println(">>> CMVM - Finished handling CMapDSChangedEvt.");                
	}

	/**
	 * Every LockResourceRepEvt reaches this handler, so only replies to this module's own requests
	 * are handled. Failure either gives up a deferred save or detaches the map from its stored
	 * resource. Success stores the token, may offer to reload a newer stored copy, and replays a
	 * save that was waiting for the lock.
	 */
	public void hndlGetResLockRepEvt(LockResourceRepEvt evt)
	{
        System.out.println(">>> CMVM - Got a LockReqReply");

        if (evt.getOriginatingModule() != this._thisMod) 
        {
            System.out.println(">>> CMVM -    Not originated from CMVM so Ignoring it.");
	        return;
        }

        // The ResourceInfo comes from the request's transient entries. A reply to a request made
        // without CMVM_LT_RES_ID cannot be matched to a map.
        ResourceInfo ri = (ResourceInfo)evt.getOriginatingEvt().getTrans("CMVM_LT_RES_ID");
        if (ri == null) 
        {
            System.out.println(">>> CMVM -    No ResourceInfo value in hashtable can't do anything.");
	        return;
        }

        // This check only chooses what to log; handling goes on either way.
        if ((ri.getCachedServerId() == null || ri.getCachedProjectId() == null || ri.getResourceId() == null)) 
        {
            System.out.println("RI is not null, but is not filled in");
        }
        else {
            System.out.println(">>> CMVM -    Handling reply for lock of " +
                    ri.getCachedServerId().toString() + " : " + ri.getCachedProjectId().toString() + " : " + ri.getResourceId());                    
        }

        if (evt._exception != null) 
        {
            System.out.println(">>> CMVM -    There was an Exception.");
            ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
            // A deferred save is answered with the failure, so its requester does not wait forever.
            CMapSaveMapEvt evt1 = (CMapSaveMapEvt)ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
            ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");
            if (evt1 != null)
                replySaveFailed(evt1, evt._exception);
            // ALREADY_LOCKED means someone else holds the lock; per the log lines, code 55 means
            // the account lacks edit rights. In both cases the map is detached from its stored
            // resource.
            if (evt._exception instanceof ResioXcp && evt._exception.getCode() == ResioXcp.ALREADY_LOCKED) 
            {
                ConceptMap cmap = (ConceptMap)evt.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
                CoreWnd cwnd = (CoreWnd)evt.getOriginatingEvt().getTrans("CMVM_LT_CWND");
	            
	            System.out.println(">>> CMVM -    This Resource is already locked.");

                System.out.println(">>> CMVM -    cwnd = " + ((cwnd == null) ? "NULL" : cwnd.toString()));
	            
	            String[] btns = {this._i18N.getString("CMap_Locked_Dialog_Ok_Text")};
                CoreOptionPane.showMessage(cwnd, 
	                    this._i18N.getString("CMap_Locked_Dialog_Title"), 
	                    this._i18N.getString("CMap_Locked_Dialog_Message"), 
	                    btns, 
	                    this._i18N.getString("CMap_Locked_Dialog_Ok_Text"),
	                    0);
		        
		        ri.removeTrans("MAP_MODIFIED");
    	        // The replacement ResourceInfo gets the default new-map name prefix plus the old
    	        // description, owner, creator, MIME type and cached ids. All transient entries are
    	        // copied, and then SAVED_ONCE is set to 0 and MAP_MODIFIED to 1. The next save
    	        // therefore goes through Save As, and closing asks to save. MAP_MODIFIED was
    	        // removed from the old info first.
    	        ResourceInfo newRI = new ResourceInfo(this._i18N.getString("Default_New_Map_Prefix"), ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
                newRI.cacheProjectId(ri.getCachedProjectId());
                newRI.cacheServerId(ri.getCachedServerId());                 
                for (Enumeration myEnum = ri.getTransKeys(); myEnum.hasMoreElements();) {
                    Object key = myEnum.nextElement();
                    newRI.putTrans(key, ri.getTrans(key));
		        }
	            newRI.putTrans("SAVED_ONCE", new Integer(0));
	            newRI.putTrans("MAP_MODIFIED", new Integer(1));
                
		        // A failure to cache the map on the new info is ignored; the map is still pointed
		        // at it and the window is retitled.
		        try {
		            newRI.cacheResourceRef(cmap);
		        }
		        catch (Exception e) {}            
    	        cmap.setResourceInfoRef(newRI);

    	        if (cwnd instanceof ResourceWnd) {
    	            ((ResourceWnd)cwnd).setResourceInfo(newRI);
    	        }
		        
                cwnd.setTitle(newRI.getResourceName());
            }
            else if (evt._exception instanceof ResioXcp && evt._exception.getCode() == 55) 
            {
                ConceptMap cmap = (ConceptMap)evt.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
                CoreWnd cwnd = (CoreWnd)evt.getOriginatingEvt().getTrans("CMVM_LT_CWND");
	            
	            System.out.println(">>> CMVM -    No Valid Account to edit this Resource.");

                System.out.println(">>> CMVM -    cwnd = " + ((cwnd == null) ? "NULL" : cwnd.toString()));
	            
	            String[] btns = {this._i18N.getString("No_Valid_Perms_Dialog_Ok_Text" )};
                CoreOptionPane.showMessage(cwnd, 
	                    this._i18N.getString("No_Valid_Perms_Dialog_Title"), 
	                    this._i18N.getString("No_Valid_Perms_Dialog_Message"), 
	                    btns, 
	                    this._i18N.getString("No_Valid_Perms_Dialog_Ok_Text"),
	                    2);
		        
		        ri.removeTrans("MAP_MODIFIED");
    	        ResourceInfo newRI = new ResourceInfo(this._i18N.getString("Default_New_Map_Prefix"), ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
                newRI.cacheProjectId(ri.getCachedProjectId());
                newRI.cacheServerId(ri.getCachedServerId());                 
                for (Enumeration myEnum = ri.getTransKeys(); myEnum.hasMoreElements();) {
                    Object key = myEnum.nextElement();
                    newRI.putTrans(key, ri.getTrans(key));
		        }
	            newRI.putTrans("SAVED_ONCE", new Integer(0));
	            newRI.putTrans("MAP_MODIFIED", new Integer(1));
                
		        try {
		            newRI.cacheResourceRef(cmap);
		        }
		        catch (Exception e) {}            
    	        cmap.setResourceInfoRef(newRI);

    	        if (cwnd instanceof ResourceWnd) {
    	            ((ResourceWnd)cwnd).setResourceInfo(newRI);
    	        }
		        
                cwnd.setTitle(newRI.getResourceName());
            }
        }
    	else 
        {
            CMapSaveMapEvt evt1 = (CMapSaveMapEvt)ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
            ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");
            // The requested flag goes before a deferred save is replayed, so the saved copy does
            // not inherit it.
            ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
            System.out.println(">>> CMVM -    I got the Lock.");
                
            // A grant without a LockToken is recorded as a ResourceReference built from the cached
            // server, project and resource ids. The unlock code elsewhere accepts either type, and
            // hndlCMapSaveEvts returns at once if evt1 is null.
            if (evt._lockToken == null) {
                System.out.println(">>> CMVM -    lockToken collaboration");
                ri.putTrans("CMVM_LOCK_TOKEN", new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()));            
                hndlCMapSaveEvts(evt1);
            }
            else {
                System.out.println(">>> CMVM -    lockToken = " + evt._lockToken);
                System.out.println(">>> CMVM -    lockType = " + ((evt._lockToken.getLockInfo().isRestricted()) ? "Annotate" : "Edit"));
                ri.putTrans("CMVM_LOCK_TOKEN", evt._lockToken);
                
	            // When the lock carries a ResourceInfo, the current stored info is fetched
	            // directly through the raw client so its modification time can be compared with
	            // the one loaded. If that throws a ResioXcp, the info inside the lock is used
	            // instead.
	            if (evt._lockToken.getLockInfo() != null && evt._lockToken.getLockInfo().getResourceInfo() != null) 
	            {                  
                    CMapWnd cwnd = (CMapWnd)evt.getOriginatingEvt().getTrans("CMVM_LT_CWND");
                    ResourceInfo newRI = null; 
                    try {                    
                        newRI = ResourceManagerMod.getRawClient().getResourceInfo(ri.getCachedServerId(), 
                                ri.getCachedProjectId(), 
                                ri.getResourceId(), 
                                "guest", 
                                "guest", 
                                new ACLXcpHelper(true),
                                null);
                            
                        System.out.println(">>> CMVM - Got the newRI via the rawClient.");                            
                    }
                    catch (ResioXcp e) {
                        // fall back to the ResourceInfo carried by the lock
                        e.printStackTrace();
                        newRI = evt._lockToken.getLockInfo().getResourceInfo();
                        System.out.println(">>> CMVM - ERROR:Had to get the newRI via the lockInfo. Couldn't get it from the rawClient!");
                    }

                    System.out.println(">>> CMVM - oldRI ID       = " + ri.getResourceId());
                    System.out.println(">>> CMVM - newRI ID       = " + newRI.getResourceId());
                    System.out.println(">>> CMVM - oldRI ModifiedTime = " + ri.getTimeResourceModifiedRef() + " == " + this._dateFormatter.format(ri.getTimeResourceModifiedRef()));
                    System.out.println(">>> CMVM - newRI ModifiedTime = " + newRI.getTimeResourceModifiedRef() + " == " + this._dateFormatter.format(newRI.getTimeResourceModifiedRef()));
                        
                    // Any difference in modification time, earlier or later, counts as a changed
                    // stored copy, and the user is asked whether to reload it. The deferred save
                    // in evt1 is replayed only in the else branch, when the times match.
                    if (newRI.getTimeResourceModifiedRef().compareTo(ri.getTimeResourceModifiedRef()) != 0) 
                    {
                        String[] btns = {this._i18N.getString("Newer_Verson_On_Disk_Yes_Text" ), this._i18N.getString("Newer_Verson_On_Disk_No_Text" )};
                        int res = CoreOptionPane.showMessage(cwnd, 
                                this._i18N.getString("Newer_Verson_On_Disk_Title"), 
                                this._i18N.getString("Newer_Verson_On_Disk_Message"), 
                                btns, 
                                this._i18N.getString("Newer_Verson_On_Disk_Yes_Text" ));
                        switch (res) 
                        {
                        // Reload: reads the stored resource through a waiting
                        // GetResourceReaderEvt, rebuilds it with its part readers, and moves the
                        // lock token from the old ResourceInfo to the new one. It then swaps the
                        // new graphical map into the focused component and retitles the window. A
                        // read failure leaves newCmap null and the current map in place.
                        case 0: 
                            try {
                                GetResourceReaderEvt evt2 = new GetResourceReaderEvt(this._thisMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "Guest", "Guest", null);
                                EventSynchronizer es = new EventSynchronizer(this._core, this._thisMod);
                                es.addEventToPost(evt2);
                                es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                                es.setNrExpectedReplies(1);
                                es.setTimeout(-1);
                                es.go(0, 17);
                                GetResourceReaderRepEvt getRdrEvtRep = (GetResourceReaderRepEvt)es.getReplyEvent();
                                ConceptMap newCmap = null;
                                if (getRdrEvtRep._exception != null) {
                                        getRdrEvtRep._exception.printStackTrace();
                                }
                                else {
	                                try {
                                        newCmap = (ConceptMap)readResourceWithPartReaders(getRdrEvtRep._resourceReader);							    
	                                    }
	                                catch (Exception e) {
	                                    e.printStackTrace();
	                                    newCmap = null;
	                                }
                                }
                                if (newCmap != null) 
                                {
                                    GraphicalConceptMap gcmap = (GraphicalConceptMap)newCmap.getSelectedGraphicalRepRef();
                                    ResourceInfo newRI2 = newCmap.getResourceInfoRef();
                                    newRI2.putTrans("CMVM_LOCK_TOKEN", evt._lockToken);                                                            
                                    ri.removeTrans("CMVM_LOCK_TOKEN");
                                    CMapComponent cmc = cwnd.getCMapComponentInFocus();
                                    cmc.setGraphicalConceptMap(gcmap);
                                    cmc.repaint();
                                    cwnd.setResourceInfo(newRI2);
                                    cwnd.setTitle(newRI2.getResourceName());
                                }
                            } 
                            catch (Exception e) {
                                e.printStackTrace();
                            }            
                            break;
                        case 1:
                            break;
                        default:
                        }
                    }
                    else {
                        if (evt1 != null) 
                        {
			                hndlCMapSaveEvts(evt1);
		                }
	                }
	                
                    // The sync-collaboration notice set by the edit-mode button is shown only when
                    // the granted lock is not restricted.
                    Integer sync = (Integer)evt.getOriginatingEvt().getTrans("CMVM_LT_SYNC_COLLAB");
                    if (sync != null && sync.intValue() == 1 && !evt._lockToken.isRestricted()) 
                    {
                        String[] btns = {this._i18N.getString("SyncCollabNotice_Dialog_Ok_Text" )};
                        CoreOptionPane.showMessage(cwnd, 
                                this._i18N.getString("SyncCollabNotice_Dialog_Title"), 
                                this._i18N.getString("SyncCollabNotice_Dialog_Message"), 
                                btns, 
                                this._i18N.getString("SyncCollabNotice_Dialog_Ok_Text"),
                                2);                            
                    }                    
		        }
	            else {
	                // The lock has no lock info or no ResourceInfo in it, so there is nothing to
	                // compare and the deferred save, if any, runs now.
	                hndlCMapSaveEvts(evt1);
	            }
		    }
        }

        System.out.println(">>> CMVM - Finished handling LockReqReply");
	}

	public void hndlCMapWndClosingEvts(WndClosingEvt evt)
	{
	}    
	
	/**
	 * Closing a window with unsaved changes is refused, and the prompt runs on its own thread so
	 * this poll can return; that thread destroys the window after a save or discard. An unmodified
	 * map has its lock released and its lock entries cleared before the window is allowed to
	 * close. Windows of other types always close.
	 */
	public boolean hndlCMapWndClosePolling(CoreWnd wnd) 
	{ 
	    if (!(wnd instanceof CMapWnd)) {
	        return true;        
	    }
	    CMapWnd cwnd = (CMapWnd)wnd;

        ResourceInfo ri = null; 
	    try {
            ri = cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	    }
	    catch (Exception e) {
	        // probaly got a null pointer, do nothing
	    }
	    if (ri != null)  
	    {
		    Integer  nMapModified = (Integer)ri.getTrans("MAP_MODIFIED");
		    if (nMapModified != null && nMapModified.intValue() == 1) 
		    {
                System.out.println("Need to save this Map before Closing it.");
                HNDLCMapChangedDLG dlg = new HNDLCMapChangedDLG(this);
                dlg._ri = ri;
                dlg._wnd = cwnd;
                dlg.start();
                return false;
            }

            Object oltOrig = ri.getTrans("CMVM_LOCK_TOKEN");
            if (oltOrig != null) 
            {
    	        // Lock Token alive, release it.
    	        UnlockResourceEvt fe1 = new UnlockResourceEvt(this._thisMod);
                    if (oltOrig instanceof ResourceReference) {
                        fe1._serverId = ((ResourceReference)oltOrig).getServerId();
                        fe1._folderId = ((ResourceReference)oltOrig).getProjectId();
                        fe1._resourceId = ((ResourceReference)oltOrig).getResourceId();
                    }
                    else {
                        fe1._serverId = ((LockToken)oltOrig).getServerId();
                        fe1._folderId = ri.getCachedProjectId();
                        fe1._resourceId = ((LockToken)oltOrig).getResourceId();
                    }
                    
                System.out.println(">>> CMVM -   1. Releasing lockToken = " + oltOrig);
                try {
                        this._core.postModuleEvt(fe1);                    
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                ri.removeTrans("CMVM_LOCK_TOKEN");
                ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
            }
    	    else {
    	        System.out.println(">>> CMVM -   1. No Lock Token to release so just let the window close.");
            }
        }

        // Clears _cwnd, the window that getWindowWithDisplayedResource reuses while it is
        // non-null.
        this._cwnd = null;
	    return true; 
	}

	/**
	 * Entry point for Save and Save As events. A map not yet saved, or one lacking a cached server
	 * or project id, goes to MapSaveAs. A saved map with a token or a pending request goes
	 * straight to MapSave. Otherwise the save is parked under SAVE_AFTER_LOCK_OBTAINED and a lock
	 * is requested, and the lock reply replays it.
	 */
	public void hndlCMapSaveEvts(CMapSaveMapEvt evt)
	{
	    if (evt == null) {
    		return;
    	}

    	// The pre-save event is posted even when the component is null, before the failure reply
    	// below.
    	postCMapSaveMapPreEvt(evt._cmapComp);
    	
    	if (evt._cmapComp == null) {
    	    replySaveFailed(evt, new NullPointerException("_cmapComp is null"));
    		return;
    	}

	    ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
	    ResourceInfo ri = cmap.getResourceInfoRef();
	    CoreWnd cw = evt._cmapComp.getContainingCoreWnd();
	    ObjectId rcsrvId = ri.getCachedServerId();
	    ObjectId rprjId = ri.getCachedProjectId();
        System.out.println("***>>> hndlSaveEvt RI.id = " + ri.getResourceId());
	    // On a first save, the creator and owner are reset to the configured user name, if one is
	    // set, before the dialog or save uses them.
	    Integer bSavedOnce = (Integer)ri.getTrans("SAVED_ONCE");
		if (bSavedOnce != null && bSavedOnce.intValue() == 0) 
		{
			UserInfo info = UserInfo.getUserInfo((CMapSettings)this._core.getAppSettings());
	    	if (info != null && info.getName() != null) 
	    	{
    	        ri.setResourceCreator(info.getName());
    	        ri.setResourceOwner(info.getName());
			}
    	}
	    // Example: a map whose cached project id is null is treated like an unsaved one, so even a
	    // plain Save opens the Save As path.
	    if (rcsrvId == null || rprjId == null) {
	        bSavedOnce = new Integer(0);
        }

		if (evt instanceof CMapSaveMapAsEvt || (bSavedOnce != null && bSavedOnce.intValue() == 0))
		{
            MapSaveAs(cmap, ri, cw, evt);
   		}
   		else 
   		{
   		    // Example: a map opened from the server and edited with no lock granted yet, whose
   		    // request is still pending, goes to MapSave. One with neither a token nor a pending
   		    // request waits for a lock first.
   		    Object oltOrig = ri.getTrans("CMVM_LOCK_TOKEN");
   		    Integer iRequested = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
   		    if (oltOrig == null && iRequested == null)
   		    {   		        
        		CMapDSChangedEvt evt1 = new CMapDSChangedEvt(evt.getOriginatingModule(), false);
        		evt1._cmapComp = evt._cmapComp;
        		ri.putTrans("SAVE_AFTER_LOCK_OBTAINED", evt);
        	    hndlCMapDSChangedEvt(evt1);
   		    }
   		    else {
   		         MapSave(cmap, ri, cw, evt);   
   		    }
   		}
    }

    /**
     * Lets other modules prepare the component before saving; a failed post is only logged.
     */
    private void postCMapSaveMapPreEvt(CMapComponent cmapComponent)
    {
        CMapSaveMapPreEvt cmSaveMapPreEvt = new CMapSaveMapPreEvt(this);
        cmSaveMapPreEvt._cmapComp = cmapComponent;
        try {
            this._core.postModuleEvt(cmSaveMapPreEvt);
        }
        catch (Exception e) {
            System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
            e.printStackTrace();
        }        
    }

    /**
     * Plain save to the resource the map is already bound to, with the overwrite flag false.
     */
    public CMapMapSavedEvt MapSave(ConceptMap cm, ResourceInfo ri, CoreWnd cw, CMapSaveMapEvt evt)
    {
        return MapSave(cm, ri, cw, evt, false);
    }
    
    /**
     * Saves cm as ri and waits for the SaveResourceRepEvt reply. On success the map is rebound to
     * the ResourceInfo returned by the save, and its state entries and lock are carried over. On
     * failure the map is rebound to its previous info and the user may retry through Save As.
     * Unless it returns through that retry, it replies to evt with the resulting CMapMapSavedEvt.
     */
    public CMapMapSavedEvt MapSave(ConceptMap cm, ResourceInfo ri, CoreWnd cw, CMapSaveMapEvt evt,
        boolean bOverWrite)
    {
        ObjectId rcsrvId = ri.getCachedServerId();
	    ObjectId rprjId = ri.getCachedProjectId();
	    FolderFetcher folderChooser = null;
        String[] comps = {ri.getResourceName()};
	    CoreProgressDialog cpd = null;
        // Background saves such as auto-save show no progress dialog; otherwise a dialog stays up
        // until the reply arrives.
        if (!evt._bBackground) 
        {
    	    cpd = new CoreProgressDialog(this._i18N.getString("Saveing_Map_Progress_Dialog_Title"), 
    		    this._i18N.getString("Saveing_Map_Progress_Dialog_Message", comps), 
    		    "", 1, cw, true);
            cpd.showDialog(1, true);
        }

        // Only a LockToken is sent with the save; a ResourceReference token is not passed on.
        LockToken lt = null;            
        Object oltOrig = ri.getTrans("CMVM_LOCK_TOKEN");
        if (oltOrig != null && oltOrig instanceof LockToken) {
            lt = (LockToken)oltOrig;
        }
        ResourceReference rRef = null;
        
	    ResourceInfo oldRI = cm.getResourceInfoRef();
	    ResourceInfo newRI = null;
	    // The map is bound to ri and given its resource id before saving, so the stored content
	    // carries the target identity. oldRI was captured just above so it can be restored on
	    // failure.
	    try {
            cm.setResourceInfoRef(ri);
            cm.setIdToNewId(ri.getResourceId());
            ri.cacheResourceRef(cm);
	    }
    	catch (Exception e1) {
            System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
    		System.out.println("stack trace in CMapViewerMod::MapSaveAs");
            e1.printStackTrace();
	    }

        System.out.println("***>>> Saving Map OldRI id = " + oldRI.getResourceId().toString());
        System.out.println("***>>>               RI id = " + ri.getResourceId().toString());
	    
        SaveResourceEvt sev = new SaveResourceEvt(this, rcsrvId, rprjId, ri, "guest", "guest", 
		        cm, cpd, bOverWrite);	    
        sev._srcResourceInfo = oldRI;
        if (lt != null) 
        {
    	  	sev._lockToken = lt;
    	  	// A restricted lock sets _savePrincipalPart to false on the save request.
    	  	if (lt.isRestricted()) {
        	  	sev._savePrincipalPart = false;
    	  	}               
        }

        CMapMapSavedEvt mEvt = new CMapMapSavedEvt(this);
        if (evt != null) 
        {
          	mEvt._cmapComp = evt._cmapComp;
        	mEvt._name = evt._name;
        }
        try {
			// Posts the save and waits for one SaveResourceRepEvt. The progress dialog is disposed
			// before the reply is examined, so an error dialog is not hidden behind it.
			EventSynchronizer es = new EventSynchronizer(this._core, this, sev, new SaveResourceRepEvt(), -1, 1);
			es.go(0, 17);
			if (cpd != null) {
                cpd.setVisible(false);
                cpd.dispose();
                cpd = null;
            }			
			SaveResourceRepEvt srpe = (SaveResourceRepEvt)es.getReplyEvent();
			if (srpe == null) {
	    	      mEvt._xcp = new NullPointerException("Null Reply to SaveResourceEvt");
			} 
			else 
		  	{
		  		if (srpe._exception != null) {
                    System.out.println("*** Error Saving the Resource: " + srpe._exception.getCode());                    
                    srpe._exception.printStackTrace();
		  		    mEvt._xcp = srpe._exception;                    
		  		} 
		  		else {
                    // The state entries are moved from the old ResourceInfo to the one the save
                    // returned. MAP_IS_CLOSING is read before it is removed, so the copy loop does
                    // not carry it over, and the saved and modified flags are cleared on the new
                    // info.
                    newRI = srpe._resourceInfo;
				    oldRI.removeTrans("SAVED_ONCE");                    
				    oldRI.removeTrans("MAP_MODIFIED");
    	            Boolean bClosing = (Boolean)oldRI.getTrans("MAP_IS_CLOSING");
                    oldRI.removeTrans("MAP_IS_CLOSING");
                    
                    System.out.println("***>>>            newRI id = " + newRI.getResourceId().toString());
                    
					for (Enumeration myEnum = oldRI.getTransKeys(); myEnum.hasMoreElements();) 
					{
						Object key = myEnum.nextElement();
						Object value = oldRI.getTrans(key);
						if (value != null) {
							newRI.putTrans(key, value);							
						}
					}
					newRI.removeTrans("SAVED_ONCE");                    
				    newRI.removeTrans("MAP_MODIFIED");
				    oldRI.removeTrans("CMVM_LOCK_TOKEN");      
				    oldRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
				    // A lock already held follows the map to its new ResourceInfo. Without one,
				    // and unless the map is closing, a write lock is requested for the newly saved
				    // resource and the edit-mode button is selected.
				    if (oltOrig != null) 
				    {
				        newRI.putTrans("CMVM_LOCK_TOKEN", oltOrig);
				    }
                    else
                    {                            
			            if (bClosing != null && bClosing.booleanValue() == true) 
			            {
			                // the map is being closed, so no new lock is requested
                    	}
                    	else {
	                        newRI.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
	                        
        	                LockResourceEvt fe = new LockResourceEvt(this._thisMod, 
                    	                newRI.getCachedServerId(), 
                    	                newRI.getCachedProjectId(),  
                    	                newRI.getResourceId(), "WRITE_LOCK", null);
	            
				            fe.putTrans("CMVM_LT_RES_ID", newRI);
	                        fe.putTrans("CMVM_LT_CMAP", evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
	                        if (evt._cmapComp.getContainingCoreWnd() != null) {
	                            fe.putTrans("CMVM_LT_CWND", evt._cmapComp.getContainingCoreWnd());
	                        }
	                       
                	       System.out.println(">>> CMVM - Requesting a write lock.");

            	            try {
                	            this._core.postModuleEvt(fe);                    
			                }
            			    catch (Exception e) {
			                    e.printStackTrace();
			                }
	
        			        if (cw != null)
                            {
                                Enumeration toolBarItems = cw.getToolBarItems();
    			                while (toolBarItems.hasMoreElements()) 
    			                {
                                    CoreWnd.ToolbarCompInfo info = (CoreWnd.ToolbarCompInfo)toolBarItems.nextElement();
                                    if (info.group.equals("EditMode")) 
                                    {
                                	    ((JButton)info.comp).setSelected(true);
                                	    break;
                            	    }            
                                }       
    			        	}                      
 			            }	   
                    }	                           

	  		        // The map is rebound to the saved ResourceInfo and its returned id. The window
	  		        // then takes the new info and title and has Find in Views enabled, since the
	  		        // map now exists in storage.
	  		        try {
	                    cm.setResourceInfoRef(newRI);
	                    cm.setIdToNewId(newRI.getResourceId());
	                    newRI.cacheResourceRef(cm);
	  		        }
    		        catch (Exception e1) {
	                    System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
    	    	        System.out.println("stack trace in CMapViewerMod::MapSaveAs");
                        e1.printStackTrace();
	  		        }

			        if (cw != null) 
	    	        {
	    		        if (cw instanceof ResourceWnd) {
		    		        ((ResourceWnd)cw).setResourceInfo(newRI);
		    		
		        	        try {
        		                ((ResourceWnd)cw).setMenuItemEnableVote(_thisMod, "Edit/FindInViews", true);
                            }
                            catch (InvalidModuleXcp e) {
                                e.printStackTrace();
                            }
                            catch (InvalidMenuItemXcp e) {
                                e.printStackTrace();
                            }
		    	        }
		    	        cw.setTitle(newRI.getResourceName());
	    	        }
		  		}
			}
		} 
		catch (Exception ex) {
			if (cpd != null) {
	            cpd.setVisible(false);
	            cpd.dispose();
            }			
			mEvt._xcp = ex;
		}
  		
        // On any failure the map is rebound to oldRI before the user is asked. Yes (0) starts
        // MapSaveAs with the same ri and returns its result. No, or no window to ask in (res stays
        // 1), replies to evt with the failure.
        if (mEvt._xcp != null) 
        {
	  		try {
	            cm.setResourceInfoRef(oldRI);
	            cm.setIdToNewId(oldRI.getResourceId());
	            oldRI.cacheResourceRef(cm);
		  	}
    		catch (Exception e1) {
	            System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
    	    	System.out.println("stack trace in CMapViewerMod::MapSaveAs");
                e1.printStackTrace();
	  		}
	  		
            mEvt._xcp.printStackTrace();
            String[] recovErrBtns = {this._i18N.getString("Save_Error_Dialog_Yes_Text" ),
                    this._i18N.getString("Save_Error_Dialog_No_Text" )};
	        int res = 1;
            if (cw != null) 
            {
                res = CoreOptionPane.showMessage(cw,
                            this._i18N.getString("Save_Error_Dialog_Title", comps), 
            				this._i18N.getString("Save_Error_Dialog_Message"), 
        	       			recovErrBtns, 
        	       			this._i18N.getString("Save_Error_Dialog_Yes_Text" ));
        	}
          	switch (res) 
          	{
	          	case 0:
	          		return MapSaveAs(cm, ri, cw, evt);
	          	case 1:
	          	default:
	          		break;
          	}
        }
        
        // The reply releases whoever is waiting on this save, such as RequestChangesBeSaved or
        // auto-save.
        if (evt != null) {
            evt.reply(mEvt);
        }
        
        return mEvt;
    }

    /**
     * Asks for a target in SaveCMapDialog, prefilled with the user's name, organization and email.
     * The NODIALOG transient entry skips the dialog and saves to ri itself. It then decides
     * whether the old lock can be kept and hands the save to MapSave. A cancelled dialog replies
     * with a failure.
     */
    public CMapMapSavedEvt MapSaveAs(ConceptMap cm, ResourceInfo ri, CoreWnd cw, CMapSaveMapEvt evt)
	{
        FolderFetcher folderChooser = new FolderFetcher(this._core, this);

	    String name = "", org = "", email = "";            
        UserInfo info = UserInfo.getUserInfo((CMapSettings)this._core.getAppSettings());
        if (info != null) 
        {
            name = info.getName();
            org = info.getOrganization();
            email = info.getEmail();
        }
	    ResourceInfo oldRI = cm.getResourceInfoRef();	    
	    boolean bFirstSave = false;
	    // Example: SAVED_ONCE of 0 on the map's current info marks this as a first save, and the
	    // value is copied to ri so it is still known if the save is retried.
	    Integer bSavedOnce = (Integer)oldRI.getTrans("SAVED_ONCE");
		if (bSavedOnce != null && bSavedOnce.intValue() == 0) {
		    bFirstSave = true;
		}

		if (bSavedOnce != null) {
            ri.putTrans("SAVED_ONCE", bSavedOnce);
		}
		
	    boolean bNoDlg = ri.getTrans("NODIALOG") != null;
	    
	    SaveCMapDialog scm = null;
	    if (!bNoDlg) 
	    {
			scm = new SaveCMapDialog(folderChooser, ri, name,
			        org, email, cw);
    		scm.setTitle(this._i18N.getString("SaveMapAs_Dialog_Title"));
	        System.out.println("***>>> OrigResInfo = " + oldRI);
	        System.out.println("***>>>          ri = " + ri);
	        System.out.println("***>>> OrigResInfo.rid = " + oldRI.getResourceId());
	        System.out.println("***>>>          ri.rid = " + ri.getResourceId());
	    }	    
	    if (bNoDlg || scm.showDlg() == SaveCMapDialog.SAVE_SELECTED) 
        {
        	ResourceInfo newRI = null, ri1 = null;
        	if (bNoDlg) {
			    ri1 = ri;
			}
			else {
                ri1 = scm.getResultingResourceInfo();
            }

			System.out.println("***>>>       newRI = " + ri1);
	        System.out.println("***>>>       newRI.rid = " + ri1.getResourceId());
			Object oltOrig = oldRI.getTrans("CMVM_LOCK_TOKEN");
			boolean bRleaseOrig = false;
			boolean bNeedNewLock = true;
			boolean bOverWrite = true;
            // Saving over the same resource id on the same server, unless this is a first save,
            // keeps the existing token on the target and passes overwrite as false. Any other
            // target releases the old lock and passes overwrite as true.
            if (!bFirstSave && ri1.getResourceId().toString().equals(oldRI.getResourceId().toString()) 
                    && ri1.getCachedServerId().toString().equals(oldRI.getCachedServerId().toString())) 
            {
			    bNeedNewLock = false;
			    bOverWrite = false;
			    ri1.putTrans("CMVM_LOCK_TOKEN", oltOrig);
			    System.out.println("***>>>    bOverwrite = false");
			    System.out.println("***>>>  bNeedNewLock = false");
            }
			System.out.println("***>>>     oLtOrig = " + oltOrig);
			// bRleaseOrig acts only when a token exists, so in effect the original lock is
			// released whenever a new one is needed. Example: map A saved as B releases A's lock,
			// MapSave saves B, and after success a write lock on B is requested.
			if (oltOrig == null || bNeedNewLock) {
			    bRleaseOrig = true;
			}
            if (bRleaseOrig && oltOrig != null) 
            {
                System.out.println(">>> CMVM -   Saving as a different Map so need to release original token");                
    	        UnlockResourceEvt fe1 = new UnlockResourceEvt(this._thisMod);
                    if (oltOrig instanceof ResourceReference) {
                        fe1._serverId = ((ResourceReference)oltOrig).getServerId();
                        fe1._folderId = ((ResourceReference)oltOrig).getProjectId();
                        fe1._resourceId = ((ResourceReference)oltOrig).getResourceId();
                    }
                    else {
                        fe1._serverId = ((LockToken)oltOrig).getServerId();
                        fe1._folderId = oldRI.getCachedProjectId();
                        fe1._resourceId = ((LockToken)oltOrig).getResourceId();
                    }
                    
                System.out.println(">>> CMVM -   2. Releasing lockToken = " + oltOrig);
                try {
                        this._core.postModuleEvt(fe1);                    
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                oldRI.removeTrans("CMVM_LOCK_TOKEN");
                oldRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");                
                oltOrig = null;
            }            
			newRI = ri1;
            ObjectId rcsrvId = ri1.getCachedServerId(); 
            ObjectId rprjId = ri1.getCachedProjectId();

			// MapSave replies to evt itself, so this path does not reply.
			return MapSave(cm, newRI, cw, evt, bOverWrite);
    	}
    	// Cancelling the dialog still answers the event, so a waiting caller such as
    	// RequestChangesBeSaved sees a failure and keeps the window open.
    	if (evt != null)
    	    replySaveFailed(evt, new Exception("Save As dialog cancelled"));
    	
	    return null;
    }

    /** Answers a save that was not done with the reason, so its requester stops waiting. */
    private void replySaveFailed(CMapSaveMapEvt evt, Exception xcp)
    {
        CMapMapSavedEvt mEvt = new CMapMapSavedEvt(this);
        mEvt._cmapComp = evt._cmapComp;
        mEvt._xcp = xcp;
        evt.reply(mEvt);
    }

    // ResourceViewer interface
    public JComponent getComponentWithDisplayedResource(URL arg0,
									MIMEType arg1,
									ProgressReporter arg2,
									String arg3,
									Hashtable arg4) {
	// Only the Resource-plus-ResourceInfo and ResourceReader variants build anything; this one
	// returns null.
	return(null);
    }

    public JComponent getComponentWithDisplayedResource(URL arg0,
									ResourceInfo arg1,
									ProgressReporter arg2,
									String arg3,
									Hashtable arg4) {
	return(null);
    }

    public JComponent getComponentWithDisplayedResource(Resource arg0,
									MIMEType arg1,
									ProgressReporter arg2,
									String arg3,
									Hashtable arg4) {
	return(null);
    }

    public JComponent getComponentWithDisplayedResource(Resource arg0,
									ResourceInfo arg1,
									ProgressReporter arg2,
									String arg3,
									Hashtable arg4) {
		// Accepts only ConceptMap resources. Builds a LayerManagerComponent with one named
		// CMapComponent layer sized to the map's canvas, then posts CMapRegisterListenersEvt so
		// other modules can attach to the component. If that post fails, no component is returned.
		if (!(arg0 instanceof ConceptMap)) {
			return null;
		}
			
		JComponent comp = null;
		
    	LayerManagerComponent lComp = new LayerManagerComponent();
		CMapComponent cmapComp = generateCMapComp((ConceptMap)arg0);
		cmapComp.setName(this._i18N.getString("Default_CMap_Layer_Name"));
        lComp.addLayer(cmapComp);
        lComp.setSize(cmapComp.getGraphicalConceptMapRef().getCanvasWidth(), cmapComp.getGraphicalConceptMapRef().getCanvasHeight());
		comp = lComp;
        
		CMapRegisterListenersEvt evt = new CMapRegisterListenersEvt(this);
        evt._cmapComp = cmapComp;
		try {
			_core.postModuleEvt(evt);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return comp;
	}

    public JComponent getComponentWithDisplayedResource(ResourceReader arg0,
									ProgressReporter arg1,
									String arg2,
									Hashtable arg3) {
		// Reads the resource with its part readers and delegates to the Resource variant. Any
		// exception is printed and yields null.
		try {
			ResourceInfo ri = arg0.getResourceInfo();
			return getComponentWithDisplayedResource(readResourceWithPartReaders(arg0), ri, arg1, arg2, arg3);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
    	return(null);
    }

    public ResourceWnd getWindowWithDisplayedResource(URL arg0,
							    ResourceInfo arg1,
							    ProgressReporter arg2,
							    String arg3,
							    Hashtable arg4) {
	// Windows are not built from a URL.
	return(null);
    }

    /**
     * While non-null, opening a map replaces the map in this window instead of creating another
     * window.
     */
    protected CMapWnd _cwnd = null;
    public ResourceWnd getWindowWithDisplayedResource(Resource arg0,
								ResourceInfo arg1,
								ProgressReporter arg2,
								String arg3,
								Hashtable arg4) {
		if (!(arg0 instanceof ConceptMap)) {
			return(null);
		}

		// Reuse path: posts a request to swap the map into the existing window, brings that window
		// to the front, and returns null because no new window was made.
		if (_cwnd != null) 
		{
		    CMapReplaceVisibleMapEvt evt = new CMapReplaceVisibleMapEvt(this._thisMod);
		    evt._cmap = (ConceptMap)arg0;
		    evt._cmapComp = _cwnd.getCMapComponentInFocus();
		    
            try {
                this._core.postModuleEvt(evt);                    
            }
    		catch (Exception e) {
	            e.printStackTrace();
		    }

		    _cwnd.toFront();
	        return null;
		}
		
		ResourceWnd window = null; 
		CMapWnd cwnd = null;
		try {
			// Creates a new CMapWnd, sets its icon and adds the edit-mode toggle in toolbar group
			// "EditMode". The lock handling finds the toggle by that group name.
			cwnd = (CMapWnd)_core.createWnd("CMapWnd",false);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (cwnd != null) 
		{
			String name = arg1.getResourceName();
			cwnd.setIcon(_icon);
			MyEditModeBtn btn = new MyEditModeBtn(this);
            cwnd.addToolBarItem(btn, 0, 1, 0, "EditMode");

            // A never-saved map opens already in edit mode. A stored map opens in browse mode with
            // Find in Views enabled.
            Integer  bSavedOnce = (Integer)arg1.getTrans("SAVED_ONCE");
			if (bSavedOnce != null && bSavedOnce.intValue() == 0) 
			{
                btn.setSelected(true);
			}
			else 
			{
    		    try {
                    cwnd.setMenuItemEnableVote(this._thisMod, "Edit/FindInViews", true);
                }
                catch (InvalidModuleXcp e) {
                    e.printStackTrace();
                }
                catch (InvalidMenuItemXcp e) {
                    e.printStackTrace();
                }
			}
			
    		LayerManagerComponent lComp = new LayerManagerComponent();
			CMapComponent cmapComp = generateCMapComp((ConceptMap)arg0);
			cmapComp.setName(this._i18N.getString("Default_CMap_Layer_Name"));
			// The hint string "show.initial.background.help", compared without case, turns on the
			// initial background help in the map component.
			if (arg3 != null && arg3.equalsIgnoreCase("show.initial.background.help"))
			{
				cmapComp.setShowInitialBackgroundHelp(true);
			}
            lComp.addLayer(cmapComp);
			lComp.setSize(cmapComp.getGraphicalConceptMapRef().getCanvasWidth(), cmapComp.getGraphicalConceptMapRef().getCanvasHeight());
            cwnd.setLayerManger(lComp);
            cwnd.setTitle(name);
            window = cwnd;
            
    		// As in the component variant, other modules are asked to register listeners. If that
    		// post fails, null is returned even though the window was already created.
    		CMapRegisterListenersEvt evt = new CMapRegisterListenersEvt(this);
            evt._cmapComp = cmapComp;
    		try {
    			_core.postModuleEvt(evt);
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}
		}
		return(window);
	}


    public Resource readResourceWithPartReaders(ResourceReader rRdr)
	throws ResioXcp, IOException
    {
        // Reads the main resource, then lets each PartReaderInfo listed under "part.Reader.Infos"
        // add its data using the secondary readers. A failing part reader is printed and skipped,
        // so the resource is still returned.
        Resource res = rRdr.readResource();
        Vector infos = (Vector)rRdr.get("part.Reader.Infos");
        Hashtable rdrs = rRdr.getSecondaryResourceReaders();
        // Part reading is skipped when there are no part infos or no secondary readers.
        if (infos != null && rdrs != null && !rdrs.isEmpty()) {
            for (int i = 0; i < infos.size(); i++) {
                PartReaderInfo pri = (PartReaderInfo)infos.elementAt(i);
                try {
		    pri.getPartReader().readData(res, rdrs);
		} catch (Exception e) {
		    e.printStackTrace();
		}
            }
        }
        return(res);
    }

    public ResourceWnd getWindowWithDisplayedResource(ResourceReader arg0,
							    ProgressReporter arg1,
							    String arg2,
							    Hashtable arg3)
	throws GenericXcp 
    {
		try {
			ResourceInfo ri = arg0.getResourceInfo();
			return(getWindowWithDisplayedResource(readResourceWithPartReaders(arg0), ri, arg1, arg2, arg3));
		}
		catch (ResioXcp rx) {
	  	    // A ResioXcp passes through unchanged.
	  	    throw rx;
		}
		catch (IOException e) {
	  	    // IO failures are wrapped as ResioXcp IO_ERROR, so callers only see GenericXcp
	  	    // subtypes.
	  	    throw(new ResioXcp(ResioXcp.IO_ERROR, e.getMessage()));
		}
    }
    
    /**
     * After a resource info update succeeds for a concept map, rebinds the matching open map to
     * the new info. A match needs the same resource, project and server ids, and any null cached
     * id prevents one. Stored entries the new info lacks are copied over, and every transient
     * entry is copied, overwriting any of the same name, so the map keeps its flags and lock
     * token. Only the first matching window is updated.
     */
    public void hndlSetResourceInfoRepEvt(SetResourceInfoRepEvt evt)
    {
        if (evt._exception != null) {
            return;
        }

		// Resource info updates for other MIME types are ignored.
		if (!evt._resourceInfo.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmap/x-storable")) {
            return;
        }

        
        Enumeration cmapWnds = null;
        try {        
            cmapWnds = this._core.getAllWndInstances("CMapWnd");
        	CMapWnd cwnd = null; 
        	ResourceInfo ri = null;
        	while (cmapWnds.hasMoreElements()) 
        	{
                cwnd = (CMapWnd)cmapWnds.nextElement();
                ri = cwnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        	    if (ri.getResourceId().equals(evt._resourceInfo.getResourceId())
        	        && ri.getCachedProjectId() != null && evt._resourceInfo.getCachedProjectId() != null 
        	        && ri.getCachedProjectId().equals(evt._resourceInfo.getCachedProjectId())
        	        && ri.getCachedServerId() != null && evt._resourceInfo.getCachedServerId() != null 
        	        && ri.getCachedServerId().equals(evt._resourceInfo.getCachedServerId()))
        	    {        	        
        	        for (Enumeration myEnum = ri.getKeys(); myEnum.hasMoreElements();) 
                    {
                        Object key = myEnum.nextElement();
                        Object value = ri.get(key.toString());
                        evt._resourceInfo.putIfNotThere(key.toString(), value);
                    }    
        	        for (Enumeration myEnum = ri.getTransKeys(); myEnum.hasMoreElements();) 
                    {
                        Object key = myEnum.nextElement();
                        Object value = ri.getTrans(key.toString());
                        evt._resourceInfo.putTrans(key.toString(), value);
                    }    
        	         
                    cwnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().setResourceInfoRef(evt._resourceInfo);
                    break;
        	    }
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps a different ConceptMap into an existing component and always replies, with _xcp set
     * when _cmap, _cmapComp or the graphical map is missing. The same resource keeps its lock
     * state, and a different one releases the old lock. The selection is cleared and announced
     * before the new graphical map is installed and drawn.
     */
    public void hndlReplaceVisibleMapEvt(CMapReplaceVisibleMapEvt evt) 
    {
        CMapReplaceVisibleMapRepEvt rEvt = new CMapReplaceVisibleMapRepEvt(this._thisMod);
        if (evt._cmap == null || evt._cmapComp == null) {
		    rEvt._xcp = new NullPointerException("Invalid Parameters _cmap or _cmapComp == null");
		    evt.reply(rEvt);
            return;
        }

    	GraphicalConceptMap gcm = (GraphicalConceptMap)evt._cmap.getSelectedGraphicalRepRef();
    	if (gcm == null) {
		    rEvt._xcp = new NullPointerException("No GraphicalConceptMap for _cmap");
		    evt.reply(rEvt);
            return;
        }
        ResourceInfo oldRI = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        // Identity is compared as a "server:project:resource" string. For example, "s1:p2:r3"
        // against "s1:p2:r3" counts as the same resource, and a different project id does not.
        String osId = oldRI.getCachedServerId().toString() + ":" + oldRI.getCachedProjectId().toString() + ":" 
                + oldRI.getResourceId().toString();
        ResourceInfo newRI = evt._cmap.getResourceInfoRef();
        String nsId = newRI.getCachedServerId().toString() + ":" + newRI.getCachedProjectId().toString() + ":" 
                + newRI.getResourceId().toString();
        Object  oltOrig = oldRI.getTrans("CMVM_LOCK_TOKEN");
	    Integer  iRequested = (Integer)oldRI.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
        // Same resource: the held token and any pending request flag move to the new ResourceInfo,
        // so no new lock is requested.
        if (osId.equals(nsId)) 
        {
            if (oltOrig != null) {
                newRI.putTrans("CMVM_LOCK_TOKEN", oltOrig);
            }                
    	    if (iRequested != null) {
		        newRI.putTrans("CMVM_REQUESTED_LOCK_TOKEN", iRequested);
            }            
        }
        else 
        {
            if (oltOrig != null) 
            {
    	        // Lock Token alive, release it.
    	        UnlockResourceEvt fe1 = new UnlockResourceEvt(this._thisMod);
                    if (oltOrig instanceof ResourceReference) {
                        fe1._serverId = ((ResourceReference)oltOrig).getServerId();
                        fe1._folderId = ((ResourceReference)oltOrig).getProjectId();
                        fe1._resourceId = ((ResourceReference)oltOrig).getResourceId();
                    }
                    else {
                        fe1._serverId = ((LockToken)oltOrig).getServerId();
                        fe1._folderId = oldRI.getCachedProjectId();
                        fe1._resourceId = ((LockToken)oltOrig).getResourceId();
                    }
                    
                System.out.println(">>> CMVM -   3. Releasing lockToken = " + oltOrig);
                try {
                        this._core.postModuleEvt(fe1);                    
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                oldRI.removeTrans("CMVM_LOCK_TOKEN");
                oldRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
            }
        }
        
        // The selection is copied into a Vector before unSelectAllGraphicalEntitys clears it. One
        // CMapVectorOfEntitiesDeselectedEvt then reports all those entities, and none is posted
        // when nothing was selected.
        Enumeration selectedGEntys = evt._cmapComp.getSelectedGraphicalEntitys();
    	Vector vEntities = new Vector();
        while (selectedGEntys.hasMoreElements()) {
            vEntities.add(selectedGEntys.nextElement());
        }
        if (!vEntities.isEmpty()) 
        {
            evt._cmapComp.unSelectAllGraphicalEntitys();
            CMapVectorOfEntitiesDeselectedEvt deselectedEvt = new CMapVectorOfEntitiesDeselectedEvt(_thisMod);
            deselectedEvt._vEntities = vEntities;
            deselectedEvt._ge = null;
            deselectedEvt._cmapComp = evt._cmapComp;            
            try {
    			_core.postModuleEvt(deselectedEvt);
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
            }
        }
        evt._cmapComp.setGraphicalConceptMap(gcm);
        evt._cmapComp.redrawAll();        
        CMapWnd cwnd = (CMapWnd)evt._cmapComp.getContainingCoreWnd();
        if (cwnd != null && newRI != null) 
        {
            String name = newRI.getResourceName();
            
            if (cwnd instanceof ResourceWnd) {
                ((ResourceWnd)cwnd).setResourceInfo(newRI);
            }
            cwnd.setTitle(name);
        }

	    rEvt._cmapComp = evt._cmapComp;
		evt.reply(rEvt);
    }

    /**
     * Wraps the map's selected graphical representation in a new CMapComponent.
     */
    protected CMapComponent generateCMapComp(ConceptMap cm) 
    {
        GraphicalConceptMap gcm = (GraphicalConceptMap)cm.getSelectedGraphicalRepRef();
        return(new CMapComponent(gcm));
    }
    
    /**
     * Runs the save-changes prompt for one window on its own thread, so close polling can return
     * false at once. RequestChangesBeSaved destroys the window itself if the user saves or
     * discards.
     */
    protected static class HNDLCMapChangedDLG extends Thread 
    {
        public CMapWnd _wnd;
        public ResourceInfo _ri;
        private final CMapViewerMod cmapViewerMod;

        protected HNDLCMapChangedDLG(CMapViewerMod cmapViewerMod) {
            super();
            
            this.cmapViewerMod = cmapViewerMod;
        }

        public void run() {
            this.cmapViewerMod.RequestChangesBeSaved(this._wnd, this._ri);
        }
    }

    /**
     * Prompts in turn for each window collected by okToTerminate. A cancel or failed save returns
     * before terminate, so the application stays open; an exception for one window is printed and
     * the loop goes on. When all are done it calls terminate again.
     */
    protected static class HNDLCMapChangedAndExitingDLG extends Thread 
    {
        public Vector _vUnsavedMaps;
        private final CMapViewerMod cmapViewerMod;

        protected HNDLCMapChangedAndExitingDLG(CMapViewerMod cmapViewerMod) {
            super();
            
            this.cmapViewerMod = cmapViewerMod;
            
            this._vUnsavedMaps = null;
        }

        public void run() {
            if (this._vUnsavedMaps == null || this._vUnsavedMaps.isEmpty()) {
                return;
            }
            
            for (int i = 0; i < _vUnsavedMaps.size(); i++) {
                try {
                    CMapWnd wnd = (CMapWnd)this._vUnsavedMaps.elementAt(i);
                    ResourceInfo ri = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	                if (!this.cmapViewerMod.RequestChangesBeSaved(wnd, ri)) {
	                    return;
	                }
                }
	            catch (Exception e) {
    	            e.printStackTrace();
    	        }
            }
            try {
               this.cmapViewerMod._core.terminate();
       	    }
       	    catch (Exception e) {}
        }
    }

    /**
     * Saves in the background every open map that is modified and has been saved before, one at a
     * time, waiting for each reply. Never-saved maps are skipped because saving them would open
     * the Save As dialog.
     */
    public void hndlAutoSaveNowEvt(AutoSaveNowEvt evt)
    {
        Enumeration cmapWnds = null;
        try {
    		cmapWnds = this._core.getAllWndInstances("CMapWnd");    
        }
        catch (Exception e) {}
        if (cmapWnds == null || !cmapWnds.hasMoreElements()) {
            return;        
        }
		
        while (cmapWnds.hasMoreElements())
        {
            try {
                CMapWnd cwnd = (CMapWnd)cmapWnds.nextElement();                    
    		    ResourceInfo ri = cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                Integer  nMapModified = (Integer)ri.getTrans("MAP_MODIFIED");
                Integer  nSaveOnce = (Integer)ri.getTrans("SAVED_ONCE");
                if (nMapModified == null || nMapModified.intValue() != 1) {
                    continue;
                }                
                if (nSaveOnce != null && nSaveOnce.intValue() == 0) {
                    continue;
                }                
	        	try {
                    CMapSaveMapEvt evt1 = new CMapSaveMapEvt(this._thisMod);
                	evt1._cmapComp = cwnd.getCMapComponentInFocus();
	                // The canvas is shrunk to fit before saving, and _bBackground stops MapSave
	                // from showing a progress dialog.
	                evt1._cmapComp.shrinkCanvasToFit();
                    evt1._bBackground = true;
                    try {
						EventSynchronizer es = new EventSynchronizer(this._core, this, evt1, new CMapMapSavedEvt(), -1, 1);

						es.go(0, 17);
						CMapMapSavedEvt savedEvt = (CMapMapSavedEvt)es.getReplyEvent();
                        if (savedEvt._xcp != null) {
                            System.out.println(">>> CMVM - Error trying to save the map 1.");
                            savedEvt._xcp.printStackTrace();
                        }
                    }
                    catch (Exception ee) {
                        System.out.println(">>> CMVM - Error trying to save the map 2.");
                        ee.printStackTrace();                            
                    }                		
            	}
            	catch (Exception e) {
                    System.out.println(">>> CMVM - Error trying to save the map 3.");
                    e.printStackTrace();                    
            	}
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }        

	/**
	 * Asks whether to save, discard or cancel before closing wnd, and returns true only when the
	 * window was destroyed. Save waits for the full save, including a lock wait or the Save As
	 * dialog, then releases the lock on the map's post-save ResourceInfo. Example: a never-saved
	 * map whose Save As dialog is cancelled gets a failure reply, so this returns false and the
	 * window stays.
	 */
	public boolean RequestChangesBeSaved(CMapWnd wnd, ResourceInfo ri)
	{
        String[] titleComp = {ri.getResourceName()};
        String[] btns = {this._i18N.getString("Save_Changes_Dialog_Yes_Text" ), this._i18N.getString("Save_Changes_Dialog_No_Text" ), this._i18N.getString("Save_Changes_Dialog_Cancel_Text" )};
        wnd.toFront();
        switch(CoreOptionPane.showMessage(wnd, this._i18N.getString("Save_Changes_Dialog_Title"), 
            this._i18N.getString("Save_Changes_Dialog_Message", titleComp), 
            btns, 
            this._i18N.getString("Save_Changes_Dialog_Yes_Text"))) 
        {                                
            case 0: 
            {                       
                CMapSaveMapEvt evt1 = new CMapSaveMapEvt(this._thisMod);
	            evt1._cmapComp = wnd.getCMapComponentInFocus();		                
	            evt1._cmapComp.shrinkCanvasToFit();
	            try {
	    	        // MAP_IS_CLOSING tells MapSave not to request a new lock after saving, since
	    	        // the window is about to go.
	    	        evt1._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().putTrans("MAP_IS_CLOSING", new Boolean("true"));
	    	    }
	    	    catch (NullPointerException e) {}
				try {
		            EventSynchronizer es = new EventSynchronizer(this._core, this, evt1, new CMapMapSavedEvt(), -1, 1);
		            es.go(0, 17);
		            CMapMapSavedEvt evt2 = (CMapMapSavedEvt)es.getReplyEvent();
          			// The lock is read from the info bound after the save, which may be a new
          			// ResourceInfo returned by the save.
          			if (evt2._xcp == null) 
          			{
	        	        //Clean up the Lock before destroying this window
	        	        ResourceInfo newRI = evt2._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                        Object oltOrig = newRI.getTrans("CMVM_LOCK_TOKEN");
				        if (oltOrig != null) 
                        {
					        UnlockResourceEvt fe1 = new UnlockResourceEvt(this._thisMod);
                            if (oltOrig instanceof ResourceReference) {
                                fe1._serverId = ((ResourceReference)oltOrig).getServerId();
                                fe1._folderId = ((ResourceReference)oltOrig).getProjectId();
                                fe1._resourceId = ((ResourceReference)oltOrig).getResourceId();
                            }
                            else {
                                fe1._serverId = ((LockToken)oltOrig).getServerId();
                                fe1._folderId = newRI.getCachedProjectId();
                                fe1._resourceId = ((LockToken)oltOrig).getResourceId();
                            }
                            
                        System.out.println(">>> CMVM -   4. Releasing lockToken = " + oltOrig);
                        try {
                                this._core.postModuleEvt(fe1);                    
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        newRI.removeTrans("CMVM_LOCK_TOKEN");
                        newRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                    }
                    this._core.destroyWnd(wnd);
  	                return true;
          			}
                    else {
                        System.out.println(">>> CMVM - Error trying to save the map 1.");
                        evt2._xcp.printStackTrace();
                        return false;
                    }
                }
                catch (Exception e) {
                    System.out.println(">>> CMVM - Error Savomg Map 2.");
                    e.printStackTrace();                    
                    return false;
                }
	        }
            case 1:
            {
                // Discarding clears the modified flag first so the close polling that follows
                // destroyWnd does not prompt again; SAVED_ONCE stays, so the history still knows
                // whether the map was ever saved.
                ri.removeTrans("MAP_MODIFIED");
	            //Clean up the Lock before destroying this window
	            try {
                    Object oltOrig = ri.getTrans("CMVM_LOCK_TOKEN");
				    if (oltOrig != null) 
                    {
    					        UnlockResourceEvt fe1 = new UnlockResourceEvt(this._thisMod);
                                if (oltOrig instanceof ResourceReference) {
                                    fe1._serverId = ((ResourceReference)oltOrig).getServerId();
                                    fe1._folderId = ((ResourceReference)oltOrig).getProjectId();
                                    fe1._resourceId = ((ResourceReference)oltOrig).getResourceId();
                                }
                                else {
                                    fe1._serverId = ((LockToken)oltOrig).getServerId();
                                    fe1._folderId = ri.getCachedProjectId();
                                    fe1._resourceId = ((LockToken)oltOrig).getResourceId();
                                }
                                
			                    System.out.println(">>> CMVM -   5. Releasing lockToken = " + oltOrig);
					            try {
       					                this._core.postModuleEvt(fe1);                    
                                }
            					catch (Exception e) {
			        	            e.printStackTrace();
		    			        }
		    			        
                                ri.removeTrans("CMVM_LOCK_TOKEN");
                                ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                    }
                    this._core.destroyWnd(wnd);
                }
    	        catch (Exception e) {
    	            e.printStackTrace();
                }
  	            return true;
            }
            // Cancel, or a closed dialog, keeps the window open.
            case 2:
            default:
                break;
        }
                 
        return false;
    }

	/**
	 * Builds a fixed sample map in memory: six concepts, one linking phrase, and two connections
	 * joining concept1 through the phrase to concept2. It has a 500x500 graphical representation,
	 * four style sheets and placed nodes, and the two images are used only if they load. The
	 * integer style values and connection point positions are used as given. An exception is
	 * printed and the partly built map is returned.
	 */
	private ConceptMap generateDefaultMap()
	{
		ConceptMap cmap = new ConceptMap();
		ResourceInfo ri = new ResourceInfo(cmap, "Plants", "Simple Map", "Sample Author", "Sample Author", new MIMEType("x-cmap", 
			"x-storable"));
		cmap.setResourceInfoRef(ri);
		
		DrawingContext dc = new DrawingContext();
		
		try {
		    Concept concept1 = new Concept("Plants");
		    cmap.addConceptRef(concept1);
		    Concept concept2 = new Concept("Leaves\nAnd\nRoots.");
		    cmap.addConceptRef(concept2);
		    
		    Concept concept3 = new Concept("wwwww");
		    cmap.addConceptRef(concept3);
		    Concept concept4 = new Concept("WWWWW");
		    cmap.addConceptRef(concept4);
		    Concept concept5 = new Concept("ggygg");
		    cmap.addConceptRef(concept5);
		    Concept concept6 = new Concept("WgWyWg");
		    cmap.addConceptRef(concept6);

		    LinkingPhrase lp = new LinkingPhrase("Have");
    		cmap.addLinkingPhraseRef(lp);
    		
    		// Each connection is registered three times: as outgoing on its source, incoming on
    		// its target, and in the map.
    		Connection con = new Connection(concept1, lp);
    		concept1.addOutgoingConnectionRef(con);
    		lp.addIncomingConnectionRef(con);
    		cmap.addConnectionRef(con);
    		Connection con2 = new Connection(lp, concept2);
    		lp.addOutgoingConnectionRef(con2);
    		concept2.addIncomingConnectionRef(con2);
    		cmap.addConnectionRef(con2);
    		
			// One black ExtColor marked transparent serves as the background of concepts and
			// linking phrases in several style sheets.
			ExtColor transparentBlack = new ExtColor(Color.black);
			transparentBlack.setTransparent(true);
			
    		StyleSheet ss1 = new StyleSheet();
            ss1.put("nlk.base.graphicallinkingphrase.border.shape", new Integer(GraphicalNode.SHAPE_OVAL));
            ss1.put("nlk.base.graphicallinkingphrase.background.color", transparentBlack);

            ss1.put("nlk.base.graphicalconcept.border.shape", new Integer(GraphicalNode.SHAPE_OVAL));
            ss1.put("nlk.base.graphicalconcept.line.thickness", new Integer(2));
            ss1.put("nlk.base.graphicalconcept.line.type", new Integer(GraphicalEntity.LINE_DASH_DOT));
            ss1.put("nlk.base.graphicalconcept.background.color", transparentBlack);
            
            ss1.put("nlk.base.graphicalconnection.line.type", new Integer(GraphicalEntity.LINE_DOTTED));
            ss1.put("nlk.base.graphicalconnection.line.style", new Integer(GraphicalConnection.STYLE_POLYLINE));
            ss1.put("nlk.base.graphicalconnection.line.thickness", new Integer(5));
            
            StyleSheet ss3 = new StyleSheet();
            ss3.put("nlk.base.graphicalconcept.line.thickness", new Integer(2));
            ss3.put("nlk.base.graphicalconcept.border.shape", new Integer(GraphicalNode.SHAPE_ROUNDED_RECTANGLE));
            ss3.put("nlk.base.graphicalconcept.line.type", new Integer(GraphicalEntity.LINE_LONG_DASH));
            ss3.put("nlk.base.graphicalconcept.background.color", transparentBlack);
            ss3.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
            ss3.put("nlk.base.graphicalconcept.background.bitmap.horizontal_alignment", new Integer(2));
            ss3.put("nlk.base.graphicalconcept.background.bitmap.vertical_alignment", new Integer(4));            
            ss3.put("nlk.base.graphicalconcept.insets", new ExtInsets(15, 15, 15, 15));
            ss3.put("nlk.base.graphicalconcept.text.horizontal_alignment", new Integer(2));
            ss3.put("nlk.base.graphicalconcept.text.vertical_alignment", new Integer(4));            
    
    		ss3.put("nlk.base.graphicalconnection.line.style", new Integer(GraphicalConnection.STYLE_CURVE_1));
    		
    		StyleSheet ss4 = new StyleSheet();
            ss4.put("nlk.base.graphicalconnection.direction", new Integer(GraphicalConnection.DIRECTION_ARROW_TO_CONCEPTS));
            ss4.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(2));
            ss4.put("nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment", new Integer(1));
            ss4.put("nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment", new Integer(1));            
    		
    		ExtImageIcon eii = getImageIcon("images" + File.separator + "cloudtile.jpg");
    		if (eii != null) {
                ss4.put("nlk.base.graphicalconceptmap.background.bitmap", eii);
            }
            eii = getImageIcon("images"+File.separator+"snowflake.gif");
    		if (eii != null) {
                ss3.put("nlk.base.graphicalconcept.background.bitmap", eii);
            }
            
    		GraphicalConceptMap gcm;
            // The map-level style sheet ss4 sets arrow direction and the tiled background; node
            // sheets ss1, ss3 and ss7 are set per entity below.
            gcm = new GraphicalConceptMap(cmap);
            gcm.setCanvasWidth(500);
            gcm.setCanvasHeight(500);
            gcm.setStyleSheet(ss4);

            dc.styleSheet = gcm.getStyleSheet();

    		GraphicalConcept gc = new GraphicalConcept(concept1);
    		gc.setX(120);
			gc.setY(140);
			gc.setGraphicalConceptMapRef(gcm);
			gc.setStyleSheet(ss3);
			concept1.addGraphicalRepRef(gcm, gc);
			
			GraphicalLinkingPhrase gl = new GraphicalLinkingPhrase(lp);
			gl.setX(300);
			gl.setY(300);
			gl.setGraphicalConceptMapRef(gcm);
			gl.setStyleSheet(ss1);
			
			lp.addGraphicalRepRef(gcm, gl);
			
			GraphicalConcept gc2 = new GraphicalConcept(concept2);
			gc2.setX(400);
			gc2.setY(400);
			gc2.setGraphicalConceptMapRef(gcm);
			gc2.setStyleSheet(ss1);
			
			concept2.addGraphicalRepRef(gcm, gc2);
			
			// Each graphical connection names its two graphical nodes and a connection point
			// position on each. Control points are added in the order given, p2 before p1 for the
			// second connection.
			GraphicalConnection gcon = new GraphicalConnection(con);
			gcon.setFirstGraphicalNodeRef(gc);
			gcon.setSecondGraphicalNodeRef(gl);
			gcon.setFirstNodeConnectionPointPos(6);
			gcon.setSecondNodeConnectionPointPos(1);
			
			ExtPoint cp = new ExtPoint(400, 100);			
			gcon.addControlPointRef(cp);			
			gcon.setStyleSheet(ss3);
			
			con.addGraphicalRepRef(gcm, gcon);
			
			GraphicalConnection gcon2 = new GraphicalConnection(con2);
			gcon2.setFirstGraphicalNodeRef(gl);
			gcon2.setSecondGraphicalNodeRef(gc2);
			gcon2.setFirstNodeConnectionPointPos(5);
			gcon2.setSecondNodeConnectionPointPos(8);

			ExtPoint p1 = new ExtPoint(382, 500);
			ExtPoint p2 = new ExtPoint(300, 400);
			
			gcon2.addControlPointRef(p2);
			gcon2.addControlPointRef(p1);
			
			gcon2.setStyleSheet(ss1);
			con2.addGraphicalRepRef(gcm, gcon2);
			
            StyleSheet ss7 = new StyleSheet();
            ss7.put("nlk.base.graphicalconcept.line.thickness", new Integer(2));
            
            ss7.put("nlk.base.graphicalconcept.text.font.name", "SanSerif");
            ss7.put("nlk.base.graphicalconcept.text.font.size", new Integer(12));

            GraphicalConcept gcon3 = new GraphicalConcept(concept3);
            gcon3.setX(400);
            gcon3.setY(20);
            gcon3.setGraphicalConceptMapRef(gcm);
            gcon3.setStyleSheet(ss7);
            concept3.addGraphicalRepRef(gcm, gcon3);

			GraphicalConcept gcon4 = new GraphicalConcept(concept4);
            gcon4.setX(400);
            gcon4.setY(60);
            gcon4.setGraphicalConceptMapRef(gcm);
            gcon4.setStyleSheet(ss7);
            concept4.addGraphicalRepRef(gcm, gcon4);
            GraphicalConcept gcon5 = new GraphicalConcept(concept5);
            gcon5.setX(400);
            gcon5.setY(100);
            gcon5.setGraphicalConceptMapRef(gcm);
            gcon5.setStyleSheet(ss7);
            concept5.addGraphicalRepRef(gcm, gcon5);
			GraphicalConcept gcon6 = new GraphicalConcept(concept6);
            gcon6.setX(400);
            gcon6.setY(140);
            gcon6.setGraphicalConceptMapRef(gcm);
            gcon6.setStyleSheet(ss7);
            concept6.addGraphicalRepRef(gcm, gcon6);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return cmap;
	}

  	/**
  	 * Loads an image from the classpath relative to the CMapWnd class and wraps its bytes in an
  	 * ExtImageIcon. Any exception is printed and returns null.
  	 */
  	private static ExtImageIcon getImageIcon(String imageFileName)
  	{
	    InputStream is = null;
    	byte[] imageBytes = null;
    	
    	try {
	  	is = Class.forName("nlk.cmap.CMapWnd").getResourceAsStream(imageFileName);
			if (is != null) 
	 		{
		    	// Polls available() every 50 ms until it reports data. It then reads that many
		    	// bytes with a single read call and closes the stream.
		    	int numBytes = is.available();
				// wait until the stream reports data
				for( ; 0==(numBytes = is.available()) ; )
			    {
			    	try {
			    		Thread.sleep(50);
					}
			    	catch(InterruptedException tie) {}
				}
				imageBytes = new byte[numBytes];
		    	is.read(imageBytes);
			    is.close();
	    	}
		}
	    catch (Exception e) {
			System.out.println("Error: IOException " + e);
			e.printStackTrace();
			return null;
	    }
		return(new ExtImageIcon(imageBytes));
    }

}

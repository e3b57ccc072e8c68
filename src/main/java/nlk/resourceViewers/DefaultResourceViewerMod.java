/*
 * Registers the default resource viewers and adds close and open-containing-folder actions to
 * resource windows. initialize loads the I18N bundle and the shared toolbar icon; addMenus adds
 * "File/Close" and "Edit/FindInViews" to windows of type "GenericResWnd"; addEvtHandlers sends
 * those menu choices and window creation to this module; initCompleted posts one registration
 * event per MIME type, pairing it with a viewer instance. The "Edit/FindInViews" menu item and the
 * toolbar button both start a daemon thread running OpenContainingViewRunnable. That thread makes
 * two blocking request/reply exchanges: it gets the path to the resource, caches the project id,
 * then asks for the containing folder to be shown. initialize must run before addMenus and before
 * any button is built, since both read state it sets.
 */
package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.resourceViewers.aliasViewer.AliasViewer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.textViewer.TextViewer;
import nlk.util.EmptyEnumeration;

public class DefaultResourceViewerMod implements Module
{
    /**
     * Set once in initialize and read later by the event handlers, the inner runnable and the
     * toolbar button.
     */
    protected Core _core;
    protected I18N _i18N;

    public void initialize(Core core)
	                 throws Exception
    {
        _core = core;
        // Supplies every menu text, tooltip and dialog string used below, so addMenus and the
        // handlers depend on initialize having run first.
        _i18N = new I18N("nlk.resourceViewers.encodings.ResourceViewers");
        // Stored in a static field shared by all toolbar buttons; a button constructed before this
        // line would call getIconWidth on a null icon and throw.
        openFolderIcon = ImageLoader.getImageAsImageIcon(new EmptyEnumeration(), "toolbar/openFolder.gif");
    }

    public String getName()
    {
        return "Default Resource Viewer Module";
    }

    public String getVersion()
    {
        return "$Revision: 1.24 $";
    }

    public String getDescription()
    {
        return "This Module is responsible for registering the Default "+
                "Resource Viewers with the Resource Viewer Factory.";
    }

    /**
     * Empty lifecycle hooks: this module adds no data-source types, popups or instances, takes
     * nothing from the core and needs no cleanup.
     */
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
        // the 'Close' menu item
        MenuItemParams closeParams =
            new MenuItemParams(_i18N.getString("File_Close_MenuItem_Text"),
                               Integer.parseInt(_i18N.getString("File_Close_MenuItem_Order")),
                               SysUtils.getKeyCode(_i18N.getString("File_Close_MenuItem_Mnemonic")),
                               SysUtils.getKeyStroke(_i18N.getString("File_Close_MenuItem_ShortCutKey")));

        // The menu path "File/Close" must match both the registration in addEvtHandlers and the
        // comparison in handleMenuItemChosenEvents, or the choice is never handled.
        _core.addWndMenuItem(this, "GenericResWnd", "File/Close", closeParams);


        // the 'Find in Views' menu item
        MenuItemParams findParams =
            new MenuItemParams(_i18N.getString("Edit_FindInViews_MenuItem_Text"),
                               Integer.parseInt(_i18N.getString("Edit_FindInViews_MenuItem_Order")),
                               SysUtils.getKeyCode(_i18N.getString("File_FindInViews_MenuItem_Mnemonic")));

        _core.addWndMenuItem(this, "GenericResWnd", "Edit/FindInViews", findParams);
    }

    public void addEvtHandlers()
	               throws Exception
    {
        // The same priority value is used for all three registrations here.
        int scPriority = 17;

        // Both menu items go to one handler, which tells them apart by menuSpec.
        _core.registerForWndMenuItemEvt(this, "GenericResWnd",
                                        "File/Close",
                                        new core.event.MenuItemChosenEvt(), this,
                                        "handleMenuItemChosenEvents", scPriority);

        _core.registerForWndMenuItemEvt(this, "GenericResWnd",
                                        "Edit/FindInViews",
                                        new core.event.MenuItemChosenEvt(), this,
                                        "handleMenuItemChosenEvents", scPriority);

        // Every newly created "GenericResWnd" window is passed to handleWndCreatedEvt, which adds
        // the toolbar spacers and the open-folder button.
        _core.registerForWndEvt(this, "GenericResWnd", new core.event.WndCreatedEvt(), this,
                                "handleWndCreatedEvt", scPriority);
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
        // One viewer instance is shared by all the types that follow it, while each type is
        // registered by its own posted event.
        ResourceViewer resViewer = new ImageViewer(this, _core);
        registerViewerForMIMEType(resViewer, new MIMEType("image", "jpeg"));
        registerViewerForMIMEType(resViewer, new MIMEType("image", "gif"));
        registerViewerForMIMEType(resViewer, new MIMEType("image", "x-png"));
        registerViewerForMIMEType(resViewer, new MIMEType("image", "x-bmp"));
        registerViewerForMIMEType(resViewer, new MIMEType("image", "tiff"));
        registerViewerForMIMEType(resViewer, new MIMEType("image", "pict"));

        resViewer = new TextViewer(this, _core);
        registerViewerForMIMEType(resViewer, new MIMEType("text", "plain"));

        // This viewer is built without the module reference and is registered for the largest set
        // of types: HTML, URL, the "x-unknown" pair, and the video and audio types.
        resViewer = new ExternalViewer(_core);
        registerViewerForMIMEType(resViewer, new MIMEType("text", "html"));
        registerViewerForMIMEType(resViewer, new MIMEType("text", "x-url"));
        registerViewerForMIMEType(resViewer, new MIMEType("x-unknown", "x-unknown"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "quicktime"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "x-msvideo"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "msvideo"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "avi"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "x-ms-asf"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "x-ms-wmv"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "flc"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "x-mpeg"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "mpeg"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "mp4"));
        registerViewerForMIMEType(resViewer, new MIMEType("video", "x-dv"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-wav"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "wav"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-aiff"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "aiff"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "basic"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "mid"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-midi"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "midi"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-sd2"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-gsm"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-mpeg"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "mpeg"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "mp4"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "mp3"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-mp3"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "mpeg3"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-mpeg3"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "mpegurl"));
        registerViewerForMIMEType(resViewer, new MIMEType("audio", "x-mpegurl"));
		
        // The alias type is registered last and is the only type given to AliasViewer.
        resViewer = new AliasViewer(this, _core);
        registerViewerForMIMEType(resViewer, new MIMEType("x-nlk-alias", "x-storable")); //$NON-NLS-1$ //$NON-NLS-2$
		
    }


    /**
     * Wraps a viewer and a type in a RegisterResourceViewerEvt and posts it; a failed post is only
     * printed, so initCompleted continues with the remaining types.
     */
    private void registerViewerForMIMEType(ResourceViewer resViewer,
                                           MIMEType mt)
    {
        RegisterResourceViewerEvt postEvt = new
            RegisterResourceViewerEvt(this);

        postEvt.mt = mt;
        postEvt.resViewer = resViewer;

        try
        {
            _core.postModuleEvt(postEvt);
        }
        catch (Exception exc)
        {
            // just print the error to the Console
            System.out.println("Exception while trying to register the "+
                               mt.toString() + " Viewer with the "+
                               "ResourceViewerFactory.");
            exc.printStackTrace();
        }
    }

    /**
     * Never blocks shutdown.
     */
    public boolean okToTerminate()
    {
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
        return "author@mail.example";
    }


    /**
     * Gives the inner runnable a Module reference to use as the event source when it builds
     * requests and synchronizers.
     */
    protected Module _thisMod = this;

    /**
     * Menu paths are compared case-insensitively; any other menuSpec is ignored.
     */
    public void handleMenuItemChosenEvents(core.event.MenuItemChosenEvt mice)
    {
        if (mice.menuSpec.equalsIgnoreCase("File/Close"))
        {
            // The menu container is taken as the window that owns the chosen menu; if destroying
            // it fails, the stack trace is printed and the window stays.
            core.base.CoreWnd genericResWnd =
                (core.base.CoreWnd)mice.menuContainer;

            try
            {
                _core.destroyWnd(genericResWnd);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
        else if (mice.menuSpec.equalsIgnoreCase("Edit/FindInViews"))
        {
            // open the folder containing the resource of this window
            nlk.resourceViewers.ResourceWnd resWnd =
                (nlk.resourceViewers.ResourceWnd)mice.menuContainer;

            ResourceInfo ri = resWnd.getResourceInfo();

            // The two blocking exchanges run on this new thread, not the caller's; as a daemon
            // thread, a wait that is still pending does not keep the JVM alive at exit.
            Thread t = new Thread(new OpenContainingViewRunnable(ri,resWnd));
            t.setDaemon(true);
            t.start();
        }
    }

	/**
	 * This runnable, started in a daemon thread will try to locate the Project ResourceInfo
	 * for the ResourceWnd that was passed in during the construction of this Runnable.
	 * If it cannot find the RI, it will show an error.  If it can find the Project RI it
	 * will post the event to open the containing folder for the 
	 * ResourceWnd.
	 */
    public class OpenContainingViewRunnable implements Runnable
    {
		/**
		 * Constructs a OpenContainingViewRunnable to find and open the containing view
		 * for the specified ResourceWnd.
		 */
    	public OpenContainingViewRunnable(ResourceInfo ri /* the ResInfo for which the containing view must be found */,
				 						  ResourceWnd resWnd /* the corresponding ResourceWnd */)
		{
			// Both values are only stored here; all the work happens in run.
			_ri = ri;
			_resWnd = resWnd;
		}
		
		public void run()
        {
            // A window with no resource info makes the request end quietly, with no dialog and no
            // beep.
            if (_ri == null) return;
            
            System.out.println("***>>> Need to show the folder containing "+_ri.getResourceName());
                
            // show the project holding the resource in a FolderBrowserWnd
                
            // get the resource info for the project and cache it
            if (_ri.getCachedServerId() == null)
            {
				// error - can't get to open the view
				if (_ri.getCachedServerId() == null)
				{
					System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
					if (_ri.getCachedServerId() == null) { System.out.println("***>>> ServerId is null."); }
					java.awt.Toolkit.getDefaultToolkit().beep();
					return;
				}
            }
                
            // create the event to post to get the info
            GetResourceInfoPathToResourceEvt grievt =
                new GetResourceInfoPathToResourceEvt(_thisMod,
                                                     _ri.getCachedServerId(),
                                                     null,
                                                     _ri.getResourceId(),
                                                     "guest","guest");
                
            // create the EventSynchronizer to get the info
            EventSynchronizer synch = null;
            GetResourceInfoPathToResourceRepEvt ribeRE = null;
            try
            {
                // The synchronizer posts grievt and waits for a single
                // GetResourceInfoPathToResourceRepEvt. The two caught exceptions are only printed
                // and leave ribeRE null, and the check below handles that.
                synch = new EventSynchronizer(_core,_thisMod);
                synch.addEventToPost(grievt);
                synch.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
                synch.setNrExpectedReplies(1);
                synch.setTimeout(-1);
                    
                synch.go(0L,17);
                    
                ribeRE = (GetResourceInfoPathToResourceRepEvt)synch.getReplyEvent();
            }
            catch (NoReplyEvtXcp nrxExc)
            { nrxExc.printStackTrace(); }
            catch (InvalidParameterXcp ipxExc)
            { ipxExc.printStackTrace(); }
                
            // A missing reply, a reply with an exception, or a path with fewer than two entries
            // counts as failure. For example, a path of size 1 has no element at index 1 to read
            // as the project, so the error dialog is shown instead.
            if (ribeRE == null || ribeRE._exception != null ||
                ribeRE._folderPath == null ||
                ribeRE._folderPath.size() < 2)
            {
                // notify that the info couldn't be found
				String[] args = { _ri.getResourceName() };
	            // The error dialog is raised from this worker thread, with the resource window as
	            // its parent and the resource name filled into the title.
	            String[] btnLbls = {_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text")};
	                        
				CoreOptionPane.showMessage(_resWnd,
							  _i18N.getString("Unable_To_Open_Error_Dialog_Title",args),
			      			  _i18N.getString("Unable_To_Open_Error_Dialog_Message"),
			      			  btnLbls,btnLbls[0]);

                System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
                java.awt.Toolkit.getDefaultToolkit().beep();
                if (ribeRE != null && ribeRE._exception != null)
                    ribeRE._exception.printStackTrace();
				
                return;
            }
                
            // cache the project ID
            _ri.cacheProjectId(((ResourceInfo)ribeRE._folderPath.elementAt(1)).getResourceId());
                
            // post the event to open the containing folder
            ShowContainingFolderEvt scfEvt =
                new ShowContainingFolderEvt(_thisMod,
                                            _ri.getCachedServerId(),
                                            _ri.getCachedProjectId(),
                                            _ri.getResourceId());
                
            // create the EventSynchronizer to get the info
            ShowContainingFolderRepEvt scfbeRE = null;
            try
            {
                // A fresh synchronizer is made for the second exchange, configured the same way
                // but waiting for a ShowContainingFolderRepEvt.
                synch = new EventSynchronizer(_core,_thisMod);
                synch.addEventToPost(scfEvt);
                synch.addExpectedReplyEvent(new ShowContainingFolderRepEvt());
                synch.setNrExpectedReplies(1);
                synch.setTimeout(-1);
                    
                synch.go(0L,17);
                    
                scfbeRE = (ShowContainingFolderRepEvt)synch.getReplyEvent();
            }
            catch (NoReplyEvtXcp nrxExc)
            { nrxExc.printStackTrace(); }
            catch (InvalidParameterXcp ipxExc)
            { ipxExc.printStackTrace(); }
                
            // Only a reply that carries an exception brings up the dialog; a null reply ends the
            // thread without a message, and a clean reply needs nothing more.
            if (scfbeRE != null && scfbeRE._xcp != null)
            {
	            String[] args = { _ri.getResourceName() };
	            // This dialog reads its button label from "Error_Dialog_Ok_Text", while the
	            // path-lookup failure reads it from its own key.
	            String[] btnLbls = {_i18N.getString("Error_Dialog_Ok_Text")};
	                        
                CoreOptionPane.showMessage(_resWnd,
							  _i18N.getString("Unable_To_Open_Error_Dialog_Title",args),
			      			  _i18N.getString("Unable_To_Open_Error_Dialog_Message"),
			      			  btnLbls,btnLbls[0]);

				System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
                java.awt.Toolkit.getDefaultToolkit().beep();
                scfbeRE._xcp.printStackTrace();
                return;
            }
        }
		
		/**
		 * The ResInfo for which the containing view must be displayed.
		 */
		protected ResourceInfo _ri = null;
		/**
		 * The ResourceWnd corresponding to the ResInfo for which the containing view must be displayed.
		 */
		protected ResourceWnd _resWnd = null;
    }


    /**
     * Each new window gets two struts and a separator, then the button. The rising order values
     * (2000, 2001, 2002, 2010) place the button after the spacers.
     */
    public void handleWndCreatedEvt(core.event.WndCreatedEvt wce)
    {
        // the OpenContainingView button for the ToolBar of the CoreWnd
        MyOpenContainingFolderBtn btn =
            new MyOpenContainingFolderBtn(this);
        
        // place holder to have the OpenContainingFolderBtn place after
        wce._coreWnd.addToolBarItem(javax.swing.Box.createHorizontalStrut(13),
        		                    2000,
        		                    -1,
        		                    0,
        		                    "ZOOM");
        
        wce._coreWnd.addToolBarItem(new javax.swing.JToolBar.Separator(),
        		                    2001,
        		                    -1,
        		                    0,
        		                    "ZOOM");
        
        wce._coreWnd.addToolBarItem(javax.swing.Box.createHorizontalStrut(10),
        		                    2002,
        		                    -1,
        		                    0,
        		                    "ZOOM");
        
        // add the OpenContainingView button to the ToolBar of the CoreWnd
        wce._coreWnd.addToolBarItem(btn, 2010,-1,0, "OPEN_VIEW");
    }



    /**
     * Static nested class, so it keeps its own reference to the module to reach the I18N bundle
     * and create the runnable.
     */
    public static class MyOpenContainingFolderBtn extends javax.swing.JButton
	                                              implements java.awt.event.ActionListener
    {
        public MyOpenContainingFolderBtn(DefaultResourceViewerMod mod)
        {
            super();
            _mod = mod;
            
            // Icon only, with no border, focus ring, rollover or filled background, so it appears
            // as a bare icon on the toolbar.
            setIcon(openFolderIcon);
            setBorderPainted(false);
            setFocusPainted(false);
            setRolloverEnabled(false);
            setContentAreaFilled(false);
            setText(null);
            setIconTextGap(0);
            
            setToolTipText(_mod._i18N.getString("OpenContainingView"));
            
            // Size is fixed at the icon plus 4 pixels each way; a 16×16 icon gives 20×20 for the
            // minimum, maximum and preferred sizes. The maximum and preferred sizes each get their
            // own Dimension object.
            java.awt.Dimension minMaxPrefSz = new java.awt.Dimension(0,0);
            minMaxPrefSz.width = openFolderIcon.getIconWidth() + 4;
            minMaxPrefSz.height= openFolderIcon.getIconHeight()+ 4;
            
            setMinimumSize(minMaxPrefSz);
            setMaximumSize(new java.awt.Dimension(minMaxPrefSz));
            setPreferredSize(new java.awt.Dimension(minMaxPrefSz));
            
            addActionListener(this);
        }
        
        /**
         * Finds the owning window through the Swing hierarchy. It returns silently unless the
         * top-level ancestor is a CoreFrame whose parent CoreWnd is a ResourceWnd, so in any other
         * window the button does nothing.
         */
        public void actionPerformed(java.awt.event.ActionEvent ae)
        {
            // get the parent CoreWnd
            java.awt.Container parent = getTopLevelAncestor();
            
            if (!(parent instanceof CoreFrame)) return;
            
            CoreWnd coreWnd = ((CoreFrame)parent).getParentCoreWnd();
            
            if (!(coreWnd instanceof ResourceWnd)) return;
            
            ResourceWnd resWnd = (ResourceWnd)coreWnd;
            
            ResourceInfo ri = resWnd.getResourceInfo();
            
        	// OpenContainingViewRunnable is an inner class, so this static class must create it
        	// through the module instance with the qualified "new"; the thread is then set up the
        	// same way as in the menu handler.
        	Thread t = new Thread(_mod.new OpenContainingViewRunnable(ri,resWnd));
            t.setDaemon(true);
            t.start();
        }
        
        private final DefaultResourceViewerMod _mod;
    }



    /**
     * Null until initialize loads it; every button built afterwards reads this one shared icon.
     */
    protected static javax.swing.ImageIcon openFolderIcon = null;
}

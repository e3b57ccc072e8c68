/*
 * Adds a "New Soup" item to the folder browser's main menu and popup menu, and opens soup property
 * windows for creating a new soup or editing an existing one. Both items start with a disabling
 * vote and are enabled only while a non-local view node is selected; the popup copies the state
 * held in _soupFBMenuItemEnabled. initialize must run before addMenus and addEvtHandlers because
 * they use _core and _i18n; initCompleted then registers this module as the viewer for the soup
 * MIME type. Creating a soup asks the folder browser for the selected node, saves the soup there
 * and posts a SoupCreatedEvt. Editing sends the panel's queued modifications through
 * sendRequestToService and checks the confirmation returned for each one.
 */
package nlk.soup.editor;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.NoReplyEvtXcp;
import core.exception.WndCreationXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.Soup;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.soup.SoupCreatedEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.exception.soup.SoupXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupUser;
import nlk.soup.editor.gui.SoupPropertiesPanel;
import nlk.soup.editor.gui.SoupPropertiesPanelHandler;
import nlk.soup.editor.gui.SoupPropertiesWnd;
import nlk.soup.utils.ExceptionsDialog;
import nlk.soup.utils.SoupUtils;
import nlk.util.CMapSettings;

/** <code>SoupEditorMod</code> handles interaction with Soup resources.
  * It handles the following:
  * <ul>
  * <li> Interacts with the <code>Core</code> to create the Soup main menu item for the
  *      <code>FolderBrowserWnd</code>, as well as for the corresponding popup menu item.
  * <li> Handles the creation of a new, empty Soup, and the editing of an existing Soup.
  * <li> Interacts with the server to create a new Soup.
  * </ul>
  *
  */
public class SoupEditorMod implements Module, ResourceViewer, SoupPropertiesPanelHandler {
  //VARIABLES
  private Core _core;
  /**
   * Localized string source for every label, title and message shown by this module; it is created
   * in initialize, so any method that shows text fails if initialize has not run.
   */
  private I18N _i18n;
  /**
   * Set only in initCompleted from the core's application settings, so getCMapSettings returns
   * null before then.
   */
  private CMapSettings _cmapSettings;
  /**
   * Mirrors the main menu item's vote: true after a non-local view node is selected, false after a
   * deselect, and false by default. handlePopupOpeningEvt copies it into the popup item's vote
   * each time the popup opens.
   */
  private boolean _soupFBMenuItemEnabled;

  //CONSTANTS
  public static final String SOUP_MIME_TYPE_STR =
    "x-soup/x-storable";
  /**
   * Container type names are used both when adding the items and when registering for their
   * events, so each pair must match exactly; handlePopupOpeningEvt also compares the popup name
   * with equals.
   */
  private static final String FOLDER_BROWSER_WND = "FolderBrowserWnd";
  private static final String FOLDER_BROWSER_POPUP_WND = "FolderBrowserWndPopup";
  /**
   * Menu paths used in addMenus, in addEvtHandlers and in the enable votes; changing one without
   * the others detaches the item from its handler or its vote.
   */
  private static final String SOUP_FB_MENU_ITEM = "File/NewSoup";
  private static final String SOUP_FB_POPUP_MENU_ITEM = "New/NewSoup";
  /**
   * Ordering value passed to MenuItemParams along with the label.
   */
  private static final int SOUP_FB_MENU_VAL = 1500;
  private static final int SOUP_FB_POPUP_MENU_VAL = 1500;
  public static final int GET_SOUP_MODIFICATION_HISTORY_TIMER_PERIOD = 30000;


  //METHODS

  public void initialize(Core c) throws Exception {
    // Every later method dereferences _core, so a null core is rejected here rather than failing
    // later in some handler.
    if(c == null) throw new NullPointerException("c");
    _core = c;
    // Must be built before addMenus runs, since the menu labels are read from it.
    _i18n = new I18N("nlk.soup.editor.encodings.SoupEditorMod");
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  public void addMenus() throws Exception {
    // The label is the localized string with "..." appended, so a localized "New Soup" is shown as
    // "New Soup...".
    MenuItemParams params =
      new MenuItemParams( (_i18n.getString("soupFBMenuItem") + "..."),
                           SOUP_FB_MENU_VAL);
    _core.addWndMenuItem( this, FOLDER_BROWSER_WND, SOUP_FB_MENU_ITEM, params );

    //Add the popup menu item to the FolderBrowser pane
    params = new MenuItemParams( (_i18n.getString("soupFBPopupMenuItem") + "..."),
                                  SOUP_FB_POPUP_MENU_VAL);
    // The popup item goes into the folder browser's popup container under its own path; it is
    // enabled separately from the main menu item through the popup vote.
    _core.addPopupMenuItem( this,
                           FOLDER_BROWSER_POPUP_WND,
                           SOUP_FB_POPUP_MENU_ITEM,
                           params );


  }

  /**
   * Handler methods are named by string in these calls, so the names of the handle...Evt methods
   * and their single-event parameters must stay in step with the strings given here.
   */
  public void addEvtHandlers() throws Exception {
    //initialize dummy events for registering event handlers
    MenuItemChosenEvt mt = new MenuItemChosenEvt();
    // The same priority value, 17, is also passed to every EventSynchronizer.go call in this
    // class.
    int priority = 17;
    //register to enable the New Soup menu when a view node is selected
    _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelectedEvt", priority);
    //register to disable the New Soup menu when a view node is deselected
    _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselectedEvt", priority);
    //register for new soup menu item chosen evt
    _core.registerForWndMenuItemEvt(this,
                                    FOLDER_BROWSER_WND,
                                    SOUP_FB_MENU_ITEM,
                                    mt,
                                    this,
                                    "handleNewSoupMenuItemEvt",
                                    priority);
    // The popup item is routed to the same handler as the main menu item, so both open the same
    // create-mode window.
    _core.registerForPopupMenuItemEvt(this,
                                      FOLDER_BROWSER_POPUP_WND,
                                      SOUP_FB_POPUP_MENU_ITEM,
                                      mt,
                                      this,
                                      "handleNewSoupMenuItemEvt",
                                      priority);
    //Register for a vote to disable the New Soup menu items (both the main menu item
    //and the popup menu item) until a non-local view node is selected
    _core.registerForWndMenuItemEnableVoting(this,
                                             FOLDER_BROWSER_WND,
                                             SOUP_FB_MENU_ITEM,
                                             false);
    // Both items start with a false vote, so neither can be chosen until handleViewNodeSelectedEvt
    // or handlePopupOpeningEvt votes true.
    _core.registerForPopupMenuItemEnableVoting(this,
                                               FOLDER_BROWSER_POPUP_WND,
                                               SOUP_FB_POPUP_MENU_ITEM,
                                               false);
    //register for popup opening evt to set New Soup popup menu item enabled
    //to _soupFBMenuItemEnabled.
    _core.registerForPopupEvt(this, //the class that will handle the evt
                              FOLDER_BROWSER_POPUP_WND, //container type
                              new PopupOpeningEvt(), //evt that can be handled
                              //event handler for the registered events
                              this, "handlePopupOpeningEvt", priority);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  public void initCompleted() {
    // Casts the application settings to CMapSettings; any other settings type would throw
    // ClassCastException here.
    _cmapSettings = (CMapSettings)_core.getAppSettings();
    try {
      //register to handle Soup resources
      RegisterResourceViewerEvt evt = new RegisterResourceViewerEvt(this);
      // Binds the soup MIME type to this module as the viewer. Failures are printed and swallowed,
      // so start-up goes on even if registration fails; the two InvalidParameterXcp catches are
      // different classes, one from nlk and one from core.
      evt.mt = new MIMEType(SOUP_MIME_TYPE_STR);
      evt.resViewer = this;
      _core.postModuleEvt(evt);
    } catch (InvalidParameterXcp irx) {
      irx.printStackTrace();
    } catch (core.exception.InvalidParameterXcp ipx) {
      ipx.printStackTrace();
    } catch (EvtHandlersFailedXcp efx) {
      efx.printStackTrace();
    }
  }

  public String getName() {
    return "Soup Editor Module";
  }

  public String getVersion() {
    String buildStr = "$Revision: 1.18 $";
    // Strips the eleven-character "$Revision: " prefix and the trailing " $", leaving only the
    // revision number that sits between them.
    return buildStr.substring(11, buildStr.length() - 2);
  }

  public String getDescription() {
    return "SoupEditorMod module handles interaction with Soup resources.";
  }

  /**
   * Runs before shutdown: for each open SoupPropertiesWnd it asks a yes/no question and, on yes,
   * saves through the create or edit path that matches the panel's mode. It returns true whatever
   * the answers or save results are, so it never blocks termination.
   */
  public boolean okToTerminate() {
    //system is about to terminate
    //offer to save changes in all open Soup windows
    Enumeration e = null;
    try {
      e = _core.getAllWndInstances(SoupPropertiesWnd.getStaticWndType());
    } catch (InvalidWndTypeXcp iwx) {
      iwx.printStackTrace();
    }
    SoupPropertiesWnd w;
    while (e.hasMoreElements()) {
      w = (SoupPropertiesWnd)e.nextElement();
      int ans = JOptionPane.showConfirmDialog(w.getContentPane(),
          _i18n.getString("saveConfirmationMessage"),
          _i18n.getString("saveConfirmationTitle"),
          JOptionPane.YES_NO_OPTION);
      if(ans == JOptionPane.YES_OPTION) {
        //save changes
        SoupPropertiesPanel pp = w.getSoupPropertiesPanel();
        // Panels in any mode other than create or edit are skipped even when the user answers yes.
        if(pp.getPanelMode() == SoupPropertiesPanel.CREATE_SOUP_MODE) {
          handleCreateSoup(pp);
        } else if(pp.getPanelMode() == SoupPropertiesPanel.EDIT_SOUP_MODE) {
          handleEditSoup(pp);
        }
      }
    }
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  public String getAuthorAddress() {
    return "maintainer@soup.example";
  }

  public JComponent getComponentWithDisplayedResource(URL url,
      MIMEType mt, ProgressReporter rp, String pwd, Hashtable cfgOptions) {
    // The URL-based overloads return null, so this viewer only displays Soup objects that have
    // already been read.
    return null;
  }

  public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri,
      ProgressReporter rp, String pwd, Hashtable cfgOptions) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mt,
      ProgressReporter rp, String pwd, Hashtable cfgOptions) {
    // Any resource that is not a Soup gives null, which leaves it to other viewers; a Soup gets a
    // properties panel that may first query the server for its expiry days.
    if (res instanceof Soup == false) return null;
    return createSoupPropertiesPanel( (Soup) res);
  }

  public JComponent getComponentWithDisplayedResource(Resource res,
      ResourceInfo ri, ProgressReporter rp,
      String pwd, Hashtable cfgOptions) {
    if (res instanceof Soup == false) return null;
    return createSoupPropertiesPanel( (Soup) res);
  }

  public JComponent getComponentWithDisplayedResource(ResourceReader rr,
      ProgressReporter rp,
      String pwd,
      Hashtable cfgOptions) {
    try {
      // Reads the resource info first, then the resource itself, and hands both to the
      // ResourceInfo overload; any exception in reading or display is printed and turned into
      // null.
      ResourceInfo ri = rr.getResourceInfo();
      return getComponentWithDisplayedResource(rr.readResource(), ri, rp, pwd, cfgOptions);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri,
      ProgressReporter rp, String pwd, Hashtable cfgOptions) {
    return null;
  }

  public ResourceWnd getWindowWithDisplayedResource(Resource res,
      ResourceInfo ri, ProgressReporter rp,
      String pwd, Hashtable cfgOptions) {
    // Builds an edit-mode window around the soup's panel. Unlike handleNewSoupMenuItemEvt, the
    // window is returned without setVisible(true), so showing it is left to the caller.
    if (res instanceof Soup == false) return null;
    //return window
    try {
      Soup soup = (Soup) res;
      // Creating the panel can send a service request for the soup's remaining days before it
      // expires.
      SoupPropertiesPanel soupProperties = createSoupPropertiesPanel(soup);
      SoupPropertiesWnd soupPropertiesWnd =
        (SoupPropertiesWnd)_core.createWnd("SoupPropertiesWnd", false);
      // Edit mode opens an existing soup for editing, titled with its resource name; create mode
      // in handleNewSoupMenuItemEvt starts an empty soup.
      soupPropertiesWnd.setWndMode(SoupPropertiesPanel.EDIT_SOUP_MODE, soup.getResourceInfoRef().getResourceName());
      soupPropertiesWnd.setSoupPropertiesComponent(soupProperties);
      return soupPropertiesWnd;
    } catch (InvalidWndTypeXcp x) {
      x.printStackTrace();
    } catch (WndCreationXcp x2) {
      x2.printStackTrace();
    }
    return null;
  }

  public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr,
      ProgressReporter rp,
      String pwd,
      Hashtable cfgOptions) {
    try {
      ResourceInfo ri = rr.getResourceInfo();
      // Same read-then-delegate path as the component version above, except that it returns a
      // window; every exception becomes a printed trace and null.
      return getWindowWithDisplayedResource(rr.readResource(), ri, rp, pwd, cfgOptions);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  //EVENT HANDLERS

  //handler for when the library has a current view node
	public void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) throws Exception {
    // Only non-local nodes change the vote. A local selection leaves the previous state as it is:
    // after a non-local node is selected, a local selection with no deselect in between keeps the
    // item enabled.
    if(!evt._isLocal) {
      //enable New Soup menu item
      evt._folderBrowserWnd.setMenuItemEnableVote(this, SOUP_FB_MENU_ITEM, true);
      _soupFBMenuItemEnabled = true;
    }
  }

  //handler for when the library no longer has a view node
  public void handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt) throws Exception {
    //disable New Soup menu item
    evt._folderBrowserWnd.setMenuItemEnableVote(this, SOUP_FB_MENU_ITEM, false);
    // A deselect always votes false and clears the flag, whatever kind of node was selected
    // before.
    _soupFBMenuItemEnabled = false;
  }

  public void handlePopupOpeningEvt(PopupOpeningEvt evt) {
    // Popups from other containers are ignored; for the folder browser popup the vote is set from
    // the shared flag, and a failure to set it is only printed.
    CorePopup p = evt._corePopup;
    if (p.getContainerType().equals(FOLDER_BROWSER_POPUP_WND)) {
      try {
        //the popup menu item follows the state of the main menu item, which is
        //enabled only while a non-local view node is selected
        p.setMenuItemEnableVote(this, SOUP_FB_POPUP_MENU_ITEM, _soupFBMenuItemEnabled);
      } catch (Exception ex) {
        ex.printStackTrace(); //OK to continue
      }
    }
  }

  public void handleNewSoupMenuItemEvt(MenuItemChosenEvt evt) {
    try {
      // Builds an empty panel, puts the window in create mode with no title, and shows it at once;
      // window creation errors are printed and no window appears.
      SoupPropertiesPanel soupProperties = new SoupPropertiesPanel(_core, this, this);
      SoupPropertiesWnd soupPropertiesWnd =
        (SoupPropertiesWnd)_core.createWnd("SoupPropertiesWnd", false);
      soupPropertiesWnd.setWndMode(SoupPropertiesPanel.CREATE_SOUP_MODE, null);
      soupPropertiesWnd.setSoupPropertiesComponent(soupProperties);
      soupPropertiesWnd.setVisible(true);
    } catch (InvalidWndTypeXcp x) {
      x.printStackTrace();
    } catch (WndCreationXcp x2) {
      x2.printStackTrace();
    }
  }

  public void handleCreateSoup(SoupPropertiesPanel pp) {
    // The parent window is used only when it is a CoreWnd, otherwise null is passed on. The window
    // is destroyed only when the save succeeds, so on failure the user keeps what they entered.
    Soup soup = pp.getSoup();
    CoreWnd w = null;
    if(pp.getParentWnd() instanceof CoreWnd) {
      w = (CoreWnd)pp.getParentWnd();
    }
    if(handleCreateSoup(soup, w)) {
      pp.destroyParentWnd();
    }
  }

  private boolean handleCreateSoup(Soup soup, CoreWnd w) {
    // Returns true only when the soup was saved and SoupCreatedEvt was posted. Each failure shows
    // an error dialog and returns false, and any exception is caught at the end of the method.
    if(soup == null) throw new NullPointerException("soup");

    CoreProgressDialog d = null;
    try {
      //determine the destination folder where the Soup will be saved
      //(the selected folder in the FolderBrowserWnd)
      GetSelectedViewNodeEvt getSelectedViewNodeEvt =
        new GetSelectedViewNodeEvt(this);
      // Posts GetSelectedViewNodeEvt and waits for a single GetSelectedViewNodeRepEvt, which names
      // the server and folder the new soup is saved into.
      EventSynchronizer ses = new EventSynchronizer(_core, this);
      ses.addEventToPost(getSelectedViewNodeEvt);
      ses.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
      ses.setNrExpectedReplies(1);
      ses.setTimeout(-1);
      ses.go(0, 17);
      GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt)ses.getReplyEvent();
      // No reply means there is no destination, so the user gets the server error message and
      // nothing is saved.
      if(rep == null) {
  			CoreOptionPane.showMessage(w,
                                   _i18n.getString("createSoupErrorTitle"),
                                   _i18n.getString("createSoupServerErrorMessage"),
                                   JOptionPane.ERROR_MESSAGE);
        return false;
      }
      //cache the server and project IDs in the soup's resource info
      soup.getResourceInfoRef().cacheServerId(rep._serverId);
      // Picks the project ID. When the selected node is a resource inside a folder (folder ID
      // present and not a folder itself), the enclosing folder's ID is used. When the node is a
      // folder, or no folder ID came back, the node's own resource ID is used.
      if(rep._folderId != null && !rep._isFolder) {
        soup.getResourceInfoRef().cacheProjectId(rep._folderId);
      } else {
        //the selected node is itself the folder
        soup.getResourceInfoRef().cacheProjectId(rep._resourceId);
      }

      //save the soup to the destination folder
      ResourceInfo ri = soup.getResourceInfoRef();

      //open a progress dialog
      if(w.isShowing()) {
	      // The progress dialog is created only when the parent window is showing; otherwise d
	      // stays null and the SaveResourceEvt carries no dialog.
	      d = new CoreProgressDialog(_i18n.getString("creatingSoupMessage"),
                                   _i18n.getString("creatingSoupMessage") + " " + ri.getResourceName(),
                                   "", //resource file name
                                   1,
                                   w, //parent win
                                   true);
  	    d.showDialog(1, true);
      }


      // The save request takes its destination from the IDs cached just above, so the caching
      // steps must come first.
      SaveResourceEvt sre = new SaveResourceEvt(this, ri.getCachedServerId(),
                                                ri.getCachedProjectId(),
                                                ri, "guest", "guest", soup, d);
      // A second synchronizer waits for a single SaveResourceRepEvt.
      ses = new EventSynchronizer(_core, this,
	                            sre,
	                            new SaveResourceRepEvt(),
	                            -1,
	                            1);
	    ses.go(0, 17);
      // The dialog is closed as soon as the wait ends, before the reply is examined, so it is gone
      // on every path below.
      if(d != null) {
        d.setVisible(false);
        d.dispose();
        // Clearing d keeps the catch block from disposing of the same dialog a second time.
        d = null;
      }
      SaveResourceRepEvt savResRepEvt = (SaveResourceRepEvt)ses.getReplyEvent();
      // A missing reply shows the generic create error and returns false.
      if(savResRepEvt == null) {
        System.out.println("SoupEditorMod::handleCreateSoup: "
          + "ERROR - did not receive reply saving soup");
        CoreOptionPane.showMessage(w,
                                   _i18n.getString("createSoupErrorTitle"),
                                   _i18n.getString("createSoupErrorMessage"),
                                   JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // An exception inside the reply means the server refused the save; its message is shown and
      // false is returned.
      GenericXcp exception = savResRepEvt._exception;
      if(exception != null) {
        String errorMessage = exception.getErrMsg();
        exception.printStackTrace();
        // ResioXcp NAME_EXISTS gets the duplicate-soup message; other errors keep their own message
        // and fall back to the generic one only when it is null.
        if((exception instanceof ResioXcp)
            && (exception.getCode() == ResioXcp.NAME_EXISTS)) {
          errorMessage = _i18n.getString("duplicateSoupErrorMessage");
        } else if(errorMessage == null) {
          errorMessage = _i18n.getString("createSoupErrorMessage");
        }
	      CoreOptionPane.showMessage(w,
                                   _i18n.getString("createSoupErrorTitle"),
                                   errorMessage,
                                   JOptionPane.ERROR_MESSAGE);
        return false;
      }

      //Post a SoupCreated evt.
      ObjectId serverId = soup.getResourceInfoRef().getCachedServerId();
      ObjectId projectId = soup.getResourceInfoRef().getResourceId();
      long timestamp = System.currentTimeMillis();
      SoupCreatedEvt soupCreatedEvt =
        new SoupCreatedEvt(this, serverId, projectId, timestamp);
      _core.postModuleEvt(soupCreatedEvt);
    } catch (Exception e) {
      // Any exception in the steps above lands here; the dialog is closed if it is still open, the
      // generic create error is shown, and false is returned.
      if(d != null) {
        d.setVisible(false);
        d.dispose();
      }
      System.out.println("SoupEditorMod::handleCreateSoup: "
        + "ERROR - failed to save soup");
      e.printStackTrace ();
			CoreOptionPane.showMessage(w,
                                 _i18n.getString("createSoupErrorTitle"),
                                 _i18n.getString("createSoupErrorMessage"),
                                 JOptionPane.ERROR_MESSAGE);
			return false;
    }
    return true;
  }

  /**
   * Sends every queued modification in one SoupServiceEvt, with a progress dialog shown during the
   * request. Modifications that succeed are removed from the vector the panel returned. Failures
   * are listed in an ExceptionsDialog and keep the window open; if none failed, the window is
   * destroyed.
   */
  public void handleEditSoup(SoupPropertiesPanel pp) {
    CoreWnd w = null;
    if(pp.getParentWnd() instanceof CoreWnd) {
      w = (CoreWnd)pp.getParentWnd();
    }
    CoreProgressDialog d = new CoreProgressDialog(_i18n.getString("applyingModificationsDialogTitle"),
                                 _i18n.getString("applyingModificationsDialogMessage"),
                                 "", //resource file name
                                 1,
                                 w, //parent win
                                 true);
    d.showDialog(1, true);
    // The server and soup IDs, the owner user and the owner cmap ID all come from the panel and
    // tell the service which soup to change and on whose behalf.
    Vector modifications = pp.getModifications();
    ObjectId serverId = pp.getSoupLocationInfo().getServerId();
    ObjectId soupResId = pp.getSoupLocationInfo().getSoupResId();
    SoupUser soupOwnerUser = pp.getSoupOwnerUser();
    ObjectId soupOwnerCmapResId = pp.getSoupOwnerCmapId();
    SoupServiceRepEvt repEvt = new SoupServiceRepEvt(this);
    SoupServiceEvt soupEvt =
      new SoupServiceEvt(repEvt, this, serverId, soupResId, soupOwnerUser, soupOwnerCmapResId, d);
    soupEvt.addModifications(modifications);
    try {
      //send the soup service event
      SoupServiceRepEvt soupRepEvt = sendRequestToService(soupEvt);
      if(d != null) {
        d.setVisible(false);
        d.dispose();
      }
      if(soupRepEvt._exception != null) {
        throw soupRepEvt._exception;
      }
      //get the modifications confirmation from the reply
      Vector exceptions = new Vector();
      SoupModification m;
      SoupModificationConfirmation mc;
      // Successful entries are removed during the loop, and i-- makes up for the shift. Example
      // with [A, B, C] where A succeeds: A is removed at i = 0, i becomes -1, the loop raises it
      // to 0, and B, now at index 0, is checked next.
      for(int i = 0; i < modifications.size(); i++) {
        m = (SoupModification)modifications.get(i);
        // Each confirmation is found by the modification's sequence number. An exception counts as
        // a failure except for four pairs that are treated as success: publish_claim with
        // CLAIM_ALREADY_PUBLISHED, unpublish_claim with CLAIM_NOT_PUBLISHED, add_user with code 9,
        // and remove_user with code 8.
        mc = soupRepEvt.getModificationConfirmation(m.getSequenceNumber());
        //check for exceptions that are not considered errors
        if( (mc._exception != null)
         && !( (mc.getServiceFunction().equalsIgnoreCase("publish_claim")
              && (mc._exception.getCode() == SoupInfo.CLAIM_ALREADY_PUBLISHED))
            || (mc.getServiceFunction().equalsIgnoreCase("unpublish_claim")
              && (mc._exception.getCode() == SoupInfo.CLAIM_NOT_PUBLISHED))
            || (mc.getServiceFunction().equalsIgnoreCase("add_user")
              && (mc._exception.getCode() == 9))
            || (mc.getServiceFunction().equalsIgnoreCase("remove_user")
              && (mc._exception.getCode() == 8))
             )
           ) {
          //handle error
          exceptions.add(getErrorMessage(m, mc._exception));
        } else {
          //remove discussion threads corresponding to claims that no longer
          //exist
          if(m.getServiceFunction().equalsIgnoreCase("remove_discussion_thread")
              || m.getServiceFunction().equalsIgnoreCase("remove_claim")
              || m.getServiceFunction().equalsIgnoreCase("unpublish_claim")
            ) {
            // Claim and thread removals report at most one discussion thread to delete, and it is
            // deleted only when the confirmation names one.
            SoupDTInfo dtInfo = mc.getSoupDTInfoToDelete();
            if(dtInfo != null) {
              SoupUtils.removeDiscussionThread(dtInfo, this, _core);
            }
          }
          //remove discussion threads corresponding to unpublished claims
          if(m.getServiceFunction().equalsIgnoreCase("remove_user")
              || m.getServiceFunction().equalsIgnoreCase("unpublish_cmaps_claims")
            ) {
            // remove_user and unpublish_cmaps_claims can report several threads, and each listed
            // thread is deleted; a remove_user that was tolerated with code 8 also reaches this
            // step.
            ExtVector dtInfos = mc.getSoupDTInfosToDelete();
            if(dtInfos != null) {
              for(int j = 0; j < dtInfos.size(); j++) {
                SoupUtils.removeDiscussionThread( (SoupDTInfo)dtInfos.elementAt(j), this, _core);
              }
            }
          }
          //remove modification from list
          modifications.remove(m);
          i--;
        }
      }
      //report errors, or close the window if all modifications succeeded
      if(exceptions.size() > 0) {
        //ATTENTION: modal operation
        ExceptionsDialog dlg = new ExceptionsDialog(w, exceptions);
        // The dialog is modal, so this call returns only after the user closes it; the properties
        // window stays open with the failed modifications still in the vector.
        dlg.showDlg();
      } else {
        pp.destroyParentWnd();
      }
    } catch (GenericXcp x) {
      //alert the user that the changes could not be completely saved
      String errorMessage = x.getErrMsg();
      // Null or empty server messages are replaced by the localized save error, so the user never
      // sees a blank dialog.
      if( (errorMessage == null)
        || (errorMessage.equalsIgnoreCase(""))
        ) {
        errorMessage = _i18n.getString("saveModificationsErrorMessage");
      }
      CoreOptionPane.showMessage(w,
                                 _i18n.getString("saveModificationsErrorTitle"),
                                 errorMessage,
                                 JOptionPane.ERROR_MESSAGE);
      System.out.println("SoupEditorMod::handleEditSoup: "
        + "ERROR - saving soup " + x.getErrMsg());
      x.printStackTrace();
      // When sendRequestToService throws, the dialog is still open at this point, so this is the
      // step that closes it in that case.
      if(d != null) {
        d.setVisible(false);
        d.dispose();
      }

    }
  }

  /**
   * Builds "<action message> [subject] <because> <server message>." from the service function.
   * User actions insert the user ID, claim and thread actions insert the claim, and soup-wide
   * settings have no subject. For example, add_user for user u1 gives the add-user message, " u1
   * ", the "because" word, then the server text and a period. Unknown functions return the bare
   * server message.
   */
  private String getErrorMessage(SoupModification sm, GenericXcp x) {
    if(sm == null) throw new NullPointerException("sm");
    String sf = sm.getServiceFunction();
    String because = _i18n.getString("because");
    if(sf.equalsIgnoreCase("rename_soup")) {
      return _i18n.getString("changeSoupNameErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_days_until_soup_expires")) {
      return _i18n.getString("changeDaysUntilSoupExpiresErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("modify_soup_description")) {
      return _i18n.getString("changeSoupDescriptionErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_filter_type")) {
      return _i18n.getString("changeSoupFilterTypeErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("add_user")) {
      return _i18n.getString("addUserErrorMessage") + " "
           + sm.getUserid() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("remove_user")) {
      return _i18n.getString("removeUserErrorMessage") + " "
           + sm.getUserid() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_user_type")) {
      return _i18n.getString("changeUserTypeErrorMessage") + " "
           + sm.getUserid() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("publish_claim")) {
      return _i18n.getString("addClaimErrorMessage") + " "
           + sm.getUserid() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("unpublish_claim")
        || sf.equalsIgnoreCase("remove_claim")
      ) {
      return _i18n.getString("removeClaimErrorMessage") + " "
           + sm.getClaim() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("add_discussion_thread")) {
      return _i18n.getString("addDTErrorMessage") + " "
           + sm.getClaim() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("remove_discussion_thread")) {
      return _i18n.getString("removeDTErrorMessage") + " "
           + sm.getClaim() + " " + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_non_members_join_permission")) {
      return _i18n.getString("changeNonMembersJoinPermissionErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_anonymous_participation_permission")) {
      return _i18n.getString("changeAnonymousParticipationPermissionErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_user_unpublish_claims_permission")) {
      return _i18n.getString("changeUserUnpublishClaimsPermissionErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    } else if(sf.equalsIgnoreCase("change_retain_withdrawn_cmaps_claims_flag")) {
      return _i18n.getString("changeRetainWithdrawnCmapsClaimsFlagErrorMessage") + " "
           + because + " " + x.getErrMsg() + ".";
    }
    return x.getErrMsg();
  }

  /**
   * Creates the thread on the server and then displays it with the last argument true. A creation
   * failure propagates as GenericXcp and nothing is displayed.
   */
  public SoupDTInfo handleAddDiscussionThread(String claim,
                                              SoupLocationInfo soupLocationInfo)
                                                throws GenericXcp {
    //create a discussion thread
    SoupDTInfo dtInfo = SoupUtils.createNewDiscussionThread(claim, soupLocationInfo, this, _core);
    //display the discussion thread
    SoupUtils.displayDiscussionThread(dtInfo, this, _core, true);
    return dtInfo;
  }

  /**
   * Opens an existing thread with the same display call as above, but with the last argument
   * false.
   */
  public void handleOpenDiscussionThread(SoupDTInfo dtInfo) {
    //display the discussion thread
    SoupUtils.displayDiscussionThread(dtInfo, this, _core, false);
  }

  private SoupPropertiesPanel createSoupPropertiesPanel(Soup soup) {
    // -1 is kept for soups that are not set to expire. Expiring soups ask the server for the real
    // remaining days, and a failed query gives 0, so the panel can tell "no expiry" from "query
    // failed".
    int daysUntilSoupExpires = -1;
    if(soup.isSoupSetToExpire()) {
      ObjectId serverId = soup.getResourceInfoRef().getCachedServerId();
      ObjectId prjId = soup.getResourceInfoRef().getCachedProjectId();
      ObjectId soupResId = soup.getResourceInfoRef().getResourceId();
      SoupLocationInfo soupLocationInfo = new SoupLocationInfo(serverId, prjId, soupResId);
      daysUntilSoupExpires = getActualDaysUntilSoupExpires(soup.getSoupOwnerUser(),
                                                      soup.getSoupOwnerCmapResId(),
                                                      soupLocationInfo);
    }
    return new SoupPropertiesPanel(_core, this, this, soup, daysUntilSoupExpires);
  }

  /**
   * Sends a request whose only modification asks for the remaining days, then reads the answer
   * from the reply's default confirmation.
   */
  private int getActualDaysUntilSoupExpires(SoupUser soupOwnerUser,
                                            ObjectId soupOwnerCmapResId,
                                            SoupLocationInfo soupLocation) {
    //sends service event
    try {
      SoupServiceRepEvt repEvt = new SoupServiceRepEvt(this);
      SoupServiceEvt soupEvt =
        new SoupServiceEvt(repEvt, this, soupLocation.getServerId(),
                                 soupLocation.getSoupResId(),
                                 soupOwnerUser,
                                 soupOwnerCmapResId,
                                 null);
      SoupModification m = new SoupModification();
      m.setGetActualDaysUntilSoupExpiresModification();
      soupEvt.addModification(m);
      return(sendRequestToService(soupEvt).getDefaultModificationConfirmation().getDaysUntilSoupExpires());
    } catch (GenericXcp x) {
      x.printStackTrace();
      return(0);
    }
  }

  /**
   * Posts the request and waits for a single SoupServiceRepEvt. A missing reply becomes SoupXcp
   * code 29, and an exception inside the reply is rethrown. The core's InvalidParameterXcp is
   * wrapped as code 28 and NoReplyEvtXcp as code 29. Any SoupXcp with code 22 or 23, including one
   * from the reply, is wrapped as code 33; other SoupXcp codes, such as the 29 thrown above, pass
   * through unchanged, as does any non-SoupXcp GenericXcp from the reply.
   */
  public SoupServiceRepEvt sendRequestToService(ServiceRequestEvt sre) throws GenericXcp {
    try {
      EventSynchronizer ses = new EventSynchronizer(_core, this);
      ses.reset(); //sets state of synchronizer object, ready for reuse
      ses.addEventToPost(sre);
      ses.addExpectedReplyEvent(new SoupServiceRepEvt());
      ses.setNrExpectedReplies(1);
      ses.setTimeout(-1); //milliseconds
      ses.go(0, 17);
      SoupServiceRepEvt reply = (SoupServiceRepEvt) ses.getReplyEvent ();
      if (reply == null) {
        throw new SoupXcp(29);
      } else if(reply._exception != null) {
        //throw the exception
        throw reply._exception;
      }
      return(reply);
    } catch (core.exception.InvalidParameterXcp x) {
      throw new SoupXcp(28, x);
    } catch (NoReplyEvtXcp x2) {
      throw new SoupXcp(29, x2);
    } catch (SoupXcp spx) {
      //check for serious errors
      if( (spx.getCode() == 22)
        || (spx.getCode() == 23)
      ) {
        throw new SoupXcp(33, spx);
      } else {
        throw spx;
      }
    }
  }

  /**
   * Returns null until initCompleted has run.
   */
  public CMapSettings getCMapSettings() {
    return _cmapSettings;
  }

}

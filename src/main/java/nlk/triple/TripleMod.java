/*
 * Adds concept-map import and export to the windowing core. Export items on each CMapWnd write the
 * focused map as tab-separated triples, as an indented outline, or as comma-separated labels with
 * node coordinates; import items on the folder browser read those forms back. An import lets a
 * detector read the chosen file to its end and return a format tag, then has the matching builder
 * reopen the file and build a ConceptMap with graphical nodes, reusing one concept per label. The
 * new map gets resource info from the folder browser's selected view node, is shown through two
 * synchronous event round trips, and is laid out automatically unless the file carried
 * coordinates. Exports read the map from _cmapWnd, which only the window-activation handler sets,
 * and initialize must run first because every label and message comes from the bundle it loads.
 */
package nlk.triple;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapOutlineHelper;
import nlk.util.JFileChooserPlus;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * TripleMod provides the ability to import and export concept maps
 * using tabbed triples.
 * @see core.base.Module
 * @see core.base.Core
 *
 * @version 1.0
 */

public class TripleMod implements Module{

  //-------------------------------
  private int CONCEPT=1;
  /**
   * Cell type codes, CONCEPT being 1 and LINKING_PHRASE 0; getStringForm compares Cell._type only
   * against CONCEPT, so any other value takes the linking-phrase layout.
   */
  private int LINKING_PHRASE=0;

  /**	
   * Performs initialization for this Module.
   * This is the first method called on this Module.
   * Any initialization tasks which need to be performed before anything
   * else in the module are called go here.
   * @param core base that this module was loaded into.
   * @throws Exception if any errors.
   */
  public void initialize(Core core) throws Exception{
    _core = core;
    // Every menu label, dialog title and message below is looked up in this bundle, so addMenus
    // and all handlers depend on initialize having run first.
    _i18N = new I18N("nlk.triple.encodings.TripleMod");
  }

  /**	
   * Include code in this method which stores Module's
   * direct services (i.e. named data structures, events, and
   * callback names), enforced by the Module interface, in the
   * Core.
   *
   * As this release has no direct services, this method is vacuous.
   *
   * @throws Exception if any errors.
   */
  public void registerDSTypes() throws Exception{}

  /**	
   * Register the popup types for the data structure type and
   * event this Module handles.
   *
   * As this release has no direct services, this method is vacuous.
   */
  public void registerPopupTypes() throws Exception{}

  /**	
   * Add any student WndMenuItems (if any) to the Core.  This is done
   * with repeated calls to Core's addWndMenuItem method.
   * @throws Exception if any errors.
   */
  public void addMenus() throws Exception {
    // Export items go on CMapWnd windows; addEvtHandlers binds each one to its handler by this
    // same menu path string, so a path changed here must be changed there too.
    MenuItemParams params = new MenuItemParams(_i18N.getString("tabbedTextMenuItem"), 1100, 80);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/Tabbed Text...", params);
    params=new MenuItemParams(_i18N.getString("outlineMenuItem"), 500, 67);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/Outline...", params);
    params=new MenuItemParams(_i18N.getString("lifeMapMenuItem"), 1500, 76);
    _core.addWndMenuItem(this, "CMapWnd", "File/Export/LifeMap...", params);

    // Import items go on the folder browser and are registered for enable voting with a starting
    // vote of true; the view-node selection handlers later flip that vote for all four items
    // together.
    params=new MenuItemParams(_i18N.getString("tabbedTextMenuItem"), 100, 80);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/Tabbed Text...", params);
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Import/Tabbed Text...", true);
    params=new MenuItemParams(_i18N.getString("outlineMenuItem"), 200, 67);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/Outline...", params);
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Import/Outline...", true);
    params=new MenuItemParams(_i18N.getString("outlineInspirationMenuItem"), 300, 73);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/OutlineInspiration...", params);
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Import/OutlineInspiration...", true);
    params=new MenuItemParams(_i18N.getString("lifeMapMenuItem"), 400, 76);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/LifeMap...", params);
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Import/LifeMap...", true);

    return;
  }

  /**
   * Registers all the student event handlers with Core.
   * @throws Exception if any errors.
   */
  public void addEvtHandlers() throws Exception{
     // Handlers are named by string and must match the public method names below exactly; this one
     // keeps _cmapWnd pointing at the last activated concept-map window, which every export reads.
     _core.registerForWndEvt(this, "CMapWnd",
       new WndActivatedEvt(), this, "handleCMapWndActivated", 17);

    _core.registerForWndMenuItemEvt(this, "CMapWnd",
       "File/Export/Tabbed Text...", new MenuItemChosenEvt(), this, "export", 17);

    _core.registerForWndMenuItemEvt(this, "CMapWnd",
        "File/Export/Outline...", new MenuItemChosenEvt(), this, "exportOutline", 17);

	_core.registerForWndMenuItemEvt(this, "CMapWnd",
	    "File/Export/LifeMap...", new MenuItemChosenEvt(), this, "exportLifeMap", 17);

    // All four import paths go to importFile, which tells them apart by comparing evt.menuSpec,
    // ignoring case, with these same path strings.
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
        "File/Import/Tabbed Text...", new MenuItemChosenEvt(), this,  "importFile", 17);

    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
        "File/Import/Outline...", new MenuItemChosenEvt(), this,  "importFile", 17);

    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
	    "File/Import/OutlineInspiration...", new MenuItemChosenEvt(), this,  "importFile", 17);

	_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
	    "File/Import/LifeMap...", new MenuItemChosenEvt(), this,  "importFile", 17);

	// Selection events from the folder browser switch the import items on and off through the
	// votes registered in addMenus.
	_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselectedEvt", 17);
    _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelectedEvt", 17);
    return;
  }

  /**
   * Add any student direct service instances via repeated calls to Core's
   * addDirectServiceInstance method.
   *
   * As this release has no direct services, this method is vacuous.
   *
   * @throws Exception if any errors.
   */
  public void addDSInstances() throws Exception {}

  /**	
   * Tell Core what data structure and event instances this Module needs.
   * Core then does the lookup and passes what is needed to the Module
   * through this method.
   * @throws Exception if any errors.
   */
  public void getFromCore() throws Exception{}

  /**	
   * This method is called on all student Modules after all the
   * registerDSTypes, addMenus, addEvtHandlers, addDSInstances, and
   * getFromCore methods have been called on all student Modules.
   * Any Module initialization tasks, which must wait until after the above
   * methods have been called on all student Modules, should be
   * performed here.
   */
  public void initCompleted(){}

  /**	
   * Public interface for identifying this Module.
   * The getName()-getVersion() pair must be unique within the
   * entire set of student Modules.
   * This is what gets displayed in a module's about box.
   * @return this module's name.
   * @see #getDescription
   * @see #getVersion
   */
  public String getName(){
    return("TripleMod");
  }

  /**	
   * Public interface for identifying this Module.
   * The getName()-getVersion() pair must be unique within the
   * entire set of student Modules.
   * This is what gets displayed in a module's about box.
   * @return this module's version.
   * @see #getName
   */
  public String getVersion(){
    return("1.0");
  }

  /**	
   * Public interface for identifying this Module.
   * This is what gets displayed in a module's about box.
   * @return this module's description.
   * @see #getName
   * @see #getVersion
   */
  public String getDescription(){
    return("Imports and exports triples defined in a tabbed deliminated text file");
  }

  /**	
   * This method is called on every Module when Core is shutting down.  If any
   * Module returns false, then Core doesn't shutdown.
   * @return true if ok to terminate, false otherwise.
   * @see #finalCleanup
   */
  public boolean okToTerminate(){
    return true;
  }

  /**	
   * This method is called on all student Modules when Core is shutting down.  Student
   * Modules are destroyed in the following order:
   *    1. The preliminaryCleanup method is called on all student Modules.
   *    2. The finalCleanup method is called on all student Modules.
   *    3. All student Modules are deleted.
   * @throws Exception if any errors.
   * @see #finalCleanup
   */
  public void preliminaryCleanup() throws Exception{}

  /**	
   * This method is called on all student Modules when Core is shutting down.  Student
   * Modules are destroyed in the following order:
   *    1. The preliminaryCleanup method is called on all student Modules.
   *    2. The finalCleanup method is called on all student Modules.
   *    3. All student Modules are deleted.
   * @see #preliminaryCleanup
   */
  public void finalCleanup(){}

  /** 
   * Returns the author contact.
   * @return the author's address.
   */
  public String getAuthorAddress(){
    return "author@mail.example";
  }

  /*
   * Event handler to set the current cmap window
   */
  public void handleCMapWndActivated(WndActivatedEvt evt) throws Exception{
    // Exports read the map from this field rather than from their own event, so they rely on this
    // handler having run for the window that is in focus.
    _cmapWnd = (CMapWnd) evt._coreWnd;
  }

   /*
    * This is the method that is called upon import a set of triples to a concept map.
    *   The triples must be tabbed deliminated, i.e., each triple is on one line and each triple
    * segment is deliminated by a tab, e.g.,
    *    grass\tin\tyard
   */
  public void importFile(MenuItemChosenEvt evt) throws Exception{

    // The menu path decides both the dialog title and which detector runs, so without it there is
    // nothing to do and the call returns quietly.
    if(evt==null || evt.menuSpec==null){return;}

    // The first folder browser instance serves as the dialog parent; nextElement throws if no such
    // window exists.
    CoreWnd folderBrowserWnd = (CoreWnd)_core.getAllWndInstances("FolderBrowserWnd").nextElement();

    SysUtils.HandlePossibleJFileChooserBug();
    JFileChooser fc = new JFileChooser();
    fc.setCurrentDirectory(_lastSaveDirectory);
    if(evt.menuSpec.equalsIgnoreCase("File/Import/Tabbed Text..."))
      fc.setDialogTitle(_i18N.getString("importTabbedTextDlgTitle"));
    else if (evt.menuSpec.equalsIgnoreCase("File/Import/Outline..."))
      fc.setDialogTitle(_i18N.getString("importOutlineDlgTitle"));
	else if(evt.menuSpec.equalsIgnoreCase("File/Import/OutlineInspiration..."))
	  fc.setDialogTitle(_i18N.getString("importInspirationDlgTitle"));
	else if(evt.menuSpec.equalsIgnoreCase("File/Import/LifeMap..."))
      fc.setDialogTitle(_i18N.getString("importLifeMapDlgTitle"));
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setAcceptAllFileFilterUsed(false);
    fc.setMultiSelectionEnabled(false);
    // With the accept-all filter turned off, this filter is the only one the dialog offers.
    fc.addChoosableFileFilter(new TripleImportFileFilter(this));

    // Cancelling, or any result other than approval, returns before anything is read or built.
    if(JFileChooserPlus.showOpenDialog_onSwingThread(fc, folderBrowserWnd.getContentPane())!=JFileChooser.APPROVE_OPTION)
      return;

    String filename = fc.getSelectedFile().getPath();
    // The detector reads this stream to its end, which is why each builder below is handed a fresh
    // FileInputStream on the same path.
    FileInputStream file = new FileInputStream(new File(filename));
    BufferedReader br = new BufferedReader(new InputStreamReader(file));

	ConceptMap cmap=null;
	String cmapTabbedTextFormat=null;
    // The single-field detector serves the third import item and the comma detector the fourth.
    // The Tabbed Text and Outline items share one detector that chooses triples or outline from
    // the content, so choosing Outline on a triples file still imports triples.
    if(evt.menuSpec.equalsIgnoreCase("File/Import/OutlineInspiration...")){
	  cmapTabbedTextFormat = getFromatExportedFromInspiration(file);
    }
	else if(evt.menuSpec.equalsIgnoreCase("File/Import/LifeMap...")){
	  cmapTabbedTextFormat = getFormapExportedFromLifeMap(file);
	}
	else {
	  cmapTabbedTextFormat = getFromatExportedFromCMapTools(file);
	}
	// Only the comma format gives a position for every node, so only that branch turns off the
	// layout request posted at the end.
	boolean autolayout = true;

    cmap = null;
    //check for which type of tabbed file it is
    if (cmapTabbedTextFormat == null){
      // A null tag means the detector found none of the layouts it accepts, so no map is built.
      CoreOptionPane.showMessageDialog(null, _i18N.getString("invalidFile"));
      return;}
    else if (cmapTabbedTextFormat.equalsIgnoreCase("cmap"))
      cmap = createCMapFromTabbedTripleStream(new FileInputStream(new File(filename)));
	else if (cmapTabbedTextFormat.equalsIgnoreCase("inspiration")){
      cmap = createCMapFromTabbedTripleStreamFromInspiration(new FileInputStream(new File(filename)));
	}
    else if (cmapTabbedTextFormat.equalsIgnoreCase("outline"))
      cmap = createCmapFromTabbedTripleStreamOutline(new FileInputStream(new File(filename)));
	else if (cmapTabbedTextFormat.equalsIgnoreCase("lifeMap")){
      cmap = createCmapFromTabbedTripleStreamLifeMap(new FileInputStream(new File(filename)));
	  autolayout = false;
	}

    // Guards against a builder that produced no map; no resource is then created and no window is
    // opened.
    if (cmap == null)
    {
      CoreOptionPane.showMessageDialog(null, _i18N.getString("invalidFile"));
      return;
    }

	// First round trip: asks for the folder browser's selected view node and waits for exactly one
	// GetSelectedViewNodeRepEvt, passing -1 as the timeout. The reply is read straight after go
	// returns.
	EventSynchronizer es = new EventSynchronizer(_core, this);
	es.addEventToPost(new GetSelectedViewNodeEvt(this));
	es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
	es.setNrExpectedReplies(1);
	es.setTimeout(-1);
	es.go(0L, 17);

	GetSelectedViewNodeRepEvt rep = (GetSelectedViewNodeRepEvt)es.getReplyEvent();

	//Now its time to do some resource mangement work
	String resourceName = MIMETypeFileInfoMapper.removeFileExtension(fc.getSelectedFile().getName());
	ResourceInfo resInfo = new ResourceInfo(cmap, resourceName, "CMap", " ", " ", new MIMEType("x-cmap", "x-storable"));
	// When the selected node is itself a folder, its own id becomes the project id; otherwise the
	// id of the folder holding it is used.
	resInfo.cacheProjectId(rep._isFolder ? rep._resourceId : rep._folderId);
	resInfo.cacheServerId(rep._serverId);
	// Stores 0 under the transient key SAVED_ONCE on the new resource info before the map is
	// shown.
	resInfo.putTrans("SAVED_ONCE", new Integer(0));
	cmap.setResourceInfoRef(resInfo);

	ShowResourceInWnd_Res_ResInfoEvt se = new ShowResourceInWnd_Res_ResInfoEvt(this);
	se.resource = cmap;
	se.resInfo = cmap.getResourceInfoRef();
	// Second round trip on the same synchronizer after reset: asks for the map to be shown in a
	// window and waits for the ResourceWndShownEvt whose window holds the component laid out next.
	es.reset();
	es.addEventToPost(se);
	es.addExpectedReplyEvent(new ResourceWndShownEvt());
	es.setNrExpectedReplies(1);
	es.setTimeout(-1);
	es.go(0L, 17);

	ResourceWndShownEvt reply = (ResourceWndShownEvt)es.getReplyEvent();
	// The shown window is cast to CMapWnd, and the component in focus there is the one that is
	// redrawn and laid out.
	CMapComponent cmapComponent = ((CMapWnd)reply.resWnd).getCMapComponentInFocus();
	//cmapComponent has been created now we need to autolayout the nodes
	cmapComponent.redrawAll();
	int lineShape=1;
	// Layout settings: line shape 1, at least 25 units between nodes on each axis, and the
	// hierarchical method turned on.
	AutolayoutParameters alParams = new AutolayoutParameters();
	alParams._lineShape = lineShape;
	alParams._minSpacingX=25;
	alParams._minSpacingY=25;
	alParams._hierarchicalMethod = true;

	// The request goes out through postModuleEvt rather than the synchronizer, so no reply is
	// waited for here.
	if(autolayout){
	  AutolayoutReqEvt mevt = new AutolayoutReqEvt(this, cmapComponent, alParams);
	  _core.postModuleEvt(mevt);
	}
  }

 /**
 * Performs actions when a ViewNode is selected--enables the import menu items.
 * @param evt ViewNodeSelectedEvt
 */
public synchronized void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) throws Exception{
  // Votes to enable all four import items; the deselection handler below casts the opposite votes
  // for the same paths.
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/Tabbed Text...", true);
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/Outline...", true);
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/OutlineInspiration...", true);
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/LifeMap...", true);
}

/**
 * Performs actions when a ViewNode is deselected--disables the import menu items.
 * @param evt ViewNodeDeselectedEvt
 */
public synchronized void handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt) throws Exception{
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/Tabbed Text...", false);
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/Outline...", false);
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/OutlineInspiration...", false);
  evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/LifeMap...", false);
}

/*
 * try to figure out what type of exported file it is
 * There are 2 options here: cmap and outline, deciding between them is fairly fuzzy.
 *                    cmap:  one or three elements per line and no leading tab
 *                    outline:  only one element per line
 *    If neither fits, null is returned.
 */
public String getFromatExportedFromCMapTools(FileInputStream file) throws Exception{

   // Format flags start true and are cleared by lines that do not fit. The triples test runs
   // first, so a file that fits both is tagged cmap, and so is an empty file, which has no line to
   // clear a flag.
   boolean cmap=true, outline=true, lifecmap=true, inspiration=true;
   String line, tabbedTextInput="";
   BufferedReader br = new BufferedReader(new InputStreamReader(file));

   //using a temp string cleans out the | characters
   tabbedTextInput = new String("");
   String statement;
   // Each line is normalized before testing: '|' characters are dropped and each group of four
   // spaces becomes a tab, so "|    grass" becomes "\tgrass". Lines are then rejoined with "\n\r".
   while((line = br.readLine())!=null){
      statement = new String("");
      for(int i=0; i<line.length(); i++){
        if(line.charAt(i)=='|')
          continue;
        statement = statement+line.charAt(i);
      }

      //also replace all 4 spaces with tabs for the analyis
      statement = new String(statement.replaceAll("    ", new String("\t")));

      //put the resultant triple on the temp triple file
      tabbedTextInput=tabbedTextInput+statement+"\n\r";
  }


   //look for the cmap format
   StringTokenizer st = new StringTokenizer(tabbedTextInput, "\n\r\f");
   // The tokenizer treats neighbouring delimiters as one, so blank lines give no token and
   // charAt(0) below never sees an empty string.
   while(st.hasMoreTokens() && cmap){
     line = st.nextToken();
     // Counts non-empty tab-separated fields. "grass\tin\tyard" gives 3 and keeps the triples
     // flag, "grass\tin" gives 2 and clears it, and a single label gives 1, which is allowed.
     int number = getNumberOfTokens(line);

     //a leading tab is more like an outline so turn off the cmap flag
     if(line.charAt(0)=='\t'){
       // A line starting with a tab means indentation, which rules out triples at once.
       cmap=false;
       break;
     }

     //cmap lines have one or three elements, anything else turns this off
     if(number>1 && number!=3)
       cmap=false;
   }

   //its a cmap okie dokie then
   if(cmap)
     return "cmap";


   //looks like we have a hierachical structure now
   //look for the outline format
   st = new StringTokenizer(tabbedTextInput, "\n\r\f");
   // Leading tabs add no field, so this test only requires one field per line. For example,
   // "animal" followed by "\tdog" fails the triples test on its second line and passes here as
   // outline.
   while(st.hasMoreTokens() && outline){
     line = st.nextToken();
     int number = getNumberOfTokens(line);
     //outline has only one element per line so turn it off if more than one
     if(number>1)
       outline=false;
   }

   //its an outline hoorah
   if(outline)
     return "outline";

   // Reached when some line has several fields and the file also has an indented line or a line of
   // two, or four or more, fields.
   return null;
}

/*
 * try to figure out what type of exported file it is
 * This format is very easy, every line has 3 or 9 comma separated fields,
 *                          the trailing ones being integer coordinates
 */
public String getFormapExportedFromLifeMap(FileInputStream file) throws Exception{

  // Every line must split on commas into 3 fields, a label and two integers, or into 9 fields,
  // three labels and six integers, as in "Sun,10,20" or "Sun,warms,Earth,1,2,3,4,5,6". An empty
  // file passes.
  boolean lifemap=true, outline=true, lifecmap=true, inspiration=true;
  String line, tabbedTextInput="";
  BufferedReader br = new BufferedReader(new InputStreamReader(file));

  tabbedTextInput = new String("");
  while((line = br.readLine())!=null){

     //put the resultant triple on the temp triple file
     tabbedTextInput=tabbedTextInput+line+"\r";
  }
  //look for the lifemap format

  StringTokenizer st = new StringTokenizer(tabbedTextInput, "\n\r\f");
  // StringTokenizer merges neighbouring commas, so "Sun,,10,20" still counts as 3 fields, and
  // empty lines give no token at all.
  while(st.hasMoreTokens() && lifemap){
    line = st.nextToken();

    //All elements have to be comma deliminated
    StringTokenizer token = new StringTokenizer(line, ",");
    if(token.countTokens()==3){
      String tok = token.nextToken();
      try{
         // new Integer does not trim, so a field such as " 10" fails to parse and rejects the
         // file; the parsed values themselves are discarded.
         Integer i = new Integer(token.nextToken());
         i = new Integer(token.nextToken());
      }
      catch(Exception e){
        // Clearing the flag ends the while loop at its next test; continue only skips the rest of
        // this pass.
        lifemap=false;
        continue;
      }
    }
    else if(token.countTokens()==9){
      String tok = token.nextToken();
      tok = token.nextToken();
      tok = token.nextToken();
      try{
         Integer i = new Integer(token.nextToken());
         i = new Integer(token.nextToken());
         i = new Integer(token.nextToken());
         i = new Integer(token.nextToken());
         i = new Integer(token.nextToken());
         i = new Integer(token.nextToken());
      }
      catch(Exception e){
        lifemap=false;
        continue;
      }
    }
    else{
      // Any other field count rejects the file.
      lifemap=false;
    }
  }

  //its a lifemap okie dokie then
  if(lifemap)
    return "lifeMap";

  return null;
}

/*
 * try to figure out what type of exported file it is
 * This format is very easy, every line has only one element
 *                          besides its leading tabs
 */
public String getFromatExportedFromInspiration(FileInputStream file) throws Exception{

  // The only rule is that no line holds more than one tab-separated field, with leading tabs not
  // counting. The first such line stops the scan, and an empty file passes.
  boolean inspiration=true;
  String line, tabbedTextInput=null;
  BufferedReader br = new BufferedReader(new InputStreamReader(file));

  tabbedTextInput = new String("");
  while((line = br.readLine())!=null){

     //put the resultant triple on the temp triple file
     tabbedTextInput=tabbedTextInput+line+"\r";
  }

  StringTokenizer st = new StringTokenizer(tabbedTextInput, "\n\r\f");
  while(st.hasMoreTokens() && inspiration){
    line = st.nextToken();
    int number = getNumberOfTokens(line);
    //inspiration only has one element per line so if more than one in
	//any line then just turn off the inspiration flag
    if(number>1) {
      inspiration = false;
	  break;
	}
  }

  //its an inspiration again hoorah
  if(inspiration)
    return "inspiration";

  return null;
}

  /*
   * Count the number of element in a line cut out all the tabs and their
   * content
   */
  private int getNumberOfTokens(String line){
    // Neighbouring tabs act as one delimiter, and leading or trailing tabs add nothing, so "\t\tc"
    // gives 1, "a\t\tb" gives 2 and "" gives 0.
    StringTokenizer st = new StringTokenizer(line, "\t");
    String word;
    int number=0;
    while(st.hasMoreElements()){
      word = st.nextToken();
      number++;
    }
    return number;
  }  

  /**
   * Keeps the leading run of tabs and '|' characters plus the first field after them and drops the
   * rest, so "\t\tdog\tbark" becomes "\t\tdog".
   */
  private String takeOutTheFinalsTabs(String line){
    String result="";
    int i;
    for(i=0; i<line.length(); i++){
      if(line.charAt(i)=='\t' || line.charAt(i)=='|')
        result += line.charAt(i);
      else
        break;
    }
    for(; i<line.length(); i++){
      if(line.charAt(i)!='\t')
        result += line.charAt(i);
      else
        break;
    }
    return result;
  }

  /**
   * Reads each row in steps of two columns and stops the row at its first null even column. Each
   * cell starts a new line and gets the next two cells appended with tabs when both are set. Row
   * {"a","is","b",null} with ld 4 gives "\na\tis\tb\nb".
   */
  private String searchRelations(String tree[][], int li, int ld){
    String result="";
    for(int i=0; i<li; i++)
      for(int k=0; k<ld; k = k+2){
        if(tree[i][k] == null)
          break;
        else{
          result = result + "\n" + tree[i][k];
          if(tree[i][k+1]!=null && tree[i][k+2]!=null)
            result = result + "\t" + tree[i][k+1] + "\t" + tree[i][k+2];
        }
      }
      return result;
  }

  /**
   * Builds through a new ImportOutlineHelper and returns the logical map behind the graphical map
   * it creates.
   */
  public ConceptMap createCmapFromTabbedTripleStreamOutline(InputStream stream) throws Exception {
    ConceptMap cmap = null;
    GraphicalConceptMap gCMap = new ImportOutlineHelper().importOutline(stream);
    cmap = gCMap.getConceptMapRef();
    return cmap;

  }

  /**
   * Inner helper that turns an indented outline into a map whose levels alternate between concepts
   * and linking phrases.
   */
  public class ImportOutlineHelper{

  /**
   * Works in two passes. The first turns each non-blank line into an OutlineNodeInfo with a level
   * and a position. The second creates or reuses a node for each entry and connects it to the
   * nearest earlier line one level up.
   */
  public GraphicalConceptMap importOutline(InputStream stream) throws Exception{
    InputStreamReader isr = new InputStreamReader(stream);
    BufferedReader in = new BufferedReader(isr);
    String line=null;
    Vector outlineNodes = new Vector(50, 100);
    int index =0;
    try{
     while((line=in.readLine())!=null){
        // Trailing whitespace must be removed before getLineLevel, which counts everything trim
        // strips; "dog    " would otherwise count as level 1 instead of 0.
        line = line.replaceAll("\\s*$", "");
      int level = getLineLevel(line);
        String nodeLabel = line.trim();
        // Blank lines are skipped before an index is assigned, so _index always equals the entry's
        // position in outlineNodes, which searchParent relies on.
        if ("".equals(nodeLabel)) continue;// ignore blank lines
        OutlineNodeInfo outlineNodeInfo = new OutlineNodeInfo(nodeLabel, level);
        outlineNodeInfo._index = index++;
        outlineNodes.add(outlineNodeInfo);
      }
   }
   catch(Exception e){
     // A read error is printed, and the lines read up to that point are still built into a map.
     e.printStackTrace();
   }


   ConceptMap cmap = new ConceptMap();
   GraphicalConceptMap gcmap = new GraphicalConceptMap(cmap);
   gcmap.setCanvasHeight(500);
   gcmap.setCanvasWidth(500);
   // Maps each concept label, case-sensitively, to its Concept, so a repeated label reuses one
   // node and gains further connections.
   Hashtable hash = new Hashtable();
   for(int i=0; i<outlineNodes.size(); i++){
     OutlineNodeInfo outlineNode = (OutlineNodeInfo)outlineNodes.elementAt(i);
     // Even levels become concepts and odd levels linking phrases; "animal", "    is a" and "
     // dog" give concept, phrase and concept at levels 0, 1 and 2.
     if(outlineNode._level % 2 == 0){
       //concept part of the triple
       if(outlineNode._node==null){
         String label = outlineNode._label;
         Concept concept = (Concept)hash.get(label);
         GraphicalConcept gConcept=null;
         if(concept==null){
           concept =  new Concept(cmap, label);
           gConcept = new GraphicalConcept(concept);
           concept.addGraphicalRepRef(gcmap, gConcept);
           cmap.addConceptRef(concept);
           hash.put(label, concept);
         }
         else{
           // A reused concept keeps its first graphical rep, so the new connection attaches to the
           // node already drawn.
           gConcept = (GraphicalConcept)concept.getGraphicalRepRefs().nextElement();
         }
         outlineNode._node=concept;
         outlineNode._gNode=gConcept;
       }
     }
     else{
       //linking phrase part of the triple
       if(outlineNode._node==null){
         // A phrase is reused only when an earlier phrase with the same label sits under a parent
         // with the same label; otherwise each phrase line gets its own node.
         LinkingPhrase lp = searchLinkingPhrase(outlineNodes, outlineNode._label, i, outlineNode._level);
         GraphicalLinkingPhrase gLP = null;
         if(lp==null){
           lp = new LinkingPhrase(cmap, outlineNode._label) ;
           gLP = new GraphicalLinkingPhrase(lp);
           lp.addGraphicalRepRef(gcmap, gLP);
           cmap.addLinkingPhraseRef(lp);
         }
         else{
           gLP = (GraphicalLinkingPhrase)lp.getGraphicalRepRefs().nextElement();
         }
         outlineNode._node=lp;
         outlineNode._gNode=gLP;
       }
     }
     // The parent is the nearest earlier line one level up; level 0 lines look for level -1 and so
     // stay roots.
     OutlineNodeInfo parentOutlineNode = searchParent(outlineNodes, outlineNode);
     System.out.println("the parent of "+ outlineNode._label+ "  is "+(parentOutlineNode==null? "null": parentOutlineNode._label));
       if(parentOutlineNode!=null){
         // Connections run from parent to child, so with alternating levels they go from concept
         // to phrase and from phrase to concept.
         Connection connection = new Connection(parentOutlineNode._node, outlineNode._node);
       parentOutlineNode._node.addOutgoingConnectionRef(connection);
       outlineNode._node.addIncomingConnectionRef(connection);
       GraphicalConnection gConnection = new GraphicalConnection(connection);
       gConnection.setFirstGraphicalNodeRef(parentOutlineNode._gNode);
       gConnection.setSecondGraphicalNodeRef(outlineNode._gNode);
       gConnection.setGraphicalConceptMapRef(gcmap);
       connection.addGraphicalRepRef(gcmap, gConnection);
       cmap.addConnectionRef(connection);
     }
   }

   return gcmap;
  }

  /**
   * Walks backward from the entry's own index, so it depends on _index matching the vector
   * position. The first line found at the level above wins, even if lines at other levels come
   * between.
   */
  OutlineNodeInfo searchParent(Vector outlineNodesVec, OutlineNodeInfo outlineNd){
    int parentLevel = outlineNd._level-1;
    for(int i = outlineNd._index-1; i>=0; i--){
      OutlineNodeInfo parent =   (OutlineNodeInfo)outlineNodesVec.get(i);
      if(parent._level == parentLevel)
        return parent;
    }

    return null;
  }

  /**
   * The first loop keeps the nearest earlier line one level up, and null is returned if none
   * exists. The second loop returns the first odd-level line in the whole list whose label matches
   * and whose parent has that same parent label. That can be the line being resolved,
   * and its node is still null at that point, in which case null comes back and a new phrase is
   * made.
   */
  LinkingPhrase searchLinkingPhrase(Vector outlineNodesVec, String label, int lpIndex, int lpLevel){
    String perentLabel = null;
    for(int i = lpIndex-1; i>=0; i--){
      OutlineNodeInfo outlineNode = (OutlineNodeInfo)outlineNodesVec.get(i);
      if(outlineNode._level == lpLevel-1){
        perentLabel = outlineNode._label;
        break;
      }
    }
    if(perentLabel==null)
      return null;

    for(int i =0; i<outlineNodesVec.size(); i++){
      OutlineNodeInfo outlineNode = (OutlineNodeInfo)outlineNodesVec.get(i);
      OutlineNodeInfo candidateParent = searchParent(outlineNodesVec, outlineNode);
      // The phrase label is compared ignoring case, but the parent label must match exactly, so
      // "Is A" under "dog" matches an earlier "is a" under "dog" but not one under "Dog".
      if(outlineNode._level % 2!=0 && outlineNode._label.equalsIgnoreCase(label) &&
         candidateParent !=null && perentLabel.equals(candidateParent._label)){
           return (LinkingPhrase)outlineNode._node;
      }
    }

    return null;
  }

  /**
   * The level is the length of the leading whitespace divided by 4 and rounded down, and trim
   * removes tabs as well: 8 spaces give 2, 6 give 1, and a single tab gives 0.
   */
  public int getLineLevel(String nodeLabel){
	String l = nodeLabel.trim();
	int lwsLength = nodeLabel.length()-l.length();
    int tabSize = 4;
    int level = lwsLength/tabSize;
    System.out.println("getLineLevel["+nodeLabel+"]:: "+level);
	return level;
  }

  /**
   * _node and _gNode stay null until the second pass of importOutline fills them; _index is set
   * right after construction.
   */
  class OutlineNodeInfo{
    public OutlineNodeInfo(String label, int level){
      _label = label;
      _level = level;
    }
    Node _node = null;
    GraphicalNode _gNode = null;
    String _label;
    int _level;
    int _index;
  }

  }


  /**
   * Reads one line per call and recurses on the rest of the reader, returning the triples it finds
   * as tab-separated lines. After '|' removal and four-space-to-tab conversion, only the leading
   * tabs and the first field are kept.
   */
  public String getLeaves(BufferedReader br, String parConcept, String parentLinkIn) throws Exception{

  String line = br.readLine();
  String lineWithoutTabs="";
  if (line == null)
    return "";
  else{
    for(int i=0; i<line.length(); i++){
      if(line.charAt(i)=='|')
        continue;
      lineWithoutTabs += line.charAt(i);
    }
    lineWithoutTabs = takeOutTheFinalsTabs(new String(lineWithoutTabs.replaceAll("    ", new String("\t"))));
  }

  String parConceptOut=null;
  String parentLinkOut=null;
  int counter=0;


  // Only leading tabs survive takeOutTheFinalsTabs, so counter is the indentation depth.
  for(int i=0; i<lineWithoutTabs.length(); i++)
    if(lineWithoutTabs.charAt(i) == '\t')
      counter++;

  StringTokenizer st = new StringTokenizer(lineWithoutTabs, "\t\n\r\f");
  // An even depth puts the single field in parentLinkOut, where the branches below treat it as a
  // concept. An odd depth puts it in parConceptOut, where it is treated as a link.
  if(getNumberOfTokens(lineWithoutTabs) == 2){
  	parentLinkOut = st.nextToken();
    parConceptOut = st.nextToken();
  }
  else if(counter % 2 == 0 && getNumberOfTokens(lineWithoutTabs) == 1)
      parentLinkOut = st.nextToken();
  else if(counter % 2 == 1 && getNumberOfTokens(lineWithoutTabs) == 1)
      parConceptOut = st.nextToken();

  if(counter<=1 && parentLinkOut != null && parConceptOut !=null){
  	System.out.println("*******************************************");
  	System.out.println("ParentConcept: "+parConcept);
  	System.out.println("parentLink: "+parentLinkIn);
  	System.out.println("thisConcept: "+parentLinkOut);
  	System.out.println("thisLink: "+parConceptOut);
    return getLeaves(br, parentLinkOut, parConceptOut);
  }
  else if(counter<=1 && parentLinkOut == null){
  	System.out.println("*******************************************");
  	System.out.println("ParentConcept: "+parConcept);
  	System.out.println("parentLink: "+parentLinkIn);
  	System.out.println("thisConcept: "+parentLinkOut);
  	System.out.println("thisLink: "+parConceptOut);
    // A depth-1 field, or a blank line with at most one tab, lands here. The parent concept is
    // kept, and this field, or null, becomes the link for the next concept.
    return getLeaves(br, parConcept, parConceptOut);
  }
  else if(parentLinkOut==null && parConceptOut == null)
    return "";
  else if(parentLinkOut == null){
  	System.out.println("*******************************************");
  	System.out.println("ParentConcept: "+parConcept);
  	System.out.println("parentLink: "+parentLinkIn);
  	System.out.println("thisConcept: "+parentLinkOut);
  	System.out.println("thisLink: "+parConceptOut);
    // A line with two or more tabs and no field has already ended the read with an empty string.
    // Here an odd depth of 3 or more sets the link in the same way as depth 1.
    return getLeaves(br, parConcept, parConceptOut);
  }
  else if(parConceptOut == null){
  	System.out.println("*******************************************");
  	System.out.println("ParentConcept: "+parConcept);
  	System.out.println("parentLink: "+parentLinkIn);
  	System.out.println("thisConcept: "+parentLinkOut);
  	System.out.println("thisLink: "+parConceptOut);
    // An even-depth field closes a triple with the current parent and link, then becomes the
    // parent. For "animal", "\tis", "\t\tdog": "\tis" recurses with ("animal", "is"), and
    // "\t\tdog" returns "animal\tis\tdog\n" followed by the rest read with "dog" as parent.
    return parConcept + "\t" + parentLinkIn + "\t" + parentLinkOut + "\n" + getLeaves(br, parentLinkOut, null);
  }
  else if(parConcept != null && parentLinkIn != null) {
  	System.out.println("*******************************************");
  	System.out.println("ParentConcept: "+parConcept);
  	System.out.println("parentLink: "+parentLinkIn);
  	System.out.println("thisConcept: "+parentLinkOut);
  	System.out.println("thisLink: "+parConceptOut);
    return parConcept + "\t" + parentLinkIn + "\t" + parentLinkOut + "\n" + getLeaves(br, parentLinkOut, parConceptOut);
  }else{
  	System.out.println("*******************************************");
  	System.out.println("ParentConcept: "+parConcept);
  	System.out.println("parentLink: "+parentLinkIn);
  	System.out.println("thisConcept: "+parentLinkOut);
  	System.out.println("thisLink: "+parConceptOut);
    return getLeaves(br, parentLinkOut, parConceptOut);
  }
}




  /**
   * Stores each line's label under its row and depth. searchRel then pairs every entry with the
   * entries one level deeper beneath it, up to its next sibling. Each pair becomes a concept, a
   * placeholder phrase "????" and a concept.
   */
  public ConceptMap createCMapFromTabbedTripleStreamFromInspiration(InputStream stream) throws Exception{
    ConceptMap cmap = new ConceptMap();
    GraphicalConceptMap gCMap = new GraphicalConceptMap(cmap);
    gCMap.setCanvasHeight(500);
    gCMap.setCanvasWidth(500);
    BufferedReader br = new BufferedReader(new InputStreamReader(stream));

   String statement;
   Vector group;

   Vector relations = new Vector();
   Hashtable tableLayout = new Hashtable();

   Hashtable conceptsHash = new Hashtable();
   Hashtable gConceptsHash = new Hashtable();

   Integer i;

   Integer j;
   Integer maxConceptSize = new Integer(0);
   Integer maxConcept = new Integer(0);
   
   Integer counter = new Integer(0);
   String key;


   //Generating the hashtable, keyed by line number and tab depth
   while ((statement = br.readLine()) != null) {
      i = new Integer(0);
      key = "";
      // Every tab in the line counts toward the depth, not just leading ones, and all other
      // characters form the label, so "a\tb" becomes label "ab" at depth 1.
      for(int k=0; k<statement.length(); k++){
         if(statement.charAt(k) == '\t'){
            i = new Integer(i.intValue()+1);
            if(maxConceptSize.compareTo(i)<0)
              maxConceptSize = new Integer(maxConceptSize.intValue()+1);
         }
         else
            key += statement.charAt(k);
      }


      // A line with no label leaves a gap in the rows because counter still advances; labels are
      // split into three-word lines before they are stored.
      if(!key.equalsIgnoreCase(""))
        tableLayout.put(counter+"\t"+i, split(key));

      // maxConcept ends as the last row index, the number of lines minus one, and maxConceptSize
      // as the deepest tab count; both bound the scan below.
      if(maxConcept.compareTo(counter)<0)
         maxConcept = new Integer(maxConcept.intValue()+1);

      counter = new Integer(counter.intValue()+1);
  }

  // Every stored cell, top-level or nested, gets a searchRel call, so each label yields a
  // one-element group plus one pair for each direct child.
  for(i=new Integer(0); i.compareTo(maxConcept)<= 0; i=new Integer(i.intValue()+1))
     for(j=new Integer(0); j.compareTo(maxConceptSize)<=0; j= new Integer(j.intValue()+1)){
        if((String)tableLayout.get(i+"\t"+j) != null)
          searchRel(i, j, maxConcept, relations, tableLayout);
     }

   Enumeration enu = relations.elements();
   Relation r;
   while(enu.hasMoreElements()){
      r = new Relation();
      group = (Vector)enu.nextElement();
      r.conceptName = (String) group.elementAt(0);

      //concepts stuff
      //the hashtables keep one concept per name so nothing is duplicated in the conceptmap
      if(conceptsHash.get(r.conceptName)==null){
         r.concept = new Concept(r.conceptName);
         r.gConcept = new GraphicalConcept(r.concept);
         conceptsHash.put(r.conceptName, r.concept);
         gConceptsHash.put(r.conceptName, r.gConcept);
         cmap.addConceptRef(r.concept);
         r.gConcept.setGraphicalConceptMapRef(gCMap);
         r.concept.addGraphicalRepRef(gCMap, r.gConcept);
      }
      r.concept = (Concept) conceptsHash.get(r.conceptName);
      r.gConcept = (GraphicalConcept) gConceptsHash.get(r.conceptName);

      // Two-element groups are parent and child. Each gets a new "????" phrase that is never
      // shared, with one connection from subject to phrase and one from phrase to object.
      if(group.size()>1){
         r.objConceptName = (String) group.elementAt(1);
         if(conceptsHash.get(r.objConceptName)== null){
           r.objConcept = new Concept(r.objConceptName);
           r.gObjConcept = new GraphicalConcept(r.objConcept);
           conceptsHash.put(r.objConceptName, r.objConcept);
           gConceptsHash.put(r.objConceptName, r.gObjConcept);
           cmap.addConceptRef(r.objConcept);
           r.gObjConcept.setGraphicalConceptMapRef(gCMap);
           r.objConcept.addGraphicalRepRef(gCMap, r.gObjConcept);
         }
         r.objConcept = (Concept) conceptsHash.get(r.objConceptName);
         r.gObjConcept = (GraphicalConcept) gConceptsHash.get(r.objConceptName);

         r.link = new LinkingPhrase("????");
         r.gLink = new GraphicalLinkingPhrase(r.link);
         cmap.addLinkingPhraseRef(r.link);
         r.gLink.setLinkingPhraseRef(r.link);
         r.link.addGraphicalRepRef(gCMap, r.gLink);

         Connection connnection1 = new Connection(r.concept, r.link);
         r.concept.addOutgoingConnectionRef(connnection1);
         r.link.addIncomingConnectionRef(connnection1);
         GraphicalConnection gConnection1 = new GraphicalConnection(connnection1);
         gConnection1.setFirstGraphicalNodeRef(r.gConcept);
         gConnection1.setSecondGraphicalNodeRef(r.gLink);
         connnection1.addGraphicalRepRef(gCMap, gConnection1);
         cmap.addConnectionRef(connnection1);

         Connection connection2 = new Connection(r.link, r.objConcept);
         r.link.addOutgoingConnectionRef(connection2);
         r.objConcept.addIncomingConnectionRef(connection2);
         GraphicalConnection gConnection2 = new GraphicalConnection(connection2);

         gConnection2.setFirstGraphicalNodeRef(r.gLink);
         gConnection2.setSecondGraphicalNodeRef(r.gObjConcept);
         connection2.addGraphicalRepRef(gCMap, gConnection2);
         cmap.addConnectionRef(connection2);
      }
   }

   return cmap;
  }

  /**
   * Adds a group holding the label at row r, depth c. It then scans the following rows until one
   * has an entry at depth c or the last row is passed, adding a {parent, child} group for each
   * entry at depth c+1. With rows animal(0,0), dog(1,1), puppy(2,2) and cat(3,1), the call for
   * animal adds [animal], [animal,dog] and [animal,cat], and the call for dog adds [dog] and
   * [dog,puppy], then stops at cat.
   */
  public void searchRel(Integer r, Integer c, Integer maxRelation, Vector relations, Hashtable tableLayout){
      Vector group;
      Integer i, j;
      if(tableLayout.get(r+"\t"+c) != null){
         group = new Vector();
         group.add(tableLayout.get(r+"\t"+c));
         relations.add(group);
         i = new Integer(r.intValue() +1);
         j = new Integer(c.intValue() +1);
         while(tableLayout.get(i+"\t"+c)==null && i.compareTo(maxRelation)<=0){
            if(tableLayout.get(i+"\t"+j) != null){
               group = new Vector();
               group.add(tableLayout.get(r+"\t"+c));
               group.add(tableLayout.get(i+"\t"+j));
               relations.add(group);
            }
            i = new Integer(i.intValue() +1);
         }
      }
   }

  /**
   * Holds one subject, phrase and object triple. The names are the split labels used as hash keys,
   * and the builders below may swap link and gLink so that several triples share one phrase node.
   */
  private class Relation{
    int n;
    String conceptName;
    String linkName;
    String objConceptName;
    Concept concept;
    GraphicalConcept gConcept;
    LinkingPhrase link;
    GraphicalLinkingPhrase gLink;
    Concept objConcept;
    GraphicalConcept gObjConcept;

    Relation(){
      n = 0;
      conceptName = "";
      linkName = "";
      objConceptName = "";
      concept = null;
      gConcept = null;
      link = null;
      gLink = null;
      objConcept = null;
      gObjConcept = null;
    }
  }

  private class Group{
    String conceptName;
    String linkName;
    String objConceptName;
    Concept concept;
    GraphicalConcept gConcept;
    LinkingPhrase link;
    GraphicalLinkingPhrase gLink;
    Concept objConcept;
    GraphicalConcept gObjConcept;

    Group(){
      conceptName = "";
      linkName = "";
      objConceptName = "";
      concept = null;
      gConcept = null;
      link = null;
      gLink = null;
      objConcept = null;
      gObjConcept = null;
    }
  }


  /**
   * Builds a map from the comma format, placing concepts and phrases at the coordinates given in
   * the file. Triples are then merged and connected in the same way as in
   * createCMapFromTabbedTripleStream.
   */
  public ConceptMap createCmapFromTabbedTripleStreamLifeMap(InputStream stream) throws Exception{
    ConceptMap cmap = new ConceptMap();
    GraphicalConceptMap gCMap = new GraphicalConceptMap(cmap);
    gCMap.setCanvasHeight(500);
    gCMap.setCanvasWidth(500);
    BufferedReader br = new BufferedReader(new InputStreamReader(stream));

    String line;
    int conX=0, conY=0, linkX=0, linkY=0, objX=0, objY=0;

    Hashtable relationHash = new Hashtable();
    Hashtable conLinkRelation = new Hashtable();
    Hashtable linkObjRelation = new Hashtable();
    Hashtable unmatched = new Hashtable();

    Hashtable conceptsHash = new Hashtable();
    Hashtable gConceptsHash = new Hashtable();
    Hashtable linksHash = new Hashtable();
    Hashtable gLinksHash = new Hashtable();
    Hashtable connectionsHash = new Hashtable();


    Enumeration enu2;
    while((line = br.readLine())!=null){

        if(line.length()<1)
          continue;

        StringTokenizer token = new StringTokenizer(line, ",");

        // Once the first field is taken, countTokens reports only the rest, so the detector's
        // 9-field and 3-field lines show here as 8 and 2.
        String conName = split(token.nextToken());
        String objConName="";
        String linkName="";

        boolean good = false;

        // After the subject come the link, the object, and then the x and y of the subject, the
        // link and the object; a parse error here propagates out of importFile.
        if(token.countTokens()==8){
            linkName = split(token.nextToken());
            objConName = split(token.nextToken());

            conX = new Integer(token.nextToken());
            conY = new Integer(token.nextToken());

            linkX = new Integer(token.nextToken());
            linkY = new Integer(token.nextToken());

            objX = new Integer(token.nextToken());
            objY = new Integer(token.nextToken());
            good = true;
        }
        else if(token.countTokens()==2){
           conX = new Integer(token.nextToken());
           conY = new Integer(token.nextToken());
           good = false;
        }
        
        // A concept's position is set only when it is first created; a later line that names it
        // with other coordinates does not move it.
        Concept con = (Concept)conceptsHash.get(conName);
        GraphicalConcept gCon = (GraphicalConcept)gConceptsHash.get(conName);
        
        if(con == null || gCon == null){
           con = new Concept(conName);
           gCon = new GraphicalConcept(con);
           gCon.setX(conX);
           gCon.setY(conY);
           conceptsHash.put(conName, con);
           gConceptsHash.put(conName, gCon);
        }

        if(good){

          Relation r = new Relation();

          r.conceptName = conName;
          r.concept = con;
          r.gConcept = gCon;

          r.linkName = linkName;
          r.link = new LinkingPhrase(linkName);
          r.gLink = new GraphicalLinkingPhrase(r.link);
          r.gLink.setX(linkX);
          r.gLink.setY(linkY);

          r.objConceptName = objConName;
          r.objConcept = (Concept)conceptsHash.get(objConName);
          r.gObjConcept = (GraphicalConcept)gConceptsHash.get(objConName);
          if(r.objConcept == null || r.gObjConcept == null){
            r.objConcept = new Concept(objConName);
            r.gObjConcept = new GraphicalConcept(r.objConcept);
            r.gObjConcept.setX(objX);
            r.gObjConcept.setY(objY);
            conceptsHash.put(objConName, r.objConcept);
            gConceptsHash.put(objConName, r.gObjConcept);
          }
          // Keyed by the full triple, so a repeated identical line replaces the earlier Relation
          // together with its phrase.
          relationHash.put(conName+"\t"+linkName+"\t"+objConName, r);
        }
  }

   System.out.println("statementNull");

   boolean copy=false;

   // Same phrase-sharing pass by subject as in the tab-separated builder below.
   Enumeration enu = relationHash.elements();
   Relation r1, r2, r;
   while(enu.hasMoreElements()){
     r1 = (Relation)enu.nextElement();
     enu2 = relationHash.elements();
     copy = false;
     while(enu2.hasMoreElements()){
       r2 = (Relation)enu2.nextElement();
       if(r1 != r2 && r1.conceptName.equalsIgnoreCase(r2.conceptName)&& r1.linkName.equalsIgnoreCase(r2.linkName)){
         copy = true;
         r2.link = r1.link;
         r2.gLink = r1.gLink;
       }
     }
     if(copy){
       conLinkRelation.put(r1.conceptName+"\t"+r1.linkName, r1);
     }
   }

   // Same phrase-sharing pass by object as in the tab-separated builder below.
   enu = relationHash.elements();
   while(enu.hasMoreElements()){
     r1 = (Relation)enu.nextElement();
     enu2 = relationHash.elements();
     copy = false;
     while(enu2.hasMoreElements()){
       r2 = (Relation)enu2.nextElement();
       if(r1 != r2 && r1.linkName.equalsIgnoreCase(r2.linkName)&& r1.objConceptName.equalsIgnoreCase(r2.objConceptName)){

         if(conLinkRelation.get(r1.conceptName+"\t"+r1.linkName) != null || conLinkRelation.get(r2.conceptName+"\t"+r2.linkName) != null)
           continue;

         copy = true;
         r2.link = r1.link;
         r2.gLink = r1.gLink;
       }
     }
     if(copy){
       linkObjRelation.put(r1.linkName+"\t"+r1.objConceptName, r1);
     }
   }

   // Triples in neither kind of group are recorded under their full key in unmatched.
   enu = relationHash.elements();
   while(enu.hasMoreElements()){
     r1 = (Relation)enu.nextElement();
     if(conLinkRelation.get(r1.conceptName+"\t"+r1.linkName)==null && linkObjRelation.get(r1.linkName+"\t"+r1.objConceptName)==null){
       unmatched.put(r1.conceptName+"\t"+r1.linkName+"\t"+r1.objConceptName, r1);
     }
   }

   // Both concept tables are walked in step and must stay aligned, as explained for the
   // tab-separated builder.
   enu = conceptsHash.elements();
   enu2 = gConceptsHash.elements();
   while(enu.hasMoreElements() && enu2.hasMoreElements()){
     Concept cAux = (Concept)enu.nextElement();
     GraphicalConcept gcAux = (GraphicalConcept)enu2.nextElement();
     cmap.addConceptRef(cAux);
     gcAux.setGraphicalConceptMapRef(gCMap);
     cAux.addGraphicalRepRef(gCMap, gcAux);
   }

   // Triples that share a phrase hold the same LinkingPhrase, so keying by id adds each phrase
   // node to the map once.
   enu = relationHash.elements();
   while(enu.hasMoreElements()){
     r = (Relation)enu.nextElement();
     if(linksHash.get(r.link.getId())==null){
       cmap.addLinkingPhraseRef(r.link);
       r.gLink.setLinkingPhraseRef(r.link);
       r.link.addGraphicalRepRef(gCMap, r.gLink);
       linksHash.put(r.link.getId(), r.link);
       gLinksHash.put(r.link.getId(), r.gLink);
     }
   }

   // Connections are keyed by the ids of their two nodes, so a shared phrase gets one connection
   // per distinct neighbour.
   enu2 = relationHash.elements();
   while(enu2.hasMoreElements()){
       r = (Relation)enu2.nextElement();

       System.out.println("\n***********************************************");
       System.out.println("analizig: "+r.conceptName+"\t"+r.linkName+"\t"+r.objConceptName);
       System.out.println("ids:      "+r.concept.getId()+"\t"+r.link.getId()+"\t"+r.objConcept.getId());


       if(connectionsHash.get(r.concept.getId()+"\t"+r.link.getId())== null){
         System.out.println("adding startConection");
         Connection connection1 = new Connection(r.concept, r.link);
         r.concept.addOutgoingConnectionRef(connection1);
         r.link.addIncomingConnectionRef(connection1);
         GraphicalConnection gConnection1 = new GraphicalConnection(connection1);
         gConnection1.setFirstGraphicalNodeRef(r.gConcept);
         gConnection1.setSecondGraphicalNodeRef(r.gLink);
         connection1.addGraphicalRepRef(gCMap, gConnection1);
         cmap.addConnectionRef(connection1);
         connectionsHash.put(r.concept.getId()+"\t"+r.link.getId(), connection1);

       }

       if(connectionsHash.get(r.link.getId()+"\t"+r.objConcept.getId())== null){
         System.out.println("adding endConection");
         Connection connection2 = new Connection(r.link, r.objConcept);
         r.link.addOutgoingConnectionRef(connection2);
         r.objConcept.addIncomingConnectionRef(connection2);
         GraphicalConnection gConnection2 = new GraphicalConnection(connection2);
         gConnection2.setFirstGraphicalNodeRef(r.gLink);
         gConnection2.setSecondGraphicalNodeRef(r.gObjConcept);
         connection2.addGraphicalRepRef(gCMap, gConnection2);
         cmap.addConnectionRef(connection2);
         connectionsHash.put(r.link.getId()+"\t"+r.objConcept.getId(), connection2);
       }
   }

   return cmap;
  }




  /**
   * Each line is read as subject, phrase and object. A line with fewer than three fields only
   * ensures that its subject concept exists, and fields after the third are ignored.
   */
  public ConceptMap createCMapFromTabbedTripleStream(InputStream stream) throws Exception{
   ConceptMap cmap = new ConceptMap();
   GraphicalConceptMap gCMap = new GraphicalConceptMap(cmap);
   gCMap.setCanvasHeight(500);
   gCMap.setCanvasWidth(500);
   BufferedReader br = new BufferedReader(new InputStreamReader(stream));

   String line;

   Hashtable relationHash = new Hashtable();
   Hashtable conLinkRelation = new Hashtable();
   Hashtable linkObjRelation = new Hashtable();
   Hashtable unmatched = new Hashtable();

   Hashtable conceptsHash = new Hashtable();
   Hashtable gConceptsHash = new Hashtable();
   Hashtable linksHash = new Hashtable();
   Hashtable gLinksHash = new Hashtable();
   Hashtable connectionsHash = new Hashtable();


   Enumeration enu2;
   while((line = br.readLine())!=null){

       if(line.length()<1)
         continue;

       // Neighbouring tabs act as one delimiter, so "a\t\tis\tb" still reads as three fields; each
       // field is split into three-word lines, and that result is the hash key.
       StringTokenizer st = new StringTokenizer(line, "\t\n\r\f");
       String conName = split(st.nextToken());
       String objConName="";
       String linkName="";

       boolean good = true;
       if(st.hasMoreElements())
         linkName = split(st.nextToken());
       else
         good = false;
       if(st.hasMoreElements())
         objConName = split(st.nextToken());
       else
         good = false;

      Concept con = (Concept)conceptsHash.get(conName);
      GraphicalConcept gCon = (GraphicalConcept)gConceptsHash.get(conName);
      // Concepts are looked up by split label, case-sensitively, so "Dog" and "dog" stay two
      // separate nodes.
      if(con == null || gCon == null){
         con = new Concept(conName);
         gCon = new GraphicalConcept(con);
         conceptsHash.put(conName, con);
         gConceptsHash.put(conName, gCon);
      }

      if(good){

        Relation r = new Relation();

        r.conceptName = conName;
        r.concept = con;
        r.gConcept = gCon;

        r.linkName = linkName;
        // Every triple starts with its own phrase; the sharing passes below may replace it.
        r.link = new LinkingPhrase(linkName);
        r.gLink = new GraphicalLinkingPhrase(r.link);

        r.objConceptName = objConName;
        r.objConcept = (Concept)conceptsHash.get(objConName);
        r.gObjConcept = (GraphicalConcept)gConceptsHash.get(objConName);
        if(r.objConcept == null || r.gObjConcept == null){
          r.objConcept = new Concept(objConName);
          r.gObjConcept = new GraphicalConcept(r.objConcept);
          conceptsHash.put(objConName, r.objConcept);
          gConceptsHash.put(objConName, r.gObjConcept);
        }

        relationHash.put(conName+"\t"+linkName+"\t"+objConName, r);

      }

  }



   boolean copy=false;

   // Triples with the same subject and phrase label, ignoring case, are made to share one phrase.
   // Each pass sets every member to the outer triple's current phrase, so all end with the phrase
   // of the first member the enumeration reaches. "dog\tis\tpet" and "dog\tis\tanimal" give one
   // "is" node with two outgoing connections.
   Enumeration enu = relationHash.elements();
   Relation r1, r2, r;
   while(enu.hasMoreElements()){
     r1 = (Relation)enu.nextElement();
     enu2 = relationHash.elements();
     copy = false;
     while(enu2.hasMoreElements()){
       r2 = (Relation)enu2.nextElement();
       if(r1 != r2 && r1.conceptName.equalsIgnoreCase(r2.conceptName)&& r1.linkName.equalsIgnoreCase(r2.linkName)){
         copy = true;
         r2.link = r1.link;
         r2.gLink = r1.gLink;
       }
     }
     if(copy){
       conLinkRelation.put(r1.conceptName+"\t"+r1.linkName, r1);
     }
   }

   // Triples with the same phrase label and object, ignoring case, also share one phrase unless
   // either one already shares by subject; "dog\tis\tanimal" and "cat\tis\tanimal" then give one
   // "is" node with two incoming connections.
   enu = relationHash.elements();
   while(enu.hasMoreElements()){
     r1 = (Relation)enu.nextElement();
     enu2 = relationHash.elements();
     copy = false;
     while(enu2.hasMoreElements()){
       r2 = (Relation)enu2.nextElement();
       if(r1 != r2 && r1.linkName.equalsIgnoreCase(r2.linkName)&& r1.objConceptName.equalsIgnoreCase(r2.objConceptName)){

         if(conLinkRelation.get(r1.conceptName+"\t"+r1.linkName) != null || conLinkRelation.get(r2.conceptName+"\t"+r2.linkName) != null)
           continue;

         copy = true;
         r2.link = r1.link;
         r2.gLink = r1.gLink;
       }
     }
     if(copy){
       linkObjRelation.put(r1.linkName+"\t"+r1.objConceptName, r1);
     }
   }

   // Triples in neither kind of group are recorded under their full key in unmatched.
   enu = relationHash.elements();
   while(enu.hasMoreElements()){
     r1 = (Relation)enu.nextElement();
     if(conLinkRelation.get(r1.conceptName+"\t"+r1.linkName)==null && linkObjRelation.get(r1.linkName+"\t"+r1.objConceptName)==null){
       unmatched.put(r1.conceptName+"\t"+r1.linkName+"\t"+r1.objConceptName, r1);
     }
   }

   // Walks both concept tables in step, pairing each Concept with its GraphicalConcept. This works
   // because every put into one table is matched by a put of the same key into the other, in the
   // same order, so both Hashtables keep the same layout.
   enu = conceptsHash.elements();
   enu2 = gConceptsHash.elements();
   while(enu.hasMoreElements() && enu2.hasMoreElements()){
     Concept cAux = (Concept)enu.nextElement();
     GraphicalConcept gcAux = (GraphicalConcept)enu2.nextElement();
     cmap.addConceptRef(cAux);
     gcAux.setGraphicalConceptMapRef(gCMap);
     cAux.addGraphicalRepRef(gCMap, gcAux);
   }

   // Triples that share a phrase hold the same LinkingPhrase, so keying by id adds each phrase
   // node to the map once.
   enu = relationHash.elements();
   while(enu.hasMoreElements()){
     r = (Relation)enu.nextElement();
     if(linksHash.get(r.link.getId())==null){
       cmap.addLinkingPhraseRef(r.link);
       r.gLink.setLinkingPhraseRef(r.link);
       r.link.addGraphicalRepRef(gCMap, r.gLink);
       linksHash.put(r.link.getId(), r.link);
       gLinksHash.put(r.link.getId(), r.gLink);
     }
   }

   // Connections are keyed by the ids of their two nodes, so a shared phrase gets one connection
   // from each distinct subject and one to each distinct object, rather than one per triple.
   enu2 = relationHash.elements();
   while(enu2.hasMoreElements()){
       r = (Relation)enu2.nextElement();

       System.out.println("\n***********************************************");
       System.out.println("analizig: "+r.conceptName+"\t"+r.linkName+"\t"+r.objConceptName);
       System.out.println("ids:      "+r.concept.getId()+"\t"+r.link.getId()+"\t"+r.objConcept.getId());


       if(connectionsHash.get(r.concept.getId()+"\t"+r.link.getId())== null){
         System.out.println("adding startConnection");
         Connection connection1 = new Connection(r.concept, r.link);
         r.concept.addOutgoingConnectionRef(connection1);
         r.link.addIncomingConnectionRef(connection1);
         GraphicalConnection gConnection1 = new GraphicalConnection(connection1);
         gConnection1.setFirstGraphicalNodeRef(r.gConcept);
         gConnection1.setSecondGraphicalNodeRef(r.gLink);
         connection1.addGraphicalRepRef(gCMap, gConnection1);
         cmap.addConnectionRef(connection1);
         connectionsHash.put(r.concept.getId()+"\t"+r.link.getId(), connection1);

       }

       if(connectionsHash.get(r.link.getId()+"\t"+r.objConcept.getId())== null){
         System.out.println("adding endConnection");
         Connection connection2 = new Connection(r.link, r.objConcept);
         r.link.addOutgoingConnectionRef(connection2);
         r.objConcept.addIncomingConnectionRef(connection2);
         GraphicalConnection gConnection2 = new GraphicalConnection(connection2);
         gConnection2.setFirstGraphicalNodeRef(r.gLink);
         gConnection2.setSecondGraphicalNodeRef(r.gObjConcept);
         connection2.addGraphicalRepRef(gCMap, gConnection2);
         cmap.addConnectionRef(connection2);
         connectionsHash.put(r.link.getId()+"\t"+r.objConcept.getId(), connection2);
       }
   }


   return cmap;


  }

  // breaks the label into lines of three words
  private String split(String token){
       // Every third word is followed by a newline and the others by a space, with runs of spaces
       // collapsing: "a b c d e f" becomes "a b c\nd e f" after the final trim, and an empty label
       // stays "".
       StringTokenizer st2 = new StringTokenizer(token, " ");
       int j = 0;
       String aux2 = new String();
       while(st2.hasMoreElements()){
          j++;
          if(j % 3 == 0)
              aux2+=st2.nextToken()+"\n";
          else
              aux2+=st2.nextToken()+" ";
       }

       return aux2.trim();
  }


  //---EXPORT

  public void exportLifeMap(MenuItemChosenEvt evt) throws Exception{
	  // The map comes from _cmapWnd, while the component used for coordinates and as dialog parent
	  // comes from the event's window. The statements are built before the dialog opens, so a
	  // cancelled export has still done that walk.
	  ConceptMap cmap = (_cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()).getConceptMapRef();
	  CMapComponent cmapc = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
	  CoreWnd w = (CoreWnd)evt.menuContainer;

	  Vector statements = createLifeMapStatements(cmap, _cmapWnd.getCMapComponentInFocus());

	  SysUtils.HandlePossibleJFileChooserBug();
	  JFileChooser fc = new LifeMapExportChooser(this);
	  fc.setCurrentDirectory(_lastSaveDirectory);
	  fc.setDialogTitle(_i18N.getString("exportLifeMapDlgTitle"));
	  fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	  fc.setAcceptAllFileFilterUsed(false);
	  fc.setMultiSelectionEnabled(false);
	  fc.setSelectedFile(new File(EditLinkDialog.cleanupInvalidResourceName(w.getTitle())));
	  fc.addChoosableFileFilter(new LifeMapExportFileFilter(this));

	  if(JFileChooserPlus.showSaveDialog_onSwingThread(fc, cmapc)!=JFileChooser.APPROVE_OPTION){
	      System.out.println("  Export Canceled.");
	      return;
	  }
	  // The directory is remembered before the overwrite checks, so the next dialog opens there
	  // even if the user then declines to overwrite.
	  _lastSaveDirectory = fc.getSelectedFile().getParentFile();

	  if(fc.getSelectedFile()!=null){

	    // An existing chosen file triggers an overwrite question; otherwise the same question is
	    // asked about the chosen path with ".txt" appended, if that file exists.
	    if(fc.getSelectedFile().exists()){
	      if(CoreOptionPane.showConfirmDialog(cmapc,
            (new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog")).getString("OverWriteMsg"))!=JOptionPane.YES_OPTION)
            return;
	    }
	    else
	      if(!fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".txt") ||
	           !fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".text")){
	        File f = new File(fc.getSelectedFile().getAbsolutePath()+".txt");
	        if(f.exists()){
	          if(CoreOptionPane.showConfirmDialog(cmapc,
                (new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog")).getString("OverWriteMsg"))!=JOptionPane.YES_OPTION)
                return;
	        }
	      }

	    String pathname= fc.getSelectedFile().getPath();
	    // The test is case-sensitive, so "map.TXT" is written as "map.TXT.txt".
	    if(!pathname.endsWith(".txt"))
          pathname=pathname+".txt";

		File file = new File(pathname);

		// FileWriter uses the platform default encoding, unlike the UTF-8 tabbed-text export.
		BufferedWriter bw =new BufferedWriter(new FileWriter(file));


		// Each sentence becomes one line: the labels with tabs and line breaks turned into spaces
		// and commas into spaces, then x,y pairs. A triple gives "S,L,O,sx,sy,lx,ly,ox,oy" and a
		// lone concept gives "S,sx,sy", the 9-field and 3-field shapes the comma detector accepts.
		for(int i=0; i<statements.size(); i++){
		  String stat="";
		  Sentence s=(Sentence)statements.elementAt(i);
		  Concept subject = (Concept)s.getSubject();
		  LinkingPhrase link = (LinkingPhrase)s.getPredicate();
		  Concept obj = (Concept)s.getObject();

		  if(subject!=null)
			stat = stat + strip(s.getSubjectStr()).trim().replace(',',' ') + ",";
		  if(link!=null)
			stat = stat + strip(s.getPredicateStr()).trim().replace(',',' ') + ",";
		  if(obj!=null)
			stat = stat + strip(s.getObjectStr()).trim().replace(',', ' ') + ",";
		  if(subject!=null){
			 // Positions come from the node's graphical rep in the focused component's map, looked
			 // up by that map's id.
			 Integer x =new Integer(((GraphicalNode)subject.getGraphicalRepRef(cmapc.getGraphicalConceptMapRef().getId())).getX());
			 Integer y =new Integer(((GraphicalNode)subject.getGraphicalRepRef(cmapc.getGraphicalConceptMapRef().getId())).getY());
			 stat = stat + x.toString() +"," + y.toString();
		  }
	 	  if(link!=null){
		     System.out.println("link: "+link);
			 Integer x =new Integer(((GraphicalNode)link.getGraphicalRepRef(cmapc.getGraphicalConceptMapRef().getId())).getX());
			 Integer y =new Integer(((GraphicalNode)link.getGraphicalRepRef(cmapc.getGraphicalConceptMapRef().getId())).getY());
			 stat = stat + "," + x.toString() +"," + y.toString()+",";
		  }
		  if(obj!=null){
			 Integer x =new Integer(((GraphicalNode)obj.getGraphicalRepRef(cmapc.getGraphicalConceptMapRef().getId())).getX());
			 Integer y =new Integer(((GraphicalNode)obj.getGraphicalRepRef(cmapc.getGraphicalConceptMapRef().getId())).getY());
			 stat = stat + x.toString() +"," + y.toString();
		  }

		  bw.write(stat);
		  bw.newLine();
	    }

	    bw.close();
	  }

	  // Shown once the file is written; cancelling or declining to overwrite returns before this
	  // point.
	  CoreOptionPane.showMessageDialog(cmapc, _i18N.getString("TheCmap")+" \""+w.getTitle()+"\" "+_i18N.getString("exportDone"),
          _i18N.getString("exportLifeMapDlgTitle"), JOptionPane.INFORMATION_MESSAGE);
  }



  /**
   * Writes concepts that have no connections first, then every proposition. The file goes through
   * its own stream in UTF-8, and the same ".txt" and overwrite handling as the other exports
   * applies.
   */
  public void export(MenuItemChosenEvt evt) throws Exception{
      ConceptMap cmap = (_cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()).getConceptMapRef();
      CMapComponent cmapc = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
      CoreWnd w = (CoreWnd)evt.menuContainer;

      SysUtils.HandlePossibleJFileChooserBug();
      JFileChooser fc = new TabbedTextExportChooser(this);
      fc.setCurrentDirectory(_lastSaveDirectory);
      fc.setDialogTitle(_i18N.getString("exportDlgTitle"));
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setAcceptAllFileFilterUsed(false);
      fc.setMultiSelectionEnabled(false);
      fc.setSelectedFile(new File(EditLinkDialog.cleanupInvalidResourceName(w.getTitle())));
      fc.addChoosableFileFilter(new TabbedTextExportFileFilter(this));

      if(JFileChooserPlus.showSaveDialog_onSwingThread(fc, cmapc)!=JFileChooser.APPROVE_OPTION){
          System.out.println("  Export Canceled.");
          return;
      }
      _lastSaveDirectory = fc.getSelectedFile().getParentFile();

      if(fc.getSelectedFile()!=null){

        if(fc.getSelectedFile().exists()){
          if(CoreOptionPane.showConfirmDialog(cmapc,
            (new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog")).getString("OverWriteMsg"))!=JOptionPane.YES_OPTION)
            return;
        }
        else
          if(!fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".txt") ||
               !fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".text")){
            File f = new File(fc.getSelectedFile().getAbsolutePath()+".txt");
            if(f.exists()){
              if(CoreOptionPane.showConfirmDialog(cmapc,
                (new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog")).getString("OverWriteMsg"))!=JOptionPane.YES_OPTION)
                return;
            }
          }

        String fileName= fc.getSelectedFile().getPath();
        if(!fileName.endsWith(".txt"))
          fileName=fileName+".txt";

        //written as UTF-8 instead of the default encoding
        FileOutputStream fos = new FileOutputStream(fileName, false);
        OutputStreamWriter osw = new OutputStreamWriter(fos, _UTF_8);
        BufferedWriter out = new BufferedWriter(osw);

        //unconnected concepts go on a line of their own
        Enumeration enumer = cmap.getConceptRefs();
        // Collapsing whitespace keeps a multi-line label on one line, so "big\ndog" is written as
        // "big dog"; such single-field lines are accepted by the triples detector.
        while(enumer.hasMoreElements()){
        	Concept concept = (Concept)enumer.nextElement();
        	Enumeration enum1 = concept.getIncomingConnectionRefs();
        	if(enum1.hasMoreElements()) continue;
        	Enumeration enum2 = concept.getOutgoingConnectionRefs();
        	if(enum2.hasMoreElements()) continue;
        	out.write(concept.getLabel().trim().replaceAll("\\s+", " "));
        	out.newLine();
        }

        // Each proposition is written as its own toString with a tab argument, one per line.
        enumer = cmap.getPropositionRefs();
        while(enumer.hasMoreElements()){
        	Proposition prop = (Proposition)enumer.nextElement();
        	out.write(prop.toString("\t"));
        	out.newLine();
        }

        out.flush();
        out.close();
        fos.close();
      }

      CoreOptionPane.showMessageDialog(cmapc, _i18N.getString("TheCmap")+" \""+
            w.getTitle()+"\" "+_i18N.getString("exportDone"),
            _i18N.getString("exportDlgTitle"), JOptionPane.INFORMATION_MESSAGE);
  }

  public void exportOutline(MenuItemChosenEvt evt) throws Exception{
      ConceptMap cmap = (_cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()).getConceptMapRef();
      CMapComponent cmapc = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
      CoreWnd w = (CoreWnd)evt.menuContainer;

      createStatements(cmap, _cmapWnd.getCMapComponentInFocus());

      SysUtils.HandlePossibleJFileChooserBug();
      JFileChooser fc = new OutlineExportChooser(this);
      fc.setCurrentDirectory(_lastSaveDirectory);
      fc.setDialogTitle(_i18N.getString("exportOutlineDlgTitle"));
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setAcceptAllFileFilterUsed(false);
      fc.setMultiSelectionEnabled(false);
      fc.setSelectedFile(new File(EditLinkDialog.cleanupInvalidResourceName(w.getTitle())));
      fc.addChoosableFileFilter(new OutlineExportFileFilter(this));

      if(JFileChooserPlus.showSaveDialog_onSwingThread(fc, cmapc)!=JFileChooser.APPROVE_OPTION){
        System.out.println("  Export Canceled.");
        return;
      }
      _lastSaveDirectory = fc.getSelectedFile().getParentFile();

      if(fc.getSelectedFile()!=null){

        // The path is taken before the overwrite checks; ".txt" is appended afterwards with the
        // same case-sensitive test as in the other exports.
        String pathname= fc.getSelectedFile().getPath();

        if(fc.getSelectedFile().exists()){
          if(CoreOptionPane.showConfirmDialog(cmapc,
                     (new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog")).getString("OverWriteMsg"))!=JOptionPane.YES_OPTION)
            return;
        }
        else{
          if(!fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".txt") ||
               !fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".text")){
            File f = new File(fc.getSelectedFile().getAbsolutePath()+".txt");
            if(f.exists()){
              if(CoreOptionPane.showConfirmDialog(cmapc,
                (new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog")).getString("OverWriteMsg"))!=JOptionPane.YES_OPTION)
                return;
            }
          }
        }

        if(!pathname.endsWith(".txt"))
          pathname=pathname+".txt";

        File file = new File(pathname);

        BufferedWriter bw =new BufferedWriter(new FileWriter(file));

        // The outline text comes entirely from CMapOutlineHelper and is written in the platform
        // default encoding.
        CMapOutlineHelper.writeOutline(cmap, bw);

        bw.flush();
        bw.close();
      }

      CoreOptionPane.showMessageDialog(cmapc, _i18N.getString("TheCmap")+" \""+
                   w.getTitle()+"\" "+_i18N.getString("exportDone"),
                 _i18N.getString("exportOutlineDlgTitle"), JOptionPane.INFORMATION_MESSAGE);

  }


  /**
   * Each indentation step adds four spaces, and a '|' goes before every even step. A horizontalPos
   * of 3 gives "|        |    " before the name. Only the first child of a concept is passed this
   * cell as its parent.
   */
  private String getStringForm(Cell cell, Cell parent){
      String res = new String("");
      int i;
      int j;
      for(i=0; i< cell.horizontalPos; i++){
         if(i%2==0)
            res += "|";
         res += "    ";
      }

      res+= cell._entityName;
      if(cell._children !=null){
         // Each child of a concept goes on a new line, and only the first child is given this cell
         // as parent. A phrase's children are joined after a single newline, with each child's
         // text carrying its own line ending.
         if(cell._type == CONCEPT){
            for(i=0; i<cell._children.size(); i++)
               if(i==0)
                  res += "\n" + getStringForm((Cell)cell._children.elementAt(i), cell);
               else
                  res += "\n" + getStringForm((Cell)cell._children.elementAt(i), null);
         }
         else{
            res += "\n";
            for(j=0; j<cell._children.size(); j++)
               res +=  getStringForm((Cell)cell._children.elementAt(j), null);
         }
      }
      else{
         res += "\n";
      }

      return res;
  }


  /**
   * Takes the remaining concept with the smallest y, walks its outgoing statements with
   * addProperties or records it alone, and repeats until no concept remains. Each round removes at
   * least that concept, so the loop ends.
   */
  private Vector createLifeMapStatements(ConceptMap cmap, CMapComponent component) throws Exception,Error{
	  Vector lifeMapStatements = new Vector();
	  Enumeration enu = cmap.getConceptRefs();
	  Hashtable concepts = new Hashtable();
	  while(enu.hasMoreElements()){
		  Concept concept = (Concept)enu.nextElement();
		  concepts.put(concept.getId(), concept);
	  }

      Node n;
      Sentence pNEW;
      while(!concepts.isEmpty()){
    	  n=findHighestConcept(concepts, component);
    	  if(n.hasOutgoingConnections())
    		  addProperties(n,lifeMapStatements,concepts);
    	  else {
    		  pNEW = new Sentence(n);
    		  lifeMapStatements.addElement(pNEW);
    		  concepts.remove(n.getId());
    	  }
      }

      return lifeMapStatements;
  }
  /**
   * Removes the node from the pending table first, so a concept reached by the walk is never
   * started again as a root. For A→is→B and B→has→C, the walk records (A,is,B), recurses into B to
   * record (B,has,C), then recurses into C, which adds nothing.
   */
  private void addProperties(Node node,Vector vector, Hashtable hashtable) throws Exception, Error{
	  hashtable.remove(node.getId());
	  for(Enumeration enu=node.getOutgoingConnectionRefs();enu.hasMoreElements();){
		  Connection conToLP = (Connection)enu.nextElement();
		  Node LP=conToLP.getSecondNodeRef();
		  if(LP instanceof LinkingPhrase){//not checking for ambiguous situation (link to another link)
			  for(Enumeration enum2=LP.getOutgoingConnectionRefs();enum2.hasMoreElements();){
			      Connection conToO=(Connection)enum2.nextElement();
				  Node O=conToO.getSecondNodeRef();
				  Sentence pNEW = new Sentence(node);
				  pNEW.addPredicate(LP);
				  pNEW.addObject(O);
				  boolean addLast = true;
				  // an already known sentence ends the whole walk
				  for(int i=0;i<vector.size();i++){
					  if(((Sentence)vector.elementAt(i)).isEqualSentence(pNEW)){
					  	return;
				  	  }
				  }
				  if(addLast){
					  vector.addElement(pNEW);
				  }
				  // Recursion follows each object in turn; a cycle stops once it produces a
				  // sentence that is already recorded.
				  addProperties(O,vector,hashtable);
			  }
		  }
	  }
  }
  /**
   * The smallest y wins, since drawing y grows downward; on a tie, the concept enumerated first is
   * kept.
   */
  private Concept findHighestConcept(Hashtable hashtable, CMapComponent component){
	  int highestY=Integer.MAX_VALUE;
	  Concept c=null;
	  for(Enumeration enu=hashtable.elements();enu.hasMoreElements();){
		  Concept concept=(Concept)enu.nextElement();
		  int y=concept.getSelectedGraphicalRepRef().getBounds(component.getDrawingContext()).y;
		  if(y<highestY){
			  highestY=y;
			  c=concept;
		  }
	  }
	  return c;
  }
  /**
   * Replaces each run of tabs and line breaks with one space and leaves a trailing space, which
   * callers trim: "big\ndog" gives "big dog ".
   */
  private String strip(String str){
     StringTokenizer st = new StringTokenizer(str, "\t\n\r\f");
     String out="";
     while(st.hasMoreTokens()) {
       out=out+st.nextToken() +" ";
     }

     return out;
  }


  /**
   * Performs the same walk as the comma export's statement builder, but a lone concept gets a new
   * empty phrase and a new empty concept as predicate and object; those two nodes are not added to
   * the map.
   */
  private Vector createStatements(ConceptMap cmap, CMapComponent component) throws Exception,Error{
  	  Vector outlineStatements = new Vector();
  	  Enumeration enu = cmap.getConceptRefs();
      Hashtable concepts = new Hashtable();
      while(enu.hasMoreElements()){
          Concept concept = (Concept)enu.nextElement();
          concepts.put(concept.getId(), concept);
      }

      Node n;
      Sentence pNEW;
      while(!concepts.isEmpty()){

         n=findHighestConcept(concepts, component);

	     if(n.hasOutgoingConnections()){
	        addProperties(n,outlineStatements,concepts);
	     }
	     else {

	          pNEW = new Sentence(n);
	          pNEW.addPredicate(new LinkingPhrase(""));
	          pNEW.addObject(new Concept(""));
	    	  outlineStatements.addElement(pNEW);
	    	  concepts.remove(n.getId());
	     }
      }


	  return outlineStatements;
  }


  /**
   * _type holds CONCEPT (1) or LINKING_PHRASE (0), and _children is null until the cell has any.
   */
  private class Cell{
     //-members-----------
     public int verticalPos;
     public int horizontalPos;
     public int _type;
     public String _entityName;
     public Vector _children;

     //-constructor-------------
     public Cell(int type, String sentence){
        _type = type;
        _entityName = sentence;
     }



    //-methods---------------
    public int placeOfEntity(Cell cell){
       // Returns the index of the first child with the same name, ignoring case, and the same
       // type, or -1 when there are no children or no match.
       int place = -1;
       if(_children == null)
          return place;

       for(int i=0; i<_children.size(); i++){
         if ( ((Cell)_children.elementAt(i))._entityName.equalsIgnoreCase(cell._entityName) && 
       		 ((Cell)_children.elementAt(i))._type == cell._type ) {
            place = i;
            break;
         }
       }
       return place;
    }

    public boolean hasEntity(Cell cell){
       if(placeOfEntity(cell) == -1)
          return false;
       else
          return true;
    }
  }

  /**
   * Holds subject, predicate and object nodes. Sentences for lone concepts from the comma export's
   * builder leave predicate and object null.
   */
  private class Sentence{
	private Node _subject=null, _predicate=null, _object=null;
	public Sentence(Node subject){
		_subject=subject;
	}
	public void addPredicate(Node predicate){
		_predicate=predicate;
	}
	public void addObject(Node object){
		_object=object;
	}

	public Node getSubject(){
		return _subject;
	}
	public Node getPredicate(){
		return _predicate;
	}
	public Node getObject(){
		return _object;
	}


	public String getSubjectStr(){
		return _subject.getLabel();
	}
	/**
	 * Callers check the predicate for null first, because lone-concept sentences from the comma
	 * export's builder have none.
	 */
	public String getPredicateStr(){
		return _predicate.getLabel();
	}
	public String getObjectStr(){
		return _object.getLabel();
	}
	public boolean isEqualSentence(Sentence sentence){
		// Compares node references, not labels, so two different nodes with equal labels make
		// different sentences.
		if(_subject==sentence.getSubject() && _predicate==sentence.getPredicate() && _object==sentence.getObject())
			return true;
		return false;
	}
  }

  /**
   * Static, so it is shared by every TripleMod instance. It stays null until an export dialog is
   * approved, and imports read it without ever setting it.
   */
  protected static File _lastSaveDirectory=null;

  //----Encodings----
  private final static String _UTF_8 = "UTF-8";

  //-------------------------------

  private Core _core=null;
  /**
   * Set only by handleCMapWndActivated and read by all three exports.
   */
  private CMapWnd _cmapWnd;
  private I18N _i18N;
}

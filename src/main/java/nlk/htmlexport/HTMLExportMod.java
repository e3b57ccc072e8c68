/*
 * Turns the concept map in the focused window into web pages in two ways. The interactive export
 * asks for a target file and writes a JPEG of the map, a page with a clickable image map, copies
 * of the linked media and a logo image into one local directory. The part-writer path, entered
 * through getData, builds HTML, JPEG, frame index, header and footer parts for a map being saved
 * or copied, with links that point at each resource's server. Window, save and folder-browser
 * events keep _coreWnd and _currentCMap pointing at the active map, and they vote the menu items
 * and toolbar controls on or off; previewPage opens the map's server address, first offering to
 * save unsaved changes. Each export runs its steps in a fixed order because every step reads job
 * fields set by the one before, and resource readers and infos are fetched through blocking
 * request-and-reply events posted with EventSynchronizer.
 */
package nlk.htmlexport;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import edu.uwf.utils.Exiting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalResourceGroup;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.ResourceWriter;
import nlk.cmap.CMapRenderMod;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resio.RawClient;
import nlk.resio.WriteInfo;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.GeneralUtils;
import nlk.util.JFileChooserPlus;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.SimpleCMapComp;

/**
 * Acts both as a module whose lifecycle methods the core drives (initialize, addMenus,
 * addEvtHandlers, initCompleted) and as the PartWriter that initCompleted registers. Instance
 * fields carry the state that the event handlers share, chiefly the active window, the map in
 * focus and the toolbar controls.
 */
public class HTMLExportMod implements Module, PartWriter {
	/**
	 * Gates debugPrintln; it starts true, so getData and updateLinks print each decision they take
	 * to standard output.
	 */
	private boolean _debug = true;

	private Hashtable _info = new Hashtable();
	private HTMLExportMod _thisModule;

	protected Core _core;
	protected CMapRenderMod _cmapRenderMod;
	
	/**
	 * Static, so one bundle is shared by every instance; it is assigned in initialize, which must
	 * run before getDescription, addMenus, initToolbar or any dialog reads a string from it.
	 */
	protected static I18N _i18n;
	/**
	 * Manager that performs folder exports and receives selected folder nodes; it is created in
	 * initialize with this module, and its logoCopied flag is set by copyLogo and cleared again by
	 * MenuActionFired.
	 */
	protected HTMLExportMgr _html = null;
	/**
	 * Used as the sender of the save event and the lock-release event posted from
	 * RequestChangesBeSaved.
	 */
	protected Module _thisMod = this;

	/**
	 * Set by genAutHTML and read by genAutHTMLjpeg, so within getData the HTML part must be
	 * generated before the JPEG part or the JPEG step works on a stale or null job.
	 */
	private HTMLJobAut _jobA;
	/**
	 * Last window seen by the activation or close handler; previewPage casts it to CMapWnd, export
	 * dialogs use it as owner, and the View Web Page vote is cast on it.
	 */
	private CoreWnd _coreWnd;
	/**
	 * Map component in focus in the last activated map window; it is cleared to null when a map
	 * window closes, and it is read by the export, preview and URL code.
	 */
	private CMapComponent _currentCMap;
	private DrawingContext _drawingContext;
	/**
	 * Both start as a single space and are overwritten with the map's footer or header text
	 * whenever getCmapFooter or getCmapHeader runs.
	 */
	public String _footer = " ";
	public String _header = " ";
	/**
	 * One-shot flag: set when the user declines to save, so the next previewPage skips the
	 * unsaved-changes prompt; previewPage resets it to false at its end.
	 */
	protected boolean _dontSave = false;
	
	/**
	 * CmapWebSite URL
	 */
	protected String _cmapUrl;
	
	protected boolean _toolbarWeb = false;
	/**
	 * Single instances of the separator, URL field and button are shared by all map windows;
	 * addButtons attaches them to the activated window and dropButtons detaches them.
	 */
	protected JToolBar.Separator _tsepar = new JToolBar.Separator();
	protected JTextField _tURL = new JTextField();
	protected JButton _bview = new JButton();
	/**
	 * Shared font for the button and the URL field; initToolbar also measures the button label
	 * with it to size the button.
	 */
	protected Font _font = GeneralUtils.FONT_TAHOMA_11;
	/**
	 * Appended after a resource id to ask the read servlet for a map's htmltext part; cmapURL and
	 * getImageMapAut use it for links to maps.
	 */
	protected String urlSuffix = "&partName=htmltext";
	/**
	 * Appended instead of urlSuffix to links of .url resources in getImageMapAut.
	 */
	protected String urlRedirect = "&redirect";
	private boolean _getParent = false;
	/**
	 * Static, so the directory chosen in the save dialog is offered again on the next export by
	 * any instance; it is null until the first export, which makes the chooser start in its
	 * default directory.
	 */
	private static String _lastKnownDirectory = null;
	/**
	 * Set by writeJPEG(HTMLJob) when the dialog is not approved; MenuActionFired resets it before
	 * each run and skips every later step when it is set.
	 */
	private boolean _cancelExport = false;
	/**
	 * Refreshed from the core's application settings in initCompleted and on each window
	 * activation.
	 */
	public CMapSettings _cmapSettings;
	
	/**
	 * Platform line separator placed after every generated markup line, so the generated text
	 * differs between platforms only in line endings.
	 */
	private static final String _endl = 
		System.getProperty("line.separator");
	
	/** Folder browser Export folder variables */
	protected CoreWnd _folderBrowserWnd; 
	/**
	 * Whether the last selected folder-browser node belongs to the local view; set by
	 * handleViewNodeSelectedEvt.
	 */
	protected boolean _localView;
	
	public CoreProgressDialog cpr = null;

	/** represents forbidden characters */
	public static final String INVALID_CHARS = "\\<*<''+>/|:;\"_#\n\r\f";
	/** the decimal digits */
	public static final String NUMBERS="0123456789";
    
	// Methods from Module interface
	public void initialize(Core core) throws Exception {
		// A null core is rejected before any field is touched. The I18N bundle is created before
		// initToolbar because initToolbar reads the button label from it.
		if (core == null) {
			throw new NullPointerException("core");
		}

		_core = core;

		_i18n = new I18N(this);
		_html = new HTMLExportMgr(_core,this);
		initToolbar();
	}

	public String getName() {
		return "HTMLExportMod";
	}
	
	public String getVersion() {
		String rev = 
			"$Revision: 1.138.2.2 $";
		
		// Strips the 11-character keyword prefix (dollar sign, keyword, colon and space) and the
		// trailing space and dollar sign, so a string shaped like "$Revision: X $" yields X.
		return rev.substring(11, rev.length() - 2);
	}
	
	public String getDescription() {
		return _i18n.getString("Module_Description");
	}
	
	public void registerDSTypes() throws Exception {
	}
	
	public void addDSInstances() throws Exception {
	}
	
	public void registerPopupTypes() throws Exception {
	}
	
	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public String getAuthorAddress() {
		return "devlist@cmaps.example";
	}
	
	public void addMenus() throws Exception {
		MenuItemParams params = null;

	     // Each window menu item is set up in two steps: it is added to the menu of a container
	     // type, and, where a handler decides its state, it is registered for enable voting
	     // starting disabled, so it stays off until handleWndActivatedEvt, handleCmapSavedEvt or
	     // handleViewNodeSelectedEvt votes it on.
	     params = new MenuItemParams
		(_i18n.getString("View_Web_Page"),
				/* posWithinMenu */ 3100, /* accelerator */ KeyEvent.VK_W);

		_core.addWndMenuItem
		(this, /* containerType */ "CMapWnd", /* containerPath */"File/View Web Page",
				params);

		_core.registerForWndMenuItemEnableVoting
		(this, /* containerType */ "CMapWnd", /* containerPath */"File/View Web Page",
				/* enabled */ false);

		// Adding the Export and Submenu
		params = new MenuItemParams
	    (_i18n.getString("Export_Menu_Item"),
	    		/* posWithinMenu */ 200, /* accelerator */ KeyEvent.VK_W);
		// The export item is not registered for voting, so its state is left to the core; its
		// handler MenuActionFired reads _currentCMap set by window activation.
		_core.addWndMenuItem(this,/* containerType */"CMapWnd",		/* containerPath */"File/Export/WEB",	params);
		
		// For folder export to html
		params = new MenuItemParams
	      (_i18n.getString("Export_Folder_Menu_Item"),
	    		  /* posWithinMenu */ 7500, /* accelerator */ KeyEvent.VK_E);
	        _core.addWndMenuItem(this,/* containerType */"FolderBrowserWnd",/* containerPath */"File/Export Folder as Web Page...",	params);

	        	_core.registerForWndMenuItemEnableVoting(this,/* containerType */"FolderBrowserWnd",/* containerPath */"File/Export Folder as Web Page...",/* enabled */ false);
	       
	// For folder export to html to be used for pop-up menu
	        	params = new MenuItemParams
    		      (_i18n.getString("Export_Folder_Menu_Item"),
    		    		  /* posWithinMenu */ 7000, /* accelerator */ KeyEvent.VK_E);
	        			// The popup item's path is the localized label itself, so the registration
	        			// here, the voting registration and the handler registration in
	        			// addEvtHandlers all depend on the same I18N string; handlePopupOpenEvts
	        			// copies the main-menu vote into it each time the popup opens.
	        			_core.addPopupMenuItem(this, "FolderBrowserWndPopup",
	        					_i18n.getString("Export_Folder_Menu_Item"),params);
	        
	        	_core.registerForPopupMenuItemEnableVoting(this,/* containerType */"FolderBrowserWndPopup",/* containerPath */
	        			_i18n.getString("Export_Folder_Menu_Item"),/* enabled */ false);	
	}

	public void addEvtHandlers() throws Exception {
		int priority;

		priority = 5;

		// Each registration names its handler method as a string that matches a public method of
		// this class, so renaming one of those methods means changing the string here too. Menu,
		// save and folder events use priority 17, window activation and close use 5.
		_core.registerForWndMenuItemEvt
		(this, /* containerType */ "CMapWnd",
				/* menuItemPath */ "File/View Web Page",
				new MenuItemChosenEvt(), this,
				"MenuActionFiredPreviewWebPage",
				/* priority */ 17);

		// Listens for finished saves so the server comparison that decides toolbar and menu state
		// runs again after each save.
		_core.registerForModuleEvt(this, new CMapMapSavedEvt(),
				this, "handleCmapSavedEvt",
				/* priority */ 17);

		_core.registerForWndMenuItemEvt
		(this, /* containerType */ "CMapWnd",
				/* menuItemPath */ "File/Export/WEB",
				new MenuItemChosenEvt(), this,
				"MenuActionFired",
				/* priority */ 17);

		// Activation keeps _coreWnd and _currentCMap current; the close handler clears the current
		// map.
		_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(),
				this, "handleWndActivatedEvt",
				/* priority */ priority);

		_core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(),
				this, "handleWndClosedEvt",
				/* priority */ priority);
		
		// Node selection and deselection in the folder browser drive the vote on the folder export
		// item and hand the selected node to the manager.
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(),
				this, "handleViewNodeSelectedEvt",
				/* priority */ 17);
		
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(),
				this, "handleViewNodeDeselectedEvt",
				/* priority */ 17);
		
		_core.registerForWndMenuItemEvt
		(this, /* containerType */ "FolderBrowserWnd",
				/* menuItemPath */ "File/Export Folder as Web Page...",
				new MenuItemChosenEvt(), this,
				"handleExportHTMLFolder",
				/* priority */ 17);
		
		_core.registerForPopupMenuItemEvt
		(this,/* containerType */"FolderBrowserWndPopup",
				/* menuItemPath */_i18n.getString("Export_Folder_Menu_Item"),
				new MenuItemChosenEvt(), this,
				"handleExportHTMLFolderPopup",
				/* priority */ 17);
		
		_core.registerForPopupEvt
		(this, /* containerType */ "FolderBrowserWndPopup",
				new PopupOpeningEvt(), this,
				"handlePopupOpenEvts", 17);
	}

	public void getFromCore() throws Exception {		
	}

	public void initCompleted() {
		// Settings and the render module are read here rather than in initialize, after the core
		// reports initialization as complete.
		_cmapSettings =
			(CMapSettings) _core.getAppSettings();
		
		try {
			_cmapRenderMod = (CMapRenderMod) _core.getModule("nlk.cmap.CMapRenderMod");
        	// Registers this object as a part writer for the x-cmap/x-storable type under the name
        	// htmltextRegistrant; getData and writePart are the PartWriter methods it answers
        	// with.
        	PartWriterRegistrationEvt evt = new PartWriterRegistrationEvt(this, "x-cmap/x-storable", "htmltextRegistrant", this, 0);
			_core.postModuleEvt(evt);
			System.out.println("HMTLExportMod :: initCompleted: Registered my partWriter.");
		}
		catch(Exception e) {
			e.printStackTrace();
			// A failed lookup or post is reported through Exiting.exitWithMessage, and the render
			// module reference is cleared afterwards.
			Exiting.exitWithMessage("HMTLExportMod :: initCompleted: Could not register my partWriter.");
			_cmapRenderMod = null;
		}
	}
	
	//Initialize Toolbar Stuff
	public void initToolbar() {
		// Initialize View Web size
		_bview.setText(_i18n.getString("View_Web_Page"));
		_bview.setFont(_font);
		_bview.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		// Sizes the button to its label: text width plus 6 and font height plus 4 pixels, so an
		// 80-pixel label in a 14-pixel font gives 86 by 18; minimum, maximum and preferred sizes
		// are set equal so toolbar layouts cannot stretch or squeeze it.
		Dimension theD = new Dimension();
		theD.width = 6 + _bview.getFontMetrics(_font).stringWidth(_bview.getText());
		theD.height = 4 + _bview.getFontMetrics(_font).getHeight();
		_bview.setMinimumSize(new Dimension(theD));
		_bview.setMaximumSize(new Dimension(theD));
		_bview.setPreferredSize(new Dimension(theD));
		_bview.setMargin(new Insets(0,0,0,0));
		// Clicking the button and pressing Enter in the URL field both lead to previewPage.
		_bview.addActionListener
			(new addListener());
		
		// Initialize URL field
		_tURL.setEditable(false);
		_tURL.setFont(_font);
		_tURL.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		_tURL.setSize(new Dimension(70, 19));
		_tURL.setMinimumSize(new Dimension(70, 19));
		_tURL.setPreferredSize(new Dimension(70, 19));
		_tURL.addActionListener
			(new addListenerText());
	}
	
	/**
	 * Toolbar button listener; delegates to previewPage, so it behaves exactly like the View Web
	 * Page menu item.
	 */
	class addListener implements ActionListener {
		 public void actionPerformed(ActionEvent e) {
	         previewPage();
		 }
	}
	
	/**
	 * URL field listener with the same effect as the button.
	 */
	class addListenerText implements ActionListener {
		 public void actionPerformed(ActionEvent e) {
			previewPage();
		 }
	}
	
	// handles the buttons and adds Buttons,Label Text 
	public void addButtons(CoreWnd coreWnd) {
		// The address is recomputed first because the one text field is shared by all windows and
		// must show the address of the map now in focus.
		cmapURL();
		String docT = "HTML";

		_tURL.setText(_cmapUrl);
		
		// enable() and disable() are the older Component forms of setEnabled(true) and
		// setEnabled(false).
		_tURL.enable();
		_bview.enable();

		_tsepar.enable();
		// All four items are added under the document type HTML, the same key dropButtons passes
		// to removeToolBarItems.
		coreWnd.addToolBarItem(_tsepar, /* posWithinView */ 1015,
				   /* posWithinDocType */ -1, /* minWidthFlag */ 1, docT);
		coreWnd.addToolBarItem(_bview, /* posWithinView */ 1015,
				   /* posWithinDocType */ -1, /* minWidthFlag */ 1, docT);
		coreWnd.addToolBarItem(_tsepar, /* posWithinView */ 1035,
				/* posWithinDocType */ -1, /* minWidthFlag */ 1, docT);
		coreWnd.addToolBarItem(_tURL, /* posWithinView */ 1036,
					/* posWithinDocType */ -1, /* minWidthFlag */ 1, docT);
	}

	/**
	 * Disables the shared controls even when no window is given; removal from a toolbar happens
	 * only with a window, first the two controls directly and then everything registered under the
	 * HTML document type.
	 */
	public void dropButtons(CoreWnd coreWnd) {
		String docT = "HTML";
		_tURL.disable();
		_bview.disable(); 
		 
		if (coreWnd != null) {
			coreWnd.removeToolBarItem(_tURL);
			coreWnd.removeToolBarItem(_bview);
			coreWnd.removeToolBarItems(docT);
		}
	}
	
	public void handleCmapSavedEvt(CMapMapSavedEvt evt) {
		
		// Only a save that finished without an exception changes anything. Server ids are compared
		// as strings ignoring case: a map whose cached server is the local one has its controls
		// dropped and View Web Page voted off; a map on any other server has them added and the
		// item voted on.
		if (evt._xcp == null) {
			try {
				CoreWnd coreWnd = evt._cmapComp.getContainingCoreWnd();

				// The map is read from _currentCMap rather than from the event, while the buttons
				// go to the event's window and the vote goes to _coreWnd.
				ResourceInfo resourceInfo = _currentCMap.getGraphicalConceptMapRef().
				getConceptMapRef().getResourceInfoRef();

				ObjectId resServId = resourceInfo.getCachedServerId();
				ObjectId locServId = ServerList.getServerList().getLocalServerId();

				String strResServId = resServId.toString();
				String strLocServId = locServId.toString();

				boolean menuItemEnabled = false;

				if (strResServId.equalsIgnoreCase(strLocServId)) {
					dropButtons(coreWnd);
				} else { 
					menuItemEnabled = true;
					addButtons(coreWnd);
				}

				_coreWnd.setMenuItemEnableVote(this, "File/View Web Page", menuItemEnabled);
			} 
			catch (Exception e) {
				// Failures, for example a map without a cached server id, are printed and leave
				// the controls and vote as they were.
				e.printStackTrace();
			}
		}
	}

	// HANDLES FOLDER BROWSER ViewNodeDeselectedEvt 
	public synchronized void handleViewNodeDeselectedEvt(BaseEvt evt) throws Exception {
		/* remember the folder browser the most recently used */
		 _folderBrowserWnd = ((ViewNodeDeselectedEvt) evt)._folderBrowserWnd;
		/* disable the application menu item */
		 _folderBrowserWnd.setMenuItemEnableVote(this,"File/Export Folder as Web Page...",/* menuItemEnabled */false);	
	}
	
	public void handlePopupOpenEvts(PopupOpeningEvt evt) {
		boolean menuItemEnabled;

		CorePopup popup = evt._corePopup;
		CoreWnd coreWnd = evt._corePopup.getComponentsWindow();

		// The popup has no state of its own: its export item mirrors whatever the folder browser's
		// main menu currently votes, which the node selection and deselection handlers keep up to
		// date.
		if (popup.getContainerType().equals("FolderBrowserWndPopup")) {			
			try {
				// look it up in the main menu
				menuItemEnabled = coreWnd.getMenuItemEnableVote(this, "File/Export Folder as Web Page...");
				popup.setMenuItemEnableVote(this,_i18n.getString("Export_Folder_Menu_Item"), menuItemEnabled);
			}
			// if an exception occurs, print the information of the exception
			catch (Exception e) {
				System.out.println("stack trace in HTMLExportMod::hndlePopupOpenEvts");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Popup and main-menu routes both hand the event to the manager's exportFolder; synchronized,
	 * so they cannot overlap with each other or with the other synchronized handlers of this
	 * instance.
	 */
	public synchronized void handleExportHTMLFolderPopup(MenuItemChosenEvt evt) throws Exception {
		_html.exportFolder(evt);
	}
	
	public synchronized void handleExportHTMLFolder(MenuItemChosenEvt evt) throws Exception {
		_html.exportFolder(evt);
	}
	
	// called from File -> View Web Page
	public synchronized void MenuActionFiredPreviewWebPage(MenuItemChosenEvt evt) throws Exception {
		// Same path as the toolbar button and the URL field.
		previewPage();
	}

	public void cmapURL() {
		try {
			// Builds the address shown in the toolbar and opened by previewPage: the server prefix
			// from getNameServerPort, then the resource id, then urlSuffix, so a prefix ending in
			// rid= and id X give an address ending rid=X&partName=htmltext. An unknown server
			// gives an empty prefix, and any exception, such as no map in focus, leaves the
			// previous _cmapUrl in place.
			ConceptMap cmr = _currentCMap.getGraphicalConceptMapRef
			().getConceptMapRef();
			ObjectId resServId = cmr.getResourceInfoRef().getCachedServerId();

			String servURL = getNameServerPort(resServId);
			ObjectId rid = cmr.getResourceInfoRef().getResourceId();
			String urlInfo = servURL + rid.toString();
			_cmapUrl = urlInfo + urlSuffix;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleWndClosedEvt(WndClosedEvt evt) throws Exception {
		_coreWnd = evt._coreWnd;
		// Clears the current map when any map window closes, not only the focused one, so a later
		// activation must set it again before exports or previews.
		if (_coreWnd instanceof nlk.util.CMapComponentWndInterface) {
			_currentCMap = null;
		}
	}

	// this is handled every time a cmap window is activated
	public void handleWndActivatedEvt(WndActivatedEvt evt) throws Exception {		
		// Activations of windows already closed are ignored, so _coreWnd and _currentCMap are
		// never set to a closed window here.
		if (evt._coreWnd.isClosed()) {
			return;
		}
		_coreWnd = evt._coreWnd;
		// Only map windows change the current map; activating another kind of window updates
		// _coreWnd but keeps the previous map and drawing context.
		if (_coreWnd instanceof CMapComponentWndInterface) {
			_currentCMap = ((CMapComponentWndInterface)_coreWnd).getCMapComponentInFocus();
			if (_currentCMap != null) {
				_drawingContext = _currentCMap.getDrawingContext();
			}
		}
		_cmapSettings = (CMapSettings) _core.getAppSettings();

		// Without a map there is nothing to decide, so the menu keeps its last vote.
		if (_currentCMap == null) {
			return;
		}
		ResourceInfo rinf = _currentCMap.getGraphicalConceptMapRef().
		getConceptMapRef().getResourceInfoRef();

		// SAVED_ONCE is a transient value on the resource info; 0 counts as never saved, while a
		// missing value or any other number counts as saved.
		Integer isSaved = (Integer) rinf.getTrans("SAVED_ONCE") ;

		ObjectId resServId    = null;
		ObjectId locServId    = null;

		boolean menuItemEnabled = true;

		resServId = rinf.getCachedServerId();
		locServId = ServerList.getServerList().getLocalServerId();

		// If either server id is unknown the method returns before voting, leaving toolbar and
		// menu unchanged.
		if ((resServId == null) || (locServId == null)) {
			return;
		} else {
			String strResServId = resServId.toString();
			String strLocServId = locServId.toString();

			// Outcome table: cached server equal to the local one gives controls dropped and item
			// off; another server with SAVED_ONCE equal to 0 gives dropped and off; another server
			// with SAVED_ONCE missing or any other value gives added and on.
			if (strResServId.equalsIgnoreCase(strLocServId)) {
				menuItemEnabled = false;
				dropButtons(_coreWnd);
			} else {	
				if (isSaved != null && isSaved.intValue() == 0) {
					menuItemEnabled = false;
					dropButtons(_coreWnd);
				} else {    // not on the same server and saved
					menuItemEnabled = true;
					addButtons(_coreWnd);
				}
			}
			_coreWnd.setMenuItemEnableVote(this, "File/View Web Page", menuItemEnabled);
		} 
	}
	
	/* Handling of the request for user to request Changes be Saved.*/
	protected static class HNDLCMapChangedDLG
	extends Thread {
		/**
		 * Window and resource info must be assigned before start(); run() passes them to
		 * RequestChangesBeSaved on this separate thread, so the dialog and the blocking save below
		 * do not run on the thread that called previewPage.
		 */
		public CMapWnd _wnd;
		public ResourceInfo _ri;
		/** outer is the instance of the outer class within an inner class */
		private final HTMLExportMod outer;

		protected HNDLCMapChangedDLG(HTMLExportMod outerHTMLMgr) {
			outer = outerHTMLMgr;
		}

		public void run() {
			outer.RequestChangesBeSaved(_wnd, _ri);
		}
	}
									  	
	/**
	 * Returns true when the preview went ahead and false when the user cancelled or the save
	 * failed. The chosen option index decides: 2 cancels, 1 previews without saving, 0 saves first
	 * and previews after a successful save; any other value reaches the default branch and returns
	 * false.
	 */
	public boolean RequestChangesBeSaved(CMapWnd cmapWnd, ResourceInfo resInfo) {
		
		String resDescrp = resInfo.getResourceName();
		String[] options = new String[3];
		options[0] = _i18n.getString("Save_Changes_Yes");
		options[1] = _i18n.getString("Save_Changes_No");
		options[2] = _i18n.getString("Save_Changes_Cancel");
		// Brings the window forward so the dialog appears over the map it concerns.
		cmapWnd.toFront();

		int selected = CoreOptionPane.showMessage(cmapWnd,
				_i18n.getString("Save_Changes_Title"),
				_i18n.getString("Save_Changes_Comment"),
				options,
				_i18n.getString("Save_Changes_Yes"));

		switch(selected) {
		case 2: { // CANCEL
			return false;
		}
		case 1: { // NO
			// Setting _dontSave before calling previewPage makes that call skip the modified
			// check, which would otherwise start this dialog again.
			_dontSave = true;
			previewPage();
			return true;
		}
		case 0: { // YES
			CMapSaveMapEvt saveEvt = new CMapSaveMapEvt(_thisMod);
			saveEvt._cmapComp = cmapWnd.getCMapComponentInFocus();
			saveEvt._cmapComp.shrinkCanvasToFit(); // Resize Canvas to fit
			CMapMapSavedEvt cSavedevt = null;
			try {
				// Posts the save event and blocks until a CMapMapSavedEvt reply arrives; the reply
				// carries either the saved component or the exception that stopped the save.
				EventSynchronizer synchr = new EventSynchronizer
					(_core, this, saveEvt, 
							new CMapMapSavedEvt(), /* nrExpectedReplies */ -1, 
							/* mySubscriptionLevel */ 1);
				synchr.go(0L, 17);

				/* Error Check */
				cSavedevt = (CMapMapSavedEvt)synchr.getReplyEvent();
				if (cSavedevt._xcp == null) {
					ResourceInfo savedResInfo = cSavedevt._cmapComp
					.getGraphicalConceptMapRef().getConceptMapRef().
					getResourceInfoRef();

					// After a successful save, a lock token kept under CMVM_LOCK_TOKEN is released
					// through the resource manager, and both lock keys are removed whether or not
					// the release post throws, so the info no longer holds the released token.
					LockToken lockToken =
						(LockToken)savedResInfo.getTrans("CMVM_LOCK_TOKEN");                                                                

					if (lockToken != null) {
						ReleaseResourceLockEvt releaseResourceLockEvt =
							new ReleaseResourceLockEvt(_thisMod, lockToken,
									/* progressReporter */ null);

						System.out.println("\n EHF :: -   4. Releasing lockToken = " + lockToken + "\n");                   

						try {
							_core.postModuleEvt(releaseResourceLockEvt);
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						savedResInfo.removeTrans("CMVM_LOCK_TOKEN");
						savedResInfo.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
					}
					
					// The preview opens only after the save succeeded; a failed save prints the
					// exception and shows no page.
					previewPage();
					return true;
				}
				else { /* Error */              
					System.out.println("EHF :: - Error trying to save the map 1.");
					cSavedevt._xcp.printStackTrace();
					return false;
				}
			}
			catch (Exception e) {
				System.out.println("EHF :: - Error Savomg Map 2.");
				e.printStackTrace();
				return false;
			}						  
		}
		default: {
			return false;
		}
		}
	}

	public boolean verifyMapChanges() {
		return false;
	}
	
	// Shows the web page of the current map, asking to save pending changes first
	public void previewPage() {

		ConceptMap cMap=new HTMLJob(_currentCMap).cMap;
		CMapWnd cmapWnd = (CMapWnd)_coreWnd ;    
		
		ResourceInfo resInfo = null;
		try {
			// A failure to reach the resource info is swallowed; resInfo then stays null and both
			// the prompt and the preview are skipped.
			resInfo = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		}
		catch (Exception e) { }
		if (resInfo != null) {
			// A MAP_MODIFIED value of 1 marks unsaved changes; unless the user already declined to
			// save, the prompt runs on its own thread and this call returns without showing
			// anything, leaving the preview to RequestChangesBeSaved.
			Integer modified =(Integer) resInfo.getTrans("MAP_MODIFIED");

			if (modified != null && modified.intValue() == 1 && _dontSave != true) {
				System.out.println("\n EHA :: Need to save this Map before View HTML Version.\n");
				
				/* Ask user if he wants to save changes before preceeding
				 * in a separate thread _HNDLCMapChangedDLG */
				HNDLCMapChangedDLG changedDialog = new HNDLCMapChangedDLG(this);
				changedDialog._ri = resInfo;
				changedDialog._wnd = cmapWnd;
				changedDialog.start();
			}
			else { 	// all saved up, no problems proceed with the popup
				try {
					System.out.println("\n EHP ::  The URL is: " +  _cmapUrl + "\n");
				}
				catch(Exception e){}
				// _cmapUrl stays null until cmapURL has succeeded once, which only happens when
				// addButtons ran for a map on another server, so a fixed site address is used
				// instead.
				if(_cmapUrl == null)
				{
					System.out.println("\n EHP :: CmapWebSite URL in resource file is invalid using default.\n");
					_cmapUrl = "http://cmaps.example/";
				}
				
				// Cmap Web site Window  & URL = all done here.
				System.out.println("\n EHP ::  Show CMap URL: " + _cmapUrl + "\n");
				try {
					// The resource info built here only labels the window and carries an unknown
					// MIME type; the page content comes from the URL.
					ShowResourceInWnd_URL_ResInfoEvt evt = new ShowResourceInWnd_URL_ResInfoEvt(this);
					evt.url = new URL(_cmapUrl);
					evt.resInfo = new ResourceInfo("MenuActionFiredPreviewWebPage", "CMap Web Site",
							"ACME", "ACME", new MIMEType("x-unknown", "x-unknown"));
					
					_core.postModuleEvt(evt);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Clears the one-shot flag on every path, so a declined save affects only the preview that
		// followed it.
		_dontSave = false;
	}
		
	// Main method used to perform the HTML export of the current map
	public synchronized void MenuActionFired(BaseEvt evt) throws Exception {
	
		// The steps must run in this order: writeJPEG asks for the target and fills file and
		// directory names on the job, getImageMap copies media next to that file and builds the
		// map markup, getHtmlMetaTags fills the keyword and description text, writeHTML writes the
		// page and copyLogo places the logo beside it.
		_cancelExport = false;
		HTMLJob job = new HTMLJob(_currentCMap);
		writeJPEG(job);           
		// if the export was not cancelled, do all the following work
		if (!_cancelExport) {
			// The progress dialog only shows that work is under way; it is disposed once page and
			// logo are written, before the completion message names the page file.
			CoreProgressDialog cpr = new CoreProgressDialog(_i18n.getString("Window_Title_Current_Map"),
							   (_i18n.getString("Msg_Progress_Dialog"))+" " + job.mapName,
							   	"", 1, _coreWnd, true);
			cpr.showDialog(1, true);
			getImageMap(job);       
			getHtmlMetaTags(job);
			writeHTML(job);                
			copyLogo(job);
			// Clears the flag copyLogo set on the shared manager once this single-map export has
			// finished.
			_html.logoCopied = false;
			cpr.dispose();
			CoreOptionPane.showMessageDialog(_currentCMap, 
							_coreWnd.getTitle() + _i18n.getString("exportDone") + " " + job.mapNameHtml);
		}
	}
	
	/**
	 * Enables folder export only for folders: in the local view any folder except the root, in the
	 * remote view a folder whose event carries no server info. When it enables the item, the
	 * selection event is also passed to the manager's update.
	 */
	public synchronized void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) throws Exception {
		
		// remember the folder browser
		ViewNodeSelectedEvt nodeEvt = evt;
		 _folderBrowserWnd = nodeEvt._folderBrowserWnd;
		 _localView = nodeEvt._isLocal;
		 
		boolean menuItemEnabled = false;
		 
		if (nodeEvt._isLocal) {
			if (nodeEvt._isRootFolder)
				menuItemEnabled = false;
			else {
				if(nodeEvt._isFolder)
					menuItemEnabled = true;
				else
					menuItemEnabled = false;
			}
		}
		else { // remote view
			if(nodeEvt._serverInfo != null)
				menuItemEnabled = false;
			else {
				if(nodeEvt._isFolder)
					menuItemEnabled = true;
				else
					menuItemEnabled = false;
			}
				
		}
		
		_folderBrowserWnd.setMenuItemEnableVote(this,"File/Export Folder as Web Page...",/* menuItemEnabled */menuItemEnabled);
		
		if(menuItemEnabled)	_html.update(nodeEvt);
	}
	
	/**
	 * Asks the resource manager for a reader of the linked resource, passing the map's own server
	 * and project from resInfo, the link's target ids and MIME type, both of the link's names and
	 * the fixed guest account. The call blocks until one reply arrives; any exception, including
	 * one from the reference lookup, yields null, which the image-map builders show as a Not Found
	 * row.
	 */
	public ResourceReader getResourceReader(ResourceInfo resInfo, 
		ResourceLink res) {

		ResourceReference resRef = null;

		try {
			resRef = res.getResourceReferenceRef();

			GetResourceReaderViaHeuristicEvt getResourceReaderViaHeuristicEvt = 
				new GetResourceReaderViaHeuristicEvt(
						(Module)this, resInfo.getCachedServerId(),
						resInfo.getCachedProjectId(),
						resRef.getServerId(), resRef.getProjectId(),
						resRef.getResourceId(),
						res.getCachedResourceMIMEType(),
						new String[]{res.getCachedResourceName(), 
						res.getResourceName()}, "guest", "guest", null);

			GetResourceReaderViaHeuristicRepEvt replyEvt = null;

			try {
				EventSynchronizer synchr =
					new EventSynchronizer(_core, this);
				synchr.addEventToPost(getResourceReaderViaHeuristicEvt);
				synchr.addExpectedReplyEvent
				(new GetResourceReaderViaHeuristicRepEvt());

				synchr.setNrExpectedReplies(1);
				synchr.setTimeout(-1);

				synchr.go(0, 17);

				replyEvt = (GetResourceReaderViaHeuristicRepEvt)
				synchr.getReplyEvent();
			}

			catch (Exception e) {
				return null;
			}
			return replyEvt._resourceReader;
		}

		catch (Exception e) {
		}
		return null;
	}
	
	// get resourceInfo for file in the same server
	public ResourceInfo getResourceInSameServer(ObjectId serverId, ObjectId projectId, ObjectId resId){
		
		// Fetches resource info by server, project and resource id with one blocking request and
		// reply under the guest account; any failure is printed and null is returned.
		ResourceInfo resourceInfo = null;
		try{
			GetResourceInfoEvt evt = new GetResourceInfoEvt(this, serverId, projectId, resId, "guest", "guest", null);
			EventSynchronizer sync = new EventSynchronizer(_core, this);
			sync.addEventToPost(evt);
			sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0,17);
			
			resourceInfo = ((GetResourceInfoRepEvt)sync.getReplyEvent())._resourceInfo;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return resourceInfo;
	}
	
	/**
	 * Dialog-free variant: writes the component's current rendering to a JPEG named after
	 * job.mapName in job.defaultExportDirectory and records the names on the job. For map name
	 * Trip and directory /tmp/out it gives jpegName /tmp/out/Trip.jpg, jpegNameHtml Trip.jpg and
	 * fileName /tmp/out/Trip, and it also updates the static last-known directory.
	 */
	public void writeJPEG(HTMLJob job, CMapComponent cMapComp) {
		CMapComponent _cMapComp = cMapComp;   	
		// Redraws the component before its size is read and it is painted into the image.
		_cMapComp.redrawAll();

		String mapName = "";
		String jpegName = "";
		String jpegNameHtml = "";
		String mapNameHtml = "";
		String directory = job.defaultExportDirectory;
		try {
			mapName =  job.mapName;
			mapNameHtml = mapName;         
			File defDir = new File(job.defaultExportDirectory);

			jpegName = mapName;
			/* Add JPG to the filename */    
			if (!jpegName.toLowerCase().endsWith(".jpg")) 
				jpegName += ".jpg"; 
			
			jpegNameHtml = jpegName;    
			mapNameHtml = mapName;
			_lastKnownDirectory = job.defaultExportDirectory;
			directory = _lastKnownDirectory;
			// Appends a separator only when the directory lacks a trailing slash or backslash, so
			// /tmp/out and /tmp/out/ lead to the same file path.
			if (directory.endsWith("\\") || directory.endsWith("/")) {
			}
			else { 
				directory = directory + File.separator;
			}
			job.fileName = directory + mapName;
			jpegName = directory+jpegName;

			JPGOptions imageOptions = new JPGOptions();
			imageOptions.setQuality(100);
			
			// The image takes the component's current size; the white fill, one pixel past each
			// edge, gives the JPEG a white background wherever the map paints nothing.
			Dimension esize = _cMapComp.getSize();
			BufferedImage bImage = new BufferedImage(esize.width, 
					esize.height, 
					BufferedImage.TYPE_INT_RGB);
	
			Graphics g = bImage.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, esize.width+1, esize.height+1);
			_cMapComp.paint(g);
	
			JimiWriter jimiWriter = Jimi.createJimiWriter(jpegName);
			jimiWriter.setSource(bImage);
	
			if (imageOptions != null) {
				jimiWriter.setOptions(imageOptions); 
			}
				jimiWriter.putImage(jpegName);
			}
				catch (Exception  e) {
					e.printStackTrace();
			}
				// The job fields are assigned after the try, so an exception while writing still
				// records whatever names were computed before it.
				job.mapName = mapName;
				job.jpegName = jpegName;
				job.lastKnownDirectory = directory;
				job.mapNameHtml = mapNameHtml;
				job.jpegNameHtml = jpegNameHtml;
			}
	
	/**
	 * Returns the lower-cased text after the last dot, or null when there is no dot or the dot is
	 * first or last: map.JPG gives jpg, while .profile, file. and readme all give null.
	 */
	public static String getExtension(String fname) {
		String ext = null;
		String s = fname;
		int i = s.lastIndexOf('.');

		if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
	
	// Replaces INVALID_CHARS with spaces and returns the result
	public static String eliminateChars(String in) {
		String chars = in;

		// Works on a copy and replaces each character found in INVALID_CHARS with a space, keeping
		// length and positions: a<b|c becomes a b c.
		StringBuffer sb = new StringBuffer(chars);
		for (int i=0;i<sb.length();i++) {        		
			if (INVALID_CHARS.indexOf(sb.charAt(i)) >= 0)
				sb.setCharAt(i, ' ');
		}

		return sb.toString();
	}
	
	// drops the 'I' characters and keeps the last six remaining ones
	public static String leaveNumbers(String in) {
		String chars = in;
		String ch = "I";
		String out = "";
		for (int i=0;i < chars.length() ; i++ ) {
			if (chars.substring(i,i+1).compareTo(ch) != 0) {
				 out += chars.substring(i,i+1);
			}
		}
		out = out.substring(out.length()-6); // Get last 6 characters.
		return out;
	}
	
	/**
	 * Same blocking info request as getResourceInSameServer, returning the resource name followed
	 * by the extension mapped from its MIME type; null when no info comes back or the request
	 * fails.
	 */
	public String getResourceName(ObjectId serverId, ObjectId projectId, ObjectId resId) {
		String mediaTitle = null;
		try{
			GetResourceInfoEvt evt = new GetResourceInfoEvt(this, serverId, projectId, resId, "guest", "guest", null);
			EventSynchronizer sync = new EventSynchronizer(_core, this);
			sync.addEventToPost(evt);
			sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0,17);
			
			ResourceInfo resourceInfo = ((GetResourceInfoRepEvt)sync.getReplyEvent())._resourceInfo;
			if (resourceInfo != null) {
				mediaTitle = resourceInfo.getResourceName();
				mediaTitle = mediaTitle + MIMETypeFileInfoMapper.getFileExtension(resourceInfo.getResourceMIMETypeRef());
			} 
			return  mediaTitle;
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}			
	}

	/*
	 * Asks the user for the target file, then writes the map out as a JPEG.
	 */
	public void writeJPEG(HTMLJob job) { 
		String mapName = "";
		String jpegName = "";
		String jpegNameHtml = "";
		String mapNameHtml = "";
		String directory = job.defaultExportDirectory;
		try {   	
			mapName = job.mapName;  
			mapNameHtml = job.mapNameHtml;

			SysUtils.HandlePossibleJFileChooserBug();     
			JFileChooser fc = new WebPageExportChooser(this);
			/* Set as the selected file with default file name and path */
			File sfile = new File(mapName);
			fc.setSelectedFile(sfile);

			File g_userMapDir;
			// Starts in the directory of the previous export; a null directory makes JFileChooser
			// open in the user's default directory.
			if (_lastKnownDirectory  == null) {
				g_userMapDir = null;
			}
			else {
				g_userMapDir = new File(_lastKnownDirectory);
			}
			fc.setCurrentDirectory(g_userMapDir);

			File currentDirectory = fc.getCurrentDirectory();
			fc.setDialogTitle(_i18n.getString("Window_Title_Current_Map"));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			// Only the web-page filter is offered and only one file can be chosen, so
			// getSelectedFile returns the single chosen file after approval.
			fc.setAcceptAllFileFilterUsed(false);
			fc.setMultiSelectionEnabled(false);

			fc.addChoosableFileFilter(new WebPageFileFilter(this));

			// The dialog is shown on the Swing thread with the job's component as parent; any
			// result other than approval marks the export cancelled, brings the window forward and
			// returns before the job is touched, which MenuActionFired detects through
			// _cancelExport.
			int retvalue = JFileChooserPlus.showSaveDialog_onSwingThread(fc, job.cMapComp);

			if(retvalue != JFileChooser.APPROVE_OPTION) { 
				// the user hit cancel, reset progress
				_cancelExport = true;
				_coreWnd.toFront();
				return;
			} 

			File currFile = fc.getSelectedFile();
			mapName = currFile.getName();

			jpegName = mapName;
			mapNameHtml = mapName;
			
			// Strips a trailing .html or .htm and derives both output names from the base:
			// choosing Trip.htm, Trip.html or plain Trip gives Trip.html for the page and Trip.jpg
			// for the image.
			if (mapName.toLowerCase().endsWith(".html") || mapName.toLowerCase().endsWith(".htm")) {                  		
				if (mapName.toLowerCase().endsWith(".html"))
					mapName = mapName.substring(0,mapName.lastIndexOf(".html"));
				else if (mapName.toLowerCase().endsWith(".htm"))
					mapName = mapName.substring(0,mapName.lastIndexOf(".htm"));
				jpegName = mapName+".jpg";                		
				mapNameHtml = mapName+ ".html";
			}
			else {        		
				mapNameHtml = mapName+".html";
				jpegName = mapName+".jpg";                		
			}
			// The chooser's current directory, not the chosen file's parent, becomes the export
			// directory and is remembered for the next export.
			_lastKnownDirectory = fc.getCurrentDirectory().toString();
			directory = _lastKnownDirectory;
			if (directory.endsWith("\\") || directory.endsWith("/")) {
			}
			else { directory = directory + File.separator; }
				//create the options
				JPGOptions imageOptions = new JPGOptions();
				imageOptions.setQuality(100);

				// jpegNameHtml keeps the bare file name for the page's image source while jpegName
				// becomes the full path; mapName is then that path without .jpg, so
				// /tmp/out/Trip.jpg gives /tmp/out/Trip, the base that job.fileName carries to
				// getImageMap and writeHTML.
				jpegNameHtml = jpegName;
				jpegName = directory + jpegName;
				mapName = jpegName.substring(0,jpegName.lastIndexOf(".jpg"));
				System.out.println("\n  ***** I got the SimpleCmapComp" + 
						_currentCMap.toString() + "\n");
				
				/* Insure the image will be correctly laid out on the canvas */       
				job.scmc.drawHeadersAndFooters(true);
				// Sizes the component to its preferred size with headers and footers shown,
				// without scaling or centering, before painting; getImageMap later reads
				// coordinates from this same component's drawing context, so image and clickable
				// areas come from one layout.
				job.scmc.setSize(job.scmc.getPreferredSize());
				job.scmc.scaleMapToComponent(false);
				job.scmc.centerMapOnComponent(false);
				Dimension esize = job.scmc.getPreferredSize();

	            // The image matches the preferred size, and the white fill reaching one pixel past
	            // each edge leaves unpainted areas white.
	            BufferedImage bImage = new BufferedImage(esize.width, esize.height, BufferedImage.TYPE_INT_RGB);              
	            Graphics g = bImage.createGraphics();
	            g.setColor(Color.white);
	            g.fillRect(0, 0, esize.width+1, esize.height+1);
	            job.scmc.paint(g);		
				job.scmc.repaint();
				JimiWriter jimiWriter;
				jimiWriter = Jimi.createJimiWriter(jpegName);

				jimiWriter.setSource(bImage);  
				if (imageOptions != null) {
					jimiWriter.setOptions(imageOptions);
				}
				jimiWriter.putImage(jpegName);			
				
		} catch (Exception  e) { e.printStackTrace(); }

			// Assigned after the try, so an exception while writing the image still records the
			// names computed so far; a cancelled dialog returned earlier and leaves the job
			// unchanged.
			job.mapName = mapName;
			job.fileName = mapName;
			job.jpegName = jpegName;
			job.lastKnownDirectory = _lastKnownDirectory;
			job.mapNameHtml = mapNameHtml;
			job.jpegNameHtml = jpegNameHtml;
	}
	
	// getting concept list
	public String getListConcepts(ConceptMap cMap) {
		String title = "";
		
		Enumeration conRefs = cMap.getConceptRefs();

		int cont = 0;
		StringBuffer list = new StringBuffer();     
		// Prefers the author name; if it is missing, empty, or contains @ after its first
		// character, the author email is tried instead. The result is added only when non-empty
		// and free of @, so an email address never reaches the keywords.
		String author = cMap.getResourceInfoRef().getResourceAuthor();

		if(author == null || author.length() <= 0 || author.indexOf("@") > 0){
			author = cMap.getResourceInfoRef().getResourceAuthorEmail();
		}
		if(author != null && author.length() > 0 && author.indexOf("@") < 0)
			list.append(author).append(", ");

		// A localized label and fixed keywords follow the author, then the map's own name when it
		// has one.
		list.append(_i18n.getString("Concept_Map"));
		list.append(", cmap, CmapTools, ACME"); 
		title = cMap.getResourceInfoRef().getResourceName();
		if(title != null)  
			list.append(", ").append(title);      
		// At most 20 concepts with non-empty labels are added; empty labels are skipped without
		// counting. Each label is re-tokenized, so a label with a line break between big and dog
		// adds a comma followed by " big dog".
		while (conRefs.hasMoreElements() && cont < 20)  {
			title = ((Concept) conRefs.nextElement()).getLabel();

			if (title!=null && title.length()>0) {
				list.append(", ");
				StringTokenizer tok = new StringTokenizer(title);
				while (tok.hasMoreElements()) {
					list.append(" ").append(tok.nextToken());
				}
				cont++;
			}
		}
		title = list.toString();
		// eliminateChars turns angle brackets, quotes, semicolons and line breaks into spaces
		// before the later replacements, so none of those characters reach the CONTENT attribute
		// this text is written into.
		title = eliminateChars(title);
		title=title.replaceAll("<","&#60");
		title=title.replaceAll(">","&#62");
		title=title.replaceAll("\r\n"," ");
		title=title.replaceAll("\n"," ");
		title=title.replaceAll("\r"," ");

		return title;
	}
	
	// getting the list of the pop up propositions
	public String getListPropositions(ConceptMap cMap) {
		String title = "";
		Enumeration propRefs = cMap.getPropositionRefs();
		
		int cont = 0;
		StringBuffer list = new StringBuffer();
		// Starts with the localized header and the map name, then adds up to 20 propositions, each
		// prefixed by a comma and re-tokenized from its toString form so runs of whitespace become
		// single spaces.
		list.append(_i18n.getString("JavaScript_Header")).append(" ");
		
		title = cMap.getResourceInfoRef().getResourceName();
		if(title != null && title.length()>0) 
			list.append(cMap.getResourceInfoRef().getResourceName());
		
		// So I can append a welcome and the title of the map
			while (propRefs.hasMoreElements() && cont<20)  {
				list.append(",");
				StringTokenizer tok = new StringTokenizer(propRefs.nextElement().toString());			
				while (tok.hasMoreElements()) {
					list.append(" ").append(tok.nextToken());
				}
				cont++;
			}
			title = list.toString();
			eliminateChars(title);
			
			//replace "<" and ">" with & characters
			title=title.replaceAll("<","&#60");
			title=title.replaceAll(">","&#62");
	
			// replace LineFeeds with white spaces
			title = title.replaceAll("\r\n", " ");
			title = title.replaceAll("\n", " ");		  
			title = title.replaceAll("\r", " ");		  	
			return title;
		}
	
	// getting the concepts and propositions
	public void getHtmlMetaTags(HTMLJob job) {		
		String tag = "";
		// Propositions become the page description and concepts the keywords; writeHTML writes
		// both into meta tags.
		ConceptMap cMap = job.cMap;			
		tag = getListPropositions(cMap);		
		job.listPropositions = tag;
		// getting the Concept list
		tag = getListConcepts(cMap);		
		job.listConcepts = tag;		
	}
	
	// getting the concepts and propositions
	public void getHtmlMetaTagsAut(HTMLJobAut jobA, ConceptMap cMap) {		
		String tag = "";
		// Same as getHtmlMetaTags but stores the texts on the server-side job for writeHTMLAut.
		tag = getListPropositions(cMap);		
		jobA.listPropositionsA = tag;
		tag = getListConcepts(cMap);		
		jobA.listConceptsA = tag;		
	}

	/**
	 * Builds two strings for the exported page: an HTML map with one rectangular area per resource
	 * icon of each linking phrase and concept plus one per concept shortcut, and hidden popup
	 * divs, one per icon, listing each linked resource. Media are copied next to the exported file
	 * as a side effect. Coordinates come from job.scmc's drawing context, so writeJPEG must
	 * already have laid that component out.
	 */
	public void getImageMap(HTMLJob job) {
		String tag = "";
		String imageMap = "";
		
		String unescapable = "";
		String popUp = "";
		String resourcePath = "";
		// Media copies go into the directory of job.fileName, which writeJPEG set to the chosen
		// output path without extension.
		String direct = new File(job.fileName).getParent();

		GraphicalConceptMap gCMap = job.gCMap;
		ConceptMap cMap = job.cMap;

		ResourceInfo  resInfo = cMap.getResourceInfoRef();
		ObjectId resServId    = null;
		ObjectId resProId     = null;
		ObjectId resId        = null;

		resServId = resInfo.getCachedServerId();
		resProId = resInfo.getCachedProjectId();
		job.imageMapName = job.mapName;

		// The map is named after the page's file name, and writeHTML's USEMAP refers to the same
		// name with a leading #.
		imageMap =  new StringBuffer()
		.append("<map name=\"").append(job.mapNameHtml).append("\">").append(_endl)
		.toString();   

		// Handling Linking Phrases
			Enumeration linkPhraseRefs = cMap.getLinkingPhraseRefs();
			while (linkPhraseRefs.hasMoreElements())  {

				LinkingPhrase lp= (LinkingPhrase)linkPhraseRefs.nextElement();
				// prepString turns every character other than an ASCII letter or digit into I, so
				// ids can be used in element ids and script strings.
				String nick = prepString(lp.getId().toString());
				leaveNumbers(nick);
		//Handling the Resource groups and adds the resource Path, to each media
				Enumeration resGroups= lp.getResourceGroupRefs();
				while(resGroups.hasMoreElements()){
					ResourceGroup resGroup = (ResourceGroup)resGroups.nextElement();
					Enumeration grResGroups = resGroup.getGraphicalRepRefs();
					while(grResGroups.hasMoreElements()){                				
						GraphicalResourceGroup grMediaGroup = (GraphicalResourceGroup)grResGroups.nextElement();
						DrawingContext dc = job.scmc.getDrawingContext();
						Rectangle r = grMediaGroup.getBounds (dc);

						// Icon bounds are shifted by the drawing context translation into image
						// pixels: bounds at 10,20 sized 30 by 15 with translation 5,-2 give coords
						// 15,18,45,33.
						int xi = (int) (r.x + dc.dTransX);
						int yi = (int) (r.y + dc.dTransY);
						int xf = xi + r.width;
						int yf = yi + r.height;

						// Area and popup share one id: the nick, an I, and the icon name without
						// its first three characters, with the first slash then replaced by I;
						// nick AB12 and icon name xyzfoo/bar give AB12IfooIbar. The id appears in
						// the href, inside the onClick script string and as the div id.
						unescapable = nick +"I" + grMediaGroup.getIconName().substring(3);
						//Handling periods in filename for javascript
						int index = unescapable.indexOf("/");
						if(index != -1) {
							String directoryName = unescapable.substring(0, index);
							String filename = unescapable.substring(index + 1);
							resourcePath = directoryName + "I" + filename;
						} else { resourcePath = unescapable; }

						tag = "";            	
						// Each area points at its popup and returns false from onClick, so the
						// browser runs popUpEvt instead of following the href.
						tag =  new StringBuffer().append(imageMap)
						.append("  <area shape=\"rect\"").append(_endl).toString();
						//For the media hrefs.                	
						tag = new StringBuffer().append(tag)
						.append("        href=\"").append(resourcePath).append("\"").append(_endl).toString();                	
						tag = new StringBuffer().append(tag)
						.append("        onClick=\"popUpEvt(event,'").append(resourcePath).append("'); return false;\"").append(_endl).toString();                	
						imageMap = new StringBuffer().append(tag)
						.append("        coords=\"").append(xi).append(",").append(yi).append(",").append(xf).append(",").append(yf).append("\">").append(_endl).toString();
							/* popUp contains the descriptive labels and original resource links for the media */
						popUp = new StringBuffer().append(popUp).append("<div id=\"").append(resourcePath).append("\" ").toString();
						// Each popup div starts hidden, absolutely positioned at the top-left
						// corner of the page and stacked at z-index 20.
						popUp = new StringBuffer().append(popUp).append("style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">").toString();
						popUp = new StringBuffer().append(popUp).append(_endl).toString();
						popUp = new StringBuffer().append(popUp).append("  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">").append(_endl).toString();                //Versions of the media.
		                	
						// One table row per resource link of the group, so all links of one icon
						// appear together in a single popup.
						ResourceGroup rg = grMediaGroup.getResourceGroupRef();
						Enumeration resLinks = rg.getResourceLinkRefs();
						String mediaTitle = "";
						String mediaCode = "";
						String mediaDesc = "";
						
						while(resLinks.hasMoreElements()) {
							ResourceLink rl = (ResourceLink)resLinks.nextElement();
		                		
							mediaDesc=rl.getResourceDescription();
							ResourceReference resRef = rl.getResourceReferenceRef();
							resServId = resRef.getServerId();
							resProId = resRef.getProjectId();
							resId = resRef.getResourceId();                		
		                		
							// The local file name is the cached resource name plus the extension
							// for its MIME type, passed through eliminateChars so slashes, colons
							// and similar characters become spaces before the name is used as a
							// file name.
							mediaTitle = rl.getCachedResourceName();
							//Getting the file Extension normalized
							mediaTitle = eliminateChars(mediaTitle + MIMETypeFileInfoMapper.getFileExtension(rl.getCachedResourceMIMEType()));
							mediaDesc = rl.getResourceDescription();		
	                		
							ResourceInfo  resourceInfo = null;
							// The reader is fetched to learn whether the resource is reachable and
							// to get its info; without one the title is nulled and the row reads
							// Not Found.
							ResourceReader resReader  = getResourceReader(resInfo, rl);
							boolean copyResource =true; 
							
							if (resReader != null) {		
								resourceInfo = resReader.getResourceInfo();                       		
							} else {									
								mediaTitle = null;
							}                   		
							String linkedFilePath = "";
							String urlResource;                		
	                		
							// Reachable resources take one of three paths: a .url resource has its
							// first line read and used as the link target and is not copied, a
							// .cmap resource is linked under the same name with .html and not
							// copied, and anything else is copied to linkedFilePath and linked by
							// its file name.
							if (mediaTitle != null) {
								//for copy from preview file will only work for local machine file, will not work for remote files                		
								linkedFilePath = direct+ "/" + mediaTitle;
								
								mediaCode="4";									
								if(mediaTitle.endsWith(".url")){
									try{
										copyResource=false;
										// If reading fails, getUrlFromUrlResource returns the
										// fallback passed here, a single space, which then becomes
										// the link target.
										urlResource = getUrlFromUrlResource(resourceInfo.getCachedServerId(),resourceInfo.getCachedProjectId(),resId, " ");
										mediaTitle=urlResource;                			
									}
									catch (RuntimeException e) {
										e.printStackTrace();
									}			                				
								}
								String mediaType = rl.getCachedResourceMIMEType().getMajorType();
									if(mediaType.equals("image"))
										mediaCode="0";
									else if (mediaType.equals("video"))
									mediaCode="1";
									else if (mediaType.equals("text") || mediaType.equals("x-unknown"))
									mediaCode="2";
									else if (mediaType.equals("audio"))
										mediaCode="3";                        				
								// Copy failures are caught per link, so an unreadable resource
								// loses only its own row and the export goes on.
								try {
									if(mediaTitle.endsWith(".cmap")) {                				
										mediaTitle = mediaTitle.substring(0, mediaTitle.lastIndexOf(".cmap"));                    				
										mediaTitle =  mediaTitle + ".html";
									}
									else if(!copyResource) System.out.println("\n EH :: Don't copy URL resource \n");
									else saveResourceToLocalDisk(resourceInfo.getCachedServerId(),resourceInfo.getCachedProjectId(),resId,linkedFilePath);									
									// this gets the resource tree with the different versions
									tag = popUp;
									tag = new StringBuffer().append(tag).append("    <tr>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();		                				
									// The link shows the resource link's own name and carries its
									// description as the tooltip.
									tag = new StringBuffer().append(tag).append("      <a href=\"").append(mediaTitle).append(" ").
									append("\"TITLE=\"").append(mediaDesc).append("\">").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      ").append(rl.getResourceName()).append(_endl).toString();  
									tag = new StringBuffer().append(tag).append("      </a>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
									popUp = tag;
								}
								catch (Exception e ) { e.printStackTrace(); }
							}
							else { 
								// Unreachable resources still get a row, showing the link name
								// followed by Not Found.
								tag =  new StringBuffer()
								.append(popUp).append("    <tr>").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("      ").append(rl.getResourceName()).append(": Not Found").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("      </td>").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("    </tr>").append(_endl).toString(); 
								popUp = tag;
							}
						}
						// Closes table and div after all links of the group, so popUp holds one
						// complete div per icon.
						tag =  new StringBuffer()
						.append(popUp).append("  </table>").append(_endl).toString();
						tag =  new StringBuffer()
						.append(tag).append("</div>").append(_endl).toString();
						popUp = tag;
					}
				}
			}
			// Concepts are handled after linking phrases with the same icon logic, plus one area
			// for a concept's shortcut when it has one.
			Enumeration concRefs = cMap.getConceptRefs();
			while (concRefs.hasMoreElements())  {
				Concept concept= (Concept) concRefs.nextElement();
				String nick = prepString(concept.getId().toString());
				leaveNumbers(nick);

				if (concept.hasShortCut()) {
					try {
						// A shortcut area links to a page named after the target's cached name
						// plus .html in the same directory, with the shortcut's bounds shifted
						// like icon bounds; a missing graphical representation raises
						// ItemNotFoundXcp and skips only that area.
						ResourceLink  resSC = concept.getShortcut();
						GraphicalConcept gcSC = (GraphicalConcept)
						concept.getGraphicalRepRef(gCMap.getId());

						DrawingContext dc = job.scmc.getDrawingContext();     							
						Rectangle shortcutR = gcSC.getShortcutBounds (dc);
						int shortcutxi = (int) (shortcutR.x + dc.dTransX);
						int shortcutyi = (int) (shortcutR.y + dc.dTransY);
						int shortcutxf = shortcutxi + shortcutR.width;
						int shortcutyf = shortcutyi + shortcutR.height;

						tag =  new StringBuffer()
						.append(resSC.getCachedResourceName()).append(".html").toString();       					
						String scRDesc = resSC.getResourceDescription();
						imageMap =  new StringBuffer()
						.append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();
						
						//FOR MAKING the SHORTCUT REDIRECT TO A DIFFERENT .HTML PAGE AND NOT TO A MEDIA RESOURCE
						imageMap =  new StringBuffer()
						.append(imageMap).append("        href=\"").append(tag).append("\" TITLE=\"").append(scRDesc).append("\"").append(_endl).
						toString();
						imageMap =  new StringBuffer()
						.append(imageMap).append("        onClick=\"popUpEvt(event,'").append(tag).append("'); return false;\"").append(_endl).toString();
						imageMap =  new StringBuffer()
						.append(imageMap).append("        coords=\"").append(shortcutxi).append(",").append(shortcutyi).append
						(",").append(shortcutxf).append(",").append(shortcutyf).append("\">").append(_endl).toString();
					}
					catch (ItemNotFoundXcp xcp) {
						xcp.printStackTrace();
					}						
				}
				// ADDING CONCEPT RESOURCES                	
				Enumeration resGroups= concept.getResourceGroupRefs();
				while(resGroups.hasMoreElements()){
					ResourceGroup resGroup = (ResourceGroup)resGroups.nextElement();
					Enumeration grResGroups = resGroup.getGraphicalRepRefs();

					while(grResGroups.hasMoreElements()){
		                	
						GraphicalResourceGroup grMediaGroup = (GraphicalResourceGroup)grResGroups.nextElement();
						DrawingContext dc = job.scmc.getDrawingContext();
						Rectangle r = grMediaGroup.getBounds (dc);                		
						int xi = (int) (r.x + dc.dTransX);
						int yi = (int) (r.y + dc.dTransY);
						int xf = xi + r.width;
						int yf = yi + r.height;
						// Same id rule as for linking-phrase icons, so a concept's area and its
						// popup div match.
						unescapable = nick +"I" + grMediaGroup.getIconName().substring(3);
						int index = unescapable.indexOf("/");                		
						if(index != -1) { 
							String directoryName = unescapable.substring(0, index);
							String filename = unescapable.substring(index + 1);
							resourcePath = directoryName + "I" + filename;
						} else { resourcePath = unescapable; }                		
						tag = "";
						tag =  new StringBuffer()
						.append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();                	
						tag = new StringBuffer()
						.append(tag).append("        href=\"").append(resourcePath).append("\"").append(_endl).toString();                	
						tag = new StringBuffer()
						.append(tag).append("        onClick=\"popUpEvt(event,'").append(resourcePath).append("'); return false;\"").append(_endl).toString();                	
						imageMap = new StringBuffer()
						.append(tag).append("        coords=\"").append(xi).append(",").append(yi).append(",").append(xf).append(",").append(yf).append("\">").append(_endl).toString();
						popUp = new StringBuffer().append(popUp).append("<div id=\"").append(resourcePath).append("\" ").toString();
						popUp = new StringBuffer().append(popUp).append("style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">").toString();
						popUp = new StringBuffer().append(popUp).append(_endl).toString();
						popUp = new StringBuffer().append(popUp).append("  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">").append(_endl).toString();  //Versions of the media.
						ResourceGroup rg = grMediaGroup.getResourceGroupRef();
						Enumeration resLinks = rg.getResourceLinkRefs();
						String mediaTitle = "";
						String mediaCode = "";
						String mediaDesc = "";                		
						while(resLinks.hasMoreElements()) {  //THIS IS TO GET THE RESOURCE TREE WITH THE DIFFERENT VERSIONS
							ResourceLink rl = (ResourceLink)resLinks.nextElement();
							mediaDesc=rl.getResourceDescription();                		
							ResourceReference resRef = rl.getResourceReferenceRef();
							resServId = resRef.getServerId();
							resProId = resRef.getProjectId();
							resId = resRef.getResourceId();

							mediaTitle = rl.getCachedResourceName();
							//Getting the file Extension normalized
							mediaTitle = eliminateChars(mediaTitle + MIMETypeFileInfoMapper.getFileExtension(rl.getCachedResourceMIMEType()));
							mediaDesc = rl.getResourceDescription();

							ResourceInfo  resourceInfo = null;
							ResourceReader resReader  = getResourceReader(resInfo, rl);
							boolean copyResource = true;

							if (resReader != null) {            		
								resourceInfo = resReader.getResourceInfo(); 	
							} else {
								mediaTitle = null;
								mediaDesc = " ";
							}                   		
							String linkedFilePath = "";
							String urlResource;
								
								if (mediaTitle != null) {
								//for copy from preview file will only work for local machine file, will not work for remote files
								linkedFilePath = direct+ "/" + mediaTitle;	
								mediaCode="4";
								if(mediaTitle.endsWith(".url")){
									try{
										copyResource=false;
										urlResource = getUrlFromUrlResource(resourceInfo.getCachedServerId(),resourceInfo.getCachedProjectId(),resId, " ");
										mediaTitle=urlResource;                			
									}
									catch (RuntimeException e) {
										e.printStackTrace();
									}			                				
								}
								String mediaType = rl.getCachedResourceMIMEType().getMajorType();
			                			if(mediaType.equals("image"))
			                				mediaCode="0";
			                			else if (mediaType.equals("video"))
			                				mediaCode="1";
			                			else if (mediaType.equals("text") || mediaType.equals("x-unknown"))
			                				mediaCode="2";
			                			else if (mediaType.equals("audio"))
			                				mediaCode="3";                        				
								try {
									if(mediaTitle.endsWith(".cmap")) {                				
										mediaTitle = mediaTitle.substring(0, mediaTitle.lastIndexOf(".cmap"));                    				
										mediaTitle =  mediaTitle + ".html";
									}
									else if(!copyResource) System.out.println("\n EH :: Don't copy URL resource \n");
									else saveResourceToLocalDisk(resourceInfo.getCachedServerId(),resourceInfo.getCachedProjectId(),resId,linkedFilePath);
									// this gets the resource tree with the different versions
									tag = popUp;
									tag = new StringBuffer().append(tag).append("    <tr>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      <a href=\"").append(mediaTitle).append(" ").
									append("\"TITLE=\"").append(mediaDesc).append("\">").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      ").append(rl.getResourceName()).append(_endl).toString();  
									tag = new StringBuffer().append(tag).append("      </a>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
									popUp = tag;
								}
								catch (Exception e ) { e.printStackTrace(); }
							}
							else {
								tag =  new StringBuffer()
								.append(popUp).append("    <tr>").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("      ").append(rl.getResourceName()).append(": Not Found").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("      </td>").append(_endl).toString();
								tag =  new StringBuffer()
								.append(tag).append("    </tr>").append(_endl).toString(); 
								popUp = tag;
							}
						}
						tag =  new StringBuffer()
						.append(popUp).append("  </table>").append(_endl).toString();
						tag =  new StringBuffer()
						.append(tag).append("</div>").append(_endl).toString();
						popUp = tag;
					}
				}
			}
			// Closes the map; writeHTML prints job.imageMap before the image and job.divList at
			// the end of the page.
			tag =  new StringBuffer()
			.append(imageMap).append("</map>").append(_endl).toString();

			imageMap = tag;
			job.imageMap = imageMap;
			job.divList = popUp;
	}

	/**
	 * Variant reading positions from the given component: it covers concepts only, uses icon
	 * bounds without translation, copies media into job.lastKnownDirectory and takes titles and
	 * descriptions from the server's resource info instead of the link's cached values. Shortcut
	 * areas still use job.scmc's drawing context.
	 */
	public void getImageMap(HTMLJob job, CMapComponent _cmapComp) {
		String tag = "";
		String imageMap = "";

		String unescapable = "";
		String popUp = "";
		String resourcePath = "";
		String direct;

		GraphicalConceptMap gCMap = job.gCMap;
		ConceptMap cMap = job.cMap;
		ResourceInfo  resInfo = cMap.getResourceInfoRef();
		ObjectId resServId    = null;
		ObjectId resProId     = null;
		ObjectId resId        = null;
		resServId = resInfo.getCachedServerId();
		resProId = resInfo.getCachedProjectId();

		// The component is redrawn before any bounds are read from its drawing context.
		DrawingContext dc = _cmapComp.getDrawingContext();
		_cmapComp.redrawAll();
		job.imageMapName = job.mapName;

		imageMap =  new StringBuffer()
		.append("<map name=\"").append(job.mapNameHtml).append("\">").append(_endl)
		.toString();   
			Enumeration concRefs = cMap.getConceptRefs();
			while (concRefs.hasMoreElements())  {
				Concept concept= (Concept) concRefs.nextElement();
				String nick = prepString(concept.getId().toString());
				
				leaveNumbers(nick);

				if (concept.hasShortCut()) {
					try {
						ResourceLink resSC = concept.getShortcut();
						GraphicalConcept gcSC = (GraphicalConcept)
						concept.getGraphicalRepRef(gCMap.getId());

						DrawingContext scDC = job.scmc.getDrawingContext();     							
						Rectangle shortcutR = gcSC.getShortcutBounds (scDC);

						int shortcutxi = (int) (shortcutR.x + scDC.dTransX);
						int shortcutyi = (int) (shortcutR.y + scDC.dTransY);
						int shortcutxf = shortcutxi + shortcutR.width;
						int shortcutyf = shortcutyi + shortcutR.height;
						tag =  new StringBuffer().append(resSC.getCachedResourceName()).
						append(".html").toString();       					
						String scRDesc = resSC.getResourceDescription();
						imageMap =  new StringBuffer().append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();
						//FOR MAKING THE SHORTCUT REDIRECT TO A DIFFERENT .HTML PAGE AND NOT TO A MEDIA RESOURCE
						imageMap =  new StringBuffer().append(imageMap).append("        href=\"").append(tag).append("\" TITLE=\"").append(scRDesc).append("\"").append(_endl).toString();
						imageMap =  new StringBuffer().append(imageMap).append("        onClick=\"popUpEvt(event,'").append(tag).append("'); return false;\"").append(_endl).toString();
						imageMap =  new StringBuffer().append(imageMap).append("        coords=\"").append(shortcutxi).append(",").append(shortcutyi).append(",").append(shortcutxf).append(",").append(shortcutyf).append("\">").append(_endl).toString();
					}
					catch (ItemNotFoundXcp xcp) {
						xcp.printStackTrace();
					}						
				}

				// ADDING CONCEPT RESOURCES                	
				Enumeration resGroups= concept.getResourceGroupRefs();
				while(resGroups.hasMoreElements()){
					ResourceGroup resGroup = (ResourceGroup)resGroups.nextElement();
					Enumeration grResGroups = resGroup.getGraphicalRepRefs();
					while(grResGroups.hasMoreElements()){
						GraphicalResourceGroup grMediaGroup = (GraphicalResourceGroup)grResGroups.nextElement();
						Rectangle r = grMediaGroup.getBounds (dc);                		
						// Bounds are used as they come, with no translation, so they must already
						// be in the component's pixel space.
						int xi = r.x;
						int yi = r.y;
						int xf = xi + r.width;
						int yf = yi + r.height;

						unescapable = nick +"I" + grMediaGroup.getIconName().substring(3);
						int index = unescapable.indexOf("/");
						if(index != -1) { 
							String directoryName = unescapable.substring(0, index);
							String filename = unescapable.substring(index + 1);
							resourcePath = directoryName + "I" + filename;
						}
						else { resourcePath = unescapable; }                		
						new File(job.fileName);
						// Media are copied into the last directory recorded on the job.
						direct = job.lastKnownDirectory;
						tag = "";
						tag =  new StringBuffer().append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();
						tag = new StringBuffer().append(tag).append("        href=\"").append(resourcePath).append("\"").append(_endl).toString();
						tag = new StringBuffer().append(tag).append("        onClick=\"popUpEvt(event,'").append(resourcePath).append("'); return false;\"").append(_endl).toString();
						imageMap = new StringBuffer().append(tag).append("        coords=\"").append(xi).append(",").append(yi).append(",").append(xf).append(",").append(yf).append("\">").append(_endl).toString();
						popUp = new StringBuffer().append(popUp).append("<div id=\"").append(resourcePath).append("\" ").toString();
						popUp = new StringBuffer().append(popUp).append("style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">").toString();
						popUp = new StringBuffer().append(popUp).append(_endl).toString();
						popUp = new StringBuffer().append(popUp).append("  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">").append(_endl).toString();  //Versions of the media.

						ResourceGroup rg = grMediaGroup.getResourceGroupRef();
						Enumeration resLinks = rg.getResourceLinkRefs();
						String mediaTitle = "";
						String mediaCode = "";
						String mediaDesc = "";                		
						while(resLinks.hasMoreElements()) {
							//THIS IS TO GET THE RESOURCE TREE WITH THE DIFFERENT VERSIONS
							ResourceLink rl = (ResourceLink)resLinks.nextElement();
							mediaDesc=rl.getResourceDescription();                		
							ResourceReference resRef = rl.getResourceReferenceRef();
							resServId = resRef.getServerId();
							resProId = resRef.getProjectId();
							resId = resRef.getResourceId();

							mediaTitle = null;
							ResourceInfo  resourceInfo = null;
							ResourceReader resReader  = getResourceReader(resInfo, rl);

							if (resReader != null) {
								resourceInfo = resReader.getResourceInfo(); 	
								// The file name follows the server's current name and MIME type
								// instead of the values cached on the link, and the description
								// comes from the server too.
								mediaTitle = resourceInfo.getResourceName();
								//Getting the file Extension normalized
								mediaTitle = eliminateChars(mediaTitle + MIMETypeFileInfoMapper.getFileExtension(resourceInfo.getResourceMIMETypeRef()));
								mediaDesc = resourceInfo.getResourceDescription();
							}                   		
							String linkedFilePath = "";
							String urlResource;
							if (mediaTitle != null) {
								//for copy from preview file will only work for local machine file, will not work for remote files
								linkedFilePath = direct+ "/" + mediaTitle;	
								
								mediaCode="4";
								if(mediaTitle.endsWith(".url")){
									try{
										urlResource = getUrlFromUrlResource(resourceInfo.getCachedServerId(),resourceInfo.getCachedProjectId(),resId, " ");
										mediaTitle=urlResource;                			
									}
									catch (RuntimeException e) {
										e.printStackTrace();
									}			                				
								}
								String mediaType = rl.getCachedResourceMIMEType().getMajorType();
			                			if(mediaType.equals("image"))
			                				mediaCode="0";
			                			else if (mediaType.equals("video"))
			                				mediaCode="1";
			                			else if ( mediaType.equals("text") || mediaType.equals("x-unknown"))
			                				mediaCode="2";
			                			else if (mediaType.equals("audio"))
			                				mediaCode="3";                        				
								try {
									// .cmap titles become .html links and are not copied; titles
									// not ending in .url are copied to linkedFilePath.
									if(mediaTitle.endsWith(".cmap")) {                				
										mediaTitle = mediaTitle.substring(0, mediaTitle.lastIndexOf(".cmap"));                    				
										mediaTitle =  mediaTitle + ".html";
									} else if(!mediaTitle.endsWith(".url")) 
										saveResourceToLocalDisk(resourceInfo.getCachedServerId(),resourceInfo.getCachedProjectId(),resId,linkedFilePath);
									// this gets the resource tree with the different versions
									tag = popUp;
									tag = new StringBuffer().append(tag).append("    <tr>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      <a HREF=\"").append(mediaTitle).append("\" ").
									append("TITLE=\"").append(mediaDesc).append("\">").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      ").append(rl.getResourceName()).append(_endl).toString();  
									tag = new StringBuffer().append(tag).append("      </a>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
									tag = new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
									popUp = tag;
								}
								catch (Exception e ) { e.printStackTrace(); }
							}
							else {
								// Without a reader the title stays null and the row reads Not
								// Found.
								tag =  new StringBuffer().append(popUp).append("    <tr>").append(_endl).toString();
								tag =  new StringBuffer().append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
								tag =  new StringBuffer().append(tag).append("      ").append(rl.getResourceName()).append(": Not Found").append(_endl).toString();
								tag =  new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
								tag =  new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
								popUp = tag;
							}
						}
						tag =  new StringBuffer().append(popUp).append("  </table>").append(_endl).toString();
						tag =  new StringBuffer().append(tag).append("</div>").append(_endl).toString();
						popUp = tag;
					}
				}
			}
			tag =  new StringBuffer().append(imageMap).append("</map>").append(_endl).toString();
			imageMap = tag;

			job.imageMap = imageMap;
			job.divList = popUp;
		}

	/**
	 * Reads the address stored in a .url resource: it fetches a reader with one blocking request,
	 * opens the resource's URL and returns its first line. The last parameter is the fallback; on
	 * any failure, including a missing reply or an exception carried by the reply, it is returned
	 * unchanged, and both callers pass a single space. An empty resource makes readLine return
	 * null, which is returned.
	 */
	public String getUrlFromUrlResource(ObjectId resServId, ObjectId resProId, ObjectId resId, String urlResource)
	{
		try	{
			GetResourceReaderEvt evt = null;
			EventSynchronizer sync = new EventSynchronizer(_core, this);
			evt = new GetResourceReaderEvt(this,resServId, resProId, resId, "guest", "guest",null);
			sync.addEventToPost(evt);
			sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0,17);

			GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)sync.getReplyEvent();

			if (repEvt == null) {
				throw new NullPointerException("HMTLExportMod::ResourceReader = null!");
			} 

			if (repEvt._exception != null) {
				throw repEvt._exception;
			}

			ResourceReader resourceReader = repEvt._resourceReader;
			InputStream is = resourceReader.getURLToResource().openStream();
			BufferedReader buffReader=new BufferedReader(new InputStreamReader(is));
			urlResource = buffReader.readLine();
			resourceReader.closeResource();
		} catch (Exception e) { e.printStackTrace(); }		
		return urlResource;
	}
	
	// Copies the trademark logo next to the exported page, unless it is already there
	public void copyLogo(HTMLJob job) throws Exception{		
		// The flag on the shared manager is set first, before any file work.
		_html.logoCopied = true;
		String direct = job.lastKnownDirectory;	
		if (direct.endsWith("\\") || direct.endsWith("/")) { }
		else direct = direct + File.separator;		
		direct = direct + "CmapToolsTrademark.gif";
		File g_userMapJpegFile = new File(direct);
		// Copies the bundled logo GIF from the classpath in 1 KB chunks only when no file of that
		// name exists, so repeated exports to one directory write it once and keep any existing
		// file.
		if(!g_userMapJpegFile.exists()){
			/* Dump out the the Logo */
			BufferedInputStream ins = 
				new BufferedInputStream(this.getClass().getResourceAsStream("resources/CmapToolsTrademark.gif"));
			FileOutputStream out = new FileOutputStream(g_userMapJpegFile);

			BufferedOutputStream outs = new BufferedOutputStream(out);		  
			int amountRead;
			final int bufLen = 1024;
			byte[] buf = new byte[bufLen];
			amountRead = ins.read(buf, 0, buf.length);
			while (amountRead != -1) {
				outs.write(buf, 0, amountRead);
				amountRead = ins.read(buf, 0, buf.length);
			}
			outs.close();
			out.close();
		}
	}
	
	
	/**
	 * Copies one resource's bytes to the given path, which names the target file itself. A missing
	 * reply or an exception in the reply is thrown to the caller; when the file already exists
	 * nothing is read, so two links with the same cleaned name share the first copy.
	 */
	protected void saveResourceToLocalDisk(ObjectId resServId, ObjectId resProId, ObjectId resId, String directory) throws Exception 	{
		GetResourceReaderEvt evt = null;
		EventSynchronizer sync = new EventSynchronizer(_core, this);
		evt = new GetResourceReaderEvt(this,resServId, resProId, resId, "guest", "guest",null);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(-1);
		sync.go(0,17);

		GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)sync.getReplyEvent();
		if (repEvt == null) {
			throw new NullPointerException("HMTLExportMod::ResourceReader = null!");
		}
		if (repEvt._exception != null) {
			throw repEvt._exception;
		}
		ResourceReader resourceReader = repEvt._resourceReader;
		File outFile = new File(directory);

		if(!outFile.exists()){
				 /* Dump out the resource */
		    FileOutputStream out = new FileOutputStream(outFile);
		    BufferedOutputStream outs = new BufferedOutputStream(out);		  
		    // Reads in 512 KB buffers, 524,288 bytes each, until readResourceBytes returns a
		    // negative count, then closes the streams and the reader.
		    final int bufLen = 512*1024;    	 
		    int amountRead = 0;
		    byte[] buf = new byte[bufLen];
		    amountRead = resourceReader.readResourceBytes(buf,0,bufLen);

		    while (amountRead >= 0) {          		  
		      outs.write(buf, 0, amountRead);
		      amountRead = resourceReader.readResourceBytes(buf,0,bufLen);
		    }
		    outs.close();
		    out.close();
		    resourceReader.closeResource();
		  }
	}
	
	//	writes the HTML page of the exported map
	public void writeHTML(HTMLJob job) {
		try {    
			// Writes job.fileName plus .html in UTF-8, matching the charset the page declares in
			// its Content-Type meta tag. Any exception, such as an unwritable directory, is
			// printed and leaves no page or a partial one.
			PrintWriter out = new PrintWriter
			(new BufferedWriter
					(new OutputStreamWriter
							(new FileOutputStream(job.fileName + ".html"),
							"UTF8"
					)
			)
			);
			out.println("<HTML>");
			out.println("<HEAD>");

			// TITLE  	       	
			out.println("  <TITLE>" + job.mapNameHtml + "</TITLE>");

			// meta tags 		       	
			out.println("  <meta NAME = \"GENERATOR\"          CONTENT = \"ACME CmapTools vr. 4.12 \">");

			out.println("  <meta NAME = \"KEYWORDS\"           CONTENT = \""           
					+ job.listConcepts + "\">");

			out.println("  <meta NAME = \"DESCRIPTION\"        CONTENT = \""
					+ job.listPropositions + "\">");

			out.println("  <meta NAME = \"AUTHOR\"             CONTENT = \"ACME CmapTools\">");           
			out.println("  <meta HTTP-EQUIV = \"Content-Type\" CONTENT = \"text/html; charset = UTF-8\">");

			
			out.println("  <script LANGUAGE=\"JavaScript1.2\">");
			out.println("  <!--");
			/* Write the javascript code into the HTML doc */
			out.println(ImageLoader.returnStringData(this.getClass().getResource("resources/viewer.js")));
			out.println("  //-->");
			out.println("  </script>");
			out.println("</HEAD>");
			out.println("<BODY bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\">");

			/* Write the noscript into the HTML document */
			out.println(ImageLoader.returnStringData(this.getClass().getResource("resources/noscript.html")));
			// For browsers without scripting, the proposition text is printed inside the noscript
			// section that ends just below.
			out.println(job.listPropositions);
			out.println();
			out.println("</noscript>");
			out.println();      	

			out.println(job.imageMap);

			out.println("<center>");
			out.println("  <table width=* height=* cellpadding=0 cellspacing=0 border=0>");
			out.println("    <tr>");
			out.println("      <td valign=center align=center>");		      	
			// USEMAP names the map printed above and SRC uses the bare JPEG name, so the page
			// shows the image only while both files stay together in the directory writeJPEG wrote
			// them to.
			out.println("      <img USEMAP=\"#" + job.mapNameHtml+"\"");
			out.println("           SRC=\"" + job.jpegNameHtml + "\"");
			out.println("           ALIGN=middle");
			out.println("           BORDER=0");
			out.println("           onClick=popDown();>");

			/* Write the remaining page code into the HTML document */         		
			out.println(ImageLoader.returnStringData(this.getClass().getResource("resources/htmltail.html")));
			out.println(job.divList);		      	
			out.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Print a message to stdout if the _debug variable is true. */
	private void debugPrintln ( String msg ) {
		if ( this._debug ) {
			System.out.println ( msg );
		}
	}

	/**
	 * PartWriter entry point returning generated parts for a map being saved or copied, or null
	 * when the resource is not a ConceptMap or the copy source cannot be opened. A full result
	 * holds five entries in the order htmltext, htmljpeg, htmlindex, htmlhead, htmlfoot; the copy
	 * shortcut returns only the htmltext entry.
	 */
	public Vector getData(Object resource, Hashtable params) {
		String logPrefix = "HTMLExportMod::getData: ";

		debugPrintln ( logPrefix );

		if ( ! ( resource instanceof ConceptMap ) ) {
			debugPrintln ( logPrefix + "Resource " + 
					resource + " is not an " +
			"instanceof ConceptMap, so we just " +
			"return null." );
			return null;
		}

		ConceptMap conceptMap = (ConceptMap) resource;

		// Each part's data ends up either as generated content or as a DeleteResourcePart object.
		Vector results = new Vector(5);

		// Always prepare five PartWriterData references because
		// we may or may not need all of them.

		PartWriterData htmltextPartWriterData = new PartWriterData(
				"htmltext", "text/html", null );

		PartWriterData htmljpegPartWriterData = new PartWriterData(
				"htmljpeg", "image/jpeg", null );

		PartWriterData htmlfootPartWriterData = new PartWriterData(
				"htmlfoot", "text/html", null );

		PartWriterData htmlindexPartWriterData = new PartWriterData(
				"htmlindex", "text/html", null );

		PartWriterData htmlheadPartWriterData = new PartWriterData(
				"htmlhead", "text/html", null );

		Object tmpObj;

		// The triggering event arrives in params under module.event; CopyResourceEvt and
		// SaveResourceEvt are expected, and any other type is logged while processing continues.
		// With a null event getClass throws, so the log falls back to the base event class name.
		tmpObj = params.get("module.event");
		debugPrintln ( logPrefix + "moduleEvt == " + tmpObj );
		ModuleEvt moduleEvt = (ModuleEvt) tmpObj;
		if ( ! ( moduleEvt instanceof CopyResourceEvt ) &&
		! ( moduleEvt instanceof SaveResourceEvt ) ) {
			String instanceType = null;
			try {
				instanceType = moduleEvt.getClass().getName();
			} catch ( Exception e ) {
				instanceType = "core.event.ModuleEvt";
			}
			debugPrintln ( "HTMLExport PartWriter expected " +
					"a CopyResourceEvt or a SaveResourceEvt, " +
					"not a " + instanceType );
		}							

		// A missing destination flag counts as false; when it is true, every part gets a
		// DeleteResourcePart and nothing is generated.
		Boolean destinationWorkspaceBoolean = (Boolean)
		params.get("destination.is.my.cmaps");
		boolean destinationWorkspaceIsMyCMaps = false;
		if ( destinationWorkspaceBoolean != null ) {
			destinationWorkspaceIsMyCMaps =
				destinationWorkspaceBoolean.booleanValue();
		}

		if ( destinationWorkspaceIsMyCMaps == true ) {
			debugPrintln ( logPrefix + "The destination for the " +
					"cmap is My Cmaps. " +
			"Hence we should not save " +
			"any HTML parts." );
			htmltextPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
			htmljpegPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
			htmlindexPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
			htmlheadPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
			htmlfootPartWriterData.setGeneratedData
			( new DeleteResourcePart() );

			results.add( 0, htmltextPartWriterData );
			results.add( 1, htmljpegPartWriterData );
			results.add( 2, htmlindexPartWriterData );
			results.add( 3, htmlheadPartWriterData );
			results.add( 4, htmlfootPartWriterData );

			return results;
		}

		debugPrintln ( logPrefix + "The destination for the cmap " +
		"is NOT My Cmaps. " +
		"Hence we SHOULD save " +
		"any HTML parts." );

		// Copy shortcut: the source map's stored HTML is reused with its links rewritten for the
		// destination instead of rendering again. It applies only when the source offers both
		// htmltext and htmljpeg secondary readers with positive lengths; the JPEG part is not
		// returned in that case.
		if ( moduleEvt instanceof CopyResourceEvt ) {
			debugPrintln ( logPrefix + "Since moduleEvt is an " +
					"instanceof CopyResourceEvt, we " +
					"will see if we can just " +
					"fix up links in the HTMLText " +
					"and just copy the entire JPEG" );

			CopyResourceEvt cre = (CopyResourceEvt) moduleEvt;
			RawClient rawClient = RawClient.getInstance();

			ResourceReader resourceReader = null;
			try {
				resourceReader = rawClient.getResourceReader
				( cre._srcServerId,
						cre._srcFolderId,
						cre._srcResourceId,
						null,
						cre._srcAccount,
						cre._srcPassword,
						(ACLXcpHelper) cre.getTrans
						( "acl.xcp.helper" ),
						cre._progressReporter );
			} catch ( Exception e ) {
				e.printStackTrace();

				// If the source reader cannot be opened the whole call returns null, without
				// trying to regenerate.
				return null;
			}

			ResourceReader htmltextResourceReader = null;
			ResourceReader htmljpegResourceReader = null;
			if ( resourceReader != null ) {
				Hashtable tmpHashtable = resourceReader.
				getSecondaryResourceReaders();
				htmltextResourceReader = (ResourceReader)
				tmpHashtable.get("htmltext");
				htmljpegResourceReader = (ResourceReader)
				tmpHashtable.get("htmljpeg");
			}

			int jpegNrBytes = 0;
			int htmlNrBytes = 0;
			Exception copyRscEx = null;
			if ( ( htmltextResourceReader != null ) &&
				 ( htmljpegResourceReader != null ) ) {
				try {
					// Lengths are cast to int; a length error is printed and leaves the count at
					// 0, which sends the call on to regeneration.
					jpegNrBytes = (int) htmljpegResourceReader.getResourceLength();
					htmlNrBytes = (int) htmltextResourceReader.getResourceLength();
				} catch ( ResioXcp e ) {
					e.printStackTrace();
				}

				if ( ( jpegNrBytes > 0 ) && ( htmlNrBytes > 0 ) ) {
					byte[] htmltextBuf = 
						new byte[htmlNrBytes];

					try {
						// Reads the HTML part into a buffer of its exact length with one call and
						// closes the reader, then rewrites the links with updateLinks.
						htmltextResourceReader.readResourceBytes
						( htmltextBuf, 0, htmlNrBytes );
						htmltextResourceReader.
						closeResource();

						htmltextPartWriterData.setGeneratedData
						( updateLinks
								( conceptMap, 
										cre, 
										htmltextBuf ) );
						results.add
						( 0, htmltextPartWriterData );

						// On success only the htmltext entry is returned; an exception is kept in
						// copyRscEx so the log below can report it before regenerating.
						return results;
					} catch ( Exception e ) {
						copyRscEx = e;
						e.printStackTrace();
					}
				}
			}

			// Logs the first reason the shortcut was not taken, tested in the same order as the
			// conditions above.
			if ( htmltextResourceReader == null ) {
				debugPrintln ( logPrefix + 
						"There was no htmltext " );
			} else if ( htmljpegResourceReader == null ) {
				debugPrintln ( logPrefix + 
						"There was no htmljpeg " );
			} else if ( jpegNrBytes <= 0 ) {
				debugPrintln ( logPrefix + 
						"The length of the " +
						"htmljpeg was " + 
						jpegNrBytes );
			} else if ( htmlNrBytes <= 0 ) {
				debugPrintln ( logPrefix + 
						"The length of the " +
						"htmltext was " + 
						htmlNrBytes );
			} else if ( copyRscEx != null ) {
				debugPrintln ( logPrefix + 
						"Something caused the " +
						"exception " + copyRscEx );
			} else {
				debugPrintln ( logPrefix + 
						"Something went wrong but " +
				"we don't know what it " +
				"was." );
			}

			debugPrintln ( logPrefix + "Since copying the " +
					"htmltext and htmljpeg failed, " +
					" the next thing we'll do is to try to " +
					"regenerate the entire htmlText " +
					"and the entire htmljpeg." );

		} else {
			debugPrintln ( logPrefix + "Since moduleEvt is NOT an " +
					"instanceof CopyResourceEvt, we " +
					"will regenerate the entire " +
					"htmltext and the entire htmljpeg" );
		}


		// Order matters: genAutHTML creates the shared _jobA that genAutHTMLjpeg reads, so the
		// JPEG is generated second.
		byte[] htmltextBuffer = genAutHTML(conceptMap);

		htmltextPartWriterData.setGeneratedData
		( htmltextBuffer );

		File htmljpegRescFile = genAutHTMLjpeg(conceptMap);

		htmljpegPartWriterData.setGeneratedData
		( htmljpegRescFile );

		// Header and footer parts exist only when the map has that text: non-null text generates a
		// small page, null gives a DeleteResourcePart; an empty but non-null text still generates
		// a part.
		String header = conceptMap.getHeaderText();
		boolean headerExists = false;

		if ( null != header ) {
			htmlheadPartWriterData.setGeneratedData
			( genAutHTMLhead(conceptMap) );
			headerExists = true;
		} else {
			htmlheadPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
		}

		String footer = conceptMap.getFooterText();
		boolean footerExists = false;

		if ( null != footer ) {
			htmlfootPartWriterData.setGeneratedData
			( genAutHTMLfoot(conceptMap) );
			footerExists = true;
		} else {
			htmlfootPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
		}

		// The frame index is needed only when a header or footer frame exists; with both texts
		// null it gets a DeleteResourcePart, otherwise genAutHTMLindex is told which frames to
		// include.
		if ( ( null == header ) && ( null == footer ) ) {
			htmlindexPartWriterData.setGeneratedData
			( new DeleteResourcePart() );
		} else {
			htmlindexPartWriterData.setGeneratedData
			( genAutHTMLindex
					( conceptMap, headerExists,
							footerExists ) );
		}


		results.add( 0, htmltextPartWriterData );
		results.add( 1, htmljpegPartWriterData );
		results.add( 2, htmlindexPartWriterData );
		results.add( 3, htmlheadPartWriterData );
		results.add( 4, htmlfootPartWriterData );

		return results;
	}

	/**
	 * Rewrites links in a copied map's HTML for the destination server. The map's IdMap transient
	 * value maps old to new resource ids; for each pair, absolute links ending in the old id
	 * become an absolute link to the destination's read servlet and relative servlet links become
	 * a relative one. Returns the new bytes, or null if anything throws.
	 */
	Object updateLinks
	( ConceptMap conceptMap, CopyResourceEvt cre, byte[] htmlBuf ) {
		String logPrefix = "HTMLExportMod::updateLinks: ";

		try {
			String rawHtml = null;

			// Decoding here and encoding at the end both use the platform default charset.
			rawHtml = new String ( htmlBuf );

			// Hashtable with the mappings
			// old id -> new id for resources

			Hashtable idHashtable = (Hashtable)
			conceptMap.getTrans ("IdMap");

			// Without an id map the HTML passes through with no replacements.
			if ( ( null != idHashtable ) ) {
				ServerList serverList = ServerList.
				getServerList();

				ServerInfo dstServerInfo = serverList.
				getServerInfo(cre._dstServerId);

				Enumeration oldIdEnum = idHashtable.keys();
				while ( oldIdEnum.hasMoreElements() ) {
					ObjectId oldObjectId = (ObjectId) 
					oldIdEnum.nextElement();

					ObjectId newObjectId = (ObjectId) 
					idHashtable.get(oldObjectId);

					String oldIdStr = oldObjectId.toString();
					String newIdStr = newObjectId.toString();

					String replaceRegEx =
						"http://.*" +
						oldIdStr;

					Pattern replacePat = Pattern.compile
					( replaceRegEx );

					Matcher replaceMat = replacePat.matcher
					( rawHtml );

					// The replacement is built from the destination server's host name and web
					// server port, followed by the read servlet path, rid= and the new id.
					rawHtml = replaceMat.replaceAll
					( "http://" +
							dstServerInfo.getHostName() + 
							":" + 
							dstServerInfo.getWebserverPortNumber() + 
							"/servlet/SBReadResourceServlet?rid=" +
							newIdStr );

					// Dots in this pattern match any character, so any three characters before
					// servlet and any single separators around the servlet name and before rid=
					// match; each match becomes a link one level up to the read servlet with the
					// new id.
					replaceRegEx = 
						"...servlet.SBReadResourceServlet.rid=" +
						oldIdStr;

					replacePat = Pattern.compile ( replaceRegEx );

					replaceMat = replacePat.matcher ( rawHtml );

					rawHtml = replaceMat.replaceAll
					( "../" +
							"servlet/SBReadResourceServlet?rid=" +
							newIdStr );
				}
			}

			debugPrintln ( logPrefix + "Successfully updated " +
					"the links in the htmltext, so we don't " +
			"have to regenerate it." );

			return rawHtml.getBytes();
		} catch ( Exception e ) {
			debugPrintln ( logPrefix + "Failed to update the " +
					"links in the htmltext, so we will " +
					"have to regenerate it." );
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Reports text/html for any resource; null only if building the MIME type throws.
	 */
	public MIMEType getMIMEType ( Object resource ) {
		try {
			return new MIMEType("text/html");
		} catch (Exception e) {
			return null;
		}
	}

	public void writePart( Object resource, ResourceWriter writer) {
	}

	/**
	 * writeJPEGAut: like writeJPEG(HTMLJob, CMapComponent) but without any
	 * dialog; writes into the scratch directory.
	 */
	public File writeJPEGAut(HTMLJobAut jobA, CMapComponent _jcmapComp) {
		String mapName = "";
		String jpegName = "";
		String jpegNameHtml = "";
		String mapNameHtml = "";
		File outFile;
		try {   
			mapName =  jobA.mapNameA;

			String direct = WriteInfo.getRootScratchDirectory().toString();
			String dirAndFileName = direct + File.separator + mapName;
			jpegName = dirAndFileName;

			/* Add JPG to the filename */				
			if (!jpegName.toLowerCase().endsWith(".jpg")) 
				jpegName += ".jpg";				
			
			jpegNameHtml = jpegName;
			mapNameHtml = dirAndFileName;

			// The image is rendered by SimpleCMapComp directly from the graphical map at quality
			// 100, not by painting the given component.
			SimpleCMapComp.exportMapToImageFile(_jcmapComp.getGraphicalConceptMapRef(),		        	
					jpegName, /* jpegQuality */ 100);
			System.out.println("\n EHA :: Done Calling SimpleCMapComp.export...\n");			        

			outFile = new File(jpegName);
			jobA.jpegNameA = jpegName;
			jobA.mapNameHtmlA = mapNameHtml;
			jobA.jpegNameHtmlA = jpegNameHtml;
		} 
		catch (Exception  e) { 
			e.printStackTrace(); 
			return null;
		}
		return outFile;
	}

	public String getCmapFooter(ConceptMap cMapRef){
		// Also caches the text in the public _footer field; the result is null when the map has no
		// footer.
		_footer = cMapRef.getFooterText();
		return _footer;
	}
	
	public String getCmapHeader(ConceptMap cMapRef){
		// Also caches the text in the public _header field; the result is null when the map has no
		// header.
		_header = cMapRef.getHeaderText();
		return _header;
	}
	
	/**
	 * Builds a small page titled with the resource name and showing the header text centered in
	 * small gray type. The PrintWriter over the byte stream uses the platform default charset, and
	 * println adds one more line separator after the markup. Returns null if anything throws.
	 */
	public byte [] genAutHTMLhead(ConceptMap cMap){
		try{
			String name = cMap.getResourceInfoRef().getResourceName();
			String header = getCmapHeader(cMap);
			String out ="";				

			out = new StringBuffer().append(out).append("<HTML>").append(_endl).toString();
			out = new StringBuffer().append(out).append("     <HEAD>").append(_endl).toString();
			out = new StringBuffer().append(out).append("<TITLE>").append(name).append("</TITLE>").append(_endl).toString();
			out = new StringBuffer().append(out).append("     </HEAD>").append(_endl).toString();
			out = new StringBuffer().append(out).append("          <BODY>").append(_endl).toString();
			out = new StringBuffer().append(out).append("                <CENTER>").append(_endl).toString();
			out = new StringBuffer().append(out).append(" <Font size=\"2\" face=\"helvetica\" color=\"gray\">").append(header).append("</Font>").append(_endl).toString();
			out = new StringBuffer().append(out).append("                </CENTER>").append(_endl).toString();
			out = new StringBuffer().append(out).append("          </BODY>").append(_endl).toString();
			out = new StringBuffer().append(out).append("</HTML>").append(_endl).toString();
				ByteArrayOutputStream out2 =
				new ByteArrayOutputStream(10240); 
			PrintWriter pw = new PrintWriter(out2);

			pw.println(out);
			pw.close();
				return out2.toByteArray();
		}
		catch (Exception e){
			e.printStackTrace();
				return null;
		}
	}
	
	/**
	 * Same page shape as genAutHTMLhead, with the footer text in place of the header.
	 */
	public byte [] genAutHTMLfoot(ConceptMap cMap){
			try{
			String name = cMap.getResourceInfoRef().getResourceName();
			String footer = getCmapFooter(cMap);
			String out ="";				

			out = new StringBuffer().append(out).append("<HTML>").append(_endl).toString();
			out = new StringBuffer().append(out).append("     <HEAD>").append(_endl).toString();
			out = new StringBuffer().append(out).append("<Title>").append(name).append("</Title>").append(_endl).toString();
			out = new StringBuffer().append(out).append("     </HEAD>").append(_endl).toString();
			out = new StringBuffer().append(out).append("          <BODY>").append(_endl).toString();
			out = new StringBuffer().append(out).append("                <CENTER>").append(_endl).toString();
			out = new StringBuffer().append(out).append(" <Font size=\"2\" face=\"helvetica\" color=\"gray\">").append(footer).
			append("</Font>").append(_endl).toString();
			out = new StringBuffer().append(out).append("                </CENTER>").append(_endl).toString();
			out = new StringBuffer().append(out).append("          </BODY>").append(_endl).toString();
			out = new StringBuffer().append(out).append("</HTML>").append(_endl).toString();

			ByteArrayOutputStream out2 =
				new ByteArrayOutputStream(10240);
			PrintWriter pw = new PrintWriter(out2);

			pw.println(out);
			pw.close();
			return out2.toByteArray();
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Builds a frameset page stacking up to three frames served by the read servlet for this
	 * resource id: header, map page and footer. Header and footer rows are a fixed 28 pixels and
	 * the map takes the rest; only the map frame scrolls.
	 */
	public byte [] genAutHTMLindex(ConceptMap cMap, boolean header,
			boolean footer){
		try{
			CMapComponent _jcmapComp = new CMapComponent ((GraphicalConceptMap)cMap.getSelectedGraphicalRepRef());
			String rid= cMap.getResourceInfoRef().getResourceId().toString();                  
			String name = cMap.getResourceInfoRef().getResourceName();                 
			// Frame sources are relative servlet links one level up, with partName choosing
			// htmlhead, htmltext or htmlfoot for this resource id.
			String sname = "../servlet/SBReadResourceServlet?rid="+rid +"&partName=";
			String hname = sname +"htmltext";
			String bname = sname +"htmlhead";
			String fname = sname +"htmlfoot";

			String out ="";
			out = new StringBuffer().append(out).append("<HTML>").append(_endl).toString();
			out = new StringBuffer().append(out).append("<Title>").append(name).append("</Title>").append(_endl).toString();
			
			// Row spec: both flags give 28,*,28; no footer gives 28,*; a footer without a header
			// gives *,28. getData never calls this with both false, which would give 28,* with
			// only the map frame.
			if (header && footer)
				out = new StringBuffer().append(out).append("  <FRAMESET rows=\"28,*,28\">").append(_endl).toString();
			else if (!footer)
				out = new StringBuffer().append(out).append("  <FRAMESET rows=\"28,*\">").append(_endl).toString();   
			else
				out = new StringBuffer().append(out).append("  <FRAMESET rows=\"*,28\">").append(_endl).toString();   
			// Create the frames
			if (header){
				// The header frame comes first so it matches the first 28-pixel row.
				out = new StringBuffer().append(out).append("  <frame NORESIZE    = \"noresize\" ").append(_endl).toString();
				out = new StringBuffer().append(out).append("         SCROLLING   = \"no\" ").append(_endl).toString();                 
				out = new StringBuffer().append(out).append("         FRAMEBORDER = \"0\"").append(_endl).toString();                 
				out = new StringBuffer().append(out).append("         MARGINWIDTH = \"0\" ").append(_endl).toString();                 
				out = new StringBuffer().append(out).append("         MARGINHEIGHT = \"0\" ").append(_endl).toString();                 
				out = new StringBuffer().append(out).append("         SRC          = \"").append(bname).append("\"").append(">").append(_endl).toString();
			}
			// The map frame is always written, between the optional header and footer frames.
			out = new StringBuffer().append(out).append("  <frame NORESIZE    = \"noresize\" ").append(_endl).toString();
			out = new StringBuffer().append(out).append("         SCROLLING   = \"yes\" ").append(_endl).toString();
			out = new StringBuffer().append(out).append("         FRAMEBORDER = \"0\"").append(_endl).toString();                 
			out = new StringBuffer().append(out).append("         MARGINWIDTH = \"0\" ").append(_endl).toString();                 
			out = new StringBuffer().append(out).append("         MARGINHEIGHT = \"0\" ").append(_endl).toString();                 
			out = new StringBuffer().append(out).append("         SRC          = \"").append(hname).append("\"").append(">").append(_endl).toString();
			if (footer){
				out = new StringBuffer().append(out).append("  <frame NORESIZE    = \"noresize\" ").append(_endl).toString();
				out = new StringBuffer().append(out).append("         SCROLLING   = \"no\" ").append(_endl).toString();           
				out = new StringBuffer().append(out).append("         FRAMEBORDER = \"0\"").append(_endl).toString();           
				out = new StringBuffer().append(out).append("         MARGINWIDTH = \"0\" ").append(_endl).toString();           
				out = new StringBuffer().append(out).append("         MARGINHEIGHT = \"0\" ").append(_endl).toString();           
				out = new StringBuffer().append(out).append("         SRC          = \"").append(fname).append("\"").append(">").append(_endl).toString();
			}           
			out = new StringBuffer().append(out).append("  </FRAMESET>").append(_endl).toString();
			
			// adding the tail of the html doc
			out = new StringBuffer().append(out).append("</HTML>").append(_endl).toString();

			ByteArrayOutputStream out2 =
				new ByteArrayOutputStream(10240);
			PrintWriter pw = new PrintWriter(out2);
			pw.println(out);
			pw.close();
			return out2.toByteArray();
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Server-side HTML part: creates a fresh job for the map's selected graphical representation,
	 * stores it in _jobA for genAutHTMLjpeg, fills the meta texts and image map, then returns
	 * writeHTMLAut's bytes, or null.
	 */
	public byte [] genAutHTML(ConceptMap cMap){
		CMapComponent _jcmapComp = new CMapComponent((GraphicalConceptMap)cMap.getSelectedGraphicalRepRef());
		_jobA = new HTMLJobAut(cMap, _jcmapComp);
		getHtmlMetaTagsAut(_jobA, cMap);
		getImageMapAut(_jobA, cMap);
		return writeHTMLAut(_jobA);
	}
	/**
	 * Server-side JPEG part: it needs _jobA from a preceding genAutHTML call for the file names;
	 * the temporary SimpleCMapComp is rendered before the JPEG is written and its computed data
	 * cleaned up afterwards.
	 */
	public File genAutHTMLjpeg(ConceptMap cMap){
		CMapComponent _jcmapComp = new CMapComponent((GraphicalConceptMap)cMap.getSelectedGraphicalRepRef());
		// this render the map
		SimpleCMapComp temp = new SimpleCMapComp ((GraphicalConceptMap)cMap.getSelectedGraphicalRepRef());        
		temp.redrawMap();
		//get the file
		File ret =(writeJPEGAut(_jobA, _jcmapComp));
		temp.cleanUpComputedData();
		return ret;
	}

	// getting the serverId, To get the Name:Port Info.
	public String getNameServerPort(ObjectId resServId)
		{
		// Returns the server's URL followed by the read servlet path and rid=, ready for a
		// resource id to be appended; an unknown server yields an empty string, so callers then
		// produce a bare id.
		ServerList serverList = ServerList.getServerList();
		ServerInfo servInfo = serverList.getServerInfo(resServId);
		String servURL ="";
		String urlInfo ="";
		if (servInfo != null) {
			servURL = servInfo.getServerURL();
			urlInfo = servURL + "/servlet/SBReadResourceServlet?rid=";           		
		} 
		return urlInfo;
	}

	/**
	 * Server-side image map: like getImageMap, but popup rows link to each resource on its own
	 * server through getNameServerPort instead of copying files, text is passed through
	 * escapeHtml, and positions come from a fresh SimpleCMapComp converted to component space.
	 * Results go to jobA.imageMapA and jobA.divListA for writeHTMLAut.
	 */
	public void getImageMapAut(HTMLJobAut jobA, ConceptMap cMap) {
		String tag = "";
		String imageMap = "";
		String unescapable = "";
		String popUp = "";
		String resourcePath = "";

		GraphicalConceptMap gCMap = (GraphicalConceptMap)cMap.getSelectedGraphicalRepRef();
		SimpleCMapComp temp = new SimpleCMapComp(gCMap);
		CMapComponent _jcmapComp = jobA.cMapCompA;
		temp.redrawMap();

		// Both checks report through Exiting.exitWithMessage; a null component also skips the log
		// line that prints map name and id.
		if (jobA.gCMapA == null) {
			Exiting.exitWithMessage("HTMLExportMod::getImageMapAut: " + 
			"\n>**** EHA :: Didn't expect jobA.gCMap to be NULL.\n");
		}
		if (jobA.cMapCompA == null) {
			Exiting.exitWithMessage("HTMLExportMod::getImageMapAut: " + 
			"\n>**** EHA :: Didn't expect jobA.cmapCompA to be null.\n");
		} 
		else{
			System.out.println("\n>**** EHA :: The mapNameA is: " + 
					jobA.mapNameA + 
					" The mapId is: " +
					cMap.getResourceInfoRef().getResourceId().toString() +
			"\n\n");
		}

		ResourceInfo resInfo = cMap.getResourceInfoRef();
		ObjectId resServId    = resInfo.getCachedServerId();
		ObjectId resProId     = resInfo.getCachedProjectId();
		jobA.imageMapNameA = jobA.mapNameA;

		// Named after mapNameA, which writeHTMLAut also uses for the image's USEMAP.
		imageMap =  new StringBuffer()
		.append("<map name=\"").append(jobA.mapNameA).append("\">").append(_endl)
		.toString();   
		// handling Linking Phrases
		Enumeration linkPhraseRefs = cMap.getLinkingPhraseRefs();
		while (linkPhraseRefs.hasMoreElements())  {
			LinkingPhrase lp= (LinkingPhrase)linkPhraseRefs.nextElement();
			String nick = prepString(lp.getId().toString());
			leaveNumbers(nick);
			//handling the Resource groups and adds the resource Path, to each media
			Enumeration resGroups= lp.getResourceGroupRefs();
			while(resGroups.hasMoreElements()){
				ResourceGroup resGroup = (ResourceGroup)resGroups.nextElement();
				Enumeration grResGroups = resGroup.getGraphicalRepRefs();
				while(grResGroups.hasMoreElements()){
					GraphicalResourceGroup grMediaGroup = (GraphicalResourceGroup)grResGroups.nextElement();	

					DrawingContext dc = temp.getDrawingContext();
					// Bounds read with the temporary component's drawing context are converted
					// from map space to that component's pixel space.
					Rectangle r = temp.convertFromMapToComponentSpace(grMediaGroup.getBounds (dc));

					int xi = r.x;
					int yi = r.y;
					int xf = xi + r.width;
					int yf = yi + r.height;

					unescapable = nick +"I" + grMediaGroup.getIconName().substring(3);
					//handling periods in filename for javascript
					int index = unescapable.indexOf("/");
					if(index != -1) {
						String directoryName = unescapable.substring(0, index);
						String filename = unescapable.substring(index + 1);
						resourcePath = directoryName + "I" + filename;
					} else { resourcePath = unescapable; }
					
					tag = "";
					tag =  new StringBuffer().append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();
					// For the media hrefs.                	
					tag = new StringBuffer().append(tag).append("        href=\"").append(resourcePath).append("\"").append(_endl).toString();
					tag = new StringBuffer().append(tag).append("        onClick=\"popUpEvt(event,'").append(resourcePath).
					append("'); return false;\"").append(_endl).toString();
					imageMap = new StringBuffer().append(tag).append("        coords=\"").append(xi).append(",").
					append(yi).append(",").append(xf).append(",").append(yf).append("\">").append(_endl).toString();
					// popUp contains the descriptive labels 
					// and original resource links for the media
					popUp = new StringBuffer().append(popUp).append("<div id=\"").append(resourcePath).append("\" ").toString();
					popUp = new StringBuffer().append(popUp).append("style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; "
							+"left: 0; top: 0;\">").toString();
					popUp = new StringBuffer().append(popUp).append(_endl).toString();
					popUp = new StringBuffer().append(popUp).append("  <table border=1 cellpadding=1 cellspacing=0 "
							+"bgcolor=\"#dddddd\">").append(_endl).toString();  //Versions of the media.

					ResourceGroup rg = grMediaGroup.getResourceGroupRef();
					Enumeration resLinks = rg.getResourceLinkRefs();
					String mediaTitle = "";
					String mediaCode = "";
					String mediaDesc = "";
					while(resLinks.hasMoreElements()) {
						ResourceLink rl = (ResourceLink)resLinks.nextElement();
					
						ResourceReference resRef = rl.getResourceReferenceRef();
						resServId = resRef.getServerId();
						resProId = resRef.getProjectId();
						ObjectId resId = resRef.getResourceId();
						if ((resServId == resInfo.getCachedServerId())&& (resProId == resInfo.getCachedProjectId())){
							System.out.println("\n>****** EHA :: " +
							" The resource is IN THE SAME Server of the Cmap");
							resServId = resInfo.getCachedServerId();
							resProId = resInfo.getCachedProjectId();
						}
						// The title only decides the link suffix: titles ending in .url get
						// urlRedirect, titles ending in .cmap get urlSuffix, and all others get
						// none.
						mediaTitle = rl.getCachedResourceName();

						//Getting the file Extension normalized                       		
						mediaTitle = mediaTitle + MIMETypeFileInfoMapper.getFileExtension(rl.getCachedResourceMIMEType());
						mediaDesc = rl.getResourceDescription();
						String linkSuffix = "";

						if( mediaTitle == null && rl.getCachedResourceMIMEType() == null){								
							tag =  new StringBuffer().append(popUp).append("    <tr>").append(_endl).toString();
							tag =  new StringBuffer().append(tag)
							.append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
							tag =  new StringBuffer().append(tag)
							.append("      ").append(escapeHtml(rl.getResourceName())).append(": Not Found").append(_endl).toString();
							tag =  new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
							tag =  new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
							popUp = tag;
							continue;
						}
						// For a URL type resource, check the extension.
						else if ( mediaTitle.endsWith(".url") ){
							linkSuffix = urlRedirect;
						
						}
						// For a cmap type resource, check the extension.
						else if ( mediaTitle.endsWith(".cmap") ){
							linkSuffix = urlSuffix;
						
						}

						//getting the file type -> image/video/audio/other
						//we assign a code for each following the convention:
						// media=0 , video=1, text=2, audio=3 , other=4
						String mediaType=""; 
						try 
						{
							// A runtime error while building a row, for example a link without a
							// MIME type, is printed and that link gets no row.
							mediaType = rl.getCachedResourceMIMEType().getMajorType();
							if(mediaType.equals("image"))
								mediaCode="0";
							else if (mediaType.equals("video"))
								mediaCode="1";
							else if ( mediaType.equals("text") || mediaType.equals("x-unknown") )
								mediaCode="2";
							else if (mediaType.equals("audio"))
								mediaCode="3";
							else 
								mediaCode="4";               		
							try 
							{      
								//FORMAT THE RESOURCE LINK                      		
								//this gets the resource tree with the different versions
								String _servURL =getNameServerPort(resServId);

								// Each row links to the resource on its own server: prefix,
								// resource id, then the suffix, so a prefix ending rid=, id X and
								// a .cmap title give a link ending rid=X&partName=htmltext.
								// Description and name are escaped.
								tag = popUp;
								tag = new StringBuffer().append(tag).append("    <tr>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" "
										+"size=2>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      <a href=\"").append(_servURL+resId.toString()).
								append(linkSuffix).append("\" TITLE=\"").append(escapeHtml(mediaDesc)).append("\">").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      ").append(escapeHtml(rl.getResourceName())).append(_endl).toString(); 
								tag = new StringBuffer().append(tag).append("      </a>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
								popUp = tag;
							}						
							catch (Exception ex) { ex.printStackTrace(); }					
						}catch(RuntimeException e) 
						{
							e.printStackTrace();
						}                            	
					}
					tag =  new StringBuffer().append(popUp).append("  </table>").append(_endl).toString();
					tag =  new StringBuffer().append(tag).append("</div>").append(_endl).toString();
					popUp = tag;
				}
			}
		}			
		Enumeration concRefs = cMap.getConceptRefs();
		while (concRefs.hasMoreElements())  {
			Concept concept= (Concept) concRefs.nextElement();
			String nick = prepString(concept.getId().toString());
			leaveNumbers(nick);

			if (concept.hasShortCut()) {
				try {
					ResourceLink resSC = concept.getShortcut();
					GraphicalConcept gcSC = (GraphicalConcept)concept.getGraphicalRepRef(gCMap.getId());
					DrawingContext dc = temp.getDrawingContext();	            		
					// Shortcut bounds are converted to component space and then also shifted by
					// the drawing context translation.
					Rectangle shortcutR = temp.convertFromMapToComponentSpace(gcSC.getShortcutBounds (dc));
					String _servURL =getNameServerPort(resSC.getResourceReferenceRef().getServerId());                            		
					int shortcutxi = (int) (shortcutR.x + dc.dTransX);
					int shortcutyi = (int) (shortcutR.y + dc.dTransY);
					int shortcutxf = shortcutxi + shortcutR.width;
					int shortcutyf = shortcutyi + shortcutR.height;
					// A shortcut links to the target map's htmltext part on the target's own
					// server.
					tag = _servURL+resSC.getResourceReferenceRef().getResourceId().toString()+"&partName=htmltext";

					String scRDesc = escapeHtml(resSC.getResourceDescription()) + " ";
					imageMap =  new StringBuffer().append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();
					//For making the shortcut redirect to a different html page and not to a media resource
					imageMap =  new StringBuffer().append(imageMap).append("        href=\"").append(tag).append("\" TITLE=\"").
					append(scRDesc).append("\"").append(_endl).
					toString();
					imageMap =  new StringBuffer().append(imageMap).append("        onClick=\"popUpEvt(event,'").append(tag).
					append("'); return false;\"").append(_endl).toString();
					imageMap =  new StringBuffer().append(imageMap).append("        coords=\"").append(shortcutxi).
					append(",").append(shortcutyi).append(",").append(shortcutxf).append(",").append(shortcutyf).
					append("\">").append(_endl).toString();
				}
				catch (ItemNotFoundXcp xcp) {
					xcp.printStackTrace();
				}						
			}
			//adding concept resources                	
			Enumeration resGroups= concept.getResourceGroupRefs();
			while(resGroups.hasMoreElements()){
				ResourceGroup resGroup = (ResourceGroup)resGroups.nextElement();
				Enumeration grResGroups = resGroup.getGraphicalRepRefs();
				while(grResGroups.hasMoreElements()){
					GraphicalResourceGroup grMediaGroup = (GraphicalResourceGroup)grResGroups.nextElement();
					
					DrawingContext dc = temp.getDrawingContext();
					// Same conversion to component space as for linking-phrase icons.
					Rectangle r = temp.convertFromMapToComponentSpace(grMediaGroup.getBounds (dc));
					
					int xi = r.x;
					int yi = r.y;
					int xf = xi + r.width;
					int yf = yi + r.height;

					unescapable = nick +"I" + grMediaGroup.getIconName().substring(3);
					int index = unescapable.indexOf("/");
					if(index != -1) { 
						String directoryName = unescapable.substring(0, index);
						String filename = unescapable.substring(index + 1);
						resourcePath = directoryName + "I" + filename;
					}
					else { resourcePath = unescapable; }

					tag = "";
					tag =  new StringBuffer().append(imageMap).append("  <area shape=\"rect\"").append(_endl).toString();
					tag = new StringBuffer().append(tag).append("        href=\"").append(resourcePath).append("\"").append(_endl).toString();
					tag = new StringBuffer().append(tag).append("        onClick=\"popUpEvt(event,'").append(resourcePath).append("'); return false;\"").append(_endl).toString();
					imageMap = new StringBuffer().append(tag).append("        coords=\"").append(xi).append(",").
					append(yi).append(",").append(xf).append(",").append(yf).append("\">").append(_endl).toString();
					popUp = new StringBuffer().append(popUp).append("<div id=\"").append(resourcePath).append("\" ").toString();
					popUp = new StringBuffer().append(popUp).append("style=\"POSITION: absolute; Z-INDEX: 20; "
							+"VISIBILITY: hidden; left: 0; top: 0;\">").toString();
					popUp = new StringBuffer().append(popUp).append(_endl).toString();
					popUp = new StringBuffer().append(popUp).append("  <table border=1 cellpadding=1 cellspacing=0 "
							+"bgcolor=\"#dddddd\">").append(_endl).toString();  //Versions of the media.

					ResourceGroup rg = grMediaGroup.getResourceGroupRef();
					Enumeration resLinks = rg.getResourceLinkRefs();
					String mediaTitle = "";String mediaCode = "";String mediaDesc = "";
					// Same row rules as for linking-phrase resources: one row per link, on the
					// resource's own server, with the suffix chosen from the title.
					while(resLinks.hasMoreElements()) {
						ResourceLink rl = (ResourceLink)resLinks.nextElement();
						ResourceReference resRef = rl.getResourceReferenceRef();
						resServId = resRef.getServerId();
						resProId = resRef.getProjectId();
						ObjectId resId = resRef.getResourceId();
						if ((resServId == resInfo.getCachedServerId())&&(resProId==resInfo.getCachedProjectId())){
							System.out.println("\n>****** EHA :: " +
							" The resource is IN THE SAME Server of the Cmap");
							resServId = resInfo.getCachedServerId();
							resProId = resInfo.getCachedProjectId();
						}
						
						mediaTitle = rl.getCachedResourceName();
						
						mediaTitle = mediaTitle + MIMETypeFileInfoMapper.getFileExtension(rl.getCachedResourceMIMEType());
						mediaDesc = rl.getResourceDescription();
						String linkSuffix = "";

						if( mediaTitle == null && rl.getCachedResourceMIMEType() == null){
							tag =  new StringBuffer().append(popUp).append("    <tr>").append(_endl).toString();
							tag =  new StringBuffer().append(tag)
							.append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").append(_endl).toString();
							tag =  new StringBuffer().append(tag)
							.append("      ").append(escapeHtml(rl.getResourceName())).append(": Not Found").append(_endl).toString();
							tag =  new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
							tag =  new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
							popUp = tag;
							continue;
						}
						// For a URL type resource, check the extension.
						else if ( mediaTitle.endsWith(".url") ){
							linkSuffix = urlRedirect;
						}
						// For a cmap type resource, check the extension.
						else if ( mediaTitle.endsWith(".cmap") ){
							linkSuffix = urlSuffix;                                    			
						}
						//getting the file type -> image/video/audio/other
						//we assign a code for each following the convention:
						// media=0 , video=1, text=2, audio=3 , other=4
						String mediaType="";
						try 
						{
							mediaType = rl.getCachedResourceMIMEType().getMajorType();                				
							if(mediaType.equals("image"))
								mediaCode="0";
							else if (mediaType.equals("video"))
								mediaCode="1";
							else if (mediaType.equals("text") || mediaType.equals("x-unknown"))
								mediaCode="2";
							else if (mediaType.equals("audio"))
								mediaCode="3";
							else
							mediaCode="4";                		
							try 
							{
								// This gets the resource tree with the different versions
								String _servURL = getNameServerPort(resServId);
								tag = popUp;
								tag = new StringBuffer().append(tag).append("    <tr>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      <td nowrap><font face=\"Geneva, Arial\" size=2>").
								append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      <a href=\"").append(_servURL+resId.toString()).
								append(linkSuffix).append("\" TITLE=\"").append(escapeHtml(mediaDesc)).append("\">").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      ").append(escapeHtml(rl.getResourceName())).append(_endl).toString();  
								tag = new StringBuffer().append(tag).append("      </a>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("      </td>").append(_endl).toString();
								tag = new StringBuffer().append(tag).append("    </tr>").append(_endl).toString(); 
								popUp = tag;
							}						
							catch (Exception ex) { ex.printStackTrace(); }					
						}catch(RuntimeException e) 
						{
							e.printStackTrace();
						}                            	
					}
					tag =  new StringBuffer().append(popUp).append("  </table>").append(_endl).toString();
					tag =  new StringBuffer().append(tag).append("</div>").append(_endl).toString();
					popUp = tag;
				}
			}
		}             
		// Closes the map and stores both strings on the job for writeHTMLAut.
		tag =  new StringBuffer().append(imageMap).append("</map>").append(_endl).toString();

		jobA.imageMapA = tag;
		jobA.divListA = popUp;
	}

	/**
	 * Assembles the server-side page into UTF-8 bytes: links are relative to the read servlet one
	 * level up, the title joins mapNameA and cmapFQ, and the meta texts, inlined viewer script,
	 * image map, image, logo table and popup divs follow. Returns null on failure.
	 */
	public byte [] writeHTMLAut(HTMLJobAut jobA) {
		try {    
			ByteArrayOutputStream out2 =
				new ByteArrayOutputStream(10240); 
			PrintWriter out = new PrintWriter
			(new OutputStreamWriter(out2,"UTF8"));

			// For cmaprId X the image source is the servlet path with rid=X&partName=htmljpeg,
			// also stored in jpegNameHtmlA.
			String rid= ("../servlet/SBReadResourceServlet?rid="+jobA.cmaprId);
			String jpegName = rid + "&partName=htmljpeg";
			jobA.jpegNameHtmlA = jpegName;

			String mapTitle = jobA.mapNameA;
			String mapFQName = jobA.cmapFQ;
			
			// Line breaks in the full name become spaces; name Trip with full name Maps/Trip gives
			// the title Trip - Maps/Trip, while a name already ending in Maps/Trip is kept as it
			// is.
			if (mapFQName != null && mapFQName.length() > 0) {
				// get rid of all the line feed chars
				mapFQName = mapFQName.
				replaceAll("\r\n",
				" ");
				mapFQName = mapFQName.
				replaceAll("\n",
				" ");
				if (!mapTitle.endsWith(mapFQName)) {
					mapTitle = mapTitle + " - " + mapFQName;
				}
			}                
			out.println("<HTML>");
			out.println("<HEAD>");

			// TITLE
			out.println("  <TITLE>" + mapTitle + " </TITLE>");

			// meta tags
			out.println("  <meta NAME = \"GENERATOR\"          CONTENT = \"ACME CmapTools vr. 4.12\">");

			out.println("  <meta NAME = \"KEYWORDS\"           CONTENT = \"" 
					+ jobA.listConceptsA + "\">");

			out.println("  <meta NAME = \"DESCRIPTION\"        CONTENT = \""
					+ jobA.listPropositionsA + "\">");

			out.println("  <meta NAME = \"AUTHOR\"             CONTENT = \"ACME CmapTools\">");
			out.println("  <meta HTTP-EQUIV = \"Content-Type\" CONTENT = \"text/html; charset = UTF-8\">");

			out.println("  <script LANGUAGE=\"JavaScript1.2\">");
			out.println("  <!--");
			out.println(ImageLoader.returnStringData
					(this.getClass().getResource("resources/viewer.js")));
			out.println("  //-->");
			out.println("  </script>");
			out.println("</HEAD>");
			out.println("<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\">");

		    out.println(ImageLoader.returnStringData
					(this.getClass().getResource("resources/noscript.html")));
			out.println(jobA.listPropositionsA);
			out.println();
			out.println("</noscript>");
			out.println();

			out.println(jobA.imageMapA);

			out.println("<center>");
			out.println("  <table width=* height=* cellpadding=0 cellspacing=0 border=0>");
			out.println("    <tr>");
			out.println("      <td valign=center align=center>");

			// USEMAP refers to the map named after mapNameA in getImageMapAut.
			out.println("      <img USEMAP=\"#" + jobA.mapNameA+"\"");
			out.println("           SRC=\"" + jpegName + "\"");
			out.println("           ALIGN=middle");
			out.println("           BORDER=0");
			out.println("           onClick=popDown();>");
			out.println("    </tr> ");
			out.println("    <tr> ");
			out.println("       <td valign=top align=right>");
			out.println("       <table cellpadding=0 cellspacing=0 border=0>");
			out.println("\t<tr> ");
			out.println("              <td align=right valign=middle>");
			// A second image map makes the whole 210 by 50 logo a single clickable area that opens
			// a fixed address through openResource.
			out.println("                 <map name=\"CMapToolsTrademark\"> ");
			out.println("                     <area shape=\"rect\" ");
			out.println("                           href=\"http://cmaps.example/\" ");
			out.println("                            onClick=\"openResource(event,'http://cmaps.example/', 0, 2); return false;\"");
			out.println("                           coords=\"1,1,210,50\"> ");
			out.println("                  </map>");
			out.println(" \t<tr>");
			out.println(" \t  <td ALIGN=right VALIGN=middle>");
			out.println("           <img USEMAP=\"#CMapToolsTrademark\"");
			// The logo image is requested from the read servlet with getLogo rather than stored as
			// a part of this map.
			out.println("   SRC=../servlet/SBReadResourceServlet?getLogo");
			out.println("\" ALT=\"ACME CmapTools Trademark\" width=\"210\" height=\"50\" ");
			out.println("                ALIGN=middle");
			out.println("                BORDER=0>");
			out.println(" \t   </td>");
			out.println(" \t     <td valign=middle>");			        		 
			out.println("          </td>");
			out.println(" \t</tr>");
			out.println("       </table>");
			out.println("    </td> ");
			out.println("  </tr> ");
			out.println(" </table>");
			out.println("</center> ");
			out.println("</BODY> ");
			out.println("</HTML> ");

			// The popup divs are printed after the closing tags.
			out.println(jobA.divListA);

			// Closing the writer flushes the UTF-8 encoder into the byte stream; taking the bytes
			// before this would lose buffered output.
			out.close();

	
			return out2.toByteArray();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	// escapes markup and quote characters for use in HTML text and attributes
	private static String escapeHtml(String s) {
		// Replaces & first, so the entities added by the later replacements are not escaped again:
		// a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null passes through as null.
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	// replaces every character that is not an ASCII letter or digit with 'I'
	private String prepString(String s) {    	
		// Tests each character against the ASCII codes of lowercase letters (97 to 122), uppercase
		// letters (65 to 90) and digits (48 to 57) and replaces everything else with I, keeping
		// the length, so 1a-B2 becomes 1aIB2.
		StringBuffer plainS = new StringBuffer(s);    		    	 
		for (int i=0;i<plainS.length();i++) {
			byte symbol = (byte) plainS.charAt(i);    			
			if( ((symbol >= 97 ) && (symbol <= 122))
					|| ((symbol >= 65 ) && (symbol <= 90))
					|| ((symbol >= 49 ) && (symbol <= 57)
					|| (symbol == 48)))
			{}
			else
				plainS.setCharAt(i, 'I');
		}
		return plainS.toString();
	}

}

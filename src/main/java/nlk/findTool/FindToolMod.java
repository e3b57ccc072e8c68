/*
 * Adds Find and Find Next to the Edit menu of concept map windows and searches the labels of a
 * map's concepts and linking phrases for text. The menu and window handlers record which window is
 * in use and call one of the doFind overloads. Those overloads collect matches through nodeFinder
 * and show one match with visitFoundNode, which centres the view on it and selects the matches.
 * The matches, the search text and the index of the match being shown are kept in fields that the
 * next Find Next reads, so the handlers are synchronized around that shared state.
 */
package nlk.findTool;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.stopwords.StopWords;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

public class FindToolMod extends CoreCnt implements Module {

    /**
     * Values for the findNext argument of doFind: FIND_NEXT stops at the first match, and FIND_ALL
     * collects every match.
     */
    public static final boolean FIND_NEXT = true;
    public static final boolean FIND_ALL = false;
    protected Core _core;

    /**
     * Set by the constructor, so getFindToolMod returns the most recently built instance and null
     * before any is built.
     */
    private static FindToolMod _mod = null;

    private String _modName;

    private String _modInfo;

    private String _version;

    private String _description;

    private String _authorEmailAddress;

    protected CMapComponent _cmapComp;

    protected GraphicalConceptMap _gcmap;

    protected ObjectId _gcmapid;

    protected CMapWnd _cmapWindow;

    protected ConceptMap _cmap;

    protected FindToolDlg _findDialog;

    protected String _textToFind = "";

    /**
     * Must stay above EDIT, FIND and FIND_NXT_MITEM, because static initializers run in textual
     * order and those fields call intl, which reads _i18n.
     */
    protected static i18nWrapper	_i18n =
	new i18nWrapper("nlk.findTool.encodings.FindToolMod");

    /**
     * Non-null only after findAll(CMapComponent, String), which puts the parsed terms here. While
     * it is set, nodeFinder matches each term separately and doFind(boolean) cycles through the
     * earlier matches instead of searching again.
     */
    private Vector _textToFindVector;

    /**
     * Index into _foundNodes of the match that visitFoundNode shows.
     */
    private int _visitingFoundNode = 0;

    private Vector _foundNodes = null;

    protected static String
	intl(String stringToFetch) {
	return _i18n.getstr(stringToFetch);
    }

    protected static String
	EDIT = intl("Edit");
    protected static String 
	FIND = intl("Find");
    protected static String
	FIND_NXT_MITEM = intl("Find_Next");
	
    public
	FindToolMod()
    {
	_mod = this;
	_modInfo = "Find Tool Module";
	_modName = "FindToolMod: ";
	_version = "$Revision: 1.35 $";
	_description = "Provides a 'Find' tool for CMaps";
	_authorEmailAddress = "findtool-dev@maintainers.example";
    }

    public void
	initialize(Core core)
    throws Exception
    {
	if( core == null )
	    throw new NullPointerException("core");

	_core = core;
	// The first dialog has no parent frame. CMapWndActivatedEvtHandler swaps it for one owned by
	// the active window.
	_findDialog = new FindToolDlg( (JFrame) null,  this );
    }

    public String
	getName()
    {
	return _modInfo;
    }

    public String
	getVersion()
    {
	return _version;
    }

    public String
	getDescription()
    {
	return _modInfo;
    }

    public void
	registerDSTypes()
    throws Exception
    {
    }

    public void
	registerPopupTypes()
    throws Exception
    {
    }

    public static FindToolMod
	getFindToolMod()
    {
	return _mod;
    }

    public void
	addMenus()
    throws Exception
    {
	MenuParams mp;
	MenuItemParams mip;
	MenuSeparatorParams msp;

	// we must add an 'Edit' menu to the CMapWnd before trying to add
	// items to it
	try {
	    mp = new MenuParams(EDIT, 1000, KeyEvent.VK_E);
	    _core.addWndMenu(this, "CMapWnd", "Edit", mp);
	}
	catch(Exception xcp) {
	    msg("Edit menu already created in CMapWnd");
	}
	msp = new MenuSeparatorParams(29999);
	_core.addWndMenuItem(this, "CMapWnd", "Edit/-preFind-", msp);

	// The shortcuts are F for Find and G for Find Next, both with the platform's menu modifier
	// from SysUtils.metaMask.
	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F, SysUtils.metaMask());
	mip = new MenuItemParams(FIND + "...",
				 30000,
				 ks);
	_core.addWndMenuItem(this, "CMapWnd", "Edit/" + FIND + "...", mip);

	KeyStroke ksNxt = KeyStroke.getKeyStroke(KeyEvent.VK_G, SysUtils.metaMask());
	mip = new MenuItemParams(FIND_NXT_MITEM,
				 30050,
				 ksNxt);
	_core.addWndMenuItem(this, "CMapWnd", "Edit/" + FIND_NXT_MITEM, mip);
    }

    public void
	addEvtHandlers()
    throws Exception
    {
	int posLevel = 17;
	    
	// Handlers are named by strings, so these strings must keep matching the public handler
	// methods below.
	_core.registerForWndMenuItemEvt(
	    this, "CMapWnd", "Edit/" + FIND + "...",
	    new MenuItemChosenEvt(), this, "FindMenuItemHandler",
	    posLevel);
		
	_core.registerForWndMenuItemEvt(
	    this, "CMapWnd", "Edit/" + FIND_NXT_MITEM,
	    new MenuItemChosenEvt(), this, "FindNextMenuItemHandler",
	    posLevel);

	_core.registerForWndEvt(this,
				"CMapWnd",
				new WndClosedEvt(),
				this,
				"CMapWndClosedEvtHandler",
				posLevel);

	_core.registerForWndEvt(this,
				"CMapWnd",
				new WndActivatedEvt(),
				this,
				"CMapWndActivatedEvtHandler",
				posLevel);
    }

    public void
	addDSInstances()
    throws Exception
    {
    }

    public void
	getFromCore()
    throws Exception
    {
    }

    public void
	initCompleted()
    {
    }

    public boolean
	okToTerminate()
    {
	return true;
    }

    public void
	preliminaryCleanup()
    throws Exception
    {
    }

    public void
	finalCleanup()
    {
    }

    public String
	getAuthorAddress()
    {
	return _authorEmailAddress;
    }

    public synchronized void
	FindMenuItemHandler(MenuItemChosenEvt evt)
    {
	msg("Find menu item was selected on cmap window");
	// Remembers the window the menu was chosen from, because doFind later searches that window's
	// focused map component and parents its dialogs to it.
	_cmapWindow = (CMapWnd) evt.menuContainer;

	_findDialog._findWhat.selectAll();
	_findDialog._findWhat.requestFocus();
	
	if(!_findDialog.isVisible() )
	    SysUtils.centerDialog( _findDialog,
				_cmapWindow.getDialogParentFrame() );

	// Clears the state kept from the last search, so the next Find Next searches again instead of
	// cycling through old matches.
	_textToFindVector = null;
	_foundNodes = null;
	_visitingFoundNode = 0;
	_findDialog.setVisible( true );
    }
	
    public synchronized void
	FindNextMenuItemHandler(MenuItemChosenEvt evt)
    {
	msg("Find NEXT menu item was selected on cmap window");
	_cmapWindow = (CMapWnd) evt.menuContainer;
	doFind( FIND_NEXT );
    }

    public void
	CMapWndClosedEvtHandler(WndClosedEvt evt)
    {
	msg("Running CMapWindowClosedEvtHandler ()");
	CMapWnd cw = (CMapWnd) evt._coreWnd;

	// Hides the dialog only when the closed window is the one last searched. Closing other windows
	// leaves it open.
	if ( cw.equals( _cmapWindow ) ) {
	    msg("Closing Find dialogue");
	    _findDialog.setVisible(false);
	}
    }

    /**
     * Called when a cmap window gets activated.
     * If the Find dialog is showing, it is replaced by a new dialog whose
     * parent is the newly activated cmap window, keeping location and
     * search text.
     */
    public void
	CMapWndActivatedEvtHandler(WndActivatedEvt evt)
    {
	CMapWnd cw = (CMapWnd) evt._coreWnd;

	// When the dialog is not showing, _cmapWindow keeps the old window until a menu handler next
	// sets it.
	if( cw.equals( _cmapWindow ) )
	    /* No need to recreate dialog box, since user is still working in
		previous cmap window */
	    return;

	if( _findDialog.isShowing() ) {
	    msg( "Running CMapWindowActivatedEvtHandler ()" );
	    // Location and text are copied before the old dialog is disposed, so the new dialog can
	    // take them over.
	    Point dialogLocationCopy = _findDialog.getLocation();
	    String searchTextCopy = _findDialog.getSearchText();
	    FindToolDlg newFDlg = new FindToolDlg( cw.getDialogParentFrame(), this );
	    newFDlg.setLocation( dialogLocationCopy );
	    newFDlg.setSearchText( searchTextCopy );
	    newFDlg.setVisible( _findDialog.isVisible() );
	    _findDialog.setVisible( false );
	    _findDialog.dispose();
	    _findDialog = newFDlg;
	    _cmapWindow = cw;
	}
    }

    protected EventSynchronizer
	synchronize(ModuleEvt eventToPost,
		    ModuleEvt expectedResultEvent)
    throws Exception
    {
	// Posts eventToPost and then blocks until one reply of the expected type arrives. A timeout of
	// -1 means it waits without limit, so visitFoundNode does not go on until the view has been
	// centred.
	EventSynchronizer es = new EventSynchronizer(_core, _mod);
	es.reset();
	es.addEventToPost(eventToPost);
	es.addExpectedReplyEvent(expectedResultEvent);
	es.setNrExpectedReplies(1);
	es.setTimeout(-1 /* forever */ );

	es.go( 0L /* time */, 
	       (1 | 0x10) );
	return es;
    }

    public void
	findAll(String txt)
    {
	doFind( FIND_ALL, txt );
    }

    public boolean allSpaces(String s) {
	byte[] bytes = s.getBytes();
	boolean AllSpaces = true;
	int i;

	for (i=0; i<bytes.length; ++i) {
	    if( bytes[i] != ' ' )
		AllSpaces = false;
	}
	return( AllSpaces );
    }
    
    /**
     * Splits the input on spaces, but keeps quoted text as one term with its quotes. Tracing big
     * "red car" fast gives the terms big, "red car" and fast, unless StopWords drops one of them.
     * Text after an unclosed quote is never added.
     */
    public Vector parseSearchString(String InputString) {
	StringTokenizer stringTokenizer =
	    new StringTokenizer(InputString, " \"", true);
	String s = "";

	String token;
	boolean parsingWord = false;
	boolean inQuote = false;
	Vector targetStrings = new Vector();

	while( stringTokenizer.hasMoreTokens() ) {
	    token = stringTokenizer.nextToken();
	    // Outside quotes, a word replaces s and a space only ends the word. Inside quotes, every
	    // token, spaces included, is appended to s.
	    if( !token.equals("\"") && !inQuote ) {
		if( token.equals(" ") ) {
		    parsingWord = false;
		} else {
		    s = token;
		    parsingWord = true;
		}
	    } else {
		if( token.equals("\"") ) {
		    if( inQuote ) {
			inQuote = false;
			parsingWord = true;
		    } else {
			inQuote = true;
			parsingWord = false;
		    }
		}
		s = s + token;		
	    }
	    // A term is complete when a word ends outside quotes or a closing quote arrives. It is
	    // checked against the stop words before the * + - characters become spaces and are
	    // trimmed.
	    if( parsingWord && !s.equals("") && !inQuote ) {
		/* add a vector of strings to targetStrings */
		if( !StopWords.isStopWord(s) ) {
		    s = s.replace('*', ' ');
		    s = s.replace('+', ' ');
		    s = s.replace('-', ' ');
		    s = s.trim();
		    targetStrings.add( s );
		}
		s="";
	    }
	}
	return targetStrings;
    }

    public void findAll(CMapComponent cmapComp, String txt) {
	_textToFindVector = null;
	_textToFindVector = parseSearchString(txt);
	doFind(cmapComp, FIND_ALL, txt, /*isQuiet*/ true);
    }
    
    public void
	doFind(boolean findNext)
    {
	// Cycling only happens in multi-term mode with earlier matches. With three matches and index
	// 2, the index wraps to 0. In every other case the search runs again.
	if (_textToFindVector != null && _foundNodes != null && _foundNodes.size() != 0) {
	    _visitingFoundNode = ( _visitingFoundNode + 1 ) % _foundNodes.size();
	    try {
		visitFoundNode();
	    } catch( Exception xcp ) {
		msg( "Xcp trying to find [" + _textToFind + "] in " + xcp );
	    }
	}
	else {
	    _textToFindVector = null;
	    
	    // _textToFind starts as "", so this branch reads the dialog only while it is visible.
	    // Otherwise Find Next reuses the last search text.
	    if ( _textToFind == null ||
		 (_findDialog != null && _findDialog.isVisible()) ) {
		// Lowercased because nodeFinder compares it with lowercased labels in single-text mode.
		_textToFind = _findDialog.getSearchText().toLowerCase();
		if( _textToFind.equals("") ) {
		    msg("Text to find is empty");
		    if( !_findDialog.isVisible() ) {
			msg( "Showing Find dialog for the user to enter a text to find" );
			_findDialog._findWhat.selectAll();
			_findDialog._findWhat.requestFocus();
			_findDialog.setVisible( true );
		    }
		    return;
		}
	    }
	    doFind(findNext, _textToFind);
	}
    }

    public void
	doFind(boolean findNext, String txttofind)
    {
	// Clearing the term vector puts nodeFinder in single-text mode.
	_textToFindVector = null;
	doFind(_cmapWindow.getCMapComponentInFocus(), findNext, txttofind,
	       /*isQuiet*/ false);
    }
    
    public void
	doFind(CMapComponent cmapComp, boolean findNext, String txttofind,
	       boolean isQuiet)
    {
	String rsrcName;
	_textToFind = txttofind;
	
	if( _findDialog != null )
	    _findDialog.setSearchText( txttofind );
	_cmapComp = cmapComp;
	
	// With no focused map component, it returns without changing the earlier matches. The search
	// text has already been stored, though.
	if( _cmapComp == null ) {
	    return;
	}
		
	_gcmap = _cmapComp.getGraphicalConceptMapRef();
	_gcmapid = _gcmap.getId();
	_cmap = _gcmap.getConceptMapRef();
	rsrcName = _cmap.getResourceInfoRef().getResourceName();
	msg( "Trying to find  \""+ _textToFind + "\"  in " + rsrcName);

	try {
	    // The index is reset before the new matches replace the old ones, so it never points past
	    // the new vector.
	    _visitingFoundNode = 0;
	    _foundNodes = nodeFinder(findNext);
	    if ( _foundNodes.size() > 0 ) {
		msg( "Graphical entities with that text found!!!" );
		msg( "Now posting event to center viewport on first one" );
		visitFoundNode();
	    }
	    else if( !isQuiet )
		couldNotFind( _cmapWindow.getDialogParentFrame(),
			      _textToFind, rsrcName );
	} 
	catch( Exception xcp ) {
	    msg( "Xcp trying to find [" + _textToFind + "] in " + rsrcName );
	    xcp.printStackTrace();
	    couldNotFind( _cmapWindow.getDialogParentFrame(),
			  _textToFind, rsrcName );
	}
    }

    private void
	visitFoundNode()
    throws Exception
    {
	GraphicalEntity foundGEntity =
	    (GraphicalEntity) _foundNodes.elementAt( _visitingFoundNode );
	System.out.println("visiting node "+_visitingFoundNode);
	Rectangle bds = foundGEntity.getBounds( _cmapComp.getDrawingContext() ); 
	// Centre of the bounds. For x 100 and width 40, pointx is 100 + 20 = 120.
	int pointx = bds.x + bds.width / 2; /* locate center */
	int pointy = bds.y + bds.height / 2;
	CMapCenteredViewPortEvt centeredEvt = (CMapCenteredViewPortEvt)
	    synchronize ( new CMapCenterViewPortEvt(_mod, _cmapComp,
						    pointx, pointy),
			  new CMapCenteredViewPortEvt() ).getReplyEvent();
	msg( "Centering event posted, and reply received" );
	msg( "Now posting event to select all those entities" );

	// Posts a deselect before the select, so only the found entities end up selected. _ge marks
	// which of them the cursor goes to.
	CMapDeselectAllEntitiesEvt deselectEvt = new CMapDeselectAllEntitiesEvt(_mod);
	CMapSelectVectorOfEntitiesEvt selectEvt = new CMapSelectVectorOfEntitiesEvt(_mod);
	deselectEvt._cmapComp = _cmapComp;
	selectEvt._cmapComp = _cmapComp;
	selectEvt._ge = foundGEntity; // cursor should be placed in intial node
	selectEvt._vEntities = _foundNodes;
	_core.postModuleEvt(deselectEvt);
	_core.postModuleEvt( selectEvt );
	msg( "Select event posted" );
    }

    protected Vector
	nodeFinder(boolean findNext)
    {
	Vector foundV = new Vector();
	GraphicalEntity gEntity;

	try {
	    Enumeration cEnumeration = _cmap.getConceptRefs();
	    Enumeration lEnumeration = _cmap.getLinkingPhraseRefs();

	    // Builds one list of the graphical forms, in this map, of all concepts and linking
	    // phrases. That list is then ordered by coordinates.
	    Vector allEntitiesV = new Vector( _cmap.getNumConcepts() +
					      _cmap.getNumLinkingPhrases() + 13 );

	    // Adding entities to one vector
	    while ( cEnumeration.hasMoreElements() ) {
		allEntitiesV.addElement( ((Concept)
					  cEnumeration.nextElement()).getGraphicalRepRef( _gcmapid ));
	    }

	    while ( lEnumeration.hasMoreElements() ) {
		allEntitiesV.addElement( ((LinkingPhrase)
					  lEnumeration.nextElement()).getGraphicalRepRef( _gcmapid ));
	    }

	    // the unsorted vector is reused below to hold the shifted order
	    Vector allEntitiesShiftedV = allEntitiesV;
	    allEntitiesV = GeneralUtils.sortNodesByCoords( allEntitiesV,
							   true /* ascending */,
							   1, _cmapComp.getDrawingContext() );

	    // Organizing vector
	    Enumeration itSelected = _cmapComp.getSelectedGraphicalEntitys();
 	    Entity eref;
	    GraphicalEntity geCurrentSelection = null;

	    // -- GET FIRST SELECTED NODE OR LINK IN MAP --//
	    while( itSelected.hasMoreElements() ) {
		geCurrentSelection = (GraphicalEntity) itSelected.nextElement();
		eref = geCurrentSelection.getEntityRef();
		
		if ( eref instanceof Concept || eref instanceof LinkingPhrase ) {
		    geCurrentSelection = eref.getGraphicalRepRef( _gcmapid );
		    break;
		} else {
		    geCurrentSelection = null;
		}
	    }

	    int i, j;	
	    int nrEst = allEntitiesV.size();
	    if ( geCurrentSelection != null ) {
		gEntity = (GraphicalEntity) allEntitiesV.elementAt(0);
		for (i=0; i < nrEst; i++) {
		    if (allEntitiesV.elementAt(i) ==  geCurrentSelection) {
			break;
		    }
		}
		// Rotates the order so the search starts just after the selection. For sorted A B C D with
		// B selected (i = 1), the order becomes C D A B. If the selection is not in the list, i
		// equals nrEst and the order stays as sorted.
		if( i < nrEst ) { /* found it on Vector */
		    /* Must find current selected node in list and "shift"
		       the vector to begin search from the nodes below it */
		    allEntitiesShiftedV.removeAllElements();
		    for (j=i + 1; j < nrEst; j++) {
			allEntitiesShiftedV.addElement(allEntitiesV.elementAt(j));
		    }
		    for (j=0; j <= i; j++) {
			allEntitiesShiftedV.addElement(allEntitiesV.elementAt(j));
		    }
		    allEntitiesV = allEntitiesShiftedV;
		}
	    }

	    // Searching in vector for the first occurrence(s)
	    String targetText = "";
	    for (i=0; i<nrEst; i++) {
		Concept concept;
		LinkingPhrase lp;
		Entity entit = ((GraphicalEntity)allEntitiesV.elementAt(i)).getEntityRef();

		if (entit instanceof Concept ) {
		    concept = (Concept) entit;
		    targetText = concept.getLabel();

		} else if (entit instanceof LinkingPhrase ) {
		    lp = (LinkingPhrase) entit;
		    targetText = lp.getLabel();
		}
		// In single-text mode, the first match in the rotated order is returned when findNext is
		// set. Otherwise every match is collected. Fuzzy matching is tried only when the plain
		// substring test fails.
		if ( _textToFindVector == null ) {
		    if( targetText.toLowerCase().indexOf(_textToFind) >= 0) {
			foundV.addElement(entit.getGraphicalRepRef(_gcmapid));
			if (findNext) return foundV;
		    } else {
			/* Let's try a little harder trying to find a match */
			if (GeneralUtils.fuzzyStringContains(targetText, _textToFind)) {
			    foundV.addElement(entit.getGraphicalRepRef(_gcmapid));
			    if (findNext) return foundV;
			}
		    }
		} else {
		    /* Search for all occurances of all those text targets */
		    for (int jj=0; jj < _textToFindVector.size(); jj++) {
			String textToFind = (String) _textToFindVector.elementAt(jj);
			// Quoted terms from parseSearchString lose their first and last characters, which are
			// the quotes, so the phrase is matched as written.
			if (textToFind.startsWith("\"")) {
			    textToFind = textToFind.substring( 1, textToFind.length()-1 );
			}
			if( targetText.toLowerCase().indexOf(textToFind) >= 0) {
			    foundV.addElement(entit.getGraphicalRepRef(_gcmapid));
			} else {
			    /* Let's try a little harder trying to find a match */
			    if (GeneralUtils.fuzzyStringContains(targetText, textToFind)) {
				foundV.addElement(entit.getGraphicalRepRef(_gcmapid));
			    }
			}
		    }
		}
	    }
	} catch ( Exception xcp ) {
	    msg("XCP trying to find node:");
	    xcp.printStackTrace();
	}
	return foundV;
    }

    private void
	couldNotFind(JFrame parent, String textToFind, String rsrcName)
    {
	// The message is assembled from localized pieces around the search text and the map's resource
	// name.
	JOptionPane.showMessageDialog(
	    parent,
	    intl("Could_not_find") + "  \"" + textToFind + "\"  " +
	    intl("in") + "  [" + rsrcName + "]",
	    intl("Find_Tool_Message"),
	    JOptionPane.INFORMATION_MESSAGE );
    }

    protected static void
	msg(String s)
    {
	// Every log line from this class goes to standard output with the same prefix.
	System.out.println("FindToolMod: " + s);
    }
}

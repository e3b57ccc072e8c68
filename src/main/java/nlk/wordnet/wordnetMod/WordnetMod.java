/*
 * Connects concept map windows to a dictionary and thesaurus window. As a core Module it registers
 * popup types, menu items and event handlers, and it passes itself to that window as its listener.
 * Window activation creates the window once and tracks the focused map component, and selection
 * events track the chosen concept or linking phrase. Menu choices send that entity's label to the
 * window and remember it as the looked-up entity. Words coming back from the window become posted
 * module events (add concept, modify text, select) rather than direct map changes, while close,
 * delete and text-change events keep the looked-up entity and the window's word list in step.
 */
package nlk.wordnet.wordnetMod;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Point;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapLinkingPhraseSelectedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;
import nlk.util.IconMapper;
import nlk.wordnet.wordnetWindow.WordnetEditionListener;
import nlk.wordnet.wordnetWindow.WordnetWindow;

public class WordnetMod implements Module, WordnetEditionListener
{
  /**
   * Set once in initialize; every registration and every posted event goes through it.
   */
  protected Core _core = null; 
  /**
   * Component in focus in the last activated CMapWnd; null before any activation and after a
   * close. New concepts and encodings use it.
   */
  protected CMapComponent _currentCMapComponent = null; 
  /**
   * Last concept or linking phrase reported by a selection event, or the single selected entity
   * found by handleMenuWordnet; the entity the next lookup reads its label from.
   */
  protected GraphicalEntity _currentSelectedGraphicalEntity = null; 
  /**
   * Entity whose label was last sent to the window; replaceString edits it and text-change events
   * refresh the window from it.
   */
  protected GraphicalEntity _currentLookedUpGraphicalEntity = null; 
  /**
   * Created lazily on the first CMapWnd activation; the menu and popup handlers dereference it
   * without a null check.
   */
  protected WordnetWindow _wordnetWindow = null;

  /**
   * Static message bundle loaded in initialize; addMenus and the dialogs read their texts from it.
   */
  static protected I18N _i18N;




  public void initialize( Core core ) throws Exception
  {
    _core = core;
    _i18N = new I18N( "nlk.wordnet.encodings.WordnetMod" );
  }


  public void registerDSTypes() throws Exception
  {
  }


  public void registerPopupTypes() throws Exception
  {
		// These names must match the popup names used in addMenus and addEvtHandlers.
		_core.registerPopupType( "CMapWndConceptPopup" );
		_core.registerPopupType( "CMapWndLinkingPhrasePopup" );
  }


  public void addMenus() throws Exception
  {
    MenuSeparatorParams separatorParams = null;
    MenuItemParams itemParams = null;

		// Each popup gets a separator followed by the item; concept and linking phrase popups
		// share the item key, so a single handler serves both.
		separatorParams = new MenuSeparatorParams( _WORDNET_CMAPWND_CPTPOPUP_SEPARATOR_ORDER );
		_core.addPopupMenuItem( this, "CMapWndConceptPopup", "---wn---", separatorParams );
		itemParams = new MenuItemParams( _i18N.getString("WORDNET_ITEM_NAME"), _WORDNET_CMAPWND_CPTPOPUP_ITEM_ORDER );
		_core.addPopupMenuItem( this, "CMapWndConceptPopup", _WORDNET_ITEM_NAME, itemParams );

		separatorParams = new MenuSeparatorParams( _WORDNET_CMAPWND_LPPOPUP_SEPARATOR_ORDER );
		_core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "---wn---", separatorParams );
		itemParams = new MenuItemParams( _i18N.getString("WORDNET_ITEM_NAME"), _WORDNET_CMAPWND_LPPOPUP_ITEM_ORDER );
		_core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", _WORDNET_ITEM_NAME, itemParams );

		separatorParams = new MenuSeparatorParams( _WORDNET_CMAPWND_SEPARATOR_ORDER );
		// Window menu entries are addressed by path, so the separator and item both sit under the
		// "Tools/" entry.
		_core.addWndMenuItem( this, "CMapWnd", _MAIN_MENU_ENTRY + "---wn---", separatorParams );
		itemParams = new MenuItemParams( _i18N.getString("WORDNET_ITEM_NAME"), _WORDNET_CMAPWND_ITEM_ORDER );
		_core.addWndMenuItem( this, "CMapWnd", _WORDNET_ITEM_NAME_ON_MENU, itemParams );
  }


  public void addEvtHandlers() throws Exception
  {                  
		int wordnetPrio = 18;
		// The close handler is registered with its own priority, separate from the one shared by
		// the other handlers.
		int wordnetClosedPrio = 5;


		_core.registerForWndEvt( this, "CMapWnd", new WndActivatedEvt(),
                               this, "handleCMapWindowActivated", wordnetPrio  ); 
		_core.registerForWndEvt( this, "CMapWnd", new WndClosedEvt(),
                               this, "handleCMapWindowClosed", wordnetClosedPrio );


		_core.registerForModuleEvt( this, new CMapConceptSelectedEvt(), this, "handleCptSelected", wordnetPrio );
		_core.registerForModuleEvt( this, new CMapLinkingPhraseSelectedEvt(), this, "handleLinkingPhraseSelected", wordnetPrio );
		_core.registerForModuleEvt( this, new CMapEntityTextModifiedEvt(), this, "handleEntityTextModified", wordnetPrio );
		_core.registerForModuleEvt( this, new CMapVectorOfEntitiesDeletedEvt(), this, "handleVectorOfEntitiesDeleted", wordnetPrio );


    // The Tools item looks up the current single selection, or opens the window empty when there
    // is none.
    _core.registerForWndMenuItemEvt( this, "CMapWnd",
                                     _WORDNET_ITEM_NAME_ON_MENU, new MenuItemChosenEvt(),
                                     this, "handleMenuWordnet", wordnetPrio );


    _core.registerForPopupMenuItemEvt( this, "CMapWndConceptPopup",
                                     _WORDNET_ITEM_NAME, new MenuItemChosenEvt(),
                                     this, "handleMenuWordnetOnEntity", wordnetPrio );
    _core.registerForPopupMenuItemEvt( this, "CMapWndLinkingPhrasePopup",
                                     _WORDNET_ITEM_NAME, new MenuItemChosenEvt(),
                                     this, "handleMenuWordnetOnEntity", wordnetPrio );


    _core.registerForPopupEvt( this, "CMapWndConceptPopup",
                                 new PopupOpeningEvt(),
                                 this, "handleEntityPopupOpening", wordnetPrio );
    _core.registerForPopupEvt( this, "CMapWndLinkingPhrasePopup",
                                 new PopupOpeningEvt(),
                                 this, "handleEntityPopupOpening", wordnetPrio );


		// All three items start with a disabled vote; activation, popup opening and connection
		// restore later vote them enabled when the window is showable.
		_core.registerForWndMenuItemEnableVoting( this, "CMapWnd", _WORDNET_ITEM_NAME_ON_MENU, false ); 
		_core.registerForPopupMenuItemEnableVoting( this, "CMapWndConceptPopup", _WORDNET_ITEM_NAME, false ); 
		_core.registerForPopupMenuItemEnableVoting( this, "CMapWndLinkingPhrasePopup", _WORDNET_ITEM_NAME, false ); 
  }


  public void addDSInstances() throws Exception
  {
  }


  public void getFromCore() throws Exception
  {
  }


  public void initCompleted()
  {
  }


  public String getName()
  {
		return "wordnetMod";
  }


  public String getVersion()
  {
		return  "1.0";
  }


  public String getDescription()
  {
    return "Wordnet Module";
  }


  public boolean okToTerminate()
  {
    return true;
  }


  public void preliminaryCleanup() throws Exception
  {
  }


  public void finalCleanup()
  {
  }


  public String getAuthorAddress()
  {
    return "maintainer@mapping-tools.example";
  }


	public void addStringAsNewConcept( String string )
	{
		// Without a focused map there is nowhere to place the concept, so the word is dropped.
		if ( _currentCMapComponent == null )
		{
			return ;
		}
		try
    {
			CMapAddConceptEvt evt = new CMapAddConceptEvt();
			GraphicalConcept newGC = new GraphicalConcept( new Concept( string ) );

			// Fresh sheet for the new concept, filled below from the map's concept style keys.
			StyleSheet styleSheet = new StyleSheet();

			StyleSheet cmapDiscardingStyleSheet = null;
			StyleSheet cmapDefaultNamedStyleSheet = null;


			{
				try
				{
					// Lookup failures are swallowed and leave the sheets null, which the next step
					// handles.
					cmapDiscardingStyleSheet = _currentCMapComponent.getGraphicalConceptMapRef().getStyleSheet();
					cmapDefaultNamedStyleSheet = _currentCMapComponent.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
				}
				catch ( Exception ex ) {}
				

				// Falls back to the shared default sheet when the map supplies none.
				if ( cmapDiscardingStyleSheet == null )
				{
					_currentCMapComponent.getDrawingContext();
					cmapDiscardingStyleSheet = DrawingContext.defaultStyleSheet;
				}


				// copy the concept style keys, leaving to the default named style sheet the ones it defines
				String prefixKey = "nlk.base.GraphicalConcept.";

				Object val = null;
				String str = null;
				// Copies every non-null value under the concept prefix, so the new concept starts
				// with the map's concept styling.
				Enumeration keys = cmapDiscardingStyleSheet.getAllKeysStartingWith( prefixKey );
				while ( keys.hasMoreElements() )
				{
					str = (String) keys.nextElement();
					val = cmapDiscardingStyleSheet.get( str );
					if ( val != null )
					{
						styleSheet.put( str, val );
					}
				}

				if ( cmapDefaultNamedStyleSheet != null )
				{
					// Keys the named sheet defines are removed; for example if both sheets hold a
					// colour key, the copy loses it and the named sheet, set as parent, supplies
					// it.
					keys = cmapDefaultNamedStyleSheet.getAllKeysStartingWith( prefixKey );
					while ( keys.hasMoreElements() )
					{
						str = (String) keys.nextElement();
						styleSheet.remove( str );
					}
					styleSheet.setParent( cmapDefaultNamedStyleSheet );
				}
				
				newGC.setStyleSheet( styleSheet );
			}
			// The add-concept guard above ensures a component exists, so this point is not null.
			Point newPoint = getFreePointInCurrentCMapComponent();
			newGC.setX( newPoint.x );
			newGC.setY( newPoint.y );
			evt._ge = newGC;
			evt._cmapComp = _currentCMapComponent;
			// The add event is posted before the selection events so that the select event refers
			// to a concept already added to the map.
			_core.postModuleEvt( evt );


			{
				// Clears the existing selection so the new concept ends up as the only selected
				// entity.
				CMapDeselectAllEntitiesEvt tEvt = new CMapDeselectAllEntitiesEvt();
				tEvt._cmapComp = _currentCMapComponent;
				_core.postModuleEvt( tEvt );

				CMapSelectConceptEvt sEvt = new CMapSelectConceptEvt();
				sEvt._ge = newGC;
				sEvt._cmapComp = _currentCMapComponent;
				_core.postModuleEvt( sEvt );
			}
    }
    catch ( Exception exc )
    {
      exc.printStackTrace();
    }
	}


	public void replaceString( String search, String replacement )
	{
		// Nothing has been looked up yet, or the lookup was cleared by a deletion or close.
		if ( _currentLookedUpGraphicalEntity == null )
		{
			return;
		}

		boolean modificationApplied = false;
		// Assumes the looked-up entity's model object is a Node, which both concepts and linking
		// phrases are treated as here.
		Node entity = (Node) _currentLookedUpGraphicalEntity.getEntityRef();
		ConceptMap parentCMap = entity.getConceptMapRef();

		if ( parentCMap != null )
		{
			// the entity may have been removed from its map since it was looked up
			boolean found = false;
			// Identity search first over concepts, then over linking phrases; the label is only
			// edited if the entity is still one of them.
			Enumeration refs = parentCMap.getConceptRefs();
			while ( refs.hasMoreElements() && !found )
			{
				if ( refs.nextElement() == entity )
				{
					found = true;
				}
			}
			if ( !found )
			{
				refs = parentCMap.getLinkingPhraseRefs();
				while ( refs.hasMoreElements() && !found )
				{
					if ( refs.nextElement() == entity )
					{
						found = true;
					}
				}
			}
			
			if ( found )
			{
				// replaceAll treats search as a regular expression and replacement may use group
				// references; for example label "big dog" with search "dog" and replacement
				// "hound" gives "big hound".
				String newLabel = entity.getLabel().replaceAll( search, replacement );
				
				// The owning map may sit in any open CMapWnd, not only the one in focus, so all
				// windows are searched.
				CMapComponent cmap =
					getCMapComponentFromCMap( parentCMap );

				if ( cmap != null )
				{
					try
					{
						CMapModifyEntityTextEvt myEvt = new CMapModifyEntityTextEvt();
						myEvt._ge = _currentLookedUpGraphicalEntity;
						myEvt._cmapComp = cmap;
						myEvt._text = newLabel;
						// The text change is requested through an event rather than set on the
						// node directly.
						_core.postModuleEvt( myEvt );
						modificationApplied = true;
					}
					catch ( Exception ex )
					{
						ex.printStackTrace();
					}
				}


			}
		}
		
		// When the edit could not be requested (entity gone, no window or posting failed) the
		// reference is dropped so later calls do nothing.
		if ( !modificationApplied )
		{
			_currentLookedUpGraphicalEntity = null;
		}
	}


	public String getEncodedActiveCMap()
	{
		String encodedMap = null;
		if ( _currentCMapComponent != null )
		{
			// Returns null when no map is focused; otherwise the focused component is encoded.
			XmlMapEncoder xmlEncoder = new XmlMapEncoder( _currentCMapComponent );
			encodedMap = xmlEncoder.getEncodedMap();
		}
		return encodedMap;
	}

	public void announceConnectionLost( String message, boolean firstLostFlag )
	{
		// The dialog appears only for the first loss report; later reports only update the menu
		// vote.
		if ( firstLostFlag )
		{
			this.showLostConnectionDialog();
		}

		// Disables the Tools item on the window holding the current map; other windows are
		// refreshed on their next activation.
		if ( _currentCMapComponent != null )
		{
			try
			{
				_currentCMapComponent.getContainingCoreWnd().setMenuItemEnableVote(
							this, _WORDNET_ITEM_NAME_ON_MENU, false );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	public void announceConnectionRestored( String message )
	{

		if ( _currentCMapComponent != null )
		{
			try
			{
				// Restoring only re-enables the menu vote; no dialog is shown here.
				_currentCMapComponent.getContainingCoreWnd().setMenuItemEnableVote(
							this, _WORDNET_ITEM_NAME_ON_MENU, true );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}



	public void handleCMapWindowActivated( WndActivatedEvt evt ) throws Exception
	{
		// The window is built on the first activation and reused afterwards, which is why later
		// handlers can assume it exists.
		if ( _wordnetWindow == null )
		{
			ImageIcon wordnetHeadIcon = IconMapper.getCMapHeadIcon();
			_wordnetWindow = new WordnetWindow( this, wordnetHeadIcon );
		}

		CMapWnd wnd = (CMapWnd) evt._coreWnd;
		// Every activation switches the current map to the newly activated window's focused
		// component.
		_currentCMapComponent = wnd.getCMapComponentInFocus();

		// The window exists at this point, so the vote is simply whether it is currently showable.
		evt._coreWnd.setMenuItemEnableVote( this, _WORDNET_ITEM_NAME_ON_MENU, ( _wordnetWindow == null ) ? false : _wordnetWindow.isShowable() );
	}

	public void handleCMapWindowClosed( WndClosedEvt evt )
	{
		// The current map is dropped regardless of which window closed; the next activation sets
		// it again.
		_currentCMapComponent = null;
		if ( _currentLookedUpGraphicalEntity != null )
		{
			CMapWnd wnd = (CMapWnd) evt._coreWnd;

			Node entity = (Node) _currentLookedUpGraphicalEntity.getEntityRef();

			ConceptMap parentCMap = entity.getConceptMapRef();

			// Clears the lookup only when the looked-up entity's map is the one focused in the
			// closing window.
			if ( getCMapComponentFromCMap( parentCMap ) == wnd.getCMapComponentInFocus() )
			{
				cleanUpCurrentLookedUpGE();
			}
		}
	}

	public void handleCptSelected( CMapConceptSelectedEvt evt )
	{
		// Remembered so a later popup or menu choice knows which entity to look up.
		_currentSelectedGraphicalEntity = evt._ge;
	}

	public void handleLinkingPhraseSelected( CMapLinkingPhraseSelectedEvt evt )
	{
		_currentSelectedGraphicalEntity = evt._ge;
	}

	public void handleEntityTextModified( CMapEntityTextModifiedEvt evt )
	{
		// Identity comparison; only edits to the looked-up entity refresh the window's words,
		// using its new label.
		if ( evt._ge == _currentLookedUpGraphicalEntity )
		{
			_wordnetWindow.updateSelectedConceptWords( ( (Node) _currentLookedUpGraphicalEntity.getEntityRef() ).getLabel() );
		}
	}


	public void handleVectorOfEntitiesDeleted( CMapVectorOfEntitiesDeletedEvt evt )
	{
		// Deleting the looked-up entity clears it, along with the window's word list.
		if ( evt.getEntities().contains( _currentLookedUpGraphicalEntity ) )
		{
			cleanUpCurrentLookedUpGE();
		}
	}


  public void handleMenuWordnetOnEntity( MenuItemChosenEvt evt ) throws Exception
  {
		// Relies on the window created by an earlier activation and on the entity recorded by the
		// last selection event.
		if ( _wordnetWindow.isShowable() )
		{
			lookUpForEntityLabel();
			_wordnetWindow.showWindow( false );
		}
  }

	public void handleEntityPopupOpening( PopupOpeningEvt evt )
	{
		try
		{
			// Exceptions, including those from a window not yet created, are printed and leave the
			// vote unchanged.
			evt._corePopup.setMenuItemEnableVote(
        this, _WORDNET_ITEM_NAME,
        _wordnetWindow.isShowable() );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

  public void handleMenuWordnet( MenuItemChosenEvt evt ) throws Exception
  {
		if ( _wordnetWindow.isShowable() )
		{

			// only a single selected entity is looked up
			_currentSelectedGraphicalEntity = null;
			if ( _currentCMapComponent != null )
			{
				// Takes the entity only when exactly one is selected; with none or several the
				// field stays null.
				Enumeration selected = _currentCMapComponent.getSelectedGraphicalEntitys();
				if ( selected.hasMoreElements() )
				{
					GraphicalEntity ge = (GraphicalEntity) selected.nextElement();
					if ( !selected.hasMoreElements() )
					{
						_currentSelectedGraphicalEntity = ge;
					}
				}
			}


			// With a single selection its label is looked up; otherwise the window is opened
			// without a lookup.
			if ( _currentSelectedGraphicalEntity != null )
			{
				lookUpForEntityLabel();
				_wordnetWindow.showWindow( false );
			}
			else
			{
				_wordnetWindow.showWindow( true );
			}
		}
  }


	private void lookUpForEntityLabel()
	{
		if ( _currentSelectedGraphicalEntity != null )
		{
			String label = null;
			// Only concepts and linking phrases have labels here; any other entity type leaves
			// label null and nothing is looked up.
			if ( _currentSelectedGraphicalEntity instanceof GraphicalConcept )
			{
				label = ( (GraphicalConcept) _currentSelectedGraphicalEntity ).getConceptRef().getLabel();
			}
			else if ( _currentSelectedGraphicalEntity instanceof GraphicalLinkingPhrase )
			{
				label = ( (GraphicalLinkingPhrase) _currentSelectedGraphicalEntity ).getLinkingPhraseRef().getLabel();
			}
			if ( label != null )
			{
				_wordnetWindow.lookForLabel( label );
				// Recorded only after the label was sent, so replaceString and the text-change
				// handler always target the entity shown in the window.
				_currentLookedUpGraphicalEntity = _currentSelectedGraphicalEntity;
			}
		}
	}

	private void cleanUpCurrentLookedUpGE()
	{
		_currentLookedUpGraphicalEntity = null;
		// Passing null to the window clears its selected-concept words.
		_wordnetWindow.updateSelectedConceptWords( null );
	}




	private CMapComponent getCMapComponentFromCMap( ConceptMap cmapRef )
	{
		CMapComponent cmapComp = null;
		try
		{
			if ( cmapRef != null )
			{
				boolean found = false;
				// Walks every CMapWnd and compares the focused component's underlying map by
				// identity, stopping at the first match.
				Enumeration wnds = _core.getAllWndInstances( "CMapWnd" );
				while ( wnds.hasMoreElements() && !found )
				{
					cmapComp = ( (CMapWnd) wnds.nextElement() ).getCMapComponentInFocus();
					found = ( cmapComp.getGraphicalConceptMapRef().getConceptMapRef() == cmapRef );
				}
				// A null input, no match or an exception during the search all yield null.
				if ( !found )
				{
					cmapComp = null;
				}
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return cmapComp;
	}


	// tries grid positions until one falls on empty map background
	private Point getFreePointInCurrentCMapComponent()
	{
		Point newPoint = null;
		// Returns null without a focused map; otherwise loops until the tested point hits the map
		// background. The first points tried are (100,100), (100,140), (180,100) and (180,140),
		// from x = 100 + 80 * col and y = 100 + 40 * row.
		if ( _currentCMapComponent != null )
		{
			newPoint = new Point();
			Point testPoint = new Point( 0, 0 );
			do {
				// The point is computed from the grid cell before the cell advances, so cell (0,0)
				// is the first one tested.
				newPoint.move( _INITIAL_PASTE_POINT_X + ( _PASTE_INCREMENT_X * testPoint.x ), _INITIAL_PASTE_POINT_Y + ( _PASTE_INCREMENT_Y * testPoint.y ) );
				this.updateToNextCoordinate( testPoint ); 
			} while ( !( _currentCMapComponent.getEntityAt( newPoint ) instanceof GraphicalConceptMap ) );
		}
		return newPoint;
	}

	// steps through the grid cells in growing square shells around the origin
	private void updateToNextCoordinate( Point coord )
	{

		if ( coord != null )
		{
			int nextX, nextY;
			nextX = nextY = 0;
			// Shell n visits (0,n) to (n-1,n), then (n,0) to (n,n); for example
			// (0,0)→(0,1)→(1,0)→(1,1)→(0,2)→(1,2)→(2,0)→(2,1)→(2,2)→(0,3).
			if ( coord.x == coord.y )
			{
				nextX = 0;
				nextY = coord.y + 1;
			}
			else if ( coord.x + 1 == coord.y )
			{
				nextX = coord.x + 1;
				nextY = 0;
			}
			else if ( coord.x < coord.y - 1 )
			{
				nextX = coord.x + 1;
				nextY = coord.y;
			}
			else if ( coord.y < coord.x )
			{
				nextX = coord.x;
				nextY = coord.y + 1;
			}

			coord.x = nextX;
			coord.y = nextY;
		}
	}



	private void showLostConnectionDialog()
	{
    String mainTitle = _i18N.getString( "MSG_TITLE_TOOL" );
    // The message is two bundle strings joined with no separator between them.
    String msgContent = 
			_i18N.getString( "MSG_COM_LOST" )
			+ _i18N.getString( "MSG_SEARCH_RESTART" );

    CoreOptionPane.showMessage(
      mainTitle,
      msgContent,
      JOptionPane.ERROR_MESSAGE );
	}

	private void showConnectionRestoredDialog( String message )
	{
    String mainTitle = _i18N.getString( "MSG_TITLE" );
    // Built the same way as the lost-connection message, but shown as a warning.
    String msgContent = 
			_i18N.getString( "MSG_COMUNICATION_RESTORED" )
			+ _i18N.getString( "MSG_NOW_ABLE" );

    CoreOptionPane.showMessage(
      mainTitle,
      msgContent,
      JOptionPane.WARNING_MESSAGE );
	}
  

  private static String _WORDNET_WND_NAME = "Dictionary and Thesaurus";
  private static String _WORDNET_ITEM_NAME = "Dictionary and Thesaurus ...";
  private static String _MAIN_MENU_ENTRY = "Tools/";
  /**
   * Full menu path "Tools/Dictionary and Thesaurus ..." used for the window menu item, its event
   * and its enable vote.
   */
  private static String _WORDNET_ITEM_NAME_ON_MENU = _MAIN_MENU_ENTRY + _WORDNET_ITEM_NAME;


  /**
   * The window menu separator order is lower than the item's, so the separator is placed ahead of
   * the item.
   */
  private static int _WORDNET_CMAPWND_SEPARATOR_ORDER = 2500;
  private static int _WORDNET_CMAPWND_ITEM_ORDER = 2900;


  /**
   * Both popups use the same orders, placing their separator just before the item.
   */
  private static int _WORDNET_CMAPWND_CPTPOPUP_SEPARATOR_ORDER = 8000;
  private static int _WORDNET_CMAPWND_CPTPOPUP_ITEM_ORDER = 8100;

  private static int _WORDNET_CMAPWND_LPPOPUP_SEPARATOR_ORDER = 8000;
  private static int _WORDNET_CMAPWND_LPPOPUP_ITEM_ORDER = 8100;

  private static int _WORDNET_CMAPWND_CONTEXTUAL_ITEM_ORDER = 7600;

	/**
	 * Origin and cell spacing of the grid searched for a free spot for new concepts.
	 */
	private static int _INITIAL_PASTE_POINT_X = 100;
	private static int _INITIAL_PASTE_POINT_Y = 100;
	private static int _PASTE_INCREMENT_X = 80;
	private static int _PASTE_INCREMENT_Y = 40;
	
}

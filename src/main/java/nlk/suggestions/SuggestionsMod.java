package nlk.suggestions;

import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.util.I18N;

import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonAddedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonDeactivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonRemovedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.suggestions.SuggestionDroppedEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelCreatedEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelDestroyedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentActivatedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentDeactivatedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentDestroyedEvt;
import nlk.event.synCollab.CollaborationStartedEvt;
import nlk.exception.DuplicateElementXcp;

/**
 * This class represents the Suggestions Module, which is in charge
 * of controlling the operations against the CMaps Suggestions System
 *
 */
public class SuggestionsMod implements Module
{
	private Core _core;
	private I18N _i18n;
	private Hashtable _suggestionsPanels; // <ObjectId,SuggestionsPanel>
	public static String _SUGGESTIONS_BUTTON_TYPE = "SuggestionsType";
	public static String _JOE_SUGGESTIONS_MENU_PATH = "Tools/Suggest/JoeInABox";
	// cached class reference used to load the side panel button images
	static Class suggestionsModClass;
	/**
	 *  Constructor for objects of class "SuggestionsMod"
	 */
	public SuggestionsMod ()
	{
		super();
		
		//create suggestionsPanels table
		_suggestionsPanels = new Hashtable();
	}
	
	/**
	 * Inits the SuggestionsMod instance
	 *
	 * @param core references to the application core
	 */
	public void initialize (Core core) throws Exception
	{
		if (core == null)
			throw new NullPointerException ("core");
		_core = core;
		
		// The I18N bundle supplies the button title ("suggestionsTitle") used when adding panels,
		// so initialize must run first.
		_i18n = new I18N("nlk.suggestions.encodings.SuggestionsMod");
	}
	
	
	/**
	 * Generate the core DS types and register them with the core.
	 * If module does not have DS types to register do nothing
	 */
	public void registerDSTypes()
		throws Exception
	{}
	
	/**
	 * Generate the core PopupType elements and register them with the core.
	 * If module does not have PopupType elements to register do nothing
	 */
	public void registerPopupTypes()
		throws Exception
	{}
	
	
	/**
	 * Add all the module menu items to the core tree.
	 * If module does not have menu items to add do nothing
	 */
	public void addMenus()
		throws Exception
	{}
	
	
	/**
	 * Register the event handlers
	 */
	public void addEvtHandlers()
		throws Exception
	{
		//for notifying the SuggestionsMod about a CMapSidePanel event
		_core.registerForModuleEvt(this,
									 new CMapSidePanelEvt(),
									 this,
									 "handleCMapSidePanelEvt",
									 17);
		
		// Lock replies and collaboration start are the other paths that add the panel for maps not
		// added on side panel creation.
		_core.registerForModuleEvt(this,
									 new GetResourceLockRepEvt(),
									 this,
									 "handleGetResourceLockRepEvt",
									 18);
		
		_core.registerForModuleEvt(this,
									 new CollaborationStartedEvt(),
									 this,
									 "handleCollaborationStartedEvt",
									 18);
		
		_core.registerForModuleEvt(this,
									 new CMapDroppedObjectEvt(),
									 this,
									 "handleObjectDroppedEvt",
									 9);
		
		// The window closing handler is registered only for windows of type "CMapWnd".
		_core.registerForWndEvt(this, "CMapWnd", new WndClosingEvt(), this, "handleWndClosingEvt", 5);
	}
	
	
	/**
	 * Add the module data space instances to the core.
	 * If module does not have data space instances to add do nothing
	 */	
	public void addDSInstances()
		throws Exception
	{}
	
	
	/**
	 * Get common system info from the Core
	 */	
	public void getFromCore()
		throws Exception
	{}
	
	
	/**
	 * Is called by the core after all the application's modules have
	 * been initialized.
	 */
	public void initCompleted()
	{}
	
	
	/**
	 * Return this Module name
	 */
	public String getName()
	{
		return "SuggestionsMod";
	}

	
	/**
	 * Return this module's version
	 */
	public String getVersion()
	{
		return "1.0";
	}
	
	
	/**
	 * Return this Module's description
	 */
	public String getDescription()
	{
		return "This module controls the Suggestions for the CMaps";
	}

	
	/**
	 * Check this module status regarding application termination.
	 * Return true if it is ok to terminate the application (terminate all
	 * of the module's threads in case the module has any active threads).
	 * If it can be terminated, the core will not wait for the module to
	 * finish anything.
	 * The module must cleanup itself and exit
	 */
	public boolean okToTerminate()
	{
		return true;
	}
	
	/**
	 * Do any necessary cleanup before shutting down the module.
	 * After this call the module can be removed from the core.
	 * No guaranty is made regarding which module's cleanup
	 * is called first
	 */
	public void preliminaryCleanup() throws Exception
	{}
	
	
	/**
	 * The final cleanup for ending the Module.
	 * Will not be called until all modules have returned
	 * from the preliminaryCleanup() method.
	 * Last chance for cleaning up any resource.
	 * No method on any other module should be called
	 * after this method is called (when it returns the module will be removed)
	 */
	public void finalCleanup()
	{}

	
	/**
	 * Return the Author's address (email)
	 */	
	public String getAuthorAddress()
	{
		return "developer@suggestions.example";
	}
	
	/**
	 * Event handler method for the GetResourceLockRep Event
	 */
	public void handleGetResourceLockRepEvt(GetResourceLockRepEvt evt)
	{
		// Any failed lock reply (an exception, no lock info, a restricted lock or no token) still
		// adds the panel; the window comes from the originating event, or else from that event's
		// resource id. Only a granted lock uses the token's resource id.
		if ((evt._exception != null || evt.getLockInfo() == null || evt._lockInfo.isRestricted() == true) || evt.getLockToken() == null)
		{	
			CMapWnd cMapWnd = (CMapWnd)(evt.getOriginatingEvt().getTrans("CMVM_LT_CWND"));
			// The originating event may not carry the window under "CMVM_LT_CWND"; the lookup by
			// resource id is then the fallback, and it assumes the originating event is a
			// GetResourceLockEvt.
			if (cMapWnd == null)
				cMapWnd = getCMapWndFromResourceId(((GetResourceLockEvt)evt.getOriginatingEvt())._resourceId);
			
			// addSuggestionsPanelToCMapSidePanel returns without effect on a null window, so a
			// failed lookup adds no panel.
			addSuggestionsPanelToCMapSidePanel(cMapWnd);
		}
		else
			addSuggestionsPanelToCMapSidePanel(getCMapWndFromResourceId(evt.getLockToken().getResourceId()));
	}
	
	/**
	 * Event handler method for the WndClosing Event
	 */
	public void handleWndClosingEvt(WndClosingEvt evt)
	{
		// Only CMapWnd windows are handled; the handler is registered for "CMapWnd" windows, and
		// the instanceof check guards the cast.
		if (evt._coreWnd != null && evt._coreWnd instanceof CMapWnd)
		{
			CMapWnd cMapWnd = (CMapWnd)evt._coreWnd;
			if (cMapWnd != null && cMapWnd.getSidePanel() != null && cMapWnd.getSidePanel().getSidePanelButton("SuggestionsType") != null)
			{
				SuggestionsPanel suggestionsPanel = (SuggestionsPanel)cMapWnd.getSidePanel().getSidePanelButton("SuggestionsType").getSideButtonComponent();
				if (suggestionsPanel != null)
				{
					if (suggestionsPanel.getSuggestionsPanelCMapWnd() != null && suggestionsPanel.getSuggestionsPanelCMapWnd().getSidePanel() != null)
					{
						//remove the suggestions panel from the _suggestionsPanels hashtable
						ObjectId resourceId = cMapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
						// The panel is keyed by the resource id of the map in focus when it was
						// added. If focus has moved since, this removal misses and the table is
						// searched by value instead, removing only the first matching entry.
						if (_suggestionsPanels.remove(resourceId) == null)
						{
							ObjectId currentKey;
							for (Enumeration enumer = _suggestionsPanels.keys(); enumer.hasMoreElements(); ) 
							{
								currentKey = (ObjectId)enumer.nextElement();

								// The table holds no null values, so every get here returns a
								// panel.
								if (_suggestionsPanels.get(currentKey).equals(suggestionsPanel))
								{
									_suggestionsPanels.remove(currentKey);
									break;
								}
							}
						}
						
						// Clearing the parent window is done only when the panel still has a
						// window with a side panel.
						suggestionsPanel.setParentCMapWnd(null);
					}
				}
			}
		}
	}
	
	/**
	 * Event handler method for the CollaborationStarted Event
	 */
	public void handleCollaborationStartedEvt(CollaborationStartedEvt evt)
	{	
		addSuggestionsPanelToCMapSidePanel(getCMapWndFromResourceId(evt.getMapId()));
	}
	
	/**
	 * Event handler method for the CMapDroppedObjectEvt Event, to handle the situation
	 * when a suggestion is dropped over a Collabmap
	 */
	public void handleObjectDroppedEvt(CMapDroppedObjectEvt evt)
	{
		Transferable transferable = evt._dtde.getTransferable();
		// Either suggestion flavor is accepted, but the data is always read as _suggestionFlavor.
		// Any failure while reading or posting is caught below and only logged.
		if(transferable.isDataFlavorSupported(TransferableSuggestion._suggestionFlavor) || transferable.isDataFlavorSupported(TransferableSuggestion._transferableSuggestionFlavor))
		{
			try
			{	
				//informate that object has been dropped in the Collabmap
				Suggestion suggestion = (Suggestion)transferable.getTransferData(TransferableSuggestion._suggestionFlavor);
				SuggestionDroppedEvt suggEvt = new SuggestionDroppedEvt(this, suggestion.getRelatedCMapWnd(), suggestion, evt._dtde.getLocation());
				// The dropped event goes only to the module that owns the suggestion's panel
				// component, not to every module.
				_core.postModuleEvtToModule(suggestion.getParentSuggestionsPanelComponent().getSuggestionsPanelComponentOwnerModule(), suggEvt);
				
				// Selection is cleared only after the event is posted; if posting throws, the
				// suggestions stay selected.
				suggestion.getParentSuggestionsPanelComponent().deselectAllSuggestions();
			}
			catch (Exception e)
			{
				System.out.println("SuggestionsMod :: Exception while posting SuggestionDroppedEvt");
				e.printStackTrace();			
			}
		}
	}

	/**
	 * Event handler method for the CMapSidePanelEvt Event
	 */
	public void handleCMapSidePanelEvt(CMapSidePanelEvt evt)
	{
		// The order of instanceof checks matters if the event classes inherit from one another;
		// activated and deactivated share one handler, told apart by the flag.
		if (evt instanceof CMapSidePanelButtonActivatedEvt)
			handleCMapSidePanelButtonActivatedEvt(evt.getOwnerCMapWnd(), true);
		else if (evt instanceof CMapSidePanelButtonAddedEvt)
			handleCMapSidePanelButtonAddedEvt((CMapSidePanelButtonAddedEvt)evt);
		else if (evt instanceof CMapSidePanelButtonRemovedEvt)
			handleCMapSidePanelButtonRemovedEvt((CMapSidePanelButtonRemovedEvt)evt);
		else if (evt instanceof CMapSidePanelButtonDeactivatedEvt)
			handleCMapSidePanelButtonActivatedEvt(evt.getOwnerCMapWnd(), false);
		else if (evt instanceof CMapSidePanelDestroyedEvt)
			handleCMapSidePanelDestroyedEvt((CMapSidePanelDestroyedEvt)evt);
		else if (evt instanceof CMapSidePanelCreatedEvt)
			handleCMapSidePanelCreated((CMapSidePanelCreatedEvt)evt);
	}
	
	/**
	 * Event handler method for the CMapSidePanelCreated Event
	 */
	public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt evt)
	{
		// A panel is added on creation only when the map's resource carries the "SAVED_ONCE"
		// transient value and no Suggestions button exists yet. An unsaved map gets its panel
		// later, through the lock reply or collaboration events.
		Object resourceSaved = evt.getOwnerCMapWnd().getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
		if (evt.getOwnerCMapWnd().getSidePanel().getSidePanelButton("SuggestionsType") == null && resourceSaved != null)
			addSuggestionsPanelToCMapSidePanel(evt.getOwnerCMapWnd());		
	}
	
	/**
	 * Event handler method for the MenuItemChosenEvt Event
	 */
	public void handleMenuItemChosenEvt(MenuItemChosenEvt evt)
	{
		// The event's menu container is assumed to be a CMapWnd; any other container throws
		// ClassCastException.
		if (((CMapWnd)evt.menuContainer).getSidePanel() != null && ((CMapWnd)evt.menuContainer).getSidePanel().getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE) != null)
		{
			((CMapWnd)evt.menuContainer).getSidePanel().getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE).expandParentSidePanel();
		}
	}
		
	/**
	 * Get the Core reference
	 *
	 * @return returns the core reference
	 */
	public Core getCoreRef()
	{
		return _core;
	}
	
	
	
	/**
	 * Add the Suggestions panel to the specified CMapSidePanel
	 *
	 * @param cMapWnd the CMapWnd whose side panel receives the Suggestions panel
	 */
	private void addSuggestionsPanelToCMapSidePanel(CMapWnd cMapWnd)
	{	
		// A null window or a window with no side panel is ignored. This guard and the button check
		// below keep one Suggestions button per side panel.
		if (cMapWnd == null || cMapWnd.getSidePanel() == null)
			return;
		
		//if the CMapSidePanel already contains a SuggestionsPanel button,
		//do nothing
		if (cMapWnd.getSidePanel().getSidePanelButton("SuggestionsType") == null )
		{
			// The panel is built before the try, so a panel is created even when adding the button
			// fails.
			SuggestionsPanel suggestionsPanel = new SuggestionsPanel(this, cMapWnd);
			
			try 
			{
				//get specified CMapWnd's side panel reference and add the SuggestionsPanel side button to it
				cMapWnd.getSidePanel().addSidePanelButton(new ImageIcon ((suggestionsModClass == null ? (suggestionsModClass = classForName("nlk.suggestions.SuggestionsMod")) : suggestionsModClass).getResource("images/suggestions_normal.gif")),
											   new ImageIcon ((suggestionsModClass == null ? (suggestionsModClass = classForName("nlk.suggestions.SuggestionsMod")) : suggestionsModClass).getResource("images/suggestions_rollover.gif")),
											   new ImageIcon ((suggestionsModClass == null ? (suggestionsModClass = classForName("nlk.suggestions.SuggestionsMod")) : suggestionsModClass).getResource("images/suggestions_open.gif")),
											   _i18n.getString("suggestionsTitle"),
											   _SUGGESTIONS_BUTTON_TYPE,
											   suggestionsPanel,
											   this,
											   1000);
				
				//put a reference to the created SuggestionsPanel into the hashtable
				ObjectId resourceId = cMapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
				// The panel is stored only after the button is added; a DuplicateElementXcp skips
				// both the table entry and the created event. Adding another panel for the same
				// resource id replaces the earlier entry.
				_suggestionsPanels.put(resourceId, suggestionsPanel);
				
				//notify SuggestionsPanelCreatedEvt
				_core.postModuleEvt(new SuggestionsPanelCreatedEvt(this, cMapWnd, suggestionsPanel));
			}
			catch (DuplicateElementXcp dupXcp)
			{
				System.out.println("SuggestionsMod :: Error while trying to create Suggestions side panel button.");
			}
			catch (Exception ex)
			{
				System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelCreatedEvt.");
			}
		}
	}
	
	/**
	 * Handle the CMapSidePanelDestroyedEvt event. This method determines if
	 * the specified CMapSidePanel belongs or not to a CMapWnd. If it does belong
	 * to a CMapWnd, then the SuggestionsPanel component from that CMapSidePanel
	 * is also destroyed.
	 *
	 * @param cMapSPDEvt the specified CMapSidePanelDestroyedEvt to handle
	 */
	private void handleCMapSidePanelDestroyedEvt(CMapSidePanelDestroyedEvt cMapSPDEvt)
	{
		CMapSidePanel cMapSidePanel = cMapSPDEvt.getCMapSidePanel();
		
		// Only a side panel that carries a Suggestions button is handled; all other side panels
		// are ignored.
		if (cMapSidePanel != null && cMapSidePanel.getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE) != null)
		{
			SuggestionsPanel suggestionsPanel = (SuggestionsPanel)cMapSidePanel.getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE).getSideButtonComponent();
			
			if (suggestionsPanel != null)
			{
				//notify SuggestionsPanelComponentDestroyedEvt
				try
				{
					GenericSuggestionsPanelComponent sugPanelComp = null;
					// Each component gets its destroyed event before the panel-level event is
					// posted. A failure partway stops the remaining notifications, including the
					// panel-level one.
					for (Enumeration enumer = suggestionsPanel.getSuggestionsPanelComponents().elements(); enumer.hasMoreElements();)
					{
						sugPanelComp = (GenericSuggestionsPanelComponent)enumer.nextElement();
						
						_core.postModuleEvtToModule(sugPanelComp.getSuggestionsPanelComponentOwnerModule(),
												new SuggestionsPanelComponentDestroyedEvt(this, sugPanelComp, cMapSPDEvt.getOwnerCMapWnd()));
					}

					//notify SuggestionsPanelDestroyedEvt
					_core.postModuleEvt(new SuggestionsPanelDestroyedEvt(this, cMapSPDEvt.getOwnerCMapWnd(), suggestionsPanel));
				}
				catch (Exception ex)
				{
					System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelDestroyedEvt.");
				}
			}
		}
	}
	
	/**
	 * Handle the CMapSidePanelButtonActivatedEvt and CMapSidePanelButtonDeactivatedEvt
	 * events. This method does the work of notifying the SuggestionsPanelComponents
	 * that the SuggestionsPanel has been activated or deactivated
	 *
	 * @param cMapWnd the CMapWnd owning the side panel
	 * @param bActivatedSBtn true if the side panel button was activated, false if deactivated
	 */
	private void handleCMapSidePanelButtonActivatedEvt(CMapWnd cMapWnd, boolean bActivatedSBtn)
	{
		// Components are found through the table by the id of the map in focus. If no panel is
		// stored under that id, no component is notified.
		ObjectId resourceInfoRef = cMapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
		SuggestionsPanel suggestionsPanel = getSuggestionsPanelFromResourceId(resourceInfoRef);
		if (suggestionsPanel != null)
		{
			try
			{
				GenericSuggestionsPanelComponent sugPanelComp = null;
				// One failed post stops the loop, so later components miss their activated or
				// deactivated event.
				for (Enumeration enumer = suggestionsPanel.getSuggestionsPanelComponents().elements(); enumer.hasMoreElements();)
				{
					sugPanelComp = (GenericSuggestionsPanelComponent)enumer.nextElement();
					
					if (bActivatedSBtn == true)
					{
						_core.postModuleEvtToModule(sugPanelComp.getSuggestionsPanelComponentOwnerModule(),
												new SuggestionsPanelComponentActivatedEvt(this, sugPanelComp, cMapWnd));
					}
					else
					{
						_core.postModuleEvtToModule(sugPanelComp.getSuggestionsPanelComponentOwnerModule(),
								new SuggestionsPanelComponentDeactivatedEvt(this, sugPanelComp, cMapWnd));
					}
				}								
			}
			catch (Exception ex)
			{
				System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelComponentActivatedEvt");
			}
		}
	}
	
	/**
	 * Handle the handleCMapSidePanelButtonAddedEvt event. This method does the
	 * work of set the parent side panel button of the newly added side panel
	 * button.
	 *
	 * @param evt the specified handleCMapSidePanelButtonAddedEvt to handle
	 */	
	private void handleCMapSidePanelButtonAddedEvt(CMapSidePanelButtonAddedEvt evt)
	{
		//set the suggestions side panel reference to the side panel button reference
		SuggestionsPanel suggestionsPanel = (SuggestionsPanel)evt.getAddedCMapSidePanelButton().getSideButtonComponent();
		// Every added button's component is cast to SuggestionsPanel, so a button of another type
		// would throw ClassCastException here.
		suggestionsPanel.setParentSidePanelButton(evt.getAddedCMapSidePanelButton());
	}
	
	/**
	 * Handle the handleCMapSidePanelButtonRemovedEvt event. This method does the
	 * work of disabling the "Joe Suggests" menu option in the CMapWnd.
	 *
	 * @param evt the specified handleCMapSidePanelButtonRemovedEvt to handle
	 */	
	private void handleCMapSidePanelButtonRemovedEvt(CMapSidePanelButtonRemovedEvt evt)
	{
		try
		{
			//disable the "Joe Suggests" menu item option
			evt.getOwnerCMapWnd().setMenuItemEnableVote(this, _JOE_SUGGESTIONS_MENU_PATH, false);
		}
		catch (Exception ex)
		{
			System.out.println("SuggestionsMod :: Exception while setting suggestions menu item disabled");
		}
	}
	
	/**
	 * Get the suggestionsPanel associated to the specified ObjectId
	 *
	 * @param resourceId ObjectId used to find the SuggestionsPanel
	 */		
	private SuggestionsPanel getSuggestionsPanelFromResourceId(ObjectId resourceId)
	{
		// Returns null when no panel is stored for the id.
		return (SuggestionsPanel)_suggestionsPanels.get(resourceId);
	}
	
	/**
	 * Get the CMapWnd that contains the CMap with the specified ObjectId
	 *
	 * @param resourceId ObjectId used to find the CMapWnd
	 */	
	private CMapWnd getCMapWndFromResourceId(ObjectId resourceId)
	{
		CMapWnd targetCMapWnd = null;
		Enumeration enumer = null;
		
		try
		{
			// If the core throws, enumer stays null and the method returns null.
			enumer = _core.getAllWndInstances("CMapWnd");	
		}
		catch(Exception exc)
		{
			System.out.println("SuggestionsMod :: Exception while trying to obtain window instances from core");
		}

		if(enumer != null)
		{
			CMapWnd currentCMapWnd;
			while(enumer.hasMoreElements())
			{
				currentCMapWnd = (CMapWnd)enumer.nextElement();
				if (currentCMapWnd != null)
				{
					// Windows are matched by the resource id of the map in focus, and the first
					// match wins. A null resourceId never matches.
					if(currentCMapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId().equals(resourceId))
					{
						targetCMapWnd = currentCMapWnd;
						break;
					}
				}
			}
		}
		
		// Null when no window shows the resource.
		return targetCMapWnd;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name); 
		} catch (ClassNotFoundException e2) {
			// A ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError so
			// callers need not declare it.
			throw new NoClassDefFoundError(e2.getMessage());
		}
	}
	
}

package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;

/**
 * Module that, in addEvtHandlers, registers this object through _core for CMap module events,
 * CMapWnd and FolderBrowserWnd menus and popups, and CMapWnd window events.
 */
public class CMapEditMod implements Module {

	/**
	 * Must be set before addEvtHandlers runs. If it is null, the first registration throws a
	 * NullPointerException and nothing is registered.
	 */
	protected Core							_core;

	/** registers the module, menu, popup and window event handlers **/
	public void addEvtHandlers() throws Exception {
		// Only these two values are used in this method. priority goes to edit menus, dropped
		// entities, selection, DS changes, view node and add-resource/URL events. otherPriority
		// goes to the ignore-MIME-type, mouse, key, map replacement, link MIME type and dropped
		// object events, and to popup closing.
		int priority = 17;
		int otherPriority = 5;

		// Handlers are named by string, so the compiler does not check them. Each name must match
		// its method exactly as spelled here, including hndlIngoreMTfCMapDropObjEvt, and renaming
		// a handler method means changing every string that names it.
		_core.registerForModuleEvt(this, new IgnoreMIMETypeForCMapDroppedObjectEvt(), this, "hndlIngoreMTfCMapDropObjEvt", otherPriority);
		_core.registerForModuleEvt(this, new CMapMouseEvt(), this, "hndlCMapMouseEvent", otherPriority);
		_core.registerForModuleEvt(this, new CMapKeyPressedEvt(), this, "hndlCMapKeyPressedEvent", otherPriority);
		_core.registerForModuleEvt(this, new CMapReplaceVisibleMapRepEvt(), this, "hndlReplaceVisibleMapRepEvt", otherPriority);
		_core.registerForModuleEvt(this, new CMapAddEditMenusEvt(), this, "hndlAddEditMenusEvt", priority);
		_core.registerForModuleEvt(this, new CMapDroppedEntityEvt(), this, "handleCMapDroppedEntityEvt", priority);
		_core.registerForModuleEvt(this, new CMapRegisterTransResLnkMTEvt(), this, "hndlRegisterTransResLnkMT", otherPriority);
		_core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this, "hndlEntitySelectionEvt", priority);
		_core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "hndlCMapDSChangedEvt", priority);
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelected", priority);
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselected", priority);
		_core.registerForModuleEvt(this, new CMapAddResourcesEvt(), this, "handleCMapAddResourcesEvt", priority);
		_core.registerForModuleEvt(this, new CMapAddURLEvt(), this, "handleCMapAddURLEvt", priority);
		_core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this, "handleCMapDroppedObjectEvt", otherPriority);

		// This one instance is passed to every menu item and popup item registration below, for
		// both CMapWnd and FolderBrowserWnd.
		MenuItemChosenEvt evt = new MenuItemChosenEvt();
		/* CMapWnd Menu */
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewMap", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMap", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMapAs", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/IMG", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/PDF", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/PS", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/SVG", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/PrintPreview", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Print", evt, this, "handleMenuItemChosenEvents", priority);
		
		
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Undo", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Redo", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Cut", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Copy", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Paste", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Delete", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConcepts", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectLinkingPhrases", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConnections", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectAll", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Resources", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/URL", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/ReverseConnections", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Properties", evt, this, "handleMenuItemChosenEvents", priority);
	 	// Not every Edit item gets an enable vote. Undo through Delete, Resources, URL and
	 	// ReverseConnections are registered with false. The Select items and Properties have no
	 	// vote registration.
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Undo", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Redo", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Cut", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Copy", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Paste", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Delete", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Resources", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/URL", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/ReverseConnections", false);
	 	
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ResetDefaultStyles", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/lowercase", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/UPPERCASE", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/Sentance_case", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/Title_Case", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/lowercase", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/UPPERCASE", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/Sentance_case", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/Title_Case", false);

	 	// These background items, like Tools/MergeNodes below, go to hndlPopupMenuItemEvts rather
	 	// than handleMenuItemChosenEvents. That handler therefore receives choices from both the
	 	// main menu and the popups.
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Add", evt, this, "hndlPopupMenuItemEvts", priority);	// consumers to handle menu item chosen events
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Change", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Reposition", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Remove", evt, this, "hndlPopupMenuItemEvts", priority);
	 	// Add is the only background item registered with true. Change, Reposition and Remove pass
	 	// false.
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Add", true);	// consumers to produce the menus enabled state
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Change", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Reposition", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Remove", false);
	 	
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/MergeNodes", evt, this, "hndlPopupMenuItemEvts", priority);	// consumer to handle the menu item chosen event
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/MergeNodes", true);	// consumers to produce the menus enabled state
		
		/* FolderBrowserWnd menu */
	 	// failures while registering with the folder browser are ignored
	 	try {
	 	
	 		// Every registration in this try block is skipped once one of them throws. If the
	 		// File/NewMap registration fails, the New/Cmap item, its vote and the popup opening
	 		// handler are never registered. The CMapWnd popup registrations after the block still
	 		// run.
	 		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewMap", evt, this, "handleFBMenuItemChosenEvents", priority);
		 	// This main menu item passes true, while the popup item New/Cmap below passes false.
		 	// Both use their own FB handlers, separate from the CMapWnd ones.
		 	_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/NewMap", true);
		 	
		 	// FolderBrowserWndPopupMenu
		 	_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "New/Cmap", evt, this, "handleFBPopupMenuItemChosenEvents", priority);
		 	_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "New/Cmap", false);
		 	
		 	// FolderBrowserWndPopup
		 	_core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), this, "hndlFBPopupOpenEvts", priority);
		
	 	} catch (Exception e) { }
	 	
	 	/* CMapWnd popup menus */
	 	/* handlers closing popup menus */
	 	_core.registerForPopupEvt(this, "CMapWndConceptPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		// One hndlPopupClosingEvts serves all nine CMapWnd popups, so it must tell them apart from
		// the event it receives. Closing handlers use otherPriority, while the opening handlers
		// below use priority.
		_core.registerForPopupEvt(this, "CMapWndConnectionPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		_core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		_core.registerForPopupEvt(this, "CMapWndResourceGroupPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		_core.registerForPopupEvt(this, "CMapWndResourceLinkPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndRepositionBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	/* Concept Popup menu */
		_core.registerForPopupEvt(this, "CMapWndConceptPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		// Cut, Copy, Paste, Delete, Resources and URL items use otherPriority in every popup, and
		// so does MergeNodes in the multiple entities popup. Items such as CtrlPtAdd,
		// CtrlPtRemove, ReverseConnections, NewConcept, the Select items and the background items
		// use priority.
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	// Paste has an enable vote in every popup that offers it: concept, linking phrase,
	 	// multiple entities and both no-selection popups. Cut, Copy and Delete never get one.
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndConceptPopup", "Paste", false);
	 	/* Connection Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndConnectionPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		// The connection popup offers Delete but no Cut, Copy or Paste. Only its two control point
		// items are voted on.
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtAdd", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtRemove", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "ReverseConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtAdd", false);
		_core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtRemove", false);
	 	/* Linking Phrase Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	// ReverseConnections appears in both the connection and linking phrase popups, and also in
	 	// the Edit menu, with priority each time.
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "ReverseConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndLinkingPhrasePopup", "Paste", false);
	 	/* Resource Group Popup menu */
		_core.registerForPopupEvt(this, "CMapWndResourceGroupPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		// The resource group and resource link popups offer no Paste and register no enable votes.
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		/* Resource Link Popup menu */
		_core.registerForPopupEvt(this, "CMapWndResourceLinkPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	/* Multiple Entities Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "MergeNodes", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	// MergeNodes is voted on here with false, while the Tools/MergeNodes menu item above
	 	// passes true.
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "MergeNodes", false);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Paste", false);
	 	/* No Selection & background Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	// The two no-selection popups share NewConcept, Paste, the Select items and
	 	// LassoSelection. They differ only in background items: ChangeBackground, RemoveBackground
	 	// and RepositionBackground here, AddBackground in the other.
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "NewConcept", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectConcepts", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectLinkingPhrases", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectAll", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "LassoSelection", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "ChangeBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "RemoveBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "RepositionBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndNoSelectionBackgroundPopup", "Paste", false);
	 	/* NoSelectionNoBackgroundPopup menu */
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "NewConcept", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConcepts", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectLinkingPhrases", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectAll", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "LassoSelection", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "AddBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndNoSelectionNoBackgroundPopup", "Paste", false);
	 	/* RepositionBackgroundPopup menu */
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup", "AcceptBGPosChanges", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup", "CancelBGPosChanges", evt, this, "hndlPopupMenuItemEvts", priority);
	 	
	 	/* CMapWnd Events => events from the widget itself */
	 	_core.registerForWndEvt(this, "CMapWnd", new WndCreatedEvt(), this, "hndlCMapWndCreated", priority);
	 	// Created, opened and activated events of CMapWnd each have their own handler, all at
	 	// priority.
	 	_core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this, "hndlCMapWndOpened", priority);
	 	_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "hndlCMapWndActivated", priority);
	}

}

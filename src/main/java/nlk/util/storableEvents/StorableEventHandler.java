/*
 * Declares both halves of record-and-replay for a map. StorableEvents.toAction sends each
 * notification or drawing update to the matching handle...Evt method to get an Action, and
 * Action.setUndoActions drops the null results. StorableEvents.toEvent sends each recorded Action
 * to the matching handle...Action method with the component it is replayed on, and returns the
 * event it gets back. handleStartRecording makes the history's first Action.
 */
package nlk.util.storableEvents;

import nlk.base.ConceptMap;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.util.CMapComponent;

/**
 * Converts between map notifications and storable Actions (to record a change), and between
 * Actions and the command events that make the change again (to replay it).
 */
public interface StorableEventHandler {
	/** The first action of a history: the map as it was when recording started. */
	ReplaceCMapAction handleStartRecording(ConceptMap cmap);

	// notification -> action

	BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt event);
	BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt event);
	ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt event);
	EntityAddedAction handleCMapEntityAddedEvt(CMapEntityAddedEvt event);
	EntityDeletedAction handleCMapEntityDeletedEvt(CMapEntityDeletedEvt event);
	/**
	 * StorableEvents calls this only when the event's _modifyLayoutRequestingEvt is set; any other
	 * layout notification gets no action.
	 */
	EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt event);
	EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt event);
	EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt event);
	EntityMergedAction handleCMapNodesMergedEvt(CMapNodesMergedEvt event);
	ConnectionDirectionModifiedAction handleCMapConnectionDirectionModifiedEvt(CMapConnectionDirectionModifiedEvt event);
	EntitySelectedAction handleCMapEntitySelectedEvt(CMapEntitySelectedEvt event);
	EntityDeselectedAction handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt event);
	/**
	 * Reached for every DrawingUpdateEvent, which toAction tests before any map event type.
	 */
	EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent event);

	// action -> command event

	CMapReplaceVisibleMapEvt handleReplaceCMapAction(Action action, CMapComponent component);
	/**
	 * toEvent hands ReplaceCMapAction to the method above typed only as Action, and passes on
	 * whatever event, or null, each method here returns.
	 */
	CMapEvt handleEntityAddedAction(EntityAddedAction action, CMapComponent component);
	CMapEvt handleEntityMergedAction(EntityMergedAction action, CMapComponent component);
	CMapEvt handleConnectionDirectionModifiedAction(ConnectionDirectionModifiedAction action, CMapComponent component);
	CMapEvt handleEntityDeletedAction(EntityDeletedAction action, CMapComponent component);
	CMapEvt handleControlPointAction(ControlPointAction action, CMapComponent component);
	CMapEvt handleEntityModifiedAction(EntityModifiedAction action, CMapComponent component);
	CMapEvt handleEntityLayoutAction(EntityLayoutAction action, CMapComponent component);
	CMapEvt handleBigNodeAction(BigNodeAction action, CMapComponent component);
	CMapEvt handleEntityReplacedAction(EntityReplacedAction action, CMapComponent component);
	CMapEvt handleEntitySelectedAction(EntitySelectedAction action, CMapComponent component);
	CMapEvt handleEntityDeselectedAction(EntityDeselectedAction action, CMapComponent component);
	/**
	 * Returns nothing: toEvent calls it for its effect and then returns null.
	 */
	void handleEntityDrawingAction(EntityDrawingAction action, CMapComponent component);
}

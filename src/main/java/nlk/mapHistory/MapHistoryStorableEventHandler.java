/*
 * Translates in both directions between live concept-map events and storable history actions. The
 * handleCMap… methods turn a map event into an Action tagged with a string action id, a user name
 * and the event's undo events. The handle…Action methods turn a stored Action back into a map
 * event bound to a given CMapComponent. Entities travel through actions as ObjectIds and are
 * looked up again in the component on replay; ids that no longer resolve are dropped or come back
 * null. Layout changes are flattened into vectors of strings and nested vectors, then rebuilt from
 * the same positions. When recording starts, the map is deep-copied and its transient entities,
 * resource groups and links are copied across, read from live collections and from generic tables
 * under the three key constants.
 */
package nlk.mapHistory;

import core.base.Core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.annotate.AnnotateGraphicalEntity;
import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoEdge;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtVector;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtRemovedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyConnectionDirectionEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.Cloner;
import nlk.util.UserInfo;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityMergedAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.ReplaceCMapAction;
import nlk.util.storableEvents.StorableEventHandler;

/**
 * this class directly implements the StorableEventHandler interface, converting 
 * between storableEvents and CMapEvents. 
 */
public class MapHistoryStorableEventHandler implements StorableEventHandler {
    /**
     * Action id given to the ReplaceCMapAction built by handleStartRecording. The other handlers
     * write their ids as inline string literals, and each handle…Action method matches the same
     * literal when it turns an action back into an event.
     */
    public static final String START_RECORDING = "800";
    /**
     * Passed as the source of every CMap event this handler builds.
     */
    private MapHistoryMod _module;
    /**
     * Supplies the application settings from which the current user's account is read, and posts
     * the extra expand event in handleBigNodeAction.
     */
    private Core _core;

    private static ResourceGroup _lastResourceGroup = null;  
    
    /**
       key of the vector in a ConceptMap's generic table that holds
       the map's transient entities (kept in memory, not stored on disk)
    */
    public static final String CONCEPTMAP_TRANSIENT_ENTITIES_KEY = "conceptmap_transient_entities";
    
    /**
       key of the vector in a ResourceGroup's generic table that holds
       the group's transient resource links (kept in memory, not stored on disk)
    */
    public static final String RESOURCEGROUP_TRANSIENT_LINKS_KEY = "resourcegroup_transient_links";

    /**
       key of the vector in a Node's generic table that holds
       the node's transient resource groups (kept in memory, not stored on disk)
    */
    public static final String NODE_TRANSIENT_RESOURCEGROUPS_KEY = "node_transient_resourcegroups";
        
    public MapHistoryStorableEventHandler(MapHistoryMod module, Core core) {
	_module = module;
	_core = core;
    }
    
    /** HANDLER METHODS */

    /**
     * handleStartRecording manages the proper creation of the ReplaceCMapAction
     * to allow history to be recorded from a specific point. it sets up a 
     * CMapReplaceVisibleMap event as the "undo action" so that history can be
     * correctly reset if need be during undo/redo
     */
    public ReplaceCMapAction handleStartRecording(ConceptMap cmap) {
        // The account of the current user names the action, because no event is available here to
        // supply a name.
        UserInfo ui = UserInfo.getUserInfo((CMapSettings)_core.getAppSettings());
        // The action stores the result of Cloner.deepCopy rather than the live map. The transient
        // collections are added to that copy in the next step.
        ConceptMap newCMap = (ConceptMap)Cloner.deepCopy(cmap);
        
        // The same transient copy is repeated in handleReplaceCMapAction when the snapshot is
        // replayed.
        copyTransientEntities(cmap, newCMap);
        ReplaceCMapAction rAction = new ReplaceCMapAction(START_RECORDING, ui.getAccount(), newCMap);
        Vector ueVector = new Vector();

        // The undo list holds a single replace-visible-map event carrying the same snapshot as the
        // action, so undoing back to this point shows the recorded starting map again.
        CMapReplaceVisibleMapEvt e = new CMapReplaceVisibleMapEvt(_module);
        try {
            e._cmap = newCMap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ueVector.add(e);
        rAction.setUndoActions(ueVector, this);
        return rAction;
    }

    /**
     * handleCMapBigNodeChildrenModifiedEvt converts CMapEvents to 
     * BigNodeActions
     */
    public BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt event) {
        // Only the two child-list subtypes produce an action. Any other subtype leaves this null,
        // and null is returned with no event id or undo list set.
        BigNodeAction modNode = null; 
	Vector entities = null;
	String name = getUserIDFromEvt(event);

        if (event instanceof CMapVectorOfNodesAddedToBigNodeEvt) {
	    // The moved nodes are stored as ids, so every element of _vNodes must be a
	    // GraphicalEntity.
	    entities = geEntitiesToIds(((CMapVectorOfNodesAddedToBigNodeEvt)event)._vNodes);
            // A missing big node is stored as a null node id. handleBigNodeAction then skips
            // re-expanding the big node.
            if (event._geBigNode != null) {
                modNode = new BigNodeAction("402", 
	       		name, 
                        event._geBigNode.getId(), 
                        entities);
            }
            else {
                modNode = new BigNodeAction("402", 
	       		name, 
                        null,
                        entities);
            }
        }
        else if (event instanceof CMapVectorOfNodesRemovedFromBigNodeEvt) {
	    // Nodes removed from the big node are converted the same way, under the id that
	    // handleBigNodeAction maps back to a remove event.
	    entities = geEntitiesToIds(((CMapVectorOfNodesRemovedFromBigNodeEvt)event)._vNodes);
            if (event._geBigNode != null) {
                modNode = new BigNodeAction("403", 
	       		name, 
                        event._geBigNode.getId(), 
                        entities);
            }
            else {
                modNode = new BigNodeAction("403", 
	       		name, 
                        null,
                        entities);
            }
        }
        
	if (modNode != null) {
            // The event's action id and undo events are carried onto the action unchanged, as in
            // every handler that converts an event.
            modNode.setEventId(event._actionId);
            modNode.setUndoActions(event._undoEvents, this);
	}
	
	return modNode;
    }	
    
    /**
     * handleCMapEntityStylesModifiedEvt converts CMapStylesModifiedEvent to
     * an EnityModifiedAction
     */
    public EntityModifiedAction handleCMapEntityStylesModifiedEvt(CMapEntityModifiedEvt event) {
	EntityModifiedAction modESheet = null;
	String name = getUserIDFromEvt(event);
        // The added and removed subtypes are tested before the general styles-modified type. Each
        // branch reads the default flag and style sheet through a cast to
        // CMapEntityStylesModifiedEvt, and an event matching none of the three leaves the result
        // null.
        if (event instanceof CMapEntityStylesAddedEvt) {
            modESheet = new EntityModifiedAction("607", 
	       		name, 
                event._ge.getId(), 
                ((CMapEntityStylesModifiedEvt)event)._bModifyDefault, 
                ((CMapEntityStylesModifiedEvt)event)._styles);
        }
        else if (event instanceof CMapEntityStylesRemovedEvt) {
            modESheet = new EntityModifiedAction("606", 
	       		name, 
                event._ge.getId(), 
                ((CMapEntityStylesModifiedEvt)event)._bModifyDefault, 
                ((CMapEntityStylesModifiedEvt)event)._styles);
        }
        else if (event instanceof CMapEntityStylesModifiedEvt) {
            // Reached only by a styles-modified event that is neither an added nor a removed
            // event.
            modESheet = new EntityModifiedAction("102", 
	       		name, 
                event._ge.getId(), 
                ((CMapEntityStylesModifiedEvt)event)._bModifyDefault, 
                ((CMapEntityStylesModifiedEvt)event)._styles);
        }
	
	if (modESheet != null) {
            modESheet.setEventId(event._actionId);
            modESheet.setUndoActions(event._undoEvents, this);
	}
	
	return modESheet;
    }
    
    /**
     * handleCMapBigNodeExpandedStateChangedEvt converts CMapBigNodeExpandedStateChangedEvent
     * to a BigNodeAction.  it's a little difficult to do because we have to set up 
     * the UNDO of the action, should one be necessary.. As such, we create a new CMapEvent
     * to describe that action
     */
    public BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt event) {
	String name = getUserIDFromEvt(event);
        // The action records the node's state after the change, read from the event's own entity.
        BigNodeAction bigNodeAct = new BigNodeAction("401",
	       		name, 
                event._ge.getId(), 
                ((GraphicalNode)event._ge).isExpanded());
	bigNodeAct.setEventId(event._actionId);
	
	if (event._actionId == null) { //if the event has not sent the opposite event
            // With no action id, the undo step is built here from a deep copy of the node with its
            // expanded flag flipped. A node that became expanded (true) gets an undo event whose
            // copy says false.
            CMapBigNodeExpandedStateChangedEvt otherEvent = new CMapBigNodeExpandedStateChangedEvt(_module);
	    Vector undos = new Vector();
	    otherEvent._ge = (GraphicalNode)Cloner.deepCopy(event._ge);
	    ((GraphicalNode)otherEvent._ge).setExpandedStatus(!((GraphicalNode)event._ge).isExpanded());
            // On this path the copied action id is null, since the branch is taken only when the
            // event's id is null.
            otherEvent._actionId = event._actionId;
	    undos.addElement(otherEvent);

	    bigNodeAct.setUndoActions(undos, this);
	}
        else { // the other event has already been set up
            bigNodeAct.setUndoActions(event._undoEvents, this);
        }
	
	return bigNodeAct;
    }	
    
    /**
     * handleCMapEntityCtrlPtModifiedEvt converts a CMapControlPointModifiedEvt
     * to a ControlPointAction
     */
    public ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt event) {
        ControlPointAction modCPt = null;
	String name = getUserIDFromEvt(event);
	
        // Location changes are tested first. Only the connection subtype carries a node connection
        // point; every other case stores -1 for it.
        if (event instanceof CMapEntityCtrlPtLocationModifiedEvt) {
	    int nodeConPt = -1;
	    if (event instanceof CMapConnectionCtrlPtLocationModifiedEvt) {
        	nodeConPt = ((CMapConnectionCtrlPtLocationModifiedEvt)event)._NodeConnectionPt;
	    }
            modCPt = new ControlPointAction("301",
	       		name,
                event._ctrlPt,
		nodeConPt,
                event._x,
                event._y,
                event._ge);
        }
        else if (event instanceof CMapEntityCtrlPtRemovedEvt) {
            // Removed and added control points store -1 as the node connection point.
            // handleControlPointAction reads that value back only for a location change on a
            // connection.
            modCPt = new ControlPointAction("302",
	       		name,
                event._ctrlPt,
		-1,
                event._x,
                event._y,
                event._ge);
        }
        else if (event instanceof CMapEntityCtrlPtAddedEvt) {
            modCPt = new ControlPointAction("303",
	       		name,
                event._ctrlPt,
		-1,
                event._x,
                event._y,
                event._ge);
        }
	
	if (modCPt != null) {
            modCPt.setEventId(event._actionId);
            modCPt.setUndoActions(event._undoEvents, this);
	}
	
        return modCPt;
    }
    
    /**
     * handleCMapEntityAddedEvt converts a CMapEntityAddedEvt to an 
     * EntityAddedAction
     */
    public EntityAddedAction handleCMapEntityAddedEvt(CMapEntityAddedEvt event) {
	// The entities come from MapHistory.getEntities rather than from a field of the event.
	Vector entities = MapHistory.getEntities(event);
	
	try {
	    // The vector is cloned with references turned into ids, and the ids are then resolved
	    // again in the event's component. If the first call throws, the vector from getEntities is
	    // stored as it is. If the second call throws, the id-converted clone is stored.
	    entities = event._cmapComp.CloneAndConvertToIDs(entities);
	    event._cmapComp.ConvertIDsToRefs(entities);

	} catch( Exception e ) {
	    e.printStackTrace();
	}
	
	String name = getUserIDFromEvt(event);

        // The transient flag travels with the action and is put back on the add event in
        // handleEntityAddedAction.
        EntityAddedAction eAction = new EntityAddedAction("001", 
		   name, 
           entities, 
           event._bTransient
                                                          );
	
	eAction.setEventId(event._actionId);
	eAction.setUndoActions(event._undoEvents, this);
	
	return eAction;
    }
    
    /**  handleCMapEntityDeletedEvt converts a CMapEntityDeletedEvt to an 
     * EntityDeletedAction
     */
    public EntityDeletedAction handleCMapEntityDeletedEvt(CMapEntityDeletedEvt event) {
	Vector entities = MapHistory.getEntities(event);
	try {
	    // Deleted entities are stored as ids. If an element is not a GraphicalEntity the cast
	    // fails, the error is printed, and the unconverted vector from getEntities is stored
	    // instead.
	    entities = geEntitiesToIds(entities);
	    
	} catch( Exception e ) {
	    e.printStackTrace();
	}	
	String name = getUserIDFromEvt(event);
        EntityDeletedAction eAction = new EntityDeletedAction("002", 
		   name, 
                entities);
        eAction.setEventId(event._actionId);
	eAction.setUndoActions(event._undoEvents, this);

        // remove the backpointers from the end nodes to the connections
        // that are held by the undo actions
        if ((eAction.getUndoActions()) != null) {
            // Only EntityAddedAction undo steps with a non-null entity vector are scanned, and
            // within them only GraphicalConnection elements.
            Enumeration undos = eAction.getUndoActions().elements();
            while (undos.hasMoreElements()) {
                Action action = (Action)undos.nextElement();
                if ((action instanceof EntityAddedAction) && 
                    (((EntityAddedAction)action).getVectorOfEntities() != null)) {                
                    Enumeration entEnum = ((EntityAddedAction)action).getVectorOfEntities().elements();
                    while (entEnum.hasMoreElements()) {
                        Object o = entEnum.nextElement();
                        if (o instanceof GraphicalConnection) {
                            // A failure on one connection is printed, and the scan moves on to the
                            // next element.
                            try {
                                Connection connection = ((GraphicalConnection)o).getConnectionRef();
                                connection.getFirstNodeRef().removeOutgoingConnection(connection.getId());
                                connection.getSecondNodeRef().removeIncomingConnection(connection.getId());
                            }
                            catch (Exception e) {
                                System.out.println("MapHistoryStorableEvtHandler::handleCMapEntityDeletedEvt:: ERROR cleaning up deleted connection backpointers " + ((GraphicalConnection)o).getId());
                            }
                        }
                    }
                }
            }
        } 

	return eAction;
    }
    
    /**  handleCMapModifiedLayoutEvt converts a CMapModifiedLayoutEvt to an
     * EntityLayoutAction
     */
    public EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt event){	
	String name = getUserIDFromEvt(event);	
	// Both layouts are read from the requesting event, and each side becomes three records: canvas
	// size, node positions and edge routes. A null layout is stored as a -1 by -1 canvas with
	// empty node and edge vectors, which handleEntityLayoutAction turns back into a null layout.
	EntityLayoutAction eAction = 
	    new EntityLayoutAction("201", 
               name, 
		   getCanvasInformation(event._modifyLayoutRequestingEvt._prvLayout),
		   getCanvasInformation(event._modifyLayoutRequestingEvt._newLayout),
	    	   getRestoreInfoNodeInformation(event._modifyLayoutRequestingEvt._prvLayout),
	    	   getRestoreInfoNodeInformation(event._modifyLayoutRequestingEvt._newLayout),
	    	   getRestoreInfoEdgeInformation(event._modifyLayoutRequestingEvt._prvLayout),
	    	   getRestoreInfoEdgeInformation(event._modifyLayoutRequestingEvt._newLayout)
                               );
        eAction.setEventId(event._actionId);
	eAction.setUndoActions(event._undoEvents, this);
	
	return eAction;
    }
    
    /**
     * handleCMapEntityModifiedEvt converts a CMapEntityModifiedEvt to an
     * EntityModifiedAction
     */
    public EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt event) {
	String name = getUserIDFromEvt(event);
        EntityModifiedAction modEntity = null;

        // Style events go to handleCMapEntityStylesModifiedEvt, which sets the event id and undo
        // events itself, so this branch returns early.
        if (event instanceof CMapEntityStylesModifiedEvt) {
	    return handleCMapEntityStylesModifiedEvt(event);
        }        
        else if (event instanceof CMapEntityTextModifiedEvt) {
            // Local styles are wrapped in an ExtVector when present. handleEntityModifiedAction
            // unwraps them again with getVector.
            modEntity = new EntityModifiedAction("101",
	       		name, 
                event._ge.getId(), 
                ((CMapEntityTextModifiedEvt)event)._text,
                (((CMapEntityTextModifiedEvt)event)._localStyles == null) ? null : new ExtVector(((CMapEntityTextModifiedEvt)event)._localStyles));
        }
        else if (event instanceof CMapVectorOfEntitiesLocationModifiedEvt){
        	// The multi-entity location subtype is tested before the single-entity one. It stores
        	// the entity ids and a new Vector holding the same point values.
        	CMapVectorOfEntitiesLocationModifiedEvt modEntityLocation = (CMapVectorOfEntitiesLocationModifiedEvt)event;
		Vector entitiesIds = geEntitiesToIds(modEntityLocation.getEntities());
		Vector values = new Vector(modEntityLocation._vExtPointValues); 
        	modEntity = new EntityModifiedAction("103", 
                                                     name, 
                                                     entitiesIds,
                                                     values);

	} 
        else if (event instanceof CMapEntityLocationModifiedEvt) {
            // The stored coordinates are the entity's current position, read from the entity and
            // not from the event. Only GraphicalNode and AnnotateGraphicalEntity are handled here.
            if (event._ge instanceof GraphicalNode) {
            int x = ((GraphicalNode)((CMapEntityLocationModifiedEvt)event)._ge).getX();
            int y = ((GraphicalNode)((CMapEntityLocationModifiedEvt)event)._ge).getY();
            modEntity = new EntityModifiedAction("104", 
	       		name, event._ge.getId(), x, y);
	} else if(event._ge instanceof AnnotateGraphicalEntity){
            int x = ((AnnotateGraphicalEntity)((CMapEntityLocationModifiedEvt)event)._ge).getX();
            int y = ((AnnotateGraphicalEntity)((CMapEntityLocationModifiedEvt)event)._ge).getY();
            modEntity = new EntityModifiedAction("104", 
	       		name, event._ge.getId(), x, y);
	   }
	}
                
        modEntity.setEventId(event._actionId);
        modEntity.setUndoActions(event._undoEvents, this);
        
        return modEntity;
    }
    
    /** handleCMapEntityReplacedEvt converts a CMapEntityReplacedEvt
     * to an EntityReplacedAction.
     */
    public EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt event) {
	String name = getUserIDFromEvt(event);
	// Only the two ids are stored. handleEntityReplacedAction looks both entities up again in the
	// target component.
	EntityReplacedAction eAction = 
	    new EntityReplacedAction("501", 
		   name,
                event._ge.getId(), 
                event._geNew.getId()
	    );
        eAction.setEventId(event._actionId);
	eAction.setUndoActions(event._undoEvents, this);

	return eAction;
    }
    
    /** handleCMapNodesMergedEvt converts a CMapNodesMergedEvt 
     * to an EntityMergedAction.
     */
    public EntityMergedAction handleCMapNodesMergedEvt(CMapNodesMergedEvt event) {
	EntityMergedAction eAction = null;
	String name = getUserIDFromEvt(event);
	try {
	    // The merged nodes become ids, and the resulting entity is stored as a deep copy.
	    // handleEntityMergedAction reads that entity back through its id.
	    Vector entities = geEntitiesToIds(event._vNodesMerged);
            GraphicalEntity ge = (GraphicalEntity)Cloner.deepCopy(event._ge);
	    eAction = 
		new EntityMergedAction("501", 
		    	name,
                	entities, 
                	ge
		);
	
            eAction.setEventId(event._actionId);
            eAction.setUndoActions(event._undoEvents, this);
	} catch( Exception e ) {
	    e.printStackTrace();
	}
        
	return eAction;
    }
    
    /**
     * handleCMapConnectionDirectionModifiedEvt converts a CMapConnectionDirectionModifiedEvt
     * to a ConnectionDirectionModifiedAction
     */
    public ConnectionDirectionModifiedAction handleCMapConnectionDirectionModifiedEvt(CMapConnectionDirectionModifiedEvt event) {
        ConnectionDirectionModifiedAction modifiedConnection = null;
	String name = getUserIDFromEvt(event);
        // The reversed and bidirectional-changed subtypes map to the two ids that
        // handleConnectionDirectionModifiedAction reads back. Any other subtype returns null with
        // no id or undo list.
        if(event instanceof CMapReversedConnectionDirectionEvt){
	      modifiedConnection = new ConnectionDirectionModifiedAction("702",
	      		name, event._ge.getId());
        }
        else if(event instanceof CMapBidirectionalValueChangedEvt){
        	CMapBidirectionalValueChangedEvt valueevt = (CMapBidirectionalValueChangedEvt)event;
              	modifiedConnection = new ConnectionDirectionModifiedAction("701",
	      		name, valueevt._ge.getId());
	      	// The stored value is the connection's bidirectional flag after the change, read from
	      	// the connection model rather than from the event.
	      	modifiedConnection._biDirectionalValue = ((GraphicalConnection) valueevt._ge).getConnectionRef().isBidirectional();
	}
	else
		return null;
	
	modifiedConnection.setEventId(event._actionId);
        modifiedConnection.setUndoActions(event._undoEvents, this);
	return modifiedConnection;
    }

     
    /**
     * Selection changes produce no action, so they are not recorded.
     */
    public EntitySelectedAction handleCMapEntitySelectedEvt(CMapEntitySelectedEvt event) {
        return null;
    }

    public EntityDeselectedAction handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt event) {
        return null;
    }

    /**
     * Drawing updates are likewise not turned into actions.
     */
    public EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent event) {
	return null;
    }

    /** HANDLE ACTION METHODS **/
    /**
     * handleReplaceCMapAction converts a ReplaceCMapAction to a CMapReplaceVisibleMapEvt
     */
    public CMapReplaceVisibleMapEvt handleReplaceCMapAction(Action action, CMapComponent component) {
        CMapReplaceVisibleMapEvt event = new CMapReplaceVisibleMapEvt(_module);
	// The live map shown in the component supplies the resource info, while the transient entities
	// come from the stored snapshot.
	ConceptMap cmap = component.getGraphicalConceptMapRef().getConceptMapRef();
        // Cloner.deepCopy is applied again to the stored map, so the event is not given the
        // instance held by the action.
        event._cmap = (ConceptMap)Cloner.deepCopy(((ReplaceCMapAction)action).getConceptMap());
	
	copyResourceInfo(cmap, event._cmap);
	copyTransientEntities(((ReplaceCMapAction)action).getConceptMap(), event._cmap);
	
        event._cmapComp = component;
        return event;
    }
        
    /**
     * handleEntityAddedAction converts EntityAddedAction to CMapAddVectorOfEntitiesEvt
     */
    public synchronized CMapEvt handleEntityAddedAction(EntityAddedAction action, CMapComponent component) {
	CMapAddVectorOfEntitiesEvt event = null;

	try{
	    // The stored entities are cloned to ids and then resolved against the target component.
	    // Any failure is printed and null is returned, because the event is created only after
	    // both calls succeed.
	    Vector entities = component.CloneAndConvertToIDs(action.getVectorOfEntities());
	    component.ConvertIDsToRefs(entities);
	    event = new CMapAddVectorOfEntitiesEvt(_module);
	    event._cmapComp = component;
	    event._bTransient = action.getTransientValue();
	    event._vEntities = entities;
	    event._name = action.getClientUserName();
	
	} catch( Exception e ) {
	    e.printStackTrace();
	}
	
	return event;
    }

    public synchronized CMapEvt handleEntityMergedAction(EntityMergedAction action, CMapComponent component) {
	CMapMergeNodesEvt event = null;
	try{
	    // Ids that no longer resolve in the component are dropped, so the merge event may list
	    // fewer nodes than were recorded.
	    Vector entities = geIdsToEntities(action.getVectorOfEntities(), component);
	    
	    event = new CMapMergeNodesEvt(_module);
	    event._cmapComp = component;
		
	    // The merge target is found by id and may be null if it is not in the component.
	    event._ge = component.getGraphicalEntity(action.getGraphicalEntityId());	
	    event._vNodesToMerge = entities;
	    event._name = action.getClientUserName();
	
	} catch( Exception e ) {
	    e.printStackTrace();
	}
	
	return event;
    }

    /**
     * handleConnectionDirectionModifiedAction converts a ConnectionDirectionModifiedAction
     * to a CMapEvent
     */
    public CMapEvt handleConnectionDirectionModifiedAction(ConnectionDirectionModifiedAction action, CMapComponent component) {
	CMapEvt event = null;
	CMapModifyConnectionDirectionEvt cmapEvt = null;
        
        // Only the two direction ids are handled. Any other id returns null before a component or
        // entity is set.
        if((action.getActionId()).equals("702")) 
            cmapEvt = new CMapReverseConnectionDirectionEvt(_module);

        else if((action.getActionId()).equals("701")) {
            CMapSetBidirectionalValueEvt bcmapEvt = new CMapSetBidirectionalValueEvt(_module);
	    // The recorded flag is applied as the new bidirectional value.
	    bcmapEvt._bidirectional = action._biDirectionalValue;
	    cmapEvt = bcmapEvt;
	 }
         else 
            return event;
	
        cmapEvt._cmapComp = component;
        cmapEvt._ge = component.getGraphicalEntity(action.getEntityId());
        // The replayed event carries CMapEvt.ignoreActionId. No other replay method in this
        // handler sets an action id.
        cmapEvt._actionId = CMapEvt.ignoreActionId;
	cmapEvt._name = action.getClientUserName();
	event = cmapEvt;

	return event;
    }
    
    /** handleEntityDeletedAction converts a EntityDeletedAction to a 
     * CMapDeleteVectorOfEntitiesEvent
     */
    public synchronized CMapEvt handleEntityDeletedAction(EntityDeletedAction action, CMapComponent component) { 
	CMapDeleteVectorOfEntitiesEvt event = new CMapDeleteVectorOfEntitiesEvt(_module);
	// Missing ids are dropped by geIdsToEntities, so only the entities still present are deleted.
	event._vEntities = geIdsToEntities(action.getVectorOfEntities(), component);
	event._cmapComp = component;
	event._name = action.getClientUserName();
	
	return event;
    }
    
    /** handleControlPointAction converts a ControlPointAction to an appropriate kind
     * of CMapModifyEntityControlPoint.
     */
    public CMapEvt handleControlPointAction(ControlPointAction action, CMapComponent component) {
	CMapModifyEntityCtrlPtEvt event = null;	
	
	// The entity is found by the id of the entity stored in the action, not by the stored object
	// itself. When it is absent, the error is printed and null is returned.
	GraphicalEntity ge = 
	    component.getGraphicalEntity(action.getGraphicalEntity().getId());

	if (ge == null) {
	    System.out.println("MapHistoryStorableEvtHandler::handleControlPointAction: ERROR - ge not found in cmap for id " + action.getGraphicalEntity().getId());
	}
	else if (action.getActionId().equalsIgnoreCase("301")){
	    // A location change on a connection uses the connection-specific event, so that the node
	    // connection point recorded by handleCMapEntityCtrlPtModifiedEvt is restored. Other
	    // entities get the generic location event, and the stored point value is not used.
	    if(ge instanceof GraphicalConnection){
                event = 
                    new CMapModifyConnectionCtrlPtLocationEvt(_module);
	    
	    	((CMapModifyConnectionCtrlPtLocationEvt)event)._NodeConnectionPt = action.getNodeConnectionPt();
	    
	    }
	    else
		event = new CMapModifyEntityCtrlPtLocationEvt(_module);
	}
	else if (action.getActionId().equalsIgnoreCase("303")){
	    event = new CMapAddEntityCtrlPtEvt(_module);
	}
	else if (action.getActionId().equalsIgnoreCase("302")){
	    event = new CMapRemoveEntityCtrlPtEvt(_module);
	}
	
	// The shared fields are filled in only when an id matched. An unknown id returns null.
	if (event != null) {

            event._cmapComp = component;
            event._x = action.getX(); 
            event._y = action.getY();
	    event._ctrlPt = action.getCtrlPt();
	    event._ge = ge;
	    event._name = action.getClientUserName();

	}
	
	return event;
    }
    
    /** handleEntityModifiedAction converts an EntityModifiedAction to
     * an appropriate CMapEntityEvt.
     */
    public CMapEvt handleEntityModifiedAction(EntityModifiedAction action, CMapComponent component) {
	CMapEntityEvt modEntEvt = null;	
	try{
	    // The multi-entity location case needs no single-entity lookup. Its ids are resolved with
	    // geIdsToEntities, which drops any that are missing, and the point values are copied into
	    // a new Vector.
	    if(action.getActionId().equalsIgnoreCase("103"))
	    {
	    	Vector entities = geIdsToEntities(action.getVectorOfEntities(), component);
	    	Vector values = new Vector(action.getVExtPointValues());
	    	modEntEvt = new CMapModifyVectorOfEntitiesLocationEvt(_module);
	    	((CMapModifyVectorOfEntitiesLocationEvt)modEntEvt)._vEntities = entities;
	    	((CMapModifyVectorOfEntitiesLocationEvt)modEntEvt)._vExtPointValues = values;
	    	modEntEvt._cmapComp = component;
	    }
	    else{
		    GraphicalEntity ge = component.getGraphicalEntity(action.getEntityId());

                    // A missing entity is only printed. The matching branch still builds an event
                    // with a null entity.
                    if(ge == null)
                        System.out.println("MapHistoryStorableEvtHandler::handleEntityModifiedAction ERROR entity not found with ID " + action.getEntityId());
		    if (action.getActionId().equalsIgnoreCase("104")) {
			CMapModifyEntityLocationEvt mEntLocEvt = new CMapModifyEntityLocationEvt(_module);
			// The point holds the position recorded by handleCMapEntityModifiedEvt, which is the
			// entity's position after the move.
			mEntLocEvt._x = action.getPoint().x;
			mEntLocEvt._y = action.getPoint().y;
			mEntLocEvt._cmapComp = component;
			mEntLocEvt._ge = ge;
			modEntEvt = mEntLocEvt;
		    }
		    
		    else if (action.getActionId().equalsIgnoreCase("101")) {
		        CMapModifyEntityTextEvt modEntT = new CMapModifyEntityTextEvt(_module);
                        modEntT._text = action.getText();
                        
		        modEntT._ge = ge;
		        modEntT._cmapComp = component;
                        
                        // For text actions the style was stored as an ExtVector or null, and it is
                        // unwrapped here back to a plain vector.
                        ExtVector styles = (ExtVector)action.getStyle();
                        
                        modEntT._localStyles = styles == null ? null : styles.getVector();
                        
	    	        modEntEvt = modEntT; 
		    }	    
	    
		    else if (action.getActionId().equalsIgnoreCase("607")) {
	        	// Each of the three style ids casts the stored style to StyleSheet and carries the
	        	// default-modification flag over unchanged.
	        	CMapAddStylesEvt aStyleSheet =  new CMapAddStylesEvt(_module);
		    	aStyleSheet._bModifyDefault = action.getModifyDefault();
		    	aStyleSheet._cmapComp = component;
	        	aStyleSheet._ge = ge;
		    	aStyleSheet._styles = (StyleSheet)action.getStyle();
	            	modEntEvt = aStyleSheet; 
		    }
	    	
		    else if (action.getActionId().equalsIgnoreCase("606")) {
		    	CMapRemoveStylesEvt rStyleSheet =  new CMapRemoveStylesEvt(_module);
		    	rStyleSheet._bModifyDefault = action.getModifyDefault();
		    	rStyleSheet._cmapComp = component;
		    	rStyleSheet._ge = ge;
		    	rStyleSheet._styles = (StyleSheet)action.getStyle();
		    	modEntEvt = rStyleSheet;
		    }

            	    else if (action.getActionId().equalsIgnoreCase("102")) {	 
		    	CMapModifyEntityStylesEvt mEntS = new CMapModifyEntityStylesEvt(_module);
	    	    	mEntS._bModifyDefault = action.getModifyDefault();
	    	    	mEntS._cmapComp = component;
	    	    	mEntS._ge = ge;
	    	    	mEntS._styles = (StyleSheet)action.getStyle();
            	    	modEntEvt = mEntS;
		    }
            }

            // An unknown id leaves the event null, and the user name is copied only onto an event
            // that was built.
            if (modEntEvt != null) {
                modEntEvt._name = action.getClientUserName();
            }
       } catch(Exception e ) {
            e.printStackTrace();
        }
	return modEntEvt;
    }
    
    /**
     * handleEntityLayoutAction converts an EntityLayoutAction to a
     * CMapEntityEvt
     */
    public CMapEvt handleEntityLayoutAction(EntityLayoutAction action, CMapComponent component) {
	EntityLayoutAction layoutAction = action;
	// The canvas vectors hold decimal strings written by getCanvasInformation. A non-numeric entry
	// makes Integer.parseInt throw, and that is not caught in this method.
	Vector prvDimensions = layoutAction.getPrevCanvasInfo();
	// Index 0 is height and index 1 is width, matching the order written by getCanvasInformation.
	int prvHeight = Integer.parseInt((String)prvDimensions.get(0));
	int prvWidth = Integer.parseInt((String)prvDimensions.get(1));	
	Vector newDimensions = layoutAction.getNewCanvasInfo();
	int newHeight = Integer.parseInt((String)newDimensions.get(0));
	int newWidth = Integer.parseInt((String)newDimensions.get(1));
		
	RestoreInfoCMapLayout prvLayout = null;
	// A height of -1 marks a side recorded without a layout, and that side stays null. For
	// example, an action written with no previous layout stores -1 for both height and width,
	// which yields a null prvLayout.
	if(prvHeight != -1)
		prvLayout = new RestoreInfoCMapLayout(
		component.getGraphicalConceptMapRef(),
	    				getReconstructedRestoreInfoNode(layoutAction.getPrevNodes().elements(),
						component.getGraphicalConceptMapRef().getConceptMapRef()
						),
	    				getReconstructedRestoreInfoEdge(layoutAction.getPrevEdges().elements(),
					        component.getGraphicalConceptMapRef().getConceptMapRef()
						),
	    				prvHeight,
	    				prvWidth
						);
												
	// The new side follows the same rule, using the new node and edge records.
	RestoreInfoCMapLayout newLayout = null;
	if(newHeight != -1)
		newLayout = new RestoreInfoCMapLayout(
		component.getGraphicalConceptMapRef(),
	    				getReconstructedRestoreInfoNode(layoutAction.getNewNodes().elements(),
						component.getGraphicalConceptMapRef().getConceptMapRef()
						),
	    				getReconstructedRestoreInfoEdge(layoutAction.getNewEdges().elements(),
						component.getGraphicalConceptMapRef().getConceptMapRef()
						),
	    				newHeight,
	    				newWidth
						);				
	
	// Node and edge records whose ids no longer resolve in the map are rebuilt with a null
	// graphical reference rather than dropped.
	CMapModifyLayoutEvt modifyLayoutEvt = new CMapModifyLayoutEvt(_module, 
								component, 
								newLayout,
								prvLayout);
								
	modifyLayoutEvt._name = action.getClientUserName();
	
	return modifyLayoutEvt;
    }
	
    /**
     * handleBigNodeAction converts a BigNodeAction to a CMapEvt
     */
    public CMapEvt handleBigNodeAction(BigNodeAction action, CMapComponent component) {
	CMapEvt event = null;
	
	try{
            if (action.getActionId().equalsIgnoreCase("401")) {
	    	// The recorded expanded state is applied as the expand-or-shrink request for the node
	    	// found by id.
	    	CMapExpandShrinkBigNode bigNodeEvent = new CMapExpandShrinkBigNode(_module);
            	bigNodeEvent._bExpand = action.isNodeExpanded();
            	bigNodeEvent._ge = component.getGraphicalEntity(action.getNodeId());
            	event = bigNodeEvent;
            }
	    
            else if (action.getActionId().equalsIgnoreCase("402")) {
                CMapAddVectorOfNodesToBigNodeEvt bigNodeEvent = new CMapAddVectorOfNodesToBigNodeEvt(_module);
		// When a big node id was recorded, an expand event for that node is posted through the
		// core before this method returns the add event. A failure to post is printed, and the add
		// event is still returned.
		if (action.getNodeId() != null) {
		    bigNodeEvent._geBigNode = (GraphicalNode)component.getGraphicalEntity(action.getNodeId());
		    CMapExpandShrinkBigNode readdBignode = new CMapExpandShrinkBigNode(_module);
		    readdBignode._bExpand = true;
		    readdBignode._ge = component.getGraphicalEntity(action.getNodeId());
                    // The posted event is not covered by the shared field assignments below, so
                    // its component is set here.
                    readdBignode._cmapComp = component;
		    try {
			_core.postModuleEvt(readdBignode);
		    }catch(Exception e) {
			e.printStackTrace();
		    }
        	}
                // Child ids that no longer resolve are dropped by geIdsToEntities.
                bigNodeEvent._vNodes = geIdsToEntities(action.getVectorOfEntities(), component);
                event = bigNodeEvent;
            }
            
            else if (action.getActionId().equalsIgnoreCase("403")) {
                CMapRemoveVectorOfNodesFromBigNodeEvt bigNodeEvent = new CMapRemoveVectorOfNodesFromBigNodeEvt(_module);
                bigNodeEvent._vNodes = geIdsToEntities(action.getVectorOfEntities(), component);
                event = bigNodeEvent;
            }
	    
            if (event != null) {
                event._cmapComp = component;
                event._name = action.getClientUserName();
            }
	
        } catch(Exception e ) {
            e.printStackTrace();
        }
	
	return event;
    }	
    
    /**
     * handleEntityReplacedAction converts EntityReplacedAction to 
     * a CMapReplaceEntityEvent
     */
    public CMapEvt handleEntityReplacedAction(EntityReplacedAction action, CMapComponent component) {
	CMapEvt event = null;	
	// Both entities are looked up by id in the component, and either may be null if it is not
	// there.
	CMapReplaceEntityEvt replaceEvent = new CMapReplaceEntityEvt(_module);
            replaceEvent._cmapComp = component;
            replaceEvent._ge = component.getGraphicalEntity(action.getOldEntityId());
            replaceEvent._geNew = component.getGraphicalEntity(action.getNewEntityId());
            replaceEvent._name = action.getClientUserName();
	
	event = replaceEvent;
	return event;
    }
    
    /**  handleEntitySelectedAction is not currently implemented and
     * simply returns null.
     */
    public CMapEvt handleEntitySelectedAction(EntitySelectedAction action, CMapComponent component) {
        return null;
    }
    
    /** handleEntityDeselectedAction is not currently implemented and 
     * simply returns null.
     */
    public CMapEvt handleEntityDeselectedAction(EntityDeselectedAction action, CMapComponent component) {
        return null;
    }

    /**  handleEntityDrawingAction is not currently implemented
     * 
     */
    public void handleEntityDrawingAction(EntityDrawingAction action, CMapComponent component) {

    }
    

    /* UTILITY METHODS */
    
    /**  copyResourceInfo sets the resource info that should be associated
     * with the new conceptMap
     */
    public void copyResourceInfo(ConceptMap oldCMap, ConceptMap newCMap) {
        try {
	    // The resource info is cloned before it is set, so the two maps do not share one object.
	    // If cloning is refused, the error is printed and the new map keeps whatever resource info
	    // it already had.
	    newCMap.setResourceInfoRef((ResourceInfo)oldCMap.getResourceInfoRef().clone());
	}
	catch (CloneNotSupportedException xp) {
	    xp.printStackTrace();
	}
    }
    
    /**
     * copyTransientEntities makes copies of the transient entities associated with the maps:
     * the map's transient entities, the transient resource groups of its concepts and
     * linking phrases, and the transient links of its resource groups
     */
    public void copyTransientEntities(ConceptMap oldCMap, ConceptMap newCMap) {
        
        // The map-level entities are copied first. The concept and linking phrase passes then look
        // up nodes in the new map by the ids of the old map's nodes, and the resource group pass
        // looks up groups by id the same way.
        copyConceptMapTransientEntities(oldCMap, newCMap);
        copyNodeTransientResourceGroups(oldCMap, newCMap, Concept.class);
        copyNodeTransientResourceGroups(oldCMap, newCMap, LinkingPhrase.class);
	copyResourceGroupTransientResourceLinks(oldCMap, newCMap);
	
    }

    /**
     * Converts each element to its ObjectId, keeping the order. The result has the same size as
     * the input, and an element that is not a GraphicalEntity throws ClassCastException.
     */
    private Vector geEntitiesToIds(Vector entities){
	Vector ids = new Vector(entities.size());
	for(int i =0; i < entities.size(); i++){
	    ids.add(((GraphicalEntity)entities.elementAt(i)).getId());
	}
	return ids;
    }
    
    /**
     * Resolves each id in the component, keeping the order. Unresolved ids are printed and
     * dropped, so three ids with one missing give a two-element vector.
     */
    private Vector geIdsToEntities(Vector ids, CMapComponent component){
	Vector entities = new Vector(ids.size());
	for(int i=0; i < ids.size(); i++){
	    GraphicalEntity  ge = component.getGraphicalEntity((ObjectId)ids.elementAt(i));
	    if(ge != null)
		entities.add(ge);
	    else
		System.out.println("MapHistoryStorableEvtHandler:::geIdsToEntites - graphical entity not found for id " + (ObjectId)ids.elementAt(i));
	}
	return entities;
    }
    
    /**
     * Gathers each resource group's transient links from two places, merged by id. Each link is
     * cloned and attached to the group with the same id in the new map, and the clones are
     * recorded under RESOURCEGROUP_TRANSIENT_LINKS_KEY.
     */
    private void copyResourceGroupTransientResourceLinks(ConceptMap oldCMap, ConceptMap newCMap) {
        
        // we're just dealing with transient resource links
        Hashtable cloneMgr = new Hashtable();
        // The clone table pairs the old map with the new map, and the old map's selected graphical
        // representation with the new one. It is passed to every clone call in this method.
        cloneMgr.put(oldCMap, newCMap);
        cloneMgr.put(oldCMap.getSelectedGraphicalRepRef(), newCMap.getSelectedGraphicalRepRef());
        
        // there are two sets of links we want to pick up for each resource group:
        // - those in the group's transient resource links
        // - those in the group's generic table under RESOURCEGROUP_TRANSIENT_LINKS_KEY
	Enumeration rgEnum = oldCMap.getResourceGroupRefs();
	while (rgEnum.hasMoreElements()) {
            ResourceGroup rGroup = (ResourceGroup)rgEnum.nextElement();
	    ExtVector links = new ExtVector();
	    Enumeration linkEnum = rGroup.getTransientResourceLinkRefs();
	
	    while (linkEnum.hasMoreElements()) {
                links.addElement((ResourceLink)linkEnum.nextElement());
	    }	

	    // now add the links in the group's generic table (if any) that are not already there
	    ExtVector cmapLinks = (ExtVector)rGroup.get(RESOURCEGROUP_TRANSIENT_LINKS_KEY);
            if (cmapLinks != null) {
	        for (int i = 0; i < cmapLinks.size(); i++) {
	            ResourceLink link = (ResourceLink)cmapLinks.elementAt(i);
		    // A link whose id is already in the list is skipped, so a link found in both places is
		    // copied once. For example, links A and B in the live set plus B and C in the table
		    // give A, B and C.
		    if (!(links.containsElementWithId(link.getId()))) {
	                links.addElement(link);
		    }
	        }
	    }

	    // if there's no links, of either type, skip this group
	    if (links.size() == 0) {
	        continue;
	    }	    
	
	    try {
	        ExtVector newLinks = new ExtVector();
                // Any exception inside this block abandons the group's remaining links and leaves
                // its generic-table entry unwritten. The loop then moves on to the next group.
                ResourceGroup newRGroup = newCMap.getResourceGroupRef(rGroup.getId());
	        Enumeration linkElements = links.elements();
	        while (linkElements.hasMoreElements()) {
	            ResourceLink rLink = (ResourceLink)((ResourceLink)linkElements.nextElement()).clone(cloneMgr);
                    newRGroup.addTransientResourceLinkRef(rLink);
	            newLinks.addElement(rLink);
	        }
                // keep the copies in the new group's generic table
	        newRGroup.put(RESOURCEGROUP_TRANSIENT_LINKS_KEY, newLinks);
            }
		
	    catch (Exception e) {
	        e.printStackTrace();
	    }

	
	}
    }


    /**
     * Copies the map's own transient entities into the new map, keeping their ids, and records the
     * copies under CONCEPTMAP_TRANSIENT_ENTITIES_KEY.
     */
    private void copyConceptMapTransientEntities(ConceptMap oldCMap, ConceptMap newCMap) {
        
	// The clone table is seeded the same way as in copyResourceGroupTransientResourceLinks.
	Hashtable cloneMgr = new Hashtable();
        cloneMgr.put(oldCMap, newCMap);
        cloneMgr.put(oldCMap.getSelectedGraphicalRepRef(), newCMap.getSelectedGraphicalRepRef());
        
        // there are two sets of entities we want to pick up:
        // - those in the map's transient entities
        // - those in the map's generic table under CONCEPTMAP_TRANSIENT_ENTITIES_KEY
	ExtVector entities = new ExtVector();
        
	// Entities from the live transient set come first. Those from the generic table are added
	// next, but only if their ids are not already present.
	Enumeration entityEnum = oldCMap.getTransientEntityRefs();
	while (entityEnum.hasMoreElements()) {
            entities.addElement(entityEnum.nextElement());
	}

	// now add the entities in the map's generic table (if any) that are not already there
	ExtVector transientEntities = (ExtVector)oldCMap.get(CONCEPTMAP_TRANSIENT_ENTITIES_KEY);
        if (transientEntities != null) {
	    for (int i = 0; i < transientEntities.size(); i++) {
	        Entity entity = (Entity)transientEntities.elementAt(i);
		if (!(entities.containsElementWithId(entity.getId()))) {
	            entities.addElement(entity);
		}
	    }
	}

	// if there's no entities, of either type, just return
	if (entities.size() == 0) {
	    // With nothing to copy, the method returns without writing the new map's generic-table
	    // entry.
	    return;
	}	    
	
	ExtVector newEntities = new ExtVector();
	Enumeration entityElements = entities.elements();
	while (entityElements.hasMoreElements()) {
	    // Each entity is cloned on its own, so a failure is printed and only that entity is left
	    // out of the new map and the stored vector.
	    try {
	        Entity entity = (Entity)entityElements.nextElement();
                Entity newEntity = (Entity)entity.clone(cloneMgr);

                // the copy keeps the ids of the original entity and its graphical representation
                newEntity.setIdToNewId(entity.getId());
                newEntity.getSelectedGraphicalRepRef().setIdToNewId(entity.getSelectedGraphicalRepRef().getId());

                newCMap.addTransientEntityRef(newEntity);
	        newEntities.addElement(newEntity);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	}

        // keep the copies in the new map's generic table
	newCMap.put(CONCEPTMAP_TRANSIENT_ENTITIES_KEY, newEntities);
	
		
    }

    /**
     * Walks the concepts or the linking phrases of the old map, chosen by nodeClass, and copies
     * each node's transient resource groups onto the node with the same id in the new map. Any
     * other class returns at once without copying anything.
     */
    private void copyNodeTransientResourceGroups(ConceptMap oldCMap, ConceptMap newCMap, Class nodeClass) {
        
	Hashtable cloneMgr = new Hashtable();
        cloneMgr.put(oldCMap, newCMap);
        cloneMgr.put(oldCMap.getSelectedGraphicalRepRef(), newCMap.getSelectedGraphicalRepRef());
        
	Enumeration nodeEnum = null;
	if (nodeClass.equals(Concept.class))  {
	    nodeEnum = oldCMap.getConceptRefs();
	}
	
        else if (nodeClass.equals(LinkingPhrase.class)) {    
	    nodeEnum = oldCMap.getLinkingPhraseRefs();
       	}
	// only CONCEPT and LINKINGPHRASE are valid in this method..
	else {
	    return;
	}
	
	while (nodeEnum.hasMoreElements()) {
	    Node oldNode = (Node)nodeEnum.nextElement();
	    Node newNode = null;
	    
	    // use the appropriate get by ID method to get node
	    try {
	        // A node missing from the new map throws ItemNotFoundXcp, which is printed, and that
	        // node is skipped.
	        if (nodeClass.equals(Concept.class)) {
		    newNode = newCMap.getConceptRef(oldNode.getId());
		}
		else if (nodeClass.equals(LinkingPhrase.class)) {
		    newNode = newCMap.getLinkingPhraseRef(oldNode.getId());
		}
	    }
	    	catch (ItemNotFoundXcp xp) {
		    xp.printStackTrace();
		    continue;
		}
	    
	    ExtVector entities = new ExtVector();
        
	    Enumeration entityEnum = oldNode.getTransientResourceGroupRefs();
	    while (entityEnum.hasMoreElements()) {
                entities.addElement((ResourceGroup)entityEnum.nextElement());
	    }

	    // now add the groups in the node's generic table (if any) that are not already there
	    ExtVector transientEntities = (ExtVector)oldNode.get(NODE_TRANSIENT_RESOURCEGROUPS_KEY);
            if (transientEntities != null) {
	        for (int i = 0; i < transientEntities.size(); i++) {
	            ResourceGroup entity = (ResourceGroup)transientEntities.elementAt(i);
		    // The same id check as for map entities, so a group found in both the live set and the
		    // generic table is copied once.
		    if (!(entities.containsElementWithId(entity.getId()))) {
	                entities.addElement(entity);
		    }
	        }
	    }

	    // if there's no groups, of either type, skip this node
	    if (entities.size() == 0) {
	        continue;
	    }	    
	
	    ExtVector newEntities = new ExtVector();
	    Enumeration groupElements = entities.elements();
	    while (groupElements.hasMoreElements()) {
	        // Failures are handled per group, so the stored vector holds only the groups that
	        // cloned successfully.
	        try {
	            ResourceGroup entity = (ResourceGroup)groupElements.nextElement();
                    ResourceGroup newEntity = (ResourceGroup)entity.clone(cloneMgr);

                    newNode.addTransientResourceGroupRef(newEntity);
	            newEntities.addElement(newEntity);
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

            // keep the copies in the new node's generic table
	    newNode.put(NODE_TRANSIENT_RESOURCEGROUPS_KEY, newEntities);        
	}
    }

    /**
       getUserIDFromEvt gets the client user name from a CMapEvt if
       present and returns it. If not present, returns the account
       of the current user info
    */
    
    private String getUserIDFromEvt(CMapEvt evt){
	// The event's own name is used when present. Only when it is null is the current account used,
	// and the result stays null when no UserInfo is available.
	String name = evt._name;
	if (name == null) {	    
            UserInfo ui = UserInfo.getUserInfo((CMapSettings)_core.getAppSettings());
            if(ui != null){
		name = ui.getAccount();
	    }
	}
	
	return name;
    }
    
    /**
     * Produces a two-element vector of decimal strings, with height at index 0 and width at index
     * 1. A null layout gives -1 for both, which is the marker handleEntityLayoutAction checks.
     */
    private Vector getCanvasInformation(RestoreInfoCMapLayout layout) {

	Vector canvasInformation = new Vector();
	
	if(layout != null) {
	    canvasInformation.add(0, String.valueOf(layout.getCanvasHeight()));
	    canvasInformation.add(1, String.valueOf(layout.getCanvasWidth()));
	}
	else {
	    canvasInformation.add(0, String.valueOf(-1));
	    canvasInformation.add(1, String.valueOf(-1));
	}

	return canvasInformation;
    }
    
    /**
     * Each edge becomes a four-element vector: the connection id as a string, a vector of its
     * points, a vector of its saved coordinates, and its style as a decimal string. A null layout
     * gives an empty vector.
     */
    private Vector getRestoreInfoEdgeInformation(RestoreInfoCMapLayout layout) {

	Vector edgeInformation = new Vector();
	if(layout != null) {
	    Enumeration edges = layout.getRestoreInfosEdges();
	    while(edges.hasMoreElements()) {
	        RestoreInfoEdge restoreInfoEdge = (RestoreInfoEdge)edges.nextElement();
		Vector edgelocation = new Vector();
		// The id stored is that of the connection model, not the graphical connection.
		// Reconstruction resolves it through the map's connection and takes that connection's
		// first graphical representation.
		edgelocation.add(0, restoreInfoEdge.getGraphicalConnection().getConnectionRef().getId().toString());
		Vector points = new Vector();
		Enumeration en = restoreInfoEdge.getPoints();
	    	while(en.hasMoreElements())
		    points.addElement(en.nextElement());
		edgelocation.add(1, points);
		Vector savedCoordinates = new Vector();
		en = restoreInfoEdge.getSavedCoordinates();
	    	while(en.hasMoreElements())
		    savedCoordinates.addElement(en.nextElement());
		edgelocation.add(2, savedCoordinates);
		edgelocation.add(3, String.valueOf(restoreInfoEdge.getStyle().intValue()));
		edgeInformation.add(edgelocation);
	    }
	}	

	return edgeInformation;
    }
    
    /**
     * Each node becomes a four-element vector: the node id as a string, the class name without
     * package, and x and y as decimal strings. A null layout gives an empty vector.
     */
    private Vector getRestoreInfoNodeInformation(RestoreInfoCMapLayout layout) {

	Vector nodeInformation = new Vector();		
	if(layout != null) {
	    Enumeration nodes = layout.getRestoreInfosNodes();
	    while(nodes.hasMoreElements()) {
	     	RestoreInfoNode restoreInfoNode = (RestoreInfoNode)nodes.nextElement();
		Node node = restoreInfoNode.getGNode().getNodeRef();
		Vector nodeLocation = new Vector();
		nodeLocation.add(0, node.getId().toString());
		// On replay, this class name decides whether the id is looked up as a concept or as a
		// linking phrase.
		nodeLocation.add(1, getClassNameWithoutPackage(node.getClass()));
		nodeLocation.add(2, String.valueOf(restoreInfoNode.getX()));
		nodeLocation.add(3, String.valueOf(restoreInfoNode.getY()));
		nodeInformation.add(nodeLocation);
	    } 
	}
	
	return nodeInformation;
    }
    
    /**
     * Cuts the package prefix off the class's string form, starting at the length of the package's
     * string form minus one. For nlk.base.Concept the package string is package nlk.base (16
     * characters), so the cut starts at 15, where Concept begins in class nlk.base.Concept.
     */
    private String getClassNameWithoutPackage(Class nodeClass){
	String className = nodeClass.toString();
	
	return className.substring(nodeClass.getPackage().toString().length()-1, nodeClass.toString().length());
    }
    
    /**
     * Rebuilds RestoreInfoEdge objects from the vectors written by getRestoreInfoEdgeInformation.
     * The points and saved coordinates are passed through as stored, and the style is parsed from
     * its decimal string.
     */
    private Vector getReconstructedRestoreInfoEdge(Enumeration edges, ConceptMap cmap) {
    	
	Vector restoreInfosEdges = new Vector();
	while(edges.hasMoreElements()) {
	    Vector prvEdge = (Vector)edges.nextElement();

	    ObjectId gConnectionId = new ObjectId((String)prvEdge.get(0));

	    // The connection may come back null if it no longer exists in the map; the edge is still
	    // built with it.
	    GraphicalConnection gConnectionRef = getGraphicalConnectionFromId(gConnectionId, cmap);

	    Vector points = (Vector)prvEdge.get(1);
	
	    Vector saveCoordinates = (Vector)prvEdge.get(2);

	    Integer style = new Integer((String)prvEdge.get(3));
    
	    restoreInfosEdges.add(	
		new RestoreInfoEdge(gConnectionRef, points, saveCoordinates, style)
		);
	}    
	
	return restoreInfosEdges;
    }

    /**
     * Rebuilds RestoreInfoNode objects from the four-element vectors of
     * getRestoreInfoNodeInformation, parsing x and y from decimal strings. A non-numeric entry
     * throws NumberFormatException to the caller.
     */
    private Vector getReconstructedRestoreInfoNode(Enumeration nodes, ConceptMap cmap) {
    	
	Vector restoreInfosNodes = new Vector();
	while(nodes.hasMoreElements()) {
	    Vector nodeInfo = (Vector)nodes.nextElement();

	    ObjectId gNodeId = new ObjectId((String)nodeInfo.get(0));
	    String gNodeClassName = (String)nodeInfo.get(1);
	    GraphicalNode gNode = 
	    (GraphicalNode)getGraphicalNodeFromId(gNodeId, cmap, gNodeClassName);

	    int xLoc = Integer.parseInt((String)nodeInfo.get(2));

	    int yLoc = Integer.parseInt((String)nodeInfo.get(3));
   	
	    restoreInfosNodes.add(	
		new RestoreInfoNode(gNode, xLoc, yLoc)
		);
	}

	return restoreInfosNodes;
    }
    
    /**
     * Only the exact name Concept selects the concept lookup, and any other name goes to the
     * linking phrase lookup. Any failure, such as an unknown id or a node with no graphical
     * representation, is swallowed and null is returned.
     */
    private GraphicalEntity getGraphicalNodeFromId(ObjectId id, ConceptMap cmap, String className) {
    	
	GraphicalEntity gNode = null;
	
	if(className.equals("Concept")){
	    try{
		// The first graphical representation of the node is the one used.
		gNode = (GraphicalEntity)cmap.getConceptRef(id).getGraphicalRepRefs().nextElement();
	    }catch(Exception e){
	    }
	}
	else {
	    try{
		gNode = (GraphicalEntity)cmap.getLinkingPhraseRef(id).getGraphicalRepRefs().nextElement();
	    }catch(Exception e){
	    }
	}
    		
	return gNode;
    }
    
    /**
     * Resolves the connection model by id and returns its first graphical representation, or null
     * when any step fails.
     */
    private GraphicalConnection getGraphicalConnectionFromId(ObjectId id, ConceptMap cmap) {
    	
	GraphicalConnection gConnection = null;
	
	try{
	    gConnection =  (GraphicalConnection)cmap.getConnectionRef(id).getGraphicalRepRefs().nextElement();
	}catch(Exception e){
	}
	    		
	return gConnection;
    }
}

package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectConceptEvt;
import nlk.event.cmap.CMapDeselectConnectionEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDeselectLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingConceptEvt;
import nlk.event.cmap.CMapDraggingConnectionEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedConceptEvt;
import nlk.event.cmap.CMapDroppedConnectionEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedLinkingPhraseEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.util.CMapComponent;

/**
 * This module handles the mouse events of the concept map components.
 */
public class CMapEditMod implements Module
{
  protected Core _core;
	protected Module _thisMod = this;
	protected CMapComponent _currentCMC = null; // reference to currently active CMapComponent
  /**
   * This is the component the pointer is over during a move, connection or control point drag. It
   * can differ from _currentCMC when a new connection is dragged into another map, and changing it
   * clears _lastViewPos.
   */
  protected CMapComponent _currentCMCInFocus = null; // reference to CMapComp last in active viewport (view pan)
  /**
   * Editing state machine. This method sets these values: 1 node text editing, 2 a plain press
   * waiting for a release or drag, 3 a multi-select press waiting, 4 a drag whose move starts on
   * the next event, 5 moving the selection, 6 a press that starts a new connection on the next
   * release or drag, 7 dragging a new or re-attached connection end, 8 dragging a control point,
   * 11 rectangle selection, 12 lasso selection. 9 and 10 only fall back to 0 here. 13 is
   * background repositioning, which this method handles and leaves but does not enter.
   */
  protected int _EditMode = 0; // current editing state, 0 when no editing is going on
  /**
   * Last pointer position in component coordinates, not map coordinates. In mode 13 it is non-null
   * only while a button is held, which switches that mode from handle hit-testing to dragging.
   */
  protected Point _lastMousePos = null;
  /**
   * Viewport position captured when a drag starts; null means there is no scroll reference yet.
   */
  protected Point _lastViewPos = null;
	protected GraphicalEntity _currentGe = null;
  /**
   * The meaning depends on the mode. In mode 8 it is the pressed control point index. In mode 13
   * it is the background handle: 0 inside, 1 to 8 clockwise from top-left, -1 none.
   */
  protected int _ctrlPt;
  /**
   * Which end of a connection is dragged: 0 the first node's end, 1 the second's.
   */
  protected int _endPt;
  /**
   * The cursor type last set. -1 matches no cursor constant, so the first check always sets a
   * cursor, and every setCursor call here is skipped when the type is unchanged.
   */
  protected int _lastCursor = -1;
  /**
   * Action id carried by the commit of a background repositioning; intermediate updates carry
   * CMapEvt.ignoreActionId.
   */
  protected ObjectId _actionId = null;
  /**
   * Offset of the press point from the dragged entity's bounds origin, in map coordinates. Mode 5
   * keeps the entity at this offset under the pointer.
   */
  protected Point _dXY = null;
  /**
   * Action id shared by the first step and the drop of one selection move. It is set in mode 4 and
   * cleared on drop or when the move is cut short.
   */
  protected ObjectId _LastValidActionId = null;
  protected MyDragThread _dragThread = null;
  /**
   * Mirrors whether the resource links popup is shown; mouse moves in mode 0 resync it from the
   * component.
   */
  protected boolean _bResourceLinksVisible = false;
  protected I18N _i18N;

  /**
   * While this is set, plain presses and mouse moves in mode 0 return early. Right clicks, mini
   * bar, control point and multi-select presses are handled before that check.
   */
  protected boolean bPopupVisible = false;
  /**
   * Cleared when a lasso selection ends on release.
   */
  protected boolean _bLassoSelect = false;

	/**
	 * Handles every mouse event of every concept map component in two steps. First, a press or
	 * click from a component other than _currentCMC ends whatever editing is going on there.
	 * Moves, drags, enters, exits and releases over another component do not end it, which is what
	 * lets a move, a selection or a new connection continue across components. Second, the event
	 * is processed by _EditMode, with pt in map coordinates of the component the event came from.
	 * That component can differ from _currentCMC during such a drag. Several branches return early
	 * and leave the mode as it was set at that point.
	 */
	public void hndlCMapMouseEvent(CMapMouseEvt evt)
	{
    GraphicalNode gn = null;
    CMapEntityEvt cmapEvt = null;

		// Only single and double clicks count. A click count of 3 or more drops the event before
		// any state changes, even for a press.
		if (evt._mevt.getClickCount() > 2)
		{
			return; // triple clicks and more are ignored
		}

		// ********** HANDLE CHANGE COMPONENT EVENTS FIRST **********
		if (evt._cmapComp != _currentCMC &&
        !(evt instanceof CMapMouseMovedEvt) &&
        !(evt instanceof CMapMouseDraggedEvt) &&
        !(evt instanceof CMapMouseEnteredEvt) &&
        !(evt instanceof CMapMouseExitedEvt) &&
        !(evt instanceof CMapMouseReleasedEvt))
		{
      // a press on another component hides the resource links popup
      if (_bResourceLinksVisible && _currentCMC != null) {
        _bResourceLinksVisible = false;
        CMapEvt tcmapEvt = new CMapHideResourceLinksEvt();
        tcmapEvt._cmapComp = _currentCMC;
        try {
          _core.postModuleEvt(tcmapEvt);
        } catch(Exception ex1) {
          System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
          ex1.printStackTrace();
        }
      }

      // finish the editing of the current component if we have one!
			switch (_EditMode)
      {
				case 0: // okay, do nothing
					break;
				case 1:
					// finish off with node editing
					cmapEvt = new CMapStopTextEditNodeEvt(_thisMod);
					cmapEvt._ge = _currentGe;
					cmapEvt._cmapComp = _currentCMC;
					try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace(); 
          }
          // This uses the window of the component being left, read before _currentCMC is cleared.
          changeCaseMenuEnableCheck(cmapEvt._cmapComp.getContainingCoreWnd());
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
					break;
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
          // finish off with the dragging
          _dragThread.stop();
					_EditMode = 0;
          // Leaving a move this way posts no drop and discards its action id.
          _LastValidActionId = null;
					_currentGe = null;
					_currentCMC = null;
					break;
        case 11:
        {
          // finish off with the drag selection
          _dragThread.stop();
          CMapStopDragSelectEvt tevt = new CMapStopDragSelectEvt(_thisMod);
          tevt._cmapComp = _currentCMC;
          // The stop position is 0, 0 because the pointer is in another component. A release in
          // the same component sends the real position.
          tevt._x = 0;
          tevt._y = 0;
          try { _core.postModuleEvt(tevt); } catch(Exception ex) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace(); 
          }
          _currentGe = null;
          _currentCMC = null;
          _EditMode = 0;
          break;
        }
        case 12:
        {
          // finish off with the lasso selection
          _dragThread.stop();
          CMapStopLassoSelectEvt tevt = new CMapStopLassoSelectEvt(_thisMod);
          tevt._cmapComp = _currentCMC;
          tevt._x = 0;
          tevt._y = 0;
          try { _core.postModuleEvt(tevt); } catch(Exception ex) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace(); 
          }
          _currentGe = null;
          _currentCMC = null;
          _EditMode = 0;
          break;
        }
        case 7:
          // abort the new connection
          if (!(evt instanceof CMapMousePressedEvt))
          {
					  // A press on the other component does not abort the connection: it stays in
					  // mode 7, and a release there completes it. Other event kinds, such as a
					  // click, stop it with reason 0.
					  cmapEvt = new CMapStopNewConnectionEvt(_thisMod);
					  cmapEvt._ge = _currentGe;
					  cmapEvt._cmapComp = _currentCMC;
            ((CMapStopNewConnectionEvt)cmapEvt)._iReason = 0;
					  try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace(); 
            }
					  _currentGe = null;
					  _currentCMC = null;
            _currentCMCInFocus = null;
					  _EditMode = 0;
          }
					break;
        case 13:
          // Leaving background repositioning for another component commits the current bounds, as
          // accepting does. Missing styles default to 0, 0, 100, 100 here.
          try {
            _currentCMC.bRepositioningBackground = false;
            if (_lastCursor != Cursor.DEFAULT_CURSOR) {
              _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              _lastCursor = Cursor.DEFAULT_CURSOR;
            }
            try {
              _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
              _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
              _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
              _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
            } catch(Exception ex) {
              ex.printStackTrace();
            }
            CMapAddStylesEvt tevt = new CMapAddStylesEvt();
            tevt._ge = _currentCMC.getGraphicalConceptMapRef();
            tevt._cmapComp = _currentCMC;
            tevt._bModifyDefault = false;
            tevt._actionId = _actionId;
            tevt._styles = new StyleSheet();
            
            int x1 = 0;
            Integer itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
            if (itmp != null) {
              x1 = itmp.intValue();
            }
            int y1 = 0;
            itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
            if (itmp != null) {
              y1 = itmp.intValue();
            }
            int x2 = 100;
            itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
            if (itmp != null) {
              x2 = itmp.intValue();
            }
            int y2 = 100;
            itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
            if (itmp != null) {
              y2 = itmp.intValue();
            }
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1) );
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1) );
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2) );
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2) );
            try { _core.postModuleEvt(tevt); } catch(Exception ex) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace(); 
            }
          } catch(Exception ex) {
            ex.printStackTrace();
          }
          _currentGe = null;
          _currentCMC = null;
          _EditMode = 0;

					break;
      	default:
					break;
			}
		}

		// ********** NOW THAT EVENT CHANGES ARE HANDLED LETS HANDLE THE CURRENT INPUT EVENT **********

    Point pt = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
		// process the event!
  	switch (_EditMode)
    {
      case 0:
				// handle no editing state...
				if (evt instanceof CMapMouseClickedResourceLinkEvt && evt._mevt.getModifiers()==InputEvent.BUTTON1_MASK && evt._mevt.getModifiersEx()==0) {
          // this is a ResourceLink being clicked on and we need to display the resource that it represents!
          if (_bResourceLinksVisible) {
            // Unselect the entity that was selected
      	    _bResourceLinksVisible = false;
            // Clicking a link while the popup is open closes the popup and returns rollover focus
            // to the map before the resource opens.
            CMapEntityEvt tcmapEvt = null;
            tcmapEvt = new CMapSetRolloverFocusEvt();
            tcmapEvt._cmapComp = evt._cmapComp;
            tcmapEvt._ge = evt._cmapComp.getGraphicalConceptMapRef();
            try { _core.postModuleEvt(tcmapEvt); } catch(Exception ex1) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex1.printStackTrace();
            }
      	    CMapEvt tcmapEvt2 = new CMapHideResourceLinksEvt();
      	    tcmapEvt2._cmapComp = evt._cmapComp;
      	    try { _core.postModuleEvt(tcmapEvt2); } catch(Exception ex1) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex1.printStackTrace();
            }
          }
          GraphicalResourceLink grl = (GraphicalResourceLink)evt._ge;
          ResourceLink rl = (ResourceLink)grl.getResourceLinkRef();
          // Only a plain button-1 click with no extended modifiers gets here. A link whose
          // DO_NOT_SHOW_BY_DEFAULT value is 1 is not opened; any other value, or none, opens it.
          Integer inotshow = (Integer)rl.get("DO_NOT_SHOW_BY_DEFAULT");
          if (inotshow == null || inotshow.intValue() != 1) {
      	    ResourceReference rr = (ResourceReference)rl.getResourceReferenceRef();
            System.out.println("Need to show the Resource "+rl.getResourceName());
            System.out.println("              rid = "+rr.getResourceId());
            System.out.println("              fid = "+rr.getProjectId());
            System.out.println("              sid = "+rr.getServerId());
            ResourceInfo ri = null;
            ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            // The map's cached server and project ids go with the request when the map has
            // resource info; otherwise both are null.
            if (ri != null) {
              OpenResourceThread ort = new OpenResourceThread(this, grl, ri.getCachedServerId(), ri.getCachedProjectId(), evt._cmapComp.getContainingCoreWnd());
              ort.start();
            } else {
              OpenResourceThread ort = new OpenResourceThread(this, grl, null, null, evt._cmapComp.getContainingCoreWnd());
              ort.start();
            }
          }
        } else if (evt instanceof CMapMousePressedEvt) {
					// process mouse presses first...
	        _lastMousePos = evt._mevt.getPoint();
    	    // Pressing anything but a resource link closes an open links popup and moves rollover
    	    // focus to the pressed entity.
    	    if(_bResourceLinksVisible && !(evt._ge instanceof GraphicalResourceLink)) {
            CMapEntityEvt tcmapEvt = null;
            _bResourceLinksVisible = false;
            tcmapEvt = new CMapSetRolloverFocusEvt();
            tcmapEvt._cmapComp = evt._cmapComp;
            tcmapEvt._ge = evt._ge;
            try { _core.postModuleEvt(tcmapEvt); } catch(Exception ex1) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex1.printStackTrace();
            }
      	    CMapEvt tcmapEvt2 = new CMapHideResourceLinksEvt();
      	    tcmapEvt2._cmapComp = evt._cmapComp;
      	    try { _core.postModuleEvt(tcmapEvt2); } catch(Exception ex1) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex1.printStackTrace();
            }
          }
					// Right clicks only choose and show a popup; they return without changing
					// _EditMode.
					if (SysUtils.isRightClick(evt._mevt))
          {
   		    	String menuVal = null;
            Point ppt = evt._mevt.getPoint();

          	if (evt._ge instanceof GraphicalConceptMap) {
              cmapEvt = new CMapDeselectAllEntitiesEvt(this);
              cmapEvt._cmapComp = evt._cmapComp;
              cmapEvt._ge = evt._ge;
              try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
              try {
                // The background popup is offered only when a bitmap is set and its draw_mode is
                // not 1. Any failure reading the style sheet falls back to the no-background
                // popup.
                StyleSheet ss = evt._cmapComp.getGraphicalConceptMapRef().getStyleSheet();
                if (ss != null) {
                  Integer modeRef = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
                  Object ob = ss.get("nlk.base.graphicalconceptmap.background.bitmap");
                  if (ob!=null && (modeRef == null || modeRef.intValue()!=1)) {
      	            menuVal = "CMapWndNoSelectionBackgroundPopup";
      	          } else {
      	            menuVal = "CMapWndNoSelectionNoBackgroundPopup";
      	          }
              	} else {
   	          	menuVal = "CMapWndNoSelectionNoBackgroundPopup";
                }
              } catch(Exception ex2) {
                ex2.printStackTrace();
   	          	menuVal = "CMapWndNoSelectionNoBackgroundPopup";
              }
 	          } else {
              // active a popup menu if we right clicked on an entity that is not selected
              // likely a single node with all else deselected!
              if (!evt._cmapComp.isGraphicalEntitySelected(evt._ge))
              {
                // A right click on an unselected entity makes it the only selection, so the popup
                // acts on that entity alone. On an already selected entity, the existing selection
                // is kept.
                cmapEvt = new CMapDeselectAllEntitiesEvt(this);
                cmapEvt._cmapComp = evt._cmapComp;
                cmapEvt._ge = evt._ge;
			          try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
                  System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                  ex.printStackTrace(); 
                }

                cmapEvt = null; // work in the select as well...
                // fire the SelectEntityEvt
                if (evt._ge instanceof GraphicalConcept)
                {
                  cmapEvt = new CMapSelectConceptEvt(_thisMod);
                }
                else if (evt._ge instanceof GraphicalConnection)
                {
                  cmapEvt = new CMapSelectConnectionEvt(_thisMod);
                }
                else if (evt._ge instanceof GraphicalLinkingPhrase)
                {
                  cmapEvt = new CMapSelectLinkingPhraseEvt(_thisMod);
                }
                else
                {
                  cmapEvt = new CMapSelectEntityEvt(_thisMod);
                }

                if (cmapEvt != null)
                {
                  cmapEvt._ge = evt._ge;
                  cmapEvt._cmapComp = evt._cmapComp;
                  _currentGe = evt._ge; // frame work selection update...
                  try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
                    System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                    ex.printStackTrace(); 
                  }
                }
              }

              // The popup follows the selection as the component reports it. Two or more entities
              // give the multiple-entities popup; otherwise the single entity's type picks the
              // popup. An empty selection or an unlisted type leaves menuVal null, and no popup
              // appears.
              Enumeration ee = evt._cmapComp.getSelectedGraphicalEntitys();
              Object ge = null;
              if (ee != null && ee.hasMoreElements()) {
                ge = ee.nextElement();
              }

              if (ee != null && ge != null && ee.hasMoreElements()) {
       	          menuVal = "CMapWndMultipleEntitiesPopup";
              }
              else if (ge instanceof GraphicalConcept) {
       	          menuVal = "CMapWndConceptPopup";
              }
              else if (ge instanceof GraphicalConnection) {
       	          menuVal = "CMapWndConnectionPopup";
              }
              else if (ge instanceof GraphicalLinkingPhrase) {
       	          menuVal = "CMapWndLinkingPhrasePopup";
              } else if (ge instanceof GraphicalResourceGroup) {
       	          menuVal = "CMapWndResourceGroupPopup";
              } else if (ge instanceof GraphicalResourceLink) {
       	          menuVal = "CMapWndResourceLinkPopup";
              }
            }
   	        if (menuVal != null) {
	  	        try {
	    	        // The popup is anchored at component coordinates, not map coordinates.
	    	        _lastMousePos = evt._mevt.getPoint();
							  _core.createPopup(evt._cmapComp.getContainingCoreWnd(), evt._cmapComp.getContainingCoreView(), menuVal, evt._cmapComp, ppt.x, ppt.y);
 	            bPopupVisible = true;
	  	          _currentCMC = evt._cmapComp;
							  _currentGe = evt._ge;
	  	        }
	  	        catch(Exception ex)
	  	        {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
	  	        	ex.printStackTrace();
            }
	          }
            return; // there no more steps made without a selection of some sort!
          }

        	if ((evt instanceof CMapMousePressedMiniBarEvt) && (!SysUtils.anyModifiers(evt._mevt) || evt._mevt.isShiftDown()))
        	{
	          // start a connection dragging mode!
          	_EditMode = 6;
	          _currentGe = evt._ge;
          	_currentCMC = evt._cmapComp;
          	_ctrlPt = 1; // irrelevant to a concept node!
          	_endPt = 1;
          	break;
        	}
        	else if ((evt instanceof CMapMousePressedConnectionCtrlPtEvt) && (!SysUtils.anyModifiers(evt._mevt)))
        	{
            // begin the dragging mode on the control point!
            if (evt._ge instanceof GraphicalNode) {
              // Control points of an expanded big node cannot be dragged. Such a press falls
              // through and leaves the mode unchanged.
              if (!((GraphicalNode)evt._ge).isExpanded()) {
            	  _EditMode = 8;

              	_currentGe = evt._ge;
              	_currentCMC = evt._cmapComp;
                _currentCMCInFocus = evt._cmapComp;
                _ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt)evt)._ctrlPt;

                // The first location is posted on the press itself; later drag steps in mode 8
                // carry CMapEvt.ignoreActionId.
                CMapModifyEntityCtrlPtLocationEvt ctrlEvt = new CMapModifyEntityCtrlPtLocationEvt(this);

     		        ctrlEvt._ctrlPt = _ctrlPt;
     		        ctrlEvt._ge = _currentGe;
     		        ctrlEvt._cmapComp = _currentCMC;
     		        ctrlEvt._x = pt.x;
     		        ctrlEvt._y = pt.y;
                try { _core.postModuleEvt(ctrlEvt); } catch(Exception ex) {
                  System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                  ex.printStackTrace();
                }
                break;
              }
            }
            if (evt._ge instanceof GraphicalConnection) {
          	  _EditMode = 8;

              _currentGe = evt._ge;
              _currentCMC = evt._cmapComp;
              _currentCMCInFocus = evt._cmapComp;

              _ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt)evt)._ctrlPt;

              // a press on an end point instead of a bend point starts dragging that end of the connection
              if (_ctrlPt != 0) {
                // Index 0 is the first end, 1 to n are the n bend points, and anything above n is
                // the second end. Example with two bend points: _ctrlPt 2 stops the count at i = 2
                // and stays in mode 8. _ctrlPt 3 ends the count at i = 2, so the second end is
                // dragged instead (mode 6, _endPt 1).
                int i=0;
                GraphicalConnection gc = (GraphicalConnection)evt._ge;
                Enumeration ee = gc.getControlPointRefs();
		            while(ee.hasMoreElements()) {
                  ee.nextElement();
                  i++;
                  if (i==_ctrlPt) {
                    break;
                  }
                }
                if (i!=_ctrlPt) {
                  _EditMode = 6;
                  _currentGe = evt._ge;
                  _currentCMC = evt._cmapComp;
                  _currentCMCInFocus = evt._cmapComp;
                  _endPt=1;
                }
              } else {
                _EditMode = 6;
                _currentGe = evt._ge;
                _currentCMC = evt._cmapComp;
                _currentCMCInFocus = evt._cmapComp;
                _endPt=0;
              }
              // Make sure we actually are dragging a control point
              if (_EditMode != 8) {
                break;
              }
              CMapModifyConnectionCtrlPtLocationEvt ctrlEvt = new CMapModifyConnectionCtrlPtLocationEvt(this);
     		      ctrlEvt._ctrlPt = _ctrlPt;
     		      ctrlEvt._ge = _currentGe;
     		      ctrlEvt._cmapComp = _currentCMC;
     		      ctrlEvt._x = pt.x;
     		      ctrlEvt._y = pt.y;
              try { _core.postModuleEvt(ctrlEvt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace();
              }

            }
            break;
          } else if (SysUtils.isMultiSelect(evt._mevt)) {
	          // A multi-select press only records the entity. Mode 3 then decides on release or
	          // drag whether to toggle it, add it and move, or start a selection rectangle.
	          _currentGe = evt._ge;
          	_currentCMC = evt._cmapComp;
          	_EditMode = 3;
          	break; // wait for mouse up here
          } else {
  	        if (bPopupVisible) {
  		        return; // wait for a click when a popup menu is visible
  	        }

					// this will be a new selection of one node, if we have dragging it must be handled in the mouse_dragged event later...
					_currentGe = evt._ge;
          _currentCMC = evt._cmapComp;
					// A plain double click edits a node's text, unless the node is an expanded big
					// node or the click hits its expand/shrink or shortcut button. On the
					// background or inside an expanded big node it creates a concept instead. In
					// either case the mode does not become 2.
					if (evt._mevt.getClickCount() == 2 && !SysUtils.anyModifiers(evt._mevt)) // ignore modifiers...
					{
            // start a node text editing
						if (evt._ge instanceof GraphicalNode &&(!((GraphicalNode)evt._ge).getNodeRef().isBigNode() || !((GraphicalNode)evt._ge).isExpanded()) && !((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y) && !((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y)) {
            	cmapEvt = new CMapStartTextEditNodeEvt(_thisMod);
		          cmapEvt._ge = evt._ge;
	  	        cmapEvt._cmapComp = evt._cmapComp;
		          try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
              changeCaseMenuEnableCheck(cmapEvt._cmapComp.getContainingCoreWnd());
          		_EditMode = 1;
						} else if (evt._ge instanceof GraphicalConceptMap || (evt._ge instanceof GraphicalNode && ((GraphicalNode)evt._ge).getNodeRef().isBigNode() && ((GraphicalNode)evt._ge).isExpanded())) {
              // the user wishes to create a new concept under the mouse click
              ObjectId actionId = new ObjectId();
              // The new concept, its addition to the big node, the deselect and the select all
              // share one action id.
              GraphicalConcept gc = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), pt ,actionId );
  						if (!(evt._ge instanceof GraphicalConceptMap)) {
                CMapAddNodeToBigNodeEvt tce = new CMapAddNodeToBigNodeEvt(_thisMod);
                tce._actionId = actionId;
                tce._cmapComp = _currentCMC;
                tce._ge = gc;
                tce._geBigNode = (GraphicalNode)evt._ge;
                try { _core.postModuleEvt(tce); } catch(Exception ex) { 
                  System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                  ex.printStackTrace(); 
                }
              }
	    		    cmapEvt = new CMapDeselectAllEntitiesEvt(_thisMod);
              ((CMapDeselectAllEntitiesEvt)cmapEvt)._actionId = actionId;
			       	cmapEvt._ge = (GraphicalConcept)gc;
			      	cmapEvt._cmapComp = _currentCMC;
			      	try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) { 
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
            	cmapEvt = new CMapSelectConceptEvt(_thisMod);
              ((CMapSelectConceptEvt)cmapEvt)._actionId = actionId;
			       	cmapEvt._ge = (GraphicalConcept)gc;
			      	cmapEvt._cmapComp = _currentCMC;
            	try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
            }
            break;
          }
        	// Any other single press waits in mode 2 for a release or drag.
        	_EditMode = 2;
          }
        } else if (evt instanceof CMapMouseMovedEvt) {
  	      if (bPopupVisible) {
  		      return; // wait for a click when a popup menu is visible
  	      }

          // The component may have closed the links popup, so its visibility is read back on every
          // move.
          _bResourceLinksVisible = false;
          if (evt._cmapComp.getResourceGroupLinksPopup() != null) {
            _bResourceLinksVisible = evt._cmapComp.getResourceGroupLinksPopup().isVisible();
          }
          // Rollover focus changes only when the entity under the pointer changes. While the links
          // popup is open, it moves only onto resource groups.
          if (_currentGe != evt._ge && (evt._ge instanceof GraphicalResourceGroup || !_bResourceLinksVisible)) {
            CMapEntityEvt tcmapEvt = null;
            tcmapEvt = new CMapSetRolloverFocusEvt();
            tcmapEvt._cmapComp = evt._cmapComp;
            tcmapEvt._ge = evt._ge;
            try { _core.postModuleEvt(tcmapEvt); } catch(Exception ex1) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex1.printStackTrace();
            }
            if(_bResourceLinksVisible && (evt._ge instanceof GraphicalResourceGroup)) {
              // If a links popup is still open in another component, that component's rollover
              // returns to its map before the new group's links are shown.
              if (_currentCMC != null && _currentCMC != evt._cmapComp) {
                CMapEntityEvt tcmapEvt2 = null;
                tcmapEvt2 = new CMapSetRolloverFocusEvt();
                tcmapEvt2._cmapComp = _currentCMC;
                tcmapEvt2._ge = _currentCMC.getGraphicalConceptMapRef();
                try { _core.postModuleEvt(tcmapEvt2); } catch(Exception ex1) {
                  System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                  ex1.printStackTrace();
                }
              }
              CMapEntityEvt tcmapEvt3 = new CMapShowResourceLinksEvt(this);
              tcmapEvt3._cmapComp = evt._cmapComp;
              tcmapEvt3._ge = evt._ge;
              try { _core.postModuleEvt(tcmapEvt3); } catch(Exception ex1) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex1.printStackTrace();
              }
            }
          }

          // display the correct cursor depending on the mode!
          if (evt._ge!=null && evt._ge instanceof GraphicalNode && evt instanceof CMapMouseMovedConnectionCtrlPtEvt && !((GraphicalNode)evt._ge).isExpanded())
          {
            // on an expanded big node we do not display connection control points for node dragging!!!
            int ctrlPt = ((CMapMouseMovedConnectionCtrlPtEvt)evt)._ctrlPt;
            // Control points 1 to 8 run clockwise from the top: 1 north, 3 east, 5 south, 7 west.
            // Any other index keeps the hand cursor.
            int cursorType=Cursor.HAND_CURSOR;
            switch (ctrlPt)
            {
              case 1:
                cursorType = Cursor.N_RESIZE_CURSOR;
                break;
              case 2:
                cursorType = Cursor.NE_RESIZE_CURSOR;
                break;
              case 3:
                cursorType = Cursor.E_RESIZE_CURSOR;
                break;
              case 4:
                cursorType = Cursor.SE_RESIZE_CURSOR;
                break;
              case 5:
                cursorType = Cursor.S_RESIZE_CURSOR;
                break;
              case 6:
                cursorType = Cursor.SW_RESIZE_CURSOR;
                break;
              case 7:
                cursorType = Cursor.W_RESIZE_CURSOR;
                break;
              case 8:
                cursorType = Cursor.NW_RESIZE_CURSOR;
                break;
              default:
                break;
            }
            if (_lastCursor != cursorType) {
              evt._cmapComp.setCursor(new Cursor(cursorType));
              _lastCursor = cursorType;
            }
          }
          else if(evt._ge != null && (evt._ge instanceof GraphicalResourceGroup || (evt._ge instanceof GraphicalNode && (((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y) || ((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y))))) {
            // if a user is about to click on a push button we change the cursor
            if (_lastCursor != Cursor.HAND_CURSOR) {
              evt._cmapComp.setCursor(new Cursor(Cursor.HAND_CURSOR));
              _lastCursor = Cursor.HAND_CURSOR;
            }
          }
          else if (evt._ge != null && evt._ge instanceof GraphicalConnection && evt instanceof CMapMouseMovedConnectionCtrlPtEvt) {
         	  if (_lastCursor != Cursor.MOVE_CURSOR) {
              evt._cmapComp.setCursor(new Cursor(Cursor.MOVE_CURSOR));
              _lastCursor = Cursor.MOVE_CURSOR;
            }
          } else {
           	if (_lastCursor != Cursor.DEFAULT_CURSOR) {
              evt._cmapComp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              _lastCursor = Cursor.DEFAULT_CURSOR;
            }
          }
          // In mode 0, _currentGe and _currentCMC track the hovered entity, and the edit menu is
          // refreshed only when that entity changes.
          if (_currentGe != evt._ge) {
	          _currentGe = evt._ge;
        	  _currentCMC = evt._cmapComp;
            fixEditMenuItems( _currentCMC.getContainingCoreWnd(), 
                              _currentCMC.getSelectedGraphicalEntitys(), 
                              _currentGe );
          }
        }
  			break;
      case 1:
        // A press on the entity being edited keeps the editing. A press on another entity, in
        // another component or on a mini bar stops it, and that same press is then handled again.
        if ((evt instanceof CMapMousePressedEvt) &&
            (_currentCMC != evt._cmapComp ||
            _currentGe != evt._ge ||
            (evt instanceof CMapMousePressedMiniBarEvt))
          ) {
          // user has issued a mouse press elsewhere, issue a stop text edit node event and assign the currentGe/currentCmc to null!
          cmapEvt = new CMapStopTextEditNodeEvt(_thisMod);
          cmapEvt._ge = _currentGe;
          cmapEvt._cmapComp = _currentCMC;
          try { _core.postModuleEvt(cmapEvt); } catch(Exception ex30) { 
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex30.printStackTrace(); 
          }
          changeCaseMenuEnableCheck(cmapEvt._cmapComp.getContainingCoreWnd());
          _currentGe = null;
          _currentCMC = null;
          _EditMode = 0;
					// The recursive call sees mode 0 and a null _currentCMC, so its change step
					// does nothing and the press is processed as a fresh one.
					hndlCMapMouseEvent(evt); // re-evaluate the mouse press as a new event
        }
	      break;
		  case 2: // from CMAP_MOUSE_PRESSED
     		// The pressed entity becomes the only selection on release. On a drag it does so at
     		// once only if the entity was not already selected; otherwise the whole existing
     		// selection is kept and moves together.
     		if ((evt instanceof CMapMouseReleasedEvt) ||
          ((evt instanceof CMapMouseDraggedEvt) && !_currentCMC.isGraphicalEntitySelected(_currentGe)))
        {
          // && binds tighter than ||. Any non-node passes, but a node passes only when neither its
          // expand/shrink button nor its shortcut button was hit, so pressing those buttons leaves
          // the selection alone.
          if ( !(evt._ge instanceof GraphicalNode) || !(((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y)) && !(((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y))) {
            //deselect previous selection
            cmapEvt = new CMapDeselectAllEntitiesEvt(_thisMod);
            cmapEvt._ge = _currentGe;
            cmapEvt._cmapComp = _currentCMC;
            try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) { 
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace(); 
            }
            // select the new entity if mouse pressed event
            if (!(evt instanceof CMapMousePressedBackgroundEvt)) {
              cmapEvt = null; // work in the select as well...
              if (_currentGe instanceof GraphicalConcept) {
                cmapEvt = new CMapSelectConceptEvt(_thisMod);
              } else if (_currentGe instanceof GraphicalConnection) {
                cmapEvt = new CMapSelectConnectionEvt(_thisMod);
              } else if (_currentGe instanceof GraphicalLinkingPhrase) {
                cmapEvt = new CMapSelectLinkingPhraseEvt(_thisMod);
              } else {
                cmapEvt = new CMapSelectEntityEvt(_thisMod);
              }
              if (cmapEvt != null) {
                cmapEvt._ge = _currentGe;
                cmapEvt._cmapComp = _currentCMC;
              	try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) { 
                  System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                  ex.printStackTrace(); 
                }
              }
            }
          }
	      }

        // Check for a Resource Group
        if (evt instanceof CMapMouseReleasedEvt && evt._ge instanceof GraphicalResourceGroup) {
          // A release on a resource group shows its links and ends in mode 0. If posting fails,
          // the mode stays 2.
          CMapEntityEvt tcmapEvt = new CMapShowResourceLinksEvt();
          tcmapEvt._cmapComp = _currentCMC = evt._cmapComp;
          tcmapEvt._ge = _currentGe = evt._ge;
          try {
            _core.postModuleEvt(tcmapEvt);

            // Set _bResourceLinksVisible to true only if the postModuleEvt does
            //  not throw an exception.
            _bResourceLinksVisible = true;

            _EditMode = 0;
            break;
          } catch(Exception ex1) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex1.printStackTrace();
            break;
          }
        }

        // A release on a node's shortcut button opens the node's shortcut link in a thread, with
        // the map's cached server and project ids when it has resource info.
        if (evt instanceof CMapMouseReleasedEvt && evt._ge instanceof GraphicalNode && ((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y)) {
          ResourceInfo ri = null;
          ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

          ResourceLink rl = null;
          rl = ((Node)evt._ge.getEntityRef()).getShortcut();
          System.out.println("***>>> Clicked on a ShortCut Node's btn.");
          if (ri != null) {
            OpenResourceThread ort = new OpenResourceThread(this, rl, ri.getCachedServerId(), ri.getCachedProjectId(), evt._cmapComp.getContainingCoreWnd());
        	  ort.start();
          } else {
            OpenResourceThread ort = new OpenResourceThread(this, rl, null, null, evt._cmapComp.getContainingCoreWnd());
        	  ort.start();
          }
          _currentGe = null;
          _currentCMC = null;
          _EditMode = 0;
          return;
        }

    		// A drag on a node or other movable entity switches to mode 4; the move itself starts
    		// on the next event.
    		if (evt instanceof CMapMouseDraggedEvt &&
              !(_currentGe instanceof GraphicalConceptMap) &&
              !(_currentGe instanceof GraphicalConnection))
        {
    	   	_EditMode = 4;
        	break;
        }
        else if (evt instanceof CMapMouseDraggedEvt)
        {
          // A drag that starts on the map background or on a connection becomes a selection
          // rectangle, or a lasso when Edit/LassoSelection is checked. Rollover focus goes back to
          // the map first.
          CMapEntityEvt cEvt = new CMapSetRolloverFocusEvt();
          cEvt._cmapComp = evt._cmapComp;
          cEvt._ge = evt._cmapComp.getGraphicalConceptMapRef();
          try { _core.postModuleEvt(cEvt); } catch(Exception ex1) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex1.printStackTrace();
    	    }

          _currentCMC = evt._cmapComp;
          _currentCMCInFocus = evt._cmapComp;
          // With _lastViewPos cleared, the first selection step cannot start the drag thread.
          _lastViewPos = null;
          // start a selection drag mode!
        	try
        	{
            CMapEvt selEvt;
            if(evt._cmapComp.getContainingCoreWnd().getMenuItemState(this,"Edit/LassoSelection")) {
              selEvt = new CMapStartLassoSelectEvt(_thisMod);
  	    	  	selEvt._cmapComp = _currentCMC;
  	    	  	((CMapStartLassoSelectEvt)selEvt)._x = pt.x;
  	    	  	((CMapStartLassoSelectEvt)selEvt)._y = pt.y;
            	_EditMode = 12;
            } else {
              selEvt = new CMapStartDragSelectEvt(_thisMod);
  	    	  	selEvt._cmapComp = _currentCMC;
  	    	  	((CMapStartDragSelectEvt)selEvt)._x = pt.x;
  	    	  	((CMapStartDragSelectEvt)selEvt)._y = pt.y;
            	_EditMode = 11;
            }
	    		  _core.postModuleEvt(selEvt);
        	}
	        catch(Exception x)
          {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
	  	    	x.printStackTrace();
          }
					break;
				}
        // Any other event, including the release after selecting, ends in mode 0.
        _currentGe = null;
	      _currentCMC = null;
				_EditMode = 0;
     		break;
      case 3: // multiple selection, from CMAP_MOUSE_PRESSED
        // A release toggles the pressed entity in or out of the selection and keeps the rest.
        if (evt instanceof CMapMouseReleasedEvt)
        {
          // toggle the selection of the pressed entity
          if (_currentCMC.isGraphicalEntitySelected(_currentGe)) {
            if (_currentGe instanceof GraphicalConcept) {
              cmapEvt = new CMapDeselectConceptEvt(_thisMod);
            } else if (_currentGe instanceof GraphicalConnection) {
              cmapEvt = new CMapDeselectConnectionEvt(_thisMod);
            } else if (_currentGe instanceof GraphicalLinkingPhrase) {
              cmapEvt = new CMapDeselectLinkingPhraseEvt(_thisMod);
            } else {
              cmapEvt = new CMapDeselectEntityEvt(_thisMod);
            }
          } else if (_currentGe instanceof GraphicalConcept) {
            cmapEvt = new CMapSelectConceptEvt(_thisMod);
          } else if (_currentGe instanceof GraphicalConnection) {
            cmapEvt = new CMapSelectConnectionEvt(_thisMod);
          } else if (_currentGe instanceof GraphicalLinkingPhrase) {
            cmapEvt = new CMapSelectLinkingPhraseEvt(_thisMod);
          } else {
            cmapEvt = new CMapSelectEntityEvt(_thisMod);
          }
          if (cmapEvt != null) {
            cmapEvt._ge = _currentGe;
            cmapEvt._cmapComp = _currentCMC;
            try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace();
            }
          }
          _EditMode = 0;
          _currentGe = null;
          _currentCMC = null;
          break;
        }
        // A drag on a node adds it to the selection if needed and moves the whole selection
        // through mode 4.
        if (evt instanceof CMapMouseDraggedEvt && _currentGe instanceof GraphicalNode)
        {
          // add the pressed node to the selection and move the selection
          if (!_currentCMC.isGraphicalEntitySelected(_currentGe)) {
            if (_currentGe instanceof GraphicalConcept) {
              cmapEvt = new CMapSelectConceptEvt(_thisMod);
            } else if (_currentGe instanceof GraphicalConnection) {
              cmapEvt = new CMapSelectConnectionEvt(_thisMod);
            } else {
              cmapEvt = new CMapSelectEntityEvt(_thisMod);
            }
            cmapEvt._ge = _currentGe;
            cmapEvt._cmapComp = _currentCMC;
            try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace();
            }
          }
          _EditMode = 4;
          break;
        }
        // A drag on anything else starts a selection rectangle or lasso, as in mode 2.
        if (evt instanceof CMapMouseDraggedEvt)
        {
          CMapEntityEvt cEvt = new CMapSetRolloverFocusEvt();
          cEvt._cmapComp = evt._cmapComp;
          cEvt._ge = evt._cmapComp.getGraphicalConceptMapRef();
          try { _core.postModuleEvt(cEvt); } catch(Exception ex1) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex1.printStackTrace();
          }

          _currentCMC = evt._cmapComp;
          _currentCMCInFocus = evt._cmapComp;
          _lastViewPos = null;
          // start a selection drag mode!
          try
          {
            CMapEvt selEvt;
            if(evt._cmapComp.getContainingCoreWnd().getMenuItemState(_thisMod,"Edit/LassoSelection")) {
              selEvt = new CMapStartLassoSelectEvt(_thisMod);
              selEvt._cmapComp = _currentCMC;
              ((CMapStartLassoSelectEvt)selEvt)._x = pt.x;
              ((CMapStartLassoSelectEvt)selEvt)._y = pt.y;
              _EditMode = 12;
            } else {
              selEvt = new CMapStartDragSelectEvt(_thisMod);
              selEvt._cmapComp = _currentCMC;
              ((CMapStartDragSelectEvt)selEvt)._x = pt.x;
              ((CMapStartDragSelectEvt)selEvt)._y = pt.y;
              _EditMode = 11;
            }
            _core.postModuleEvt(selEvt);
          }
          catch(Exception x)
          {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            x.printStackTrace();
          }
          break;
        }
        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
        break;
      case 4:
      {
        // start moving the selected entities
        Enumeration ee = _currentCMC.getSelectedGraphicalEntitys();
        // This runs on whatever event follows the drag that set mode 4, and it always moves on to
        // mode 5. More than one selected entity is sent as a single vector event; otherwise the
        // event type follows _currentGe.
        _currentCMCInFocus = _currentCMC;
        _lastViewPos = null;
        Vector vv = new Vector<GraphicalEntity> (11);
        while (ee.hasMoreElements())
        {
          vv.addElement(ee.nextElement());
        }
        CMapDraggingEntityEvt dragEvt;
        if (vv.size() > 1)
        {
          dragEvt = new CMapDraggingVectorOfEntitiesEvt(this);
          ((CMapDraggingVectorOfEntitiesEvt)dragEvt)._vEntities = vv;
        }
        else if (_currentGe instanceof GraphicalConcept)
        {
          dragEvt = new CMapDraggingConceptEvt(this);
        }
        else if (_currentGe instanceof GraphicalConnection)
        {
          dragEvt = new CMapDraggingConnectionEvt(this);
        }
        else if (_currentGe instanceof GraphicalLinkingPhrase)
        {
          dragEvt = new CMapDraggingLinkingPhraseEvt(this);
        }
        else
        {
          dragEvt = new CMapDraggingEntityEvt(this);
        }
        // Each move gets a new action id, and the drop in mode 5 reuses it.
        _LastValidActionId = new ObjectId();
        dragEvt._cmapComp = _currentCMC;
        dragEvt._ge = _currentGe;
        dragEvt._mevt = evt._mevt;
        dragEvt._actionId = _LastValidActionId;
        try
        {
          _core.postModuleEvt(dragEvt);
        }
        catch(Exception x)
        {
          System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvent");
          x.printStackTrace();
        }
        try
        {
          // remember where in the entity the drag started
          Rectangle rbnds = _currentGe.getBounds(_currentCMC.getDrawingContext());
          // Example: a press at map point (120, 80) on an entity whose bounds start at (100, 70)
          // gives _dXY = (20, 10).
          Point ptPress = _currentCMC.ComponentToMap(_lastMousePos);
          _dXY = new Point(ptPress.x - rbnds.x, ptPress.y - rbnds.y);
          CMapEntityEvt relEvt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
          relEvt._actionId = dragEvt._actionId;
          relEvt._ge = _currentGe;
          relEvt._cmapComp = _currentCMC;
          // The first step covers the whole distance from the press to this event, converted with
          // the two-int form of ComponentToMap.
          Point ptDelta = _currentCMC.ComponentToMap(evt._mevt.getX() - _lastMousePos.x, evt._mevt.getY() - _lastMousePos.y);
          ((CMapModifySelectedRelativeLocationEvt)relEvt)._x = ptDelta.x;
          ((CMapModifySelectedRelativeLocationEvt)relEvt)._y = ptDelta.y;
          _lastMousePos = evt._mevt.getPoint();
          JScrollPane containingScrollPane = _currentCMC.getContainingScrollPane();
          _lastViewPos = null;
          if (containingScrollPane != null)
          {
            // This is the viewport position at the start of the move, compared by reference in
            // mode 5 to decide whether to start the drag thread.
            _lastViewPos = containingScrollPane.getViewport().getViewPosition();
          }
          try { _core.postModuleEvt(relEvt); } catch(Exception ex) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace();
          }
        }
        catch(Exception x)
        {
          System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
          x.printStackTrace();
        }
        _EditMode = 5;
        break;
      }
      case 5:
        // The drag thread is stopped on every event in this mode and restarted only when a drag
        // step calls for it.
        _dragThread.stop();
        if (evt instanceof CMapMouseDraggedEvt)
        {
          try
          {
            Point pMapCurDrag = _lastViewPos;
            Point xyMouseDrag = getMouseDelta(evt._mevt.getPoint());
            Point ptMapDelta = _currentCMC.ComponentToMap(xyMouseDrag);
            // Zero map movement, or a drag reported by another component, moves nothing. The
            // pointer leaving the component does not end the move.
            if ((ptMapDelta.x == 0 && ptMapDelta.y == 0) || _currentCMC != evt._cmapComp)
            {
              break;
            }
            CMapEntityEvt relEvt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
            // Intermediate steps carry CMapEvt.ignoreActionId; only the first step and the drop
            // carry _LastValidActionId.
            relEvt._actionId = CMapEvt.ignoreActionId;
            relEvt._ge = _currentGe;
            relEvt._cmapComp = _currentCMC;
            ((CMapModifySelectedRelativeLocationEvt)relEvt)._x = ptMapDelta.x;
            ((CMapModifySelectedRelativeLocationEvt)relEvt)._y = ptMapDelta.y;
            try { _core.postModuleEvt(relEvt); } catch(Exception ex) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace();
            }
            // correct the remaining offset between the mouse and the dragged entity
            Rectangle rbnds = _currentGe.getBounds(_currentCMC.getDrawingContext());
            Point ptOffset = new Point(pt.x - rbnds.x, pt.y - rbnds.y);
            // This posts a second move that restores the grab offset. Example: with _dXY (20, 10),
            // the pointer at (250, 150) and the bounds now at (228, 141), the offset is (22, 9),
            // so a further move of (2, -1) is posted.
            int dx = ptOffset.x - _dXY.x;
            int dy = ptOffset.y - _dXY.y;
            if (dx != 0 || dy != 0)
            {
              relEvt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
              relEvt._actionId = CMapEvt.ignoreActionId;
              relEvt._ge = _currentGe;
              relEvt._cmapComp = _currentCMC;
              ((CMapModifySelectedRelativeLocationEvt)relEvt)._x = dx;
              ((CMapModifySelectedRelativeLocationEvt)relEvt)._y = dy;
              try { _core.postModuleEvt(relEvt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace();
              }
            }
            // pMapCurDrag was read from _lastViewPos before getMouseDelta. The drag thread starts
            // only if it was set then and _lastViewPos now refers to another object. The
            // comparison is by reference, not by value.
            if (pMapCurDrag != null && pMapCurDrag != _lastViewPos)
            {
              _dragThread.start(relEvt, xyMouseDrag);
            }
            break;
          }
          catch(Exception x)
          {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            x.printStackTrace();
            break;
          }
        }
     		if (evt instanceof CMapMouseReleasedEvt)
        {
          // handle the dropping of one or more GraphicalEntities
          // send the selection array as one big event instead of a selection flow for multiple entities
          Enumeration ee = _currentCMC.getSelectedGraphicalEntitys();
          Vector vv = new Vector<GraphicalEntity> (11);
          while (ee.hasMoreElements())
          {
          	vv.addElement(ee.nextElement());
          }

          // More than one selected entity drops as one vector event and a single one by its own
          // type. An empty selection still posts a plain drop with a null entity.
          CMapDroppedEntityEvt dropEvt = null;
          if (vv.size() > 1)
          {
            dropEvt = new CMapDroppedVectorOfEntitiesEvt(this);
        	  ((CMapDroppedVectorOfEntitiesEvt)dropEvt)._vEntities = vv;
          }
          else if (vv.size() > 0)
          {
            GraphicalEntity geTmp = (GraphicalEntity)vv.firstElement();
  	        if (geTmp instanceof GraphicalConcept)
 	          {
    	        dropEvt = new CMapDroppedConceptEvt(this);
	  	      }
	  	      else if (geTmp instanceof GraphicalConnection)
 	          {
    	  	    dropEvt = new CMapDroppedConnectionEvt(this);
	  	      }
	  	      else if (geTmp instanceof GraphicalLinkingPhrase)
 	          {
    	  	    dropEvt = new CMapDroppedLinkingPhraseEvt(this);
	  	      }
	  	      else
	  	      {
            	dropEvt = new CMapDroppedEntityEvt(this);
 	          }
            dropEvt._ge = geTmp;
          }
          else
          {
            // do not send selection as a destroy selection even if one exists
            dropEvt = new CMapDroppedEntityEvt(this);
            dropEvt._ge = null;
          }
          dropEvt._actionId = _LastValidActionId;
 		    	dropEvt._cmapComp = _currentCMC;

          // now get the drop target from current cmapComp
          GraphicalEntity geTmp = null;
          // The drop target is searched only when the release is in the same component. It is the
          // topmost entity at pt that is neither dragged nor _currentGe, or the map, or null. A
          // release over another component gives a null target.
          if (_currentCMC == evt._cmapComp)
          {
            geTmp = _currentCMC.getEntityAt(pt);
            while (geTmp != null && !(geTmp instanceof GraphicalConceptMap) && (vv.contains(geTmp) || geTmp == _currentGe))
            {
              geTmp = _currentCMC.getNextEntityAt(pt, geTmp);
            }
          }
 		    	dropEvt._geDropTarget = geTmp;
          dropEvt._mevt = evt._mevt;
  	    	try
  	    	{
		  		  _core.postModuleEvt(dropEvt);
          }
          catch(Exception x)
          {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvent");
	  	      x.printStackTrace();
     	    }
          _currentGe = null;
          _currentCMC = null;
          _currentCMCInFocus = null;
          _LastValidActionId = null;
          _EditMode = 0;
        }
     		break;
      case 6:
        // start the new connection on a mouse release or drag
        if ((evt instanceof CMapMouseReleasedEvt) || (evt instanceof CMapMouseDraggedEvt))
        {
          // Both a release and a drag start the connection. A plain mini bar click therefore
          // leaves a connection following the pointer until the next release.
          cmapEvt = new CMapStartNewConnectionEvt(_thisMod);
          cmapEvt._ge = _currentGe;
          cmapEvt._cmapComp = _currentCMC;
          _currentCMCInFocus = _currentCMC;
          // Clearing _lastViewPos means the first mode 7 drag step cannot start the drag thread.
          // The mode is set before posting, and a failed post resets everything to idle.
          _lastViewPos = null;
          _EditMode = 7;
	        ((CMapStartNewConnectionEvt)cmapEvt)._pt = pt;
  	      ((CMapStartNewConnectionEvt)cmapEvt)._iEnd = _endPt;
  	      try { _core.postModuleEvt(cmapEvt); }
  	      catch(Exception x)
  	      {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
  	    	  x.printStackTrace();
          	_EditMode = 0;
          	_currentGe = null;
          	_currentCMC = null;
          	_currentCMCInFocus = null;
        	}
        }
        break;
      case 7:
      {
        _dragThread.stop();
        if (evt instanceof CMapMouseReleasedEvt)
        {
	      	// Reason 2 marks a finished connect. The checks below may set _iReason to 0 (unusable)
	      	// or 1 (linking phrase rule) on this same event object after it has been posted.
	      	cmapEvt = new CMapStopNewConnectionEvt(_thisMod);
	      	cmapEvt._ge = _currentGe;
		    	cmapEvt._cmapComp = _currentCMC;
		    	((CMapStopNewConnectionEvt)cmapEvt)._iReason = 2; // finished a connect!
          try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace(); 
          }

          // get the ending node
          GraphicalEntity geEnd = evt._ge;
          // This walks down the entities under the pointer to the first node or the map. geEnd
          // stays null if there is none.
          int ctrlPtEnd = 0;
          while(geEnd != null && !(geEnd instanceof GraphicalNode) && !(geEnd instanceof GraphicalConceptMap))
          {
            geEnd = evt._cmapComp.getNextEntityAt(evt._mevt.getPoint(), geEnd);
          }
          if (geEnd instanceof GraphicalNode)
          {
            ctrlPtEnd = evt._cmapComp.getClosestCtrlPoint((GraphicalNode)geEnd, pt);
          }

          // get the starting node
          GraphicalConnection geTmp = null;
          boolean bFinished = true;
          if (_currentGe instanceof GraphicalConnection)
          {
            GraphicalNode gns, gne;
            geTmp = (GraphicalConnection)_currentGe;
            gns = geTmp.getFirstGraphicalNodeRef();
            gne = geTmp.getSecondGraphicalNodeRef();
            int ctrlPtFirst = geTmp.getFirstNodeConnectionPointPos();
            int ctrlPtSecond = geTmp.getSecondNodeConnectionPointPos();
            // dropping a dragged end on its own node only moves its connection point
            boolean bModEndsViaPtLoc = false;
            CMapModifyConnectionCtrlPtLocationEvt cmapEvtCtrlEnd = null;
            // If the end is dropped on the node it was already attached to, only its connection
            // point changes, and only when a different one was chosen. Nothing else is created.
            if (geEnd instanceof GraphicalNode && evt._cmapComp == _currentCMC) {
              if (_endPt == 0 && gns == geEnd) {
                if (ctrlPtFirst != ctrlPtEnd) {
                  cmapEvtCtrlEnd = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
                  cmapEvtCtrlEnd._cmapComp = cmapEvt._cmapComp;
                  cmapEvtCtrlEnd._ge = geTmp;
                  cmapEvtCtrlEnd._NodeConnectionPt = ctrlPtEnd;
                  cmapEvtCtrlEnd._x = -1; // irrelevant!
                  cmapEvtCtrlEnd._y = -1;
                  cmapEvtCtrlEnd._ctrlPt = 0;
                }
                bModEndsViaPtLoc = true;
              } else if (_endPt == 1 && gne == geEnd) {
                if (ctrlPtSecond != ctrlPtEnd) {
                  cmapEvtCtrlEnd = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
                  cmapEvtCtrlEnd._cmapComp = cmapEvt._cmapComp;
                  cmapEvtCtrlEnd._ge = geTmp;
                  cmapEvtCtrlEnd._NodeConnectionPt = ctrlPtEnd;
                  cmapEvtCtrlEnd._x = -1; // irrelevant!
                  cmapEvtCtrlEnd._y = -1;
                  cmapEvtCtrlEnd._ctrlPt = 1;
                }
                bModEndsViaPtLoc = true;
              }
            }
            if (bModEndsViaPtLoc) {
              if (cmapEvtCtrlEnd != null) {
                try 
                { 
                  _core.postModuleEvt(cmapEvtCtrlEnd); 
                } 
                catch(Exception ex) 
                {
                  ex.printStackTrace();
                }
              }
              _currentGe = null;
          		_currentCMC = null;
          		_currentCMCInFocus = null;
          		_lastViewPos = null;
          		_EditMode = 0;
              return;
            }

            // the end that stays attached becomes the source node
            if (_endPt == 0)
            {
              // When an end is re-attached, the node at the other end stays and becomes the
              // source. _endPt 0 means the first end moved, so the second node is the source;
              // otherwise the first node is.
              _currentGe = gne;
            }
            else
            {
              _currentGe = gns;
            }
          }
          else
          {
            // A connection started from a node keeps that node as its first end.
            _endPt = 1;
          }

          // If the source is not a node, this falls back to the first node of the component's new
          // connection info, if there is one.
          if (_currentGe == null || !(_currentGe instanceof GraphicalNode))
          {
            System.out.println("***>>> HEY I'm Making a connection here and _currentGe is not pointing to a NODE.");
            System.out.println("***>>>      _currentGe = "+(_currentGe == null ? "NULL" : _currentGe.getClass().getName()));
            _currentGe = null;
            if (_currentCMC != null) {
              GraphicalConnection gcNew = _currentCMC.getNewConnectionInfo();
              if (gcNew != null) {
                _currentGe = gcNew.getFirstGraphicalNodeRef();
              }
            }
          }

          // the src node must exist and not be the same node/entity if the user's mouse was released!!!
          if (_currentGe == null)
          {
            System.out.println("***>>>");
            System.out.println("***>>> Error the starting node of the new connection was lost.");
            System.out.println("***>>> Why?  I do not know yet.");
            System.out.println("***>>>");
            ((CMapStopNewConnectionEvt)cmapEvt)._iReason = 0;
            System.out.println("***>>>");
            System.out.println("***>>> unusable 1");
            System.out.println("***>>>");
            bFinished = false;
          }
          // A connection to itself, or one made with modifiers held without shift, is abandoned
          // with reason 0.
          if (_currentGe == geEnd || (SysUtils.anyModifiers(evt._mevt) && !evt._mevt.isShiftDown()))
          {
            ((CMapStopNewConnectionEvt)cmapEvt)._iReason = 0;
            System.out.println("***>>>");
            System.out.println("***>>> unusable 2");
            System.out.println("***>>>");
            bFinished = false;
          }
          // A non-concept source may end on a linking phrase only with shift plus control or meta
          // and without alt; otherwise the reason is 1.
          if (!(_currentGe instanceof GraphicalConcept) && geEnd instanceof GraphicalLinkingPhrase &&
              (!evt._mevt.isShiftDown() || (!evt._mevt.isControlDown() && !evt._mevt.isMetaDown()) || evt._mevt.isAltDown()))
          {
            System.out.println("***>>>");
            System.out.println("***>>> unusable 3");
            System.out.println("***>>>");
            ((CMapStopNewConnectionEvt)cmapEvt)._iReason = 1;
            bFinished = false;
          }

          if (!bFinished)
          {
            _currentGe = null;
          	_currentCMC = null;
          	_currentCMCInFocus = null;
          	_lastViewPos = null;
          	_EditMode = 0;
            return;
          }

          // One action id groups every entity created below, including shortcuts in both maps and
          // the deletion of a re-attached connection.
          ObjectId actionId = new ObjectId();

          // adding a link
          if (evt._cmapComp != _currentCMC) { // not the same cmapcomponent/graphicalconceptmap in the same conceptmapwnd?
            System.out.println("***>>>");
            System.out.println("***>>>  Trying to connect to a node in another map!");
            System.out.println("***>>>");

            // Linking phrases at either end are not linked across maps; the gesture is dropped and
            // the state goes idle.
            if ((_currentGe instanceof GraphicalLinkingPhrase) || (geEnd instanceof GraphicalLinkingPhrase)) {
              System.out.println("***>>> Not sure how to handle this yet. (LF -> C or C -> LF in other map)");
              _currentGe = null;
              _currentCMC = null;
              _currentCMCInFocus = null;
              _lastViewPos = null;
              _EditMode = 0;
              return;
            }

            // Make sure both maps were saved once prior to making a link between them.
            boolean bSavedMaps = false;
            // A map counts as saved when SAVED_ONCE is absent or 1. Any exception, such as a
            // missing resource info, counts as unsaved and stops the link.
            try{
              Integer isaved1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
              Integer isaved2 = (Integer)evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
              if ((isaved1 == null || isaved1.intValue()==1) && (isaved2 == null || isaved2.intValue()==1)) {
                bSavedMaps = true;
              }
            } catch(Exception ex) {
              ex.printStackTrace();
            }
            if (!bSavedMaps) {
              System.out.println("***>>>");
              System.out.println("***>>> Both maps need to be saved before you can make the link.");
              System.out.println("***>>>");
              CoreOptionPane.showMessage(evt._cmapComp.getContainingCoreWnd(), _i18N.getString("SaveMapsFirst_Dialog_Title"), _i18N.getString("SaveMapsFirst_Dialog_Text"), JOptionPane.ERROR_MESSAGE);
              _currentGe = null;
              _currentCMC = null;
              _currentCMCInFocus = null;
              _lastViewPos = null;
              _EditMode = 0;
              return;
            }

            ResourceInfo rs = null;
            ResourceReference rr = null;
            rs = _currentCMC.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            // ttrl refers to the source map and becomes the shortcut of the source node's copy in
            // the destination map. ttrl2 refers to the destination map and serves the reverse
            // copy.
            rr = new ResourceReference(rs.getCachedServerId(), rs.getCachedProjectId(), rs.getResourceId());
            ResourceLink ttrl = new ResourceLink();
            ttrl.setResourceReferenceRef(rr);
            ttrl.setResourceDescription(rs.getResourceDescription());
            ttrl.setResourceName(rs.getResourceName());
            ttrl.setCachedResourceMIMEType(rs.getResourceMIMETypeRef());
            ttrl.setCachedResourceName(rs.getResourceName());

            ResourceInfo rs2 = null;
            ResourceReference rr2 = null;
            rs2 = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            rr2 = new ResourceReference(rs2.getCachedServerId(), rs2.getCachedProjectId(), rs2.getResourceId());
            ResourceLink ttrl2 = new ResourceLink();
            ttrl2.setResourceReferenceRef(rr2);
            ttrl2.setResourceDescription(rs2.getResourceDescription());
            ttrl2.setResourceName(rs2.getResourceName());
            ttrl2.setCachedResourceMIMEType(rs2.getResourceMIMETypeRef());
            ttrl2.setCachedResourceName(rs2.getResourceName());

            Point ptSrcInMap = new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY());
            Point ptSrcInComp = _currentCMC.MapToComponent(ptSrcInMap);
            SwingUtilities.convertPointToScreen(ptSrcInComp, _currentCMC);

            if (!(geEnd instanceof GraphicalNode)) {
              geEnd = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), pt ,actionId );
            } else {
              pt.x = ((GraphicalNode)geEnd).getX();
              pt.y = ((GraphicalNode)geEnd).getY();
            }

            Point ptDstInMap = pt;
            Point ptDstInComp = evt._cmapComp.MapToComponent(ptDstInMap);
            SwingUtilities.convertPointToScreen(ptDstInComp, evt._cmapComp);

            // place each shortcut a fixed distance away from its partner, in the direction of the other map
            double qradians1 = Math.atan2( (double)(ptDstInComp.y - ptSrcInComp.y), (double)(ptDstInComp.x - ptSrcInComp.x));
            double qradians2 = Math.atan2( (double)(ptSrcInComp.y - ptDstInComp.y), (double)(ptSrcInComp.x - ptDstInComp.x));
            // The direction is taken in screen coordinates because the two maps have separate map
            // coordinates. Example: source on screen at (100, 100) and destination at (400, 500)
            // give cos 0.6 and sin 0.8 for qradians1. The destination's shortcut is therefore
            // placed at the source's map position plus (120, 160), using +0.5 and truncation on
            // each offset.
            double dRadius = 200.0;
            Point ptCircleDstInMap = new Point( pt.x+(int)( dRadius*Math.cos(qradians2) +0.5), pt.y+(int)( dRadius*Math.sin(qradians2) +0.5));
            Point ptCircleSrcInMap = new Point( ptSrcInMap.x+(int)( dRadius*Math.cos(qradians1) +0.5), ptSrcInMap.y+(int)( dRadius*Math.sin(qradians1) +0.5));

            // Each link also stores, under _positionalClue, the entity id of the node its shortcut
            // was copied from.
            ttrl.put("_positionalClue", _currentGe.getEntityRef().getId());
            ttrl2.put("_positionalClue", geEnd.getEntityRef().getId());


            try {
              // copy the source node as a shortcut into the destination map
              Node nn = null;
              nn = (Node)_currentGe.getEntityRef().copyForGUICutCopyPaste(null);
              nn.removeAllNodesFromBigNode();
              nn.replaceGraphicalRep(_currentCMC.getGraphicalConceptMapRef().getId(), evt._cmapComp.getGraphicalConceptMapRef());
              nn.setShortCut(ttrl);
              gn = (GraphicalNode)nn.getSelectedGraphicalRepRef();
              Rectangle rbnds  = gn.getBounds(_currentCMC.getDrawingContext());
              // This keeps the node's left half from going below 0. Example: width 80 at x 30
              // gives 30 - 40 < 0, so x becomes 40. The same rule applies to y with the height.
              gn.setX((1.0*ptCircleDstInMap.x-1.0*rbnds.width/2.0)<0.0?rbnds.width/2:ptCircleDstInMap.x);
              gn.setY((1.0*ptCircleDstInMap.y-1.0*rbnds.height/2.0)<0.0?rbnds.height/2:ptCircleDstInMap.y);

              CMapEntityEvt tcmapEvt = new CMapAddConceptEvt(_thisMod);
              ((CMapAddConceptEvt)tcmapEvt)._actionId = actionId;
              ((CMapAddConceptEvt)tcmapEvt)._ge = gn;
              ((CMapAddConceptEvt)tcmapEvt)._cmapComp = evt._cmapComp;
              _core.postModuleEvt(tcmapEvt);

            } catch(Exception ex2) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex2.printStackTrace();

              // If copying fails, a plain concept with the source node's label is created instead,
              // or with the default text if the label cannot be read.
              try {
                gn = createGraphicalConcept(evt._cmapComp, ((GraphicalNode)_currentGe).getNodeLabel(), ptCircleDstInMap ,actionId );
              } catch(Exception ex) {
                ex.printStackTrace();
                gn = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), ptCircleDstInMap ,actionId );
              }
            }

            // Without shift, a linking phrase is placed midway between the shortcut and the end
            // node, and the chain runs shortcut, phrase, end node.
            if(!evt._mevt.isShiftDown()) {
              Point tptMid = new Point(0,0);
              try {
                Point2D pt2d = null;
                pt2d = CoreGraphicsUtils.getMidPoint(new Point(gn.getX(), gn.getY()), new Point(((GraphicalNode)geEnd).getX(), ((GraphicalNode)geEnd).getY()));
                tptMid.x = (int)pt2d.getX();
                tptMid.y = (int)pt2d.getY();
              } catch(Exception ex2) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex2.printStackTrace();
              }
              GraphicalNode geEnd2 = createGraphicalLinkingPhrase(evt._cmapComp, _i18N.getString("Default_New_LinkingPhrase_Text"), tptMid, actionId);
              createGraphicalConnection(evt._cmapComp, gn, geEnd2, actionId);
              gn = geEnd2;
            }
            // The shortcut side uses connection point 0 and the end node uses the point closest to
            // the release.
            createGraphicalConnection(evt._cmapComp, gn, 0, (GraphicalNode)geEnd, ctrlPtEnd, actionId);

            GraphicalNode gn3 = null;
            try {
              // copy the destination node as a shortcut into the source map
              Node nn1 = null;
              nn1 = (Node)geEnd.getEntityRef().copyForGUICutCopyPaste(null);
              nn1.removeAllNodesFromBigNode();
              nn1.replaceGraphicalRep(evt._cmapComp.getGraphicalConceptMapRef().getId(), _currentCMC.getGraphicalConceptMapRef());
              nn1.setShortCut(ttrl2);
              gn3 = (GraphicalNode)nn1.getSelectedGraphicalRepRef();
              Rectangle rbnds  = gn3.getBounds(_currentCMC.getDrawingContext());
              gn3.setX((1.0*ptCircleSrcInMap.x-1.0*rbnds.width/2.0)<0.0?rbnds.width/2:ptCircleSrcInMap.x);
              gn3.setY((1.0*ptCircleSrcInMap.y-1.0*rbnds.height/2.0)<0.0?rbnds.height/2:ptCircleSrcInMap.y);

              CMapEntityEvt tcmapEvt = new CMapAddConceptEvt(_thisMod);
              ((CMapAddConceptEvt)tcmapEvt)._actionId = actionId;
              ((CMapAddConceptEvt)tcmapEvt)._ge = gn3;
              ((CMapAddConceptEvt)tcmapEvt)._cmapComp = _currentCMC;
              _core.postModuleEvt(tcmapEvt);

            } catch(Exception ex2) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex2.printStackTrace();

              try {
                gn3 = createGraphicalConcept(evt._cmapComp, ((GraphicalNode)_currentGe).getNodeLabel(), ptCircleDstInMap ,actionId );
              } catch(Exception ex) {
                ex.printStackTrace();
                gn3 = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), ptCircleDstInMap ,actionId );
              }
            }

            // From here on, the destination's shortcut in the source map is the end node, at the
            // position computed for it. The code below therefore connects inside the source map.
            geEnd = gn3;
            pt = ptCircleSrcInMap;
          }

          GraphicalEntity geSrc = _currentGe;
          // An expanded big node that already contains the source is treated like the background:
          // a new node is created at pt and added to that big node.
          boolean bInBigNode = geEnd instanceof GraphicalNode && ((GraphicalNode)geEnd).isExpanded() && ((GraphicalNode)geEnd).getNodeRef().containsNodeInBigNode(_currentGe.getEntityRef().getId());
          if (!(geEnd instanceof GraphicalNode) || bInBigNode) {
            // the connection ends on the background or inside an expanded big node: create the end node
            if  (evt._mevt.isShiftDown() && (evt._mevt.isControlDown() || evt._mevt.isMetaDown()) && !evt._mevt.isAltDown())
            {
              // Shift plus control or meta without alt creates a linking phrase; anything else
              // creates a concept.
              geSrc = createGraphicalLinkingPhrase(_currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), pt, actionId);
            }
            else
            {
              geSrc = createGraphicalConcept(_currentCMC, _i18N.getString("Default_New_Concept_Text"), pt, actionId);
            }
            if (bInBigNode) {
              CMapAddNodeToBigNodeEvt tce = new CMapAddNodeToBigNodeEvt(_thisMod);
              tce._actionId = actionId;
              tce._cmapComp = _currentCMC;
              tce._ge = geSrc;
              tce._geBigNode = (GraphicalNode)geEnd;
              try { _core.postModuleEvt(tce); } catch(Exception ex) { 
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
            }
            // geSrc holds the created node, so that node is the one selected at the end.
            geEnd = geSrc;
          }

          // a concept to concept connection gets a linking phrase in the middle
          if (_currentGe instanceof GraphicalConcept && geEnd instanceof GraphicalConcept && !SysUtils.anyModifiers(evt._mevt)) {
            Point tptMid = new Point(0,0);
            // Clearing bFinished skips the re-attach branch below. With a phrase inserted, a
            // re-attached connection is rebuilt as new connections and the old one is deleted.
            bFinished = false;
            try {
              Point2D pt2d = null;
              pt2d = CoreGraphicsUtils.getMidPoint(new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY()), new Point(((GraphicalNode)geEnd).getX(), ((GraphicalNode)geEnd).getY()));
              tptMid.x = (int)pt2d.getX();
              tptMid.y = (int)pt2d.getY();
            } catch(Exception ex2) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex2.printStackTrace();
            }
            GraphicalLinkingPhrase glp = createGraphicalLinkingPhrase(_currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), tptMid, actionId);

    				// The phrase joins the big node that contains both ends.
    				if (((GraphicalNode)_currentGe).getNodeRef().getParentBigNodeRef() != null && ((GraphicalNode)_currentGe).getNodeRef().getParentBigNodeRef() == ((GraphicalNode)geEnd).getNodeRef().getParentBigNodeRef())
    				{
    					gn = null;
    					try
    					{
    						gn = (GraphicalNode)((GraphicalNode)geEnd).getNodeRef().getParentBigNodeRef().getGraphicalRepRef(_currentCMC.getGraphicalConceptMapRef().getId());
    					}
    					catch(Exception x)
    					{
    					}
    					if (gn != null)
    					{
    						CMapAddNodeToBigNodeEvt tce = new CMapAddNodeToBigNodeEvt(_thisMod);
    						tce._actionId = actionId;
    						tce._cmapComp = _currentCMC;
    						tce._ge = glp;
    						tce._geBigNode = gn;
    						try { _core.postModuleEvt(tce); } catch(Exception ex) { 
                  System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                  ex.printStackTrace(); 
                }
    					}
    				}
            // _endPt 0 keeps the direction of the original connection: the chain runs from the new
            // end node through the phrase to the source.
            if (_endPt == 0)
            {
              createGraphicalConnection(_currentCMC, glp, (GraphicalNode)_currentGe, actionId);
            }
            else
            {
              createGraphicalConnection(_currentCMC, (GraphicalNode)_currentGe, glp, actionId);
            }
            geSrc = glp;
            _currentGe = glp;
          }
          // Re-attaching without an inserted phrase passes geTmp along and keeps the connection
          // point of the unchanged end. New connections use point 0 at the source and ctrlPtEnd at
          // the end.
          if (geTmp != null && bFinished)
          {
            if (_endPt == 0)
            {
              createGraphicalConnection(_currentCMC, geTmp, (GraphicalNode)geEnd, ctrlPtEnd, (GraphicalNode)_currentGe, geTmp.getSecondNodeConnectionPointPos(), actionId);
            }
            else
            {
              createGraphicalConnection(_currentCMC, geTmp, (GraphicalNode)_currentGe, geTmp.getFirstNodeConnectionPointPos(), (GraphicalNode)geEnd, ctrlPtEnd, actionId);
            }
          }
          else if (_endPt == 0)
          {
            createGraphicalConnection(_currentCMC, (GraphicalNode)geEnd, ctrlPtEnd, (GraphicalNode)_currentGe, 0, actionId);
          }
          else
          {
            createGraphicalConnection(_currentCMC, (GraphicalNode)_currentGe, 0, (GraphicalNode)geEnd, ctrlPtEnd, actionId);
          }
          // The old connection is deleted under the same action id after its replacement is
          // created.
          if (geTmp != null)
          {
            // now delete the old geTmp object!!!
            CMapDeleteEntityEvt tDelete = new CMapDeleteEntityEvt(_thisMod);
            tDelete._actionId = actionId;
            tDelete._cmapComp = _currentCMC;
            tDelete._ge = geTmp;
            try {
              _core.postModuleEvt(tDelete);
            } catch(Exception ex) {
              ex.printStackTrace();
            }
          }
          // deselect everything!
          cmapEvt = new CMapDeselectAllEntitiesEvt(_thisMod);
          cmapEvt._cmapComp = _currentCMC;
          try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) { 
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace(); 
          }

          // The node created at the end, the inserted phrase or the source ends up selected.
          // Anything that is not a concept is selected as a linking phrase.
          _currentGe = geSrc;
          if (_currentGe instanceof GraphicalConcept)
          {
          	cmapEvt = new CMapSelectConceptEvt(_thisMod);
          }
          else
          {
            cmapEvt = new CMapSelectLinkingPhraseEvt(_thisMod);
          }

          cmapEvt._ge = _currentGe;
          cmapEvt._cmapComp = _currentCMC;
          try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) { 
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace(); 
          }
          _EditMode = 0;
        }
   	    else if ((evt instanceof CMapMouseMovedEvt) || (evt instanceof CMapMouseDraggedEvt))
        {
          // a MouseDragEvt in the same GraphicalConceptMap as originated?
          if (_currentCMCInFocus != evt._cmapComp)
          {
            _currentCMCInFocus = evt._cmapComp;
            _lastViewPos = null;
          }
     			Point pMapCurDrag = _lastViewPos;
        	Point xyMouseDrag = getMouseDelta(evt._mevt.getPoint());

          // Find out if SELECTION IS MORE THAN ONE ELEMENT!!!
          Enumeration ee = evt._cmapComp.getSelectedGraphicalEntitys();
          GraphicalEntity geTmp = null;
          CMapEntityEvt cmapEvtTmp = null;
          // While a connection is dragged, the selection serves as hover highlighting. If several
          // entities are selected, all are cleared. A single selected entity is cleared unless it
          // is the hovered entity and not the source.
          if(ee.hasMoreElements())
          {
            geTmp = (GraphicalEntity)ee.nextElement();
            if (ee.hasMoreElements())
            {
              geTmp = null;
              cmapEvtTmp = new CMapDeselectAllEntitiesEvt(_thisMod);
            }
            else if (geTmp != evt._ge || geTmp == _currentGe)
            {
              cmapEvtTmp = new CMapDeselectEntityEvt(_thisMod);
            }
          }
          if (cmapEvtTmp != null)
          {
            cmapEvtTmp._cmapComp = evt._cmapComp;
            cmapEvtTmp._ge = geTmp;
            try {
              _core.postModuleEvt(cmapEvtTmp);
            } catch(Exception ex) {
              ex.printStackTrace();
            }
          }

          CMapEntityEvt cmapEvtChSel = null;
          // Hovering a node other than the source highlights it. Concepts are always highlighted.
          // Linking phrases are highlighted only when the source is a connection, or in the same
          // component when the source is a concept or shift with control or meta is held without
          // alt.
          if (evt._ge instanceof GraphicalNode && evt._ge != _currentGe)
          {
            if (evt._ge == geTmp)
            {
              // do not change this because it is already selected!!!
            }
            else if (evt._ge instanceof GraphicalConcept)
            {
              cmapEvtChSel = new CMapSelectConceptEvt(_thisMod);
            }
            else if ((_currentGe instanceof GraphicalConnection) ||
              ((_currentCMC == evt._cmapComp) && 
               (_currentGe instanceof GraphicalConcept || 
                (evt._ge instanceof GraphicalLinkingPhrase && evt._mevt.isShiftDown() && (evt._mevt.isControlDown() || evt._mevt.isMetaDown()) && !evt._mevt.isAltDown())
               )))
            {
              cmapEvtChSel = new CMapSelectLinkingPhraseEvt(_thisMod);
            }
  			    // The drawn end snaps to the hovered node's closest connection point.
  			    int ctrlPt = evt._cmapComp.getClosestCtrlPoint((GraphicalNode)evt._ge, pt);
            pt = ((GraphicalNode)evt._ge).getConnectionPoint(evt._cmapComp.getDrawingContext(), ctrlPt);
          }

          // Fire update event only if mouse moved...
          if (xyMouseDrag.x != 0 || xyMouseDrag.y != 0)
          {
            CMapUpdateNewConnectionEvt cmapEvtUpd = new CMapUpdateNewConnectionEvt(_thisMod);
            cmapEvtUpd._ge = _currentGe;
            cmapEvtUpd._cmapComp = evt._cmapComp;
            cmapEvtUpd._pt = pt;
            try
            {
	  		        _core.postModuleEvt(cmapEvtUpd);
            }
            catch(Exception x)
            {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
	  		        x.printStackTrace();
  	    	  }
            if (pMapCurDrag != null && pMapCurDrag != _lastViewPos)
            {
            	_dragThread.start(cmapEvtUpd, xyMouseDrag);
            }
          }

          if (cmapEvtChSel != null)
          {
            cmapEvtChSel._cmapComp = evt._cmapComp;
            cmapEvtChSel._ge = evt._ge;
	          try { _core.postModuleEvt(cmapEvtChSel); } catch(Exception ex) { ex.printStackTrace(); }
          }

		    }
        break;
      }
      case 8:
        _dragThread.stop();
        // A release ends control-point dragging. Drags over another component are ignored until
        // the pointer comes back.
        if (evt instanceof CMapMouseReleasedEvt)
        {
          // Only the mode is reset; _currentGe and _currentCMC still hold the dragged entity.
          _EditMode = 0;
        }
        else if (_currentCMC == evt._cmapComp)
        {
     			// we are updating pt for this one within the map itself
     			Point pMapCurDrag = _lastViewPos;
        	Point xyMouseDrag = getMouseDelta(evt._mevt.getPoint());

          if (xyMouseDrag.x != 0 || xyMouseDrag.y != 0)
          {
       			CMapModifyEntityCtrlPtLocationEvt cEvt = null;
            // A connection gets the connection-specific event type; both types carry
            // CMapEvt.ignoreActionId.
            if (_currentGe instanceof GraphicalConnection) {
              cEvt = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
            } else {
              cEvt = new CMapModifyEntityCtrlPtLocationEvt(_thisMod);
            }
       			cEvt._actionId = CMapEvt.ignoreActionId;
            cEvt._ctrlPt = _ctrlPt;
            cEvt._ge = _currentGe;
            cEvt._cmapComp = _currentCMC;
            cEvt._x = pt.x;
            cEvt._y = pt.y;
           	try
           	{
				      _core.postModuleEvt(cEvt);
					  }
           	catch(Exception x)
            {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
           		x.printStackTrace();
           	}
        		if (pMapCurDrag != null && pMapCurDrag != _lastViewPos)
        		{
            		_dragThread.start(cEvt, xyMouseDrag);
            }
          }
        }
  			break;
      case 9:
      case 10:
        _EditMode = 0;
        break;
      case 11:
      case 12:
        _dragThread.stop();

        // drop the selection!!!
        if (evt instanceof CMapMouseReleasedEvt)
        {
          // The stop position is pt from the component the release came from, which is _currentCMC
          // only if the release happened there.
          CMapEvt selEvt = null;
          if (_EditMode == 12) {
            selEvt = new CMapStopLassoSelectEvt(_thisMod);
            selEvt._cmapComp = _currentCMC;
            ((CMapStopLassoSelectEvt)selEvt)._x = pt.x;
            ((CMapStopLassoSelectEvt)selEvt)._y = pt.y;
            _bLassoSelect = false;
          } else {
	          CMapStopDragSelectEvt tevt = new CMapStopDragSelectEvt(_thisMod);
          	tevt._cmapComp = _currentCMC;
            tevt._x = pt.x;
            tevt._y = pt.y;
            selEvt = tevt;
          }
          try { _core.postModuleEvt(selEvt); } catch(Exception ex) {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            ex.printStackTrace();
	        }
          _EditMode = 0;
          _currentCMC = null;
          _currentCMCInFocus = null;
          _currentGe = null;
        }
        else if (_currentCMC == evt._cmapComp)
        {
     			// we are updating pt for this one within the map itself
     			Point pMapCurDrag = _lastViewPos;
        	Point xyMouseDrag = getMouseDelta(evt._mevt.getPoint());
          if (xyMouseDrag.x != 0 || xyMouseDrag.y != 0)
          {
       			CMapEvt selEvt = null;
            if (_EditMode == 12) {
              selEvt = new CMapUpdateLassoSelectEvt(_thisMod);
              selEvt._cmapComp = _currentCMC;
              ((CMapUpdateLassoSelectEvt)selEvt)._x = pt.x;
              ((CMapUpdateLassoSelectEvt)selEvt)._y = pt.y;
            } else {
	            CMapUpdateDragSelectEvt tevt = new CMapUpdateDragSelectEvt(_thisMod);
          	  tevt._cmapComp = _currentCMC;
          	  tevt._x = pt.x;
          	  tevt._y = pt.y;
              selEvt = tevt;
            }
           	try
           	{
				      _core.postModuleEvt(selEvt);
					  }
           	catch(Exception x)
           	{
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
           		x.printStackTrace();
           	}

          	if (pMapCurDrag != null && pMapCurDrag != _lastViewPos)
          	{
            		_dragThread.start(selEvt, xyMouseDrag);
            }
          }
        }
  			break;
      case 13:
        // Background repositioning reacts only to events of _currentCMC. A null bounds keeps the
        // mode, while an exception reading the bounds leaves it.
        if (_currentCMC == evt._cmapComp)
        {
				  Rectangle2D.Double rb = null;
				  try
				  {
            rb = _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
				  }
				  catch(Exception x)
				  {
					  _currentGe = null;
					  _currentCMC = null;
					  _EditMode = 0;
            return;
				  }
          if (rb == null) {
            return;
          }
          // size of the handles around the background image, kept usable when zoomed out
          int iCtrlPtsRadius = 6;
          double ds = _currentCMC.getScaleFactor();
          // Example: at scale 0.5 the radius becomes 12 map units; at scale 1 or above it stays 6.
          if (ds < 1) {
            iCtrlPtsRadius= (int)(iCtrlPtsRadius / ds);
          }

          if (evt instanceof CMapMouseMovedEvt) {
            // Handles are hit-tested only while no button is held. During a drag, _ctrlPt keeps
            // the handle grabbed at the press.
            if (_lastMousePos == null) {
              int tmpCtrlPt = -1;
              if (rb!=null && rb.width>0 && rb.height>0) {

                // Handles lie just outside the image. 0 is inside, 1 to 8 run clockwise from
                // top-left (1 NW, 2 N, 3 NE, 4 E, 5 SE, 6 S, 7 SW, 8 W), and -1 is none. Corners
                // extend iCtrlPtsRadius beyond both edges, and middle handles span half the radius
                // either side of the centre line. Example: with rb.x 100, width 200 and radius 6,
                // the top handle takes x strictly between 197 and 203.
                if (rb.contains(pt)) {
                  tmpCtrlPt = 0;
                  if (_lastCursor != Cursor.HAND_CURSOR) {
                    _currentCMC.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    _lastCursor = Cursor.HAND_CURSOR;
                  }
                } else if (pt.x<rb.x &&
                  pt.x > rb.x-iCtrlPtsRadius) {
                  // left side
                  if (pt.y<rb.y &&
                    pt.y > rb.y-iCtrlPtsRadius) {
                    tmpCtrlPt = 1;
                    if (_lastCursor != Cursor.NW_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
                      _lastCursor = Cursor.NW_RESIZE_CURSOR;
                    }

                  } else if (pt.y > (rb.y+(rb.height / 2)) - (iCtrlPtsRadius/2) &&
                    pt.y < (rb.y+(rb.height / 2)) + (iCtrlPtsRadius/2)) {
                    tmpCtrlPt = 8;
                    if (_lastCursor != Cursor.W_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                      _lastCursor = Cursor.W_RESIZE_CURSOR;
                    }
                  } else if (pt.y > rb.y+rb.height &&
                    pt.y < rb.y+rb.height+iCtrlPtsRadius) {
                    tmpCtrlPt = 7;
                    if (_lastCursor != Cursor.SW_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
                      _lastCursor = Cursor.SW_RESIZE_CURSOR;
                    }
                  }
                } else if (pt.x > (rb.x+(rb.width / 2))-(iCtrlPtsRadius/2) &&
                  pt.x < (rb.x+(rb.width / 2))+(iCtrlPtsRadius/2)) {
                  // middle of rectangle top/bottom
                  if (pt.y<rb.y &&
                    pt.y > rb.y-iCtrlPtsRadius) {
                    tmpCtrlPt = 2;
                    if (_lastCursor != Cursor.N_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                      _lastCursor = Cursor.N_RESIZE_CURSOR;
                    }
                  } else if (pt.y > rb.y+rb.height &&
                    pt.y < rb.y+rb.height+iCtrlPtsRadius) {
                    tmpCtrlPt = 6;
                    if (_lastCursor != Cursor.S_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                      _lastCursor = Cursor.S_RESIZE_CURSOR;
                    }
                  }
                } else if (pt.x > rb.x+rb.width &&
                  pt.x < rb.x+rb.width+iCtrlPtsRadius) {
                  // right side
                  if (pt.y<rb.y &&
                    pt.y > rb.y-iCtrlPtsRadius) {
                    tmpCtrlPt = 3;
                    if (_lastCursor != Cursor.NE_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
                      _lastCursor = Cursor.NE_RESIZE_CURSOR;
                    }
                  } else if (pt.y > (rb.y+(rb.height / 2))-(iCtrlPtsRadius/2) &&
                    pt.y < (rb.y+(rb.height / 2))+(iCtrlPtsRadius/2)) {
                    tmpCtrlPt = 4;
                    if (_lastCursor != Cursor.E_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                      _lastCursor = Cursor.E_RESIZE_CURSOR;
                    }
                  } else if (pt.y > rb.y+rb.height &&
                    pt.y < rb.y+rb.height+iCtrlPtsRadius) {
                    tmpCtrlPt = 5;
                    if (_lastCursor != Cursor.SE_RESIZE_CURSOR) {
                      _currentCMC.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
                      _lastCursor = Cursor.SE_RESIZE_CURSOR;
                    }
                  }
                }
              }
              _ctrlPt = tmpCtrlPt;
              if (_ctrlPt == -1) {
                if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                  _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                  _lastCursor = Cursor.DEFAULT_CURSOR;
                }
              }
            }
            break;
          }
          // A right click offers accept or cancel and leaves the mode unchanged. The popup uses
          // component coordinates.
          if (SysUtils.isRightClick(evt._mevt)) {
            // show the options to accept or cancel the background change
            _core.createPopup(_currentCMC.getContainingCoreWnd(), _currentCMC.getContainingCoreView(), "CMapWndRepositionBackgroundPopup", _currentCMC, evt._mevt.getX(), evt._mevt.getY());
            break;
          }
          // Mini bar presses and double clicks end repositioning further below; every other event
          // adjusts the image.
          if (!(evt instanceof CMapMousePressedMiniBarEvt) && (!(evt instanceof CMapMouseClickedEvt) || evt._mevt.getClickCount() != 2)) {
            // A press off the image and its handles records nothing, so the drag that follows
            // moves nothing.
            if ((evt instanceof CMapMousePressedEvt) && _ctrlPt != -1) {
              _lastMousePos = evt._mevt.getPoint();
              break;
            } else if (evt instanceof CMapMouseReleasedEvt) {
              _lastMousePos = null;
              break;
            } else if (_lastMousePos != null && (evt instanceof CMapMouseDraggedEvt)) {
              // These deltas are last minus current, so they are subtracted below to follow the
              // pointer.
              int idx = _lastMousePos.x - evt._mevt.getX();
              int idy = _lastMousePos.y - evt._mevt.getY();
              _lastMousePos = evt._mevt.getPoint();
              Point ptUL = new Point();
              Point ptLR = new Point();
              
              int x1 = 0;
              Integer itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
              if (itmp != null) {
                x1 = itmp.intValue();
              }
              ptUL.x = x1;
              int y1 = 0;
              itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
              if (itmp != null) {
                y1 = itmp.intValue();
              }
              ptUL.y = y1;
              // Missing x2 and y2 default to the image's current far edges, unlike the 100 used
              // when leaving for another component.
              int x2 = (int)(rb.x+rb.width);
              itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
              if (itmp != null) {
                x2 = itmp.intValue();
              }
              ptLR.x = x2;
              int y2 = (int)(rb.y+rb.height);
              itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
              if (itmp != null) {
                y2 = itmp.intValue();
              }
              ptLR.y = y2;

              switch(this._ctrlPt) { 

                case 0:
                {
                  // MOVE the _currentCMC.getGraphicalConceptMapRef()
                  Point mdiff = new Point(idx, idy);
                  // The delta is converted with ComponentToMap before the whole rectangle shifts.
                  Point cdiff = _currentCMC.ComponentToMap(mdiff);
                  ptUL.x -= cdiff.x;
                  ptUL.y -= cdiff.y;
                  ptLR.x -= cdiff.x;
                  ptLR.y -= cdiff.y;
                  break;
                }
                case 1:
                {
                  ptUL.x = pt.x;
                  ptUL.y = pt.y;
                  break;
                }
                case 2:
                {
                  ptUL.y = pt.y;
                  break;
                }
                case 3:
                {
                  ptUL.y = pt.y;
                  ptLR.x = pt.x;
                  break;
                }
                case 4:
                {
                  ptLR.x = pt.x;
                  break;
                }
                case 5:
                {
                  ptLR.x = pt.x;
                  ptLR.y = pt.y;
                  break;
                }
                case 6:
                {
                  ptLR.y = pt.y;
                  break;
                }
                case 7:
                {
                  ptUL.x = pt.x;
                  ptLR.y = pt.y;
                  break;
                }
                case 8:
                {
                  ptUL.x = pt.x;
                  break;
                }
                default:
                  break;
              }
              // a handle dragged past the opposite side flips the rectangle and the handle
              if (_ctrlPt != 0) {
                int iw = ptLR.x - ptUL.x;
                int ih = ptLR.y - ptUL.y;
                // A handle dragged past the opposite edge swaps the coordinates and renames the
                // handle so the rest of the drag keeps moving the edge under the pointer. Example:
                // dragging handle 5 (SE) left past x1 makes iw negative, x1 and x2 swap, and the
                // handle becomes 7 (SW). When both are negative, both corners swap and 1 and 5, 3
                // and 7 map to each other.
                if (iw < 0 && ih < 0) {
                  int itmp2 = ptUL.x;
                  itmp = ptUL.y;
                  ptUL.x = ptLR.x;
                  ptUL.y = ptLR.y;
                  ptLR.x = itmp2;
                  ptLR.y = itmp;
                  switch(_ctrlPt) {
                    case 1:
                    _ctrlPt = 5;
                    break;
                    case 3:
                    _ctrlPt = 7;
                    break;
                    case 5:
                    _ctrlPt = 1;
                    break;
                    case 7:
                    _ctrlPt = 3;
                    break;
                  }
                } else if (iw < 0) {
                  int itmp2 = ptUL.x;
                  ptUL.x = ptLR.x;
                  ptLR.x = itmp2;
                  switch(_ctrlPt) {
                    case 1:
                    _ctrlPt = 3;
                    break;
                    case 3:
                    _ctrlPt = 1;
                    break;
                    case 4:
                    _ctrlPt = 8;
                    break;
                    case 5:
                    _ctrlPt = 7;
                    break;
                    case 7:
                    _ctrlPt = 5;
                    break;
                    case 8:
                    _ctrlPt = 4;
                    break;
                  }
                } else if (ih < 0) {
                  itmp = ptUL.y;
                  ptUL.y = ptLR.y;
                  ptLR.y = itmp;
                  switch(_ctrlPt) {
                    case 1:
                    _ctrlPt = 7;
                    break;
                    case 2:
                    _ctrlPt = 6;
                    break;
                    case 3:
                    _ctrlPt = 5;
                    break;
                    case 5:
                    _ctrlPt = 3;
                    break;
                    case 6:
                    _ctrlPt = 2;
                    break;
                    case 7:
                    _ctrlPt = 1;
                    break;
                  }
                }
              }

              CMapAddStylesEvt tevt = new CMapAddStylesEvt();
              tevt._ge = _currentCMC.getGraphicalConceptMapRef();
              tevt._cmapComp = _currentCMC;
              // Live updates carry CMapEvt.ignoreActionId; only the accept commit carries
              // _actionId.
              tevt._actionId = CMapEvt.ignoreActionId;
              tevt._bModifyDefault = false;
              tevt._styles = new StyleSheet();

              tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(ptUL.x) );
              tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(ptUL.y) );
              tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(ptLR.x) );
              tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(ptLR.y) );
              try { _core.postModuleEvt(tevt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
            }
            break;
          }

          // a mini bar command or a double click ends the repositioning
          String backMode = "bg.change.accept";
          // A double click accepts. A mini bar press passes its _command, and any command other
          // than bg.change.accept (case ignored) undoes the last action in the map's UNDO_ENTRIES,
          // if there is one.
          if (evt instanceof CMapMousePressedMiniBarEvt) {
            backMode = ((CMapMousePressedMiniBarEvt)evt)._command;
          }
          try {
            // The background menu votes are restored the same way on every exit from
            // repositioning.
            _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
            _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
            _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
            _currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
          } catch(Exception ex) {
            ex.printStackTrace();
          }
          _currentCMC.bRepositioningBackground = false;
          if (_lastCursor != Cursor.DEFAULT_CURSOR) {
            _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            _lastCursor = Cursor.DEFAULT_CURSOR;
          }
          if (backMode.equalsIgnoreCase("bg.change.accept")) {
            CMapAddStylesEvt tevt = new CMapAddStylesEvt();
            tevt._ge = _currentCMC.getGraphicalConceptMapRef();
            tevt._cmapComp = _currentCMC;
            tevt._bModifyDefault = false;
            tevt._actionId = _actionId;
            tevt._styles = new StyleSheet();
            
            int x1 = 0;
            Integer itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
            if (itmp != null) {
              x1 = itmp.intValue();
            }
            int y1 = 0;
            itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
            if (itmp != null) {
              y1 = itmp.intValue();
            }
            int x2 = (int)(rb.x+rb.width);
            itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
            if (itmp != null) {
              x2 = itmp.intValue();
            }
            int y2 = (int)(rb.y+rb.height);
            itmp = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
            if (itmp != null) {
              y2 = itmp.intValue();
            }
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1) );
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1) );
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2) );
            tevt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2) );
            try { _core.postModuleEvt(tevt); } catch(Exception ex) {
              System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
              ex.printStackTrace(); 
            }
          } else {
            Vector vec = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
            if (vec != null && !vec.isEmpty()) {
              handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(), _currentCMC, vec, "Edit/Undo", "UNDO_ACTION");
            }
          }
          _currentGe = null;
          _currentCMC = null;
          _EditMode = 0;
        }
        break;
			default:
  			break;
    }
	}


}

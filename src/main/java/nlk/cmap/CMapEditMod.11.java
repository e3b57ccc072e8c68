package nlk.cmap;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JOptionPane;
import nlk.base.Concept;
import nlk.base.ExtIcon;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Module to handle concept map functionality
 */
public class CMapEditMod implements Module
{
  /** Module's default styleSheet */
  public static StyleSheet defaultStyleSheet = new StyleSheet();

  /** the Core instance */
  protected Core _core;

  /** Reference to itself */
  protected Module _thisMod = this;

  /** pointer to last used concept map component */
  protected CMapComponent _currentCMC = null;

  /** indicates edit state -- 1 = editing node, 13 = repositioning background */
  protected int _EditMode = 0;

  /** last cursor position */
  protected Point _lastMousePos = null;

  /** current graphical entity */
  protected GraphicalEntity _currentGe = null;

  /** indicates control point that was clicked */
  protected int _ctrlPt;

  /** indicates last used cursor */
  protected int _lastCursor = -1;

  /** unique id of current action to tie together a number of actions and
   *  handle them all at once in case of Undo
   */
  protected ObjectId _actionId = null;

  /** indicates whether or not resourceLinks are visible */
  protected boolean _bResourceLinksVisible = false;

  /** quick access link to I18N methods */
  protected I18N _i18N;

  /**
   * Called when a popup menu item is clicked on.
   *
   * @param evt the MenuItemEvt to be processed
   */
  public void hndlPopupMenuItemEvts(MenuItemEvt evt)
  {
    //get the concept map component and the components CoreWnd
    CMapComponent currentComponent;
    CoreWnd componentsWindow;
    // The menu container is either a popup over a map component or a map window. Any other
    // container is ignored, so nothing below runs without a component and its window.
    if (evt.menuContainer instanceof CorePopup)
    {
      CorePopup corePopup = (CorePopup) evt.menuContainer;
      currentComponent = (CMapComponent) corePopup.getPopupComponent();
      componentsWindow = corePopup.getComponentsWindow();
    }
    else if (evt.menuContainer instanceof CMapComponentWndInterface)
    {
      componentsWindow = (CoreWnd) evt.menuContainer;
      currentComponent = ((CMapComponentWndInterface) componentsWindow).getCMapComponentInFocus();
    }
    else
      return;

    // get last mouse position in Map coordinates
    Point lastPosition = new Point();
    // With no recorded mouse position, the click point stays at the map origin (0,0). The control
    // point and new concept placement then use that point.
    if (_lastMousePos != null)
      lastPosition = currentComponent.ComponentToMap(_lastMousePos);

    // Hide the resource links popup if it is showing
    if (null != currentComponent.getResourceGroupLinksPopup())
    {
      CMapEvt rle = new CMapHideResourceLinksEvt(_thisMod);
      ((CMapHideResourceLinksEvt)rle)._cmapComp = currentComponent;
      try
      {
        _core.postModuleEvt(rle);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      // Hiding the resource links popup also ends edit modes 14 and 15. Every other edit mode,
      // including 1 and 13, is kept.
      if (_EditMode == 15 || _EditMode == 14)
        _EditMode = 0;
    }
    
    if (evt.menuSpec.equalsIgnoreCase("Delete"))
    {
      System.out.println("***>>>hndlPopupMIE: "+evt.menuSpec);
      // remove selected txt/entities or resource node or link
      CMapEvt event = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        event = new CMapDeleteResourceGroupEvt(_thisMod);
        ((CMapDeleteResourceGroupEvt)event)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        GraphicalResourceLink grl = (GraphicalResourceLink)_currentGe;
        // When the clicked link is the only one left in its group (count of one or less), the
        // whole group is deleted. Otherwise only the link is deleted. A link with no group
        // reference always takes the single-link path.
        if ((null != grl.getGraphicalResourceGroupRef()) &&
            (grl.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1))
        {
          // last link of the group -- delete the whole group
          event = new CMapDeleteResourceGroupEvt(_thisMod);
          ((CMapDeleteResourceGroupEvt)event)._ge = grl.getGraphicalResourceGroupRef();
        }
        else 
        {
          event = new CMapDeleteResourceLinkEvt(_thisMod);
          ((CMapDeleteResourceLinkEvt)event)._ge = _currentGe;
        }
      }
      else
        event = new CMapDeleteSelectedEntitiesEvt(_thisMod);
        
      if (null != event)
      {
        try
        {
          // post out the delete evt  
          event._cmapComp = currentComponent;
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
      } // if event!=null

    }
    else if (evt.menuSpec.equalsIgnoreCase("CtrlPtAdd"))
    {
      // Only the first selected connection is used. Any other selected connections are left alone.
      Enumeration en = currentComponent.getSelectedGraphicalEntitys();
      GraphicalConnection ge = null;
      Object obj;
      while (en.hasMoreElements())
      {
        obj = en.nextElement();
        if (obj instanceof GraphicalConnection)
        {
          ge = (GraphicalConnection) obj;
          break;
        }
      }
      if (ge == null) return; // something is weird here

      // control points have to be added in proper order to work correctly;
      // the order depends on the line style setting

      ObjectId actionId = new ObjectId();

      // get line style
      StyleSheet ss = ge.getStyleSheet();
      // Style 1 is the fallback when the key is missing or its value is not an Integer. The cast
      // failure is swallowed.
      int lineStyle = 1;
      try
      {
        lineStyle = ((Integer) ss.get("nlk.base.graphicalconnection.line.style")).
            intValue();
      }
      catch (Exception e) { ; }

      // remove surplus ctrl points
      Vector vec = ge.getAllCtrlPts(currentComponent.getDrawingContext(), null);
      int i = 0;
      Point2D p = null;
      // The connection is first trimmed to the base number of points for its style. Style 1 keeps
      // 2, style 2 keeps 3 and style 3 keeps 4. Each point removed from the local vector is
      // matched by one removal event at the same index, so the vector stays in step with the
      // connection. For example, a style-1 connection with 4 points gets two events, each with
      // _ctrlPt 1. Any other style is not trimmed.
      switch (lineStyle)
      {
        case 1:
          while (vec.size() > 2)
          {
            // The point is removed by value, not by index. If an equal point appears earlier in
            // the vector, that earlier copy is the one removed.
            vec.remove((Point2D)vec.elementAt(1));
            CMapEntityEvt event = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
            ((CMapRemoveConnectionCtrlPtEvt)event)._cmapComp = currentComponent;
            ((CMapRemoveConnectionCtrlPtEvt)event)._ctrlPt = 1;
            ((CMapRemoveConnectionCtrlPtEvt)event)._ge = ge;
            ((CMapRemoveConnectionCtrlPtEvt)event)._actionId = actionId;
            try
            {
              // post out the event
              _core.postModuleEvt(event);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          break;
        case 2:
          while (vec.size() > 3)
          {
            vec.remove((Point2D)vec.elementAt(3));
            CMapEntityEvt event = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
            ((CMapRemoveConnectionCtrlPtEvt)event)._cmapComp = currentComponent;
            ((CMapRemoveConnectionCtrlPtEvt)event)._ctrlPt = 2;
            ((CMapRemoveConnectionCtrlPtEvt)event)._ge = ge;
            ((CMapRemoveConnectionCtrlPtEvt)event)._actionId = actionId;
            try
            {
              // post out the event
              _core.postModuleEvt(event);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          break;
        case 3:
          while (vec.size() > 4)
          {
            vec.remove((Point2D)vec.elementAt(3));
            CMapEntityEvt event = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
            ((CMapRemoveConnectionCtrlPtEvt)event)._cmapComp = currentComponent;
            ((CMapRemoveConnectionCtrlPtEvt)event)._ctrlPt = 3;
            ((CMapRemoveConnectionCtrlPtEvt)event)._ge = ge;
            ((CMapRemoveConnectionCtrlPtEvt)event)._actionId = actionId;
            try
            {
              // post out the event
              _core.postModuleEvt(event);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          break;
      }

      // find nearest line segment -- use it to insert the new ctrl point
      double distance = 0.0;
      // If no segment contains the click and no end point is nearer than this start value, the new
      // point is inserted at index 1.
      double leastDistance = 9999.99;
      int leastDistanceIndex = 1;
      Point2D p1 = null;
      p1 = (Point2D)vec.elementAt(0);
      // The loop walks the segments (i-1, i). The first segment whose 10-unit bounding polygon
      // contains the click wins at once. Otherwise the index whose point p is nearest the click is
      // kept. Index i means the new point goes between points i-1 and i.
      for (i = 1; i < vec.size(); ++i)
      {
        p = (Point2D)vec.elementAt(i);

        if (CoreGraphicsUtils.getBoundingPolygon(p1, p, 10.0).contains(lastPosition))
        {
          leastDistanceIndex = i;
          break;
        }
        else
        {
          distance = CoreGraphicsUtils.distance(p, lastPosition);
          if (distance < leastDistance)
          {
            leastDistance = distance;
            leastDistanceIndex = i;
          }
        }

        // Advance to the next segment by making its end point the new start.
        p1 = p;
      }

      // add new point to vector
      CMapEntityEvt event = new CMapAddConnectionCtrlPtEvt(_thisMod);
      ((CMapAddConnectionCtrlPtEvt)event)._cmapComp = currentComponent;
      ((CMapAddConnectionCtrlPtEvt)event)._ctrlPt = leastDistanceIndex;
      ((CMapAddConnectionCtrlPtEvt)event)._ge = ge;
      ((CMapAddConnectionCtrlPtEvt)event)._x = lastPosition.x;
      ((CMapAddConnectionCtrlPtEvt)event)._y = lastPosition.y;
      ((CMapAddConnectionCtrlPtEvt)event)._actionId = actionId;
      try
      {
        // post out the event
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // convert the stylesheet
      StyleSheet styleSheet = null;
      // After a point is added, style 1 becomes 4, style 2 becomes 3 and style 3 becomes 5. Any
      // other style keeps its stylesheet, and only the point is added.
      switch (lineStyle)
      {
        case 1:
          styleSheet = new StyleSheet();
          styleSheet.put("nlk.base.graphicalconnection.line.style",
                         new Integer(4));
          break;
        case 2:
          styleSheet = new StyleSheet();
          styleSheet.put("nlk.base.graphicalconnection.line.style",
                         new Integer(3));
          break;
        case 3:
          styleSheet = new StyleSheet();
          styleSheet.put("nlk.base.graphicalconnection.line.style",
                         new Integer(5));
          break;
      }

      // post convert style sheet event
      if (styleSheet != null)
      {
        event = new CMapAddStylesEvt(_thisMod);
        ((CMapAddStylesEvt)event)._cmapComp = currentComponent;
        ((CMapAddStylesEvt)event)._ge = ge;
        ((CMapAddStylesEvt)event)._styles = styleSheet;
        ((CMapAddStylesEvt)event)._actionId = actionId;
        try
        {
          // post out the event
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("CtrlPtRemove"))
    {
      Enumeration en = currentComponent.getSelectedGraphicalEntitys();
      GraphicalConnection ge = null;
      Object obj;
      while (en.hasMoreElements())
      {
        obj = en.nextElement();
        if (obj instanceof GraphicalConnection)
        {
          ge = (GraphicalConnection) obj;
          break;
        }
      }
      // With no selected connection there is nothing to change.
      if (ge == null)
      {
        return;
      }

      ObjectId actionId = new ObjectId();

      // get line style
      StyleSheet ss = ge.getStyleSheet();
      // As in CtrlPtAdd, a missing or non-Integer style value falls back to 1.
      int lineStyle = 1;
      try
      {
        lineStyle = ( (Integer)
                     ss.get("nlk.base.graphicalconnection.line.style")).intValue();
      }
      catch (Exception e) { ; }

      // remove a point if not at center; find nearest vertex -- it has to be a ctrl point; remove it
      ExtPoint p = null;
      double distance = 0.0;
      double leastDistance = 9999.9;
      int leastDistanceIndex = 0;
      Point select = lastPosition;
      StyleSheet ss2 = null;

      Enumeration vec = ge.getControlPointRefs();
      int count = 0;
      // Styles 2 and 3 only step the style down (2 to 1, 3 to 2). No point is removed because
      // leastDistanceIndex stays 0. Style 1 does nothing. Every other style removes the control
      // point nearest the click.
      switch (lineStyle)
      {
        case 1:
          break;
        case 2:
          ss2 = new StyleSheet();
          ss2.put("nlk.base.graphicalconnection.line.style",
                  new Integer(1));
          break;
        case 3:
          ss2 = new StyleSheet();
          ss2.put("nlk.base.graphicalconnection.line.style",
                  new Integer(2));
          break;
        default:
          while (vec.hasMoreElements())
          {
            // Counting starts at 1 for the first control point, so 0 means that no point was
            // chosen.
            ++count; // control point indices start at one
            p = (ExtPoint) vec.nextElement();
            distance = CoreGraphicsUtils.distance(p, select);
            if (distance < leastDistance)
            {
              leastDistanceIndex = count;
              leastDistance = distance;
            }
          }
      }
      // Zero also results when a default-style connection has no control points at all.
      if (leastDistanceIndex != 0)
      {
        // post delete control point event
        CMapEntityEvt event = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
        ((CMapRemoveConnectionCtrlPtEvt)event)._cmapComp = currentComponent;
        ((CMapRemoveConnectionCtrlPtEvt)event)._ctrlPt = leastDistanceIndex;
        ((CMapRemoveConnectionCtrlPtEvt)event)._ge = ge;
        ((CMapRemoveConnectionCtrlPtEvt)event)._actionId = actionId;
        try
        {
          // post out the event
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (ss2 != null)
      {
        CMapEntityEvt event = new CMapAddStylesEvt(_thisMod);
        ((CMapAddStylesEvt)event)._cmapComp = currentComponent;
        ((CMapAddStylesEvt)event)._ge = ge;
        ((CMapAddStylesEvt)event)._styles = ss2;
        ((CMapAddStylesEvt)event)._actionId = actionId;
        try
        {
          // post out the event
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Cut"))
    {
      // The copy and the delete below share one actionId, so undo restores the cut entities as one
      // step.
      ObjectId actionId = new ObjectId();
      CMapEvt event = null;
      // Resource groups and links are copied on their own. Anything else copies the current
      // selection.
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        event = new CMapCopyEntityEvt(_thisMod);
        ((CMapCopyEntityEvt)event)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        event = new CMapCopyEntityEvt(_thisMod); 
        ((CMapCopyEntityEvt)event)._ge = _currentGe;
      }
      else
        event = new CMapCopySelectedEvt(_thisMod);
        
      if (null != event)
      {
        try
        {
          event._actionId = actionId;
          event._cmapComp = currentComponent;
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
      }
      // next delete the node
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        event = new CMapDeleteResourceGroupEvt(_thisMod);
        ((CMapDeleteResourceGroupEvt)event)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        GraphicalResourceLink grl = (GraphicalResourceLink)_currentGe;
        if ((null != grl.getGraphicalResourceGroupRef()) &&
            (grl.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1))
        {
          // last link of the group -- delete the whole group
          event = new CMapDeleteResourceGroupEvt(_thisMod);
          ((CMapDeleteResourceGroupEvt)event)._ge = grl.getGraphicalResourceGroupRef();
        }
        else 
        {
          event = new CMapDeleteResourceLinkEvt(_thisMod);
          ((CMapDeleteResourceLinkEvt)event)._ge = _currentGe;
        }
      }
      else
        event = new CMapDeleteSelectedEntitiesEvt(_thisMod);
        
      if (null != event)
      {
        try
        {
          // post out the delete evt  
          event._actionId = actionId;
          event._cmapComp = currentComponent;
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
      } // if event!=null
    }
    else if (evt.menuSpec.equalsIgnoreCase("Copy"))
    {
      CMapEvt event = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        event = new CMapCopyEntityEvt(_thisMod); 
        ((CMapCopyEntityEvt)event)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        event = new CMapCopyEntityEvt(_thisMod); 
        ((CMapCopyEntityEvt)event)._ge = _currentGe;
      }
      else
        event = new CMapCopySelectedEvt(_thisMod);

      if (null != event)
      {
        try
        {
          event._cmapComp = currentComponent;      
          _core.postModuleEvt(event);
        }
        catch (Exception e)
        {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Paste"))
    {
      CMapEvt event = new CMapPasteFromClipboardEvt(_thisMod);
      event._cmapComp = currentComponent;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Styles"))
    {
      editEntityStyles(currentComponent,componentsWindow);
    }
    else if (evt.menuSpec.equalsIgnoreCase("Resources"))
    {
      // Determine which node to add the resources to.
      GraphicalNode currentNode = null;
      // For a group or a link, the owning node is used. If _currentGe is none of these types,
      // editNodeResources receives null.
      if (_currentGe instanceof GraphicalNode)
        currentNode = (GraphicalNode)_currentGe;
      else if (_currentGe instanceof GraphicalResourceGroup)
      {
        try
        {
          currentNode = ((GraphicalResourceGroup)_currentGe).getGraphicalNodeRef();
        }
        catch(Exception ex)
        {
          return; // something is weird.
        }
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        try
        {
          currentNode = ((GraphicalResourceLink)_currentGe).getGraphicalResourceGroupRef().getGraphicalNodeRef();
        }
        catch(Exception ex)
        {
          return; // something is weird.
        }
      }
      // Call the appropriate resources method.
      editNodeResources(currentComponent, currentNode);
    }
    else if (evt.menuSpec.equalsIgnoreCase("URL"))
    {
      // Get the first selected Graphical Entity.
      GraphicalNode selectedNode = null;
      // Only the first selected entity decides the target node. A node, or the node owning a group
      // or link, is used. Any other entity ends the handler.
      Object obj = currentComponent.getSelectedGraphicalEntitys().nextElement();
      if (obj instanceof GraphicalNode)
      {
        selectedNode = (GraphicalNode)obj;
      } 
      else if (obj instanceof GraphicalResourceGroup)
      {
        try
        {
          selectedNode = ((GraphicalResourceGroup)obj).getGraphicalNodeRef();
        }
        catch(Exception ex)
        {
          return; // something is weird.
        }
      }
      else if (obj instanceof GraphicalResourceLink)
      {
        try
        {
          selectedNode = ((GraphicalResourceLink)obj).getGraphicalResourceGroupRef().getGraphicalNodeRef();
        }
        catch(Exception ex)
        {
          return; // something is weird.
        }
      }
      else
        return; // something is weird.

      // Create the CMapAddURLEvt
      final CMapAddURLEvt cmapURLEvt = new CMapAddURLEvt(_thisMod,"",selectedNode,currentComponent);
      // post it from a separate thread
      new Thread()
      {
        public void run()
        {
          try
          {
            _core.postModuleEvt(cmapURLEvt);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }.start();

      // handle reply outside of module...not in core
    }
    else if (evt.menuSpec.equalsIgnoreCase("NewConcept"))
    {
      // create a new graphical concept object
      Concept concept = new Concept(_i18N.getString("Default_New_Concept_Text"));
      GraphicalConcept gc = new GraphicalConcept(concept);
      
      // Calculate default style sheet to use, from global defaults, the concept 
      // map's latest changes style sheet and its default named style sheet.
      StyleSheet concept_ss = new StyleSheet();
      StyleSheet cm_ss = null, n_ss = null;
      try
      {
        cm_ss = currentComponent.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
        n_ss = currentComponent.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch(Exception e) {;}
      if (cm_ss == null)
        cm_ss = defaultStyleSheet;
      // add appropriate graphicalconcept style sheets from concept map (or global default
      // if needed)
      
      Enumeration enu1 = cm_ss.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
      String key; Object val;
      while (enu1.hasMoreElements())
      {
        key = (String)enu1.nextElement();
        val = cm_ss.get(key);
        if (val != null) 
          concept_ss.put(key,val);
      }
      // keys that the named style sheet also holds are removed here, so that their
      // values are taken from the named style sheet, which becomes the parent.
      if(n_ss != null)
      {
        Enumeration enu2 = n_ss.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
        while (enu2.hasMoreElements())
        {
          key = (String)enu2.nextElement();
          concept_ss.remove(key);
        }
        // The named sheet becomes the parent, so the keys removed above resolve to its values.
        concept_ss.setParent(n_ss);
      }
      
      // set style sheet
      gc.setStyleSheet(concept_ss);
      
      // set gc default position based on size and last mouse pos
      try
      {
        // Position uses _currentCMC and _lastMousePos, not currentComponent. If either fails, the
        // exception is caught and the concept keeps its default position.
        Point pt = _currentCMC.ComponentToMap(_lastMousePos);
        Rectangle rect = gc.getBounds(_currentCMC.getDrawingContext());

        // keep the concept inside the map's left and top edges (concept is anchored in the middle)
        gc.setX(((double) pt.x - (double) rect.width / (double) 2) < 0 ?
                rect.width / 2 : pt.x);
        gc.setY(((double) pt.y - (double) rect.height / (double) 2) < 0 ?
                rect.height / 2 : pt.y);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }

      // Add, deselect all, select and start text edit share one actionId and must be posted in
      // this order. The new concept must exist before it can be selected and edited.
      ObjectId actionId = new ObjectId();
      CMapEntityEvt event = new CMapAddConceptEvt(_thisMod);
      ((CMapAddConceptEvt)event)._actionId = actionId;
      ((CMapAddConceptEvt)event)._ge = gc;
      ((CMapAddConceptEvt)event)._cmapComp = _currentCMC;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }

      event = new CMapDeselectAllEntitiesEvt(_thisMod);
      ((CMapDeselectAllEntitiesEvt)event)._actionId = actionId;
      ((CMapDeselectAllEntitiesEvt)event)._ge = gc;
      ((CMapDeselectAllEntitiesEvt)event)._cmapComp = _currentCMC;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }

      event = new CMapSelectConceptEvt(_thisMod);
      ((CMapSelectConceptEvt)event)._actionId = actionId;
      ((CMapSelectConceptEvt)event)._ge = gc;
      ((CMapSelectConceptEvt)event)._cmapComp = _currentCMC;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }

      event = new CMapStartTextEditNodeEvt(_thisMod);
      ((CMapStartTextEditNodeEvt)event)._actionId = actionId;
      ((CMapStartTextEditNodeEvt)event)._ge = gc;
      ((CMapStartTextEditNodeEvt)event)._cmapComp = _currentCMC;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }

      changeCaseMenuEnableCheck(((CMapStartTextEditNodeEvt)event)._cmapComp.getContainingCoreWnd());

      // set EditMode
      _currentGe = gc;
      // Edit mode 1 marks that this concept's text is now being edited.
      _EditMode = 1;
    }
    else if (evt.menuSpec.equalsIgnoreCase("SelectConcepts"))
    {
      CMapEvt event = new CMapSelectAllConceptsEvt(_thisMod);
      event._cmapComp = currentComponent;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("SelectLinkingPhrases"))
    {
      CMapEvt event = new CMapSelectAllLinkingPhrasesEvt(_thisMod);
      event._cmapComp = currentComponent;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("SelectConnections"))
    {
      CMapEvt event = new CMapSelectAllConnectionsEvt(_thisMod);
      event._cmapComp = currentComponent;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("SelectAll"))
    {
      CMapEvt event = new CMapSelectAllEntitiesEvt(_thisMod);
      event._cmapComp = currentComponent;
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("LassoSelection"))
    {
      try
      {
          // MenuItemState...ie...if selected
          if (!(evt.menuContainer.getMenuItemState(this,"LassoSelection")))
          {
            if (componentsWindow instanceof CMapWnd)
              componentsWindow.setMenuItemState(this,"Edit/LassoSelection",true);
          }
          else if (componentsWindow instanceof CMapWnd)
            componentsWindow.setMenuItemState(this,"Edit/LassoSelection",false);
       }
       catch (InvalidModuleXcp ex)
       {
         ex.printStackTrace();
       }
       catch (InvalidMenuItemXcp ex)
       {
        ex.printStackTrace();
       }
    }
    else if (evt.menuSpec.equalsIgnoreCase("AddBackground") ||
             evt.menuSpec.equalsIgnoreCase("Format/Background/Add") ||
             evt.menuSpec.equalsIgnoreCase("ChangeBackground") ||
             evt.menuSpec.equalsIgnoreCase("Format/Background/Change"))
    {
      FolderFetcher fetcher = new FolderFetcher(_core, _thisMod);
      ResourceInfo ri = null;

      // The current map's resource info decides where the file chooser opens.
      ri = currentComponent.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

      ViewEntry startPlace = null;
      // The chooser first tries the map's own place. If that fails, it tries the local place when
      // the server ids match. Otherwise it asks the map's server for its place through a
      // synchronous event that waits for one reply. If all of these fail, startPlace stays null.
      try
      {
        // Start at the place of the current map; if that fails, at the local
        // place or at the place on the map's server.
        ResourceInfo info = fetcher.getResourceInfo(ri.getCachedServerId(), 
                  ri.getCachedProjectId(), ri.getCachedProjectId(), "guess", "guess", null);
        startPlace = new ViewEntry(info);
      }
      catch (Exception e) 
      {
        try
        {
          ResourceInfo info = fetcher.getLocalInfo();
          if (info.getCachedServerId().toString().equals(ri.getCachedServerId().toString()))
            startPlace = new ViewEntry(info);
          else
          {
            // if we're not in local login, then we have to use server locator to get info
            ServerInfo server = ServerList.getServerList().getServerInfo(ri.getCachedServerId());
            PlaceInfo pi = null;
            GetPlaceInfoEvt evtPI = new GetPlaceInfoEvt(_thisMod, server, "guess", "guess", null);
            EventSynchronizer evtSync = new EventSynchronizer(_core, _thisMod);
            evtSync.addEventToPost(evtPI);
            evtSync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
            evtSync.setNrExpectedReplies(1);
            evtSync.setTimeout(-1);
            evtSync.go(0L, 17);
            GetPlaceInfoRepEvt evtResponse = (GetPlaceInfoRepEvt)evtSync.getReplyEvent();
            pi = evtResponse._placeInfo;
            startPlace = new ViewEntry(pi);
          }
        }
        catch (Exception e2)
        {
          e2.printStackTrace();
          startPlace = null;
        }
      }

      // Get icon to use as the background image...
      ExtIcon image = null;
      // The chooser reopens until a usable image is picked. A null selection or an image Java
      // cannot show produces an error message and another try. Any dialog result other than 1 ends
      // the handler with no change.
      do
      {
        OpenDialog psd = null;
        int returnVal;

        psd = new OpenDialog(fetcher, 4, componentsWindow, startPlace);
        psd.setTitle(_i18N.getString("Choose_Background"));
        psd.centerOnCoreWnd();

        returnVal = psd.showDlg();
        if (returnVal != 1)
          return;
        
        ri = psd.getSelectedItem();
        if (ri == null)
        {
          CoreOptionPane.showMessage(componentsWindow,
              _i18N.getString("ErrorMsg_Background_Selection_ResInfo_Null_Title"),
              _i18N.getString("ErrorMsg_Background_Selection_ResInfo_Null_Message"),
              JOptionPane.ERROR_MESSAGE);
          System.out.println(">>> CMEM - Background Selection ri = null");
          continue;
        }
        image = getImage(ri);
        if ((image == null) || (!image.isImageSupportedByJava()))
        {
          CoreOptionPane.showMessage(componentsWindow,
                        _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"),
                        _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"),
                        JOptionPane.ERROR_MESSAGE);
          System.out.println(">>> CMEM - Background Selection image = null");
          image = null;
          continue;
        }
        else
          break;
      }
      while (image == null);

      if (image != null)
      {
          // generate actionId
          ObjectId actionId = new ObjectId();
          
          // get the current background draw mode of this concept map
          StyleSheet cMapSS = currentComponent.getGraphicalConceptMapRef().getStyleSheet();
          // The draw mode is read before the event is built. A missing mode or mode 1 is replaced
          // with 2; any other mode is left as it is.
          Integer backgroundDrawMode = (Integer) cMapSS.
              get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");

          // post add image resource event
          CMapEntityEvt event = new CMapAddStylesEvt(_thisMod);
          ((CMapAddStylesEvt)event)._cmapComp = currentComponent;
          ((CMapAddStylesEvt)event)._actionId = actionId;
          ((CMapAddStylesEvt)event)._ge = currentComponent.getGraphicalConceptMapRef();
          ((CMapAddStylesEvt)event)._styles = new StyleSheet();
          ((CMapAddStylesEvt)event)._styles.put("nlk.base.graphicalconceptmap.background.bitmap", image);
          // The new image keeps the existing top-left corner, or 0,0 if none is stored. x2 and y2
          // come from the image size, so x1=50 with a 200-wide icon gives x2=250.
          int original_x1 = 0;
          int original_y1 = 0;
          Integer value_original_x1 =
             (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
                get("nlk.base.graphicalconceptmap.background.bitmap.x1");
          if (value_original_x1 != null) original_x1 = value_original_x1.intValue();
          Integer value_original_y1 =
            (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
                get("nlk.base.graphicalconceptmap.background.bitmap.y1");
          if (value_original_y1 != null) original_y1 = value_original_y1.intValue();
          ((CMapAddStylesEvt)event)._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2",
                   new Integer(original_x1+image.getIconWidth()));
          ((CMapAddStylesEvt)event)._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2",
                  new Integer(original_y1+image.getIconHeight()));
          // if no draw mode is set yet, or it is 1 (as after removing a background),
          // set draw mode 2
          if (null == backgroundDrawMode ||
              backgroundDrawMode.intValue() == 1)
          {
            ((CMapAddStylesEvt)event)._styles.put(
                "nlk.base.graphicalconceptmap.background.bitmap.draw_mode",
                new Integer(2));
          }
          try
          {
            _core.postModuleEvt(event);
          }
          catch (Exception e)
          {
            System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
            e.printStackTrace();
          }
        }
    }
    else if (evt.menuSpec.equalsIgnoreCase("RemoveBackground") ||
             evt.menuSpec.equalsIgnoreCase("Format/Background/Remove"))
    {
      // generate a new actionId
      ObjectId actionId = new ObjectId();

      // remove the background image style
      CMapEntityEvt event = new CMapRemoveStylesEvt(_thisMod);
      ((CMapRemoveStylesEvt)event)._cmapComp = currentComponent;
      ((CMapRemoveStylesEvt)event)._actionId = actionId;
      ((CMapRemoveStylesEvt)event)._ge = currentComponent.getGraphicalConceptMapRef();
      // put non null value for the key to remove
      ((CMapRemoveStylesEvt)event)._styles = new StyleSheet();
      ((CMapRemoveStylesEvt)event)._styles.put(
             "nlk.base.graphicalconceptmap.background.bitmap", "false");
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }

      // post draw mode changed to 1
      event = new CMapAddStylesEvt(_thisMod);
      ((CMapAddStylesEvt)event)._cmapComp = currentComponent;
      ((CMapAddStylesEvt)event)._actionId = actionId;
      ((CMapAddStylesEvt)event)._ge = currentComponent.getGraphicalConceptMapRef();
      ((CMapAddStylesEvt)event)._styles = new StyleSheet();
      ((CMapAddStylesEvt)event)._styles.put(
          "nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(1));
      try
      {
        _core.postModuleEvt(event);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
        e.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("RepositionBackground")  ||
             evt.menuSpec.equalsIgnoreCase("Format/Background/Reposition"))
    {
      // first, stop any repositioning in another component
      if ((null != _currentCMC) && (_currentCMC != currentComponent))
      {
        _currentCMC.bRepositioningBackground = false;
        if (_lastCursor != Cursor.DEFAULT_CURSOR)
        {
          _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          _lastCursor = Cursor.DEFAULT_CURSOR;
        }

        Vector vectUndo = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
        // make sure not null and not empty before undoing
        if( vectUndo != null && !vectUndo.isEmpty() )
        {
                handleUndoRedoLastAction( _currentCMC.getContainingCoreWnd(),_currentCMC, vectUndo, "Edit/Undo", "UNDO_ACTION");
        }
        
        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
        try
        {
          // All background menu items are disabled until the reposition is accepted or cancelled.
          componentsWindow.setMenuItemEnableVote(_thisMod,"Format/Background/Add", false);
          componentsWindow.setMenuItemEnableVote(_thisMod,"Format/Background/Change",false);
          componentsWindow.setMenuItemEnableVote(_thisMod,"Format/Background/Reposition",false);
          componentsWindow.setMenuItemEnableVote(_thisMod,"Format/Background/Remove",false);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        // and now set reposition
        _currentCMC = currentComponent;
        _currentGe = currentComponent.getGraphicalConceptMapRef();
        // Edit mode 13 means repositioning the background. The last mouse position is cleared so
        // the first drag starts from a fresh point.
        _EditMode  = 13;
        _currentCMC.bRepositioningBackground = true;
        _lastMousePos = null;
        // generate a new actionId
        CMapAddStylesEvt posEvt = new CMapAddStylesEvt();
        posEvt._ge = _currentCMC.getGraphicalConceptMapRef();
        posEvt._cmapComp = _currentCMC;
        posEvt._bModifyDefault = false;
        // The id is kept in _actionId so that AcceptBGPosChanges posts its final position under
        // the same action.
        posEvt._actionId = _actionId = new ObjectId();
        posEvt._styles = new StyleSheet();
        // Bounds already stored in the map's stylesheet win. The drawn image bounds are used only
        // for keys that are missing.
        Rectangle2D.Double dBG =  _currentCMC.getGraphicalConceptMapRef().
            getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
        
        int original_x1, original_y1, original_x2, original_y2;
        Integer value_original_x1, value_original_y1, value_original_x2, value_original_y2;
        value_original_x1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
            get("nlk.base.graphicalconceptmap.background.bitmap.x1");
        original_x1 = (value_original_x1 != null)? value_original_x1.intValue(): 
                  (int)dBG.x;
        value_original_y1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
            get("nlk.base.graphicalconceptmap.background.bitmap.y1");
        original_y1 = (value_original_y1 != null)? value_original_y1.intValue(): 
                  (int)dBG.y;
        value_original_x2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
             get("nlk.base.graphicalconceptmap.background.bitmap.x2");
        original_x2 = (value_original_x2 != null)? value_original_x2.intValue(): 
                     (int)(dBG.x+dBG.width);
        value_original_y2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
            get("nlk.base.graphicalconceptmap.background.bitmap.y2");
        original_y2 = (value_original_y2 != null)? value_original_y2.intValue(): 
                     (int)(dBG.y+dBG.height);
        //    put in original values in case nothing changed
        posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(original_x1));
        posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(original_y1));
        // When x2 or y2 equals -99999, that key is left out of the event.
        if (original_x2!=-99999) posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2",
                                      new Integer(original_x2));
        if (original_y2!=-99999) posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2",
                                      new Integer(original_y2));
        try
        {
          _core.postModuleEvt(posEvt);
        }
        catch (Exception e)
        {
          System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
          e.printStackTrace();
        }
        // repaint the concept map
        CMapRepaintEntityEvt repaintEvt = new CMapRepaintEntityEvt(this);
        repaintEvt._cmapComp = _currentCMC;
        repaintEvt._ge = _currentGe;
        try
        {
          _core.postModuleEvt(repaintEvt);
        }
        catch (Exception e)
        {
          System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
          e.printStackTrace();
        }
    }
    else if (evt.menuSpec.equalsIgnoreCase("AcceptBGPosChanges"))
    {
      // This needs a reposition in progress, started by "RepositionBackground". _currentCMC is
      // used without a null check.
      _currentCMC.bRepositioningBackground = false;
      if (_lastCursor != Cursor.DEFAULT_CURSOR)
      {
        _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        _lastCursor = Cursor.DEFAULT_CURSOR;
      }
      try
      {
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
        // Change, Reposition and Remove are enabled again because a background exists. Add stays
        // disabled.
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // fire off final CMapAddStylesEvt
      CMapAddStylesEvt posEvt = new CMapAddStylesEvt();
      posEvt._ge = _currentCMC.getGraphicalConceptMapRef();
      posEvt._cmapComp = _currentCMC;
      posEvt._bModifyDefault = false;
      // Reusing the reposition's actionId groups this final position with the earlier events for
      // undo.
      posEvt._actionId = _actionId;
      posEvt._styles = new StyleSheet();
      int original_x1, original_y1, original_x2, original_y2;
      Integer value_original_x1, value_original_y1, value_original_x2, value_original_y2;                   
      value_original_x1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
          get("nlk.base.graphicalconceptmap.background.bitmap.x1");
      // Missing coordinates fall back to 0,0 for the top-left and 100,100 for the bottom-right.
      original_x1 = (value_original_x1 != null)?value_original_x1.intValue():0;
      value_original_y1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
          get("nlk.base.graphicalconceptmap.background.bitmap.y1");
      original_y1 = (value_original_y1 != null)?value_original_y1.intValue():0;
      value_original_x2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
          get("nlk.base.graphicalconceptmap.background.bitmap.x2");
      original_x2 = (value_original_x2 != null)?value_original_x2.intValue():100;
         value_original_y2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
             get("nlk.base.graphicalconceptmap.background.bitmap.y2");
         original_y2 = (value_original_y2 != null)?value_original_y2.intValue():100;
      posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(original_x1));
      posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(original_y1));
      posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(original_x2));
      posEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(original_y2));
      try
      {
        _core.postModuleEvt(posEvt);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
      // Clearing these ends the reposition, so later handlers treat no component as repositioning.
      _currentGe = null;
      _currentCMC = null;
      _EditMode = 0;
    }
    else if (evt.menuSpec.equalsIgnoreCase("CancelBGPosChanges"))
    {
      // Same precondition as Accept: a reposition started here must be in progress.
      _currentCMC.bRepositioningBackground = false;
      if (_lastCursor != Cursor.DEFAULT_CURSOR)
      {
        _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        _lastCursor = Cursor.DEFAULT_CURSOR;
      }
      try
      {
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
        componentsWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // back out changes
      Vector v = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
      // The last undo entry is the reposition's action, so undoing it restores the bounds held
      // before the reposition began.
      if (v!=null && !v.isEmpty())
        handleUndoRedoLastAction( _currentCMC.getContainingCoreWnd(),_currentCMC, v, "Edit/Undo", "UNDO_ACTION");

      _currentGe = null;
      _currentCMC = null;
      _EditMode = 0;
    }
    else if (evt.menuSpec.equalsIgnoreCase("ReverseConnections"))
    {
      Enumeration en = currentComponent.getSelectedGraphicalEntitys();
      GraphicalEntity ge = null;
      Object obj;
      while (en.hasMoreElements())
      {
        obj = en.nextElement();
        // Only the first selected connection or node is reversed.
        if ((obj instanceof GraphicalConnection) ||
            (obj instanceof GraphicalNode))
        {
          ge = (GraphicalEntity) obj;
          break;
        }
      }

      if (ge != null) // call reverse
      {
        CMapReverseConnectionDirectionEvt event = new CMapReverseConnectionDirectionEvt(this);
        event._cmapComp = currentComponent;
        event._ge = ge;
        try
        {
          _core.postModuleEvt(event);
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else if ( (evt.menuSpec.equalsIgnoreCase("Tools/MergeNodes"))
          ||  (evt.menuSpec.equalsIgnoreCase("MergeNodes")))
    {
      Enumeration en = currentComponent.getSelectedGraphicalEntitys();
      GraphicalEntity ge = null;
      // The concept map itself counts as no selection.
      if (en.hasMoreElements())
      {
        ge = (GraphicalEntity)en.nextElement();
        if (ge instanceof GraphicalConceptMap)
          ge = null;
      }
      // This is true when nothing is selected or when the map alone is selected. All entities are
      // then selected so the dialog has nodes to work on.
      if (ge == null && !(en.hasMoreElements()))
      {
        try
        {
          // Select all in current map.
          CMapSelectAllEntitiesEvt cmevt = new CMapSelectAllEntitiesEvt(this);
          cmevt._cmapComp = currentComponent;
          _core.postModuleEvt(cmevt);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      //call the merge dialog; if no node was selected, all are selected now.
      MergeDLG mDLG = new MergeDLG(this, componentsWindow, currentComponent);
      mDLG.setVisible(true);
        
      // _vEvents is read once setVisible returns. An empty vector means there is nothing to merge.
      if (!mDLG._vEvents.isEmpty())
      {
        //use _core & EventSynchronizer to post all the merges.
        // expected reply event for each merge
        CMapNodesMergedEvt dummyRepEvent = new CMapNodesMergedEvt();  
        Enumeration eEvts = mDLG._vEvents.elements();
        // Each merge is posted alone and waits for one CMapNodesMergedEvt reply before the next is
        // posted, so merges apply in the dialog's order. A failing merge is logged and the rest
        // still run.
        while (eEvts.hasMoreElements())
        {
          try
          {
            CMapMergeNodesEvt mne = (CMapMergeNodesEvt)eEvts.nextElement();
            EventSynchronizer es = new EventSynchronizer(_core,_thisMod);
            es.addEventToPost(mne);
            es.addExpectedReplyEvent(dummyRepEvent);
            es.setNrExpectedReplies(1);
            es.setTimeout(-1);
            es.go(0L, 17);
          }
          catch (Exception e) {e.printStackTrace();}
        }
      }
    }

    // hide resource links that are still visible
    if (_bResourceLinksVisible && _currentGe != null && _currentCMC != null)
    {
      _bResourceLinksVisible = false;
      CMapHideResourceLinksEvt hideEvt = new CMapHideResourceLinksEvt();
      hideEvt._cmapComp = _currentCMC;
      try
      {
        _core.postModuleEvt(hideEvt);
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
  } // method hndlPopupMenuItemEvts


} // public class CMapEditMod

package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;

public class CMapEditMod implements core.base.Module
{
  public static StyleSheet defaultStyleSheet = new StyleSheet();
  protected Core _core;
  
  protected Module _thisMod = this;
  protected CMapComponent _currentCMC = null;
  protected CMapComponent _currentCMCInFocus = null;
  protected int _EditMode = 0;
  
  protected GraphicalEntity _currentGe = null;
  protected Point _lastMousePos = null;
  protected Point _lastViewPos = null;
  protected MyDragThread _dragThread = null;
  
  /**
   * Returns pointer movement since the last call and auto-scrolls when the pointer nears the edge.
   * _lastMousePos must be set before the first call.
   */
  public Point getMouseDelta(Point p)
  {
    JScrollPane      sp = null;
    JViewport        jVP = null;
    Rectangle        rVpView = null, rVpWork = null;
    Point            pVpView = null, pMouseDelta = null;

    if (_currentCMCInFocus != null)
    {
      sp = _currentCMCInFocus.getContainingScrollPane();
      
      if (sp != null)
      {
        jVP = sp.getViewport();
        pVpView = jVP.getViewPosition();
        if (_lastViewPos == null)
          _lastViewPos = pVpView;
        rVpView = jVP.getViewRect();
        // Shift the last mouse position by the scroll since the last call so both points share
        // view coordinates. Example: the view x moves from 100 to 130, so a last x of 250 becomes
        // 280.
        _lastMousePos.x += pVpView.x - _lastViewPos.x;
        _lastMousePos.y += pVpView.y - _lastViewPos.y;
          
        // Work area is the visible rectangle less a 20 px margin on each side. Example:
        // (0,0,800,600) becomes (20,20,760,560). A pointer in the margin scrolls the view.
        rVpWork = new Rectangle(rVpView);
        rVpWork.x += 20;
        rVpWork.y += 20;
        rVpWork.width -= 40;
        rVpWork.height -= 40;
      }
    }

    pMouseDelta = new Point(p.x - _lastMousePos.x, p.y - _lastMousePos.y);
    // p is kept as given, not copied, and the scroll handling below shifts it in place.
    _lastMousePos = p;

    // Any of these zeroes the delta and resyncs the stored view position: the view moved since the
    // last call, the pointer left the visible area, or the pointer jumped more than 200 px on
    // either axis. Such a call is taken as a break in the drag, not as movement.
    if ((pVpView != null &&
        (pVpView.x != _lastViewPos.x || pVpView.y != _lastViewPos.y))
    ||         (rVpView != null && !rVpView.contains(p))
    ||         pMouseDelta.x > 200 || pMouseDelta.x < -200
    ||         pMouseDelta.y > 200 || pMouseDelta.y < -200)
    {
      pMouseDelta.x = 0;
      pMouseDelta.y = 0;
      _lastViewPos = pVpView;
      return pMouseDelta;
    }

    if (rVpWork != null)
    {
      if (!rVpWork.contains(p))
      {
        pMouseDelta.x = 0;
        pMouseDelta.y = 0;
        // The delta becomes the distance past the margin, not the mouse movement. Example: right
        // edge 20+760=780 and p.x=790 give dx=10, so the view scrolls 10 px right.
        if (p.x < rVpWork.x)
          pMouseDelta.x = p.x - rVpWork.x;
        else if (p.x > (rVpWork.x + rVpWork.width))
          pMouseDelta.x = (p.x - rVpWork.x - rVpWork.width);
        if (p.y < rVpWork.y)
          pMouseDelta.y = p.y - rVpWork.y;
        else if (p.y > (rVpWork.y + rVpWork.height))
          pMouseDelta.y = (p.y - rVpWork.y - rVpWork.height);

        // Clamped at 0 only on the left and top. Past the right or bottom the canvas grows
        // instead.
        pVpView.x += pMouseDelta.x;
        pVpView.y += pMouseDelta.y;
        if (pVpView.x < 0)
          pVpView.x = 0;
        if (pVpView.y < 0)
          pVpView.y = 0;

        if (pVpView.x != _lastViewPos.x || pVpView.y != _lastViewPos.y)
        {
          jVP.setViewPosition(new Point(pVpView));
          // Move the stored mouse position with the scroll so the next delta leaves out this
          // scroll.
          _lastMousePos.x += pVpView.x - _lastViewPos.x;
          _lastMousePos.y += pVpView.y - _lastViewPos.y;
          _lastViewPos = pVpView;

          int iWidth = _currentCMCInFocus.getGraphicalConceptMapRef().
                  getCanvasWidth();
          int iHeight = _currentCMCInFocus.getGraphicalConceptMapRef().
                  getCanvasHeight();
          // Grow the canvas in 500 px steps once the view passes its edge. Example: width 1000,
          // view x 300, view width 760 gives 1059 > 1000, so the width becomes 1500. On failure
          // the trace is printed and the drag goes on at the old size.
          if ((pVpView.x + rVpView.width - 1) > iWidth)
          {
            try
            {
              iWidth += 500;
              _currentCMCInFocus.getGraphicalConceptMapRef().
                  setCanvasWidth(iWidth);
              _currentCMCInFocus.setSize(iWidth, iHeight);
              sp.revalidate();
            }
            catch (Exception ee)
            {
              ee.printStackTrace();
            }                      
          }

          if ((pVpView.y + rVpView.height - 1) > iHeight)
          {
            try
            {
              iHeight += 500;
              _currentCMCInFocus.getGraphicalConceptMapRef().
                  setCanvasHeight(iHeight);
              _currentCMCInFocus.setSize(iWidth, iHeight);
              sp.revalidate();
            }
            catch (Exception ee)
            {
              ee.printStackTrace();
            }                      
          }
        }
      }
    }

    return pMouseDelta;
  }

  /**
   * Replays the newest entry of vEntries, last event first, and vEntries must not be empty. All
   * events share one new id starting with strActionPrefix. hndlCMapDSChangedEvt uses the prefix to
   * pick the stack and the id to merge the resulting events into one entry.
   */
  public void handleUndoRedoLastAction(
      CoreWnd wnd, CMapComponent cmc, Vector vEntries, String strMenuItem,
      String strActionPrefix )
  {
    Vector vCurEvents = (Vector) vEntries.lastElement();
    if (vCurEvents == null || vCurEvents.isEmpty())
      return;

    //determine a unique id for the
    //current undo entry.
    ObjectId aid = new ObjectId( strActionPrefix + 
                                 new ObjectId().toString() );
    while (!vCurEvents.isEmpty())
    {
      final CMapEvt evOrig = (CMapEvt)vCurEvents.lastElement();
      final CMapEvt ev = evOrig;
      // The shared id makes every event produced by this replay merge into a single entry of the
      // opposite stack.
      ev._actionId = aid;

      try
      {
        // Each event gets its own synchronizer expecting one CMapChangedEvt reply, so the events
        // go out one by one in reverse order.
        EventSynchronizer es = new EventSynchronizer( _core, _thisMod );

        es.addEventToPost( ev );
        es.addExpectedReplyEvent( new CMapChangedEvt() );
        es.setExactReplyMatch(false);
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1 );
        es.go( 0L, 17 );
      }
      catch(InvalidParameterXcp xcp1)
      {
        xcp1.printStackTrace();
      }

      // Removed even when posting threw, so the loop always ends and a failed event is dropped.
      vCurEvents.remove( evOrig );
    }

    vEntries.remove( vCurEvents );

    if( vEntries.isEmpty() )
    {
      try
      {
        // The stack is empty, so its menu item is voted off.
        wnd.setMenuItemEnableVote( this, strMenuItem, false );
      }
      catch(Exception xcp)
      {
        xcp.printStackTrace();
      }

    }
  }
  
  public void hndlCMapDSChangedEvt(CMapDSChangedEvt ev)
  {
    if (ev._xcp != null)
      return;

    CoreWnd  wnd = ev._cmapComp.getContainingCoreWnd();

    if( ev instanceof CMapEntityStylesModifiedEvt )
    {
      StyleSheet       styleSheetCM = null; 
      CMapEntityStylesModifiedEvt evStyles = 
        (CMapEntityStylesModifiedEvt)ev;

      //make sure the concept map has a style sheet, built from
      //the default style sheet, and get its latest changes sheet.
      try
      {
        //if there is no stylesheet put one in place.
        if (ev._cmapComp.getGraphicalConceptMapRef().getStyleSheet() == null)
        {
          // Built from the non-null entries of the shared default sheet plus its parent, so later
          // puts on this map's sheet leave defaultStyleSheet unchanged.
          StyleSheet styleSheet = new StyleSheet();

          Object elem = null;
          Enumeration enumStyleKeys = defaultStyleSheet.getAllKeys();
          for (; enumStyleKeys.hasMoreElements(); )
          {
            String key = (String) enumStyleKeys.nextElement();
            elem = defaultStyleSheet.get(key);
            if (elem != null)
            {
              styleSheet.put(key, elem);
            }
          }

          //keep the parent of the default style sheet.
          StyleSheet parent = defaultStyleSheet.getParent();
          if (parent != null)
            styleSheet.setParent(parent);

          ev._cmapComp.getGraphicalConceptMapRef().setStyleSheet(styleSheet);
        }

        // If any step throws, styleSheetCM stays null and all style bookkeeping is skipped. Undo
        // recording below still runs.
        styleSheetCM = ev._cmapComp.getGraphicalConceptMapRef().
            getLatestChangesStyleSheet();

      }
      catch( Exception bad )
      {
        styleSheetCM = null;
      }

      // check if this is called due to an undo or redo operation...
      boolean bForceFlag = ( evStyles._styles == styleSheetCM
                             || ( ev._actionId != null &&
                                  ( ev._actionId.toString().startsWith("REDO_ACTION") || 
                                    ev._actionId.toString().startsWith("UNDO_ACTION") ) ) ) 
                           || ( ( evStyles._styles.getName() != null &&
                                  evStyles._styles.getName() != "akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43"  ) );

      // bForceFlag keeps the latest-changes sheet unchanged. It is set when the event carries that
      // sheet itself, when it comes from an undo or redo replay, or when its styles have a
      // non-null name other than the marker literal. evStyles._styles must not be null.
      if( styleSheetCM != null )
      {
        if( ev instanceof CMapEntityStylesAddedEvt )
        {
          StyleSheet styleAdded = ( ( CMapEntityStylesAddedEvt ) ev )._styles; //event styles to be added - nodes style sheet(s)
          if( styleAdded != null )
          {
            Object elem = null;
            Enumeration enumStyleKeys = styleAdded.getKeys();
            for (; enumStyleKeys.hasMoreElements(); )
            {
                String key = (String) enumStyleKeys.nextElement();
                elem = styleAdded.get( key );
                // Null values are skipped. Keys of the map itself only set the Background menu
                // votes. Any other key goes into the latest-changes sheet unless its value is a
                // transparent colour, it is a line style or background bitmap key, or it is the
                // connection direction with a value other than 1, 4, 5 or 6. Direction and
                // draw_mode values must be Integer, because those casts sit outside any try.
                if (elem != null)
                {
                  // get the key of the entity trying to modify...
                  if (key.toLowerCase().indexOf("nlk.base.graphicalconceptmap") != -1)
                  {
                    // enable change, reposition, remove menu items for nlk.base.graphicalconceptmap.background.bitmap key
                    if (wnd != null && key.equals("nlk.base.graphicalconceptmap.background.bitmap"))
                    {
                      try
                      {
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Add", false );                        
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Change", true );
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Reposition", true );
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Remove", true );
                      }
                      catch( Exception bad )
                      {
                      }
                    } 

                    // for draw mode 1 only the Add item stays enabled
                    if( key.equals( "nlk.base.graphicalconceptmap.background.bitmap.draw_mode" ) && ( ( ( Integer ) elem ).intValue() == 1 ) )
                    {
                      try
                      {
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Add", true );                        
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Change", false );
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Reposition", false );
                        wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Remove", false );
                      }
                      catch( Exception bad )
                      {
                      }
                    } 
                  }
                  else if( !( ( (elem instanceof ExtColor) && ((ExtColor)elem).isTransparent()) 
                           || key.toLowerCase().indexOf("graphicalconnection.line.style" ) != -1
                           || key.toLowerCase().indexOf(".background.bitmap") != -1
                           || ( ( key.equals( "nlk.base.graphicalconnection.direction" ) )
                                && ( ( ( Integer ) elem ).intValue() != 6 
                                     && ( ( Integer ) elem ).intValue() != 1
                                     && ( ( Integer ) elem ).intValue() != 5
                                     && ( ( Integer ) elem ).intValue() != 4 )
                              ) 
                         ) )
                  {
                    // record the change only when it is no undo/redo
                    // and the default is to be modified.
                    if( !bForceFlag && evStyles._bModifyDefault )
                      styleSheetCM.put( key, elem );
                  }
                }
            }
          }
        }               
        else if( ev instanceof CMapEntityStylesRemovedEvt )
        {
          StyleSheet styleRemoved = ( ( CMapEntityStylesRemovedEvt ) ev )._styles; //event styles to be removed - nodes style sheet(s)
          if( styleRemoved != null ) 
          {
            Enumeration enumStyleKeys = styleRemoved.getKeys();
            for (; enumStyleKeys.hasMoreElements(); )
            {
              String key = (String) enumStyleKeys.nextElement();

              // Removals follow the same rule as additions. The menu votes are set even on
              // replays, so undoing a background add turns Add back on.
              if (!bForceFlag && evStyles._bModifyDefault)
                styleSheetCM.remove(key);

              // the background image was removed: only Add stays enabled
              if( wnd != null && key.equals( "nlk.base.graphicalconceptmap.background.bitmap" ) )
              {
                try
                {
                  wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Add", true );
                  wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Change", false );
                  wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Reposition", false );
                  wnd.setMenuItemEnableVote( _thisMod, "Format/Background/Remove", false );
                }
                catch( Exception bad )
                {
                }
              }
            }
          }
        }
      }
    }

    // A deletion or merge changes what is selected, so the Edit menu is refreshed.
    if( ev instanceof CMapEntityDeletedEvt || ev instanceof CMapNodesMergedEvt )
    {
      fixEditMenuItems( wnd, ev._cmapComp.getSelectedGraphicalEntitys(), ev._cmapComp.getGraphicalConceptMapRef() );
    }

    if (ev._cmapComp == _currentCMC)
    {
      if (ev instanceof CMapEntityDeletedEvt)
      {
        boolean bReset = false;

        // For a batch deletion, reset only if the entity being edited is among those deleted.
        if (ev instanceof CMapVectorOfEntitiesDeletedEvt)
        {
          CMapVectorOfEntitiesDeletedEvt evVect = (CMapVectorOfEntitiesDeletedEvt) ev;

          for (Enumeration en = evVect._vEntities.elements();
              en.hasMoreElements();)
          {
            if (en.nextElement() == _currentGe)
            {
              bReset = true;
              break;
            }
          }
        }
        else
        {
          if (ev._ge == _currentGe)
            bReset = true;
        }

        if (bReset)
        {
          CMapEvt stopNewConnEvt = null;
          // Modes 1, 8, 9 and 10 stop the drag and clear the edit state. Modes 6 and 7 also post a
          // stop-connection event, and _dragThread must be set in all of them.
          switch (_EditMode)
          {
            case 1:
            case 8:
            case 9:
            case 10:
              _dragThread.stop();
              _EditMode = 0;
              _currentGe = null;
              _currentCMC = null;
              break;

            case 6:
            case 7:
              // Built before _currentGe and _currentCMC are cleared, since it carries both.
              stopNewConnEvt = new CMapStopNewConnectionEvt(_thisMod);
              ((CMapStopNewConnectionEvt) stopNewConnEvt)._ge = _currentGe;
              stopNewConnEvt._cmapComp = _currentCMC;

              _dragThread.stop();
              _EditMode = 0;
              _currentGe = null;
              _currentCMC = null;
              break;

            default:
              break;
          }

          if (stopNewConnEvt != null)
          {
            try
            {
              _core.postModuleEvt(stopNewConnEvt);
            }

            catch (Exception exp)
            {
              System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
              exp.printStackTrace();
            }
          }
        }
      }
      else if (ev instanceof CMapEntityTextModifiedEvt)
      {
        // A text change ends mode 1 without stopping the drag thread.
        switch (_EditMode)
        {
          case 1:
            _EditMode = 0;
            _currentGe = null;
            _currentCMC = null;
            break;

          default:
            break;
        }
      }
    }

    
    // record the undo events of this action
    

    if( !ev._ignoreAction &&
        ! ( ev.getOriginatingEvt() != null && ev.getOriginatingEvt() instanceof CMapEvt &&
            ( (CMapEvt)ev.getOriginatingEvt() )._ignoreAction ) &&
        ( ev._actionId == null || ev._actionId != CMapEvt.ignoreActionId ) )
    {
      //get the current undo/redo table from the
      //concept map and add the undo events for
      //this action to the table.
      Vector     vUndo = (Vector)ev._cmapComp.getGraphicalConceptMapRef().
          getTrans( "UNDO_ENTRIES" );
        // The stacks live in the map's transient table and are created on first use.
        if (vUndo == null)
        {
          vUndo = new Vector( 31 );
          ev._cmapComp.getGraphicalConceptMapRef().putTrans( "UNDO_ENTRIES", vUndo );
        }

        Vector     vRedo = (Vector)ev._cmapComp.getGraphicalConceptMapRef().
            getTrans( "REDO_ENTRIES" );
        if (vRedo == null)
        {
          vRedo = new Vector( 10 );
          ev._cmapComp.getGraphicalConceptMapRef().putTrans( "REDO_ENTRIES", vRedo );
        }

        Vector     vCurUndoEntry = null;

        Vector  vCurrent = null;

        //check if this event was posted during an undo or redo.
        if (ev._actionId != null &&
            ev._actionId.toString().startsWith("UNDO_ACTION") )
        {
          // Events caused by an undo replay go to the redo stack. Everything else goes to undo.
          vCurrent = vRedo;
        }
        else
        {
          // A new action that is not a redo replay clears the redo stack and disables Redo.
          if( ( ev._actionId == null || !ev._actionId.toString().startsWith("REDO_ACTION") ) &&
              !vRedo.isEmpty() )
          {
            vRedo.removeAllElements();
            try
            {
              wnd.setMenuItemEnableVote( this, "Edit/Redo", false );
            }
            catch( Exception xcp )
            {
              xcp.printStackTrace();
            }
          }
          vCurrent = vUndo;
        }
        
        //for special commands, were the corresponding events
        //share the same actionid, search if the table contains
        //an entry with such an actionid to add current events
        if (ev._actionId != null && !vCurrent.isEmpty())
        {
          // Newest entries are searched first. The id is compared case-insensitively with the
          // entry's first event, and matching events are appended so one undo replays them all. A
          // match with no undo events keeps searching.
          for (int i = vCurrent.size() - 1; i >= 0; i--)
          {
            vCurUndoEntry = (Vector)vCurrent.elementAt(i);

            //the actionid is always in the first undo entry.
            CMapEvt firstEv = (CMapEvt)vCurUndoEntry.firstElement();
            if( ( firstEv._actionId != null && ev._actionId.toString().equalsIgnoreCase(firstEv._actionId.toString())) )
            {
              //add the current undo events to the
              //existing entry.
              if( !ev._undoEvents.isEmpty() )
              {
                vCurUndoEntry.addAll(ev._undoEvents);
                break;
              }
            }
            // Left null when nothing matched, so a new entry is built below.
            vCurUndoEntry = null;
          }
        }

        //either there was no previous entry or the previous entry
        //doesn't have the same actionid, so we build a new entry.
        if (vCurUndoEntry == null)
        {
          //build a vector of undo events for the
          //new entry.

          //we shouldn't keep the original Vector of undo events or
          //else, if the original event is reused by the application
          //dispatching code, we have a mess.
          Vector vQueue = (Vector)ev._undoEvents.clone();
          
          // Actions with no undo events add no entry and change no menu vote.
          if (!vQueue.isEmpty())
          {
            vCurrent.add(vQueue);

            try
            {
              if( vCurrent == vUndo && wnd != null )
              {
                wnd.setMenuItemEnableVote( this, "Edit/Undo", true );
              }
              else
              {
                if( vCurrent == vRedo && wnd != null )
                  wnd.setMenuItemEnableVote( this, "Edit/Redo", true );
              }
            }
            catch( Exception xcp )
            {
              xcp.printStackTrace();
            }
          }
        }
    }
  }

    public void hndlEntitySelectionEvt( CMapEntitySelectionEvt ev )
  {
      CoreWnd  wnd = ev._cmapComp.getContainingCoreWnd();
      fixEditMenuItems( wnd, ev._cmapComp.getSelectedGraphicalEntitys() , ev._cmapComp.getGraphicalConceptMapRef() );
  }

  /**
   * Consumes eEntitys. If a resource group or link is given as ge, Cut, Copy and Delete go on. For
   * a selection other than the map alone, the votes follow the selection. Otherwise the editing
   * items go off. Paste is always voted on when the window is open.
   */
  public void fixEditMenuItems( CoreWnd wnd, Enumeration eEntitys, GraphicalEntity ge )
  {
    if( wnd == null || wnd.isClosed() )
      return;

    int        iNumConcepts = 0, iNumLinkPhrases = 0;
    GraphicalEntity geFirst = null;

    // The first element is taken here, so hasMoreElements below means more than one entity is
    // selected.
    if( eEntitys.hasMoreElements() )
    {
      geFirst = (GraphicalEntity)eEntitys.nextElement();
    }

    try
    {
      if( ge != null &&
          ( ( ge instanceof GraphicalResourceGroup ) || 
            ( ge instanceof GraphicalResourceLink ) ) )
      {
        wnd.setMenuItemEnableVote( this, "Edit/Cut", true );        
        wnd.setMenuItemEnableVote( this, "Edit/Copy", true ); 
        wnd.setMenuItemEnableVote( this, "Edit/Delete", true );
        wnd.setMenuItemEnableVote( this, "Edit/Resources", false );        
        wnd.setMenuItemEnableVote( this, "Edit/URL", false );          
        wnd.setMenuItemEnableVote( this, "Edit/ReverseConnections", false ); 
        wnd.setMenuItemEnableVote( this, "Tools/MergeNodes", false ); 
      }
      else if( geFirst != null && !( geFirst instanceof GraphicalConceptMap )
          || eEntitys.hasMoreElements() )
      {
        wnd.setMenuItemEnableVote( this, "Edit/Cut", true );        
        wnd.setMenuItemEnableVote( this, "Edit/Copy", true ); 
        wnd.setMenuItemEnableVote( this, "Edit/Delete", true );
        // Single selection: Resources and URL only for nodes, and ReverseConnections only for
        // connections and linking phrases.
        if( !eEntitys.hasMoreElements() )
        {
          wnd.setMenuItemEnableVote( this, "Tools/MergeNodes", false );
          if( geFirst instanceof GraphicalNode )
          {
            wnd.setMenuItemEnableVote( this, "Edit/Resources", true );       
            wnd.setMenuItemEnableVote( this, "Edit/URL", true );          
          }
          else
          {
            wnd.setMenuItemEnableVote( this, "Edit/Resources", false );        
            wnd.setMenuItemEnableVote( this, "Edit/URL", false );          
          }            
          if( geFirst instanceof GraphicalConnection || 
              geFirst instanceof GraphicalLinkingPhrase )
            wnd.setMenuItemEnableVote( this, "Edit/ReverseConnections", true ); 
          else
            wnd.setMenuItemEnableVote( this, "Edit/ReverseConnections", false );
        }
        else
        {
          // geFirst was already taken from the enumeration, so it is counted before the loop.
          if( geFirst instanceof GraphicalConcept )
            iNumConcepts++;
          else 
            if(  geFirst instanceof GraphicalLinkingPhrase )
              iNumLinkPhrases++;
          while( eEntitys.hasMoreElements() )
          {
            geFirst = (GraphicalEntity)eEntitys.nextElement();
            if( geFirst instanceof GraphicalConcept )
            {
              iNumConcepts++;            
            }
            else
              if( geFirst instanceof GraphicalLinkingPhrase )
              {
                  iNumLinkPhrases++;            
              }
          }

          // Merge needs at least two concepts or two linking phrases.
          if( iNumConcepts > 1 || iNumLinkPhrases > 1 )
            wnd.setMenuItemEnableVote( this, "Tools/MergeNodes", true ); 
          else
            wnd.setMenuItemEnableVote( this, "Tools/MergeNodes", false );
        }
      }
      else
      {
        wnd.setMenuItemEnableVote( this, "Edit/Cut", false );        
        wnd.setMenuItemEnableVote( this, "Edit/Copy", false ); 
        wnd.setMenuItemEnableVote( this, "Edit/Delete", false );
        wnd.setMenuItemEnableVote( this, "Edit/Resources", false );        
        wnd.setMenuItemEnableVote( this, "Edit/URL", false );          
        wnd.setMenuItemEnableVote( this, "Edit/ReverseConnections", false ); 
        wnd.setMenuItemEnableVote( this, "Tools/MergeNodes", true ); 
      }
    }
    catch( Exception xcp )
    {
      xcp.printStackTrace();
    }

    changeCaseMenuEnableCheck(wnd);

    try
    {
      wnd.setMenuItemEnableVote( this, "Edit/Paste", true ); 
    }
    catch( Exception xcp )
    {
      xcp.printStackTrace();
    }
  }   
}

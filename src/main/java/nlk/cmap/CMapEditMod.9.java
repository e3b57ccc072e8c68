package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.KeyStroke;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.util.CMapComponent;

/**
 * Module that turns key presses and popup openings in concept map windows into posted module
 * events. It keeps the current edit state in _EditMode, and that value decides which keys are
 * acted on.
 */
public class CMapEditMod
	implements Module
{
	//reference to Kernel
	protected Core _core;

	//workings
	protected Module _thisMod = this;
	/**
	 * Must be non-null while _EditMode is 1, 6, 7 or 13, because those branches read it without a
	 * null check. It is reset to null whenever a mode ends.
	 */
	protected CMapComponent _currentCMC = null;//regardless of
				// state of mouse, tells us the currently
				// active (has focus) CMapComponent
	protected CMapComponent _currentCMCInFocus = null;
				// tell us the current component the mouse
				// is hovering over, null if the mouse has
				// moved over from outside this module
	protected int _EditMode = 0; //0 = NONE
								//1 = MODIFIY TEXT
								//2 = DRAG_CIRCULAR
								//3 = NEW_CONNECTION
								//4 = RESIZE_NODE
								//5 = DRAGING_CTRL_PT
								//6 = NEW CONN TO CONN
								//7 = NEW CONN TO ENTITY
								//8 = SELECTING
								//9 = DRAGGING TO SELECT
								//10 = DRAGGING ENTITIES
								//11 = DRAGGING BKG
								//12 = RESIZING BKG
								//13 = ADJUSTING BKG
								//14 = DRAGGING RES LINK
								//15 = DRAGGING RES GROUP
	protected Point _lastMousePos = null;
	/**
	 * The Delete key uses this to choose between deleting a resource group, a resource link or the
	 * window's selection. The connection popup uses it to decide on control point items.
	 */
	protected GraphicalEntity _currentGe = null;
				// again, set regardless of mode.  Refers to
				// currently selected entity which may or may
				// not have focus (depending on the state of the
				// mouse)
	protected int _lastCursor = -1;
	/**
	 * Sent with the styles event that commits a background reposition, so the undo/redo commands
	 * group it with other actions under the same id.
	 */
	protected ObjectId _actionId = null;//id the undo/redo commands use
				// to group the actions

	protected String FitInWindow = null;

	//vbls pertaining to key bindings
	protected KeyStroke _ZoomFitInWndShortCut = null;

	/**
	 * Keys are handled by edit mode. In mode 0 this covers delete, cut, copy, paste, the
	 * fit-in-window shortcut and starting a text edit. In modes 6 and 7 Escape cancels the new
	 * connection. In mode 13 Enter commits the background position and Escape undoes it. In mode 1
	 * Escape ends the text edit, and Shift+Delete and the Insert combinations work on the
	 * selection. Keys in any other mode are ignored.
	 */
	public void hndlCMapKeyPressedEvent(CMapKeyPressedEvt p_cmapKPE)
	{
		if (this._EditMode == 0)
		{
			boolean bDeleteKey = false;
			switch (p_cmapKPE._kevt.getKeyCode())
			{
				case KeyEvent.VK_BACK_SPACE :
				case KeyEvent.VK_DELETE :
				{
					//get the IObjectId to use if we put both a Cut and Delete into the Undo queue
					ObjectId id = new ObjectId();

					// Shift+Delete without Ctrl is a cut. The copy is posted before the delete
					// event below, and both carry the same id, so they undo as one action.
					if (KeyEvent.VK_DELETE == p_cmapKPE._kevt.getKeyCode()
						&& p_cmapKPE._kevt.isShiftDown()
						&& !p_cmapKPE._kevt.isControlDown()
					)
					{
						System.out.println("\r\n***>>> Posting a Cut Event because of Shift+Delete.\r\n");
						CMapEvt evt = new CMapCopySelectedEvt(this._thisMod);//copy
							((CMapCopySelectedEvt)evt)._actionId = id;
							((CMapCopySelectedEvt)evt)._cmapComp = p_cmapKPE._cmapComp;
							try
							{
								this._core.postModuleEvt(evt);
							}catch (Exception ePE)
							{
								System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
								ePE.printStackTrace();
							}
					}

					CMapEntityEvt evt = null;
					// The delete target follows _currentGe, not the window's selection. A resource
					// group or link wins, and only otherwise is the selection deleted.
					if(
						this._currentGe instanceof GraphicalResourceGroup
					)
					{
						evt = new CMapDeleteResourceGroupEvt(this._thisMod);
						((CMapDeleteResourceGroupEvt)evt)._ge = this._currentGe;
					}
					else if (
						this._currentGe instanceof GraphicalResourceLink
					)
					{
						GraphicalResourceLink refrLnk = (GraphicalResourceLink)this._currentGe;
						//deleting the last link of a group deletes the whole group
						if(null != refrLnk.getGraphicalResourceGroupRef()
							&& refrLnk.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1
						)
						{
							// Link counts of 0 and 1 both take this branch, so the group goes as
							// well.
							evt = new CMapDeleteResourceGroupEvt(this._thisMod);
							((CMapDeleteResourceGroupEvt)evt)._ge = refrLnk.getGraphicalResourceGroupRef();
						}
						else
						{
							evt = new CMapDeleteResourceLinkEvt(this._thisMod);
							((CMapDeleteResourceLinkEvt)evt)._ge = this._currentGe;
						}
					}
					else
					{
						evt = new CMapDeleteSelectedEntitiesEvt(this._thisMod);
					}

					if (evt != null)
					{
						try
						{
							//by assigning the action ID, we'll be able to treat the actions as a group
							evt._actionId = id;
							evt._cmapComp = p_cmapKPE._cmapComp;
							this._core.postModuleEvt(evt);
						}catch (Exception ePE)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							ePE.printStackTrace();
						}//End catch
					}
					// Despite its name, this flag is also set by Ctrl+Insert and Shift+Insert. It
					// only controls hiding the resource links popup after the switch.
					bDeleteKey = true;
					break;
				}
				case KeyEvent.VK_TAB :
				{
					if (p_cmapKPE._kevt.isShiftDown())
					{
					}
					break;
				}
				// These keys are listed so they never reach the default case. A plain arrow,
				// function key or Escape must not start a text edit on the selected node.
				case KeyEvent.VK_CONTROL :
				case KeyEvent.VK_SHIFT :
				case KeyEvent.VK_ALT :
				case KeyEvent.VK_UP :
				case KeyEvent.VK_DOWN :
				case KeyEvent.VK_LEFT :
				case KeyEvent.VK_RIGHT :
				case KeyEvent.VK_ESCAPE :
				case KeyEvent.VK_PAGE_UP :
				case KeyEvent.VK_PAGE_DOWN :
				case KeyEvent.VK_END :
				case KeyEvent.VK_F1 :
				case KeyEvent.VK_F2 :
				case KeyEvent.VK_F3 :
				case KeyEvent.VK_F4 :
				case KeyEvent.VK_F5 :
				case KeyEvent.VK_F6 :
				case KeyEvent.VK_F7 :
				case KeyEvent.VK_F8 :
				case KeyEvent.VK_F9 :
				case KeyEvent.VK_F10 :
				case KeyEvent.VK_F11 :
				case KeyEvent.VK_F12 :
				{
					break;
				}
				case KeyEvent.VK_INSERT :
				{
					// Ctrl+Insert copies and Shift+Insert pastes. With both modifiers or neither,
					// nothing is posted.
					if (p_cmapKPE._kevt.isControlDown()
						&& !p_cmapKPE._kevt.isShiftDown()
					)
					{
						CMapEvt evt = new CMapCopySelectedEvt(this._thisMod);
						evt._cmapComp = p_cmapKPE._cmapComp;
						try
						{
							this._core.postModuleEvt(evt);
						}catch (Exception ePE)
						{
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ePE.printStackTrace();
						}
						bDeleteKey = true;
					}
					else if (!p_cmapKPE._kevt.isControlDown()
						&& p_cmapKPE._kevt.isShiftDown()
					)
					{
						CMapEvt evt = new CMapPasteFromClipboardEvt(this._thisMod);
						evt._cmapComp = p_cmapKPE._cmapComp;
						try
						{
							this._core.postModuleEvt(evt);
						}catch (Exception ePE)
						{
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ePE.printStackTrace();
						}
						bDeleteKey = true;
					}
					break;
				}//end case KeyEvent.INSERT
				default :
				{
					////////////////////////////////////////
					//handle hotkeys
					if (null != this._ZoomFitInWndShortCut
						&& p_cmapKPE._kevt.getKeyCode() == this._ZoomFitInWndShortCut.getKeyCode()//10
						&& (p_cmapKPE._kevt.getModifiers()  + p_cmapKPE._kevt.getModifiersEx()) == this._ZoomFitInWndShortCut.getModifiers()//0 + 128
					)
					{
						Enumeration iter = p_cmapKPE._cmapComp.getContainingCoreWnd().getToolBarItems();
						while (iter.hasMoreElements())
						{
							CoreWnd.ToolbarCompInfo tbci = (CoreWnd.ToolbarCompInfo)iter.nextElement();
							if (tbci.comp instanceof ZoomComboBox)
							{
								((ZoomComboBox)tbci.comp)._cb.setSelectedItem(this.FitInWindow);
								// Returning here also skips the resource links popup handling
								// after the switch.
								return;
							}
						}
					}
					////////////////////////////////////////
					//handle text edit

					if (p_cmapKPE._kevt.isAltDown()
						|| p_cmapKPE._kevt.isControlDown()
						|| p_cmapKPE._kevt.isMetaDown()//com key on MAC
					)
					{
						break;
					}

					//get the top level selections
					Enumeration iter = p_cmapKPE._cmapComp.getSelectedGraphicalEntitys();
					Object ge = null;
					if (iter.hasMoreElements())
					{
						ge = iter.nextElement();
					}

					// Two reads of the enumeration are enough to tell zero, one or several
					// selections apart.
					if (null == ge
						|| iter.hasMoreElements())
					{
						//don't process key if there is NOT one and exactly one selection
						break;
					}

					// Only a node starts a text edit. Any other single selection falls through
					// without effect.
					if (ge instanceof GraphicalNode)
					{
						if (((GraphicalNode)ge).isExpanded()
							&& ((GraphicalNode)ge).getNodeRef().isBigNode()
						)
						{
							//no text editing of an expanded big node
							break;
						}
						CMapStartTextEditNodeEvt evt = new CMapStartTextEditNodeEvt(this._thisMod);
						evt._ge = (GraphicalEntity)ge;
						evt._cmapComp = p_cmapKPE._cmapComp;
						evt._kevt = p_cmapKPE._kevt;
						// Stored so that a later Escape in mode 1 stops the edit on this same
						// entity and component.
						this._currentGe = evt._ge;//store current entity
						this._currentCMC = evt._cmapComp;//store current cmapcomp
						try
						{
							this._core.postModuleEvt(evt);
						}catch (Exception e)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							e.printStackTrace();
						}
						// Called both when text editing starts and when it stops, so the menu
						// votes follow the edit state.
						this.changeCaseMenuEnableCheck(p_cmapKPE._cmapComp.getContainingCoreWnd());
						this._EditMode = 1;//set mode to editing text
					}

					break;
				}//end default case
			}//end switch statement

			if (bDeleteKey
				&& null != p_cmapKPE._cmapComp.getResourceGroupLinksPopup()
			)//then there is an existing hierarchical resource view popup
			{
				CMapEvt evt = new CMapHideResourceLinksEvt(this._thisMod);
				evt._cmapComp = p_cmapKPE._cmapComp;
				try
				{
					this._core.postModuleEvt(evt);
				}catch (Exception ePE)
				{
					ePE.printStackTrace();
				}
				if(this._EditMode == 15//15 = DRAGGING RES GROUP
					|| this._EditMode == 14//14 = DRAGGING RES LINK
				)
				{
					this._EditMode = 0;
				}
			}
		}

		//check to see if we're in start new connection mode
		else if (this._EditMode == 6//6 = NEW CONN TO CONN
			|| this._EditMode == 7//7 = NEW CONN TO ENTITY
		)
		{
			if (p_cmapKPE._kevt.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				//if the VK_ESCAPE was pressed, stop the current
				//	new connection in progress and clean up
				CMapStopNewConnectionEvt evt2 = new CMapStopNewConnectionEvt(this._thisMod);
				evt2._ge = this._currentGe;
				evt2._cmapComp = this._currentCMC;
				evt2._iReason = 0;//no connection made
				try
				{
					this._core.postModuleEvt(evt2);
				}catch (Exception e)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					e.printStackTrace();
				}
				this._EditMode = 0;//reset mode
				this._currentGe = null;//reset null
				this._currentCMC = null;//reset null
				this._currentCMCInFocus = null;
			}
		}
		else if (this._EditMode == 13)//13 = ADJUSTING BKG
		{
			//see if Enter was pressed
			if (p_cmapKPE._kevt.getKeyCode() == KeyEvent.VK_ENTER)
			{
				//update the CMapComponent's flag
				this._currentCMC.bRepositioningBackground = false;
				//set the cursor back to normal if the mouse cursor isn't already
				if (this._lastCursor != Cursor.DEFAULT_CURSOR)
				{
					this._currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					this._lastCursor = Cursor.DEFAULT_CURSOR;
				}

				try
				{

					// Enter and Escape leave the same votes: a background exists, so Change,
					// Reposition and Remove are enabled and Add is disabled.
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Add"
						,false
					);
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Change"
						,true
					);
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Reposition"
						,true
					);
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Remove"
						,true
					);
				}catch (Exception ePE)
				{
					ePE.printStackTrace();
				}

				//create the styles event
				CMapEvt evt = new CMapAddStylesEvt();
				((CMapAddStylesEvt)evt)._ge = this._currentCMC.getGraphicalConceptMapRef();
				((CMapAddStylesEvt)evt)._cmapComp = this._currentCMC;
				((CMapAddStylesEvt)evt)._bModifyDefault = false;
				((CMapAddStylesEvt)evt)._actionId = this._actionId;
				((CMapAddStylesEvt)evt)._styles = new StyleSheet();
				Integer temp = (Integer)this._currentCMC.getGraphicalConceptMapRef().getStyleSheet().get(
					"nlk.base.graphicalconceptmap.background.bitmap.x1"
				);
				// A missing corner falls back to the box 0,0 to 100,100. For example, if only x2
				// is stored as 250, the event carries 0, 0, 250, 100.
				int x1 = temp != null ? temp.intValue() : 0;
				temp = (Integer)this._currentCMC.getGraphicalConceptMapRef().getStyleSheet().get(
					"nlk.base.graphicalconceptmap.background.bitmap.y1"
				);
				int y1 = temp != null ? temp.intValue() : 0;
				temp = (Integer)this._currentCMC.getGraphicalConceptMapRef().getStyleSheet().get(
					"nlk.base.graphicalconceptmap.background.bitmap.x2"
				);
				int x2 = temp != null ? temp.intValue() : 100;
				temp = (Integer)this._currentCMC.getGraphicalConceptMapRef().getStyleSheet().get(
					"nlk.base.graphicalconceptmap.background.bitmap.y2"
				);
				int y2 = temp != null ? temp.intValue() : 100;

				((CMapAddStylesEvt)evt)._styles.put(
					"nlk.base.graphicalconceptmap.background.bitmap.x1"
					,new Integer(x1)
				);
				((CMapAddStylesEvt)evt)._styles.put(
					"nlk.base.graphicalconceptmap.background.bitmap.y1"
					,new Integer(y1)
				);
				((CMapAddStylesEvt)evt)._styles.put(
					"nlk.base.graphicalconceptmap.background.bitmap.x2"
					,new Integer(x2)
				);
				((CMapAddStylesEvt)evt)._styles.put(
					"nlk.base.graphicalconceptmap.background.bitmap.y2"
					,new Integer(y2)
				);

				try
				{
					this._core.postModuleEvt(evt);
				}catch (Exception e)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					e.printStackTrace();
				}
				this._currentGe = null;//reset null
				this._currentCMC = null;//reset null
				this._EditMode = 0;//reset mode
			}//end if enter key pressed
			//see if Escape was pressed
			else if (p_cmapKPE._kevt.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				//update the CMapComponent's flag
				this._currentCMC.bRepositioningBackground = false;
				//set the cursor back to normal if the mouse cursor isn't already
				if (this._lastCursor != Cursor.DEFAULT_CURSOR)
				{
					this._currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					this._lastCursor = Cursor.DEFAULT_CURSOR;
				}

				try
				{

					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Add"
						,false
					);
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Change"
						,true
					);
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Reposition"
						,true
					);
					this._currentCMC.getContainingCoreWnd().setMenuItemEnableVote(
						this._thisMod
						,"Format/Background/Remove"
						,true
					);
				}catch (Exception ePE)
				{
					ePE.printStackTrace();
				}


				// Escape reverts by undoing the most recent entry in UNDO_ENTRIES. When that list
				// is missing or empty, nothing is undone but the mode still ends.
				Vector undoEntries = (Vector)this._currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
				if (undoEntries != null
					&& !undoEntries.isEmpty()
				)
				{
					//call undo on the last entry
					this.handleUndoRedoLastAction(
						this._currentCMC.getContainingCoreWnd()
						,this._currentCMC
						,undoEntries
						,"Edit/Undo"
						,"UNDO_ACTION"
					);
				}
				this._currentGe = null;//reset null
				this._currentCMC = null;//reset null
				this._EditMode = 0;//reset mode
			}//end if escape key pressed
		}
		else if (this._EditMode == 1)
		{
			if(p_cmapKPE._kevt.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				//if the VK_ESCAPE was pressed, stop the current
				//	text edit and clean up
				CMapStopTextEditNodeEvt evt2 = new CMapStopTextEditNodeEvt(this._thisMod);
				evt2._ge = this._currentGe;
				evt2._cmapComp = this._currentCMC;

				try
				{
					this._core.postModuleEvt(evt2);
				}catch (Exception e)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					e.printStackTrace();
				}
				//mark the event as consumed
				p_cmapKPE._bHandled = true;

				// The component is read from the event because _currentCMC is cleared just below.
				this.changeCaseMenuEnableCheck(evt2._cmapComp.getContainingCoreWnd());

				this._currentGe = null;//reset null
				this._currentCMC = null;//reset null
				this._EditMode = 0;//reset mode
			}//end if escape key is pressed
			//handle delete key
			else if (127 == p_cmapKPE._kevt.getKeyCode())
			{
				//Shift+Delete cuts the selection
				if(p_cmapKPE._kevt.isShiftDown()
					&& !p_cmapKPE._kevt.isControlDown()
				)
				{
					//get the IObjectId to use if we put both a Cut and Delete into the Undo queue
					ObjectId id = new ObjectId();
						CMapEvt evt = new CMapCopySelectedEvt(this._thisMod);//copy
						((CMapCopySelectedEvt)evt)._actionId = id;
						((CMapCopySelectedEvt)evt)._cmapComp = p_cmapKPE._cmapComp;
						try
						{
							this._core.postModuleEvt(evt);
						}catch (Exception ePE)
						{
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ePE.printStackTrace();
						}

					// Carries the same id as the copy above, so the cut undoes as one action.
					evt = new CMapDeleteSelectedEntitiesEvt(this._thisMod);
					//pass the action ID to the MapEvt so we can treat these event as a group
					((CMapDeleteSelectedEntitiesEvt)evt)._actionId = id;
					evt._cmapComp = p_cmapKPE._cmapComp;
					try
					{
						this._core.postModuleEvt(evt);
					}catch (Exception e)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
						e.printStackTrace();
					}//End catch
				}
			}
			else if (KeyEvent.VK_INSERT == p_cmapKPE._kevt.getKeyCode())
			{
				// Same as in mode 0, except that the resource links popup is left as it is.
				if (p_cmapKPE._kevt.isControlDown()
					&& !p_cmapKPE._kevt.isShiftDown()
				)
				{
					CMapEvt evt = new CMapCopySelectedEvt(this._thisMod);
					evt._cmapComp = p_cmapKPE._cmapComp;
					try
					{
						this._core.postModuleEvt(evt);
					}catch (Exception ePE)
					{
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ePE.printStackTrace();
					}
				}
				else if (!p_cmapKPE._kevt.isControlDown()
					&& p_cmapKPE._kevt.isShiftDown()
				)
				{
					CMapEvt evt = new CMapPasteFromClipboardEvt(this._thisMod);
					evt._cmapComp = p_cmapKPE._cmapComp;
					try
					{
						this._core.postModuleEvt(evt);
					}catch (Exception ePE)
					{
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ePE.printStackTrace();
					}
				}
			}
		}//end if in MODIFY TEXT mode
	}

	//////////////////////////////////////////////////
	/**
	 * this is the event handler for menu item requests
	 * to create the "Edit" menu for the CMap wnd
	 * 
	 * @param p_cmapAEME event that told you to patch in your
	 * menus.  You are being called to patch in the
	 * "Edit" menu into the wnd ref'd by the wnd
	 * type
	 */
	//////////////////////////////////////////////////
	public void hndlAddEditMenusEvt(CMapAddEditMenusEvt p_cmapAEME)
	{
		try
		{
			//score used when registering for the menu item events
			int iScore = 17;

			//we are going to be responding to user actions on cmapwnds of a certain
			//type, so check for this type of wnd
			String[] strAC = this._core.getWndTypes();
			boolean bFound = false;
			// Window types are matched case-insensitively. For a type that is not registered, no
			// Edit menu is added.
			for (int index = 0; index < strAC.length; index++)
			{
				if (strAC[index].equalsIgnoreCase(p_cmapAEME._wndType))
				{
					bFound = true;
					break;//out of the for loop
				}
			}
			//if we didn't find the wndType we are responding to, skip patch in menu
			if (!bFound)
			{
				return;
			}

			//patch in the "Edit" menu
			try
			{
				MenuParams mp = new MenuParams("Edit",1000,KeyEvent.VK_E);
				this._core.addWndMenu(this,p_cmapAEME._wndType,"Edit",mp);
			}catch (Exception e)
			{
				System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
				e.printStackTrace();
			}

			MenuItemParams mip = new MenuItemParams(
				"Delete"
				,10000
				,KeyEvent.VK_D
			);
			this._core.addWndMenuItem(this,p_cmapAEME._wndType,"Edit/Delete",mip);
			MenuSeparatorParams msp = new MenuSeparatorParams(20000);
			this._core.addWndMenuItem(this,p_cmapAEME._wndType,"Edit/-",msp);

			//register for the events of the "Edit/Delete" menu item
			this._core.registerForWndMenuItemEvt(
				this
				,p_cmapAEME._wndType
				,"Edit/Delete"
				,new MenuItemChosenEvt()
				,this
				,"handleMenuItemChosenEvents"
				,iScore
			);
			return;
		}
		catch (Exception e)
		{
			System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//copies the "File/NewMap" enable vote of the window to the popup's "New/Cmap" item
	/////////////////////////////////////////////////////////////////////////////
	public void hndlFBPopupOpenEvts(PopupOpeningEvt p_popOE)
	{
		//get associated wndHost
		CoreWnd fbWndHost = p_popOE._corePopup.getComponentsWindow();

		try
		{
			p_popOE._corePopup.setMenuItemEnableVote(
				this._thisMod
				,"New/Cmap"
				,fbWndHost.getMenuItemEnableVote(
					this._thisMod
					,"File/NewMap"
					)
			);
		}catch (Exception e)
		{
			System.out.println("stack trace in CMapEditMod::hndlFBPopupOpenEvts");
			e.printStackTrace();
		}
	}

	/**
	 * Cleared whenever a popup closes.
	 */
	protected boolean bPopupVisible = false;//add global popup visible boolean

	//////////////////////////////////////////////////
	/**
	 * handles the popup closing event
	 * 
	 * @param p_popCE
	 */
	//////////////////////////////////////////////////
	public void hndlPopupClosingEvts(PopupClosingEvt p_popCE)
	{
		//mark that no popup is visible anymore
		this.bPopupVisible = false;
	}

	//////////////////////////////////////////////////
	/**
	 * handles the popup opening events
	 */
	//////////////////////////////////////////////////
	public void hndlPopupOpenEvts(PopupOpeningEvt p_popOE)
	{
		//if this is a popup menu opening on a CMapWnd with nothing selected
		if (p_popOE._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionNoBackgroundPopup")
			|| p_popOE._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionBackgroundPopup")
		)
		{
			//get associated wndHost
			CoreWnd wndHost = p_popOE._corePopup.getComponentsWindow();

			//if the wndHost is of type CMapWnd
			if (wndHost instanceof CMapWnd)
			{
				try
				{
					//copy state
					boolean bMITCheck = wndHost.getMenuItemState(this,"Edit/LassoSelection");
					p_popOE._corePopup.setMenuItemState(this,"LassoSelection",bMITCheck);
				}catch(InvalidMenuItemXcp IMIXcp)
				{
					IMIXcp.printStackTrace();
				}catch(InvalidModuleXcp IModXcp)
				{
					IModXcp.printStackTrace();
				}

			}
		}
		// Control point items depend on where the mouse was last recorded, converted to map
		// coordinates. When that point misses the connection's selectable area, neither vote is
		// changed here.
		if(p_popOE._corePopup.getContainerType().equalsIgnoreCase("CMapWndConnectionPopup"))
		{
			try
			{
				if(null != this._currentGe
					&& null != this._currentCMC
					&& this._currentGe instanceof GraphicalConnection
					&& null != this._lastMousePos
				)
				{
					//convert the last mouse position to map coordinates
					Point mapPt = this._currentCMC.ComponentToMap(this._lastMousePos);
					if(((GraphicalConnection)this._currentGe).isPtInSelectableArea(
							this._currentCMC.getDrawingContext()
							,mapPt.x
							,mapPt.y
						)
					)
					{
						p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"CtrlPtAdd",true);
						
						// -1 means the point is on no control point, so only then is CtrlPtRemove
						// disabled.
						if(-1 != ((GraphicalConnection)this._currentGe).isPtSelectingCtrlPoint(
								this._currentCMC.getDrawingContext()
								,mapPt.x
								,mapPt.y
							)
						)
						{
							p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"CtrlPtRemove",true);
						}
						else
						{
							p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"CtrlPtRemove",false);
						}
					}
				}
				else
				{
					p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"CtrlPtAdd",false);
					p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"CtrlPtRemove",false);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else// != CMapWndConnectionPopup
		{
			// Paste is enabled on every popup except the connection popup. Popups without a Paste
			// item throw, and that exception is ignored.
			try
			{
				p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"Paste",true);
			}catch (Exception e)
			{
				//ignored for popups that don't have a paste item
			}
		}

		// Merging needs at least two concepts or at least two linking phrases. For example, one
		// concept and one phrase leave MergeNodes disabled, while two concepts enable it. Other
		// entity kinds are not counted.
		if (p_popOE._corePopup.getContainerType().equalsIgnoreCase("CMapWndMultipleEntitiesPopup")
			&& null != this._currentCMC
		)
		{
			GraphicalEntity ge2 = null;
			Enumeration iter = this._currentCMC.getSelectedGraphicalEntitys();
			int nodeCount = 0;
			int linkingPhraseCount = 0;
			while(iter.hasMoreElements())
			{
				GraphicalEntity entity = (GraphicalEntity)iter.nextElement();
				if(entity instanceof GraphicalConcept)
				{
					++nodeCount;
				}
				else if(entity instanceof GraphicalLinkingPhrase)
				{
					++linkingPhraseCount;
				}
			}

			try
			{
				if(nodeCount <= 1
					&& linkingPhraseCount <= 1
				)
				{
					p_popOE._corePopup.setMenuItemEnableVote(this._thisMod,"MergeNodes",false);
				}
				else
				{
					p_popOE._corePopup.setMenuItemEnableVote(
						this._thisMod
						,"MergeNodes"
						,true
					);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}
}

package nlk.presentation;

import core.base.Core;
import core.base.CorePalette;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nlk.base.ConceptMap;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.cmapSidePanel.CMapSidePanelShownEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWindowEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.DeleteResourcePart;

/**
 *
 *   PRES: the presentation module which handles the creation of
 *			a presentation within the ConceptMapWnd.
 *
 */

public class PresentationMod implements Module, PartWriter, PartReader
{
	/**
	 *
	 *	PresentationMod: loads the module's strings and side panel icons.
	 *
	 */
	
	public PresentationMod()
	{
		// The icons are loaded relative to this class's package. A missing image makes getResource
		// return null, and the ImageIcon constructor then fails.
		_thisModule = this;
		_i18n =  new I18N("nlk.presentation.encodings.PresentationMod");
		_presPanelClosedBtn = new ImageIcon(getClass().getResource("images/PresentationClosed.gif"));
		_presPanelOpenBtn = new ImageIcon(getClass().getResource("images/PresentationOpen.gif"));
	}

	/**
	 *
	 *	initialize: convenience method
	 *	
	 *	@param	pCore	The core module.
	 *
	 *	@see core.base.Module#initialize
	 */

	public void initialize(Core pCore) throws Exception
	{
		_core = pCore;
	}

	/**
	 *
	 *	getName: convenience method
	 *	
	 *
	 *	@see core.base.Module#getName
	 */

	public String getName()
	{
		return _i18n.getString("Module_Name");
	}

	/**
	 *	getVersion: convenience method
	 */

	public String getVersion()
	{
		String vers = "$Revision: 1.83 $";

		// The keyword string "$Revision: 1.83 $" has an 11-character prefix ("$Revision: ") and a
		// 2-character suffix (" $"), so this returns "1.83". If the keyword text changes length,
		// these offsets must change with it.
		return vers.substring(11, vers.length() - 2);
	}
	
	/**
	 *	getDescription: convenience method, returns the module description
	 */
	
	public String getDescription()
	{
		return _i18n.getString("Module_Description");
	}

	/**
	 *
	 * registerDSTypes: convenience method, does nothing
	 *
	 * @see core.base.Module#registerDSTypes
	 */

	public void registerDSTypes() throws Exception {}

	/**
	 *
	 *	registerPopupTypes: convenience method
	 */
	
	public void registerPopupTypes() throws Exception
	{
		_core.registerPopupType("PresentationPopup");
	}

	/**
	 *	addMenus: handle adding the menu items for menus for this module:
	 *
	 */

	public void addMenus() throws Exception
	{
		MenuSeparatorParams	msp;
		MenuItemParams mip;

		// Every order value is read from the strings file and parsed with Integer.parseInt. A
		// missing or non-numeric entry makes addMenus throw.
		msp = new MenuSeparatorParams(Integer.parseInt(_i18n.getString("Tools_PresentationBuilder_Separator_Order")));
		_core.addWndMenuItem(this, "CMapWnd", "Tools/PresentationSeparator", msp);

		mip = new MenuItemParams(_i18n.getString("Tools_PresentationBuilder_Menu_Text"),
					Integer.parseInt(_i18n.getString("Tools_PresentationBuilder_Menu_Order")),
					SysUtils.getKeyCode(_i18n.getString("Tools_PresentationBuilder_Menu_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd","Tools/PresentationBuilder", mip);

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_StartFullScreen_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_StartFullScreen_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","startFullScreen", mip);
		
		mip = new MenuItemParams(_i18n.getString("PresentationPopup_StartPreview_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_StartPreview_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","startPreview", mip);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18n.getString("PresentationPopup_Separator_1_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup", "PresentationPopupSeparator1", msp);

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_AddSlide_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_AddSlide_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","AddSlide", mip);

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_InsertSlide_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_InsertSlide_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","InsertSlide", mip);

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_UpdateSlide_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_UpdateSlide_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","UpdateSlide", mip);

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_RenameSlide_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_RenameSlide_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","RenameSlide", mip);

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_Delete_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_Delete_Order")));
		_core.addPopupMenuItem(this, "PresentationPopup","Delete", mip);

		// Copy and Paste items are built but not added to the popup.
		mip = new MenuItemParams(_i18n.getString("PresentationPopup_Copy_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_Copy_Order")));

		mip = new MenuItemParams(_i18n.getString("PresentationPopup_Paste_Text"),
					Integer.parseInt(_i18n.getString("PresentationPopup_Paste_Order")));
	}

	/**
	 *
	 *	addEvtHandlers: registers the module's event handlers and interceptors.
	 *
	 *	@see core.base.Module#addEvtHandlers
	 */

	public void addEvtHandlers() throws Exception
	{
		// All handlers and interceptors in this method are registered at the same priority.
		int						priority = 17;
		MenuItemChosenEvt		clickEvt = new MenuItemChosenEvt();

		//
		// Keep the slides in sync with entity deletions and text changes
		//
		_core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), this, "handleEntityDeletedEvt", priority);
		_core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(), this, "handleEntityTextModifiedEvt", priority);

		//
		// Hook our popup menu
		//

		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "startFullScreen",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );

		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "startPreview",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );
		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "AddSlide",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );
		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "InsertSlide",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );
		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "UpdateSlide",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );
		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "RenameSlide",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );
		_core.registerForPopupMenuItemEvt( this,
						   "PresentationPopup",
						   "Delete",
						   clickEvt,
						   this,
						   "handleMenuItemChosenEvents",
						   priority );

		//
		// Add ourself as a listener to the Tools/PresentationBuilder menu.
		//

		_core.registerForWndMenuItemEvt( this,
						 "CMapWnd",
						 "Tools/PresentationBuilder",
						 clickEvt,
						 this,
						 "handleMenuItemChosenEvents",
						 priority );
		
		_core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", priority);
		// Together with the interceptor below, this handler manages windows that are opened during
		// full screen play.
		_core.registerForModuleEvt(this, new ResourceWndShownEvt(), this, "handleResWndShownEvt", priority);
		_core.registerInterceptorForModuleEvt(this, new ShowResourceInWindowEvt(), this, "interceptShowResInWndEvt", priority);
	}

	/**
	 *
	 * addDSInstances: convenience method, does nothing
	 *
	 * @see core.base.Module#addDSInstances
	 */

	public void addDSInstances() throws Exception {}



	/**
	 *	Gets stuff from the core that we are dependant on.
	 */

	public void getFromCore() throws Exception
	{
		//
		// get part writers
		//

		PartWriterRegistrationEvt   evtPartWriterRegistration = null;
		evtPartWriterRegistration =
			new PartWriterRegistrationEvt( this,
										   "x-cmap/x-storable",
										   "presentationPartWriter",
										   this,
										   0 );
		                          
		// A registration failure is ignored. The module then does not read or write presentation
		// parts, and no error is reported.
		try
		{
			_core.postModuleEvt(evtPartWriterRegistration);
		}
		catch (Exception e) {  }

		//
		// get part readers
		//

		PartReaderRegistrationEvt   evtPartReaderRegistration = null;
		// Only the part named PRESENTATION_PART_NAME is requested, so readData receives a readers
		// table keyed by that name.
		Vector						vPartNames = new Vector(1);

		vPartNames.add(PRESENTATION_PART_NAME);
		evtPartReaderRegistration =
			new PartReaderRegistrationEvt( this,
										   "x-cmap/x-storable",
										   "presentationPartReader",
										   this,
										   vPartNames,
										   0 );
		try
		{
			_core.postModuleEvt(evtPartReaderRegistration);
		}
		catch (Exception e) {  }
	}

	/**
	 * initCompleted: convenience method, does nothing
	 *
	 * @see core.base.Module#initCompleted
	 */

	public void initCompleted() {}

	/**
	 * okToTerminate: convenience method
	 *
	 * @see core.base.Module#okToTerminate
	 */

	public boolean okToTerminate()
	{
		return true;
	}

	/**
	 * preliminaryCleanup: convenience method, does nothing
	 *
	 * @see core.base.Module#preliminaryCleanup
	 */

	public void preliminaryCleanup() throws Exception {}

	/**
	 * finalCleanup: convenience method, does nothing
	 *
	 * @see core.base.Module#finalCleanup
	 */
	
	public void finalCleanup() {}

	/**
	 *
	 *	getAuthorAddress: returns email address of author
	 *
	 */

	public String getAuthorAddress()
	{
		return "module.author@mail.example";
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   handleEntityDeletedEvt: handles Entity Deleted events. If these events are seen,     *
	 *								then they are sent to the PresentationBuilderPanel so     *
	 *								that it can clean up its slides and tree.                 *
	 *                                                                                        *
	 ******************************************************************************************/

	public void handleEntityDeletedEvt(CMapEntityDeletedEvt devt)
	{
			Vector vEntities = null;

			// The vector subclass is tested first because a CMapVectorOfEntitiesDeletedEvt is also
			// a CMapEntityDeletedEvt. Testing the base class first would reduce a multi-entity
			// deletion to the single _ge entity.
			if (devt instanceof CMapVectorOfEntitiesDeletedEvt)
			{
				vEntities = ((CMapVectorOfEntitiesDeletedEvt) devt)._vEntities;
			}
			else if (devt instanceof CMapEntityDeletedEvt)
			{
				vEntities = new Vector(1);
				vEntities.add(devt._ge);
			}
		
			PresentationBuilderPanel pbp = 
				(PresentationBuilderPanel) devt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");

			if (pbp != null)
			{
				pbp.removeGEsFromSlides(vEntities);
			} 

	}

	/******************************************************************************************
	 *                                                                                        *
	 *   handleEntityTextModifiedEvt: handles Entity Text Modified events. If these events are *
	 *								seen, then the presentationTree is redrawn to keep the    *
	 *								Entity texts in the tree up to date.                      *
	 *                                                                                        *
	 ******************************************************************************************/

	public void handleEntityTextModifiedEvt(CMapEntityTextModifiedEvt tmevt)
	{
		// Events without an entity cause no repaint.
		if (tmevt._ge == null)
			return;

		PresentationBuilderPanel pbp = (PresentationBuilderPanel) tmevt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
		
		if (pbp != null)
		{
			pbp.getPresentationTree().repaint();
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   handleMenuItemChosenEvents: Handles all the MenuItemChosenEvt. This will determine   *
	 *                               if the user wishes to open the presentation builder or   *
	 *                               edit the slides, and do the appropriate thing.           *
	 *                                                                                        *
	 ******************************************************************************************/

	public void handleMenuItemChosenEvents(MenuItemChosenEvt evt)
	{
		Object cwnd = null;
	 	Object sidePanel = null;

		// The window is taken either from a popup's owner window or from the menu container
		// itself. Any other container ignores the event.
		if (evt.menuContainer instanceof CorePopup)
			cwnd = (CorePopup) evt.menuContainer;
		else
			cwnd = null;

		if (cwnd instanceof CorePopup)
		{
			cwnd = (CMapWnd) ((CorePopup) cwnd).getComponentsWindow();
		}
		else
		if (evt.menuContainer instanceof CMapComponentWndInterface)
		{
			cwnd = (CMapWnd) evt.menuContainer;
		}
		else
		{
			return;
		}

		// Every branch below reads the focused map component. A window without one would fail
		// here.
		CMapComponent cmc = ((CMapComponentWndInterface) cwnd).getCMapComponentInFocus();

		if (evt.menuSpec.equalsIgnoreCase("Tools/PresentationBuilder"))
		{
			sidePanel = ((CMapWnd) cwnd).getSidePanel();
			if (sidePanel == null)
			{
				System.out.println("***>>> PresMod: No Side panel to add the presMod Side Panel to.");
				return;
			}

			// The panel is created only once for each map. Later choices of this menu item only
			// expand the existing side panel.
			if ((JPanel) cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel") == null)
			{	
				createPresentationSidePanel((CMapWnd) cwnd);
			}

			if (sidePanel != null)
			{
				if (((CMapSidePanel) sidePanel).getSidePanelButton("presentation") != null)
				{
					((CMapSidePanel) sidePanel).getSidePanelButton("presentation").expandParentSidePanel();
				}
			}
		}
		else

		if (evt.menuSpec.equalsIgnoreCase("startFullScreen") || evt.menuSpec.equalsIgnoreCase("startPreview"))
		{
			// These popup items are registered in addMenus but are not hooked in addEvtHandlers,
			// and this branch does nothing.
			return;
		}

		else

		if (evt.menuSpec.equalsIgnoreCase("AddSlide"))
		{
			PresentationBuilderPanel pbp = (PresentationBuilderPanel) cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
			if (pbp != null)
			{
				pbp.getPresentationTree().addSlide();
			}
		}
		else

		if (evt.menuSpec.equalsIgnoreCase("InsertSlide"))
		{
			PresentationBuilderPanel pbp = (PresentationBuilderPanel) cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
			if (pbp != null)
			{
				pbp.getPresentationTree().insertIntoSlides();
			}
		}
		else

		if (evt.menuSpec.equalsIgnoreCase("UpdateSlide"))
		{
			PresentationBuilderPanel pbp = (PresentationBuilderPanel) cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
			if (pbp != null)
			{
				pbp.getPresentationTree().updateSlides();
			}		
		}
		else if (evt.menuSpec.equalsIgnoreCase("RenameSlide"))
		{
			PresentationBuilderPanel pbp = (PresentationBuilderPanel) cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
			if (pbp != null)
			{
				pbp.getPresentationTree().startEditingNode();
			}		
		}
		else
		if (evt.menuSpec.equalsIgnoreCase("Delete"))
		{
			PresentationBuilderPanel pbp = (PresentationBuilderPanel) cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
			if (pbp != null)
			{
				pbp.getPresentationTree().removeNodes();
			}
		}
		else
		if (evt.menuSpec.equalsIgnoreCase("Copy"))
		{
			
		}
		else
		if (evt.menuSpec.equalsIgnoreCase("Paste"))
		{

		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   createPresentationSidePanel: Handles creating the Presentation side panel. A new     *
	 *								PresentationBuilderPanel (pbp) is instantiated. A CMapSide*
	 *								PanelButton is created (and with it, the sidePanel itself *
	 *								is created), and the new pbp is placed in the sidePanel.  *
	 *                                                                                        *
	 ******************************************************************************************/
	protected void createPresentationSidePanel(CMapWnd cwnd)
	{
		try
		{
			CMapSidePanel cmsp = cwnd.getSidePanel();

			PresentationBuilderPanel pbp = new PresentationBuilderPanel(cwnd, _core, _thisModule);

			// The panel is stored on the focused map under "presentation.part.panel". Every
			// handler in this module finds the builder through this key, and a null value means no
			// panel has been created.
			cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().putTrans("presentation.part.panel", pbp);

			cmsp.addSidePanelButton(_presPanelClosedBtn, _presPanelClosedBtn, _presPanelClosedBtn, _i18n.getString("SidePanel_Presentation_TipText"), "presentation", pbp, this, Integer.parseInt(_i18n.getString("SidePanel_Presentation_Order")));

			// start/return from full screen play stuff.
			if (bShowingPresentation && fsViewer != null)
			{
				fsViewer.toFront();
				pbp.selectFullScreenPlay(0);
				ScreenInfo si = SysUtils.getScreenContaining(fsViewer.getLocation());
				cwnd.setLocation(si.rUsableBnds.x + 10, si.rUsableBnds.y + 10);
				fsViewer.toFront();
			}
		}
		catch (Exception ex) {}

	}

	/******************************************************************************************
	 *                                                                                        *
	 *   handleCMapSidePanelEvt: Handles a variety of CMapSidePanelEvt. If the evt is a       *
	 *								CMapSidePanelCreatedEvt, then if the cmapwnd that has the *
	 *								sidepanel has a presentation, a presentation side panel   *
	 *								should be bult. If the evt is a CMapSidePanelButtonActiv- *
	 *								atedEvt then the button icons need to be set. If the      *
	 *								CMapSidePanelShownEvt is seen then nothing is done. For   *
	 *								any other event the closed icons are restored.            *
	 *                                                                                        *
	 ******************************************************************************************/

	public void handleCMapSidePanelEvt(CMapSidePanelEvt evt)
	{
		try
		{
			boolean bDeactivate = true;

			// Created and Shown events, and activation of this module's own button, keep the
			// current icons. Every other side panel event, including activation of another
			// module's button, resets the presentation button to the closed icon.
			if (evt instanceof CMapSidePanelCreatedEvt)
			{
				bDeactivate = false;

				CMapComponent cmc = evt.getOwnerCMapWnd().getCMapComponentInFocus();

				// The "presentation" entry is put there by readData when the map is loaded. Its
				// presence is what causes the side panel to be built automatically.
				Object oPresList = cmc.getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");

				if (oPresList != null)
				{
					if (oPresList instanceof PresentationList)
					{
						System.out.println("***>>> PresMod: Found Presentation Part creating Presentation Side Panel.");
						createPresentationSidePanel(evt.getOwnerCMapWnd());
					}
				}
			}
			else if (evt instanceof CMapSidePanelButtonActivatedEvt)
			{
				CMapSidePanelButtonActivatedEvt csped = (CMapSidePanelButtonActivatedEvt) evt;
				if ((csped.getActivatedCMapSidePanelButton().getSideButtonType()).equalsIgnoreCase("presentation"))
				{
					csped.getActivatedCMapSidePanelButton().setSideButtonNormalIcon(_presPanelOpenBtn);
					csped.getActivatedCMapSidePanelButton().setSideButtonRolloverIcon(_presPanelOpenBtn);
					bDeactivate = false;
				}
			}
			else if (evt instanceof CMapSidePanelShownEvt)
			{
				bDeactivate = false;
			}

			if (bDeactivate)
			{
				CMapSidePanelButton csps = evt.getCMapSidePanel().getSidePanelButton("presentation");
				if (csps != null)
				{
					csps.setSideButtonNormalIcon(_presPanelClosedBtn);
					csps.setSideButtonRolloverIcon(_presPanelClosedBtn);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/******************************************************************************************
	 *                                                                                        *
	 *   interceptShowResInWndEvt: Intercepts a ShowResourceInWindowEvt then sets _bSetVisible *
	 *								to false while full screen play is active (means that this *
	 *								window will not revealed on the screen as soon as it is   *
	 *								instantiated, a show() must be called). Following this    *
	 *								the event is posted, bypassing interceptors.              *
	 *                                                                                        *
	 ******************************************************************************************/

	public void interceptShowResInWndEvt(ShowResourceInWindowEvt srwe)
	{
		// While a full screen viewer exists, the new window is created hidden.
		// handleResWndShownEvt then decides where to place it and whether to show it.
		if (fsViewer != null)
		{
			srwe._bSetVisible = false;
		}

		try
		{
			// The event is reposted with interceptors bypassed so that it does not come back to
			// this interceptor and loop.
			_core.postModuleEvtBypassInterceptors(srwe);
		}
		catch(Exception ex)
		{
			System.out.println("PresentationMod:: Exception while intercepting ShowResourceInWindowEvt.");
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   handleResWndShownEvt: Handles a ResourceWndShownEvt evt while full screen play is    *
	 *								active. If the shown map has a presentation builder, full *
	 *								screen play is selected and the viewer brought to the     *
	 *								front. Otherwise the window is placed relative to the     *
	 *								screen that holds the full screen viewer.                 *
	 *                                                                                        *
	 ******************************************************************************************/

	public void handleResWndShownEvt(ResourceWndShownEvt rwse)
	{
		// These window adjustments apply only while full screen play is running.
		if (fsViewer == null)
		{
			return;
		}

		if (rwse.resWnd != null)
		{
			boolean bPreserveWindowPos = true;

			///*** First see if the resource is from the presentation
			if (rwse.resWnd instanceof CMapWnd)
			{
				Object oPresList = ((CMapWnd) rwse.resWnd).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation");
				Object pbp = ((CMapWnd) rwse.resWnd).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getTrans("presentation.part.panel");
				// A map that already has a builder panel resumes full screen play from slide 0. No
				// repositioning is done for that window.
				if (pbp != null && pbp instanceof PresentationBuilderPanel)
				{
					((PresentationBuilderPanel) pbp).selectFullScreenPlay(0);
					fsViewer.toFront();
					return;
				}
				// A map that carries a presentation but has no builder yet is shown at the
				// bottom-right corner of the viewer's screen, and is not limited to the visible
				// area.
				if (oPresList != null && oPresList instanceof PresentationList)
				{
					bPreserveWindowPos = false;
				}
			}

			///*** No, so position the window on the full screen viewer's screen.
			ScreenInfo si = SysUtils.getScreenContaining(fsViewer.getLocation());
			Point ptLoc = rwse.resWnd.getLocation();
			// The containment rectangle is the usable area less 20 pixels in width and height. A
			// window whose origin falls in that border strip, or on another screen, is moved to 10
			// pixels in from the top-left corner.
			Rectangle rScreen = new Rectangle(si.rUsableBnds.x, si.rUsableBnds.y, si.rUsableBnds.width - 20, si.rUsableBnds.height - 20);

			if (bPreserveWindowPos)
			{
				if (!rScreen.contains(ptLoc))
				{
					rwse.resWnd.setLocation(si.rUsableBnds.x + 10, si.rUsableBnds.y + 10);
				}
				rwse.resWnd.setVisible(true);
				rwse.resWnd.toFront();
			}
			else
			{
				rwse.resWnd.setLocation((si.rUsableBnds.x + si.rUsableBnds.width) -10, (si.rUsableBnds.y + si.rUsableBnds.height) -10);
				rwse.resWnd.restrictSizeToVisibleAreaOnOpen(false);
				rwse.resWnd.setVisible(true);
			}
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   readData: This readData method is called when the Core needs the PresentationMod to  *
	 *				read the presentation part and make reference to it in the map obj        *
	 *				(stored as a translator entry of the map).                                *
	 *                                                                                        *
	 ******************************************************************************************/
	
	public void readData(Object pResource, Hashtable htblResourceReaders)
	{
		if (pResource instanceof ConceptMap)
		{
			ConceptMap cMap = (ConceptMap) pResource;
			ResourceReader rReader = (ResourceReader) htblResourceReaders.get(PRESENTATION_PART_NAME);

			if (rReader != null)
			{
				try
				{
					// The part is stored under the same key that getData reads back and that
					// handleCMapSidePanelEvt checks. A read failure leaves the map without a
					// presentation entry.
					cMap.putTrans(PRESENTATION_PART_NAME, rReader.readObject());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   getData: This getData method is called whenver a ConceptMap needs to be written, it  *
	 *				will check to see if the presentation part has data that is to be stored. *
	 *				The PresentationList is passed by reference, so any updates made to it in *
	 *				place are what gets written.                                              *
	 *                                                                                        *
	 ******************************************************************************************/
	
	public Vector getData(Object pResource, Hashtable hParts)
	{
		Vector partWriterDescs = null;

		if (pResource instanceof ConceptMap)
		{
			ConceptMap cMap = (ConceptMap) pResource;
			PresentationList presentationRef = null;
			
			try
			{
				// If the entry is not a PresentationList, the ClassCastException is swallowed and
				// the map is treated as having no presentation.
				presentationRef = (PresentationList) cMap.getTrans(PRESENTATION_PART_NAME);
			}
			catch(Exception ex) {}

			// check if there is a valid presentation representation.
			if (presentationRef == null)
			{
				// A null payload is written when the map carries no presentation entry, or when
				// the entry is not a PresentationList and the cast above failed.
				partWriterDescs = new Vector(1);
				partWriterDescs.add(0, new PartWriterData(PRESENTATION_PART_NAME, PRESENTATION_PART_MIMETYPE, null));
			}
			// check if there is a valid presentation and it isn't an EMPTY presentation
			else if (presentationRef.size() > 0 && (presentationRef.size() != 1 || ((Presentation) presentationRef.elementAt(0)).size() > 0))	// There is a presentation
			{
				// This branch runs when the list has two or more presentations, or exactly one
				// presentation with at least one slide. The list is passed without copying, so it
				// is written in whatever state it has at save time.
				PartWriterData pwd = new PartWriterData (PRESENTATION_PART_NAME, PRESENTATION_PART_MIMETYPE, presentationRef);
				partWriterDescs = new Vector(1);
				partWriterDescs.add(pwd);
			}
			// Else we need to get rid of the presentation
			else	
			{
				// This branch runs when the list is empty, or when it holds exactly one
				// presentation with no slides. A DeleteResourcePart is written so that a stored
				// presentation part is removed instead of an empty one being saved.
				partWriterDescs = new Vector(1);
				partWriterDescs.add(0, new PartWriterData(PRESENTATION_PART_NAME, PRESENTATION_PART_MIMETYPE, new DeleteResourcePart()));
			}
		}
			
		return partWriterDescs;
	}

	/**
	 *
	 *	FSPresInfo: allows the PresentationMod to keep track
	 *				of the presentations suspended by a nested
	 *				full screen play.
	 *
	 */

	public class FSPresInfo
	{
		/**
		 * Records a builder suspended by a nested full screen play and the slide to resume it at.
		 */
		public FSPresInfo(PresentationBuilderPanel pb, int lastSlide)
		{
			_builder = pb;
			_iLastSlide = lastSlide;
		}

		public PresentationBuilderPanel _builder = null;
		public int _iLastSlide = 0;

	}

	/******************************************************************************************
	 *                                                                                        *
	 *   showFullScreen: Handles the process of starting up a full screen play window. The    *
	 *					pbp which is wishing to be used is passed in so that this instance can  *
	 *					be used for full screen play. A presentation already playing is stopped *
	 *					and remembered so it can be resumed later.                              *
	 *                                                                                        *
	 ******************************************************************************************/
	
	protected void showFullScreen(PresentationBuilderPanel pbp)
	{
		// The viewer and the suspend stack are created together and cleared together in
		// closeFullScreen. Code that uses vFSList may rely on fsViewer being non-null.
		if (fsViewer == null)
		{
			fsViewer = new PresentationFullScreenViewer(this, pbp._cwnd);
			vFSList = new Vector(11);
		}
		else
		{
			PresentationBuilderPanel pBuilder = fsViewer.getCurrentBuilder();
			if (pBuilder != null)
			{
				int iLastSlide = pBuilder.getSelectedSlide();
				pBuilder.stopPresentation();
				// The suspended builder is pushed with its current slide. closeFullScreen pops it
				// in last-in, first-out order to resume nested plays.
				vFSList.add(new FSPresInfo(pBuilder, iLastSlide));
			}
		}

		bShowingPresentation = true;
		fsViewer.setBuilder(pbp);
		fsViewer.show();
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   updateFullScreen: Updates the full screen play window (repaints the image...).       *
	 *                                                                                        *
	 ******************************************************************************************/

	protected void updateFullScreen(PresentationBuilderPanel pbp)
	{
		if (fsViewer == null)
		{
			return;
		}

		fsViewer.refresh();
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   closeFullScreen: Closes the full screen play window. Unless bKillAll is set, the     *
	 *					previously suspended presentation (if any) is resumed instead. When     *
	 *					all play is closed, the vector of fullscreen play info is cleared and   *
	 *					the viewer is disposed and set to null.                                 *
	 *                                                                                        *
	 ******************************************************************************************/
	
	protected void closeFullScreen(PresentationBuilderPanel pbp, boolean bKillAll)
	{
		if (fsViewer == null)
		{
			return;
		}

		// Unless bKillAll is set, only the most recently suspended presentation is resumed, at the
		// slide it had reached. The viewer then stays open with that builder.
		if (!bKillAll && !vFSList.isEmpty())
		{
			FSPresInfo fsi = (FSPresInfo) vFSList.lastElement();
			vFSList.removeElementAt(vFSList.size() -1);

			fsi._builder.startFullScreenPlay(fsi._iLastSlide);
			fsViewer.setBuilder(fsi._builder);
			fsViewer.invalidate();
		}
		else
		{
			// When the last play is closed, palettes are re-enabled and both the viewer and the
			// stack are set back to null. This is the state that POpenResource and the window
			// event handlers test for.
			CorePalette.enablePalettes(true);
			bShowingPresentation = false;
			vFSList.removeAllElements();

			fsViewer.hide();
			fsViewer.dispose();
			vFSList = null;
			fsViewer = null;
		}
	}

	// protected instance fields
	protected PresentationFullScreenViewer fsViewer = null;
	protected Vector vFSList = null;
	protected boolean bShowingPresentation = false;
	protected Core _core;			// The Core
	protected PresentationMod _thisModule = this;
	protected I18N _i18n;
	protected ImageIcon _presPanelClosedBtn = null;
	protected ImageIcon _presPanelOpenBtn = null;

	// constants
	public static final String PRESENTATION_PART_NAME = "presentation";
	public static final String PRESENTATION_PART_PANEL = "presentation.part.panel";
	public static final String PRESENTATION_PART_MIMETYPE = "x-presentation/x-storable";

	/**
	 * Runs POpenResource on its own thread. The GraphicalResourceLink is kept, but only its
	 * ResourceLink is used.
	 */
	public static class OpenResourceThread extends Thread
	{
		GraphicalResourceLink _grl;
		ResourceLink	_rl;
		ObjectId		_pSvrId;
		ObjectId		_pPrjId;
		CoreWnd			_parent;
		private final PresentationMod _presMod;

		public OpenResourceThread(PresentationMod presMod, ResourceLink rl, ObjectId pSvrId, ObjectId pPrjId,  CoreWnd parent)
		{
			_presMod = presMod;
			_grl = null;
			_rl = rl;
			_pSvrId = pSvrId;
			_pPrjId = pPrjId;
			_parent = parent;
		}

		public OpenResourceThread(PresentationMod presMod, GraphicalResourceLink grl, ObjectId pSvrId, ObjectId pPrjId,  CoreWnd parent )
		{
			_presMod = presMod;
			_grl = grl;
			_rl = grl.getResourceLinkRef();
			_pSvrId = pSvrId;
			_pPrjId = pPrjId;
			_parent = parent;
		}

		public void run()
		{
			_presMod.POpenResource(_rl, _pSvrId, _pPrjId, _parent);
		}
	}
	/**
	 *
	 *	openResource: Opens the resource given by the RL specified.
	 *		This function is run in a separate thread due
	 *		to the synchronous nature of the openResource
	 *		call.
	 *
	 */

	public void openResource(ResourceLink rl, ObjectId pSvrId, ObjectId pPrjId,  CoreWnd parent) 
	{
		// The lookup in POpenResource waits for a reply with no timeout, so it runs on a daemon
		// thread. This keeps the caller unblocked and does not hold the JVM open at exit.
		OpenResourceThread ort = new OpenResourceThread(this, rl, pSvrId, pPrjId, parent);

		ort.setDaemon(true);
		ort.start();

	}

	protected void POpenResource(ResourceLink rl, ObjectId pSvrId, ObjectId pPrjId,  CoreWnd parent)
	{
		// Resources are opened only while full screen play is running. In any other state the
		// request is dropped.
		if (fsViewer == null)
		{
			return;
		}

		GetResourceReaderViaHeuristicRepEvt	grrvhRepEvt = null;

		try
		{
			ResourceReference rRef = rl.getResourceReferenceRef();
			// Both the cached name and the resource name are given as search keys for the
			// heuristic lookup.
			String[] searchKeys = new String[2];
			searchKeys[0] = rl.getCachedResourceName();
			searchKeys[1] = rl.getResourceName();

			GetResourceReaderViaHeuristicEvt grrvhEvt =
				new GetResourceReaderViaHeuristicEvt ( this,
													   pSvrId,
													   pPrjId,
													   rRef.getServerId(),
													   rRef.getProjectId(),
													   rRef.getResourceId(),
													   rl.getCachedResourceMIMEType(),
													   searchKeys,
													   "guest",
													   "guest",
													   null );
			try
            {
				EventSynchronizer	   evtSnch = new EventSynchronizer(_core, this);

				evtSnch.addEventToPost(grrvhEvt);
				evtSnch.addExpectedReplyEvent(new GetResourceReaderViaHeuristicRepEvt());
				evtSnch.setNrExpectedReplies(1);
				// A timeout of -1 together with one expected reply makes go() wait until the reply
				// arrives.
				evtSnch.setTimeout(-1);
				evtSnch.go(0L, 17);

				grrvhRepEvt = (GetResourceReaderViaHeuristicRepEvt) evtSnch.getReplyEvent();
            }
            catch( Exception e ) {  e.printStackTrace(); }

			// If there is no reply, or the reply carries an exception, the user sees a message and
			// no window is opened.
			if ( grrvhRepEvt == null  || grrvhRepEvt._exception != null)
			{
				System.out.println("***>>> Error Openting Resource Link.");
				if ( grrvhRepEvt != null )
					System.out.println("***>>>    Exception [" + grrvhRepEvt._exception.getCode() + "] - " + grrvhRepEvt._exception.getErrorMsg());
				System.out.println("***>>>");
				CoreOptionPane.showMessage(_i18n.getString("ErrorOpeningResourceDialog_Text"),
						   _i18n.getString("ErrorOpeningResourceDialog_Msg"), JOptionPane.INFORMATION_MESSAGE );
				return;
			}

			Object	parentRef = null;

			ResourceReader rReader = grrvhRepEvt._resourceReader;
			ShowResourceInWnd_ResReaderEvt srwrrEvt = new ShowResourceInWnd_ResReaderEvt ( this );

			srwrrEvt.resReader = rReader;
			srwrrEvt.viewHints = "CMap";

			// parentRef is always null at this point, so the parent-map entry is never added.
			if ( parentRef != null)
			{
				srwrrEvt.viewObjects.put("RL_PARENT_MAP_REF", parentRef);
			}

			try
			{
				_core.postModuleEvt(srwrrEvt);
			}
			catch( Exception e ) {  }
		}
		catch( Exception exc )
		{
			System.out.println("stack trace in CMapEditMod::openResource");
			exc.printStackTrace();
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   postDisableEditMode: This posts events to the core which tell its handlers to devoke  *
	 *							all selected entities, and to disable editing of entities by  *
	 *							means of the mouse (i.e. entites and links in the map should  *
	 *							not be allowed to be selected, created, or manipulated       *
	 *							somehow.                                                      *
	 *                                                                                        *
	 ******************************************************************************************/
	
	public void postDisableEditMode(CMapComponent cmp)
	{
		// The deselect is posted before the edit mode change, so no entity is left selected once
		// mouse editing is turned off.
		CMapDeselectAllEntitiesEvt	deselect = new CMapDeselectAllEntitiesEvt(this);

		deselect._cmapComp = cmp;

		try
		{
			_core.postModuleEvt(deselect);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		CMapSetMapEditModeEvt cmsme = new CMapSetMapEditModeEvt(this);

		cmsme._cmapComp = cmp;
		cmsme._editMode = 3;
		cmsme._moduleList = new Vector(1);
		// The module's display name is passed in the module list of the edit mode event.
		cmsme._moduleList.add(getName());

		try
		{
			_core.postModuleEvt(cmsme);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   postEnableEditMode: Posts a CMapSetMapEditModeEvt to the core in order to enbale      *
	 *							rubber band select, entity creation and editing.              *
	 *                                                                                        *
	 ******************************************************************************************/

	public void postEnableEditMode(CMapComponent cmp)
	{
		CMapSetMapEditModeEvt cmsme = new CMapSetMapEditModeEvt(this);

		cmsme._cmapComp = cmp;
		cmsme._editMode = 0;

		try
		{
			_core.postModuleEvt(cmsme);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/******************************************************************************************
	 *                                                                                        *
	 *   postPresModified: Posts a PresentationModifiedEvt event to the core for the given    *
	 *							map component.                                                *
	 *                                                                                        *
	 ******************************************************************************************/

	public void postPresModified(CMapComponent cmp)
	{
		PresentationModifiedEvt presModifiedEvt = new PresentationModifiedEvt(this, this);

		presModifiedEvt._cmapComp = cmp;

		try
		{
			_core.postModuleEvt(presModifiedEvt);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/******************************************************************************************
	 *                                                                                        *
	 *   PresentationModifiedEvt: used to notify the core that the presentation has changed.  *
	 *                                                                                        *
	 ******************************************************************************************/

	public static class PresentationModifiedEvt extends CMapDSChangedEvt
	{
		public PresentationModifiedEvt(PresentationMod presMod)
		{
			// Every constructor marks the event as transient and gives it the ignore action id.
			// The presMod argument is not used.
			super(null);

			_actionId = ignoreActionId;
			_bTransient = true;
		}

		public PresentationModifiedEvt(PresentationMod presMod, Module m)
		{
			super(m);

			_actionId = ignoreActionId;
			_bTransient = true;
		}

		public PresentationModifiedEvt(PresentationMod presMod, Module m, boolean bSaveImmediately)
		{
			super(m, bSaveImmediately);

			_actionId = ignoreActionId;
			_bTransient = true;
		}
	}

}

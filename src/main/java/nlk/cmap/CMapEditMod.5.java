package nlk.cmap;
import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import javax.swing.SwingUtilities;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.Cloner;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;
import nlk.util.nodeTextHandlers.TextDrawHandler;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Module that turns menu commands from concept map windows into map events. It remembers the edit
 * mode and which entity and component are being edited.
 */
public class CMapEditMod implements Module {
    protected Core _core;

    protected Module _thisMod = this;
    protected CMapComponent _currentCMC = null;
    /**
     * 0 waits for object selection and 1 edits node text. Any other value limits menu handling to
     * zoom.
     */
    protected int _EditMode = 0;
    /**
     * These two hold the entity and component of the text edit in progress. They are cleared when
     * the edit is stopped from a menu command.
     */
    protected GraphicalEntity _currentGe = null;
    protected I18N _i18N;

    protected static PageFormat _pageFormat = null;
    protected static int iPgsWide = 1;
    protected static int iPgsHigh = 1;

    /**
     * Dispatches one menu command. Menu containers that are not CMapComponentWndInterface are
     * ignored. The container is also cast to CoreWnd, so it is expected to be both.
     */
    public void handleMenuItemChosenEvents(MenuItemEvt evt) {
        if (!(evt.menuContainer instanceof CMapComponentWndInterface))
	    return;

	final CMapComponent cmpFocused = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();
	final CoreWnd cwnd = (CoreWnd)evt.menuContainer;
        // Zoom is handled before the edit-mode check, so it works in every edit mode, including
        // modes other than 0 and 1.
        if (evt.menuSpec.equalsIgnoreCase("Edit/Zoom50"))
            cmpFocused.setScaleFactor(0.5);
        else if (evt.menuSpec.equalsIgnoreCase("Edit/Zoom100"))
            cmpFocused.setScaleFactor(1);
        else if (evt.menuSpec.equalsIgnoreCase("Edit/Zoom200"))
            cmpFocused.setScaleFactor(2);

        // Edit mode 0 waits for object selection, edit mode 1 edits node text.
        if (_EditMode != 0 && _EditMode != 1)
            return;

        // From here on, do things that happen when waiting for object selection or editing node text.


        if (evt.menuSpec.equalsIgnoreCase("File/NewMap")) {
            // Tie the new map to the same project as the old one.
            ConceptMap cmapCurrent = cmpFocused.getGraphicalConceptMapRef().getConceptMapRef();
            ResourceInfo riCurrent = cmapCurrent.getResourceInfoRef();
            createAndShowNewCMap(riCurrent.getCachedServerId(),riCurrent.getCachedProjectId());
        } else if (evt.menuSpec.equalsIgnoreCase("File/SaveMap")) {
	    // If in editing mode, stop editing.
            if (_EditMode == 1) {
                // Text editing is ended before the save is posted, and the mode is reset to 0. The
                // save therefore never starts in the middle of an edit, and later checks in this
                // call see selection mode.
                CMapStopTextEditNodeEvt event = new CMapStopTextEditNodeEvt(_thisMod);
                event._ge = _currentGe;
                event._cmapComp = _currentCMC;
                try {
                    _core.postModuleEvt(event);
                } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
                    e.printStackTrace();
                }
                // The menu state is rechecked in the edited component's window, which may differ
                // from the focused one.
                changeCaseMenuEnableCheck(event._cmapComp.getContainingCoreWnd());
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }
	    // Save the component.
            cmpFocused.shrinkCanvasToFit();
            CMapSaveMapEvt event = new CMapSaveMapEvt(this);
            event._cmapComp = cmpFocused;
            try {
                _core.postModuleEvt(event);
            } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                e.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("File/SaveMapAs")) {
	    // If in editing mode, stop editing.
            if (_EditMode == 1) {
                CMapStopTextEditNodeEvt event = new CMapStopTextEditNodeEvt(_thisMod);
                event._ge = _currentGe;
                event._cmapComp = _currentCMC;
                try {
                    _core.postModuleEvt(event);
                } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
                    e.printStackTrace();
                }
                changeCaseMenuEnableCheck(event._cmapComp.getContainingCoreWnd());
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }
	    // Save the component.
            cmpFocused.shrinkCanvasToFit();
            CMapSaveMapAsEvt event = new CMapSaveMapAsEvt(this);
            event._cmapComp = cmpFocused;
            try {
                _core.postModuleEvt(event);
            } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("File/PrintPreview")) {
	    // If in editing mode, stop editing.
            if (_EditMode == 1) {
                CMapStopTextEditNodeEvt event = new CMapStopTextEditNodeEvt(_thisMod);
                event._ge = _currentGe;
                event._cmapComp = _currentCMC;
                try {
                    _core.postModuleEvt(event);
                } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
                    e.printStackTrace();
                }
                changeCaseMenuEnableCheck(event._cmapComp.getContainingCoreWnd());
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }
	    // Show the dialog to see how the map will be printed.
            CMapPrintPreviewDLG dlg = new CMapPrintPreviewDLG((CMapWnd)cwnd, _i18N.getString("Print_Preview_Dialog_Title"), _pageFormat);
            dlg.setPageLayout(iPgsWide, iPgsHigh);
            dlg.setVisible(true);
            // 0 means cancelled, 2 means print was requested.
            if (dlg.iRetVal != 0) {
                _pageFormat = dlg.getPageFormat();
                iPgsWide = dlg.getPagesWide();
                iPgsHigh = dlg.getPagesHigh();

                // Printing uses the settings that were just stored.
                if (dlg.iRetVal == 2)
                    printMap(cmpFocused);
            }
	} else if (evt.menuSpec.equalsIgnoreCase("File/Print")) {
	    // If in editing mode, stop editing.
            if (_EditMode == 1) {
                CMapStopTextEditNodeEvt event = new CMapStopTextEditNodeEvt(_thisMod);
                event._ge = _currentGe;
                event._cmapComp = _currentCMC;
                try {
                    _core.postModuleEvt(event);
                } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
                    e.printStackTrace();
                }
                changeCaseMenuEnableCheck(event._cmapComp.getContainingCoreWnd());
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }
	    // Print the component
            printMap(cmpFocused);
        } else if (evt.menuSpec.startsWith("File/Export")) {
	    // Note: the menu spec will include the extension.
	    String strDefaultExt="jpg";

            // The menu spec ends with the format name. An unrecognised suffix keeps the jpg
            // default.
            if (evt.menuSpec.endsWith("/IMG"))
                strDefaultExt="jpg";
            else if (evt.menuSpec.endsWith("/PDF"))
                strDefaultExt="pdf";
            else if (evt.menuSpec.endsWith("/PS"))
                strDefaultExt="ps";
            else if (evt.menuSpec.endsWith("/SVG"))
                strDefaultExt="svg";

            System.out.println("***>>> Exporting: Exporting Map to Image:");

	    // If in editing mode, stop editing.
            if (_EditMode == 1) {
                CMapStopTextEditNodeEvt event = new CMapStopTextEditNodeEvt(_thisMod);
                event._ge = _currentGe;
                event._cmapComp = _currentCMC;
                try {
                    _core.postModuleEvt(event);
                } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
                    e.printStackTrace();
                }
                changeCaseMenuEnableCheck(event._cmapComp.getContainingCoreWnd());
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }

	    // Deselect all items.
	    CMapDeselectAllEntitiesEvt event = new CMapDeselectAllEntitiesEvt(_thisMod);
	    event._cmapComp = cmpFocused;
	    try {
		_core.postModuleEvt(event);
	    } catch (Exception e) {
		System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
		e.printStackTrace();
	    }

	    // Show the export dialog for the selected component.
	    final CMapComponent fcmc = cmpFocused;
	    final String fDefaultExt = strDefaultExt;
	    // invokeAndWait blocks until the export dialog has been closed. Calling it from the event
	    // dispatch thread throws an Error, so this branch relies on the handler being run off that
	    // thread.
	    try { SwingUtilities.invokeAndWait(
	      new Runnable() {
		    public void run() {
			SysUtils.HandlePossibleJFileChooserBug();
			new CMapExportDlg(fcmc).showDialog(fDefaultExt);
		    }
		} );
	    } catch (Exception e) {
		e.printStackTrace();
	    }
        } else if (evt.menuSpec.equalsIgnoreCase("Format/Antialias")) {
            boolean fAA;
            // A selected event means the item was checked. Any other menu event turns antialiasing
            // off.
            if (evt instanceof MenuItemSelectedEvt)
                fAA = true;
            else
                fAA = false;
            // This setting is static, so it applies to every CMapComponent, not only the focused
            // one.
            CMapComponent.setAntiAlias(fAA);

            // Any frames should get the same treatment.
            Enumeration eWnds = null;
            // If the window lookup fails, eWnds stays null and no window is updated.
            try { eWnds = _core.getAllWndInstances("CMapWnd"); } catch (Exception e) { e.printStackTrace(); }
            // Each CMapWnd gets its check mark updated and its focused map repainted.
            while (eWnds != null && eWnds.hasMoreElements()) {
                CMapWnd wndTemp = (CMapWnd)eWnds.nextElement();
                try { wndTemp.setMenuItemState(this, "Format/Antialias", fAA); } catch (Exception e) { e.printStackTrace(); }
                
                // Get CMapComponent of the frame and post a repaint event.
                CMapComponent cmpTemp = wndTemp.getCMapComponentInFocus();
                CMapRepaintAllEntitiesEvt cmapRepaint = new CMapRepaintAllEntitiesEvt(this);
                cmapRepaint._cmapComp = cmpTemp;
                try { _core.postModuleEvt(cmapRepaint); } catch (Exception e) { e.printStackTrace(); }
            }

        } else if (evt.menuSpec.equalsIgnoreCase("Edit/Properties")) {
            // See if there are property sheet updates to make.
            System.out.println("Need to edit the Maps Properties here.");
            
            ResourceInfo riCurrent = null;
            try { riCurrent = cmpFocused.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            } catch (Exception e) { e.printStackTrace(); }

            // Without resource info there is nothing to edit, so no dialog is shown.
            if (riCurrent == null)
                return;

                String strResourceAuthor = riCurrent.getResourceAuthor();
                String strResourceAuthorOrganization = riCurrent.getResourceAuthorOrganization();
                String strResourceAuthorEmail = riCurrent.getResourceAuthorEmail();
                Locale locale = riCurrent.getLocale();
                // A null author blanks all three author fields. Organization and email are
                // therefore assumed non-null whenever the author is set. The comparisons below
                // depend on these strings never being null.
                if (strResourceAuthor == null) {
                    strResourceAuthor = "";
                    strResourceAuthorOrganization = "";
                    strResourceAuthorEmail = "";
                }

		String strHeaderText = cmpFocused.getGraphicalConceptMapRef().getConceptMapRef().getHeaderText();
		String strFooterText = cmpFocused.getGraphicalConceptMapRef().getConceptMapRef().getFooterText();

		// The dialog receives empty strings in place of a missing header or footer.
		if (strHeaderText == null) strHeaderText = "";
		if (strFooterText == null) strFooterText = "";

                EditLinkDialog dlg = new EditLinkDialog(riCurrent.getResourceName(), riCurrent.getResourceMIMETypeRef().toString(),
                                                        riCurrent.getResourceOtherTypeInfo(), riCurrent.getResourceDescription(), riCurrent.getKeywords(), riCurrent.getResourceCreator(),
                                                        riCurrent.getTimeResourceAddedRef(),riCurrent.getTimeResourceModifiedRef(),
                                                        riCurrent.getResourceSize(), strResourceAuthor, strResourceAuthorOrganization, strResourceAuthorEmail, locale,
						        strHeaderText, strFooterText,
							cwnd);

                dlg.centerOnCoreWnd();
                dlg.setResourceNameEnabled(false);
                dlg.setMimeTypeEnabled(false);

                // 1 means the dialog was confirmed.
                if (dlg.showDlg() == 1) {
                    // Set the properties from the dialog.
                    EditLinkDialog.Properties props = dlg.getInput();

		    // Set the header and footer if they changed.
		    if (strHeaderText != props._header
		     || strFooterText != props._footer) {

			String strHeader = props._header;
			String strFooter = props._footer;

			if (strHeader == "") strHeader = null;
			if (strFooter == "") strFooter = null;

			// Set the header and footer for the dataset.
		        cmpFocused.getGraphicalConceptMapRef().getConceptMapRef().setHeaderText(strHeader);
		        cmpFocused.getGraphicalConceptMapRef().getConceptMapRef().setFooterText(strFooter);
		        cmpFocused.repaint();

			// The dataset has changed.
		        CMapDSChangedEvt cmapDSChangedEvt = new CMapDSChangedEvt(_thisMod, false);
       	 	        cmapDSChangedEvt._cmapComp = cmpFocused;
        	        cmapDSChangedEvt._ge = cmpFocused.getGraphicalConceptMapRef();

       	        	try { _core.postModuleEvt(cmapDSChangedEvt); } catch (Exception e) { e.printStackTrace(); }
		    }

                    // If resource properties changed, update the resource.
                    if (   (!props._resourceName.equals(riCurrent.getResourceName()))
                        || (!props._resourceMIMEType.equals(riCurrent.getResourceMIMETypeRef().toString()))
                        || (0 != SysUtils.compareStrings(riCurrent.getResourceOtherTypeInfo(), props._resourceOtherTypeInfo))
                        || (!props._description.equals(riCurrent.getResourceDescription()))
                        || (!props._keywords.equals(riCurrent.getKeywords()))
                        || (!props._author.equals(strResourceAuthor))
                        || (!props._organization.equals(strResourceAuthorOrganization))
			|| (!props._email.equals(strResourceAuthorEmail))
			|| (!props._locale.equals(locale))) {
			
                        // Every field is rewritten once any one of them differs. A MIME type that
                        // fails to parse is logged, and the remaining fields are still set.
                        try { riCurrent.setResourceMIMETypeRef(new MIMEType(props._resourceMIMEType)); } catch (Exception e) { e.printStackTrace(); }
                        riCurrent.setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
                        riCurrent.setResourceDescription(props._description);
                        riCurrent.setKeywords(props._keywords);
                        riCurrent.setResourceAuthorInfo(props._author, props._email, props._organization);
			riCurrent.setLocale(props._locale);

                        // Has the name changed.
                        if (!props._resourceName.equals(riCurrent.getResourceName())) {
                            // Update the name in the properties.
                            riCurrent.setResourceName(props._resourceName);

                            // Update any ResourceWnd view.
                            if (cwnd instanceof ResourceWnd)
                                ((ResourceWnd)cwnd).setResourceInfo(riCurrent);
                        }
                        
                        // Update the window name on the title bar.
                        cwnd.setTitle(props._resourceName);

                        // Post a cmap update event.
                        CMapResourceInfoChangedEvt cmapResourceInfoChangedEvt = new CMapResourceInfoChangedEvt(this);
                        cmapResourceInfoChangedEvt._cmapComp = cmpFocused;
                        try { _core.postModuleEvt(cmapResourceInfoChangedEvt); } catch (Exception e) { e.printStackTrace(); }
                    }
                }
        } else if (evt.menuSpec.equalsIgnoreCase("Format/ResetDefaultStyles")) {
            // Only the latest-changes style sheet of the map is reset.
            StyleSheet ss = cmpFocused.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
	    // The nlk keys need to be removed from the style sheet.
	    Enumeration eKeys = ss.getKeys();
	    String strNoProblems = "";
	    Vector vKeys = new Vector(11);
	    while (eKeys.hasMoreElements())
		vKeys.add(eKeys.nextElement());
	    eKeys = vKeys.elements();
	    while (eKeys.hasMoreElements()) {
		String key = (String)eKeys.nextElement();
		if (key.startsWith("nlk.")) {
		    ss.remove(key);
		}
	    }
        } else if (evt.menuSpec.equalsIgnoreCase("File/cloneMap")) {
            try {
                // Grab what is being cloned.
		ConceptMap cmap = cmpFocused.getGraphicalConceptMapRef().getConceptMapRef();

		// Clone the ConceptMap.
		Resource cloneOfCMap = (Resource)Cloner.deepCopy(cmap);

                // The clone does not have the resource (id) that the old one has.
                ResourceInfo riClone = cloneOfCMap.getResourceInfoRef();
                // A new id keeps the clone from being treated as the same resource as the source
                // map.
                riClone.setNewResourceId(new ObjectId());

                // The clone has not been saved yet.
                riClone.putTrans("SAVED_ONCE", new Integer(0));

                // Tie the clone to the same project as the old one.
                try {
                    // If the project details cannot be copied, the clone is still shown, just not
                    // tied to a project.
                    riClone.cacheServerId(cmap.getResourceInfoRef().getCachedServerId());
                    riClone.cacheProjectId(cmap.getResourceInfoRef().getCachedProjectId());
                } catch (Exception e) {
                    // If it doesn't work just pass it along.
                }

                // create new frame from resource using viewer factory.
                ShowResourceInWnd_Res_ResInfoEvt show_Evt = new ShowResourceInWnd_Res_ResInfoEvt(this);
                // The clone is shown in a new window through the viewer factory, not in this
                // window.
                show_Evt.resInfo = riClone;
                show_Evt.resource = cloneOfCMap;
                _core.postModuleEvt(show_Evt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("File/SimpleCMap")) {
            // This view shares the focused map's graphical map rather than a copy. It opens 30
            // pixels right of and below the current window.
            CoreFrame cf = new CoreFrame("Simple CMap View");
            SimpleCMapComp comp = new SimpleCMapComp(cmpFocused.getGraphicalConceptMapRef());
            comp.centerMapOnComponent(true);
            comp.scaleMapToComponent(true);
            comp.setBrowsable(true, _core, _thisMod);
	    // Report clicked entities.
	    comp.addSimpleCMapEventListener(new SimpleCMapEventListener() {
		public void graphicalEntityClicked(SimpleCMapEvent evt) {
		System.out.println("*****> Clicked on " + evt.getGraphicalEntity());
		}
	    });


	    cf.getContentPane().add(comp);
	    // pack sizes the frame to the component before it is shown.
	    cf.setLocation(cwnd.getLocation().x+30, cwnd.getLocation().y+30);
	    cf.pack();
            cf.setVisible(true);
        }

        // Select All works in both mode 0 and mode 1 and does not return. Processing continues to
        // the focus check, which only logs here because no later branch matches this spec.
        if (evt.menuSpec.equalsIgnoreCase("Edit/SelectAll")) {
            CMapEvt cmapEvt = new CMapSelectAllEntitiesEvt(_thisMod);
            cmapEvt._cmapComp = cmpFocused;
            try {
                _core.postModuleEvt(cmapEvt);
            } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                e.printStackTrace();
            }
        }
        // These selection commands act only while waiting for selection, and they return early.
        // Because of that they skip the focus check below.
        if (_EditMode == 0) {
            if (evt.menuSpec.equalsIgnoreCase("Edit/SelectConcepts")) {
                CMapEvt cmapEvt = new CMapSelectAllConceptsEvt(_thisMod);
                cmapEvt._cmapComp = cmpFocused;
                try {
                    _core.postModuleEvt(cmapEvt);
                } catch (Exception e) {
                    System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                    e.printStackTrace();
                }
                return;
            } else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectLinkingPhrases")) {
                CMapEvt cmapEvt = new CMapSelectAllLinkingPhrasesEvt(_thisMod);
                cmapEvt._cmapComp = cmpFocused;
                try {
                    _core.postModuleEvt(cmapEvt);
                } catch (Exception e) {
                    System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                    e.printStackTrace();
                }
                return;
            } else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectConnections")) {
                CMapEvt cmapEvt = new CMapSelectAllConnectionsEvt(_thisMod);
                cmapEvt._cmapComp = cmpFocused;
                try {
                    _core.postModuleEvt(cmapEvt);
                } catch (Exception e) {
                    System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                    e.printStackTrace();
                }
                return;
            }
        }

        // Every command from here on needs the component to still hold the focus. Otherwise the
        // command is logged and ignored.
        if (!cmpFocused.stillHaveFocus()) {
            System.out.println("***> Ignored MenuItemChosenEvt: [" + evt.menuSpec +
                               "] The CMapComponent does not have the focus.");
            return;
        }

        if (evt.menuSpec.equalsIgnoreCase("Edit/Delete")) {
            CMapEvt cmapEvt = null;
            // A selected group is deleted directly and ends any mode, setting it to 0.
            if (_currentGe instanceof GraphicalResourceGroup) {
                cmapEvt = new CMapDeleteResourceGroupEvt(_thisMod);
                ((CMapDeleteResourceGroupEvt)cmapEvt)._ge = _currentGe;
                _EditMode = 0;
            } else if (_currentGe instanceof GraphicalResourceLink) {
                // We will post a different event if the life of the current
                // resource group will end with this delete.
                GraphicalResourceLink ge = (GraphicalResourceLink)_currentGe;
                // When this link is the last one (count of 1 or less) in its group, the whole
                // group is deleted instead of the link, so no empty group is left behind. A link
                // with no group falls through to a plain link delete.
                if (((ge.getGraphicalResourceGroupRef() != null)) &&
                    (ge.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1)) {
                    cmapEvt = new CMapDeleteResourceGroupEvt(_thisMod);
                    ((CMapDeleteResourceGroupEvt)cmapEvt)._ge = ge.getGraphicalResourceGroupRef();
                    _EditMode = 0;
                } else {
                    cmapEvt = new CMapDeleteResourceLinkEvt(_thisMod);
                    ((CMapDeleteResourceLinkEvt)cmapEvt)._ge = _currentGe;
                }
            } else {
                cmapEvt = new CMapDeleteSelectedEntitiesEvt(_thisMod);
                cmapEvt._cmapComp = cmpFocused;
                // Mode 1 is kept, so text editing continues after the delete. Any other mode
                // returns to 0.
                if (_EditMode != 1)
                    _EditMode = 0;
            }
            if (cmapEvt != null) {
                try {
                    // The focused component is set on every delete event here, whichever branch
                    // built it.
                    cmapEvt._cmapComp = cmpFocused;
                    _core.postModuleEvt(cmapEvt);
                } catch (Exception e) {
                    System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                    e.printStackTrace();
                }
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Edit/Cut")) {
            // The copy event and the delete event posted below carry this one action id, which
            // ties the two halves of the cut together.
            ObjectId idAction = new ObjectId();
            CMapEvt cmapEvt = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                cmapEvt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt)cmapEvt)._ge = _currentGe;
            } else if (_currentGe instanceof GraphicalResourceLink) {
                cmapEvt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt)cmapEvt)._ge = _currentGe;
            } else {
                cmapEvt = new CMapCopySelectedEvt(_thisMod);
            }
            if (cmapEvt != null) {
                // The same id is set on the delete event further down.
                cmapEvt._actionId = idAction;
                cmapEvt._cmapComp = cmpFocused;
                try {
                    _core.postModuleEvt(cmapEvt);
                } catch (Exception e) {
                    System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                    e.printStackTrace();
                }
                // The delete follows the copy, so the clipboard is filled before the entity is
                // removed.
                if (_currentGe instanceof GraphicalResourceGroup) {
                    cmapEvt = new CMapDeleteResourceGroupEvt(_thisMod);
                    ((CMapDeleteResourceGroupEvt)cmapEvt)._ge = _currentGe;
                    _EditMode = 0;
                } else if (_currentGe instanceof GraphicalResourceLink) {
                    // We will post a different event if the life of the current
                    // resource group will end with this delete.
                    GraphicalResourceLink ge = (GraphicalResourceLink)_currentGe;
                    // Same rule as Edit/Delete: cutting the last link of a group deletes the group
                    // instead.
                    if (((ge.getGraphicalResourceGroupRef() != null)) &&
                        (ge.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1)) {
                        cmapEvt = new CMapDeleteResourceGroupEvt(_thisMod);
                        ((CMapDeleteResourceGroupEvt)cmapEvt)._ge = ge.getGraphicalResourceGroupRef();
                        _EditMode = 0;
                    } else {
                        cmapEvt = new CMapDeleteResourceLinkEvt(_thisMod);
                        ((CMapDeleteResourceLinkEvt)cmapEvt)._ge = _currentGe;
                    }
                } else {
                    cmapEvt = new CMapDeleteSelectedEntitiesEvt(_thisMod);
                    if (_EditMode != 1)
                        _EditMode = 0;
                }
                if (cmapEvt != null) {
                    cmapEvt._actionId = idAction;
                    cmapEvt._cmapComp = cmpFocused;
                    try {
                        _core.postModuleEvt(cmapEvt);
                    } catch (Exception e) {
                        System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                        e.printStackTrace();
                    }
                    // Paste is enabled once something has been placed on the clipboard. A failure
                    // here is ignored.
                    try { cwnd.setMenuItemEnableVote(this, "Edit/Paste", true); } catch (Exception e) {}
                }
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Edit/Copy")) {
            CMapEvt cmapEvt = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                cmapEvt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt)cmapEvt)._ge = _currentGe;
            } else if (_currentGe instanceof GraphicalResourceLink) {
                cmapEvt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt)cmapEvt)._ge = _currentGe;
            } else {
                // Copy builds the same events as Cut but posts no delete.
                cmapEvt = new CMapCopySelectedEvt(_thisMod);
            }
            if (cmapEvt != null) {
                cmapEvt._cmapComp = cmpFocused;
                try {
                    _core.postModuleEvt(cmapEvt);
                } catch (Exception e) {
                    System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                    e.printStackTrace();
                }
                try { cwnd.setMenuItemEnableVote(this, "Edit/Paste", true); } catch (Exception e) {}
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Edit/Paste")) {
            CMapEvt cmapEvt = null;
            cmapEvt = new CMapPasteFromClipboardEvt(_thisMod);
            cmapEvt._cmapComp = cmpFocused;
            try {
                _core.postModuleEvt(cmapEvt);
            } catch (Exception e) {
                System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
                e.printStackTrace();
            }
        }
        // In mode 0, undo and redo use the map-level entry lists. In mode 1 they go to the text
        // editor. An absent or empty list makes the command a no-op.
        if (evt.menuSpec.equalsIgnoreCase("Edit/Undo")) {
            if (_EditMode == 0) {
                Vector vUndoEntries = null;
                // Get the work for the undo.
                vUndoEntries = (Vector)cmpFocused.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");

                if (vUndoEntries == null || vUndoEntries.isEmpty())
                    return;

		// Handle undo/redo for the last action.
		handleUndoRedoLastAction(cwnd, cmpFocused, vUndoEntries, "Edit/Undo", "UNDO_ACTION");
            } else if (_EditMode == 1) {
                cmpFocused.getTextEditHandler().undo();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Edit/Redo")) {
            if (_EditMode == 0) {
                Vector vRedoEntries = null;
                // Get the work for the redo.
                vRedoEntries = (Vector)cmpFocused.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");

                if (vRedoEntries == null || vRedoEntries.isEmpty())
                    return;

		// Handle redo for the last action.
		handleUndoRedoLastAction(cwnd, cmpFocused, vRedoEntries, "Edit/Redo", "REDO_ACTION");
            } else if (_EditMode == 1) {
                cmpFocused.getTextEditHandler().redo();
            }
        }

        // Styles, resources, URLs, connection reversal and case changes are only available while
        // waiting for selection.
        if (_EditMode == 0) {
            if (evt.menuSpec.equalsIgnoreCase("Edit/Styles")) {
                editEntityStyles(cmpFocused, cwnd);
            } else if (evt.menuSpec.equalsIgnoreCase("Edit/Resources")) {
                Enumeration eSelected = null;
                GraphicalNode ge = null;

                // Get the selected objects.
                eSelected = cmpFocused.getSelectedGraphicalEntitys();

                // Only the first selected entity is used. A group or link resolves to its node,
                // and an exception while resolving ends the command without action.
                Object selectedObj = eSelected.nextElement();
                if (selectedObj instanceof GraphicalNode) {

                    // Edit the resources of the first selected node.
                    ge = (GraphicalNode)selectedObj;
                } else if (selectedObj instanceof GraphicalResourceGroup) {
                    try {

                        // Edit the resources of the node that has this group.
                        ge = ((GraphicalResourceGroup)selectedObj).getGraphicalNodeRef();
                    } catch (Exception e) {

                        // Do nothing
                        return;
                    }
                } else if (selectedObj instanceof GraphicalResourceLink) {
                    try {

                        // Edit the resources of the node of that group of this link.
                        ge = ((GraphicalResourceLink)selectedObj).getGraphicalResourceGroupRef().getGraphicalNodeRef();
                    } catch (Exception e) {

                        // Do nothing
                        return;
                    }
                } else {
                    return;
                }

                // Edit the resources of the supplied node.
                editNodeResources(cmpFocused, ge);
            } else if (evt.menuSpec.equalsIgnoreCase("Edit/URL")) {
                Enumeration eSelected = null;
                GraphicalNode ge = null;

                // Get the selected objects.
                eSelected = cmpFocused.getSelectedGraphicalEntitys();

                // The node is resolved the same way as for Edit/Resources: only the first
                // selection counts.
                Object selectedObj = eSelected.nextElement();
                if (selectedObj instanceof GraphicalNode) {

                    // Use the first selected node.
                    ge = (GraphicalNode)selectedObj;
                } else if (selectedObj instanceof GraphicalResourceGroup) {
                    try {

                        // Use the node that has this group.
                        ge = ((GraphicalResourceGroup)selectedObj).getGraphicalNodeRef();
                    } catch (Exception e) {

                        // Do nothing
                        return;
                    }
                } else if (selectedObj instanceof GraphicalResourceLink) {
                    try {

                        // Use the node of that group of this link.
                        ge = ((GraphicalResourceLink)selectedObj).getGraphicalResourceGroupRef().getGraphicalNodeRef();
                    } catch (Exception e) {

                        // Do nothing
                        return;
                    }
                } else {
                    return;
                }

		// Add the URL from a separate thread.
		final CMapAddURLEvt evtAddURL = new CMapAddURLEvt(_thisMod, "", ge, cmpFocused);
		// The URL is added on a new thread, so this menu handler returns without waiting for it.
		new Thread() {
		    public void run() {
			try {
			    _core.runModuleFunctionInThread(evtAddURL);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}.start();
            } else {
                if (evt.menuSpec.equalsIgnoreCase("Edit/ReverseConnections")) {
                    // Only the first selected connection or node is passed on. The other
                    // selections are ignored.
                    Enumeration eSelected = cmpFocused.getSelectedGraphicalEntitys();
                    GraphicalEntity geConnection = null;
		    while (eSelected.hasMoreElements()) {
			Object o = eSelected.nextElement();
			if (o instanceof GraphicalConnection || o instanceof GraphicalNode) {
			    geConnection = (GraphicalEntity)o;
                            break;
			}
		    }
                    if (geConnection != null) {
                        CMapReverseConnectionDirectionEvt evtCMAP = new CMapReverseConnectionDirectionEvt(this);

                        evtCMAP._cmapComp = cmpFocused;
                        evtCMAP._ge = geConnection;

                        try {
                            _core.postModuleEvt(evtCMAP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/lowercase") ||
			   evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/UPPERCASE") ||
			   evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Sentance_case") ||
			   evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Title_Case")) {
		    // Perform the case change on the selected entity or entities.
                    Enumeration eSelected = cmpFocused.getSelectedGraphicalEntitys();
		    // Every case change made by one menu choice is posted with this single action id.
		    ObjectId idActionForAll = new ObjectId();
		    String strNewCaseText = null;
		    String strOldCaseText = null;

		    // Get the selected objects.
		    while (eSelected.hasMoreElements()) {
			Object o = eSelected.nextElement();

			// Only change nodes for now.
			if (o instanceof GraphicalNode) {
			    GraphicalNode node = (GraphicalNode)o;

			    // Look for a text node draw handler.
			    if (node.getDrawHandler() instanceof TextDrawHandler) {
				strOldCaseText = node.getNodeRef().getLabel();
				strNewCaseText = strOldCaseText;

			        if (evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/lowercase")) {
				    strNewCaseText = strOldCaseText.toLowerCase();
			        } else if (evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/UPPERCASE")) {
				    strNewCaseText = strOldCaseText.toUpperCase();
			        } else if (evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Sentance_case")) {
				    // Worked example: "  hELLO World" becomes "  Hello world". The whole label is
				    // lowered first and then only the first non-whitespace character is raised. A
				    // label that is empty or all whitespace comes back lowered and otherwise
				    // unchanged.
				    StringBuffer sbuf = new StringBuffer(strOldCaseText.toLowerCase());
				    int nPos = 0;

				    // Skip past leading white space.
				    while (nPos < sbuf.length() && Character.isWhitespace(sbuf.charAt(nPos)))
				        nPos++;

				    // Capitalize the first letter.
				    if (nPos < sbuf.length())
				        sbuf.setCharAt(nPos, ((String)"" + sbuf.charAt(nPos)).toUpperCase().charAt(0));
				    
				    strNewCaseText = sbuf.toString();
			        } else if (evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Title_Case")) {
				    // Worked example: "the  BIG-dog" is lowered to "the  big-dog" and becomes "The
				    // Big-dog". Only characters after whitespace are capitalised, so the part
				    // after a hyphen stays lower case.
				    StringBuffer sbuf = new StringBuffer(strOldCaseText.toLowerCase());
				    int nPos = 0;

				    // Skip past leading white space.
				    while (nPos < sbuf.length() && Character.isWhitespace(sbuf.charAt(nPos)))
				        nPos++;

				    // Capitalize the first letter of each word.
				    while (nPos < sbuf.length()) {
				        // Only the first character of the upper-cased string is kept, so a letter
				        // whose upper case is two characters shrinks to one; for example, ß
				        // becomes S rather than SS.
				        sbuf.setCharAt(nPos, ((String)"" + sbuf.charAt(nPos)).toUpperCase().charAt(0));
					nPos++;

					// Keep moving until we get to whitespace.
					while (nPos < sbuf.length() && !Character.isWhitespace(sbuf.charAt(nPos)))
					    nPos++;

					// Indicate that we can advance past one whitespace character.
					nPos++;

					// Keep moving until we get to non-whitespace.
					while (nPos < sbuf.length() && Character.isWhitespace(sbuf.charAt(nPos)))
					    nPos++;
				    }
				    
				    strNewCaseText = sbuf.toString();
			        }

				// Don't generate a change if there was no change made.
				if (strOldCaseText == strNewCaseText)
				    continue;

				// Generate the change message.
				CMapModifyEntityTextEvt evtMod = null;
                                // The event subclass follows the entity type. Nodes that are
                                // neither concepts nor linking phrases get the generic text event.
                                if (o instanceof GraphicalConcept)
                                        evtMod = new CMapModifyConceptTextEvt(_thisMod);
                                else if (o instanceof GraphicalLinkingPhrase)
                                        evtMod = new CMapModifyLinkingPhraseTextEvt(_thisMod);
                                else
                                        evtMod = new CMapModifyEntityTextEvt(_thisMod);

                                evtMod._actionId = idActionForAll;
                                evtMod._cmapComp = cmpFocused;
                                evtMod._ge = (GraphicalEntity)o;
				evtMod._text = strNewCaseText;
                                try {
                                    _core.postModuleEvt(evtMod);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

			    } // If text draw handler
			} // Is node test
		    } // Selected entity enumeration
		} // If case conversion menu item selected
            }
        }
    }

}

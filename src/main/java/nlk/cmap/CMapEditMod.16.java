package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.exception.GenericXcp;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.LockToken;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * Editing module for concept maps. It talks to other modules only by posting events, some of them
 * synchronously through an EventSynchronizer.
 */
public class CMapEditMod
    implements Module
{
    /**
     * A single sheet shared by every instance, used as the fallback when a map supplies no
     * latest-changes sheet.
     */
    public           static StyleSheet defaultStyleSheet                       = new StyleSheet();

    protected               Core           _core                               = null;

    protected               Module         _thisMod                            = this;
    protected               I18N           _i18N                               = null;

    /**
     * Opens the resource behind a resource link in a new window, then, if the link is shown on a
     * map, offers to repoint it at where the resource was actually found. The progress dialog is
     * disposed on every exit path, including the outer catch. Any exception is printed, not
     * rethrown.
     */
    protected void openResource(GraphicalResourceLink ge, //can be null.
                                ResourceLink rl,
                                ObjectId serverId,
                                ObjectId projectId,
                                CoreWnd wnd)
    {
        // Format argument for the localised messages below.
        String [] strArr = {rl.getResourceName()};

        //Create a progress reporter dialog
        CoreProgressDialog progressReporter = new CoreProgressDialog(_i18N.getString("OpenResourceLink_ProgressDLG_Title"),
                                                                     _i18N.getString("OpenResourceLink_ProgressDLG_Message", strArr),
                                                                     "",
                                                                     1,
                                                                     wnd,
                                                                     true);
        progressReporter.showDialog(0, true, 1);

        GetResourceReaderViaHeuristicRepEvt evt1 = null;

        Exception e1 = null;
        try
        {
            //Get the resReader via the heuristic.
            ResourceReference rr = rl.getResourceReferenceRef();

            // Both names are passed as candidates: the cached name first, then the current name.
            String [] stringArr = new String[2];
            stringArr[0] = rl.getCachedResourceName();
            stringArr[1] = rl.getResourceName();

            // The current server and project are passed together with the ids cached in the link's
            // reference, so the heuristic can look in both places.
            GetResourceReaderViaHeuristicEvt evt = new GetResourceReaderViaHeuristicEvt(_thisMod,
                                                                                        serverId,
                                                                                        projectId,
                                                                                        rr.getServerId(),     //cachedServerId
                                                                                        rr.getProjectId(),    //cachedProjectId
                                                                                        rr.getResourceId(),   //resourceId
                                                                                        rl.getCachedResourceMIMEType(),
                                                                                        stringArr,
                                                                                        "guest",
                                                                                        "guest",
                                                                                        progressReporter);

            // Any failure in the request leaves evt1 null, which the check below reports with the
            // default message. evt1 is assigned before the diagnostics print, so an exception
            // there still leaves the reply for that check.
            try
            {
                EventSynchronizer synch = new EventSynchronizer(_core, _thisMod);
                synch.addEventToPost(evt);
                synch.addExpectedReplyEvent(new GetResourceReaderViaHeuristicRepEvt());
                synch.setNrExpectedReplies(1);
                synch.setTimeout(-1);

                synch.go(0L, 17);

                evt1 = (GetResourceReaderViaHeuristicRepEvt)synch.getReplyEvent();

                System.out.println("***>>>");
                System.out.println("***>>> Found Resource Id = " + evt1._resLocation);
                System.out.println("***>>>    Name Found = " + evt1._resourceReader.getResourceInfo().getResourceName());
            }
            catch(Exception e)
            {
            }

            if (evt1 == null || evt1._exception != null)
            {
                System.out.println("***>>> Error Openting Resource Link.");
                progressReporter.dispose();

                String msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Default", strArr);
                if (evt1 != null)
                {
                    System.out.println("***>>>    Exception [" + evt1._exception.getCode() + "] - " + evt1._exception.getErrorMsg());

                    //The switch cases rely on the ResourceSvrException codes.
                    switch(evt1._exception.getCode())
                    {
                        case 25: //Server
                        {
                            msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Server", strArr);
                            break;
                        }
                        case 6: //Folder
                        {
                            msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Folder", strArr);
                            break;
                        }
                        case 39: //Resource.
                        {
                            msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Resource", strArr);
                            break;
                        }
                    }
                }

                CoreOptionPane.showMessage(wnd,
                                           _i18N.getString("OpenResourceLink_ErrorDLG_Title"),
                                           msg,
                                           1);
                System.out.println("***>>>");

                return;
            }

            //**********************
            //* Check if a parent map reference exists.
            ResourceReference parentMapRef = null;
            // Any null along this chain throws here and is ignored. The parent map reference then
            // stays null and is not passed on.
            if (ge != null)
            {
                try
                {
                    ObjectId conceptMapId = ge.getGraphicalResourceGroupRef().getGraphicalNodeRef().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
                    parentMapRef = new ResourceReference(serverId, projectId, conceptMapId);
                }
                catch(Exception e)
                {
                    //Do nothing.
                }
            }
            //
            //*******************

            //Show the ResourceReader in new  ResourceWnd
            ResourceReader resReader = evt1._resourceReader;
            ShowResourceInWnd_ResReaderEvt evt2 = new ShowResourceInWnd_ResReaderEvt(this);
            evt2.resReader = resReader;
            evt2.viewHints = "CMap";
            evt2.progressReporter = progressReporter;

            if (parentMapRef != null)//add a parent map ref.
            {
                evt2.viewObjects.put("RL_PARENT_MAP_REF", parentMapRef);
            }

            if (ge != null)
            {
                evt2.viewObjects.put("RL_GRAPHICAL_REF", ge);

                if (ge.getGraphicalResourceGroupRef() == null)
                {
                    System.out.println("***>>>");
                    System.out.println("***>>> Hey the GraphicalResourceLink's GraphicalResourceGroupRef == null.");
                    System.out.println("***>>>");
                }

                if (ge.getGraphicalResourceGroupRef() != null && ge.getGraphicalResourceGroupRef().getGraphicalNodeRef() != null)
                    evt2.viewObjects.put("RL_GRAPHICAL_NODE_PARENT", ge.getGraphicalResourceGroupRef().getGraphicalNodeRef());
                else
                {
                    System.out.println("***>>>");
                    System.out.println("***>>> Hey the GraphicalResourceGroup's GraphicalNodeRef == null.");
                    System.out.println("***>>>");
                }
            }

            System.out.println("***>>>");
            System.out.println("***>>> Posting the ShowResInWndEvt. Begin");
            System.out.println("***>>>");

            EventSynchronizer sync1 = new EventSynchronizer(_core, this);
            sync1.addEventToPost(evt2);
            sync1.addExpectedReplyEvent(new ResourceWndShownEvt());
            sync1.setNrExpectedReplies(1);
            sync1.setTimeout(-1);
            sync1.go(0, 17);

            System.out.println("***>>>");
            System.out.println("***>>> Posting the ShowResInWndEvt.  End");
            System.out.println("***>>>");

            ResourceWndShownEvt rwse = (ResourceWndShownEvt)sync1.getReplyEvent();

            // Disposed before the error check, so both the error and success paths close it.
            progressReporter.dispose();
            if (rwse._xcp != null)
            {
                System.out.println("***>>>");
                System.out.println("***>>> ERROR opening resourceWindow. ");
                System.out.println("***>>>");

                String msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Default", strArr);
                if (rwse._xcp instanceof GenericXcp)
                {
                    System.out.println("***>>>    Exception [" + ((GenericXcp)rwse._xcp).getCode() +"]");
                }

                CoreOptionPane.showMessage(wnd,
                                           _i18N.getString("OpenResourceLink_ErrorDLG_Title"),
                                           msg,
                                           1);
                System.out.println("***>>>");

                return;
            }

            //*********************************
            //* Try to use the positional clue, if available.
            if (rwse.resWnd != null && evt2._bSetVisible)
            {
                //To make sure we give the focus to the right segmented pane we must first make the window visible.
                rwse.resWnd.toFront();
                while(!rwse.resWnd.isShowing())
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch(InterruptedException ie)
                    {
                    }
                }

                // The clue is optional. Only an ObjectId is used, and it is looked up first as a
                // concept and then as a linking phrase of the opened map.
                Object tm = rl.get("_positionalClue");

                if (tm != null && (tm instanceof ObjectId))
                {
                    ObjectId stored_entityId = (ObjectId)tm;

                    System.out.println("***>>>");
                    System.out.println("***>>> Got a positional clue: " + stored_entityId.toString());

                    // The window is assumed to implement CMapComponentWndInterface. If it does
                    // not, the cast fails into the outer catch.
                    CMapComponent cmap = ((CMapComponentWndInterface)rwse.resWnd).getCMapComponentInFocus();

                    Node stored_entity = null;

                    try
                    {
                        stored_entity = cmap.getGraphicalConceptMapRef().getConceptMapRef().getConceptRef(stored_entityId);
                    }
                    catch(Exception e)
                    {
                    }

                    if (stored_entity == null)
                    {
                        try
                        {
                            stored_entity = cmap.getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRef(stored_entityId);
                        }
                        catch(Exception e)
                        {
                        }
                    }

                    if (stored_entity != null)
                    {
                        System.out.println("***>>>  Okay found the Node: " + stored_entity.getLabel());
                        try
                        {
                            GraphicalNode gn = (GraphicalNode)stored_entity.getGraphicalRepRef((cmap.getGraphicalConceptMapRef().getId()));
                            CMapCenterViewPortEvt evt_cvp = new CMapCenterViewPortEvt(this, cmap, gn.getX(), gn.getY());
                            _core.postModuleEvt(evt_cvp);

                            //Now highlight it!
                            CMapDeselectAllEntitiesEvt evt_deselect = new CMapDeselectAllEntitiesEvt(this);
                            evt_deselect._cmapComp = cmap;
                            _core.postModuleEvt(evt_deselect);

                            CMapSelectConceptEvt evt_select = new CMapSelectConceptEvt(this);
                            evt_select._cmapComp = cmap;
                            evt_select._ge = (GraphicalEntity)gn;
                            _core.postModuleEvt(evt_select);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        System.out.println("***>>>      Did not find the node!!!");
                    }

                    System.out.println("***>>>");
                }
            }
            //
            //*********************************

            //*********************************************************
            //* Check whether the resource / resourceLink got updated.
            ResourceInfo ri = evt1._resourceReader.getResourceInfo();

            //Is all necessary?
            if (rl.getTrans("DO_NOT_ASK_AGAIN") == null && ri != null && rr != null && ge != null)
            {
                //Has the resource got updated ?
                if (!ri.getCachedServerId().equals(rr.getServerId()) ||
                    !ri.getResourceId().equals(rr.getResourceId()))
                {
                    //Is the parent window a concept map window ?
                    if (wnd != null && wnd instanceof CMapComponentWndInterface)
                    {
                        CMapComponent cmap = ((CMapComponentWndInterface)wnd).getCMapComponentInFocus();
                        GraphicalConceptMap gcm = cmap.getGraphicalConceptMapRef();
                        Object lockToken = gcm.getConceptMapRef().getResourceInfoRef().getTrans("CMVM_LOCK_TOKEN");

                        //Only offer the update when the map is not held with a restricted lock.
                        if (lockToken != null && (!(lockToken instanceof LockToken)
                                || ((LockToken)lockToken).getLockInfo() != null && !((LockToken)lockToken).getLockInfo().isRestricted()))
                        {
                            //Check whether the user wants update.
                            String [] optionArr = { _i18N.getString("UpdateResLink_Dialog_Yes"),
                                                    _i18N.getString("UpdateResLink_Dialog_No")};
                            CoreWnd parentWnd = wnd;
                            // When the resource window was made visible, the question is parented
                            // on it so it appears over that window.
                            if (rwse.resWnd != null && evt2._bSetVisible)
                            {
                                parentWnd = rwse.resWnd;
                            }

                            int result = CoreOptionPane.showMessage(parentWnd,
                                                                    _i18N.getString("UpdateResLink_Dialog_Title"),
                                                                    _i18N.getString("UpdateResLink_Dialog_Text"),
                                                                    optionArr,
                                                                    optionArr[0],
                                                                    2);
                            if (result == 0)
                            {
                                //Get the details about the resource (updated resource).
                                ResourceReference updated_rr = new ResourceReference(ri.getCachedServerId(),
                                                                                     ri.getCachedProjectId(),
                                                                                     ri.getResourceId());
                                GetFolderPathToResourceEvt evt3 = new GetFolderPathToResourceEvt(_thisMod,
                                                                                                 updated_rr.getServerId(),
                                                                                                 updated_rr.getProjectId(),
                                                                                                 updated_rr.getResourceId(),
                                                                                                 "guest",
                                                                                                 "guest");

                                // The synchronizer from the window request is reset and reused for
                                // the folder path lookup.
                                sync1.reset();
                                sync1.addEventToPost(evt3);
                                sync1.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
                                sync1.setNrExpectedReplies(1);
                                sync1.setTimeout(-1);
                                sync1.go(0, 17);

                                GetFolderPathToResourceRepEvt evt = (GetFolderPathToResourceRepEvt)sync1.getReplyEvent();

                                //Create the new resourceLink.
                                ResourceLink new_rl = new ResourceLink(updated_rr,
                                                                       rl.getResourceName(),
                                                                       rl.getResourceDescription(),
                                                                       rl.getCachedResourceName(),
                                                                       ri.getResourceMIMETypeRef(),
                                                                       evt._folderPath);

                                //Create a graphical resourceLink.
                                GraphicalResourceGroup grg = ge.getGraphicalResourceGroupRef();

                                //Must always be the GraphicalResourceLink.
                                GraphicalResourceLink new_ge = new GraphicalResourceLink(new_rl,    //Setup a new GraphicalResourceLink.
                                                                                         ge.getMIMETypeRef());
                                new_ge.setGraphicalResourceGroupRef(grg);  //Ensure the relationship between new GraphicalResourceLink and GraphicalResourceGroup.
                                new_rl.addGraphicalRepRef(gcm, new_ge);    //Ensure the relationship between ResourceLink and GraphicalResourceLink.

                                //Shared action id for the add and the delete.
                                ObjectId actId = new ObjectId();

                                //Add the new resourceLink.
                                CMapAddResourceLinkEvt evt_add = new CMapAddResourceLinkEvt(_thisMod);

                                evt_add._actionId = actId;
                                evt_add._cmapComp = cmap;
                                evt_add._ge = new_ge;
                                evt_add._geAddTo = grg;

                                // The new link is transient exactly when the node registers this
                                // resource group as transient.
                                if (grg.getGraphicalNodeRef().getNodeRef().containsTransientResourceGroup(grg.getEntityRef().getId()))
                                    evt_add._bTransient = true;
                                else
                                    evt_add._bTransient = false;

                                try
                                {
                                    _core.postModuleEvt(evt_add);
                                }
                                catch(Exception ee)
                                {
                                    ee.printStackTrace();
                                }

                                //Delete the ResourceLink.
                                CMapDeleteResourceLinkEvt evt_del = new CMapDeleteResourceLinkEvt(_thisMod);
                                evt_del._actionId = actId;
                                evt_del._cmapComp = cmap;
                                evt_del._ge = ge;

                                try
                                {
                                    _core.postModuleEvt(evt_del);
                                }
                                catch(Exception ee)
                                {
                                    ee.printStackTrace();
                                }
                            }
                            else
                            {
                                //Next time dont ask the user.
                                rl.putTrans("DO_NOT_ASK_AGAIN", new Integer(1));
                            }
                        }
                    }
                }
            }
            //
            //*********************************************************
        }
        catch(Exception e)
        {
            progressReporter.dispose();
            System.out.println("stack trace in CMapEditMod::openResource");
            e.printStackTrace();
        }
    }

    /**
     * Builds a resource link for ri, styles it from the map, and attaches it to ge. Unlike
     * createGraphicalConcept, this waits for the add to be confirmed and rethrows the reported
     * failure to the caller.
     */
    private void addResourceLinkToGraphicalEntity(ResourceInfo ri,
                                                  GraphicalEntity ge,
                                                  CMapComponent cmap)
        throws Exception
    {
        //Get the folder path to the resource.
        ResourceReference rr = new ResourceReference(ri.getCachedServerId(),
                                                     ri.getCachedProjectId(),
                                                     ri.getResourceId());
        GetFolderPathToResourceEvt evt = new GetFolderPathToResourceEvt(_thisMod,
                                                                        ri.getCachedServerId(),
                                                                        ri.getCachedProjectId(),
                                                                        ri.getResourceId(),
                                                                        "guest",
                                                                        "guest");


        //Synchronize with the response event.
        EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
        sync.reset();
        sync.addEventToPost(evt);
        sync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0, 17);

        GetFolderPathToResourceRepEvt ev_resp = (GetFolderPathToResourceRepEvt)sync.getReplyEvent();

        // An error in the folder path reply is only printed. The link is still built from the path
        // the reply carries.
        if (ev_resp._exception != null)
            ev_resp._exception.printStackTrace();

        // The resource name is used both as the link name and as its cached name.
        ResourceLink new_r = new ResourceLink(rr,
                                              ri.getResourceName(),
                                              ri.getResourceDescription(),
                                              ri.getResourceName(),
                                              ri.getResourceMIMETypeRef(),
                                              ev_resp._folderPath);

        //Create a graphical resourceLink.
        //Must always be the GraphicalResourceLink.
        //Setup a new GraphicalResourceLink.
        GraphicalResourceLink new_ge = new GraphicalResourceLink(new_r,
                                                                 ri.getResourceMIMETypeRef());

        //**********************************************
        //* Don't forget to apply the inherited/applicable StyleSheet.
        StyleSheet ss_gc = new StyleSheet();
        StyleSheet latest = null;
        StyleSheet ns = null;

        try
        {
            latest = cmap.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
            ns = cmap.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        }
        catch(Exception e)
        {
        }
        // Falls back to the shared default sheet when the map has no latest-changes sheet or the
        // lookup threw.
        if (latest == null)
            latest = defaultStyleSheet;

        // Same style inheritance as in createGraphicalConcept, but limited to keys under the
        // GraphicalResourceLink prefix.
        Enumeration en = latest.getAllKeysStartingWith("nlk.base.GraphicalResourceLink.");
        while(en.hasMoreElements())
        {
            String key = (String)en.nextElement();

            //Only add the top level keys.
            StyleSheet ss = latest.getStyleSheetContainingKey(key);
            if (ss == latest)
            {
                Object obj = latest.get(key);
                if (obj != null)
                    ss_gc.put(key, obj);
            }

            //Update the Parent!!!!
            ss_gc.setParent(latest.getParent());
        }

        //If the named style exists, then it will override matching keys in the latest style sheet.
        if (ns != null)
        {
            //First all existing keys must be removed.
            Enumeration en2 = ns.getAllKeysStartingWith("nlk.base.GraphicalResourceLink.");
            while(en2.hasMoreElements())
            {
                ss_gc.remove((String)en2.nextElement());
            }

            //Set the parent appropriately.
            ss_gc.setParent(ns);
        }

        new_ge.setStyleSheet(ss_gc);
        //*******************************************
        new_r.addGraphicalRepRef(cmap.getGraphicalConceptMapRef(), new_ge);   //linkback

        //Add the new GraphicalResourceLink
        CMapAddResourceLinkEvt evt1 = new CMapAddResourceLinkEvt(_thisMod);
        // Whether the link is transient depends only on the cached MIME type of the new link.
        evt1._bTransient = isRegisteredTransientResourceLinkMT(new_r.getCachedResourceMIMEType());
        evt1._geAddTo = ge;
        evt1._ge = new_ge;
        evt1._cmapComp = cmap;

        // The same synchronizer is reset and reused to wait for the add confirmation.
        sync.reset();
        sync.addEventToPost(evt1);
        sync.addExpectedReplyEvent(new CMapResourceLinkAddedEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);

        sync.go(0L, 17);
        CMapResourceLinkAddedEvt evt2 = (CMapResourceLinkAddedEvt)sync.getReplyEvent();
        if (evt2._xcp != null)
            throw evt2._xcp;
    }

    public GraphicalConcept createGraphicalConcept(CMapComponent cmapCompInFocus,
                                                   String trimmedText,
                                                   Point pt,
                                                   ObjectId actionId)
    {
        // Passing no style and -1 sizes keeps the inherited style and the concept's own size.
        return this.createGraphicalConcept(cmapCompInFocus,
                                           trimmedText,
                                           pt,
                                           actionId,
                                           null,
                                           -1,
                                           -1);
    }

    /**
     * Creates a concept styled from the map's sheets, sizes and places it, then posts the add
     * without waiting for a reply. The concept is returned even if sizing or posting failed, since
     * those errors are only printed.
     */
    public GraphicalConcept createGraphicalConcept(CMapComponent cmapCompInFocus,
                                                   String trimmedText,
                                                   Point pt,
                                                   ObjectId actionId,
                                                   StyleSheet style_if_available,
                                                   int width_if_available,
                                                   int height_if_available)
    {
        //Create concept node with selected text.
        Concept concept = new Concept(trimmedText);
        GraphicalConcept grndConcept = new GraphicalConcept(concept);

        //**********************************************
        //* Don't forget to apply the inherited/applicable StyleSheet.
        StyleSheet ss_gc = new StyleSheet();
        StyleSheet latest = null;
        StyleSheet ns = null;

        try
        {
            latest = cmapCompInFocus.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
            ns = cmapCompInFocus.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        }
        catch(Exception e)
        {
        }
        if (latest == null)
            latest = defaultStyleSheet;

        // Only keys defined directly in the latest-changes sheet are copied. Keys it inherits are
        // still reached through its parent, which the copy takes as its own.
        Enumeration en = latest.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
        while(en.hasMoreElements())
        {
            String key = (String)en.nextElement();

            //Only add the top level keys.
            StyleSheet ss = latest.getStyleSheetContainingKey(key);
            if (ss == latest)
            {
                Object obj = latest.get(key);
                if (obj != null)
                    ss_gc.put(key, obj);
            }

            //Update the Parent!!!!
            ss_gc.setParent(latest.getParent());
        }

        //If the named style exists, then it will override matching keys in the latest style sheet.
        if (ns != null)
        {
            //First all existing keys must be removed.
            Enumeration en2 = ns.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
            // Keys the named sheet defines are removed from the copy, and the named sheet becomes
            // the parent. Lookups for those keys then fall through to it, so it wins over the
            // latest-changes values. Its own parent replaces the one taken from the latest sheet.
            while(en2.hasMoreElements())
            {
                ss_gc.remove((String)en2.nextElement());
            }

            //Set the parent appropriately.
            ss_gc.setParent(ns);
        }

        //If provided then apply the required stylesheet.
        if (style_if_available != null)
        {
            // The caller's sheet is applied last, so its keys override both the latest and the
            // named sheet. Null values are skipped, so they never clear an inherited key.
            Enumeration en2 = style_if_available.getAllKeys();
            while(en2.hasMoreElements())
            {
                String key = (String)en2.nextElement();

                Object value = style_if_available.get(key);
                if (value != null)
                {
                    ss_gc.put(key, value);
                }
            }
        }

        grndConcept.setStyleSheet(ss_gc);
        //*******************************************

        //Set properties for the new concept node.
        try
        {
            // Only positive sizes are applied. The -1 passed by the short overload, or any zero or
            // negative value, keeps the size the concept already has. This is done before
            // getBounds so the centring below uses the final size.
            if (width_if_available > 0)
                grndConcept.setWidth(width_if_available);

            if (height_if_available > 0)
                grndConcept.setHeight(height_if_available);

            Rectangle r = grndConcept.getBounds(cmapCompInFocus.getDrawingContext());
            // The concept is centred on pt, but never so its left or top edge would fall below 0.
            // For example, with width 80 and pt.x 30, 30 - 40 < 0, so X becomes 40 and the left
            // edge sits at 0. With pt.x 50, X stays 50.
            grndConcept.setX((int)((pt.x - 1.0*r.width/2 < 0) ? r.width/2 : pt.x));
            grndConcept.setY((int)((pt.y - 1.0*r.height/2 < 0) ? r.height/2 : pt.y));
        }
        catch(Exception e)
        {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            e.printStackTrace();
        }

        //Add the new node.
        CMapAddConceptEvt evt = new CMapAddConceptEvt(_thisMod);
        evt._actionId = actionId;
        evt._ge = grndConcept;
        evt._cmapComp = cmapCompInFocus;

        try
        {
            _core.postModuleEvt(evt);
        }
        catch(Exception e)
        {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
            e.printStackTrace();
        }

        return grndConcept;
    }
}

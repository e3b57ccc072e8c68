package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.util.CMapComponent;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * CMapEditMod is the module encapsulating the
 * methods and logic for editing Concept Maps.
 */

public class CMapEditMod 
implements Module {

    protected Core _core;
    protected I18N _i18N;

    /**
     * Used as the event source and module reference from the inner runnable.
     */
    protected Module _thisMod = this;


    protected ObjectId _actionId = null;

	
	/**
	 * Lets the user edit the styles of all selected entities in one dialog. A repaint is posted
	 * even when the dialog is cancelled.
	 */
	public void editEntityStyles(CMapComponent cmapComp, CoreWnd cWnd) {
	    Enumeration eSelGEs;

	    eSelGEs = cmapComp.getSelectedGraphicalEntitys();

	    Vector vSelectedGEs = new Vector(10);

	    while (eSelGEs.hasMoreElements())
	        vSelectedGEs.addElement((GraphicalEntity) eSelGEs.nextElement());

	    CMapEditStylesDLG esDLG;
	    esDLG = new CMapEditStylesDLG(cWnd, "Editing Styles", true);
	    esDLG.setGraphicalEntities(vSelectedGEs);
	    esDLG.setVisible(true);

	    // Style changes are applied only when the dialog was confirmed.
	    if (esDLG.bOk) {

	        StyleSheet sTmp;
	        GraphicalEntity ge;

	        for (int i = 0; i < vSelectedGEs.size(); i++) {
	            ge = (GraphicalEntity) vSelectedGEs.elementAt(i);
	            sTmp = ge.getStyleSheet();

	            // An entity without a style sheet gets a new one, which is then set on it at line
	            // 115.
	            if (sTmp == null) sTmp = new StyleSheet();

	            // _keys and _values are parallel arrays, indexed together.
	            for (int ii = 0; ii < esDLG._keys.length; ii++) {
	                // Size keys also resize the node, but only for the matching node kind. A bad
	                // value for one key is printed and the loop goes on.
	                try {
	                    // Set the height & width
	                    if (esDLG._keys[ii].equalsIgnoreCase("nlk.base.graphicalconcept.height") &&
	                        ge instanceof GraphicalConcept)
	                        ((GraphicalNode) ge).setHeight(((Integer) esDLG._values[ii]).intValue());
	                    else
	                        if (esDLG._keys[ii].equalsIgnoreCase("nlk.base.graphicalconcept.width") &&
	                            ge instanceof GraphicalConcept)
	                            ((GraphicalNode) ge).setWidth(((Integer) esDLG._values[ii]).intValue());
	                        else
	                            if (esDLG._keys[ii].equalsIgnoreCase("nlk.base.graphicallinkingphrase.height") &&
	                                ge instanceof GraphicalLinkingPhrase)
	                                ((GraphicalNode) ge).setHeight(((Integer) esDLG._values[ii]).intValue());
	                            else
	                                if (esDLG._keys[ii].equalsIgnoreCase("nlk.base.graphicallinkingphrase.width") &&
	                                    ge instanceof GraphicalLinkingPhrase)
	                                    ((GraphicalNode) ge).setWidth(((Integer) esDLG._values[ii]).intValue());
	                } catch (Exception clE) {
	                    System.out.println("Exception: in CMapEditMod::editEntityStyles()");
	                    clE.printStackTrace();
	                }

	                // A null value is never stored, so this loop only adds or overwrites keys and
	                // never removes one.
	                if (esDLG._values[ii] != null) {
	                    sTmp.put(esDLG._keys[ii], esDLG._values[ii]);
	                }
	            }

	            ge.setStyleSheet(sTmp);
	        }
	    }

	    esDLG.dispose();

	    CMapRepaintAllEntitiesEvt evt = new CMapRepaintAllEntitiesEvt(this);
	    evt._cmapComp = cmapComp;
	    try {
	        _core.postModuleEvt(evt);
	    } catch (Exception e) {
	        System.out.println("stack trace in CMapEditMod::editEntityStyles");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * This returns at once. The exchange runs on its own thread because it blocks waiting for
	 * replies.
	 */
	public void editNodeResources(CMapComponent cmapComp, GraphicalNode gn) {
    	(new Thread(new editNodeResourcesRunnable(cmapComp, gn), "CMapEditMod-EditNodeResources")).start();
	}

	/** Runs the resource editing exchange on its own thread, since it blocks while waiting for replies **/
	public class editNodeResourcesRunnable
	implements Runnable {

    	protected CMapComponent _cmc;
    	protected GraphicalNode _gn;
	    public editNodeResourcesRunnable(CMapComponent cmapComp, GraphicalNode gn) {
	        _cmc = cmapComp;
	        _gn = gn;
	    }

	    public void run() {
	        CMapComponent cmapComp = this._cmc;
	        GraphicalNode gn = this._gn;
	        ResourceInfo ri = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	        ObjectId serverId = ri.getCachedServerId();
	        ObjectId projectId = ri.getCachedProjectId();
	
	        // Every graphical rep looked up in this run belongs to this container id.
	        ObjectId gcId = gn.getGraphicalContainerId();

	        // Hashtables that hold the preexisting ResourceGroups and ResourceLinks,
	        // used to find the ones that were removed
	        Hashtable htGraphicalResourceGroups = new Hashtable();
	        Hashtable htResourceLinks = new Hashtable();
	        Vector vLinkEntries = new Vector();
	        ResourceGroup resourceGroup;
	        GraphicalResourceGroup groupRep;
	        Enumeration eRefs = gn.getNodeRef().getAllResourceGroupRefs();

	        try {
	            while (eRefs.hasMoreElements()) {
	                resourceGroup = (ResourceGroup) eRefs.nextElement();
	                groupRep = (GraphicalResourceGroup) resourceGroup.getGraphicalRepRef(gcId);
	                // Groups are keyed by icon name, and identities name their group by the same
	                // string (ident._rgStr).
	                htGraphicalResourceGroups.put(groupRep.getIconName(), groupRep);
	
	                Enumeration eRLs = resourceGroup.getAllResourceLinkRefs();
	                while (eRLs.hasMoreElements()) {
	                    ResourceLink resourceLink = (ResourceLink) eRLs.nextElement();
	
	                    GraphicalResourceLink rep = (GraphicalResourceLink)
	                        resourceLink.getGraphicalRepRef(gcId);
	
	                    ObjectId oid = resourceLink.getId();
	                    ObjectId oidGe = rep.getId();
	                    htResourceLinks.put(oid.toString(), resourceLink);
	
	                    // The chooser gets copies, not the live links. Each copy and its graphical
	                    // rep are reset to the original ids so the reply at line 299 can be
	                    // matched back by id.
	                    ResourceLink copy = (ResourceLink) resourceLink.copyForGUICutCopyPaste(new Hashtable());
	                    copy.setIdToNewId(oid);
	                    copy.setResourceGroupRef(resourceGroup);
	                    copy.updateTransients();
	                    GraphicalResourceLink grl = (GraphicalResourceLink) copy.getGraphicalRepRef(gcId);
	                    grl.setIdToNewId(oidGe);
	                    grl.setGraphicalResourceGroupRef(groupRep);
	
	                    vLinkEntries.addElement(new LinkEntry(copy, groupRep.getIconName()));
	                }
	            }

				AddResourcesEvt e = new AddResourcesEvt(_thisMod, vLinkEntries, serverId, projectId, true, true, true, cmapComp.getContainingCoreWnd());
				// CRLF is replaced first so it becomes one space rather than two. For example,
				// "A\r\nB" becomes "A B" for the dialog title.
				String lbl = this._gn.getNodeLabel().replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\r", " ");
				String[] formats = new String[1];
				formats[0] = lbl;
				e._title = _i18N.getString("AddEditResourceLinks_Title", formats);

				EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
	            es.addEventToPost(e);
	            es.addExpectedReplyEvent(new AddResourcesRepEvt());
	            es.setNrExpectedReplies(1);
	            es.setTimeout(-1);
	            es.go(0L, 17);

	            AddResourcesRepEvt ae = (AddResourcesRepEvt) es.getReplyEvent();
	            // A null list posts no events, so the node's groups and links are left unchanged.
	            if (ae._resourceIdentities != null) {
	                Hashtable htResourceGroups = new Hashtable();
	                Enumeration E;
	                ResourceIdentity ident;
	                ResourceGroup rg;
	                GraphicalResourceGroup grg;
	                ResourceLink resourceLink;

	                CMapAddResourceGroupEvt arge;
	                CMapDeleteResourceGroupEvt dge;

	                CMapAddResourceLinkEvt arle;
	                CMapDeleteResourceLinkEvt drle;

		            // One action id is shared by every add and delete event posted for this edit,
		            // so the whole edit carries a single id.
		            ObjectId actionID = new ObjectId();

	                // For each identity, find or create its group, then add or replace its link
	                for (int i = 0; i < ae._resourceIdentities.size(); i++) {
	                    ident = (ResourceIdentity) ae._resourceIdentities.elementAt(i);

	                    // find the group, or create it and store it
	                    grg = (GraphicalResourceGroup) htResourceGroups.get(ident._rgStr);
	                    if (grg == null) {
	
	                        // this resource group hasn't been handled yet; reuse a preexisting one if there is one
	                        grg = (GraphicalResourceGroup) htGraphicalResourceGroups.remove(ident._rgStr);
	                        if (grg != null) {

	                            htResourceGroups.put(grg.getIconName(), grg);
	                        } else {
		                        rg = new ResourceGroup();
		                        rg.setNodeRef(gn.getNodeRef());
	
		                        grg = new GraphicalResourceGroup(rg, gn);
		                        grg.setIconName(ident._rgStr);
		                        rg.addGraphicalRepRef(gn.getGraphicalConceptMapRef(), grg);
	
		                        // Add the graphicalResourceGroup to the cMapComp
		                        arge = new CMapAddResourceGroupEvt(_thisMod);
		                        arge._actionId = actionID;
		                        // New groups are always posted as transient. A link's transient
		                        // flag instead depends on its MIME type being registered.
		                        arge._bTransient = true;
		                        arge._cmapComp = cmapComp;
		                        arge._ge = grg;
		                        try {
		                            _core.postModuleEvt(arge);
		                        } catch (Exception clE) {
		                            System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
		                            clE.printStackTrace();
		                        }
		                        // Temporarily store the graphicalResourceGroup for reference below
		                        htResourceGroups.put(grg.getIconName(), grg);
                            }
	                    }

	                    // An entry with no link must carry resource info. Otherwise the exception
	                    // is caught at the outer handler and the remaining identities are skipped,
	                    // while events already posted stay posted.
	                    if (ident._link == null) {
	                        if (ident._resourceInfo == null)
	                            throw new NullPointerException("ident._link && ident._resourceInfo!");
	
	                        ResourceInfo ri2 = ident._resourceInfo;
	
	                        ResourceReference rr = new ResourceReference(
	                            ri2.getCachedServerId(), ri2.getCachedProjectId(), ri2.getResourceId());
	
	                        GetFolderPathToResourceEvt gfptre = new GetFolderPathToResourceEvt(
	                            _thisMod,
	                            ri2.getCachedServerId(),
	                            ri2.getCachedProjectId(),
	                            ri2.getResourceId(),
	                            "guest",
	                            "guest"
	                        );
	
	                        // The same synchronizer is reused for the folder path request, so its
	                        // earlier setup is cleared first.
	                        es.reset();
	
	                        es.addEventToPost(gfptre);
	                        es.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
	                        es.setNrExpectedReplies(1);
	                        es.setTimeout(-1);
	                        es.go(0L, 17);
	
	                        GetFolderPathToResourceRepEvt gfptrere = ((GetFolderPathToResourceRepEvt) es.getReplyEvent());
	
	                        // A failed folder lookup is only printed. The link is still built with
	                        // whatever folder path came back.
	                        if (gfptrere._exception != null)
	                            gfptrere._exception.printStackTrace();
	
	                        ident._link = new ResourceLink(rr,
	                            ident._label, ri2.getResourceDescription(), ri2.getResourceName(),
	                            ri2.getResourceMIMETypeRef(), gfptrere._folderPath);
	                    }

	                    // look up a preexisting link with the same id
	                    resourceLink = ident._link;
	                    // Entries built from the preexisting links keep their original ids, so
	                    // this lookup matches them back. A link whose id is not among the
	                    // preexisting ones takes the else branch and is added as new.
	                    if ((resourceLink = (ResourceLink) htResourceLinks.get((String) resourceLink.getId().toString())) != null) {

	                        // the link is still there, so it isn't deleted below
	                        htResourceLinks.remove(resourceLink.getId().toString());

	                        // cases where we need to delete the old and add new
	                        if (!((GraphicalResourceGroup)resourceLink.getResourceGroupRef().
	                                getGraphicalRepRef(gcId)).getIconName().equals(ident._rgStr) ||
	                            !resourceLink.getResourceName().equals(ident._link.getResourceName()) ||
	                            !resourceLink.getResourceDescription().equals(ident._link.getResourceDescription())) {

	                            // set up the new one
	                            ident._link.setResourceGroupRef(grg.getResourceGroupRef());
	                            // The replacement gets a fresh id, and its graphical rep id is
	                            // derived from it. For example, a link id X gives the rep id
	                            // "ge:X".
	                            ident._link.setIdToNewId(new ObjectId());

	                            GraphicalResourceLink grl = (GraphicalResourceLink) ident._link.getGraphicalRepRef(gcId);
	                            grl.setIdToNewId(new ObjectId("ge:" + ident._link.getId().toString()));

	                            // Add the ResourceLink to the cMapComponent
	                            arle = new CMapAddResourceLinkEvt(_thisMod);
	                            arle._actionId = actionID;
	                            arle._bTransient = isRegisteredTransientResourceLinkMT(ident._link.getCachedResourceMIMEType());
	                            arle._cmapComp = cmapComp;
	                            arle._ge = grl;
	                            try {
	                                _core.postModuleEvt(arle);
	                            } catch (Exception clE) {
	                                clE.printStackTrace();
	                            }
	
	                            // delete the old one
	                            drle = new CMapDeleteResourceLinkEvt(_thisMod);
	                            drle._actionId = actionID;
	                            drle._cmapComp = cmapComp;
	                            drle._ge = resourceLink.getGraphicalRepRef(gcId);
	                            try {
	                                _core.postModuleEvt(drle);
	                            } catch (Exception clE) {
	                                clE.printStackTrace();
	                            }
	                        }
	                    } else {
	                        ident._link.setResourceGroupRef(grg.getResourceGroupRef());

	                        // The MIME type comes from the resource info when there is one, and
	                        // otherwise from the link's cached type.
	                        MIMEType mt;
	                        if (ident._resourceInfo == null)
	                            mt = ident._link.getCachedResourceMIMEType();
	                        else
	                            mt = ident._resourceInfo.getResourceMIMETypeRef();
	                        GraphicalResourceLink grl = new GraphicalResourceLink(ident._link, mt);
	                        grl.setGraphicalResourceGroupRef(grg);

	                        // Add the ResourceLink to the cMapComponent
	                        arle = new CMapAddResourceLinkEvt(_thisMod);
	                        arle._actionId = actionID;
	                        arle._bTransient = isRegisteredTransientResourceLinkMT(ident._link.getCachedResourceMIMEType());
	                        arle._cmapComp = cmapComp;
	                        arle._ge = grl;
	                        try {
	                            _core.postModuleEvt(arle);
	                        } catch (Exception clE) {
	                            clE.printStackTrace();
	                        }
	                    }
	                }

	                // lastly, delete any of the unused resourceLinks
	                E = htResourceLinks.elements();
	                while (E.hasMoreElements()) {
	                    resourceLink = (ResourceLink) E.nextElement();

	                    drle = new CMapDeleteResourceLinkEvt(_thisMod);
	                    drle._actionId = actionID;
	                    drle._cmapComp = cmapComp;
	                    drle._ge = resourceLink.getGraphicalRepRef(gcId);
	                    try {
	                        _core.postModuleEvt(drle);
	                    } catch (Exception clE) {
	                        clE.printStackTrace();
	                    }
	                }

	                // remove the preexisting resource groups that are no longer used
	                E = htGraphicalResourceGroups.elements();
	                while(E.hasMoreElements()) {
	                    grg = (GraphicalResourceGroup) E.nextElement();
	    
	                    dge = new CMapDeleteResourceGroupEvt(_thisMod);
	                    dge._actionId = actionID;
	                    dge._cmapComp = cmapComp;
	                    dge._ge = grg;
	                    try {
	                        _core.postModuleEvt(dge);
	                    } catch (Exception clE) {
	                        clE.printStackTrace();
	                    }
	                }
	            }
	        } catch (Exception re) {
	            re.printStackTrace();
	        }
	    }
	}


	/**
	 * Holds lowercased MIME type strings whose resource links are added as transient.
	 */
	protected Vector _vRegisteredTransientResourceLinkMTs = new Vector(11);

	/**
	 * Registered types are stored lowercased, so the match ignores case. A null type throws.
	 */
	public boolean isRegisteredTransientResourceLinkMT(MIMEType mt) {
	    if (_vRegisteredTransientResourceLinkMTs.contains(mt.toString().toLowerCase()))
	        return true;
	    return false;
	}
	public void hndlRegisterTransResLnkMT(CMapRegisterTransResLnkMTEvt evt) {
	    if (evt._mt != null) {
	        // Duplicates are ignored, case-insensitively.
	        if (!_vRegisteredTransientResourceLinkMTs.contains(evt._mt.toString().toLowerCase())) {
	            _vRegisteredTransientResourceLinkMTs.add(evt._mt.toString().toLowerCase());
	            System.out.println("***>>> Registered New Trans RL MT: " + evt._mt.toString().toLowerCase());
	        }
	    }
	}


	/**
	 * Handles a drop that merges the dragged nodes into the drop target. Concepts merge only with
	 * concepts, and linking phrases only with linking phrases.
	 */
	public void handleCMapDroppedEntityEvt(CMapDroppedEntityEvt evt) {
	    // Only a drop onto a node with shift and ctrl/meta held, and alt not held, is a merge.
	    if (!(evt._geDropTarget instanceof GraphicalNode) ||
	        evt._mevt == null ||
	        evt._mevt.isShiftDown() == false ||
	        evt._mevt.isAltDown() ||
	        (evt._mevt.isControlDown() == false &&
	         evt._mevt.isMetaDown() == false)) return;


	    // step 1 - merge the nodes
	    Vector vNodesToMerge = new Vector(1);
	    // The drop target is always the first element, followed by the dragged nodes of the same
	    // kind.
	    vNodesToMerge.add(evt._geDropTarget);
	    String nodeName, existingLabel = ((GraphicalNode) evt._geDropTarget).getNodeLabel();
	    boolean bConcepts, bDeleteLabel;

	    // "????" serves as the placeholder label. nodeName keeps it until a dragged node supplies
	    // another label.
	    nodeName = "????";
	    bConcepts = (evt._geDropTarget instanceof GraphicalConcept);
	    GraphicalEntity ge = null;

	    if (evt instanceof CMapDroppedVectorOfEntitiesEvt) {
	        Enumeration e = ((CMapDroppedVectorOfEntitiesEvt) evt)._vEntities.elements();
	        while (e.hasMoreElements()) {
	            ge = (GraphicalEntity) e.nextElement();

	            if (ge instanceof GraphicalNode &&
	                (bConcepts && ge instanceof GraphicalConcept ||
	                 !(bConcepts) && ge instanceof GraphicalLinkingPhrase)) {

	                // The first dragged node whose label is not "????" supplies the name, and
	                // later labels are ignored.
	                if (nodeName.equals("????")) nodeName = ((GraphicalNode) ge).getNodeLabel();
	                vNodesToMerge.add(ge);
	            }
	        }
	    } else {
	        if (evt._ge != null &&
	            evt._ge instanceof GraphicalNode &&
	            (bConcepts && evt._ge instanceof GraphicalConcept ||
	             !(bConcepts) && evt._ge instanceof GraphicalLinkingPhrase)) {

	            vNodesToMerge.add(evt._ge);
	            if (nodeName.equals("????")) nodeName = ((GraphicalNode) evt._ge).getNodeLabel();
	        }
	    }

	    // do the merge
	    if (vNodesToMerge.size() > 1) {
	        CMapMergeNodesEvt mne = new CMapMergeNodesEvt(this);

	        // The merge and any relabel reuse the drop's action id.
	        mne._actionId = evt._actionId;
	        mne._cmapComp = evt._cmapComp;
	        mne._ge = evt._geDropTarget;
	        mne._vNodesToMerge = vNodesToMerge;

	        try {
	            _core.postModuleEvt(mne);
	        } catch (Exception clE) {
	            clE.printStackTrace();
	        }

	        // step 2 - are we replacing the '????' label?
	        bDeleteLabel = false;
	        // The target is relabelled only if it still has the placeholder label and a dragged
	        // node had a real one.
	        if (existingLabel.equals("????") && !nodeName.equals("????")) bDeleteLabel = true;

	        if (bDeleteLabel) {
	            // step 3, if necessary modify the label
	            CMapModifyEntityTextEvt me = null;
	            if (bConcepts) me = new CMapModifyConceptTextEvt(this);
	            else me = new CMapModifyLinkingPhraseTextEvt(this);
	            me._actionId = evt._actionId;
	            me._cmapComp = evt._cmapComp;
	            me._ge = evt._geDropTarget;
	            me._text = nodeName;

	            try {
	                _core.postModuleEvt(me);
	            } catch (Exception clE) {
	                clE.printStackTrace();
	            }
	        }
	    }
	}

	// Debug output of the node's resource groups and their links
	public void printNodeResourceGrps(GraphicalNode gn) {
	    // Groups and links are numbered from 1 in the output.
	    int a = 1, b;
	    Enumeration eResG = gn.getNodeRef().getResourceGroupRefs();
	    ResourceGroup resGroup;
	    ResourceLink resLink;
	    Enumeration eRL;

	    while (eResG.hasMoreElements()) {
	        resGroup = (ResourceGroup) eResG.nextElement();
	        System.out.println("   " + a + " - " + resGroup);
	        a++;
	        eRL = resGroup.getResourceLinkRefs();

	        b = 1;

	        while (eRL.hasMoreElements()) {
	            resLink = (ResourceLink) eRL.nextElement();
	            System.out.println("       rl " + b + " - [" + resLink.getResourceName() + "] " + resLink);
	            b++;
	        }
	    }
	}
}

package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.Color;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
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
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

public class CMapEditMod implements Module {
  protected Core _core;
  protected Module _thisMod = this;
  protected I18N _i18N;

  /**
   * Handles resources dropped on a map element. A single image may become the map background, a
   * clip-art concept or a node background. Anything else becomes resource links grouped under the
   * target node.
   */
  public void handleCMapAddResourcesEvt(BaseEvt be) throws Exception {
    CMapAddResourcesEvt evt = (CMapAddResourcesEvt)be;

    boolean bBackgroundCapable = false;
    MIMEType mType = null;
    MIMEType altMType = null;
    ResourceInfo ri = null;
    // Image checks run only for exactly one entry on a map or node. With several entries, ri and
    // OtherInfo stay null and the drop goes straight to the attachment path.
    if ( (evt._folderEntries.size() == 1) && ((evt._ge instanceof GraphicalConceptMap) || (evt._ge instanceof GraphicalNode)) )
    {
      try {
        FolderEntry fe = (FolderEntry)evt._folderEntries.firstElement();
        if ( fe instanceof FileSystemEntry )
        {
          mType = MIMETypeFileInfoMapper.getMIMEType(((FileSystemEntry)fe).getFileRepresentation());
          String filename = ((FileSystemEntry)fe).getFileRepresentation().getPath();
          ri = new ResourceInfo("background Image", filename, "background image", "guest", "guest", mType);
          ri.setLocale(evt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getLocale());
        } else if ( fe instanceof ViewEntry )
        {
          ri = ((ViewEntry)fe).getResourceInfo();
          mType = ri.getResourceMIMETypeRef();
          // For an alias, the target's MIME type is kept apart, so an alias to an image still
          // counts as background-capable.
          if ( (mType != null) && (mType.getMajorType().equals("x-nlk-alias")) )
            altMType = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
        } else if ( fe instanceof LinkEntry )
        {
          LinkEntry le = (LinkEntry)fe;
          mType = le.getResourceLink().getCachedResourceMIMEType();
          ri = new ResourceInfo(le.getResourceLink().getCachedResourceName(),
                                le.getResourceLink().getResourceDescription(),
                                "guest",
                                "guest",
                                mType);
          ri.setNewResourceId(le.getResourceLink().getResourceReferenceRef().getResourceId());
          ri.cacheProjectId(le.getResourceLink().getResourceReferenceRef().getProjectId());
          ri.cacheProjectId(le.getResourceLink().getResourceReferenceRef().getServerId());
        }
        if ( ((mType != null) && (mType.getMajorType().equalsIgnoreCase("image"))) ||
             ((altMType != null) && (altMType.getMajorType().equalsIgnoreCase("image"))) )
        {
          bBackgroundCapable = true;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    String OtherInfo = null;
    if ( ri != null )
    {
      // Alias entries read the target's other-type info, to match the altMType test above.
      if ( altMType != null ) {
        OtherInfo = (String)ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
      } else {
        OtherInfo = ri.getResourceOtherTypeInfo();
      }
    }

    ObjectId actionId = null;

/////////////////////// ADDING IMAGE AS BACKGROUND ////////////////////

    if ( (bBackgroundCapable == true) && (evt._ge instanceof GraphicalConceptMap) )
    {
      // clip art dropped on the map becomes a new borderless concept showing the image
      if ( (OtherInfo != null) && (-1 != OtherInfo.indexOf("CLIP_ART")) ) {
        ExtIcon clipArtEIcon = getImage(ri);
        if ( (clipArtEIcon != null) && clipArtEIcon.isImageSupportedByJava() ) {
          ExtColor transparentColor = new ExtColor(Color.white);
          transparentColor.setTransparent(true);
          StyleSheet conceptStyles = new StyleSheet();
          conceptStyles.put("nlk.base.graphicalconcept.background.bitmap", clipArtEIcon);
          conceptStyles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(3));
          conceptStyles.put("nlk.base.graphicalconcept.background.color", transparentColor);
          conceptStyles.put("nlk.base.graphicalconcept.line.color", transparentColor);
          conceptStyles.put("nlk.base.graphicalconcept.insets", new ExtInsets(0, 0, 0, 0));
          conceptStyles.put("nlk.base.graphicalconcept.border.shape", new Integer(1));
          // A drop without a point places the concept at 200,200.
          Point conceptPt = evt._pt == null ? new Point(200, 200) : evt._pt;
          ObjectId conceptId = new ObjectId();
          // The concept gets an empty label and takes the icon's size, so a 64 x 48 image gives a
          // 64 x 48 concept.
          createGraphicalConcept(evt._cmc, "", conceptPt, conceptId, conceptStyles, clipArtEIcon.getIconWidth(), clipArtEIcon.getIconHeight());
          return;
        }
        // Clip art that cannot be loaded or shown stops here with a message. It never falls
        // through to the background or attachment paths.
        CoreOptionPane.showMessage(evt._cmc.getContainingCoreWnd(), _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"), _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"), 1) ;
        return;
      }

      if ( ((OtherInfo == null) || (-1 == OtherInfo.indexOf("CLIP_ART"))) && (evt._ge instanceof GraphicalConceptMap)) {
        try
        {
          ExtIcon backgroundBitmapEIcon = getImage(ri);
          if ( (backgroundBitmapEIcon == null) || (backgroundBitmapEIcon.isImageSupportedByJava() == false) ) {
                  CoreOptionPane.showMessage(evt._cmc.getContainingCoreWnd(), _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"), _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"), 1) ;
            return;
          }
          // Images wider than 1024 or taller than 768 are offered for resizing. A null from
          // AskUserToResize means the user declined, so the map is left unchanged.
          if ( (backgroundBitmapEIcon.getIconWidth() > 1024) || (backgroundBitmapEIcon.getIconHeight() > 768) ) {
            System.out.println("*****************************************************************\n***  Background to large for map: " + backgroundBitmapEIcon.getIconWidth() + " x " + backgroundBitmapEIcon.getIconHeight() + "\n*****************************************************************");
            backgroundBitmapEIcon = AskUserToResize(evt._cmc.getContainingCoreWnd(), backgroundBitmapEIcon, true);
            if ( backgroundBitmapEIcon == null ) {
              return;
            }
          }
          actionId = new ObjectId();

          // The element's own sheet is preferred, with the map's sheet as fallback, for the
          // draw-mode lookup below.
          StyleSheet modelStyles = evt._ge.getStyleSheet();
          if ( modelStyles == null )
            modelStyles = evt._cmc.getGraphicalConceptMapRef().getStyleSheet();

          CMapAddStylesEvt esEvt = new CMapAddStylesEvt(_thisMod);
          esEvt._cmapComp = evt._cmc;
          esEvt._actionId = actionId;
          esEvt._ge = evt._ge;

          esEvt._styles = new StyleSheet();

          esEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap", backgroundBitmapEIcon);

          // The far corner comes from the stored top-left corner of the map's sheet, and a missing
          // corner counts as 0. For example, x1 = 50 with a 400-pixel-wide image gives x2 = 450.
          Integer X1posInt = (Integer)(evt._cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1"));
          int X1pos = X1posInt != null? X1posInt.intValue(): 0;
          Integer Y1posInt = (Integer)(evt._cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1"));
          int Y1pos = Y1posInt != null? Y1posInt.intValue(): 0;

          esEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(X1pos + backgroundBitmapEIcon.getIconWidth()));
          esEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(Y1pos + backgroundBitmapEIcon.getIconHeight()));
          Integer drawModeInt = (Integer)modelStyles.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
          // Only an unset draw mode or mode 1 is replaced, so any other mode already chosen is
          // kept.
          if ( (drawModeInt == null) || (drawModeInt.intValue() == 1) ) {
            esEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(2));
          }

          try {
            _core.postModuleEvt(esEvt);
          } catch (Exception e) {
            System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
            e.printStackTrace();
          }
          // Returns even when posting fails, so a map background drop never also becomes an
          // attachment. An exception before posting lands in the catch below and falls through.
          return;
        } catch ( Exception e ) {
          e.printStackTrace();
        }
      }
    }

/////////////////////// ADDING ATTACHMENT ///////////////////////////////////
    EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
    AddResourcesRepEvt rep = null;
    // Clip art that reaches this point skips the add-resources dialog and is handled as a
    // background request for the target.
    if ( (OtherInfo != null) && (-1 != OtherInfo.indexOf("CLIP_ART")) ) {
      rep = new AddResourcesRepEvt();
      rep._UseAsBackground = true;
    } else {
      ResourceInfo mapInfoRef = evt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
      AddResourcesEvt aEvt = new AddResourcesEvt(_thisMod,
                                                 evt._folderEntries,
                                                 mapInfoRef.getCachedServerId(),
                                                 mapInfoRef.getCachedProjectId(),
                                                 false,
                                                 true,
                                                 false,
                                                 evt._cmc.getContainingCoreWnd());
      aEvt._bBackgroundCapable = bBackgroundCapable;
      String nodeLabel = "";
      if ( evt._ge instanceof GraphicalNode ) {
        nodeLabel = ((GraphicalNode)evt._ge).getNodeLabel();
      } else if ( evt._ge instanceof GraphicalResourceGroup ) {
        nodeLabel = ((GraphicalResourceGroup)evt._ge).getGraphicalNodeRef().getNodeLabel();
      } else if ( evt._ge instanceof GraphicalConceptMap ) {
        return;
      } else {
        return;
      }

      // replace any embedded carriage returns or newlines with spaces
      nodeLabel = nodeLabel.replaceAll("\r\n", " ");
      nodeLabel = nodeLabel.replaceAll("\n", " ");
      nodeLabel = nodeLabel.replaceAll("\r", " ");

      if ( evt._folderEntries.size() == 1 ) {
        aEvt._title = _i18N.getString("AddingResourceLink_Title", new String[] {nodeLabel});
      } else {
        aEvt._title = _i18N.getString("AddingResourceLinks_Title", new String[] {nodeLabel});
      }

      // Blocks until the dialog sends its one reply. That reply decides between background use and
      // linking.
      es.addEventToPost(aEvt);
      es.addExpectedReplyEvent(new AddResourcesRepEvt());
      es.setNrExpectedReplies(1);
      es.setTimeout(-1);
      es.go(0L, 17);

      rep = (AddResourcesRepEvt) es.getReplyEvent();
    }

    if ( rep._UseAsBackground == true ) {
      try
      {
        ExtIcon backgroundBitmapEIcon = getImage(ri);
        if ( (backgroundBitmapEIcon == null) || (backgroundBitmapEIcon.isImageSupportedByJava() == false) ) {
                CoreOptionPane.showMessage(evt._cmc.getContainingCoreWnd(), _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"), _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"), 1) ;
          return;
        }
        // Clip art keeps its size. Other images larger than 128 in either dimension are offered
        // for resizing, and declining leaves the node unchanged.
        if (OtherInfo == null || -1 == OtherInfo.indexOf("CLIP_ART") ) {
          if ( (backgroundBitmapEIcon.getIconWidth() > 128) || (backgroundBitmapEIcon.getIconHeight() > 128) ) {
            System.out.println("*****************************************************************\n***  Background to large for node: " + backgroundBitmapEIcon.getIconWidth() + " x " + backgroundBitmapEIcon.getIconHeight() + "\n*****************************************************************");
            backgroundBitmapEIcon = AskUserToResize(evt._cmc.getContainingCoreWnd(), backgroundBitmapEIcon, false);
            if ( backgroundBitmapEIcon == null ) {
              return;
            }
          }
        }
        if (actionId == null)
          actionId = new ObjectId();

        StyleSheet modelStyles = evt._ge.getStyleSheet();
        if ( modelStyles == null )
          modelStyles = evt._cmc.getGraphicalConceptMapRef().getStyleSheet();

        CMapAddStylesEvt esEvt = new CMapAddStylesEvt(_thisMod);
        esEvt._cmapComp = evt._cmc;
        esEvt._actionId = actionId;
        esEvt._ge = evt._ge;

        esEvt._styles = new StyleSheet();
        // Only concepts and linking phrases take a node background. Any other target prints a
        // message and returns without posting.
        if ( (evt._ge instanceof GraphicalConcept) ) {
          esEvt._styles.put("nlk.base.graphicalconcept.background.bitmap", backgroundBitmapEIcon);
          Integer drawModeInt = (Integer)modelStyles.get("nlk.base.graphicalconcept.background.bitmap.draw_mode");
          if ( (drawModeInt == null) || (drawModeInt.intValue() == 1) ) {
            esEvt._styles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
          }
        } else if ( (evt._ge instanceof GraphicalLinkingPhrase) ) {
          esEvt._styles.put("nlk.base.graphicallinkingphrase.background.bitmap", backgroundBitmapEIcon);
          Integer drawModeInt = (Integer)modelStyles.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
          if ( (drawModeInt == null) || (drawModeInt.intValue() == 1) ) {
            esEvt._styles.put("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode", new Integer(5));
          }
        } else {
          System.out.println("***>>> Unable to place the background image. Drop was not on a know Node type.");
          return;
        }

        try {
          _core.postModuleEvt(esEvt);
        } catch (Exception e) {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
        // The background path always returns, so an image used as a background is never also
        // linked.
        return;
      } catch ( Exception e ) {
        e.printStackTrace();
        return;
      }
    }

    if ( (rep._resourceIdentities != null) && (rep._resourceIdentities.size() > 0) )
    {
      if ( evt._ge instanceof GraphicalResourceGroup )
      {
        // A drop on a resource group attaches to the node that owns the group.
        evt._ge = ((GraphicalResourceGroup)evt._ge).getGraphicalNodeRef();
      }
      if ( evt._ge instanceof GraphicalNode )
      {
        GraphicalNode gNode = (GraphicalNode)evt._ge;
        ObjectId containerId = gNode.getGraphicalContainerId();

        // These are the node's existing groups in this container, keyed by icon name. Each
        // resource picks its group by ident._rgStr, and new groups are added here so later
        // resources with the same name reuse them.
        Hashtable graphicalResourceGroups = new Hashtable(5);
        ResourceGroup rg;
        GraphicalResourceGroup grg;
        Enumeration enum2 = gNode.getNodeRef().getAllResourceGroupRefs();
        while ( enum2.hasMoreElements() )
        {
          rg = (ResourceGroup)enum2.nextElement();
          try
          {
            grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(containerId);
            graphicalResourceGroups.put(grg.getIconName(), grg);
          } catch ( Exception e ) {
            e.printStackTrace();
          }
        }

        boolean bLinkShouldBeTransient = false;
        ResourceLink resourceLink = null;
        // One action id is shared by every group and link event from this drop.
        if (actionId == null) {
          actionId = new ObjectId();
        }
        for ( int index = 0; index < rep._resourceIdentities.size(); index++ ) {
          ResourceIdentity ident = (ResourceIdentity)rep._resourceIdentities.elementAt(index);
          resourceLink = ident._link;
          // A resource chosen without a link gets one built from its info and folder path. If both
          // link and info are null, the exception ends the loop, and items already posted stay
          // posted.
          if ( resourceLink == null ) {
              if ( ident._resourceInfo == null ) {
                throw new NullPointerException("ident._link && ident._resourceInfo!");
              } else {
                ri = ident._resourceInfo;
                ResourceReference rRef = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());

                GetFolderPathToResourceEvt gEvt = new GetFolderPathToResourceEvt(_thisMod,
                                                                   ri.getCachedServerId(),
                                                                   ri.getCachedProjectId(),
                                                                   ri.getResourceId(),
                                                                   "guest",
                                                                   "guest");
                es.reset();
                es.addEventToPost(gEvt);
                es.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
                es.setNrExpectedReplies(1);
                es.setTimeout(-1);
                es.go(0L, 17);
                GetFolderPathToResourceRepEvt gRep = (GetFolderPathToResourceRepEvt) es.getReplyEvent();
                // A failed folder-path lookup is only printed. The link is still built with
                // whatever _folderPath the reply holds.
                if ( gRep._exception != null ) {
                  gRep._exception.printStackTrace();
                }

                MIMEType mt = ri.getResourceMIMETypeRef();
                // Alias resources are linked with their target's MIME type.
                if (mt.getMajorType().equals("x-nlk-alias"))
                  mt = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                resourceLink = new ResourceLink(rRef,
                                                ident._label,
                                                ri.getResourceDescription(),
                                                ri.getResourceName(),
                                                mt,
                                                gRep._folderPath);
                // Stored back so the GraphicalResourceLink below can read the MIME type from
                // ident._link.
                ident._link = resourceLink;
              }
          }
          // Transience follows the link's MIME type and applies to both a new group and the link.
          bLinkShouldBeTransient = isRegisteredTransientResourceLinkMT(resourceLink.getCachedResourceMIMEType());
          GraphicalResourceGroup gResourceGroup = (GraphicalResourceGroup)graphicalResourceGroups.get(ident._rgStr);
          if ( gResourceGroup == null )
          {
            ResourceGroup resourceGroup = new ResourceGroup();
            resourceGroup.setNodeRef(gNode.getNodeRef());

            gResourceGroup = new GraphicalResourceGroup(resourceGroup, gNode);
            gResourceGroup.setIconName(ident._rgStr);
            resourceGroup.addGraphicalRepRef(gNode.getGraphicalConceptMapRef(), gResourceGroup);

            CMapAddResourceGroupEvt gtrEvt = new CMapAddResourceGroupEvt(_thisMod);
            gtrEvt._actionId = actionId;
            gtrEvt._bTransient = bLinkShouldBeTransient;
            gtrEvt._cmapComp = evt._cmc;
            gtrEvt._ge = gResourceGroup;
            try {
              _core.postModuleEvt(gtrEvt);
            } catch (Exception e) {
              System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
              e.printStackTrace();
            }
            // The new group is registered even if posting failed, so the lookup below always finds
            // a group for this name.
            graphicalResourceGroups.put(gResourceGroup.getIconName(), gResourceGroup);
          }
          gResourceGroup = (GraphicalResourceGroup)graphicalResourceGroups.get(ident._rgStr);
          resourceLink.setResourceGroupRef(gResourceGroup.getResourceGroupRef());
          GraphicalResourceLink grl =
            new GraphicalResourceLink(resourceLink,
                                      ident._link.getCachedResourceMIMEType());
          grl.setGraphicalResourceGroupRef(gResourceGroup);


          CMapAddResourceLinkEvt lEvt = new CMapAddResourceLinkEvt(_thisMod);
          lEvt._actionId = actionId;
          lEvt._bTransient = bLinkShouldBeTransient;
          lEvt._cmapComp = evt._cmc;
          lEvt._ge = grl;
          try {
            _core.postModuleEvt(lEvt);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        System.out.println("Not a gNode!!!");
      }
    }
  }

}

package nlk.cmap;

import core.base.Core;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import javax.swing.ImageIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;
import nlk.util.EmptyEnumeration;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.util.SysUtils;
import nlk.event.cmap.CMapEvt;
import core.event.MenuItemChosenEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.JFileChooser;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectReplyEvt;
import nlk.util.CMapSettings;
import nlk.util.ComponentToImageFile;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import java.util.Enumeration;
import java.util.Locale;
import javax.swing.SwingUtilities;
import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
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
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponentWndInterface;
import nlk.util.Cloner;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;
import nlk.util.nodeTextHandlers.TextDrawHandler;
import nlk.util.resourceChoosers.EditLinkDialog;
import core.base.BaseEvt;
import core.base.CoreDialog;
import core.util.EventSynchronizer;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import javax.swing.JLabel;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.util.IconMapper;
import nlk.util.JComponentVista;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;
import core.util.CoreOptionPane;
import java.awt.Color;
import java.util.Hashtable;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.util.resourceChoosers.ResourceIdentity;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.ImageEditorComponent;
import nlk.util.UserInfo;
import us.ihmc.util.ImageUtils;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import core.base.CorePopup;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JOptionPane;
import nlk.base.Concept;
import nlk.base.ExtPoint;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import java.io.ByteArrayInputStream;
import java.net.URL;
import nlk.base.AliasResource;
import java.awt.event.InputEvent;
import javax.swing.JScrollPane;
import nlk.base.Node;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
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
import nlk.event.cmap.CMapDroppedLinkingPhraseEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import core.exception.InvalidParameterXcp;
import javax.swing.JViewport;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import core.util.CoreProgressDialog;
import edu.uwf.exception.GenericXcp;
import nlk.exception.resio.ResioXcp;
import nlk.base.ResourceReader;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.LockToken;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.util.GeneralUtils;

/**
 * Implements the functionality for editing concept maps in a window.  Provides a number of popup types.
 *
 * <P>Declares the following popup types:</P>
 * <UL>
 * <LI><CODE>CMapWndConceptPopup</CODE>: For when a GraphicalConcept in the ConceptMap is selected</LI>
 * <LI><CODE>CMapWndConnectionPopup</CODE>: For when a GraphicalConnection in the ConceptMap is selected</LI>
 * <LI><CODE>CMapWndLinkingPhrasePopup</CODE>: For when a GraphicalLinkingPhrase in the ConceptMap is selected</LI>
 * <LI><CODE>CMapWndResourceGroupPopup</CODE>: For when a GraphicalResourceGroup in the ConceptMap is selected</LI>
 * <LI><CODE>CMapWndResourceLinkPopup</CODE>: For when a GraphicalResourceLink in the ConceptMap is selected</LI>
 * <LI><CODE>CMapWndMultipleEntitiesPopup</CODE>: For when multiple GraphicalEntity's in the ConceptMap are selected</LI>
 * <LI><CODE>CMapWndNoSelectionBackgroundPopup</CODE>: For when there's no selection and a background must be set</LI>
 * <LI><CODE>CMapWndNoSelectionNoBackgroundPopup</CODE>: For when there's no selection and no background can be set</LI>
 * <LI><CODE>CMapWndRepositionBackgroundPopup</CODE>: For when the repositioning the background image</LI>
 * </UL> 
 *
 * @see nlk.base.ConceptMap
 * @see nlk.base.GraphicalConceptMap
 * 
 */
public class CMapEditMod implements Module {
//	Class Variables

	public static StyleSheet defaultStyleSheet =
		new StyleSheet();

	protected static ImageIcon zoomIcon = null;
//	Constants

	// not doing anything
	public static final int EM_IDLE = 0;
	// currently manually editing text in a label
	public static final int EM_EDITING_TEXT = 1;
	// mouse button just pressed
	public static final int EM_START_SINGLE_CLICK = 2;
	// mouse button just pressed in multieditmode
	public static final int EM_START_MULTI_CLICK = 3;
	// started dragging some entities
	public static final int EM_START_DRAGGING_ENTITIES = 4;
	// currently dragging some entities
	public static final int EM_DRAGGING_ENTITIES = 5;
	// started drawing a new connection
	public static final int EM_STARTING_NEW_CONNECTION = 6;
	// updating the lastCtrlPt in a connection, intended for new connections
	public static final int EM_UPDATING_NEW_CONNECTION = 7;
	// updating the non-fixed control points in a connection, intended for existing connections
	public static final int EM_UPDATING_CONNECTION_CTRLPT = 8;
	// updating the firstCtrlPt in a connection, intended for existing connections
	public static final int EM_UPDATING_CONNECTION_FIRST_CTRLPT = 9;
	// updating the lastCtrlPt in a connection, intended for existing connections
	public static final int EM_UPDATING_CONNECTION_LAST_CTRLPT = 10;
	// dragging the mouse in multieditmode
	public static final int EM_DRAGGING_TO_SELECT = 11;
	// lassoing and dragging the mouse
	public static final int EM_LASSOING_TO_SELECT = 12;
	// repositioning the background image
	public static final int EM_REPOSITIONING_BACKGROUND = 13;
	// currently displaying a popup
	public static final int EM_SHOWING_POPUP = 14;
	// currently dragging resourcelinks out of the group entity
	public static final int EM_SHOWING_RESOURCE_LINKS = 15;
	/** The popups that offer Styles. */
	protected static final String[] STYLES_POPUPS = { "CMapWndConceptPopup", "CMapWndLinkingPhrasePopup", "CMapWndConnectionPopup", "CMapWndMultipleEntitiesPopup" };
//	- EditMode Constants

	// how close to the edge the mouse must be in order to start scrolling
	public static final int DRAG_SCROLL_BORDER = 20;

	protected I18N _i18N = new I18N("nlk.cmap.encodings.CMapEditMod");
	protected I18N _eldi18N = new I18N("nlk.util.resourceChoosers.encodings.EditLinkDialog");

	public CMapEditMod() {
		// The icon is static and shared by every instance, so it is loaded only by the first
		// constructor that finds it unset.
		if (zoomIcon == null) {
			try {
				zoomIcon = ImageLoader.getImageAsImageIcon(
						new EmptyEnumeration(),
						"toolbar/zoom.gif");
			} catch (Exception e) {
				// A load failure is only printed; zoomIcon stays null and the next constructor
				// tries again.
				e.printStackTrace();
			}

		}
	}

	/* (non-Javadoc)
	 * @see core.base.Module#initialize(core.base.Core)
	 */
	public void initialize(Core core_) throws Exception {
		_core = core_;

		// defaultStyleSheet is static, so these defaults and the font entries below are seen by
		// every user of CMapEditMod.
		defaultStyleSheet.setName("Default");
		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);

		//set concept font name and size
		String fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		String font = _i18N.getString("Default_Concept_Font_Name");
		String fontsize = _i18N.getString("Default_Concept_Font_Size");
		Integer size = null;

		// A font size that is not an integer leaves size null, so only the font name is applied.
		try {
			size = new Integer(fontsize);
		} catch (NumberFormatException e) {
			size = null;
		}

		boolean haveFont = false;
		// Matching ignores case, and the installed family's exact spelling replaces the resource
		// value, e.g. "arial" becomes "Arial".
		for (int i = 0; i < fonts.length; i++) {
			if (font.equalsIgnoreCase(fonts[i])) {
				font = fonts[i];
				haveFont = true;
				break;
			}
		}
		// If no installed family matches, the size is dropped as well, even when it parsed.
		if (haveFont) {
			defaultStyleSheet.put("nlk.base.graphicalconcept.text.font.name", font);
			if (size != null)
				defaultStyleSheet.put("nlk.base.graphicalconcept.text.font.size", size);
		}

		//set linkingphrase font name and size
		font = _i18N.getString("Default_LinkingPhrase_Font_Name");
		fontsize = _i18N.getString("Default_LinkingPhrase_Font_Size");
		// Reset so a concept size cannot carry over when the linking-phrase size fails to parse.
		size = null;

		try {
			size = new Integer(fontsize);
		} catch (NumberFormatException e) {
			size = null;
		}

		// Reset so a concept font match does not count as a linking-phrase match.
		haveFont = false;
		for (int i = 0; i < fonts.length; i++) {
			if (font.equalsIgnoreCase(fonts[i])) {
				font = fonts[i];
				haveFont = true;
				break;
			}
		}
		if (haveFont) {
			defaultStyleSheet.put("nlk.base.graphicallinkingphrase.text.font.name", font);
			if (size != null)
				defaultStyleSheet.put("nlk.base.graphicallinkingphrase.text.font.size", size);
		}

		CMapListener.addDragOverListener(new CMapDragOverListener(this));
	}

	/**
	 * A DragOverListener which calls CMapEdit's getDropAction method to decide if a dragover can occur
	 * during the Drag and Drop operation.
	 */
	public class CMapDragOverListener implements DragOverListener {
		/**
		 * Constructs the DragOverListener.
		 * 
		 * @param parent_ the parent module
		 */
		public CMapDragOverListener(Module parent_) {
			_parent = parent_;
		}
		/**
		 * Returns the drag action.
		 * 
		 * @param event_ the drag event.
		 * @return the drop action
		 */
		public int getDropAction(DropTargetDragEvent event_) {
			// Assumes the event comes from a DropTarget whose component is a CMapComponent;
			// anything else throws ClassCastException.
			CMapComponent cmap = (CMapComponent) ((DropTarget) event_.getSource()).getComponent();
			// Drops are offered only while idle, at the start of an entity drag, or at the start
			// of a multi-click when this module's localized name is in the edit mode module list.
			// Every other mode refuses.
			if (cmap.getEditMode() == CMapEditMod.EM_IDLE
				|| cmap.getEditMode() == CMapEditMod.EM_START_DRAGGING_ENTITIES
				|| (cmap.getEditMode() == CMapEditMod.EM_START_MULTI_CLICK && cmap.getEditModeModuleList().contains(_parent.getName()))) {
				java.awt.Point location = event_.getLocation();
				// The entity lookup works in map coordinates, so the component point is converted
				// first.
				java.awt.Point mapPoint = cmap.ComponentToMap(location);
				GraphicalEntity ge = cmap.getEntityAt(mapPoint);
				// The decision is left to the outer module, which gets the entity under the
				// cursor, the offered flavors and the source actions.
				return CMapEditMod.this.getDropAction(ge, event_.getCurrentDataFlavorsAsList(), event_.getSourceActions());
			}
			return DnDConstants.ACTION_NONE;
		}

		Module _parent = null;
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getName()
	 */
	public String getName() {
		// This localized name is also the value matched against the edit mode module list during
		// drag-over.
		return _i18N.getString("Module_Name");
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getVersion()
	 */
	public String getVersion() {
		String version = "$Revision: 1.321.2.5 $";
		return version.substring(11, version.length() - 2);
	}

	/* (non-Javadoc)
	 * @see core.base.Module#getDescription()
	 */
	public String getDescription() {
		return _i18N.getString("Module_Description");
	}

	protected Core _core;

	/* (non-Javadoc)
	 * @see core.base.Module#registerDSTypes()
	 */
	public void registerDSTypes() throws Exception {
	}

	/* (non-Javadoc)
	 * @see core.base.Module#registerPopupTypes()
	 */
	public void registerPopupTypes() throws Exception {
		// These names match the popup types listed in the class comment.
		_core.registerPopupType("CMapWndConceptPopup");
		_core.registerPopupType("CMapWndConnectionPopup");
		_core.registerPopupType("CMapWndLinkingPhrasePopup");
		_core.registerPopupType("CMapWndResourceGroupPopup");
		_core.registerPopupType("CMapWndResourceLinkPopup");
		_core.registerPopupType("CMapWndMultipleEntitiesPopup");
		_core.registerPopupType("CMapWndNoSelectionBackgroundPopup");
		_core.registerPopupType("CMapWndNoSelectionNoBackgroundPopup");
		_core.registerPopupType("CMapWndRepositionBackgroundPopup");
	}                    // Internationalization object
    
    //___________________________________________________________________________
    // Interface Methods
    //___________________________________________________________________________
    /**
     * Adds all of the menu items as required from the module's resources 
     */
    public void addMenus() throws java.lang.Exception {
        // If we are in the FolderBrowser we need to add the New CMap to this window
        // Loop through
        String[] wndTypes = _core.getWndTypes();
        // If wndTypes is empty or holds no folder browser type, this block adds nothing and the
        // CMapWnd menus below are still registered. The match ignores case. A null entry earlier
        // in the array would throw a NullPointerException before the match is reached. The break
        // means the folder browser items are added at most once, even if the type appears twice.
        for (int i=0; i<wndTypes.length; i++) {
            // if we have found a Folder Browser then add a new CMap to it...
            if (wndTypes[i].equalsIgnoreCase("FolderBrowserWnd")) {
                // Add the main menu item to the File Menu
                MenuItemParams fbcmifileNewMap = new MenuItemParams(_i18N.getString("FB_File_NewMap_MenuItem_Text"),
                    Integer.parseInt( _i18N.getString("FB_File_NewMap_MenuItem_Order") ),
                    SysUtils.getKeyCode( _i18N.getString("FB_File_NewMap_MenuItem_Mnemonic") ),
                    SysUtils.getKeyStroke( _i18N.getString("FB_File_NewMap_MenuItem_ShortCutKey") )
                );
                _core.addWndMenuItem(this,"FolderBrowserWnd","File/NewMap",fbcmifileNewMap);
                // Add a submenu to the popup menu
                MenuParams fbpmnew = new MenuParams(_i18N.getString("FB_File_New_PopupItem_Text"),
                    Integer.parseInt( _i18N.getString("FB_File_New_PopupItem_Order") ),
                    SysUtils.getKeyCode( _i18N.getString("FB_File_New_PopupItem_Mnemonic") ) 
                );
                // The "New" popup submenu is registered before the "New/Cmap" item that sits under
                // it. Every nested menu in this method follows the same order: the menu first,
                // then its items.
                _core.addPopupMenu(this,"FolderBrowserWndPopup","New",fbpmnew);
                // Add th enew cmap item to the popup menu
                MenuItemParams fbpmiNewMap = new MenuItemParams(_i18N.getString("FB_File_NewMap_PopupItem_Text"),
                    Integer.parseInt( _i18N.getString("FB_File_NewMap_PopupItem_Order") ),
                    SysUtils.getKeyCode( _i18N.getString("FB_File_NewMap_PopupItem_Mnemonic") )
                );
                // The popup path uses "New/Cmap" while the menu bar path above uses "File/NewMap".
                // Paths are passed exactly as written, so each one is a separate name.
                _core.addPopupMenuItem(this,"FolderBrowserWndPopup","New/Cmap",fbpmiNewMap);  
                // break out of this for loop
                break;
            } 
        }
        
        // ***** CMapWnd Menu Items
        
        // ***** File Menu Items
        // FIle _> New Map
        MenuItemParams cmifileNewMap = new MenuItemParams(_i18N.getString("File_NewMap_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_NewMap_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_NewMap_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("File_NewMap_MenuItem_ShortCutKey") )
        );
        // From here on, everything is registered for CMapWnd and the CMapWnd popups, whether or
        // not a folder browser was found above.
        _core.addWndMenuItem(this,"CMapWnd","File/NewMap",cmifileNewMap);
        // File _> Separator
        MenuSeparatorParams mfile1 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("File_1_Separator_Order") ));
        // A separator takes only an order value. Its numbered path, such as "--1--", keeps it
        // distinct from the other separators in the same menu.
        _core.addWndMenuItem(this,"CMapWnd","File/--1--",mfile1);
        // File -> Save Map
        MenuItemParams mfileit01 = new MenuItemParams(_i18N.getString("File_SaveMap_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_SaveMap_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_SaveMap_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("File_SaveMap_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","File/SaveMap",mfileit01);
        // File -> Save Map As
        MenuItemParams mfileit02 = new MenuItemParams(_i18N.getString("File_SaveMapAs_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_SaveMapAs_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_SaveMapAs_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("File_SaveMapAs_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","File/SaveMapAs",mfileit02);
        // File -> Separator
        MenuSeparatorParams mfile2 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("File_2_Separator_Order") ));
        _core.addWndMenuItem(this,"CMapWnd","File/--2--",mfile2);
        // File -> Export
        MenuParams mfileex = new MenuParams(_i18N.getString("File_Export_Menu_Text"),
            Integer.parseInt( _i18N.getString("File_Export_Menu_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_Export_Menu_Mnemonic") )
        );
        // Export is created with addWndMenu before its four items, which all use paths under
        // "File/Export". File and Edit themselves are never created in this method. Only Export,
        // Format, ChangeCase, Background and Tools are created here.
        _core.addWndMenu(this,"CMapWnd","File/Export",mfileex);
        // File -> Export -> Export as IMG
        MenuItemParams mfileexit01 = new MenuItemParams(_i18N.getString("File_Export_IMG_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_Export_IMG_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_Export_IMG_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","File/Export/IMG",mfileexit01);
        // File -> Export -> Export as PDF
        MenuItemParams mfileexit02 = new MenuItemParams(_i18N.getString("File_Export_PDF_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_Export_PDF_MenuItem_Order") )
        );
        // The PDF, PS and SVG items use the two-argument constructor, so they get no mnemonic and
        // no shortcut. IMG, just above, gets a mnemonic only.
        _core.addWndMenuItem(this,"CMapWnd","File/Export/PDF",mfileexit02);
        // File -> Export -> Export as PS
        MenuItemParams mfileexit03 = new MenuItemParams(_i18N.getString("File_Export_PS_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_Export_PS_MenuItem_Order") )
        );
        _core.addWndMenuItem(this,"CMapWnd","File/Export/PS",mfileexit03);
        // File -> Export -> Export as SVG
        MenuItemParams mfileexit04 = new MenuItemParams(_i18N.getString("File_Export_SVG_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_Export_SVG_MenuItem_Order") )
        );
        _core.addWndMenuItem(this,"CMapWnd","File/Export/SVG",mfileexit04);
        // File -> Separator
        MenuSeparatorParams mfile3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("File_3_Separator_Order") ));
        _core.addWndMenuItem(this,"CMapWnd","File/--3--",mfile3);
        // File -> Print Preview
        MenuItemParams mfileit03 = new MenuItemParams(_i18N.getString("File_PrintPreview_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_PrintPreview_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_PrintPreview_MenuItem_Mnemonic") )
        );
        // Print Preview gets a mnemonic but no shortcut key, unlike Print below.
        _core.addWndMenuItem(this,"CMapWnd","File/PrintPreview",mfileit03);
        // File -> Print
        MenuItemParams mfilePrint = new MenuItemParams(_i18N.getString("File_Print_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("File_Print_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("File_Print_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("File_Print_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","File/Print",mfilePrint);
        
        // ***** Edit Menu Items
        // Edit Menu -> Undo
        MenuItemParams medit01 = new MenuItemParams(_i18N.getString("Edit_Undo_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Undo_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Undo_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_Undo_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Undo",medit01);
        // Edit Menu -> Redo
        MenuItemParams medit02 = new MenuItemParams(_i18N.getString("Edit_Redo_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Redo_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Redo_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_Redo_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Redo",medit02);
        // Edit Menu -> Separator
        MenuSeparatorParams medit1 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Edit_1_Separator_Order") ));
        _core.addWndMenuItem(this,"CMapWnd","Edit/--1--",medit1);
        // Edit Menu -> Cut
        MenuItemParams medit03 = new MenuItemParams(_i18N.getString("Edit_Cut_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Cut_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Cut_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_Cut_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Cut",medit03);
        // Edit Menu -> Copy
        MenuItemParams medit04 = new MenuItemParams(_i18N.getString("Edit_Copy_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Copy_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Copy_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_Copy_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Copy",medit04);
        // Edit Menu -> Paste
        MenuItemParams medit05 = new MenuItemParams(_i18N.getString("Edit_Paste_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Paste_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Paste_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_Paste_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Paste",medit05);
        // Edit Menu -> Delete
        MenuItemParams medit06 = new MenuItemParams(_i18N.getString("Edit_Delete_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Delete_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Delete_MenuItem_Mnemonic") )
        );
        // Delete is given no shortcut key, while Cut, Copy and Paste each read one from the
        // resources.
        _core.addWndMenuItem(this,"CMapWnd","Edit/Delete",medit06);
        // Edit Menu -> Separator
        MenuSeparatorParams medit2 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Edit_2_Separator_Order") ));
        _core.addWndMenuItem(this,"CMapWnd","Edit/--2--",medit2);
        // Edit Menu -> Select Concepts
        MenuItemParams medit07 = new MenuItemParams(_i18N.getString("Edit_SelectConcepts_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_SelectConcepts_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_SelectConcepts_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/SelectConcepts",medit07);
        // Edit Menu -> Select Linking Phrases
        MenuItemParams medit08 = new MenuItemParams(_i18N.getString("Edit_SelectLinkingPhrases_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_SelectLinkingPhrases_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_SelectLinkingPhrases_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/SelectLinkingPhrases",medit08);
        // Edit Menu -> Select Connections
        MenuItemParams medit09 = new MenuItemParams(_i18N.getString("Edit_SelectConnections_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_SelectConnections_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_SelectConnections_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/SelectConnections",medit09);
        // Edit Menu -> Select All
        MenuItemParams medit10 = new MenuItemParams(_i18N.getString("Edit_SelectAll_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_SelectAll_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_SelectAll_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_SelectAll_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/SelectAll",medit10);
        // Edit Menu -> Lasso Selection
        MenuCheckBoxParams medit11 = new MenuCheckBoxParams(_i18N.getString("Edit_LassoSelection_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_LassoSelection_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_LassoSelection_MenuItem_Mnemonic") ),false
        );
        // This is a check box rather than a plain item, and it starts unchecked (false). Both
        // background popups build their own Lasso Selection check boxes, each also starting
        // unchecked.
        _core.addWndMenuItem(this,"CMapWnd","Edit/LassoSelection",medit11);
        // Edit Menu -> Separator
        MenuSeparatorParams medit3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Edit_3_Separator_Order") ));
        _core.addWndMenuItem(this,"CMapWnd","Edit/--3--",medit3);
        // Edit Menu -> Resources
        MenuItemParams medit12 = new MenuItemParams(_i18N.getString("Edit_Resources_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Resources_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Resources_MenuItem_Mnemonic") ),
            SysUtils.getKeyStroke( _i18N.getString("Edit_Resources_MenuItem_ShortCutKey") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Resources",medit12);
        // Edit Menu -> URL
        MenuItemParams medit13 = new MenuItemParams(_i18N.getString("Edit_URL_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_URL_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_URL_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/URL",medit13);
        // Edit Menu -> Styles, and Styles in the entity popups (their handlers had no item)
        _core.addWndMenuItem(this,"CMapWnd","Edit/Styles",new MenuItemParams(_i18N.getString("Edit_Styles_MenuItem_Text"), Integer.parseInt( _i18N.getString("Edit_Styles_MenuItem_Order") ), SysUtils.getKeyCode( _i18N.getString("Edit_Styles_MenuItem_Mnemonic") )));
        for (int i = 0; i < STYLES_POPUPS.length; i++)
          _core.addPopupMenuItem(this,STYLES_POPUPS[i],"Styles",new MenuItemParams(_i18N.getString("Styles_PopupItem_Text"), Integer.parseInt( _i18N.getString("Styles_PopupItem_Order") )));
        // Edit Menu -> Reverse Connections
        MenuItemParams medit14 = new MenuItemParams(_i18N.getString("Edit_RevConnDir_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_RevConnDir_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_RevConnDir_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/ReverseConnections",medit14);
        // Edit Menu -> Separator
        MenuSeparatorParams medit4 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Edit_4_Separator_Order") ));
        _core.addWndMenuItem(this,"CMapWnd","Edit/--4--",medit4);
        // Edit Menu -> Properties
        MenuItemParams medit15 = new MenuItemParams(_i18N.getString("Edit_Properties_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Edit_Properties_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Edit_Properties_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Edit/Properties",medit15);
        
        // ***** Format Menu Items
        // Format Menu
        MenuParams mformat = new MenuParams(_i18N.getString("Format_Menu_Text"),
            Integer.parseInt( _i18N.getString("Format_Menu_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_Menu_Mnemonic") )
        );
        // Format is a top-level menu created by this method. It has to exist before the
        // ResetDefaultStyles, ChangeCase and Background entries below are added under it.
        _core.addWndMenu(this,"CMapWnd","Format",mformat);
        // Format -> Reset Defaults
        MenuItemParams mformatit01 = new MenuItemParams(_i18N.getString("Format_ResetDefaultStyles_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_ResetDefaultStyles_MenuItem_Order") ),
            SysUtils.getKeyCode(_i18N.getString("Format_ResetDefaultStyles_MenuItem_Mnemonic"))
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/ResetDefaultStyles",mformatit01);
        // Format _> Change Case
        MenuParams mformatChngCase = new MenuParams(_i18N.getString("Format_ChangeCase_Menu_Text"),
            Integer.parseInt( _i18N.getString("Format_ChangeCase_Menu_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_ChangeCase_Menu_Mnemonic") )
        );
        // ChangeCase is a submenu of Format, so it is added after Format and before its four case
        // items.
        _core.addWndMenu(this,"CMapWnd","Format/ChangeCase",mformatChngCase);
        // Format -> Change Case -> lowercase
        MenuItemParams mformatChngCase01 = new MenuItemParams(_i18N.getString("Format_ChangeCase_lower_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_ChangeCase_lower_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_ChangeCase_lower_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/ChangeCase/lowercase",mformatChngCase01);
        // Format -> Change Case -> UPPERCASE
        MenuItemParams mformatChngCase02 = new MenuItemParams(_i18N.getString("Format_ChangeCase_UPPER_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_ChangeCase_UPPER_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_ChangeCase_UPPER_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/ChangeCase/UPPERCASE",mformatChngCase02);
        // Format -> Change Case -> Sentance case
        MenuItemParams mformatChngCase03 = new MenuItemParams(_i18N.getString("Format_ChangeCase_Sentance_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_ChangeCase_Sentance_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_ChangeCase_Sentance_MenuItem_Mnemonic") )
        );
        // The path segment "Sentance_case" and the resource keys keep this exact spelling. Lookups
        // are by exact string, so changing the key here alone would make it miss the resource
        // entry.
        _core.addWndMenuItem(this,"CMapWnd","Format/ChangeCase/Sentance_case",mformatChngCase03);
        // Format -> Change Case -> Title Case
        MenuItemParams mformatChngCase04 = new MenuItemParams(_i18N.getString("Format_ChangeCase_Title_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_ChangeCase_Title_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_ChangeCase_Title_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/ChangeCase/Title_Case",mformatChngCase04);
        // Format Menu -> Background
        MenuParams mformatbg = new MenuParams(_i18N.getString("Format_Background_Menu_Text"),
            Integer.parseInt( _i18N.getString("Format_Background_Menu_Order") ),
            SysUtils.getKeyCode(_i18N.getString("Format_Background_Menu_Mnemonic"))
        );
        // Background is a submenu of Format. Its Add, Change, Reposition and Remove items follow
        // it.
        _core.addWndMenu(this,"CMapWnd","Format/Background",mformatbg);
        // Format -> Background -> Add Background
        MenuItemParams mformatbgit01 = new MenuItemParams(_i18N.getString("Format_Background_Add_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_Background_Add_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_Background_Add_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/Background/Add",mformatbgit01);
        // Format -> Background -> Change Background
        MenuItemParams mformatbgit02 = new MenuItemParams(_i18N.getString("Format_Background_Change_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_Background_Change_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_Background_Change_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/Background/Change",mformatbgit02);
        // Format -> Background -> Reposition Background
        MenuItemParams mformatbgit03 = new MenuItemParams(_i18N.getString("Format_Background_Reposition_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_Background_Reposition_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_Background_Reposition_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/Background/Reposition",mformatbgit03);
        // Format -> Background -> Remove Background
        MenuItemParams mformatbgit04 = new MenuItemParams(_i18N.getString("Format_Background_Remove_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Format_Background_Remove_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Format_Background_Remove_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Format/Background/Remove",mformatbgit04);
        
        // Set up Anti-aliasing
        CMapComponent.setAntiAlias(true);
        
        // ***** Tools Menu Items
        // Tools Menu
        MenuParams mtools = new MenuParams(_i18N.getString("Tools_Menu_Text"),
            Integer.parseInt( _i18N.getString("Tools_Menu_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Tools_Menu_Mnemonic") )
        );
        // Anti-aliasing on CMapComponent is switched on just above as a side effect of adding
        // menus. It runs on every call to addMenus, but only if every order parse before it
        // succeeded.
        _core.addWndMenu(this,"CMapWnd","Tools",mtools);
        // Tools -> Merge Nodes
        MenuItemParams mtoolsit01 = new MenuItemParams(_i18N.getString("Tools_Merge_Nodes_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Tools_Merge_Nodes_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Tools_Merge_Nodes_MenuItem_Mnemonic") )
        );
        _core.addWndMenuItem(this,"CMapWnd","Tools/MergeNodes",mtoolsit01);
        
        // ***** Concept Popup Menu Items
        // Concept Pop-up Menu -> Cut
        MenuItemParams mcpmit01 = new MenuItemParams(_i18N.getString("Concept_Cut_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Concept_Cut_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Concept_Cut_PopupItem_Mnemonic") )
        );
        // The concept popup's separators are named "--3--" and "--4--". The names only label the
        // paths, and the order values decide placement.
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Cut",mcpmit01);
        // Concept Pop-up Menu -> Copy
        MenuItemParams mcpmit02 = new MenuItemParams(_i18N.getString("Concept_Copy_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Concept_Copy_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Concept_Copy_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Copy",mcpmit02);
        // Concept Pop-up Menu -> Paste
        MenuItemParams mcpmit03 = new MenuItemParams(_i18N.getString("Concept_Paste_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Concept_Paste_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Concept_Paste_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Paste",mcpmit03);
        // Concept Pop-up Menu -> Delete
        MenuItemParams mcpmit04 = new MenuItemParams(_i18N.getString("Concept_Delete_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Concept_Delete_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Concept_Delete_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Delete",mcpmit04);
        // Concept Pop-up Menu -> Separator
        MenuSeparatorParams mcpm3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Concept_3_Separator_Order") ));
        // The order for this separator has no fallback, unlike "--4--" below.
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","--3--",mcpm3);
        // Concept Pop-up Menu -> Resources
        MenuItemParams mcpmit05 = new MenuItemParams(_i18N.getString("Concept_EditResources_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Concept_EditResources_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Concept_EditResources_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","Resources",mcpmit05);
        // Concept Pop-up Menu -> URL
        MenuItemParams mcpmit06 = new MenuItemParams(_i18N.getString("Concept_EditURL_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Concept_EditURL_PopupItem_Order") )
        );
        // URL takes only text and order, with no mnemonic. The same holds for the URL item in
        // every popup here.
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","URL",mcpmit06);
        // Concept Pop-up Menu -> Separator
        int order4;
        // This is one of only two order lookups with a fallback. Both the resource lookup and the
        // parse sit inside the try. Any exception from either one, including the
        // NumberFormatException that parseInt throws for a missing or non-numeric value, is
        // swallowed and the order becomes 7000. Every other order lookup in this method lets the
        // exception escape and abort the rest of addMenus.
        try {
            order4 = Integer.parseInt( _i18N.getString("Concept_4_Separator_Order") );
        } catch (Exception e) {
            order4 = 7000;
        }
        MenuSeparatorParams mcpm4 = new MenuSeparatorParams(order4);
        // The registration is outside the try. An exception from addPopupMenuItem still propagates
        // even though the order lookup above cannot fail.
        _core.addPopupMenuItem(this,"CMapWndConceptPopup","--4--",mcpm4);
        
        // ***** Linking Phrase Popup Menu Items
        // Linking Phrase Pop-up Menu -> Cut
        MenuItemParams mlppmit01 = new MenuItemParams(_i18N.getString("LinkingPhrase_Cut_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_Cut_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_Cut_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","Cut",mlppmit01);
        // Linking Phrase Pop-up Menu -> Copy
        MenuItemParams mlppmit02 = new MenuItemParams(_i18N.getString("LinkingPhrase_Copy_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_Copy_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_Copy_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","Copy",mlppmit02);
        // Linking Phrase Pop-up Menu -> Paste
        MenuItemParams mlppmit03 = new MenuItemParams(_i18N.getString("LinkingPhrase_Paste_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_Paste_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_Paste_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","Paste",mlppmit03);
        // Linking Phrase Pop-up Menu -> Delete
        MenuItemParams mlppmit04 = new MenuItemParams(_i18N.getString("LinkingPhrase_Delete_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_Delete_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_Delete_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","Delete",mlppmit04);
        // Linking Phrase Pop-up Menu -> Separator
        MenuSeparatorParams mlppm3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("LinkingPhrase_3_Separator_Order") ));
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","--3--",mlppm3);
        // Linking Phrase Pop-up Menu -> Resources
        MenuItemParams mlppmit05 = new MenuItemParams(_i18N.getString("LinkingPhrase_EditResources_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_EditResources_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_EditResources_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","Resources",mlppmit05);
        // Linking Phrase Pop-up Menu -> URL
        MenuItemParams mlppmit06 = new MenuItemParams(_i18N.getString("LinkingPhrase_EditURL_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_EditURL_PopupItem_Order") )
        );
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","URL",mlppmit06);
        // Linking Phrase Pop-up Menu -> Separator
        int order4b;
        // This is the same fallback as the concept popup's fourth separator, with the same value
        // 7000. Only the lookup is guarded, so the registration below can still throw.
        try {
            order4b = Integer.parseInt( _i18N.getString("LinkingPhrase_4_Separator_Order") );
        } catch (Exception e) {
            order4b = 7000;
        }
        MenuSeparatorParams mlppm4 = new MenuSeparatorParams(order4b);
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","--4--",mlppm4);
        // Linking Phrase Pop-up Menu -> ReverseConnections
        MenuItemParams mlppmit07 = new MenuItemParams(_i18N.getString("LinkingPhrase_ReverseConnections_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("LinkingPhrase_ReverseConnections_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_ReverseConnections_PopupItem_Mnemonic") )
        );
        // Reverse Connections is added after the fourth separator of the linking phrase popup.
        _core.addPopupMenuItem(this,"CMapWndLinkingPhrasePopup","ReverseConnections",mlppmit07);
        
        // ***** Connection Popup Menu Items
        // Connection Pop-up Menu -> Delete
        MenuItemParams mconnmit01 = new MenuItemParams(_i18N.getString("Connection_Delete_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Connection_Delete_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Connection_Delete_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConnectionPopup","Delete",mconnmit01);
        // Connection Pop-up Menu -> Separator
        MenuSeparatorParams mconnm2 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Connection_2_Separator_Order") ));
        // The connection popup has a single separator, named "--2--", between Delete and the
        // control point items.
        _core.addPopupMenuItem(this,"CMapWndConnectionPopup","--2--",mconnm2);
        // Connection Pop-up Menu -> Add Control Point
        MenuItemParams mconnmit02 = new MenuItemParams(_i18N.getString("Connection_CtrlPtAdd_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Connection_CtrlPtAdd_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Connection_CtrlPtAdd_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConnectionPopup","CtrlPtAdd",mconnmit02);
        // Connection Pop-up Menu -> Remove Control Point
        MenuItemParams mconnmit03 = new MenuItemParams(_i18N.getString("Connection_CtrlPtRemove_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Connection_CtrlPtRemove_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Connection_CtrlPtRemove_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndConnectionPopup","CtrlPtRemove",mconnmit03);
        // Connection Pop-up Menu -> Reverse Connection
        MenuItemParams mconnmit04 = new MenuItemParams(_i18N.getString("Connection_ReverseConnection_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Connection_ReverseConnection_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Connection_ReverseConnection_PopupItem_Mnemonic") )
        );
        // The path "ReverseConnections" is the same one used in the linking phrase popup and the
        // Edit menu, though the resource keys here say "ReverseConnection".
        _core.addPopupMenuItem(this,"CMapWndConnectionPopup","ReverseConnections",mconnmit04);
                
        // ***** Resource Group popup menu items
        
        // Resource Group Pop-up Menu -> Cut
        MenuItemParams mrgpmit01 = new MenuItemParams(_i18N.getString("ResourceGroup_Cut_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceGroup_Cut_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceGroup_Cut_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceGroupPopup","Cut",mrgpmit01);
        // Resource Group Pop-up Menu -> Copy
        MenuItemParams mrgpmit02 = new MenuItemParams(_i18N.getString("ResourceGroup_Copy_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceGroup_Copy_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceGroup_Copy_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceGroupPopup","Copy",mrgpmit02);
        // Resource Group Pop-up Menu -> Delete
        MenuItemParams mrgpmit03 = new MenuItemParams(_i18N.getString("ResourceGroup_Delete_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceGroup_Delete_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceGroup_Delete_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceGroupPopup","Delete",mrgpmit03);
        // Resource Group Pop-up Menu -> Separator
        MenuSeparatorParams msepmsg3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("ResourceGroup_3_Separator_Order") ));
        // Only Cut, Copy and Delete come before this separator. The resource group popup has no
        // Paste.
        _core.addPopupMenuItem(this,"CMapWndResourceGroupPopup","--3--",msepmsg3);
        // Resource Group Pop-up Menu -> Resources
        MenuItemParams mrgpmit04 = new MenuItemParams(_i18N.getString("ResourceGroup_EditResources_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceGroup_EditResources_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceGroup_EditResources_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceGroupPopup","Resources",mrgpmit04);
        // Resource Group Pop-up Menu -> URL
        MenuItemParams mrgpmit05 = new MenuItemParams(_i18N.getString("ResourceGroup_EditURL_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceGroup_EditURL_PopupItem_Order") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceGroupPopup","URL",mrgpmit05);

        // ***** Resource Link popup menu items
        
        // Resource Link Pop-up Menu -> Cut
        MenuItemParams mrlpmit01 = new MenuItemParams(_i18N.getString("ResourceLink_Cut_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceLink_Cut_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceLink_Cut_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceLinkPopup","Cut",mrlpmit01);
        // Resource Link Pop-up Menu -> Copy
        MenuItemParams mrlpmit02 = new MenuItemParams(_i18N.getString("ResourceLink_Copy_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceLink_Copy_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceLink_Copy_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceLinkPopup","Copy",mrlpmit02);
        // Resource Link Pop-up Menu -> Delete
        MenuItemParams mrlpmit03 = new MenuItemParams(_i18N.getString("ResourceLink_Delete_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceLink_Delete_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceLink_Delete_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceLinkPopup","Delete",mrlpmit03);
        // Resource Link Pop-up Menu -> Separator
        MenuSeparatorParams mseprl3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("ResourceLink_3_Separator_Order") ));
        // Like the resource group popup, the resource link popup has Cut, Copy and Delete but no
        // Paste before its separator.
        _core.addPopupMenuItem(this,"CMapWndResourceLinkPopup","--3--",mseprl3);
        // Resource Link Pop-up Menu -> Resources
        MenuItemParams mrlpmit04 = new MenuItemParams(_i18N.getString("ResourceLink_EditResources_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceLink_EditResources_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("ResourceLink_EditResources_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceLinkPopup","Resources",mrlpmit04);
        // Resource Link Pop-up Menu -> URL
        MenuItemParams mrlpmit05 = new MenuItemParams(_i18N.getString("ResourceLink_EditURL_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("ResourceLink_EditURL_PopupItem_Order") )
        );
        _core.addPopupMenuItem(this,"CMapWndResourceLinkPopup","URL",mrlpmit05);
        
        // ***** Multiple Entities Popup Menu Items
        // Mutiple Entities Pop-up Menu -> Cut
        MenuItemParams mmepmit01 = new MenuItemParams(_i18N.getString("Multiple_Cut_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Multiple_Cut_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Multiple_Cut_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Cut",mmepmit01);
        // Mutiple Entities Pop-up Menu -> Copy
        MenuItemParams mmepmit02 = new MenuItemParams(_i18N.getString("Multiple_Copy_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Multiple_Copy_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Multiple_Copy_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Copy",mmepmit02);
        // Mutiple Entities Pop-up Menu -> Paste
        MenuItemParams mmepmit03 = new MenuItemParams(_i18N.getString("Multiple_Paste_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Multiple_Paste_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Multiple_Paste_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Paste",mmepmit03);
        // Mutiple Entities Pop-up Menu -> Delete
        MenuItemParams mmepmit04 = new MenuItemParams(_i18N.getString("Multiple_Delete_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Multiple_Delete_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Multiple_Delete_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","Delete",mmepmit04);
        // Mutiple Entities Pop-up Menu -> Merge Nodes
        MenuItemParams mmepmit05 = new MenuItemParams(_i18N.getString("Multiple_Merge_Nodes_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Multiple_Merge_Nodes_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Multiple_Merge_Nodes_PopupItem_Mnemonic") )
        );
        // Merge Nodes in the multiple selection popup uses its own resource keys, separate from
        // Tools/MergeNodes in the menu bar.
        _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup","MergeNodes",mmepmit05);
        
        // ***** Background Popup Menu Items
        // Background Pop-up Menu -> New Concept
        MenuItemParams mbgpmit01 = new MenuItemParams(_i18N.getString("Background_NewConcept_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_NewConcept_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_NewConcept_PopupItem_Mnemonic") )
        );
        // This popup is the one for a map with a background image. Its last group is Change,
        // Reposition and Remove Background.
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","NewConcept",mbgpmit01);
        // Background Pop-up Menu -> Paste
        MenuItemParams mbgpmit02 = new MenuItemParams(_i18N.getString("Background_Paste_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_Paste_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_Paste_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","Paste",mbgpmit02);
        // Background Pop-up Menu -> Separator
        MenuSeparatorParams mbg2 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Background_2_Separator_Order") ));
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","--2--",mbg2);
        // Background Pop-up Menu -> Select Concepts
        MenuItemParams mbgpmit03 = new MenuItemParams(_i18N.getString("Background_SelectConcepts_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectConcepts_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectConcepts_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","SelectConcepts",mbgpmit03);
        // Background Pop-up Menu -> Select Linking Phrases
        MenuItemParams mbgpmit04 = new MenuItemParams(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectLinkingPhrases_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectLinkingPhrases_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","SelectLinkingPhrases",mbgpmit04);
        // Background Pop-up Menu -> Select Connecitons
        MenuItemParams mbgpmit05 = new MenuItemParams(_i18N.getString("Background_SelectConnectons_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectConnectons_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectConnectons_PopupItem_Mnemonic") ) 
        );
        // The resource key is spelled "SelectConnectons" while the path is "SelectConnections".
        // The key must match the resources as spelled.
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","SelectConnections",mbgpmit05);
        // Background Pop-up Menu -> Select All
        MenuItemParams mbgpmit06 = new MenuItemParams(_i18N.getString("Background_SelectAll_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectAll_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectAll_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","SelectAll",mbgpmit06);
        // Background Pop-up Menu -> Lasso Selection
        MenuCheckBoxParams mbgpm07 = new MenuCheckBoxParams(_i18N.getString("Background_LassoSelection_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Background_LassoSelection_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_LassoSelection_MenuItem_Mnemonic") ), false
        );
        // This popup check box reads keys ending in "_MenuItem_" rather than "_PopupItem_".
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","LassoSelection",mbgpm07);
        // Background Pop-up Menu -> Separator
        MenuSeparatorParams mbg3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Background_3_Separator_Order") ));
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","--3--",mbg3);
        // Background Pop-up Menu -> Change Background
        MenuItemParams mbgpmit08 = new MenuItemParams(_i18N.getString("Background_ChangeBackground_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_ChangeBackground_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_ChangeBackground_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","ChangeBackground",mbgpmit08);
        // Background Pop-up Menu -> Reposition Background
        MenuItemParams mbgpmit09 = new MenuItemParams(_i18N.getString("Background_RepositionBackground_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_RepositionBackground_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_RepositionBackground_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","RepositionBackground",mbgpmit09);
        // Background Pop-up Menu -> Remove Background
        MenuItemParams mbgpmit10 = new MenuItemParams(_i18N.getString("Background_RemoveBackground_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_RemoveBackground_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_RemoveBackground_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionBackgroundPopup","RemoveBackground",mbgpmit10);
        
        // Add the same Popup Menus but for when there is no Background image and change background is therefore not displayed
        // ***** Background No Image Popup Menu Items
        // Background No Image Pop-up Menu -> New Concept
        MenuItemParams mbgniipmit01 = new MenuItemParams(_i18N.getString("Background_NewConcept_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_NewConcept_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_NewConcept_PopupItem_Mnemonic") )
        );
        // This second background popup is for maps with no background image. It reads the same
        // resource keys as the popup above, so the shared items get identical text, order and
        // mnemonic. New params objects are built for it rather than reusing the ones above. Only
        // the last group differs: a single Add Background item.
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","NewConcept",mbgniipmit01);
        // Background No Image Pop-up Menu -> Paste
        MenuItemParams mbgniipmit02 = new MenuItemParams(_i18N.getString("Background_Paste_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_Paste_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_Paste_PopupItem_Mnemonic") )
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","Paste",mbgniipmit02);
        // Background No Image Pop-up Menu -> Separator
        MenuSeparatorParams mbgnii2 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Background_2_Separator_Order") ));
        // This shares Background_2_Separator_Order with the image popup's "--2--" separator.
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","--2--",mbgnii2);
        // Background No Image Pop-up Menu -> Select Concepts
        MenuItemParams mbgniipmit03 = new MenuItemParams(_i18N.getString("Background_SelectConcepts_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectConcepts_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectConcepts_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","SelectConcepts",mbgniipmit03);
        // Background No Image Pop-up Menu -> Select Linking Phrases
        MenuItemParams mbgniipmit04 = new MenuItemParams(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectLinkingPhrases_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectLinkingPhrases_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","SelectLinkingPhrases",mbgniipmit04);
        // Background No Image Pop-up Menu -> Select Connecitons
        MenuItemParams mbgniipmit05 = new MenuItemParams(_i18N.getString("Background_SelectConnectons_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectConnectons_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectConnectons_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","SelectConnections",mbgniipmit05);
        // Background No Image Pop-up Menu -> Select All
        MenuItemParams mbgniipmit06 = new MenuItemParams(_i18N.getString("Background_SelectAll_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_SelectAll_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_SelectAll_PopupItem_Mnemonic") ) 
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","SelectAll",mbgniipmit06);
        // Background No Image Pop-up Menu -> Lasso Selection
        MenuCheckBoxParams mbgniipm07 = new MenuCheckBoxParams(_i18N.getString("Background_LassoSelection_MenuItem_Text"),
            Integer.parseInt( _i18N.getString("Background_LassoSelection_MenuItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_LassoSelection_MenuItem_Mnemonic") ), false
        );
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","LassoSelection",mbgniipm07);
        // Background No Image Pop-up Menu -> Separator
        MenuSeparatorParams mbgnii3 = new MenuSeparatorParams(Integer.parseInt( _i18N.getString("Background_3_Separator_Order") ));
        // This shares Background_3_Separator_Order with the image popup's "--3--" separator.
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","--3--",mbgnii3);
        // Background No Image Pop-up Menu -> Add Background
        MenuItemParams mbgniipmit08 = new MenuItemParams(_i18N.getString("Background_AddBackground_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Background_AddBackground_PopupItem_Order") ),
            SysUtils.getKeyCode( _i18N.getString("Background_AddBackground_PopupItem_Mnemonic") ) 
        );
        // Add Background appears only in the no-image popup. The image popup offers Change,
        // Reposition and Remove instead.
        _core.addPopupMenuItem(this,"CMapWndNoSelectionNoBackgroundPopup","AddBackground",mbgniipmit08);
        
        // ***** Reposition Background Popup Menu Items
        MenuItemParams mrepbgpmit01 = new MenuItemParams(_i18N.getString("Reposition_Accept_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Reposition_Accept_PopupItem_Order") )
        );
        // The reposition popup holds just Accept and Cancel, both without mnemonics. The paths
        // "AcceptBGPosChanges" and "CancelBGPosChanges" are passed exactly as written.
        _core.addPopupMenuItem(this,"CMapWndRepositionBackgroundPopup","AcceptBGPosChanges",mrepbgpmit01);
        MenuItemParams mrepbgpmit02 = new MenuItemParams(_i18N.getString("Reposition_Cancel_PopupItem_Text"),
            Integer.parseInt( _i18N.getString("Reposition_Cancel_PopupItem_Order") )
        );
        // Cancel is registered last. Its position comes from Reposition_Cancel_PopupItem_Order.
        _core.addPopupMenuItem(this,"CMapWndRepositionBackgroundPopup","CancelBGPosChanges",mrepbgpmit02);
    }
    
    /**
     * Handles CMapEvt's, or actually just prints them out
     *
     * @param    evt a CMapEvt triggered from a CMapWnd
     *
     */
    public void hndlCMapEvt(CMapEvt evt) {
        // Output goes to standard output through string concatenation. A null evt prints "CMapEvt
        // Posted: null" instead of throwing.
        System.out.println("CMapEvt Posted: "+evt);
    }

	/** registers the module, menu, popup and window event handlers **/
	public void addEvtHandlers() throws Exception {
		// Only these two values are used in this method. priority goes to edit menus, dropped
		// entities, selection, DS changes, view node and add-resource/URL events. otherPriority
		// goes to the ignore-MIME-type, mouse, key, map replacement, link MIME type and dropped
		// object events, and to popup closing.
		int priority = 17;
		int otherPriority = 5;

		// Handlers are named by string, so the compiler does not check them. Each name must match
		// its method exactly as spelled here, including hndlIngoreMTfCMapDropObjEvt, and renaming
		// a handler method means changing every string that names it.
		_core.registerForModuleEvt(this, new IgnoreMIMETypeForCMapDroppedObjectEvt(), this, "hndlIngoreMTfCMapDropObjEvt", otherPriority);
		_core.registerForModuleEvt(this, new CMapMouseEvt(), this, "hndlCMapMouseEvent", otherPriority);
		_core.registerForModuleEvt(this, new CMapKeyPressedEvt(), this, "hndlCMapKeyPressedEvent", otherPriority);
		_core.registerForModuleEvt(this, new CMapReplaceVisibleMapRepEvt(), this, "hndlReplaceVisibleMapRepEvt", otherPriority);
		_core.registerForModuleEvt(this, new CMapAddEditMenusEvt(), this, "hndlAddEditMenusEvt", priority);
		_core.registerForModuleEvt(this, new CMapDroppedEntityEvt(), this, "handleCMapDroppedEntityEvt", priority);
		_core.registerForModuleEvt(this, new CMapRegisterTransResLnkMTEvt(), this, "hndlRegisterTransResLnkMT", otherPriority);
		_core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this, "hndlEntitySelectionEvt", priority);
		_core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "hndlCMapDSChangedEvt", priority);
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelected", priority);
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselected", priority);
		_core.registerForModuleEvt(this, new CMapAddResourcesEvt(), this, "handleCMapAddResourcesEvt", priority);
		_core.registerForModuleEvt(this, new CMapAddURLEvt(), this, "handleCMapAddURLEvt", priority);
		_core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this, "handleCMapDroppedObjectEvt", otherPriority);

		// This one instance is passed to every menu item and popup item registration below, for
		// both CMapWnd and FolderBrowserWnd.
		MenuItemChosenEvt evt = new MenuItemChosenEvt();
		/* CMapWnd Menu */
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewMap", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMap", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMapAs", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/IMG", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/PDF", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/PS", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/SVG", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/PrintPreview", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Print", evt, this, "handleMenuItemChosenEvents", priority);
		
		
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Undo", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Redo", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Cut", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Copy", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Paste", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Delete", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConcepts", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectLinkingPhrases", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConnections", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectAll", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Resources", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/URL", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Styles", evt, this, "handleMenuItemChosenEvents", priority);
	 	for (int i = 0; i < STYLES_POPUPS.length; i++)
	 		_core.registerForPopupMenuItemEvt(this, STYLES_POPUPS[i], "Styles", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/ReverseConnections", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Properties", evt, this, "handleMenuItemChosenEvents", priority);
	 	// Not every Edit item gets an enable vote. Undo through Delete, Resources, URL and
	 	// ReverseConnections are registered with false. The Select items and Properties have no
	 	// vote registration.
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Undo", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Redo", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Cut", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Copy", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Paste", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Delete", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Resources", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/URL", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/ReverseConnections", false);
	 	
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ResetDefaultStyles", evt, this, "handleMenuItemChosenEvents", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/lowercase", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/UPPERCASE", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/Sentance_case", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ChangeCase/Title_Case", evt, this, "handleMenuItemChosenEvents", priority);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/lowercase", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/UPPERCASE", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/Sentance_case", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/ChangeCase/Title_Case", false);

	 	// These background items, like Tools/MergeNodes below, go to hndlPopupMenuItemEvts rather
	 	// than handleMenuItemChosenEvents. That handler therefore receives choices from both the
	 	// main menu and the popups.
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Add", evt, this, "hndlPopupMenuItemEvts", priority);	// consumers to handle menu item chosen events
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Change", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Reposition", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Remove", evt, this, "hndlPopupMenuItemEvts", priority);
	 	// Add is the only background item registered with true. Change, Reposition and Remove pass
	 	// false.
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Add", true);	// consumers to produce the menus enabled state
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Change", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Reposition", false);
	 	_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Background/Remove", false);
	 	
	 	_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/MergeNodes", evt, this, "hndlPopupMenuItemEvts", priority);	// consumer to handle the menu item chosen event
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/MergeNodes", true);	// consumers to produce the menus enabled state
		
		/* FolderBrowserWnd menu */
	 	// failures while registering with the folder browser are ignored
	 	try {
	 	
	 		// Every registration in this try block is skipped once one of them throws. If the
	 		// File/NewMap registration fails, the New/Cmap item, its vote and the popup opening
	 		// handler are never registered. The CMapWnd popup registrations after the block still
	 		// run.
	 		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewMap", evt, this, "handleFBMenuItemChosenEvents", priority);
		 	// This main menu item passes true, while the popup item New/Cmap below passes false.
		 	// Both use their own FB handlers, separate from the CMapWnd ones.
		 	_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/NewMap", true);
		 	
		 	// FolderBrowserWndPopupMenu
		 	_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "New/Cmap", evt, this, "handleFBPopupMenuItemChosenEvents", priority);
		 	_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "New/Cmap", false);
		 	
		 	// FolderBrowserWndPopup
		 	_core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), this, "hndlFBPopupOpenEvts", priority);
		
	 	} catch (Exception e) { }
	 	
	 	/* CMapWnd popup menus */
	 	/* handlers closing popup menus */
	 	_core.registerForPopupEvt(this, "CMapWndConceptPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		// One hndlPopupClosingEvts serves all nine CMapWnd popups, so it must tell them apart from
		// the event it receives. Closing handlers use otherPriority, while the opening handlers
		// below use priority.
		_core.registerForPopupEvt(this, "CMapWndConnectionPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		_core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		_core.registerForPopupEvt(this, "CMapWndResourceGroupPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
		_core.registerForPopupEvt(this, "CMapWndResourceLinkPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	_core.registerForPopupEvt(this, "CMapWndRepositionBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", otherPriority);
	 	/* Concept Popup menu */
		_core.registerForPopupEvt(this, "CMapWndConceptPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		// Cut, Copy, Paste, Delete, Resources and URL items use otherPriority in every popup, and
		// so does MergeNodes in the multiple entities popup. Items such as CtrlPtAdd,
		// CtrlPtRemove, ReverseConnections, NewConcept, the Select items and the background items
		// use priority.
		_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	// Paste has an enable vote in every popup that offers it: concept, linking phrase,
	 	// multiple entities and both no-selection popups. Cut, Copy and Delete never get one.
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndConceptPopup", "Paste", false);
	 	/* Connection Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndConnectionPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		// The connection popup offers Delete but no Cut, Copy or Paste. Only its two control point
		// items are voted on.
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtAdd", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtRemove", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "ReverseConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtAdd", false);
		_core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtRemove", false);
	 	/* Linking Phrase Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	// ReverseConnections appears in both the connection and linking phrase popups, and also in
	 	// the Edit menu, with priority each time.
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "ReverseConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndLinkingPhrasePopup", "Paste", false);
	 	/* Resource Group Popup menu */
		_core.registerForPopupEvt(this, "CMapWndResourceGroupPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		// The resource group and resource link popups offer no Paste and register no enable votes.
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		/* Resource Link Popup menu */
		_core.registerForPopupEvt(this, "CMapWndResourceLinkPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Resources", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "URL", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	/* Multiple Entities Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Cut", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Copy", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Delete", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "MergeNodes", evt, this, "hndlPopupMenuItemEvts", otherPriority);
	 	// MergeNodes is voted on here with false, while the Tools/MergeNodes menu item above
	 	// passes true.
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "MergeNodes", false);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Paste", false);
	 	/* No Selection & background Popup menu */
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	// The two no-selection popups share NewConcept, Paste, the Select items and
	 	// LassoSelection. They differ only in background items: ChangeBackground, RemoveBackground
	 	// and RepositionBackground here, AddBackground in the other.
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "NewConcept", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectConcepts", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectLinkingPhrases", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectAll", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "LassoSelection", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "ChangeBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "RemoveBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "RepositionBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndNoSelectionBackgroundPopup", "Paste", false);
	 	/* NoSelectionNoBackgroundPopup menu */
	 	_core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "NewConcept", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "Paste", evt, this, "hndlPopupMenuItemEvts", otherPriority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConcepts", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectLinkingPhrases", evt, this, "hndlPopupMenuItemEvts", priority);
		_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConnections", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectAll", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "LassoSelection", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "AddBackground", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEnableVoting(this, "CMapWndNoSelectionNoBackgroundPopup", "Paste", false);
	 	/* RepositionBackgroundPopup menu */
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup", "AcceptBGPosChanges", evt, this, "hndlPopupMenuItemEvts", priority);
	 	_core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup", "CancelBGPosChanges", evt, this, "hndlPopupMenuItemEvts", priority);
	 	
	 	/* CMapWnd Events => events from the widget itself */
	 	_core.registerForWndEvt(this, "CMapWnd", new WndCreatedEvt(), this, "hndlCMapWndCreated", priority);
	 	// Created, opened and activated events of CMapWnd each have their own handler, all at
	 	// priority.
	 	_core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this, "hndlCMapWndOpened", priority);
	 	_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "hndlCMapWndActivated", priority);
	}

   public void addDSInstances() throws Exception {
   }

   public void getFromCore() throws Exception {
   }

   public void initCompleted() {
      // get the AppSettings from Core
      CMapSettings ms = (CMapSettings) _core.getAppSettings();

      // With no settings, the working directory stays null and _pageFormat keeps its previous
      // value.
      if (ms != null) {
         _workingDir = ms.getWorkingDirectory();
         ComponentToImageFile.setVMMControls(new File(_workingDir),
                  1024 * 1024);

         CMapExportDlg.SetWorkingDir(_workingDir);

         // Set the print settings if any
         Integer dpi = (Integer) ms.get(PRINTER_DPI_VALUE);
         if (dpi != null) {
            CMapPrintPreviewDLG.setPrinterDPI(dpi.intValue());
         }

         // Must be a Vector in the layout produced by getVectorFromPageFormat. Without one, a
         // default page format is used.
         Vector pf = (Vector) ms.get(PRINTER_PAGE_FORMAT);

         if (pf == null) {
            _pageFormat = new PageFormat();
         } else {
            _pageFormat = getPageFormatFromVector(pf);
         }
      }

      // start the drag thread
      _dragThread = new MyDragThread();
      Thread th = new Thread(_dragThread, "CMapEditMod-DragThread");
      // A daemon thread, so the drag thread does not keep the JVM running at exit. It is started
      // whether or not settings were found.
      th.setDaemon(true);
      th.setPriority(Thread.NORM_PRIORITY);
      th.start();
   }

   /**
    * Any text edit in progress is stopped before the settings are saved. Termination is never
    * vetoed; a failed post is only logged.
    */
   public boolean okToTerminate() {
      // if in text edit mode, stop it now
      if (_EditMode == EM_EDITING_TEXT) {
         // post a CMapStopTextEditNodeEvt
         CMapStopTextEditNodeEvt seNTEvt = new CMapStopTextEditNodeEvt(_thisMod);
         seNTEvt._ge = _currentGe;
         seNTEvt._cmapComp = _currentCMC;

         try {
            _core.postModuleEvt(seNTEvt);
         } catch (Exception e) {
            System.out.println("stack trace in CMapEditMod::okToTerminate");
            e.printStackTrace();
         }
      }

      // Save any application settings
      CMapSettings ms = (CMapSettings) _core.getAppSettings();
      if (ms != null) {
         // Written as an Integer because initCompleted casts this setting back to Integer.
         ms.put(PRINTER_DPI_VALUE,
                  new Integer(CMapPrintPreviewDLG.getPrinterDPI()));
         ms.put(PRINTER_PAGE_FORMAT, getVectorFromPageFormat(_pageFormat));
      }

      return true;
   }

   public void preliminaryCleanup() throws Exception {
   }

   public void finalCleanup() {
   }

   public String getAuthorAddress() {
      return "author@mail.example";
   }

   protected Module _thisMod = this; // ptr. to this Module obj.
   protected CMapComponent _currentCMC = null; // current CMapComponent (view)

   // 0 is basic edit mode, 1 is text edit mode
   protected int _EditMode = EM_IDLE; // (0-basic edit mode)
   protected Point _lastMousePos = null; // last mouse pos.
   protected Point _lastViewPos = null; // last mouse view pos.
   protected GraphicalEntity _currentGe = null;
   protected int _ctrlPt; // type of ctrl pt.
   protected int _endPt; // 0-start pt, 1-end pt
   protected int _lastCursor = -1; // last cursor set (initially invalid)
   protected ObjectId _actionId = null; // current action id

   protected Point _dXY = null; // current translation offset
   protected ObjectId _LastValidActionId = null;

   protected MyDragThread _dragThread = null;

   /**
    * boolean to control whether or not all resources of selected plain nodes
    * should be visible; default is false.
    */
   protected boolean _bResourceLinksVisible = false;
   protected boolean bEnablePaste = false;
   // The following is a collection of the mime types for objects dropped on a
   // cmap which are to be ignored. Notice we store the mime type as a
   // lower-case string.
   private HashSet _excludedMIMETypeStrings = new HashSet();

   //****************** FOR DRAWING **************************************

   public String space = "";
   public JFileChooser fctmp; // filechooser for this editor
   public int conCombos = 0;

   // general app setting like the working directory
   public String _workingDir = null;

   //**************************** Printing related stuff
   // *****************************************
   // id used to store and retrieve the printer resolution in the appsettings
   public static final String PRINTER_DPI_VALUE = "printer.dpi.value";
   // id used to store and retrieve the printer page in the appsettings
   public static final String PRINTER_PAGE_FORMAT = "printer.page.format";

   // The page format to use in printing
   protected static PageFormat _pageFormat = null;

   // returns a PageFormat from a vector
   public PageFormat getPageFormatFromVector(Vector pfvec) {
      // Reads the 7-element record written by getVectorFromPageFormat: index 0 orientation, 1-2
      // paper width and height, 3-6 imageable left, top, width and height. Every element must be a
      // Double; a shorter vector or another element type throws.
      Paper pp = new Paper();

      pp.setSize(((Double) pfvec.elementAt(1)).doubleValue(),// width
               ((Double) pfvec.elementAt(2)).doubleValue());// height

      pp.setImageableArea(((Double) pfvec.elementAt(3)).doubleValue(),// left
               ((Double) pfvec.elementAt(4)).doubleValue(), // top
               ((Double) pfvec.elementAt(5)).doubleValue(), // width
               ((Double) pfvec.elementAt(6)).doubleValue()); // height

      PageFormat pfmat = new PageFormat();
      pfmat.setPaper(pp);

      // Orientation is stored as a Double, so it is cut back to the int constant PageFormat
      // expects.
      pfmat.setOrientation(((Double) pfvec.elementAt(0)).intValue()); // Page
                                                                        // orientation
      // return the PageFormat
      return pfmat;
   }// end method

   // returns a vector from a PageFormat
   public Vector getVectorFromPageFormat(PageFormat pfmat) {

      // A null page format is saved as a default PageFormat. This covers the case where
      // initCompleted found no settings and never set _pageFormat.
      if (pfmat == null)
         pfmat = new PageFormat();
      // This will hold the contents of the PageFormat in a 7-element Vector
      // record
      Vector pfvec = new Vector(7);
      // Get Page format info from pfmat and save them in pfvec[]
      pfvec.add(new Double(pfmat.getOrientation())); // Orientation
      // The element order here must stay in step with the indexes read in getPageFormatFromVector.
      pfvec.add(new Double(pfmat.getPaper().getWidth())); // Paper
                                                                           // width
      pfvec.add(new Double(pfmat.getPaper().getHeight())); // Paper
                                                                           // height
      pfvec.add(new Double(pfmat.getPaper().getImageableX())); // Left
                                                                              // offset
      pfvec.add(new Double(pfmat.getPaper().getImageableY())); // Top
                                                                              // offset
      pfvec.add(new Double(pfmat.getPaper().getImageableWidth())); // Width
                                                                                 // of
      // printable
      // area
      pfvec.add(new Double(pfmat.getPaper().getImageableHeight())); // Height
                                                                                  // of
      // printable
      // area
      // return the vector
      return pfvec;
   }// end method

   // ****************************************************************************************************
   /**
    * Adds the MIME type of a dropped object to the excluded list. The event
    * passed in contains the MIME type in _mimeType.
    */
   public void hndlIngoreMTfCMapDropObjEvt(IgnoreMIMETypeForCMapDroppedObjectEvt evt) {
      // A reply is always sent, whether the type was added or rejected.
      IgnoreMIMETypeForCMapDroppedObjectReplyEvt IgnoreMTfCMapDOReEvt = new IgnoreMIMETypeForCMapDroppedObjectReplyEvt(
               this);
      // Add it to the excluded list
      if (evt._mimeType == null) {
         // A null MIME type adds nothing; the reply carries the exception instead.
         IgnoreMTfCMapDOReEvt._xcp = new NullPointerException("_mimeType");
      } else {
         // Stored lower-case so that differently cased spellings of one MIME type end up as a
         // single entry in the set.
         _excludedMIMETypeStrings.add(evt._mimeType.toString().toLowerCase());
      }
      // Send the reply
      evt.reply(IgnoreMTfCMapDOReEvt);
   }// end method

   /**
    * If the replaced map is the one currently being edited, stops the drag
    * thread and resets the edit state.
    */
   public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt rvmre) {

      // Does this have anything to do with us?
      if (rvmre._cmapComp == _currentCMC) {
         // Stop the current drag
         _dragThread.stop();
         // Back to basic edit mode, so okToTerminate will not post a stop-text-edit event for a
         // map that has been replaced.
         _EditMode = EM_IDLE;
         _currentCMC = null;
         _currentGe = null;
      }
   }// end method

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
        if (_EditMode != EM_IDLE && _EditMode != EM_EDITING_TEXT)
            return;

        // From here on, do things that happen when waiting for object selection or editing node text.


        if (evt.menuSpec.equalsIgnoreCase("File/NewMap")) {
            // Tie the new map to the same project as the old one.
            ConceptMap cmapCurrent = cmpFocused.getGraphicalConceptMapRef().getConceptMapRef();
            ResourceInfo riCurrent = cmapCurrent.getResourceInfoRef();
            createAndShowNewCMap(riCurrent.getCachedServerId(),riCurrent.getCachedProjectId());
        } else if (evt.menuSpec.equalsIgnoreCase("File/SaveMap")) {
	    // If in editing mode, stop editing.
            if (_EditMode == EM_EDITING_TEXT) {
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
                _EditMode = EM_IDLE;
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
            if (_EditMode == EM_EDITING_TEXT) {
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
                _EditMode = EM_IDLE;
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
            if (_EditMode == EM_EDITING_TEXT) {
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
                _EditMode = EM_IDLE;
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
            if (_EditMode == EM_EDITING_TEXT) {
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
                _EditMode = EM_IDLE;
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
            if (_EditMode == EM_EDITING_TEXT) {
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
                _EditMode = EM_IDLE;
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
        if (_EditMode == EM_IDLE) {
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
                _EditMode = EM_IDLE;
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
                    _EditMode = EM_IDLE;
                } else {
                    cmapEvt = new CMapDeleteResourceLinkEvt(_thisMod);
                    ((CMapDeleteResourceLinkEvt)cmapEvt)._ge = _currentGe;
                }
            } else {
                cmapEvt = new CMapDeleteSelectedEntitiesEvt(_thisMod);
                cmapEvt._cmapComp = cmpFocused;
                // Mode 1 is kept, so text editing continues after the delete. Any other mode
                // returns to 0.
                if (_EditMode != EM_EDITING_TEXT)
                    _EditMode = EM_IDLE;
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
                    _EditMode = EM_IDLE;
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
                        _EditMode = EM_IDLE;
                    } else {
                        cmapEvt = new CMapDeleteResourceLinkEvt(_thisMod);
                        ((CMapDeleteResourceLinkEvt)cmapEvt)._ge = _currentGe;
                    }
                } else {
                    cmapEvt = new CMapDeleteSelectedEntitiesEvt(_thisMod);
                    if (_EditMode != EM_EDITING_TEXT)
                        _EditMode = EM_IDLE;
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
            CMapEvt cmapEvt = new CMapPasteFromClipboardEvt(_thisMod);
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
            if (_EditMode == EM_IDLE) {
                Vector vUndoEntries = null;
                // Get the work for the undo.
                vUndoEntries = (Vector)cmpFocused.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");

                if (vUndoEntries == null || vUndoEntries.isEmpty())
                    return;

		// Handle undo/redo for the last action.
		handleUndoRedoLastAction(cwnd, cmpFocused, vUndoEntries, "Edit/Undo", "UNDO_ACTION");
            } else if (_EditMode == EM_EDITING_TEXT) {
                cmpFocused.getTextEditHandler().undo();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Edit/Redo")) {
            if (_EditMode == EM_IDLE) {
                Vector vRedoEntries = null;
                // Get the work for the redo.
                vRedoEntries = (Vector)cmpFocused.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");

                if (vRedoEntries == null || vRedoEntries.isEmpty())
                    return;

		// Handle redo for the last action.
		handleUndoRedoLastAction(cwnd, cmpFocused, vRedoEntries, "Edit/Redo", "REDO_ACTION");
            } else if (_EditMode == EM_EDITING_TEXT) {
                cmpFocused.getTextEditHandler().redo();
            }
        }

        // Styles, resources, URLs, connection reversal and case changes are only available while
        // waiting for selection.
        if (_EditMode == EM_IDLE) {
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
				        sbuf.setCharAt(nPos, ("" + sbuf.charAt(nPos)).toUpperCase().charAt(0));
				    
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
				        sbuf.setCharAt(nPos, ("" + sbuf.charAt(nPos)).toUpperCase().charAt(0));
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

	/**
		Runnable that makes a dialog visible, e.g. when posted to the event queue.
	*/
	public class CoreDialogShower implements Runnable {

		public CoreDialogShower(CoreDialog dlg) {
			_dlg = dlg;
		}

		/**
		 * A null dialog is ignored.
		 */
		public void run() {
			if (_dlg != null) {
				_dlg.setVisible(true);
			}
		}
		protected CoreDialog _dlg = null;
	}	// class CoreDialogShower 

	/**
	 * Print the concept map through a PrinterJob, after the user has
	 * confirmed the print dialog.
	 */
	public void printMap(CMapComponent cmp_)
	{
		PrinterJob job = PrinterJob.getPrinterJob();

		SimpleCMapComp smp = new SimpleCMapComp (cmp_.getGraphicalConceptMapRef());
		smp.drawHeadersAndFooters (true);	// draw the headers and footers on the node maps.
		// A new component has zero size, so it is set to its preferred size before the vista
		// scales it to the page grid.
		smp.setSize (smp.getPreferredSize());

		JComponentVista jcv = new JComponentVista(smp, _pageFormat);

		// Scale the component to fit the configured number of pages wide and high.
		jcv.scaleToFit(iPgsWide, iPgsHigh);

		job.setPageable(jcv);

		try {
			if (job.printDialog())	{
				System.out.println ("Print Map");
				job.print();
			}
		} catch (Exception e) {
				e.printStackTrace();
		}

		// Computed data is cleaned up whether the user printed, cancelled or printing failed,
		// since print errors are caught above.
		smp.cleanUpComputedData ();			
	}	// printMap
	
	protected static int mapNum = 1;

	public void handleCMapAddURLEvt(BaseEvt inEvt_) throws Exception {
		CMapAddURLEvt evt = (CMapAddURLEvt) inEvt_;

		// The new resource is tagged with the server and project of the map.
		ResourceInfo resInfo = evt._cmc.getGraphicalConceptMapRef()
									   .getConceptMapRef()
									   .getResourceInfoRef();

		AddURLEvt aue = new AddURLEvt(_thisMod, evt._url, "", "", resInfo.getCachedServerId(),
				resInfo.getCachedProjectId(), evt._cmc.getContainingCoreWnd());    
		// The add request is posted and the call waits for exactly one AddURLRepEvt reply.
		EventSynchronizer isr = new EventSynchronizer(_core, _thisMod);
		isr.addEventToPost(aue);
		isr.addExpectedReplyEvent(new AddURLRepEvt());
		isr.setNrExpectedReplies(1);
		isr.setTimeout(-1);
		isr.go(0L, 17);
		
		AddURLRepEvt repEvt = (AddURLRepEvt) isr.getReplyEvent();

		// An exception carried by the reply is rethrown to the caller of this handler.
		if (repEvt._exception != null) throw repEvt._exception;

		// A reply with neither an exception nor resource info is treated as an error.
		if (repEvt._resourceInfo != null) {
			addResourceLinkToGraphicalEntity(repEvt._resourceInfo, evt._ge, evt._cmc);
		}
		else
			throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");
	}

	/**
		Thread holding an event; subclasses fire it to the Core.
	*/
	public static class EvtThread extends Thread {
		/**
		 * The event is stored for the run method of an anonymous subclass, which fires it to the
		 * Core.
		 */
		public EvtThread(BaseEvt inEvt_) {
			_evt = inEvt_;
		}
		protected BaseEvt _evt;
	}

	/**
		Called by both DragOver and Drop. Returns the drop action that is accepted
		for the given entity and data flavors, or 0 if the drop is not accepted.
		@param g_ The Graphical Entity that has the drop location in its bounds.
		@param dCurF_ A List of DataFlavors representing the DnD drop data types.
		@param nAvailDropActions_ The drop actions offered by the drag source.
	*/
	private int getDropAction(GraphicalEntity g_, List dCurF_, int nAvailDropActions_) {
		// dropping onto nodes, resource groups or the map itself
		if ((g_ instanceof GraphicalNode)
			|| (g_ instanceof GraphicalResourceGroup)
			|| (g_ instanceof GraphicalConceptMap)){

			// The checks run in priority order: folder entries link, then file lists copy, then
			// images copy, then text links, so a drag offering several flavors takes the first
			// that matches.
			if (dCurF_.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR)
					&& (nAvailDropActions_ & DnDConstants.ACTION_LINK) != 0)
				return DnDConstants.ACTION_LINK;

			if (dCurF_.contains(DataFlavor.javaFileListFlavor)
					&& (nAvailDropActions_ & DnDConstants.ACTION_COPY) != 0)
				return DnDConstants.ACTION_COPY;

			if (dCurF_.contains(DataFlavor.imageFlavor)
					&& (nAvailDropActions_ & DnDConstants.ACTION_COPY) != 0)
				return DnDConstants.ACTION_COPY;

			// Text (URL) drops are only accepted on nodes and resource groups, not on the map itself.
			if (!(g_ instanceof GraphicalConceptMap)) {
				for (int i = 0; i < dCurF_.size(); i++) {
					// A substring match also accepts MIME types carrying parameters after
					// text/plain.
					if (((DataFlavor)(dCurF_.get(i))).getMimeType().indexOf("text/plain") > -1
							&& (nAvailDropActions_ & DnDConstants.ACTION_LINK) != 0) {
						return DnDConstants.ACTION_LINK;
					}
				}
			}
		}
		
		return 0;
	}	// getDropAction
	
	/**
		The location where the drop occurs becomes very important here,
		as the drop point determines whether the drop goes into the
		form of a Resource in a Group, or an Icon in free space.
	*/
	public void handleCMapDroppedObjectEvt(BaseEvt inEvt_) throws Exception {

		CMapDroppedObjectEvt evt = (CMapDroppedObjectEvt) inEvt_;

		int nDropAction = 0;
		
		if (evt._bWasHandledAlready)
			return;  // One of the other modules already handled this one.

		Transferable transferable = null;
				
		// The drop point in map coordinates.
		Point pt_ = evt._dtde.getLocation();
		Point ptDropMap = evt._cmc.ComponentToMap(pt_.x, pt_.y);	
		// The accepted action is recomputed with the same rules used during drag-over, so the drop
		// accepts what drag-over offered.
		nDropAction = getDropAction(evt._ge, evt._dtde.getCurrentDataFlavorsAsList(), evt._dtde.getSourceActions());	
		
		if (nDropAction != 0) {
			// The drop is accepted before its transfer data is read.
			evt._dtde.acceptDrop(nDropAction);
			transferable = evt._dtde.getTransferable();	
			
			if (transferable.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {

				Vector vt = (Vector) transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);

			// Filter out the data we can't handle.				
				Vector vtFiltered = new Vector();

				Iterator iterFolderEntries = vt.iterator();
				while (iterFolderEntries.hasNext()) {
					FolderEntry theFolderEntry = (FolderEntry)iterFolderEntries.next();
					
					if (theFolderEntry instanceof ViewEntry)
					{
						ViewEntry theViewEntry = (ViewEntry)theFolderEntry;
						if (!_excludedMIMETypeStrings.contains(theViewEntry.
									getResourceInfo().getResourceMIMETypeRef().
									toString().toLowerCase()))
							// The file represented by the ViewEntry is allowed to be imported
						vtFiltered.addElement ((Object)theViewEntry);					
					}
					else if (theFolderEntry instanceof LinkEntry)
					{
						LinkEntry theLinkEntry = (LinkEntry)theFolderEntry;
						if (!_excludedMIMETypeStrings.contains(theLinkEntry.
									getResourceLink().getCachedResourceMIMEType()))
							// The resource referenced by the link is allowed to be imported.
						vtFiltered.addElement ((Object)theLinkEntry);
					}		
					else if (theFolderEntry instanceof FileSystemEntry)
					{
						FileSystemEntry theFileSystemEntry = (FileSystemEntry)theFolderEntry;

						MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(theFileSystemEntry.getFileRepresentation());

						if (!_excludedMIMETypeStrings.contains(theMime.toString().toLowerCase())) {
							vtFiltered.addElement ((Object)theFileSystemEntry);
						}
					}				
				}	// filter out the resources we can't handle

				if (vtFiltered.isEmpty()) {
					// When every entry is excluded nothing is posted and the flag stays false, so
					// another module may still take the drop.
					return;  			
				}

				CMapAddResourcesEvt aeEvt = new CMapAddResourcesEvt
					(_thisMod, vtFiltered, evt._ge, evt._cmc, ptDropMap);

				// The event is fired from a new thread so this drop handler returns at once;
				// invokeAndWait then blocks only that thread until the event has been fired on the
				// Swing thread, and calling invokeAndWait from the Swing thread itself would
				// throw.
				new EvtThread(aeEvt) {
					public void run() {
						// Have to post the event on the Swing thread
						try{ SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									_core.fireCoreEvent (_evt);
								}
							});
						} catch(java.lang.reflect.InvocationTargetException ite) {
							ite.printStackTrace ();
						} catch (java.lang.InterruptedException ie) {
							ie.printStackTrace ();
						}
					}
				}.start();

				// Marking the drop as handled makes later modules receiving the same drop event
				// return early.
				evt._bWasHandledAlready = true;
			}

			else if (transferable.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.imageFlavor) ||
						transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				Vector vtFiles = null;
				java.util.List tmpList = null;
				// When a transfer offers both an image and a file list, the image is used here,
				// although getDropAction tested file lists first.
				if (transferable.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.imageFlavor)) {
					vtFiles = new Vector (1);
					File theFile = null;
					
					// Every dropped image is written to the same file name in the working
					// directory, so a later image drop overwrites the earlier file.
					String filePath = (_workingDir + File.separator + "image.jpg");

					try {
						Image myImage = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
						if (myImage != null) {
							// Convert the image to a label for ComponentToImageFile method
							ImageIcon theIcon = new ImageIcon (myImage);
							JLabel theLabel = new JLabel (theIcon);
							// The label is never laid out, so its bounds are set by hand to the
							// icon size.
							theLabel.setBounds(0, 0, theIcon.getIconWidth(), theIcon.getIconHeight());

							// Save the image to the working directory as a jpg file
							theFile = new File (filePath);
	            	        ComponentToImageFile.save( theLabel, theFile.getPath(), 90);

							MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(theFile);
							vtFiles.addElement(new FileSystemEntry(theFile, IconMapper.getAssociatedIcon(theMime)));
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} catch (UnsupportedFlavorException ufe) {
						ufe.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Unlike the image branch, transfer errors here propagate to the caller.
					tmpList = (java.util.List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
					vtFiles = new Vector(tmpList.size());
					
					int i;				
					for (i = 0; i < tmpList.size(); i++) {
						File theFile = (File)tmpList.get(i);
						MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(theFile);
						if (!_excludedMIMETypeStrings.contains(theMime.toString().toLowerCase())) {
							vtFiles.addElement(new FileSystemEntry(theFile,
													  IconMapper.getAssociatedIcon(theMime)));
						}
					}
				}

				if (vtFiles.isEmpty()) {
					return;
				}

				// Bring up the CoreWnd so it's clear onto which map we've dropped the resources.
				evt._cmc.getContainingCoreWnd().toFront();
				CMapAddResourcesEvt aeEvt = new CMapAddResourcesEvt
					(_thisMod, vtFiles, evt._ge, evt._cmc, ptDropMap);

				new EvtThread(aeEvt) {
					public void run() {
						try { 
							// Have to post the event on the Swing thread
							SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										_core.fireCoreEvent (_evt);
								}
							});
						} catch(java.lang.Exception ite) {
							ite.printStackTrace ();
						}
					}
				}.start();
				evt._bWasHandledAlready = true;
			}
			else if (nDropAction == DnDConstants.ACTION_LINK) {
				String strTmp = SysUtils.getURLInTransferable(transferable);
				if (strTmp != null) {	

						// If the URL refers to local files, they are imported like other
						// dropped files; otherwise the URL itself is added.
						List lstTmp = SysUtils.getFilesInURL(strTmp);
						// A non-empty list means the URL names local files, which are filtered and
						// imported like dropped files.
						if (!lstTmp.isEmpty()) {
							Vector vt = new Vector ();
							
							Iterator iterFileList = lstTmp.iterator();
							while (iterFileList.hasNext()) {
								File fileEntry = (File)iterFileList.next();

		                        MIMEType theMime = MIMETypeFileInfoMapper.getMIMEType(fileEntry);

								if (!_excludedMIMETypeStrings.contains(theMime.toString().toLowerCase()))                         
	                            	vt.addElement(new FileSystemEntry(fileEntry, IconMapper.getAssociatedIcon(theMime)));
							}

							// If all files are excluded nothing is posted and the drop stays
							// unhandled.
							if (!vt.isEmpty()) {
								// Bring up the CoreWnd so it's clear onto which map we've dropped the resources.
								evt._cmc.getContainingCoreWnd().toFront();
								CMapAddResourcesEvt aeEvt = new CMapAddResourcesEvt (_thisMod, vt, evt._ge, evt._cmc, ptDropMap);
								
								// Have to post in a thread                            
								new EvtThread(aeEvt) {
									public void run() {
										try { 
											// Have to post the event on the Swing thread
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													_core.fireCoreEvent (_evt);
												}
											});
										}
										catch(java.lang.Exception ite) {
											ite.printStackTrace ();
									   }
								   }
								}.start();
								evt._bWasHandledAlready = true;
							}
						}
					else {
						evt._cmc.getContainingCoreWnd().toFront();

						CMapAddURLEvt auEvt = new CMapAddURLEvt(_thisMod, 
							strTmp, 
							evt._ge,
							evt._cmc); 

						new EvtThread(auEvt) {
							public void run() {
								try { 
									// Have to post the event on the Swing thread
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											_core.fireCoreEvent (_evt);
										}
									});
								}
								catch(java.lang.Exception ite) {
									ite.printStackTrace ();
								}
							}
						}.start();

						evt._bWasHandledAlready = true;
					}		// not a file, assumed to be a url									
				}	// if (strTmp != null
			}	// Link
			else {
					System.out.println("***>>> DnD Drop not being handled by CMapEditMod.");
			}
		}
	}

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
          conceptStyles.put("nlk.base.graphicalconcept.border.shape", new Integer(GraphicalNode.SHAPE_RECTANGLE));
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
	
	/**
	 * Asks the user whether a too large image should be resized/cropped, dropped or used as is,
	 * and lets the user crop or resize it if asked to.
	 *
	 * @return the icon to use, or null if no image is to be used
	 */
	protected ExtIcon AskUserToResize(CoreWnd parent, ExtIcon icn, boolean forBKGND)
	{
		// A null icon returns null without asking the user.
		if (icn == null)
        {
			return null;
        }
		
		int ans = CoreOptionPane.showMessage
		(
			parent,
			_i18N.getString("Image_Too_Large_Title"),
			_i18N.getString("Image_Too_Large_Message"),
			new String[]{_i18N.getString("Image_Too_Large_ResizeCrop_Option"), _i18N.getString("Image_Too_Large_DoNotUse_Option"), _i18N.getString("Image_Too_Large_Use_Option")},
			_i18N.getString("Image_Too_Large_ResizeCrop_Option"),
			0
		);
		/*

			The response is the index of the button that closed the dialog.

			If the option is "Use" then the image is simply returned (not resized).
			If the option is "Do Not Use" then null is returned.
			If the option is "Resize/Crop" then the image editor is shown.

		*/
		if ( ans == 2 )
        {
			return icn;
        }
		else
		{
			// Any answer other than 1 or 2, including the default option 0, goes on to the
			// crop/resize editor.
			if ( ans == 1)
            {
				return null;
            }
		}
		
		/*
			If the input image can be loaded into a BufferedImage, load it.
		*/
		BufferedImage theImage = null;
		Image srcImage = icn.getImage();
		theImage = ImageUtils.createBufferedImage(srcImage);
		// The source image is released once copied into a BufferedImage, and icn is dropped; from
		// here on, only theImage holds the pixels.
		srcImage.flush();
		icn = null;
		if (theImage == null)
		{
			CoreOptionPane.showMessage(parent, "Error loading image", "Unable to load the Image!", 1);
			return null;
		}
		
		CoreDialog dlg = new CoreDialog(parent, _eldi18N.getString("Crop_Resize_DLG_Title"), true);
		ImageEditorComponent iec = new ImageEditorComponent();
		iec.setImage(theImage);
		iec.showOkayCancelBtns(dlg);
		iec.showBkgndAndClipartButtons(false);
		
		String 				tmps;
		String 				suggestionTitle;
		
		if (forBKGND)
		{
			suggestionTitle = _eldi18N.getString("Crop_Resize_Background_Size_Title");
			tmps = null;
			String sizeId = "Crop_Resize_Background_Size_";
			String sizeStr;
			int counter = 1;
			String[] parts;
		
			Vector 				suggestions = new Vector(4);
			if (suggestionTitle != "Crop_Resize_Background_Size_Title")
			{
				tmps = null;
				while ( true )
				{
				 // Try to read a suggestion.
					sizeStr = new StringBuffer().append(sizeId).append(counter).toString();
					// Suggestions are read as numbered keys _1, _2, ... up to the first missing
					// number, so a gap in the numbering ends the list.
					if ( !_eldi18N.containsKey(sizeStr) )
						break;
						
				 // If there is a suggestion, read it in 
					tmps = _eldi18N.getString(sizeStr);
					counter++;
					parts = tmps.split(" ");
					// Each value must be "width height" separated by one space; for example "800
					// 600" becomes Dimension(800, 600). A malformed entry is logged and skipped,
					// and since counter was already advanced, the loop moves on to the next key.
					try
					{
						int w = Integer.parseInt(parts[0].trim());
						int h = Integer.parseInt(parts[1].trim());
						suggestions.add(new Dimension(w, h));
					}
					catch (Exception e)
					{
						System.out.println(new StringBuffer().append("Invalid Size for Background Suggestions: [").append(tmps).append("]").toString());
						e.printStackTrace();
					}
				}
				
			//	If there is a list of suggestions to show, then show them.
				if ( !suggestions.isEmpty() )
				{
					iec.showSuggestions(suggestionTitle, suggestions);
					// The first valid suggestion is preselected.
					iec.setDefault(0);
				}
			}
		}	 // if forBKGKND
		else
		{
			suggestionTitle = _eldi18N.getString("Crop_Resize_Clipart_Size_Title");
			tmps = null;
			String sizeId = "Crop_Resize_Clipart_Size_";
			String sizeStr;
			int counter = 1;
			String[] parts;
		
			Vector 				suggestions = new Vector(4);
			suggestions.removeAllElements();
			if (suggestionTitle != "Crop_Resize_Clipart_Size_Title")
			{
				tmps = null;
				while ( true )
				{
				 // Try to read a suggestion.
					sizeStr = new StringBuffer().append(sizeId).append(counter).toString();
					if ( !_eldi18N.containsKey(sizeStr) )
						break;
						
				 // If there is a suggestion, read it in 
					tmps = _eldi18N.getString(sizeStr);
					counter++;
					// Same format as background suggestions: "width height", and bad entries are
					// skipped.
					parts = tmps.split(" ");
					try
					{
						int w = Integer.parseInt(parts[0].trim());
						int h = Integer.parseInt(parts[1].trim());
						suggestions.add(new Dimension(w, h));
					}
					catch (Exception e)
					{
						System.out.println(new StringBuffer().append("Invalid Size for Clipart Suggestions: [").append(tmps).append("]").toString());
						e.printStackTrace();
					}
				}
				
			//	If there is a list of suggestions to show, then show them.
				if ( !suggestions.isEmpty() )
				{
					iec.showSuggestions(suggestionTitle, suggestions);
					iec.setDefault(0);
				}
			}
		}
		
		iec.setErrorHandler(new ImageEditorComponent.ImageEditorCompErrorHandler()
		{
			public void handleError(int ec)
			{
				String m = "";
				
				switch( ec )
				{
					// Only error code -1 has a message text; any other code shows the warning
					// title with an empty message.
					case -1:
						m = _eldi18N.getString("Crop_Resize_DLG_OutOfMemoryWarning");
					break;
				}
				
				CoreOptionPane.showMessage(_eldi18N.getString("Crop_Resize_DLG_Warning_MSG_Title"), m, 1);
			}
		});
		
		
		dlg.getContentPane().add(iec, "Center");
		dlg.centerOnCoreWnd();
		dlg.pack();
		// Everything after this line runs only once the modal editor dialog is closed.
		dlg.setVisible(true);//*** this will hang this thread until the dialog closes

		boolean exitedOk = iec.exitedOK();
		// Cancelling the editor drops the image entirely rather than falling back to the unedited
		// one.
		if ( !exitedOk )
		{
			theImage.flush();
			return null;
		}
		
		BufferedImage tmpibi = iec.getImage();
		// A null result from the editor means no edited image, so the loaded original is used as
		// is.
		if ( tmpibi == null )
			tmpibi = theImage;
		else
		{
			theImage.flush();
			theImage = null;
		}
		theImage = null;
		/*
			Now write this bufferedImage to the ICN as a byte array. This byte array
			is then used to create the ICN.
		*/
		byte[] tmpbb = ImageUtils.getImageBytes(tmpibi, "png", 1.0f);
		if (tmpbb == null)
			return null;
		
		tmpibi.flush();
		tmpibi = null;
		return new ExtIcon(tmpbb);
	}

/**
	Event handler for popup menu items selected in the Folder Browser.
	"New/Cmap" is handled as "File/NewMap".
*/
	public void handleFBPopupMenuItemChosenEvents(MenuItemChosenEvt msg)
	{
		// "New/Cmap" is forwarded as a "File/NewMap" event, so both menus create maps the same
		// way.
		if ( msg.menuSpec.equalsIgnoreCase("New/Cmap") )
		{
			MenuItemChosenEvt mic = new MenuItemChosenEvt("File/NewMap", null);
			handleFBMenuItemChosenEvents(mic);
		}
	}

/**
	Event handler for menu items selected in the Folder Browser.
	Creates a new (blank) ConceptMap, or exports the selected map to an image file.
*/
	public void handleFBMenuItemChosenEvents(MenuItemChosenEvt msg) 
	{
		if ( msg.menuSpec.equalsIgnoreCase("File/NewMap") )
		{	
			GetSelectedViewNodeRepEvt 	ghr = new GetSelectedViewNodeRepEvt();
			// These "0" ids stay in place only if the synchronous request throws; otherwise the
			// reply object replaces ghr entirely.
			ghr._folderId = new ObjectId("0");
			ghr._serverId = new ObjectId("0");
			
			try
			{
				GetSelectedViewNodeEvt ghe = new GetSelectedViewNodeEvt(this);
				EventSynchronizer sync = new EventSynchronizer(_core, this);
				sync.addEventToPost(ghe);
				sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
				sync.setNrExpectedReplies(1);
				sync.setTimeout(-1);
				sync.go(0L, 17);
				ghr = (GetSelectedViewNodeRepEvt)sync.getReplyEvent();
			}
			catch (Exception e)
            {
				System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
				e.printStackTrace();
			}
			
			// When the reply has no folder id, or the selected node is itself a folder, the
			// selected resource id is used as the folder for the new map.
			if ( (ghr._folderId == null) || (ghr._isFolder == true) )
            {
				ghr._folderId = ghr._resourceId;
            }
			
			createAndShowNewCMap(ghr._serverId, ghr._folderId);
			return;
		}

	/*
		When the user selects Export CMap to Image, this object takes the following steps:
		1) Load the selected cMap into memory.
		2) When the cMap is in memory, write it as an image.

		Get handle to the currently selected resource in the view. To do this, we post an event to the FolderBrowser and expect it to reply.
	*/
		if ( msg.menuSpec.equalsIgnoreCase("File/ExportCMapToImage") )
		{	
			System.out.println("***>>> Get handle to the currently selected resource in the view.");
			
			GetSelectedViewNodeRepEvt 	ghr = new GetSelectedViewNodeRepEvt();
			ghr._folderId = new ObjectId("0");
			ghr._serverId = new ObjectId("0");
			
			try
			{
				GetSelectedViewNodeEvt ghe = new GetSelectedViewNodeEvt(this);
				EventSynchronizer sync = new EventSynchronizer(_core, this);
				sync.addEventToPost(ghe);
				sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
				sync.setNrExpectedReplies(1);
				sync.setTimeout(-1);
				sync.go(0L, 17);
				ghr = (GetSelectedViewNodeRepEvt)sync.getReplyEvent();
				System.out.println(new StringBuffer().append("***>>> serverID = ").append(ghr._serverId).toString());
				System.out.println(new StringBuffer().append("***>>> folderID = ").append(ghr._folderId).toString());
			}
			catch(Exception e)
			{
				System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
				e.printStackTrace();
			}
		
			// A selected folder cannot be exported, so nothing is done.
			if ( ghr._isFolder )
			{	
				System.out.println("***>>> A server is selected.");
				return;
			}
			String mts = ghr._resourceInfo.getResourceMIMETypeRef().toString();
			// Only resources with MIME type x-cmap/x-storable are loaded and exported.
			if ( !mts.equalsIgnoreCase("x-cmap/x-storable") )
			{
				System.out.println(new StringBuffer().append("***>>> Non CMapResource mt = ").append(ghr._resourceInfo.getResourceMIMETypeRef().toString()).toString());
				return;
			}
			
				
		/*
		 * Okay, Now load the selected Concept Map Resource. post the correct event to the resource manager.
		 */
			System.out.println("***>>> Okay Now load the selected Resource.");
			GetResourceReaderRepEvt 	grp = null;
			GetResourceReaderEvt tmpEvt = new GetResourceReaderEvt(this, ghr._serverId, ghr._folderId, ghr._resourceId, "guest", "guest", null);
			try
			{
				EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
				sync.addEventToPost(tmpEvt);
				sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
				sync.setNrExpectedReplies(1);
				sync.setTimeout(-1);
				sync.go(0L, 17);
				grp = (GetResourceReaderRepEvt)sync.getReplyEvent();
				System.out.println("***>>> Got the GetResourceReaderRepEvt");
			}
			catch(Exception e)
			{}
			// grp stays null when the request throws, since that exception is swallowed above; a
			// reply carrying its own exception is treated the same way.
			if ( grp == null || grp._exception != null )
			{
				System.out.println("***>>> Error Openting Resource.");
				return;
			}
			
		/*
		 * Okay now Read the resource into memory and export it as an image file.
		 */
			System.out.println("***>>> Okay now Read the resource into memory.");
			try
			{
				ConceptMap cMap = (ConceptMap)grp._resourceReader.readResource();
				GraphicalConceptMap gcm = (GraphicalConceptMap)cMap.getSelectedGraphicalRepRef();
				System.out.println("***>>> Okay now save the Resource to an image file.");
				// The image file is named after the map, so a map named "Map 3" is written to "Map
				// 3.jpg".
				SimpleCMapComp.exportMapToImageFile(gcm, new StringBuffer().append(cMap.getResourceInfoRef().getResourceName()).append(".jpg").toString(), 90);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
	}

	/** Create and show a new, fully initialized ConceptMap. */
	public void createAndShowNewCMap(ObjectId serverId, ObjectId folderId)
	{
		// Create a new object of mappable resouce type
		ConceptMap tmpCMap = new ConceptMap();

		// Create a new graphical representation of the map.
		GraphicalConceptMap gcm = new GraphicalConceptMap(tmpCMap);
	
/* 
	Give each new map its own style sheet holding a copy of the default
	style sheet's entries, so that editing it does not affect other maps.
*/
		StyleSheet newSS = new StyleSheet();
		// Only non-null entries are copied; the parent style sheet is shared by reference, not
		// copied.
		Enumeration keys = defaultStyleSheet.getAllKeys();
		while( keys.hasMoreElements() )
		{
			String	k = (String)keys.nextElement();
			Object	o = defaultStyleSheet.get(k);
			if ( o != null )
			{
				newSS.put(k, o);
			}
		}
		StyleSheet ssref = defaultStyleSheet.getParent();
		if ( ssref != null )
			newSS.setParent(ssref);
		gcm.setStyleSheet(newSS);

	// Set Default Canvas Size.
		try
		{
			gcm.setCanvasWidth(500);
			gcm.setCanvasHeight(500);
		}
		catch( Exception e )
		{
			System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			e.printStackTrace();
		}

		//this resource info has the map as resource
		ResourceInfo ri = new ResourceInfo(
			tmpCMap, 
			_i18N.getString("Default_New_Map_Prefix") + " " + mapNum,
			_i18N.getString("Default_New_Map_Description"),
			_i18N.getString("Default_New_Map_Owner"),
			_i18N.getString("Default_New_Map_Creator"),
			new MIMEType("x-cmap", "x-storable")
		);
		// A transient SAVED_ONCE flag of 0 marks the map as never saved.
		ri.putTrans("SAVED_ONCE",new Integer(0));
		//Cache the server and project ids
		try
		{
			// Null ids are left uncached, and any failure while caching is ignored so the map is
			// still shown.
			if (serverId != null)
				ri.cacheServerId(serverId);
			
			if (folderId != null)
				ri.cacheProjectId(folderId);
		}
		catch (Exception e)
		{}
		
		// When settings or user info are missing, the owner and creator keep the i18n defaults
		// given above.
		CMapSettings cms = (CMapSettings)_core.getAppSettings();
		if (cms != null)
		{
			UserInfo ui = UserInfo.getUserInfo(cms);
			if (ui != null)
			{
				ri.setResourceCreatorInfo(ui.getName(), ui.getEmail(), ui.getOrganization());
				ri.setResourceOwnerInfo(ui.getName(), ui.getEmail(), ui.getOrganization());
				ri.setResourceAuthorInfo(ui.getName(), ui.getEmail(), ui.getOrganization());
			}
		}
		
		// mapNum is static, so numbering is shared by all instances and advances only after the
		// name is built: the first map gets the prefix plus " 1", the next " 2".
		mapNum++;

		// Put the ResourceInfo object in the resource object
		tmpCMap.setResourceInfoRef(ri);

		// Ask for this <code>ConceptMap</code> to be shown in a window.
		ShowResourceInWnd_Res_ResInfoEvt vre = 
			new ShowResourceInWnd_Res_ResInfoEvt( 
				this 
			);
		vre.resource = tmpCMap;
		vre.resInfo = ri;
		vre.viewHints = "FolderBrowser";

		try
		{
			_core.postModuleEvt(vre);
		}
		catch ( Exception e )
		{
			System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			e.printStackTrace();
		}
	}//regardless of
				// state of mouse, tells us the currently
				// active (has focus) CMapComponent
	protected CMapComponent _currentCMCInFocus = null;//id the undo/redo commands use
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
		if (this._EditMode == EM_IDLE)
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
						this._EditMode = EM_EDITING_TEXT;//set mode to editing text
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
					this._EditMode = EM_IDLE;
				}
			}
		}

		//check to see if we're in start new connection mode
		else if (this._EditMode == EM_STARTING_NEW_CONNECTION
			|| this._EditMode == EM_UPDATING_NEW_CONNECTION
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
				this._EditMode = EM_IDLE;//reset mode
				this._currentGe = null;//reset null
				this._currentCMC = null;//reset null
				this._currentCMCInFocus = null;
			}
		}
		else if (this._EditMode == EM_REPOSITIONING_BACKGROUND)//13 = ADJUSTING BKG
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
				this._EditMode = EM_IDLE;//reset mode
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
				this._EditMode = EM_IDLE;//reset mode
			}//end if escape key pressed
		}
		else if (this._EditMode == EM_EDITING_TEXT)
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
				this._EditMode = EM_IDLE;//reset mode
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

	        // The dataset has changed, so the map is marked modified.
	        CMapDSChangedEvt cmapDSChangedEvt = new CMapDSChangedEvt(_thisMod, false);
	        cmapDSChangedEvt._cmapComp = cmapComp;
	        cmapDSChangedEvt._ge = cmapComp.getGraphicalConceptMapRef();
	        try { _core.postModuleEvt(cmapDSChangedEvt); } catch (Exception e) { e.printStackTrace(); }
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
	                    if ((resourceLink = (ResourceLink) htResourceLinks.get(resourceLink.getId().toString())) != null) {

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
        _EditMode = EM_IDLE;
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
      int lineStyle = GraphicalConnection.STYLE_STRAIGHT;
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
        case GraphicalConnection.STYLE_STRAIGHT:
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
        case GraphicalConnection.STYLE_CURVE_1:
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
        case GraphicalConnection.STYLE_CURVE_2:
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
      Point2D p1 = (Point2D)vec.elementAt(0);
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
        case GraphicalConnection.STYLE_STRAIGHT:
          styleSheet = new StyleSheet();
          styleSheet.put("nlk.base.graphicalconnection.line.style",
                         new Integer(GraphicalConnection.STYLE_POLYLINE));
          break;
        case GraphicalConnection.STYLE_CURVE_1:
          styleSheet = new StyleSheet();
          styleSheet.put("nlk.base.graphicalconnection.line.style",
                         new Integer(GraphicalConnection.STYLE_CURVE_2));
          break;
        case GraphicalConnection.STYLE_CURVE_2:
          styleSheet = new StyleSheet();
          styleSheet.put("nlk.base.graphicalconnection.line.style",
                         new Integer(GraphicalConnection.STYLE_SPLINE));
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
      int lineStyle = GraphicalConnection.STYLE_STRAIGHT;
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
        case GraphicalConnection.STYLE_STRAIGHT:
          break;
        case GraphicalConnection.STYLE_CURVE_1:
          ss2 = new StyleSheet();
          ss2.put("nlk.base.graphicalconnection.line.style",
                  new Integer(GraphicalConnection.STYLE_STRAIGHT));
          break;
        case GraphicalConnection.STYLE_CURVE_2:
          ss2 = new StyleSheet();
          ss2.put("nlk.base.graphicalconnection.line.style",
                  new Integer(GraphicalConnection.STYLE_CURVE_1));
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
      _EditMode = EM_EDITING_TEXT;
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
             (Integer)currentComponent.getGraphicalConceptMapRef().getStyleSheet().
                get("nlk.base.graphicalconceptmap.background.bitmap.x1");
          if (value_original_x1 != null) original_x1 = value_original_x1.intValue();
          Integer value_original_y1 =
            (Integer)currentComponent.getGraphicalConceptMapRef().getStyleSheet().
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
        _EditMode = EM_IDLE;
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
        _EditMode  = EM_REPOSITIONING_BACKGROUND;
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
      _EditMode = EM_IDLE;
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
      _EditMode = EM_IDLE;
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




    // GET IMAGE METHODS.

    public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception {
       //Get Resource Reader for existing alias resource
        GetResourceReaderEvt getResourceEv = new GetResourceReaderEvt(_thisMod, serverId, projectId, 
                                                                       resourceId, "guest", "guest", null);

        //Use EventSynchronizer helper class to post event to core, and expect reply.
        EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
        sync.addEventToPost(getResourceEv);
        sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);//wait until reply received.
        sync.go(0L, 17);

        //Get reply event, process results
        GetResourceReaderRepEvt repEv = (GetResourceReaderRepEvt)sync.getReplyEvent();
        // A failure reported in the reply is rethrown, so the caller sees it like a local one.
        if(repEv._exception != null)
            throw repEv._exception;
        else { 
            // Any reply that is not an AliasResource raises ClassCastException to the caller.
            return (AliasResource)repEv._resourceReader.readResource();
        }
    }

    /**
     * Resolves aliases, then loads the image. Returns null when no URL is found or loading fails,
     * including on OutOfMemoryError.
     */
    public ExtIcon getImage(ResourceInfo ri) {
        URL url = null;
        String filename = ri.getFilename();
        ObjectId _serverId = ri.getCachedServerId();
        ObjectId _projectId = ri.getCachedProjectId();
        ObjectId _resourceId = ri.getResourceId();
        MIMEType mt = ri.getResourceMIMETypeRef();

        if (mt.getMajorType().equals("x-nlk-alias")) {
            try {
                AliasResource alias = getAliasResource(_serverId,_projectId,_resourceId);
                if (alias.isTargetExternalFile()) {
                    filename = alias.getTargetURL().getFile();
                    _serverId  = null;
                    _projectId = null;
                    _resourceId = null;
                }
                else {
                    _serverId  = alias.getTargetServerId();
                    _projectId = alias.getTargetProjectId();
                    _resourceId = alias.getTargetResourceIdRef();
                    // Only internal targets take over the target's MIME type. An external target
                    // keeps the alias type, so it falls through to the plain loader.
                    mt = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } 
	
        // Reached for external alias targets, whose ids were cleared above, and for resources with
        // no cached server or project. The filename is then used as a local path.
        if (_projectId == null || _serverId == null) {
	        try {
	            url = new File(filename).toURL();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            url = null;
	        }
	    }
	    else {//Server & project known: ask the core for the resource URL.
	        try {
	            EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
                    GetResourceReaderEvt getResourceEv = new GetResourceReaderEvt(_thisMod, _serverId, _projectId, 
                                                                                  _resourceId, "guest", "guest", null);

                    //Use EventSynchronizer helper class to post event to core, and expect reply.
                    sync.reset();
                    sync.addEventToPost(getResourceEv);
                    sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                    sync.setNrExpectedReplies(1);
                    sync.setTimeout(-1);//wait until reply received.
                    sync.go(0L, 17);

                    //Get reply event, process results
                    GetResourceReaderRepEvt repEv = (GetResourceReaderRepEvt)sync.getReplyEvent();
		    url = repEv._resourceReader.getURLToResource();
	        }//try
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        catch(OutOfMemoryError ome) {
	          System.out.println("***>>> OutOfMemoryError.");
                  ome.printStackTrace();
                }
	    }

        if (url == null)
            return null;
	    
        try {
	        //Special-case non-standard MIME types (e.g. "image/x-bmp")
            String strmt = mt.toString();
	        ExtIcon result;
	        // Matching ignores case, and "image/x-bmp" is routed as "image/bmp".
	        if (strmt.equalsIgnoreCase("image/x-bmp"))
		        result = getImage(url, "image/bmp");
	        else if (strmt.equalsIgnoreCase("image/tiff"))
		        result = getImage(url, "image/tiff");
	        else if (strmt.equalsIgnoreCase("image/pict"))
		        result = getImage(url, "image/pict");
	        else
		        result = getImage(url);
	        if (result != null) {
		        return result;
	        }
	        else return null;
        }//try
        catch (Exception e) { e.printStackTrace();}
        catch(OutOfMemoryError ome) {
             System.out.println("***>>> OutOfMemoryError.");
             ome.printStackTrace();
        }
        return null;
    }

    /**
     * A null array means the load failed and gives null. Any other array becomes an icon as is.
     */
    public ExtIcon getImage(byte[] imagedata) {
        ExtIcon result = null;
        if (imagedata != null) {
           System.out.println("");
           System.out.println("***>>> Image Byte Array size = " + imagedata.length);
	       System.out.println("");
           result = new ExtIcon(imagedata);
           return result;
        } else 
           return null;//e.g. couldn't load image
    }

    /**
     * Null from the loader passes through as a null icon.
     */
    public ExtIcon getImage(URL imgURL) {
        byte[] temp = ImageLoader.returnImageData(imgURL);
        return getImage(temp);
    }

    public ExtIcon getImage(URL imgURL, String targetMIMETypeStr) {
	    byte[] imagedata = ImageLoader.returnImageData(imgURL);
        if (imagedata == null) return null;//Couldn't load data.
	    BufferedImage img = ImageUtils.loadImage(new ByteArrayInputStream(imagedata));
        if (img == null) return null; //Couldn't Load Image
	    // The decoded image is re-encoded as JPEG at quality 0.8, so the icon gets JPEG bytes
	    // rather than BMP, TIFF or PICT.
	    byte[] imageBytes = ImageUtils.getImageBytes(img, "jpg", 0.8f);
	    img.flush();
	    if (imageBytes != null)
	        return getImage(imageBytes);
	    else {
	        // If re-encoding yields nothing, the undecoded source bytes are used instead.
	        return getImage(imagedata); //Backstop to original bytes if can't convert.
	    }
    }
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
				case EM_IDLE: // okay, do nothing
					break;
				case EM_EDITING_TEXT:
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
					_EditMode = EM_IDLE;
					break;
				case EM_START_SINGLE_CLICK:
				case EM_START_MULTI_CLICK:
				case EM_DRAGGING_ENTITIES:
				case EM_STARTING_NEW_CONNECTION:
				case EM_UPDATING_CONNECTION_CTRLPT:
				case EM_UPDATING_CONNECTION_FIRST_CTRLPT:
				case EM_UPDATING_CONNECTION_LAST_CTRLPT:
          // finish off with the dragging
          _dragThread.stop();
					_EditMode = EM_IDLE;
          // Leaving a move this way posts no drop and discards its action id.
          _LastValidActionId = null;
					_currentGe = null;
					_currentCMC = null;
					break;
        case EM_DRAGGING_TO_SELECT:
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
          _EditMode = EM_IDLE;
          break;
        }
        case EM_LASSOING_TO_SELECT:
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
          _EditMode = EM_IDLE;
          break;
        }
        case EM_UPDATING_NEW_CONNECTION:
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
					  _EditMode = EM_IDLE;
          }
					break;
        case EM_REPOSITIONING_BACKGROUND:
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
          _EditMode = EM_IDLE;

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
      case EM_IDLE:
				// handle no editing state...
				if (evt instanceof CMapMouseClickedResourceLinkEvt && evt._mevt.getModifiers()==InputEvent.BUTTON1_MASK && evt._mevt.getModifiersEx()==0) {
          // this is a ResourceLink being clicked on and we need to display the resource that it represents!
          if (_bResourceLinksVisible) {
            // Unselect the entity that was selected
      	    _bResourceLinksVisible = false;
            // Clicking a link while the popup is open closes the popup and returns rollover focus
            // to the map before the resource opens.
            CMapEntityEvt tcmapEvt = new CMapSetRolloverFocusEvt();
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
          ResourceLink rl = grl.getResourceLinkRef();
          // Only a plain button-1 click with no extended modifiers gets here. A link whose
          // DO_NOT_SHOW_BY_DEFAULT value is 1 is not opened; any other value, or none, opens it.
          Integer inotshow = (Integer)rl.get("DO_NOT_SHOW_BY_DEFAULT");
          if (inotshow == null || inotshow.intValue() != 1) {
      	    ResourceReference rr = rl.getResourceReferenceRef();
            System.out.println("Need to show the Resource "+rl.getResourceName());
            System.out.println("              rid = "+rr.getResourceId());
            System.out.println("              fid = "+rr.getProjectId());
            System.out.println("              sid = "+rr.getServerId());
            ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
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
          	_EditMode = EM_STARTING_NEW_CONNECTION;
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
            	  _EditMode = EM_UPDATING_CONNECTION_CTRLPT;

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
          	  _EditMode = EM_UPDATING_CONNECTION_CTRLPT;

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
                  _EditMode = EM_STARTING_NEW_CONNECTION;
                  _currentGe = evt._ge;
                  _currentCMC = evt._cmapComp;
                  _currentCMCInFocus = evt._cmapComp;
                  _endPt=1;
                }
              } else {
                _EditMode = EM_STARTING_NEW_CONNECTION;
                _currentGe = evt._ge;
                _currentCMC = evt._cmapComp;
                _currentCMCInFocus = evt._cmapComp;
                _endPt=0;
              }
              // Make sure we actually are dragging a control point
              if (_EditMode != EM_UPDATING_CONNECTION_CTRLPT) {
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
          	_EditMode = EM_START_MULTI_CLICK;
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
          		_EditMode = EM_EDITING_TEXT;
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
			       	cmapEvt._ge = gc;
			      	cmapEvt._cmapComp = _currentCMC;
			      	try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) { 
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
            	cmapEvt = new CMapSelectConceptEvt(_thisMod);
              ((CMapSelectConceptEvt)cmapEvt)._actionId = actionId;
			       	cmapEvt._ge = gc;
			      	cmapEvt._cmapComp = _currentCMC;
            	try { _core.postModuleEvt(cmapEvt); } catch(Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ex.printStackTrace(); 
              }
            }
            break;
          }
        	// Any other single press waits in mode 2 for a release or drag.
        	_EditMode = EM_START_SINGLE_CLICK;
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
            CMapEntityEvt tcmapEvt = new CMapSetRolloverFocusEvt();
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
                CMapEntityEvt tcmapEvt2 = new CMapSetRolloverFocusEvt();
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
      case EM_EDITING_TEXT:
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
          _EditMode = EM_IDLE;
					// The recursive call sees mode 0 and a null _currentCMC, so its change step
					// does nothing and the press is processed as a fresh one.
					hndlCMapMouseEvent(evt); // re-evaluate the mouse press as a new event
        }
	      break;
		  case EM_START_SINGLE_CLICK: // from CMAP_MOUSE_PRESSED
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

            _EditMode = EM_IDLE;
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
          ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

          ResourceLink rl = ((Node)evt._ge.getEntityRef()).getShortcut();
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
          _EditMode = EM_IDLE;
          return;
        }

    		// A drag on a node or other movable entity switches to mode 4; the move itself starts
    		// on the next event.
    		if (evt instanceof CMapMouseDraggedEvt &&
              !(_currentGe instanceof GraphicalConceptMap) &&
              !(_currentGe instanceof GraphicalConnection))
        {
    	   	_EditMode = EM_START_DRAGGING_ENTITIES;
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
            	_EditMode = EM_LASSOING_TO_SELECT;
            } else {
              selEvt = new CMapStartDragSelectEvt(_thisMod);
  	    	  	selEvt._cmapComp = _currentCMC;
  	    	  	((CMapStartDragSelectEvt)selEvt)._x = pt.x;
  	    	  	((CMapStartDragSelectEvt)selEvt)._y = pt.y;
            	_EditMode = EM_DRAGGING_TO_SELECT;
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
				_EditMode = EM_IDLE;
     		break;
      case EM_START_MULTI_CLICK: // multiple selection, from CMAP_MOUSE_PRESSED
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
          _EditMode = EM_IDLE;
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
          _EditMode = EM_START_DRAGGING_ENTITIES;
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
              _EditMode = EM_LASSOING_TO_SELECT;
            } else {
              selEvt = new CMapStartDragSelectEvt(_thisMod);
              selEvt._cmapComp = _currentCMC;
              ((CMapStartDragSelectEvt)selEvt)._x = pt.x;
              ((CMapStartDragSelectEvt)selEvt)._y = pt.y;
              _EditMode = EM_DRAGGING_TO_SELECT;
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
        _EditMode = EM_IDLE;
        break;
      case EM_START_DRAGGING_ENTITIES:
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
        _EditMode = EM_DRAGGING_ENTITIES;
        break;
      }
      case EM_DRAGGING_ENTITIES:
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
          _EditMode = EM_IDLE;
        }
     		break;
      case EM_STARTING_NEW_CONNECTION:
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
          _EditMode = EM_UPDATING_NEW_CONNECTION;
	        ((CMapStartNewConnectionEvt)cmapEvt)._pt = pt;
  	      ((CMapStartNewConnectionEvt)cmapEvt)._iEnd = _endPt;
  	      try { _core.postModuleEvt(cmapEvt); }
  	      catch(Exception x)
  	      {
            System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
  	    	  x.printStackTrace();
          	_EditMode = EM_IDLE;
          	_currentGe = null;
          	_currentCMC = null;
          	_currentCMCInFocus = null;
        	}
        }
        break;
      case EM_UPDATING_NEW_CONNECTION:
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
          		_EditMode = EM_IDLE;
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
          	_EditMode = EM_IDLE;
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
              _EditMode = EM_IDLE;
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
              _EditMode = EM_IDLE;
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
              Node nn = (Node)_currentGe.getEntityRef().copyForGUICutCopyPaste(null);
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
                Point2D pt2d = CoreGraphicsUtils.getMidPoint(new Point(gn.getX(), gn.getY()), new Point(((GraphicalNode)geEnd).getX(), ((GraphicalNode)geEnd).getY()));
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
              Node nn1 = (Node)geEnd.getEntityRef().copyForGUICutCopyPaste(null);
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
              Point2D pt2d = CoreGraphicsUtils.getMidPoint(new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY()), new Point(((GraphicalNode)geEnd).getX(), ((GraphicalNode)geEnd).getY()));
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
          _EditMode = EM_IDLE;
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
      case EM_UPDATING_CONNECTION_CTRLPT:
        _dragThread.stop();
        // A release ends control-point dragging. Drags over another component are ignored until
        // the pointer comes back.
        if (evt instanceof CMapMouseReleasedEvt)
        {
          // Only the mode is reset; _currentGe and _currentCMC still hold the dragged entity.
          _EditMode = EM_IDLE;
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
      case EM_UPDATING_CONNECTION_FIRST_CTRLPT:
      case EM_UPDATING_CONNECTION_LAST_CTRLPT:
        _EditMode = EM_IDLE;
        break;
      case EM_DRAGGING_TO_SELECT:
      case EM_LASSOING_TO_SELECT:
        _dragThread.stop();

        // drop the selection!!!
        if (evt instanceof CMapMouseReleasedEvt)
        {
          // The stop position is pt from the component the release came from, which is _currentCMC
          // only if the release happened there.
          CMapEvt selEvt = null;
          if (_EditMode == EM_LASSOING_TO_SELECT) {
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
          _EditMode = EM_IDLE;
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
            if (_EditMode == EM_LASSOING_TO_SELECT) {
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
      case EM_REPOSITIONING_BACKGROUND:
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
					  _EditMode = EM_IDLE;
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
          _EditMode = EM_IDLE;
        }
        break;
			default:
  			break;
    }
	}
  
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
        rVpWork.x += DRAG_SCROLL_BORDER;
        rVpWork.y += DRAG_SCROLL_BORDER;
        rVpWork.width -= 2 * DRAG_SCROLL_BORDER;
        rVpWork.height -= 2 * DRAG_SCROLL_BORDER;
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
            case EM_EDITING_TEXT:
            case EM_UPDATING_CONNECTION_CTRLPT:
            case EM_UPDATING_CONNECTION_FIRST_CTRLPT:
            case EM_UPDATING_CONNECTION_LAST_CTRLPT:
              _dragThread.stop();
              _EditMode = EM_IDLE;
              _currentGe = null;
              _currentCMC = null;
              break;

            case EM_STARTING_NEW_CONNECTION:
            case EM_UPDATING_NEW_CONNECTION:
              // Built before _currentGe and _currentCMC are cleared, since it carries both.
              stopNewConnEvt = new CMapStopNewConnectionEvt(_thisMod);
              ((CMapStopNewConnectionEvt) stopNewConnEvt)._ge = _currentGe;
              stopNewConnEvt._cmapComp = _currentCMC;

              _dragThread.stop();
              _EditMode = EM_IDLE;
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
          case EM_EDITING_TEXT:
            _EditMode = EM_IDLE;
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

	public void hndlCMapWndCreated (WndCreatedEvt evt)
	{
		ZoomComboBox  	cb=new ZoomComboBox (this,(CMapWnd)evt._coreWnd);


		// The numbers 999 to 1013 set the order of the items within the ZOOM toolbar group.
		evt._coreWnd.addToolBarItem( Box.createHorizontalStrut (13), 999, -1,0,"ZOOM" );
		evt._coreWnd.addToolBarItem( new JToolBar.Separator (), 1000, -1,0,"ZOOM" );
		evt._coreWnd.addToolBarItem( Box.createHorizontalStrut (13), 1010, -1,0,"ZOOM" );


		JLabel l=null;
		if (zoomIcon==null){
			l = new JLabel ("Zoom");
		}else{
			l= new JLabel (zoomIcon);
			// The label is fixed to the icon's size.
			Dimension size=new Dimension (zoomIcon.getIconWidth(),zoomIcon.getIconHeight());
			l.setMinimumSize (new Dimension(size));
			l.setPreferredSize (new Dimension(size));
			l.setMaximumSize (new Dimension(size));

		}

		evt._coreWnd.addToolBarItem( l, 1011, -1,0,"ZOOM" );

		evt._coreWnd.addToolBarItem( Box.createHorizontalStrut (3), 1012, -1,0,"ZOOM" );
		evt._coreWnd.addToolBarItem( cb, 1013, -1,0,"ZOOM" );
	}

	protected Vector   Scales			= new Vector(7);
	protected String   defaultScale		= null;
	protected String   ListFormat  		= null;





	/**
	 * This is the toolbar zoom control: an editable combo box of percentages plus a fit-in-window
	 * entry, and a slider that adjusts the zoom relative to a base.
	 */
	public static class ZoomComboBox extends JComponent implements ActionListener, WindowListener, ChangeListener, MouseListener{
		protected boolean	bRestart = true;
		protected int		iStart	= 100;


		protected Point		pt		= null;
		protected String	sLastValue	= "";
		protected CMapWnd	_cwnd	= null;

		public JComboBox 	_cb 	= null;

		public JSlider 		_sldr 	= null;

		final CMapEditMod	outer;



		public ZoomComboBox (CMapEditMod mod, CMapWnd wnd)
		{
			outer=mod;

			setLayout(new BorderLayout());

			_cb=new JComboBox();
			_sldr=new JSlider (JSlider.HORIZONTAL,-100, 100, 0);

			this.add(_cb, BorderLayout.WEST);

			// The strings and the scale list live on the shared module and are loaded only by the
			// first combo box; a non-null FitInWindow marks them as loaded.
			if (mod.FitInWindow==null){
				mod.FitInWindow=mod._i18N.getString("Zoom_Fit_In_Window");
				mod._ZoomFitInWndShortCut=SysUtils.getKeyStroke(mod._i18N.getString("Zoom_Fit_In_Window_Shortcut"));
				if (mod._ZoomFitInWndShortCut!=null){
					// The label gets the shortcut appended as three spaces, the modifier text, "+"
					// and the key. When the key code is undefined, the key character is used
					// instead.
					mod.FitInWindow=mod.FitInWindow+"   "+KeyEvent.getKeyModifiersText(mod._ZoomFitInWndShortCut.getModifiers())+"+";
					int keyCode= mod._ZoomFitInWndShortCut.getKeyCode();
					if (keyCode!=KeyEvent.VK_UNDEFINED){
						mod.FitInWindow=mod.FitInWindow+KeyEvent.getKeyText(keyCode);
					}else{
						mod.FitInWindow=mod.FitInWindow+mod._ZoomFitInWndShortCut.getKeyChar();
					}
				}
				mod.ListFormat=mod._i18N.getString("Zoom_List_Format");
				mod.defaultScale=mod._i18N.getString("Zoom_Scale_Default");
				final String sNumScales=mod._i18N.getString("Zoom_Scale_Num_Scales");
				try{
					int  iNumScales = Integer.parseInt (sNumScales);
					for (int i=1; i<=iNumScales; ++i){
						String sScale=mod._i18N.getString("Zoom_Scale_"+i);
						// Scales whose lookup reports a missing key are skipped, so the list can
						// be shorter than the configured count.
						if (!sScale.startsWith("MISSING I18N KEY=")){
							mod.Scales.add(sScale);
						}
					}
				}catch (Exception xcp){
					mod.Scales.add("250");
					mod.Scales.add("125");
					mod.Scales.add("100");
					mod.Scales.add("75");
					mod.Scales.add("50");
				}

			}
			_cb.getEditor().getEditorComponent().addKeyListener (new ZoomKeyListener(this));


			_cwnd=wnd;
			_cwnd.getDialogParentFrame().addWindowListener(this);

			_cb.setEditable(true);

			for (int i=0; i< mod.Scales.size(); ++i){
				_cb.addItem(mod.Scales.elementAt(i));
			}

			_cb.addItem(mod.FitInWindow);

			int fw=_cb.getFontMetrics(_cb.getFont()).stringWidth(mod.FitInWindow);


			_cb.setBorder (BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// sLastValue holds the last applied value; actionPerformed compares against it to skip
			// re-applying the same zoom.
			sLastValue=mod.defaultScale;
			_cb.setSelectedItem (sLastValue);




			// The width is capped at the pixel width of the fit-in-window label text.
			_cb.setMaximumSize (new Dimension(fw,100));

			_cb.setRenderer (new MyComboBoxRenderer (mod));
			_cb.addActionListener(this);

			_sldr.addChangeListener(this);
			_sldr.addMouseListener(this);

		}


		public void setZoomPercent (Integer i){
			sLastValue=i.toString();

			_cb.setSelectedItem(i.toString());

			invalidate();
			repaint();
		}

		// The slider value is an offset in percent from the zoom that was set when dragging started
		public void stateChanged (ChangeEvent evt){

			int ival=_sldr.getValue();
			// Returning at zero while a restart is pending lets the reset to 0 in mouseReleased
			// pass without rescaling.
			if ((ival==0) && bRestart) return;

			// The base percentage is read once per drag, so slider offsets are added to a fixed
			// start and do not compound. For example, a start of 100 and a slider at 30 gives 130.
			if (bRestart){
				bRestart=false;

				iStart=Integer.parseInt (((String)_cb.getSelectedItem()));
				Rectangle view=_cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getViewRect();

				Point pt=new Point ((int)view.getCenterX(),(int)view.getCenterY());

				pt=_cwnd.getCMapComponentInFocus().ComponentToMap(pt);
			}

			int iFinalNumber=iStart+ival;
			// The zoom never goes below 10 percent. For example, a start of 50 and a slider at -60
			// gives -10, which becomes 10.
			if (iFinalNumber<10)    iFinalNumber=10;



			_cwnd.getCMapComponentInFocus().setScaleFactor(iFinalNumber/100.0);
			_cwnd.getCMapComponentInFocus().repaint();

			if (pt!=null){
				SwingUtilities.invokeLater(outer.new RepositionView (_cwnd.getCMapComponentInFocus(),pt));
			}

			sLastValue=new Integer(iFinalNumber).toString();
			_cb.setSelectedItem(sLastValue);



		}

		public void mouseClicked(MouseEvent e) {
			
		}

		public void mouseEntered(MouseEvent e) {
			
		}

		public void mouseExited(MouseEvent e) {
			
		}

		public void mousePressed(MouseEvent e) {
			
		}

		/**
		 * The flag is set before the slider is reset, so the change event fired by setValue(0)
		 * hits the early return in stateChanged and the next drag starts from the current zoom.
		 */
		public void mouseReleased(MouseEvent e) {
			bRestart=true;

			_sldr.setValue(0);

		}

		public void actionPerformed(ActionEvent evt){
			String sSelectedValue=(String)_cb.getSelectedItem();

			// When the event does not come from the combo box itself, the typed text is read from
			// the editor.
			if (!(evt.getSource() instanceof JComboBox)){
				sSelectedValue=_cb.getEditor().getItem().toString();
			}

			// The comparison ignores case.
			if (sSelectedValue.equalsIgnoreCase(outer.FitInWindow)){
				// fit in window
				try{
					Rectangle  viewableArea=_cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getBounds();
					Rectangle  bounds = new Rectangle();
					bounds.setFrame(
						_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getPrintBounds2D(
							_cwnd.getCMapComponentInFocus().getDrawingContext())
					);
					// The smaller ratio is used so the whole map fits in both directions. For
					// example, a view of 800x600 and bounds of 1600x600 give 0.5 and 1.0, so 0.5
					// is used and shown as 50.
					double   wscale=1.0*viewableArea.width/bounds.width;
					double   hscale=1.0*viewableArea.height/bounds.height;

					if (wscale>hscale)
							wscale=hscale;
					_cwnd.getCMapComponentInFocus().setScaleFactor(wscale);
					Point   cptnew=new Point ((int)bounds.getCenterX(),(int)bounds.getCenterY());
					// The percentage is truncated, so 0.666 becomes 66.
					Integer newVal=new Integer ((int)(wscale*100));

					// Recentering is queued with invokeLater, so it runs after this handler
					// returns.
					SwingUtilities.invokeLater(outer.new RepositionView (_cwnd.getCMapComponentInFocus(),cptnew));

					sLastValue=newVal.toString();
					_cb.setSelectedItem(sLastValue);
				}catch (Exception xcp){

				}

			}else if (!sSelectedValue.equalsIgnoreCase(sLastValue)){

				// The previous value is kept so it can be restored when the input does not parse.
				String sTmp=sLastValue;
				sLastValue=sSelectedValue;

				try {
					int iPercent=Integer.parseInt(sSelectedValue);
				
					// A negative entry is taken as its absolute value and anything over 5000 is
					// clamped. For example, "-150" becomes 150.
					if (iPercent<0)	 iPercent= (int)(-1.0*iPercent);
				
					if (iPercent>5000) {
						System.out.println ("***>>> Invalid Option using 5000.");
						iPercent=5000;
					}

				
					double scaleFactor=iPercent/100.0;
					Rectangle view=_cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getViewRect();
					Point   pt=new Point ((int)view.getCenterX(),(int)view.getCenterY());
				
					// The view centre is converted to map coordinates before the scale changes, so
					// the same map point can be centred again afterwards.
					pt=_cwnd.getCMapComponentInFocus().ComponentToMap(pt);
					_cwnd.getCMapComponentInFocus().setScaleFactor(scaleFactor);
				
					SwingUtilities.invokeLater(outer.new RepositionView (_cwnd.getCMapComponentInFocus(),pt));

					sLastValue=new Integer(iPercent).toString();
					_cb.setSelectedItem(sLastValue);
				

				}catch (Exception e){
					System.out.println ("***>>> Not a Number - Invalid setting. "+sSelectedValue);
					
					sLastValue=sTmp;

					_cb.setSelectedItem(sLastValue);
					// The editor text is reset as well, so the rejected text does not stay
					// visible.
					_cb.getEditor().setItem(sLastValue);

				
				}
			}
		}
		public void windowActivated(WindowEvent e) {
		}
		public void windowClosed(WindowEvent e) {
			// The reference to the window is dropped once its frame has closed.
			_cwnd=null;
		}
		public void windowClosing(WindowEvent e) {
			
		}
		public void windowDeactivated(WindowEvent e) {
			
		}
		public void windowDeiconified(WindowEvent e) {
			
		}
		public void windowIconified(WindowEvent e) {
			
		}
		public void windowOpened(WindowEvent e) {
			
		}








	}
	/**
	 * This centres the given map point in the component's viewable area when it runs.
	 */
	public class RepositionView implements Runnable{
		protected CMapComponent  _cmc;
		protected Point			 _pt;
		public RepositionView (CMapComponent cmc, Point pt){
			_cmc=cmc;
			_pt=pt;
		}
		public void run(){
				_cmc.centerInViewableArea (_pt.x,_pt.y);
		}
	}

	public static class MyComboBoxRenderer extends JLabel implements ListCellRenderer{
		private final CMapEditMod outer;

		public MyComboBoxRenderer (CMapEditMod mod){
			outer=mod;
			setOpaque(true);
		}

		public Component getListCellRendererComponent (JList list,Object value, int index, boolean isSelected, boolean cellHasFocus){
			if (isSelected){
				setBackground (list.getSelectionBackground());
				setForeground (list.getSelectionForeground());
			}else{
				setBackground (list.getBackground());
				setForeground (list.getForeground());
			}

			String sLabel=value.toString();
			// Only the fit-in-window entry is shown as it is. Every other value goes through
			// ListFormat and gets one leading space.
			if (!(sLabel.equals(outer.FitInWindow))){
				sLabel=outer._i18N.formatString (outer.ListFormat,new String[]{sLabel});
			}

			setText (" "+sLabel);

			return this;
		}//getListCellRendererComponent

	}

	public void hndlCMapWndActivated (WndActivatedEvt evt){
		CMapWnd cmapWndActivated   = (CMapWnd)evt._coreWnd;
		if (cmapWndActivated.isClosed())   return;
		
		try{
			boolean bClipboardRdy=true;

			if (cmapWndActivated.isClosed())   return;

			evt._coreWnd.setMenuItemEnableVote (this,"Edit/Paste",bClipboardRdy);

		}catch (Exception xcp){
			System.out.println ("***>>> CoreWnd type = "+evt._coreWnd.getClass().getName());
			xcp.printStackTrace();
		}

	}

	public void hndlCMapWndOpened (WndOpenedEvt evt){
		if (evt._coreWnd == null) return;
		if (!(evt._coreWnd instanceof CMapWnd)) return;
		CMapComponent cmapCompInFocus=((CMapWnd)evt._coreWnd).getCMapComponentInFocus();
		if (cmapCompInFocus == null) return;
		StyleSheet ss=cmapCompInFocus.
							  getGraphicalConceptMapRef().
							  getStyleSheet();
		if (ss==null) return;

		Object oImg=ss.get("nlk.base.graphicalconceptmap.background.bitmap");
		Integer iDrawMode=(Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
		// The Change, Reposition and Remove background items are enabled only when an image exists
		// and its draw mode is not 1; draw mode 1 is treated like having no image.
		if ((oImg!=null) && ((iDrawMode==null) || (iDrawMode.intValue()!=1))){

			  try{
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Add",false);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Change",true);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Reposition",true);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Remove",true);
			  }catch (Exception xcp1){
				  }
		  }else{

			  try{
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Add",true);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Change",false);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Reposition",false);
				  evt._coreWnd.setMenuItemEnableVote (_thisMod,"Format/Background/Remove",false);

			  }catch (Exception xcp1){
				  }
		  }

	}


	public void handleViewNodeSelected (BaseEvt evt) throws Exception {
		ViewNodeSelectedEvt vnse=(ViewNodeSelectedEvt)evt;
		vnse._folderBrowserWnd.setMenuItemEnableVote (this,"File/NewMap",true);

	}
	public void handleViewNodeDeselected (BaseEvt evt) throws Exception {
		ViewNodeDeselectedEvt vnsd=(ViewNodeDeselectedEvt)evt;
		vnsd._folderBrowserWnd.setMenuItemEnableVote (this,"File/NewMap",false);
	}

	public void changeCaseMenuEnableCheck (CoreWnd coreWnd){
		if ((coreWnd==null) || (!(coreWnd instanceof CMapWnd))) return;
		CMapComponent cmap=null;

		cmap=((CMapWnd)coreWnd).getCMapComponentInFocus();

		// With no focused component or with text editing active, Undo and Redo stay enabled and
		// change case is disabled. The method returns before the undo lists are read.
		if ((cmap == null) ||
			(cmap.isInTextEditMode())) {

			try{
				coreWnd.setMenuItemEnableVote (this,"Edit/Undo",true);
    			coreWnd.setMenuItemEnableVote (this,"Edit/Redo",true);
    			coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/lowercase",false);
				coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/UPPERCASE",false);
				coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Sentance_case",false);
				coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Title_Case",false);
			}catch (Exception xcp){
				xcp.printStackTrace();
			}

			return;
		}


		GraphicalEntity  geCursor=null;
        Enumeration      eGEList=cmap.getSelectedGraphicalEntitys();

        // The loop stops at the first selected node drawn by a TextDrawHandler. geCursor is
        // cleared on every other pass, so it ends up null when no such node exists.
        while (eGEList.hasMoreElements()){
            geCursor=(GraphicalEntity)eGEList.nextElement();

            if  ((geCursor!=null) && (geCursor instanceof GraphicalNode) && (((GraphicalNode)geCursor).getDrawHandler() instanceof TextDrawHandler))  break;
            geCursor=null;
        }

        try{
            if (geCursor instanceof GraphicalNode){
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/lowercase",true);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/UPPERCASE",true);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Sentance_case",true);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Title_Case",true);
            }else{
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/lowercase",false);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/UPPERCASE",false);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Sentance_case",false);
                coreWnd.setMenuItemEnableVote (this,"Format/ChangeCase/Title_Case",false);
            }
        }catch (Exception xcp){
            xcp.printStackTrace();
        }

		Vector  undoList=(Vector)cmap.getGraphicalConceptMapRef().getTrans ("UNDO_ENTRIES");
		Vector  redoList=(Vector)cmap.getGraphicalConceptMapRef().getTrans ("REDO_ENTRIES");

		try{
			coreWnd.setMenuItemEnableVote (this,"Edit/Undo",(undoList!=null)&&(!undoList.isEmpty()));
			coreWnd.setMenuItemEnableVote (this,"Edit/Redo",(redoList!=null)&&(!redoList.isEmpty()));

		}catch (InvalidModuleXcp  xcp){
			xcp.printStackTrace();
		}catch (InvalidMenuItemXcp xcp){
			xcp.printStackTrace();
		}
	}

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
                        case ResioXcp.SERVER_UNAVAILABLE: //Server
                        {
                            msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Server", strArr);
                            break;
                        }
                        case ResioXcp.NOT_A_FOLDER: //Folder
                        {
                            msg = _i18N.getString("OpenResourceLink_ErrorDLG_Message_Folder", strArr);
                            break;
                        }
                        case ResioXcp.NOT_FOUND: //Resource.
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

                                GetFolderPathToResourceRepEvt evtPath = (GetFolderPathToResourceRepEvt)sync1.getReplyEvent();

                                //Create the new resourceLink.
                                ResourceLink new_rl = new ResourceLink(updated_rr,
                                                                       rl.getResourceName(),
                                                                       rl.getResourceDescription(),
                                                                       rl.getCachedResourceName(),
                                                                       ri.getResourceMIMETypeRef(),
                                                                       evtPath._folderPath);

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
            grndConcept.setX((pt.x - 1.0*r.width/2 < 0) ? r.width/2 : pt.x);
            grndConcept.setY((pt.y - 1.0*r.height/2 < 0) ? r.height/2 : pt.y);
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
  /**
   * Creates a linking phrase at pt and posts a CMapAddLinkingPhraseEvt. The phrase is returned
   * even if placing or posting it failed, since both failures are only printed.
   */
  public GraphicalLinkingPhrase createGraphicalLinkingPhrase(CMapComponent cmapComp, String sLabel, Point pt, ObjectId actionId) {
    LinkingPhrase lp = new LinkingPhrase(sLabel);
    GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);

    StyleSheet ss = new StyleSheet();
    StyleSheet sscmapLatest = null;
    StyleSheet sscmapDefaultNamed = null;
    // Either sheet stays null if the map lookup throws. A null latest sheet falls back to the
    // shared defaultStyleSheet.
    try {
      sscmapLatest = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet(); // get the latest changes sheet
      sscmapDefaultNamed = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet(); // get the default named sheet
    }
    catch (Exception ee) {}
    if (sscmapLatest == null) sscmapLatest = defaultStyleSheet;
    String swCur;
    StyleSheet ssHandler;
    Object vValue;
    Enumeration allKeys = sscmapLatest.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");
    while (allKeys.hasMoreElements()) {
      swCur = (String)allKeys.nextElement();
      ssHandler = sscmapLatest.getStyleSheetContainingKey(swCur); // the sheet that actually holds the key
      if (ssHandler == sscmapLatest) { // only copy keys set explicitly in this sheet
        vValue = sscmapLatest.get(swCur);
        if (vValue != null) { ss.put(swCur, vValue); }
      }
      // The new sheet takes the latest sheet's parent. This runs once per matching key, so if no
      // key matches, ss gets no parent here.
      ss.setParent(sscmapLatest.getParent());
    }

    // Keys that the default named sheet defines are dropped from the copy, and that sheet becomes
    // the parent. For those keys ss then holds no value of its own.
    if (sscmapDefaultNamed != null) {
      allKeys = sscmapDefaultNamed.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");
      while (allKeys.hasMoreElements()) {
        swCur = (String)allKeys.nextElement();
        ss.remove(swCur);
      }
      ss.setParent(sscmapDefaultNamed);
    }

    glp.setStyleSheet(ss);

    // keep the phrase inside the map's top-left edge
    try {
      java.awt.Rectangle rCircleEntity = glp.getBounds(cmapComp.getDrawingContext());
      double dfHalfWidth = 1.0 * rCircleEntity.width / 2.0;
      double dfHalfHeight = 1.0 * rCircleEntity.height / 2.0;
      // x and y are taken as the centre. If the phrase would reach past the left or top edge, its
      // centre moves to half its size so that edge sits at 0. For example, width 40 at pt.x 15
      // gives x 20; with integer division, width 41 also gives 20.
      glp.setX((pt.x - dfHalfWidth < 0) ? rCircleEntity.width / 2 : pt.x);
      glp.setY((pt.y - dfHalfHeight < 0) ? rCircleEntity.height / 2 : pt.y);
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }


    // The event is still posted when the bounds step threw, and then the position may not have
    // been set from pt.
    CMapAddLinkingPhraseEvt clpe = new CMapAddLinkingPhraseEvt(_thisMod);
    clpe._actionId = actionId;
    clpe._ge = glp;
    clpe._cmapComp = cmapComp;
    try {
      _core.postModuleEvt(clpe);
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }

    return (glp);
  }

  /**
   * Both shorter overloads pass no attribute source; this one also uses connection point position
   * 0 on both nodes.
   */
  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalNode gnFirst, GraphicalNode gnSecond, ObjectId actionId) {
    return (createGraphicalConnection(cmapComp, null, gnFirst, 0, gnSecond, 0, actionId));
  }

  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalNode gnFirst, int iFirstPointPos, GraphicalNode gnSecond, int iSecondPointPos, ObjectId actionId) {
    return (createGraphicalConnection(cmapComp, null, gnFirst, iFirstPointPos, gnSecond, iSecondPointPos, actionId));
  }

  /**
   * Builds a connection between two nodes and posts a CMapAddConnectionEvt. It returns null if it
   * fails before the connection object exists, for example with a null node. A later failure
   * returns the partly set up connection without posting it.
   */
  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalConnection attrSrc, GraphicalNode gnFirst, int iFirstPointPos, GraphicalNode gnSecond, int iSecondPointPos, ObjectId actionId) {
    Node nFirst = null;
    Node nSecond = null;
    GraphicalConnection gc = null;
    try {
      nFirst = gnFirst.getNodeRef();
      nSecond = gnSecond.getNodeRef();
      Connection c = new Connection(nFirst, nSecond);
      gc = new GraphicalConnection(c);
      StyleSheet ss = new StyleSheet();

      // With no attribute source, the style is derived from the map sheets the same way as for
      // linking phrases, but using the connection keys.
      if (attrSrc == null) {
        StyleSheet sscmapLatest = null;
        StyleSheet sscmapDefaultNamed = null;
        try {
          sscmapLatest = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet(); // get the latest changes sheet
          sscmapDefaultNamed = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet(); // get the default named sheet
        }
        catch (Exception ee) {}
        if (sscmapLatest == null) sscmapLatest = defaultStyleSheet;
        String swCur;
        StyleSheet ssHandler;
        Object vValue;
        Enumeration allKeys = sscmapLatest.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
        while (allKeys.hasMoreElements()) {
          swCur = (String)allKeys.nextElement();
          ssHandler = sscmapLatest.getStyleSheetContainingKey(swCur); // the sheet that actually holds the key
          if (ssHandler == sscmapLatest) { // only copy keys set explicitly in this sheet
            vValue = sscmapLatest.get(swCur);
            if (vValue != null) { ss.put(swCur, vValue); }
          }
          ss.setParent(sscmapLatest.getParent());
        }

        if (sscmapDefaultNamed != null) {
          allKeys = sscmapDefaultNamed.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
          while (allKeys.hasMoreElements()) {
            swCur = (String)allKeys.nextElement();
            ss.remove(swCur);
          }
          ss.setParent(sscmapDefaultNamed);
        }
      }
      else {
        // With an attribute source, its style sheet is copied and each control point is wrapped in
        // a new ExtPoint, so the new connection holds its own point objects.
        ss = (StyleSheet)attrSrc.getStyleSheet().copyForGUICutCopyPaste(null);

        // copy over each control point
        Enumeration eCtrlPts = attrSrc.getControlPointRefs();
        while (eCtrlPts.hasMoreElements()) {
          gc.addControlPointRef(new ExtPoint((Point)eCtrlPts.nextElement()));
        }
      }

      // All fields are set before the add event is posted.
      gc.setStyleSheet(ss);
      gc.setFirstGraphicalNodeRef(gnFirst);
      gc.setFirstNodeConnectionPointPos(iFirstPointPos);
      gc.setSecondGraphicalNodeRef(gnSecond);
      gc.setSecondNodeConnectionPointPos(iSecondPointPos);

      CMapAddConnectionEvt acev = new CMapAddConnectionEvt(_thisMod);
      acev._actionId = actionId;
      acev._ge = gc;
      acev._cmapComp = cmapComp;
      try {
        _core.postModuleEvt(acev);
      }
      catch (Exception e) {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }

    return (gc);
  }

  /**
   * Thread that opens a resource through the owning module.
   */
  public static class OpenResourceThread extends Thread {
    GraphicalResourceLink _grl;
    ResourceLink _rl;
    ObjectId _pSvrId;
    ObjectId _pPrjId;
    CoreWnd _parent;
    private final CMapEditMod _editMod;

    public OpenResourceThread(CMapEditMod editMod, ResourceLink rl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent) {
      _editMod = editMod;
      _grl = null;
      _rl = rl;
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = parent;
    }

    /**
     * _rl is read from grl, so grl must not be null here. The other constructor leaves _grl null.
     */
    public OpenResourceThread(CMapEditMod editMod, GraphicalResourceLink grl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent) {
      _editMod = editMod;
      _grl = grl;
      _rl = _grl.getResourceLinkRef();
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = parent;
    }

    public void run() {
      _editMod.openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);
    }
  }

  /**
   * Scrolls the view while dragging and reposts the current drag event with the scroll offset.
   */
  private Boolean _bDragThreadLock = new Boolean(true);
  /**
   * Polling loop that never ends. start arms it and stop disarms it. All three methods lock
   * _bDragThreadLock, so the event, offset and viewport change together.
   */
  public class MyDragThread implements Runnable {
    public void start(CMapEvt me, Point dxy) {
      synchronized (_bDragThreadLock) {
        _me = me;
        _dxy = dxy;
        if ((_me._cmapComp != null) && (_me._cmapComp.getContainingScrollPane() != null))
          _jvp = _me._cmapComp.getContainingScrollPane().getViewport();

        _bStop = false;
      }
    }

    public void stop() {
      synchronized (_bDragThreadLock) {
        _bStop = true;
        _dxy = null;
        _me = null;
        _jvp = null;
      }
    }

    public void run() {
      // While idle it checks every 100 ms. While a drag is active it scrolls and reposts every 10
      // ms.
      long lSleepTime = 100;
      while (true) {
        try { Thread.sleep(lSleepTime); }
        catch (Exception e) {}

        synchronized (_bDragThreadLock) {
          if (_bStop) {
            lSleepTime = 100;
          }
          else {
            lSleepTime = 10;
            try {
              if ((_jvp != null)) {
                // Scrolls by _dxy, clamped at 0 only on the top and left. _lastMousePos moves by
                // the amount actually scrolled, so a clamped step shifts it less. For example,
                // view x 5 with dx -10 scrolls to 0 and moves the mouse position by -5. Both
                // _lastMousePos and _lastViewPos must be set here, since a null one throws and is
                // only printed.
                Point pNewScrollPos = _jvp.getViewPosition();
                pNewScrollPos.x += _dxy.x;
                pNewScrollPos.y += _dxy.y;
                if (pNewScrollPos.x < 0) pNewScrollPos.x = 0;
                if (pNewScrollPos.y < 0) pNewScrollPos.y = 0;
                _jvp.setViewPosition(pNewScrollPos);
                _lastMousePos.x += (pNewScrollPos.x - _lastViewPos.x);
                _lastMousePos.y += (pNewScrollPos.y - _lastViewPos.y);
                _lastViewPos = pNewScrollPos;
              }

              if (_me != null) {
                // The step is converted from component to map coordinates. Most events add it to
                // their position, so the target moves further on each tick. The relative location
                // event instead receives the single step as its offset.
                Point ptScroll = _me._cmapComp.ComponentToMap(_dxy);
                if (_me instanceof CMapModifyEntityCtrlPtEvt) {
                  ((CMapModifyEntityCtrlPtEvt)_me)._x += ptScroll.x;
                  ((CMapModifyEntityCtrlPtEvt)_me)._y += ptScroll.y;
                }
                else if (_me instanceof CMapUpdateNewConnectionEvt) {
                  ((CMapUpdateNewConnectionEvt)_me)._pt.x += ptScroll.x;
                  ((CMapUpdateNewConnectionEvt)_me)._pt.y += ptScroll.y;
                }
                else if (_me instanceof CMapUpdateDragSelectEvt) {
                  ((CMapUpdateDragSelectEvt)_me)._x += ptScroll.x;
                  ((CMapUpdateDragSelectEvt)_me)._y += ptScroll.y;
                }
                else if (_me instanceof CMapUpdateLassoSelectEvt) {
                  ((CMapUpdateLassoSelectEvt)_me)._x += ptScroll.x;
                  ((CMapUpdateLassoSelectEvt)_me)._y += ptScroll.y;
                }
                else if (_me instanceof CMapModifyEntityRelativeLocationEvt) {
                  ((CMapModifyEntityRelativeLocationEvt)_me)._x = ptScroll.x;
                  ((CMapModifyEntityRelativeLocationEvt)_me)._y = ptScroll.y;
                }

                // The same event object is changed in place and reposted on every tick.
                _core.postModuleEvt(_me);
              }
            }
            catch (Exception e) {
              System.out.println("stack trace in MyDragThread::run()");
              e.printStackTrace();
            }
          }
        }
      }
    }

    protected Point _dxy = null;
    protected CMapEvt _me = null;
    protected boolean _bStop = true;
    protected JViewport _jvp = null;
  }

  /**
   * Dialog for merging concepts and linking phrases. If the selection holds none of either, it
   * works on every entity in the map.
   */
  public static class MergeDLG extends CoreDialog implements ActionListener {
    public Vector _vEvents = new Vector(5);

    protected CMapComponent _cmc = null;
    protected JCheckBox jcbConcepts = null;
    protected JCheckBox jcbLinkingPhrases = null;
    protected JCheckBox jcbDuplicateLabel = null;
    protected JTextArea jtaInfo = null;
    protected JButton btnOk = null;

    protected JLabel jlConceptStar = null;
    protected JLabel jlLinkingPhraseStar = null;
    protected JLabel jlNoDuplicateStar = null;

    protected Vector vConcepts = new Vector(5);
    protected Vector vLinkingPhrases = new Vector(5);

    protected Hashtable htDuplicateConcepts = new Hashtable(11);
    protected Hashtable htDuplicateLinkingPhrases = new Hashtable(11);

    protected boolean _bDuplicates = false;
    private final CMapEditMod _editMod;

    public MergeDLG(CMapEditMod editMod, CoreWnd parent, CMapComponent cmc) {
      super(parent, editMod._i18N.getString("Merge_Dialog_Title"), true);
      _editMod = editMod;
      _cmc = cmc;
      initDialog();
    }

    protected void initDialog() {
      java.awt.Font ft = GeneralUtils.FONT_TAHOMA_11;
      JLabel jl = new JLabel(_editMod._i18N.getString("Merge_Dialog_Text"));
      jl.setFont(ft);
      jtaInfo = new JTextArea(2, 20);
      jtaInfo.setBackground(null);
      jtaInfo.setEditable(false);
      jtaInfo.setWrapStyleWord(true);
      jtaInfo.setLineWrap(true);
      jtaInfo.setFont(ft);
      jlConceptStar = new JLabel("   ");
      jlLinkingPhraseStar = new JLabel("   ");
      jlNoDuplicateStar = new JLabel("   ");

      jcbConcepts = new JCheckBox(_editMod._i18N.getString("Merge_Dialog_Concepts"));
      jcbConcepts.setFont(ft);
      jcbConcepts.addActionListener(this);
      jcbLinkingPhrases = new JCheckBox(_editMod._i18N.getString("Merge_Dialog_LinkingPhrases"));
      jcbLinkingPhrases.setFont(ft);
      jcbLinkingPhrases.addActionListener(this);
      jcbDuplicateLabel = new JCheckBox(_editMod._i18N.getString("Merge_Dialog_Duplicate_Labels"));
      jcbDuplicateLabel.setFont(ft);
      jcbDuplicateLabel.addActionListener(this);

      btnOk = new JButton(_editMod._i18N.getString("Merge_Dialog_Ok_Btn_Text"));
      btnOk.setFont(ft);
      btnOk.setActionCommand("OK");
      btnOk.addActionListener(this);
      JButton btnCancel = new JButton(_editMod._i18N.getString("Merge_Dialog_Cancel_Btn_Text"));
      btnCancel.setFont(ft);
      btnCancel.setActionCommand("CANCEL");
      btnCancel.addActionListener(this);

      // collect the selected nodes, or all nodes if none is selected, and look for duplicated labels
      _bDuplicates = getNodesToProcess(_cmc.getSelectedGraphicalEntitys());
      if ((vConcepts.size() < 1) && (vLinkingPhrases.size() < 1))
        _bDuplicates = getNodesToProcess(_cmc.getAllGraphicalEntitys());

      // with at most one concept or linking phrase, disable the checkbox
      if (vConcepts.size() > 1) { jcbConcepts.setSelected(true); }
      else {
        jcbConcepts.setSelected(false);
        jcbConcepts.setEnabled(false);
      }
      if (vLinkingPhrases.size() > 1) { jcbLinkingPhrases.setSelected(true); }
      else {
        jcbLinkingPhrases.setSelected(false);
        jcbLinkingPhrases.setEnabled(false);
      }

      jcbDuplicateLabel.setSelected(true);

      JPanel jp = new JPanel(new BorderLayout());
      jp.setBorder(new EmptyBorder(13, 13, 13, 13));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(jp);

      jp.add(jl, BorderLayout.NORTH);
      Box b = Box.createVerticalBox();
      b.setBorder(new EmptyBorder(0, 10, 20, 0));
      b.add(Box.createVerticalStrut(10));
      Box b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jcbConcepts);
      b1.add(jlConceptStar);
      b1.add(Box.createHorizontalGlue());
      b.add(b1);
      b.add(Box.createVerticalStrut(5));
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jcbLinkingPhrases);
      b1.add(jlLinkingPhraseStar);
      b1.add(Box.createHorizontalGlue());
      b.add(b1);
      b.add(Box.createVerticalStrut(10));
      b.add(new JSeparator(JSeparator.HORIZONTAL));
      b.add(Box.createVerticalStrut(10));
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jcbDuplicateLabel);
      b1.add(jlNoDuplicateStar);
      b1.add(Box.createHorizontalGlue());
      b.add(b1);
      b.add(Box.createVerticalStrut(10));
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalStrut(5));
      b1.add(jtaInfo);
      b1.add(Box.createHorizontalStrut(5));
      b.add(b1);
      jp.add(b, BorderLayout.CENTER);
      b1 = Box.createHorizontalBox();
      b1.add(Box.createHorizontalGlue());
      b1.add(btnOk);
      b1.add(Box.createHorizontalStrut(11));
      b1.add(btnCancel);
      b1.add(Box.createHorizontalGlue());
      jp.add(b1, BorderLayout.SOUTH);
      pack();
      setResizable(false);
      updateInfoArea();
      centerOnCoreWnd();
    }

    /**
     * Fills in vConcepts and vLinkingPhrases and groups them by label; returns whether any label is duplicated.
     */
    protected boolean getNodesToProcess(Enumeration entities) {
      // Earlier results are cleared first, so a second call replaces the first call's results
      // rather than adding to them.
      vConcepts.removeAllElements();
      vLinkingPhrases.removeAllElements();
      htDuplicateConcepts.clear();
      htDuplicateLinkingPhrases.clear();
      boolean bDuplicates = false;
      Object oCur = null;

      // move any concepts or linking phrases among the given entities into vectors
      Vector vCur = null;
      Hashtable ht = null;
      String sKey = null;
      while (entities.hasMoreElements()) {
        oCur = entities.nextElement();
        if (oCur instanceof GraphicalConcept) {
          vConcepts.add(oCur);
          // Concept labels are matched ignoring case and surrounding spaces, so "Cat " and "cat"
          // count as duplicates.
          sKey = ((GraphicalNode)oCur).getNodeLabel().toLowerCase().trim();
          ht = htDuplicateConcepts;
          if (ht.containsKey(sKey)) {
            ((Vector)ht.get(sKey)).add(oCur);
            // A second entity under any key is enough to report duplicates.
            bDuplicates = true;
          }
          else {
            vCur = new Vector(5);
            ht.put(sKey, vCur);
            vCur.add(oCur);
          }
        }
        else if (oCur instanceof GraphicalLinkingPhrase) {
          vLinkingPhrases.add(oCur);
          // Linking phrase labels are matched exactly, including case and spaces.
          sKey = ((GraphicalNode)oCur).getNodeLabel();
          ht = htDuplicateLinkingPhrases;
          if (ht.containsKey(sKey)) {
            ((Vector)ht.get(sKey)).add(oCur);
            bDuplicates = true;
          }
          else {
            vCur = new Vector(5);
            ht.put(sKey, vCur);
            vCur.add(oCur);
          }
        }
      }
      return (bDuplicates);
    }

        
        /**
         * Only one branch runs. OK is disabled when no node type is checked, or when the label
         * filter is on and _bDuplicates is false. The star marks the control that must change.
         */
        public void updateInfoArea()
        {
            if( !jcbConcepts.isSelected() && !jcbLinkingPhrases.isSelected() )
            {
                btnOk.setEnabled( false );
                jtaInfo.setText( "* " + 
                    _editMod._i18N.getString( "Merge_Dialog_Info_Select_Node_Type" ) );
                    
                jlConceptStar.setText( " * " );
                jlLinkingPhraseStar.setText( " * " );
                jlNoDuplicateStar.setText( "   " );
            }
            else if( _bDuplicates && jcbDuplicateLabel.isSelected() )
            {
                btnOk.setEnabled( true );
                jlConceptStar.setText( "   " );
                jlLinkingPhraseStar.setText( "   " );
                jlNoDuplicateStar.setText( "   " );
                
                if( jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( _editMod._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Matching_Nodes" ) );
                }
                else if( jcbConcepts.isSelected() )
                {
                    jtaInfo.setText( _editMod._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Matching_Concepts" ) );
                }
                else if( jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( _editMod._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Matching_LingingPhrases" ) );
                }
            }
            else if( !_bDuplicates && jcbDuplicateLabel.isSelected() )
            {
                btnOk.setEnabled( false );
                jtaInfo.setText( "* " + 
                    _editMod._i18N.getString( "Merge_Dialog_Info_No_Matches_To_Merge" ) );
                    
                jlConceptStar.setText( "   " );
                jlLinkingPhraseStar.setText( "   " );
                jlNoDuplicateStar.setText( " * " );
            }
            else if( !jcbDuplicateLabel.isSelected() )
            {
                btnOk.setEnabled( true );
                jlConceptStar.setText( "   " );
                jlLinkingPhraseStar.setText( "   " );
                jlNoDuplicateStar.setText( "   " );
                
                if( jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( _editMod._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Nodes" ) );
                }
                else if( jcbConcepts.isSelected() )
                {
                    jtaInfo.setText( _editMod._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Concepts" ) );
                }
                else if( jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( _editMod._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_LinkingPhrases" ) );
                }
            }
        }
        
        public void actionPerformed( ActionEvent e )
        {
            //
            // Check boxes only refresh the info text; any other action closes the dialog
            //
            if( e.getSource() instanceof JCheckBox )
            {
                updateInfoArea();
                return;
            }
                
            // Any command other than OK, compared ignoring case, closes the dialog and adds no
            // events.
            if( e.getActionCommand().equalsIgnoreCase( "OK" ) )
            {
                // Every event built in one OK press gets this same id, so all merges from one
                // press carry a shared _actionId.
                ObjectId    oid         = new ObjectId();
                Vector      vToMerge    = null;
                Vector      vTemp       = null;
                Enumeration eTemp       = null;
                CMapMergeNodesEvt   evt = null;

                if( jcbDuplicateLabel.isSelected() )
                {
                    if( jcbConcepts.isSelected() )
                    {
                        eTemp = htDuplicateConcepts.elements();
                        
                        while( eTemp.hasMoreElements() )
                        {
                            vTemp = (Vector)eTemp.nextElement();
                            
                            // A label group with only one node has nothing to merge into, so it
                            // produces no event.
                            if( vTemp.size() > 1 )
                            {
                                evt             = new CMapMergeNodesEvt( _editMod._thisMod );
                                evt._actionId   = oid;
                                evt._cmapComp   = _cmc;
                                // The group's first node becomes _ge and the whole group vector is
                                // handed over as is, including that first node.
                                evt._ge         = (GraphicalEntity)vTemp.elementAt( 0 );
                                evt._vNodesToMerge = vTemp;
                                _vEvents.add( evt );
                            }
                        }
                    }
                    
                    // Checked separately from concepts, so both types can add events in one press.
                    if( jcbLinkingPhrases.isSelected() )
                    {
                        eTemp = htDuplicateLinkingPhrases.elements();
                        
                        while( eTemp.hasMoreElements() )
                        {
                            vTemp = (Vector)eTemp.nextElement();
                            
                            if( vTemp.size() > 1 )
                            {
                                evt = new CMapMergeNodesEvt( _editMod._thisMod );
                                evt._actionId   = oid;
                                evt._cmapComp   = _cmc;
                                evt._ge         = (GraphicalEntity)vTemp.elementAt( 0 );
                                evt._vNodesToMerge = vTemp;
                                _vEvents.add( evt );
                            }
                        }
                    }
                }
                else
                {
                    // With the label filter off, every selected node of this type is merged into
                    // one node, so at least two are needed.
                    if( jcbConcepts.isSelected() && 
                        vConcepts.size() > 1 )
                    {
                        evt = new CMapMergeNodesEvt( _editMod._thisMod );
                        evt._actionId   = oid;
                        evt._cmapComp   = _cmc;
                        evt._ge         = (GraphicalEntity)vConcepts.elementAt( 0 );
                        evt._vNodesToMerge = vConcepts;
                        _vEvents.add( evt );
                    }

                    if( jcbLinkingPhrases.isSelected() && 
                        vLinkingPhrases.size() > 1 )
                    {
                        evt = new CMapMergeNodesEvt( _editMod._thisMod );
                        evt._actionId   = oid;
                        evt._cmapComp   = _cmc;
                        evt._ge         = (GraphicalEntity)vLinkingPhrases.elementAt( 0 );
                        evt._vNodesToMerge = vLinkingPhrases;
                        _vEvents.add( evt );
                    }
                }
            }
            
            // Runs for OK and for any other command, after the events are added, so _vEvents keeps
            // them once the dialog is gone.
            dispose();
        }
  }
}

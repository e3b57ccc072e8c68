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
				|| (cmap.getEditMode() == CMapEditMod.EM_START_MULTI_CLICK && cmap.getEditModeModuleList().contains((String)_parent.getName()))) {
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
	}

}

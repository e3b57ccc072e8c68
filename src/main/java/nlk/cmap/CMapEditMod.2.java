package nlk.cmap;
import core.base.Core;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.util.I18N;
import core.util.SysUtils;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;

/**
 * The CMapEditMod is a Module containing the menu items which trigger mapping events to edit and 
 * save or save as CMaps.
 */
public class CMapEditMod implements Module {
    
    //___________________________________________________________________________
    // Class  Variables
    //___________________________________________________________________________
    protected Core _core;                    // the core application
    /**
     * Every label, order, mnemonic and shortcut in addMenus is read through this object by exact
     * key. _core and _i18N are dereferenced without checks, so both must be set before addMenus
     * runs. Each order string goes through Integer.parseInt, which throws NumberFormatException
     * for null, empty or non-numeric text. Because addMenus declares Exception, one bad order
     * value stops all later registrations, while the calls already made to _core are left in
     * place.
     */
    protected I18N _i18N;                    // Internationalization object
    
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
    
}

package nlk.cmap;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;
import nlk.base.ConceptMap;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapSettings;
import nlk.util.ImageEditorComponent;
import nlk.util.SimpleCMapComp;
import nlk.util.UserInfo;

import us.ihmc.util.ImageUtils;

/** A Concept Map editing module. */
public class CMapEditMod implements Module
{
	protected Core	_core;

	/** A reference to this module. */
	protected Module _thisMod = this;

	/** An i18n support object. */
	protected I18N _i18N;
	
	/** An i18n support object for the ELDI resource bundle. */
	protected I18N _eldi18N;
	
	/** A default StyleSheet whose entries are copied into each newly created ConceptMap. */
	public static StyleSheet defaultStyleSheet = new StyleSheet();

	/** Counter used to number the default names of new maps. */
	protected static int mapNum = 1;
	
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
			Dimension intdm;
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
						intdm = new Dimension(w, h);
						suggestions.add(intdm);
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
						Dimension intdm = new Dimension(w, h);
						suggestions.add(intdm);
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
		ExtIcon retIcn = new ExtIcon(tmpbb);
		return retIcn;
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
	}
}

/*
 * Supplies localized messages and status icons for link validation results, keyed by error code.
 * The constructor reads every message string and the icon locations from one resource bundle, so
 * later calls only look them up. setErrorMessage turns a code into text, and setImageIcons turns a
 * code, plus the text for URL errors, into an icon.
 */
package nlk.linkvalidator;

import core.util.I18N;

import java.net.URL;

import javax.swing.ImageIcon;

import nlk.exception.resio.ResioXcp;

public class LinkValidatorHelper {
	
    private I18N _i18n;	

	protected boolean _cancel = false;
	
	/**
	 * Invalid URL
	 */
	protected String _invalidUrl;

	protected String _invalidWebPage;
	/**
	 * Unable to find URL
	 */
	protected String _unableFindUrl;
	/**
	 * File URL not found
	 */
	protected String _fileUrlNotFound;
	/**
	 * No folder id
	 */
	protected String _noFolderId;
	/**
	 * Folder not found
	 */
	protected String _folderNotFound;
	/**
	 * Folder id not found
	 */
	protected String _folderIdNotFound;
	/**
	 * Communication failure
	 */
	protected String _commFailure;
	/**
	 * path for the Icons
	 */
	protected String _path;
	
	/**
	 * Server not found
	 */
	protected String _serverNotFound;
	
	protected String _resourceNotName;
	
	protected String _unknownResId;

	protected String _fileFound;
	
	protected String _fileLocal;
	
	/**
	 * Image error icon
	 */
	protected URL _url1;
	
	/**
	 * Image warning icon
	 */
	protected URL _url2;

	/**
	 * Image error update icon
	 */
	protected URL _url3;
	
	/**
	 * Image error my maps icon
	 */
	protected URL _url4;
	
	/**
	 * Constructor
	 */
	public LinkValidatorHelper() {
		
		// A bundle for this helper alone; each string is copied into a field once so the code
		// switches can use it.
		_i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorHelper");
		_noFolderId = new String(_i18n.getString("noFolderId"));
		_folderNotFound = new String(_i18n.getString("folderNotFound"));
		_folderIdNotFound = new String(_i18n.getString("folderIdNotFound"));
		_commFailure = new String(_i18n.getString("commFailure"));
		_serverNotFound = new String(_i18n.getString("serverNotFound"));
		_resourceNotName = new String(_i18n.getString("resourceNotName"));
		_unknownResId = new String(_i18n.getString("unknownResId"));
		_invalidUrl = new String(_i18n.getString("invalidUrl"));
		_unableFindUrl = new String(_i18n.getString("unableFindUrl"));
		_fileUrlNotFound = new String(_i18n.getString("fileUrlNotFound"));
		_invalidWebPage = new String(_i18n.getString("invalidWebPage"));
		_fileFound = new String(_i18n.getString("fileFound"));
		_fileLocal = new String(_i18n.getString("fileLocal"));
		
		// Icon names are appended to the bundle's path prefix and resolved against this class; a
		// missing image leaves a null URL.
		_path = _i18n.getString("icons");
		_url1 = getClass().getResource(_path+"error.gif");
		_url2 = getClass().getResource(_path+"warning.gif");
		_url3 = getClass().getResource(_path+"error_update.gif");
		_url4 = getClass().getResource(_path+"error_mymaps.gif");

		
	}
	
	/**
	* Sets the error message
	*/
  public String setErrorMessage(String errorMessage, int code)
  {
	  // A code with no case here falls through and the passed message is returned unchanged, while
	  // for example code 56 returns the localized fileFound text.
	  switch (code)
	  {
	  	case -1:
	  		// Read from the bundle on each call rather than held in a field like the other
	  		// messages.
	  		errorMessage = _i18n.getString("no_name");
	  		break;
		case 1:
			errorMessage = _noFolderId;
			break;
		case 2:
			errorMessage = _folderNotFound;
			break;
		case 6:
			errorMessage = _folderIdNotFound;
			break;
		case 24:
			errorMessage = _commFailure;
			break;
		case ResioXcp.SERVER_UNAVAILABLE:
			errorMessage = _serverNotFound;
			break;
		case 35:
			errorMessage = _resourceNotName;
			break;
		case ResioXcp.NOT_FOUND:
			errorMessage = _unknownResId;
			break;
		case 56:
			errorMessage = _fileFound;
			break;
		case 57:
			errorMessage = _fileLocal;
			break;
	  			
	  }
		
	  return errorMessage;
  }

  /**
   * Picks the icon for a result. Codes -1 and SERVER_UNAVAILABLE get a warning icon, 56 and 57
   * their own icons, and all other codes the error icon.
   */
  public ImageIcon setImageIcons(String errorMessage, int code)
  {
  		

  		// Without the error or warning image no icon is given at all; the update and my-maps
  		// images are not checked here.
  		if ((_url1 == null)||(_url2 == null))
  			return null;

		// All four icons are rebuilt on every call; this first value is always replaced by the
		// switch.
		ImageIcon icon = new ImageIcon();		
		ImageIcon errorIcon = new ImageIcon(_url1);
		ImageIcon warningIcon = new ImageIcon(_url2);
		ImageIcon errorUpdateIcon = new ImageIcon(_url3);
		ImageIcon errorMyMapsIcon = new ImageIcon(_url4);

		switch (code)
		{			
			case -1:
				icon = warningIcon;
				break;
			case 1:
				icon = errorIcon;
				break;
			case 2:
				icon = errorIcon;
				break;
			case 6:
				icon = errorIcon;
				break;
			case 24:
				icon = errorIcon;
				break;
			case ResioXcp.SERVER_UNAVAILABLE:
				icon = warningIcon;
				break;
			case 35:
				icon = errorIcon;
				break;
			case ResioXcp.NOT_FOUND:
				icon = errorIcon;
				break;
			case 56:
				icon = errorUpdateIcon;
				break;
			case 57:
				icon = errorMyMapsIcon;
				break;
			// URL_ERROR covers every URL problem, so the icon is chosen by comparing the message
			// text with the localized URL messages, ignoring case.
			case LinkValidatorMod.URL_ERROR:
		
				// A message matching none of these, such as one not taken from this bundle, gets
				// the error icon.
				if (errorMessage.equalsIgnoreCase(_invalidUrl))
				{
					icon = warningIcon;
				}
				else if (errorMessage.equalsIgnoreCase(_unableFindUrl))
				{
					icon = warningIcon;
				}
				else if (errorMessage.equalsIgnoreCase(_fileUrlNotFound))
				{
					icon = errorIcon;
				}
				else if (errorMessage.equalsIgnoreCase(_invalidWebPage))
				{
					icon = warningIcon;
				}				
				else if (errorMessage.equalsIgnoreCase(_serverNotFound))
				{
					icon = warningIcon;
				}
				else
					icon = errorIcon;
				
				break;
			
			default:
					icon = errorIcon;
				break;
			
		}

		return icon;		
  }
  
  public ImageIcon getLVIcon()
  {
	   // Looked up by bare name relative to this class's package, not under the icons prefix; null
	   // when the image is missing.
	   URL lvImage = getClass().getResource("brokenlink.gif");

	   if (lvImage == null)
		 return null;

	   return new ImageIcon(lvImage); 
  }
	
}

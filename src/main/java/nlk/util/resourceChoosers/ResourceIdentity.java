package nlk.util.resourceChoosers;

import java.net.URL;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * A resource chosen to be linked: its info, the link made for it, its label and resource
 * group, where it comes from (URL, path relative to the folder chosen) and how it is to be
 * linked (to the outside file, or copied to the server).
 */
public class ResourceIdentity {
	/**
	 * Plain public fields: nothing is checked or derived here, so any field may be null or false.
	 */
	public ResourceInfo _resourceInfo;
	public ResourceLink _link;
	public String _label;
	public String _rgStr;
	public URL _url;
	public String _urlString;
	public String _relPath;
	public boolean _linkToExternalFile;
	public boolean _copyResourceToServer;
}

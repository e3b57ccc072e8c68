package nlk.util.resourceChoosers;

import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;

/**
 * A folder, resource or place of the views, described by its ResourceInfo.
 */
public class ViewEntry extends FolderEntry {
	private static final long serialVersionUID = 1L;

	private ResourceInfo _resourceInfo;

	public ViewEntry(ResourceInfo ri) {
		_resourceInfo = ri;
	}

	public ViewEntry(PlaceInfo pi) {
		// A place is kept as its ResourceInfo; isPlace tells it apart.
		_resourceInfo = pi;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public String getName() {
		return _resourceInfo.getResourceName();
	}

	public boolean isPlace() {
		return _resourceInfo instanceof PlaceInfo;
	}

	public boolean isDir() {
		// Places count as folders here, so a double-click opens them and the MIME filter never
		// drops them.
		return isDir(true);
	}

	/** A folder; a place counts as one when placesAreDirs is set. */
	public boolean isDir(boolean placesAreDirs) {
		return PrivServer.isFolder(_resourceInfo) || (placesAreDirs && isPlace());
	}
}

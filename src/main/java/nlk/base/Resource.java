package nlk.base;

/**
 * A storable resource (a concept map, a soup, an alias) with its ResourceInfo.
 */
public class Resource extends Entity {
	private static final long serialVersionUID = 1L;

	private ResourceInfo _resourceInfo;

	public ResourceInfo getResourceInfoRef() {
		return _resourceInfo;
	}

	public void setResourceInfoRef(ResourceInfo ri) {
		_resourceInfo = ri;
		// Also gives the info a back reference to this resource; a null info leaves the old info's
		// reference unchanged.
		if (ri != null)
			ri.cacheResourceRef(this);
	}
}

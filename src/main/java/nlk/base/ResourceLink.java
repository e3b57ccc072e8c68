package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A link from a node's resource group to a resource: the resource's reference, the label and
 * description shown, and the resource's name, MIME type and folder path as cached when the link
 * was made.
 */
public class ResourceLink extends Entity {
	private static final long serialVersionUID = 1L;

	private ResourceReference _resourceReference;
	private String _resourceName;
	private String _resourceDescription;
	private String _cachedResourceName;
	private MIMEType _cachedResourceMIMEType;
	private Vector _cachedPathToResource;
	private ResourceGroup _resourceGroup;

	public ResourceLink() {
	}

	/** label is the name shown for the link; resName, mimeType and folderPath are cached. */
	public ResourceLink(ResourceReference rr, String label, String description, String resName,
			MIMEType mimeType, Vector folderPath) {
		_resourceReference = rr;
		// label is stored as the name shown for the link; the resource's own name goes to the
		// cached name.
		_resourceName = label;
		_resourceDescription = description;
		_cachedResourceName = resName;
		_cachedResourceMIMEType = mimeType;
		// The path Vector is stored as given.
		_cachedPathToResource = folderPath;
	}

	public ResourceReference getResourceReferenceRef() {
		return _resourceReference;
	}

	public void setResourceReferenceRef(ResourceReference rr) {
		_resourceReference = rr;
	}

	public String getResourceName() {
		return _resourceName;
	}

	public void setResourceName(String s) {
		_resourceName = s;
	}

	public String getResourceDescription() {
		return _resourceDescription;
	}

	public void setResourceDescription(String s) {
		_resourceDescription = s;
	}

	public String getCachedResourceName() {
		return _cachedResourceName;
	}

	public void setCachedResourceName(String s) {
		_cachedResourceName = s;
	}

	public MIMEType getCachedResourceMIMEType() {
		return _cachedResourceMIMEType;
	}

	public void setCachedResourceMIMEType(MIMEType mt) {
		_cachedResourceMIMEType = mt;
	}

	public Vector getCachedPathToResource() {
		return _cachedPathToResource;
	}

	public void setCachedPathToResource(Vector s) {
		_cachedPathToResource = s;
	}

	public ResourceGroup getResourceGroupRef() {
		return _resourceGroup;
	}

	public void setResourceGroupRef(ResourceGroup rg) {
		_resourceGroup = rg;
	}

	/**
	 * Points each graphical representation at the representation of this link's group in the
	 * same graphical map (after the link was copied or moved to another group).
	 */
	public void updateTransients() {
		// A link that belongs to no group has nothing to point its representations at.
		if (_resourceGroup == null)
			return;
		for (Enumeration e = getGraphicalRepRefs(); e.hasMoreElements();) {
			// Every representation of a link is cast to GraphicalResourceLink; a representation of
			// another type throws ClassCastException.
			GraphicalResourceLink grl = (GraphicalResourceLink) e.nextElement();
			GraphicalConceptMap gcm = grl.getGraphicalConceptMapRef();
			if (gcm != null) {
				GraphicalEntity grg = _resourceGroup.getGraphicalRepRef(gcm.getId());
				// Representations in maps where the group has no resource-group representation are
				// left unchanged.
				if (grg instanceof GraphicalResourceGroup)
					grl.setGraphicalResourceGroupRef((GraphicalResourceGroup) grg);
			}
		}
	}

	/**
	 * Only the group is remapped here; the copy's other fields are left as they already are.
	 */
	protected void copyReferences(Entity copy, Hashtable copies) {
		((ResourceLink) copy)._resourceGroup = (ResourceGroup) mapped(_resourceGroup, copies);
	}
}

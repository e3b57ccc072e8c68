package nlk.util.resourceChoosers;

import nlk.base.ResourceLink;

/**
 * A link already made from a node to a resource, offered again for editing with the name of
 * the resource group (its icon name, e.g. "rg_Images") it sits in.
 */
public class LinkEntry extends FolderEntry {
	private static final long serialVersionUID = 1L;

	private ResourceLink _link;
	private String _groupIconName;

	public LinkEntry(ResourceLink link, String groupIconName) {
		_link = link;
		_groupIconName = groupIconName;
	}

	public ResourceLink getResourceLink() {
		return _link;
	}

	public String getGroupIconName() {
		return _groupIconName;
	}

	public String getName() {
		// Shown by the resource's name, not by the link's label.
		return _link.getResourceName();
	}

	public boolean isDir() {
		// A link never holds other entries.
		return false;
	}
}

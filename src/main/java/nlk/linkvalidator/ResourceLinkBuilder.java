package nlk.linkvalidator;

import core.base.Core;
import core.base.Module;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * A snapshot of one resource link of a map, as the validator checks it: the link's label and id,
 * its target's reference, cached name, MIME type and folder path, the label of the node holding
 * it, and the map's ids, name and MIME type. It keeps the map it was read from, so that all the
 * links of one map are fixed in the same copy of the map.
 */
public class ResourceLinkBuilder
{
	private ObjectId _linkId;
	private String _conceptLabel;
	private String _rlinkLabel;
	private String _rlinkResourceName;
	private MIMEType _rlinkMIMEType;
	private Vector _cachedPath;
	private ObjectId _resRefServerId;
	private ObjectId _resRefProjectId;
	private ObjectId _resRefResId;
	private ObjectId _cmapServerId;
	private ObjectId _cmapProjectId;
	private ObjectId _cmapResourceId;
	private String _cmapName;
	private MIMEType _cmapMimeType;
	private ObjectId _goodServerId;
	private ObjectId _goodProjectId;
	/**
	 * getNonFixedLinks sorts the broken links by this value.
	 */
	private int _order;
	private ConceptMap _cmap;

	/**
	 * The link rl of the map cmap, whose ResourceInfo carries the map's server and folder ids;
	 * order places the link among all the links checked in one run.
	 */
	public ResourceLinkBuilder(ResourceLink rl, ConceptMap cmap, int order)
	{
		_cmap = cmap;
		_order = order;
		// rl and cmap must not be null, and neither must cmap's ResourceInfo.
		_linkId = rl.getId();
		_rlinkLabel = rl.getResourceName();
		_rlinkResourceName = rl.getCachedResourceName();
		_rlinkMIMEType = rl.getCachedResourceMIMEType();
		// The path is cloned so later changes to the link's path leave the snapshot as it was; a
		// missing path becomes an empty Vector, never null.
		_cachedPath = rl.getCachedPathToResource() == null ? new Vector() : (Vector) rl.getCachedPathToResource().clone();
		ResourceGroup group = rl.getResourceGroupRef();
		// A link with no group or no node gets an empty label rather than null.
		_conceptLabel = (group == null || group.getNodeRef() == null) ? "" : group.getNodeRef().getLabel();
		ResourceReference rr = rl.getResourceReferenceRef();
		// Without a reference, all three target ids stay null.
		if (rr != null)
		{
			_resRefServerId = rr.getServerId();
			_resRefProjectId = rr.getProjectId();
			_resRefResId = rr.getResourceId();
		}
		ResourceInfo ri = cmap.getResourceInfoRef();
		_cmapServerId = ri.getCachedServerId();
		_cmapProjectId = ri.getCachedProjectId();
		_cmapResourceId = ri.getResourceId();
		_cmapName = ri.getResourceName();
		_cmapMimeType = ri.getResourceMIMETypeRef();
	}

	public String getConceptLabel()
	{
		return _conceptLabel;
	}

	public String getResourceLinkLabel()
	{
		return _rlinkLabel;
	}

	public String getRlinkResourceName()
	{
		return _rlinkResourceName;
	}

	public MIMEType getRlinkMIMEType()
	{
		return _rlinkMIMEType;
	}

	/** The folder names of the target when the link was made, innermost first, the place last. */
	public Vector getCachedPathToResource()
	{
		return _cachedPath;
	}

	public ObjectId getResRefServerId()
	{
		return _resRefServerId;
	}

	public ObjectId getResRefProjectId()
	{
		return _resRefProjectId;
	}

	public ObjectId getResRefResId()
	{
		return _resRefResId;
	}

	public ObjectId getCmapServerId()
	{
		return _cmapServerId;
	}

	public ObjectId getCmapProjectId()
	{
		return _cmapProjectId;
	}

	public ObjectId getCmapResourceId()
	{
		return _cmapResourceId;
	}

	/** Tells the maps apart: the map's resource id. */
	public ObjectId getMapId()
	{
		// This is the same value as getCmapResourceId.
		return _cmapResourceId;
	}

	public String getCmapName()
	{
		return _cmapName;
	}

	public MIMEType getCmapMimeType()
	{
		return _cmapMimeType;
	}

	public int getOrder()
	{
		return _order;
	}

	/** The ids the target was last found under. */
	public void setGoodServerId(ObjectId id)
	{
		_goodServerId = id;
	}

	public void setGoodProjectId(ObjectId id)
	{
		_goodProjectId = id;
	}

	public ObjectId getGoodServerId()
	{
		return _goodServerId;
	}

	public ObjectId getGoodProjectId()
	{
		return _goodProjectId;
	}

	/**
	 * The link itself: in the map of an open map window when the map is shown, otherwise in the
	 * copy of the map it was read from.
	 */
	public ResourceLink getResourceLink(Core core, Module mod) throws ResioXcp
	{
		// An open window's map wins, so the fix lands in the map the user is looking at.
		ConceptMap open = findOpenMap(core);
		ResourceLink rl = findLink(open != null ? open : _cmap);
		// The link is not in whichever map was searched.
		if (rl == null)
			throw new ResioXcp(ResioXcp.NOT_FOUND, "The link " + _rlinkLabel + " is no longer in the map " + _cmapName);
		return rl;
	}

	private ConceptMap findOpenMap(Core core)
	{
		try
		{
			// Only CMapWnd windows are searched; a window that is not a CMapComponentWndInterface
			// ends the search through the catch.
			for (Enumeration e = core.getAllWndInstances("CMapWnd"); e.hasMoreElements();)
			{
				CMapComponent comp = ((CMapComponentWndInterface) e.nextElement()).getCMapComponentInFocus();
				ConceptMap cmap = comp == null || comp.getGraphicalConceptMapRef() == null ? null : comp.getGraphicalConceptMapRef().getConceptMapRef();
				// Maps are matched by resource id alone; server and folder ids are not compared.
				if (cmap != null && cmap.getResourceInfoRef() != null && _cmapResourceId.equals(cmap.getResourceInfoRef().getResourceId()))
					return cmap;
			}
		}
		catch (Exception ex)
		{
			// no map windows
		}
		// Any failure while walking the windows ends here, and then the copy read earlier is used.
		return null;
	}

	private ResourceLink findLink(ConceptMap cmap)
	{
		for (Enumeration groups = cmap.getResourceGroupRefs(); groups.hasMoreElements();)
		{
			for (Enumeration links = ((ResourceGroup) groups.nextElement()).getAllResourceLinkRefs(); links.hasMoreElements();)
			{
				ResourceLink rl = (ResourceLink) links.nextElement();
				// Links are matched by id, not label, and every link's id must be non-null.
				if (rl.getId().equals(_linkId))
					return rl;
			}
		}
		return null;
	}
}

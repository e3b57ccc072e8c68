package nlk.base;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * The drawing of a resource link: it is listed in its group's menu, not drawn on the map; it
 * knows its group's drawing and the MIME type of the linked resource.
 */
public class GraphicalResourceLink extends GraphicalEntity {
	private static final long serialVersionUID = 1L;

	private GraphicalResourceGroup _group;
	private MIMEType _mimeType;

	public GraphicalResourceLink(ResourceLink rl, MIMEType mt) {
		super(rl);
		_mimeType = mt;
	}

	public ResourceLink getResourceLinkRef() {
		return (ResourceLink) getEntityRef();
	}

	public MIMEType getMIMETypeRef() {
		return _mimeType;
	}

	public GraphicalResourceGroup getGraphicalResourceGroupRef() {
		return _group;
	}

	public void setGraphicalResourceGroupRef(GraphicalResourceGroup grg) {
		_group = grg;
		// Takes the group's map when the group has one; otherwise the current map stays.
		if (grg != null && grg.getGraphicalConceptMapRef() != null)
			setGraphicalConceptMapRef(grg.getGraphicalConceptMapRef());
	}

	/** The bounds of its group's icon. */
	public Rectangle getBounds(DrawingContext dc) {
		// Without a group this is an empty rectangle, which contains no point, so the link is
		// never hit on the map.
		return _group == null ? new Rectangle() : _group.getBounds(dc);
	}

	protected void copyReferences(GraphicalEntity copy, Hashtable copies) {
		((GraphicalResourceLink) copy)._group = (GraphicalResourceGroup) Entity.mapped(_group, copies);
	}

	public static void addDefaultStyles(StyleSheet ss) {
		putDefaults(ss, "nlk.base.graphicalresourcelink", new Object[] {
			"text.font.name", "SansSerif",
			"text.font.size", new Integer(11),
		});
	}
}

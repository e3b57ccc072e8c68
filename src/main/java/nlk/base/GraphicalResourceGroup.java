package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The drawing of a node's resource group: a small icon box under the node's label box, in a
 * row with the node's other groups. The icon name (e.g. "rg_Images") names the kind of group.
 */
public class GraphicalResourceGroup extends GraphicalEntity {
	private static final long serialVersionUID = 1L;

	public static final int ICON_WIDTH = 18, ICON_HEIGHT = 13, ICON_GAP = 2;

	private GraphicalNode _node;
	private String _iconName = "";

	public GraphicalResourceGroup(ResourceGroup rg, GraphicalNode gn) {
		super(rg);
		_node = gn;
		// Takes the node's map only at construction; later changes to the node's map are not
		// followed.
		if (gn != null)
			setGraphicalConceptMapRef(gn.getGraphicalConceptMapRef());
	}

	public ResourceGroup getResourceGroupRef() {
		return (ResourceGroup) getEntityRef();
	}

	public GraphicalNode getGraphicalNodeRef() {
		return _node;
	}

	public void setGraphicalNodeRef(GraphicalNode gn) {
		_node = gn;
	}

	public String getIconName() {
		return _iconName;
	}

	public void setIconName(String s) {
		_iconName = s == null ? "" : s;
	}

	/** The groups of the node drawn in the same map, in order (this one included). */
	private Vector siblings() {
		Vector v = new Vector();
		if (_node != null && _node.getNodeRef() != null)
			for (Enumeration e = _node.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
				GraphicalEntity ge = ((ResourceGroup) e.nextElement()).getGraphicalRepRef(_node.getGraphicalContainerId());
				if (ge instanceof GraphicalResourceGroup)
					v.addElement(ge);
			}
		// Added at the end when the node's groups do not yield it, so indexOf(this) below is never
		// -1.
		if (!v.contains(this))
			v.addElement(this);
		return v;
	}

	/** The icon box: the row of the node's groups is centred under its label box. */
	public Rectangle getBounds(DrawingContext dc) {
		if (_node == null)
			return new Rectangle(0, 0, ICON_WIDTH, ICON_HEIGHT);
		Rectangle nb = _node.getLabelBounds(dc);
		Vector sib = siblings();
		// Three groups give a row of 3*18 + 2*2 = 58 pixels. Under a label box 100 wide, the row
		// starts 21 pixels in, and each group is 20 pixels right of the one before it.
		int rowWidth = sib.size() * ICON_WIDTH + (sib.size() - 1) * ICON_GAP;
		int x = nb.x + (nb.width - rowWidth) / 2 + sib.indexOf(this) * (ICON_WIDTH + ICON_GAP);
		return new Rectangle(x, nb.y + nb.height + ICON_GAP, ICON_WIDTH, ICON_HEIGHT);
	}

	/** A small box with the first letter of the group's kind. */
	public void drawEntity(DrawingContext dc) {
		Graphics2D g = dc.graphics;
		if (g == null)
			return;
		Rectangle r = getBounds(dc);
		g.setStroke(new java.awt.BasicStroke(1));
		g.setColor(getColorStyle(dc, "background.color", new Color(255, 250, 205)));
		g.fill(r);
		g.setColor(getColorStyle(dc, "line.color", Color.darkGray));
		g.draw(r);
		// Drops a three-character prefix, so "rg_Images" shows "I"; a name of three characters or
		// fewer is used whole.
		String name = _iconName.length() > 3 ? _iconName.substring(3) : _iconName;
		if (name.length() > 0 && !dc.bDrawSimple) {
			g.setFont(new Font("SansSerif", Font.PLAIN, 9));
			g.drawString(name.substring(0, 1).toUpperCase(), r.x + 6, r.y + r.height - 3);
		}
	}

	protected void copyReferences(GraphicalEntity copy, Hashtable copies) {
		((GraphicalResourceGroup) copy)._node = (GraphicalNode) Entity.mapped(_node, copies);
	}

	public static void addDefaultStyles(StyleSheet ss) {
		putDefaults(ss, "nlk.base.graphicalresourcegroup", new Object[] {
			"background.color", new ExtColor(255, 250, 205),
			"line.color", new ExtColor(64, 64, 64),
		});
	}
}

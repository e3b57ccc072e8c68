package nlk.annotate;

import nlk.base.Entity;
import nlk.base.GraphicalEntity;

/**
 * A graphical annotation placed on a map at a point rather than tied to a node; the map history
 * records its moves by that point.
 */
public abstract class AnnotateGraphicalEntity extends GraphicalEntity {
	protected AnnotateGraphicalEntity(Entity e) {
		super(e);
	}

	/**
	 * Together with getY, the point by which the map history records moves.
	 */
	public abstract int getX();

	public abstract int getY();
}

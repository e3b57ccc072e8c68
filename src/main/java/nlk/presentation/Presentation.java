package nlk.presentation;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * One presentation of a map: its slides in play order (elements are Presentation.Slide). It is
 * saved with the map in the "presentation" part.
 */
public class Presentation extends Vector implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String _name;

	public Presentation(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public Slide getSlide(int i) {
		// An element that is not a Slide throws ClassCastException.
		return (Slide) elementAt(i);
	}

	/** Takes the graphical entities with these ids out of every slide; true if any was in one. */
	public boolean removeEntityIds(Vector ids) {
		boolean removed = false;
		for (int i = 0; i < size(); i++)
			removed |= getSlide(i).getEntityIds().removeAll(ids);
		return removed;
	}

	/**
	 * A slide: a name and the ids of the map's graphical entities it shows (the ids, not the
	 * entities, are saved, so a saved slide refers to the map it is saved with).
	 */
	public static class Slide implements Serializable {
		private static final long serialVersionUID = 1L;

		protected String _name;
		protected Vector _entityIds = new Vector();

		public Slide(String name, Vector entityIds) {
			_name = name;
			setEntityIds(entityIds);
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		/** Ids (ObjectId) of the graphical entities shown. */
		public Vector getEntityIds() {
			return _entityIds;
		}

		public void setEntityIds(Vector entityIds) {
			// The ids are copied into a new Vector, so later changes to the caller's vector do not
			// reach the slide. Elements that are not ObjectId are dropped, and so are duplicates.
			// A null vector gives an empty slide.
			_entityIds = new Vector();
			for (int i = 0; entityIds != null && i < entityIds.size(); i++)
				if (entityIds.elementAt(i) instanceof ObjectId && !_entityIds.contains(entityIds.elementAt(i)))
					_entityIds.addElement(entityIds.elementAt(i));
		}

		public String toString() {
			return _name;
		}
	}
}

package nlk.presentation;

import java.io.Serializable;
import java.util.Vector;

/**
 * The presentations of a map (elements are Presentation); the object saved in the map's
 * "presentation" part. The builder works on the first one.
 */
public class PresentationList extends Vector implements Serializable {
	private static final long serialVersionUID = 1L;

	public Presentation getPresentation(int i) {
		return (Presentation) elementAt(i);
	}
}

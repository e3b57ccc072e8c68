package nlk.util;

import java.io.Serializable;

/**
 * What a part writer gives as the data of a part to say: remove this part from the stored
 * resource.
 */
public class DeleteResourcePart implements Serializable {
	/**
	 * Kept fixed so serialized markers still read back after edits to this class.
	 */
	private static final long serialVersionUID = 1L;
}

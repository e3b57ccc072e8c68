package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Graphical entities added to a map ("001"); they are kept as copies.
 */
public class EntityAddedAction extends Action {
	private static final long serialVersionUID = 1L;

	protected Vector _entities;
	protected boolean _transient;

	public EntityAddedAction(String actionId, String clientUserName, Vector entities, boolean bTransient) {
		super(actionId, clientUserName);
		// Stored by reference as passed.
		_entities = entities;
		// False when built from a single add command.
		_transient = bTransient;
	}

	/** The added graphical entities. */
	public Vector getVectorOfEntities() {
		return _entities;
	}

	public boolean getTransientValue() {
		return _transient;
	}
}

package nlk.util.storableEvents;

/**
 * An entity deselected (not recorded); kept so that the StorableEventHandler methods have their types.
 */
public class EntityDeselectedAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only the code and the user.
	 */
	public EntityDeselectedAction(String actionId, String clientUserName) {
		super(actionId, clientUserName);
	}
}

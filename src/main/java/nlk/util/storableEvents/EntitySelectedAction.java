package nlk.util.storableEvents;

/**
 * An entity selected (not recorded); kept so that the StorableEventHandler methods have their types.
 */
public class EntitySelectedAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only the code and the user.
	 */
	public EntitySelectedAction(String actionId, String clientUserName) {
		super(actionId, clientUserName);
	}
}

package nlk.util.storableEvents;

/**
 * A drawing change (not recorded); kept so that the StorableEventHandler methods have their types.
 */
public class EntityDrawingAction extends Action {
	private static final long serialVersionUID = 1L;

	/**
	 * handleEntityDrawingAction returns nothing, so toEvent gives null for this action.
	 */
	public EntityDrawingAction(String actionId, String clientUserName) {
		super(actionId, clientUserName);
	}
}

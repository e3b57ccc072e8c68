package nlk.util;

import java.util.EventListener;

/**
 * Is told of the clicks on the entities of a browsable SimpleCMapComp.
 */
public interface SimpleCMapEventListener extends EventListener {
	/**
	 * Called from the component's click handler once per click on an entity, in the order the
	 * listeners were added.
	 */
	public void graphicalEntityClicked(SimpleCMapEvent evt);
}

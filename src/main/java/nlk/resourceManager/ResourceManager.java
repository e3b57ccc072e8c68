package nlk.resourceManager;

import core.base.Core;

/**
 * The resource manager module's link to the Core; the module makes one when it starts.
 */
public class ResourceManager {
	private Core _core;
	private ResourceManagerMod _module;

	/**
	 * Keeps the Core and the module as given.
	 */
	public ResourceManager(Core core, ResourceManagerMod module) {
		_core = core;
		_module = module;
	}

	public ResourceManagerMod getModule() {
		return _module;
	}
}

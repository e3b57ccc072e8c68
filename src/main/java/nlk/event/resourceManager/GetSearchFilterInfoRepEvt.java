/*
 * Returns how a server lets users be searched for, as a SearchFilterInfo, or a GenericXcp on
 * failure. Each filled constructor sets one of the two and leaves the other null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.acl.directory.SearchFilterInfo;

/**
 * The reply to GetSearchFilterInfoEvt: the search filter description, or _exception.
 */
public class GetSearchFilterInfoRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public SearchFilterInfo _searchFilterInfo;
	/**
	 * Null when the reply came from the success constructor; test it before reading
	 * _searchFilterInfo.
	 */
	public GenericXcp _exception;

	public GetSearchFilterInfoRepEvt() {
	}

	public GetSearchFilterInfoRepEvt(Module module) {
		super(module);
	}

	public GetSearchFilterInfoRepEvt(Module module, SearchFilterInfo searchFilterInfo) {
		super(module);
		_searchFilterInfo = searchFilterInfo;
	}

	public GetSearchFilterInfoRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}

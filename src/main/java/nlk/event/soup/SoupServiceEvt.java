/*
 * A soup-service request that batches modifications of one soup into a single ServiceRequestEvt,
 * addressed to the service SERVICE_NAME with the function "modify_soup". Callers build it with the
 * full constructor, passing the SoupServiceRepEvt to fill on failure, then add modifications
 * singly or in bulk before posting.
 */
package nlk.event.soup;

import core.base.Module;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupUser;

/**
 * A request to the soup service: the modifications _modifications of the soup _soupResId, owned by
 * _soupOwnerUser.
 */
public class SoupServiceEvt extends ServiceRequestEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _soupResId;
	public SoupUser _soupOwnerUser;
	public ObjectId _soupOwnerCmapResId;
	/**
	 * Starts empty rather than null, so both add methods work on any instance; the order of
	 * addition is kept.
	 */
	public Vector _modifications = new Vector();
	public transient ProgressReporter _progressReporter;

	public SoupServiceEvt() {
	}

	public SoupServiceEvt(Module module) {
		super(module);
	}

	public SoupServiceEvt(SoupServiceRepEvt repEvt, Module module, ObjectId serverId, ObjectId soupResId, SoupUser soupOwnerUser, ObjectId soupOwnerCmapResId, ProgressReporter progressReporter) {
		super(repEvt, module, serverId, SERVICE_NAME, "modify_soup");
		_soupResId = soupResId;
		_soupOwnerUser = soupOwnerUser;
		_soupOwnerCmapResId = soupOwnerCmapResId;
		_progressReporter = progressReporter;
	}

	/** The name of the soup service on a server. */
	public static final String SERVICE_NAME = "soup";

	public void addModification(SoupModification modification) {
		_modifications.addElement(modification);
	}

	/**
	 * Appends every element of the given vector in its order; a null vector throws
	 * NullPointerException.
	 */
	public void addModifications(Vector modifications) {
		_modifications.addAll(modifications);
	}
}

package nlk.event.soup;

import core.base.Module;
import java.util.Enumeration;
import java.util.Hashtable;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.soup.common.SoupModificationConfirmation;

/**
 * The reply of the soup service: one confirmation per modification, keyed by its sequence number.
 */
public class SoupServiceRepEvt extends ServiceRequestRepEvt {
	private static final long serialVersionUID = 1L;

	public Hashtable _modificationConfirmations = new Hashtable();

	public SoupServiceRepEvt() {
	}

	public SoupServiceRepEvt(Module module) {
		super(module);
	}

	public SoupModificationConfirmation getModificationConfirmation(int sequenceNumber) {
		// Keys are Integer objects, so the int is boxed to match. An unknown number gives null.
		return (SoupModificationConfirmation) _modificationConfirmations.get(Integer.valueOf(sequenceNumber));
	}

	/** The confirmation of a request that held a single modification. */
	public SoupModificationConfirmation getDefaultModificationConfirmation() {
		// A Hashtable keeps no order, so with more than one confirmation this returns an arbitrary
		// one. When empty it returns null.
		Enumeration e = _modificationConfirmations.elements();
		return e.hasMoreElements() ? (SoupModificationConfirmation) e.nextElement() : null;
	}
}

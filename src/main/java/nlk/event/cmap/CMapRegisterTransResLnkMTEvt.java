package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;

/**
 * Posted to register the MIME type _mt as one whose resource links are transient.
 */
public class CMapRegisterTransResLnkMTEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until assigned; neither constructor sets the MIME type, so posters must.
	 */
	public MIMEType _mt;

	public CMapRegisterTransResLnkMTEvt() {
	}

	public CMapRegisterTransResLnkMTEvt(Module module) {
		super(module);
	}
}

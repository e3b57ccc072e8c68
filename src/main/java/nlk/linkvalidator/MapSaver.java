package nlk.linkvalidator;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.I18N;

import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;

/**
 * Saves the maps queued in the workshop after their links were fixed or removed, each over
 * itself in its folder, until the queue is empty and no more maps are coming.
 */
public class MapSaver extends Thread
{
	/**
	 * This lock is shared by all MapSaver instances, so only one map is saved at a time across
	 * threads.
	 */
	private static final Object SAVING = new Object();

	private LinksWorkShop _linksWorkShop;
	private LinkValidatorMod _mod;
	private Core _core;

	public MapSaver(LinksWorkShop workShop, LinkValidatorMod mod, Core core)
	{
		_linksWorkShop = workShop;
		_mod = mod;
		_core = core;
		setName("MapSaver");
	}

	public void run()
	{
		ConceptMap cmap;
		while ((cmap = _linksWorkShop.getMapToSave()) != null)
		{
			String problem = save(cmap);
			if (problem != null)
			{
				I18N i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorMod");
				// A failure is shown and the loop goes on with the next map; the failed map is not
				// queued again.
				CoreOptionPane.showMessage(i18n.getString("saveFailedTitle"),
					i18n.getString("saveFailed", new String[] { String.valueOf(cmap.getResourceInfoRef().getResourceName()), problem }), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/** Saves the map over itself; null when done, else what went wrong. */
	public String save(ConceptMap cmap)
	{
		synchronized (SAVING)
		{
			ResourceInfo ri = cmap.getResourceInfoRef();
			// The map is written under its own ResourceInfo and cached ids, with the guest
			// account.
			SaveResourceEvt evt = new SaveResourceEvt(_mod, ri.getCachedServerId(), ri.getCachedProjectId(), ri, "guest", "guest", cmap, null, true);
			SaveResourceRepEvt rep = (SaveResourceRepEvt) Utilities.ask(_core, _mod, evt, new SaveResourceRepEvt());
			if (rep == null)
				return "no answer";
			// The exception's message is what the user sees, and it may be null.
			if (rep._exception != null)
				return rep._exception.getMessage();
			return null;
		}
	}
}

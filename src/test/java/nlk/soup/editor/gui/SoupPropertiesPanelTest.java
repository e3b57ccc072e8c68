package nlk.soup.editor.gui;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JCheckBox;

import core.base.Core;

import nlk.base.Soup;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupProposition;
import nlk.soup.editor.SoupEditorMod;
import nlk.util.CMapSettings;

/** Add Claim in a new soup: the soup of the panel in create mode publishes the claim by its owner, the current user; unticking the expiry of a soup that expires switches its expiry off. */
public class SoupPropertiesPanelTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void aClaimIsPublishedIntoANewSoupByTheCurrentUser() throws Exception {
		CMapSettings settings = new CMapSettings(_tmp.getRoot());
		// The new soup's owner is taken from "user.name" in the settings.
		settings.put("user.name", "Carol");
		SoupEditorMod mod = new SoupEditorMod();
		Soup soup = new SoupPropertiesPanel(new Core(settings), mod, mod).getSoup();
		SoupProposition prop = new SoupProposition("Comet", "orbits", "Sun");
		// Published with the soup's own owner and owner map id; both must already be set by the
		// panel in create mode.
		soup.publishClaim(prop, soup.getSoupOwnerUser(), soup.getSoupOwnerCmapResId());
		assertEquals("Carol", soup.getSoupInfo().getPublishedSoupClaim(prop).getPublishedSoupClaimPublisherInfo(soup.getSoupOwnerCmapResId()).getUserPublicInfo().getUserid());
	}

	@Test
	public void uncheckingExpiryInASoupThatExpiresSwitchesTheExpiryOff() throws Exception {
		SoupEditorMod mod = new SoupEditorMod();
		Core core = new Core(new CMapSettings(_tmp.getRoot()));
		Soup soup = new SoupPropertiesPanel(core, mod, mod).getSoup();
		// The expiry is set before the panel is built, so the panel opens on a soup that expires
		// in 14 days.
		soup.setDaysUntilSoupExpires(14);
		SoupPropertiesPanel panel = new SoupPropertiesPanel(core, mod, mod, soup, 14);
		// The checkbox is private, so it is reached by reflection; renaming the field breaks this
		// test.
		java.lang.reflect.Field box = SoupPropertiesPanel.class.getDeclaredField("_soupExpirationDateCheckBox");
		box.setAccessible(true);
		((JCheckBox) box.get(panel)).doClick();
		SoupModification m = (SoupModification) panel.getModifications().firstElement();
		assertEquals(SoupModification.CHANGE_DAYS_UNTIL_SOUP_EXPIRES, m.getServiceFunction());
		// A negative number in the modification switches expiry off, and the panel's soup must
		// change at once too.
		assertTrue(m.getNumber() < 0);
		assertFalse(soup.isSoupSetToExpire());
		// a new soup whose expiry is ticked, then unticked before Create is pressed again
		SoupPropertiesPanel fresh = new SoupPropertiesPanel(core, mod, mod);
		JCheckBox freshBox = (JCheckBox) box.get(fresh);
		// In create mode, each tick changes the panel's soup directly.
		freshBox.doClick();
		assertTrue(fresh.getSoup().isSoupSetToExpire());
		freshBox.doClick();
		assertFalse(fresh.getSoup().isSoupSetToExpire());
	}
}

package nlk.soup.editor.gui;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;

import nlk.base.Soup;
import nlk.soup.common.SoupProposition;
import nlk.soup.editor.SoupEditorMod;
import nlk.util.CMapSettings;

/** Add Claim in a new soup: the soup of the panel in create mode publishes the claim by its owner, the current user. */
public class SoupPropertiesPanelTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void aClaimIsPublishedIntoANewSoupByTheCurrentUser() throws Exception {
		CMapSettings settings = new CMapSettings(_tmp.getRoot());
		settings.put("user.name", "Carol");
		SoupEditorMod mod = new SoupEditorMod();
		Soup soup = new SoupPropertiesPanel(new Core(settings), mod, mod).getSoup();
		SoupProposition prop = new SoupProposition("Comet", "orbits", "Sun");
		soup.publishClaim(prop, soup.getSoupOwnerUser(), soup.getSoupOwnerCmapResId());
		assertEquals("Carol", soup.getSoupInfo().getPublishedSoupClaim(prop).getPublishedSoupClaimPublisherInfo(soup.getSoupOwnerCmapResId()).getUserPublicInfo().getUserid());
	}
}

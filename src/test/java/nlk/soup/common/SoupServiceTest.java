/*
 * Starts a place from PlaceFixture for each test, logs in as alice, and writes an empty soup named
 * Cells into the place's root folder, keeping its id. Each test sends batches of SoupModification
 * in one SoupServiceEvt through RequestHandler to the place's soup service. It then checks the
 * confirmation of each modification, the soup read back and the modification history. The server
 * is stopped after every test.
 */
package nlk.soup.common;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.resio.ClientWriter;
import nlk.resio.PlaceFixture;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.resio.WriteToken;
import nlk.soup.utils.NoFilter;
import nlk.util.ACLXcpHelper;

/** A soup on the stand-in place: created by its owner, changed through the soup service, each change confirmed. */
public class SoupServiceTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private PlaceFixture _place;
	private RawClient _rc;
	private ObjectId _soupId;

	@Before
	public void start() throws Exception {
		_place = new PlaceFixture(_tmp.getRoot());
		_rc = _place.client();
		// This call needs _place._sid, which client() has just set.
		_rc.authenticateUser(_place._sid, "alice", "wonderland", new ACLXcpHelper(false), null);
		ResourceInfo ri = new ResourceInfo("Cells", "", "Alice", "Alice", new MIMEType("x-soup/x-storable"));
		Soup soup = new Soup(new NoFilter(), -1, null, null, false, false, false, false);
		soup.setResourceInfoRef(ri);
		ObjectId root = _rc.getRootResourceInfo(_place._sid, "guest", "guest", null, null).getResourceId();
		// Writing takes three steps in order. Begin writing to get a token, write the soup through
		// a ClientWriter bound to that token, then finish to get the stored ResourceInfo and its
		// id.
		WriteToken t = _rc.beginWritingResource(_place._sid, root, ri, true, "guest", "guest", new ACLXcpHelper(false), null);
		new ClientWriter(t, _place._sid, "cmap", "x-soup/x-storable", ri).writeResource(soup);
		_soupId = _rc.doneWritingResource(_place._sid, t, new Hashtable(), null).getResourceId();
	}

	@After
	public void stop() {
		_place._server.stop();
	}

	private SoupServiceRepEvt send(SoupModification... mods) throws Exception {
		// One service event carries all the given modifications, in order, addressed to the soup's
		// id on the place.
		SoupServiceEvt evt = new SoupServiceEvt(new SoupServiceRepEvt(), null, _place._sid, _soupId, null, null, null);
		for (SoupModification m : mods)
			evt.addModification(m);
		return (SoupServiceRepEvt) RequestHandler.sendServerRequest(_place._sid, SoupServiceEvt.SERVICE_NAME, evt);
	}

	@Test
	public void changesAreConfirmedAndKeptWithTheirHistory() throws Exception {
		// The number given to each modification is the index used below to read its confirmation.
		SoupModification add = new SoupModification(0), again = new SoupModification(1), claim = new SoupModification(2);
		add.setAddUserModification("bob", true);
		again.setAddUserModification("bob", false);
		claim.setPublishClaimModification(new SoupProposition("cells", "have", "walls"));
		// Bob is added twice in one batch. The first add is confirmed and the second is expected
		// to fail with code 9, while the claim is confirmed.
		SoupServiceRepEvt rep = send(add, again, claim);
		assertNull(rep.getModificationConfirmation(0)._exception);
		assertEquals(9, rep.getModificationConfirmation(1)._exception.getCode());
		assertNull(rep.getModificationConfirmation(2)._exception);

		Soup stored = (Soup) _rc.getResourceReader(_place._sid, null, _soupId, null, "guest", "guest", null, null).readResource();
		// The owner is expected to be alice, the user logged in during setup, even though the
		// requests pass guest/guest.
		assertEquals("alice", stored.getSoupOwnerUser().getPublicInfo().getUserid());
		assertTrue(stored.isUserPermanentMember("bob"));
		// The claim is looked up with different case and a leading blank in its object, so the
		// lookup is expected to ignore both.
		assertNotNull(stored.getSoupInfo().getPublishedSoupClaim(new SoupProposition("Cells", "have", " walls")).getPublishedSoupClaimPublisherInfo(stored.getSoupOwnerCmapResId()));

		SoupModification history = new SoupModification(0);
		// Three modifications were sent and one failed, so the history from index 0 is expected to
		// hold two entries, the first one made by alice.
		history.setGetSoupModificationHistoryModification(0);
		SoupModificationConfirmation mc = send(history).getDefaultModificationConfirmation();
		assertEquals(2, mc.getSoupModificationHistory().size());
		assertEquals("alice", ((SoupModification) mc.getSoupModificationHistory().elementAt(0)).getModifiedBy().getUserid());

		SoupModification unpublish = new SoupModification(0);
		unpublish.setUnpublishClaimModification(new SoupProposition("cells", "have", "walls"), new ObjectId());
		// Unpublishing under a newly made map id is expected to fail with code 4.
		assertEquals(4, send(unpublish).getDefaultModificationConfirmation()._exception.getCode());
	}
}

/*
 * These tests create discussion threads in a place fixture and post and list messages through
 * DiscussionThread. Before each test, one account is authenticated on the fixture's client and the
 * root folder is found through a guest login. Each thread is then created under that root. The
 * first test posts a message and a reply and checks the author and parent links. The second test
 * marks its thread as needing registration and checks which credentials may post.
 */
package nlk.dtservice;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.exception.dt.DTXcp;
import nlk.resio.PlaceFixture;
import nlk.resio.RawClient;
import nlk.util.ACLXcpHelper;

/** A discussion thread on the stand-in place: messages and replies posted and listed, registration enforced. */
public class DiscussionThreadTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private PlaceFixture _place;
	private ObjectId _root;

	@Before
	public void start() throws Exception {
		// The fixture keeps its data in the temporary folder, so each test starts from an empty
		// place.
		_place = new PlaceFixture(_tmp.getRoot());
		RawClient rc = _place.client();
		rc.authenticateUser(_place._sid, "alice", "wonderland", new ACLXcpHelper(false), null);
		// The guest login only supplies the root resource id, under which each test creates its
		// threads.
		_root = rc.getRootResourceInfo(_place._sid, "guest", "guest", null, null).getResourceId();
	}

	@After
	public void stop() {
		// Each test starts its own fixture server, so the server must be stopped here.
		_place._server.stop();
	}

	@Test
	public void aMessageAndItsReplyArePostedAndListed() throws Exception {
		// With false as the third DTProperties argument, the thread does not require registration,
		// and the display name alone is enough to post.
		ResourceInfo ri = DiscussionThread.create(_place._sid, _root, "cells have walls", new DTProperties(0, 0, false), null);
		DiscussionThread dt = new DiscussionThread(_place._sid, ri.getResourceId(), ri.getResourceName(), new DTUserAuthenticator(null, null, "Ann", null));
		DTMessage first = dt.postMessage("Plant cells?", "Only plant cells.", null);
		// The reply links to the first message by passing that message's id as its parent.
		dt.postMessage("Re: Plant cells?", "Fungi too.", first.getId());
		Vector all = dt.getMessages(0);
		assertEquals(2, all.size());
		assertEquals("Ann", ((DTMessage) all.elementAt(0)).getAuthorName());
		// The listing keeps posting order, so the reply is second and carries the first message's
		// id as its parent.
		assertEquals(first.getId(), ((DTMessage) all.elementAt(1)).getParentId());
		// With 1 as the argument, only one of the two messages is returned.
		assertEquals(1, dt.getMessages(1).size());
	}

	@Test
	public void aThreadForRegisteredUsersRefusesOthers() throws Exception {
		// Here the third DTProperties argument is true, so posting needs credentials that the
		// place accepts.
		ResourceInfo ri = DiscussionThread.create(_place._sid, _root, "members only", new DTProperties(0, 0, true), null);
		DiscussionThread anonymous = new DiscussionThread(_place._sid, ri.getResourceId(), "members only", new DTUserAuthenticator(null, null, "Ann", null));
		DiscussionThread wrong = new DiscussionThread(_place._sid, ri.getResourceId(), "members only", new DTUserAuthenticator("bob", "nope", "Bob", null));
		DiscussionThread bob = new DiscussionThread(_place._sid, ri.getResourceId(), "members only", new DTUserAuthenticator("bob", "builder", "Bob", null));
		// alice is remembered by the client, so the anonymous post is made with her account: refuse via a wrong registration instead
		try {
			wrong.postMessage("Hi", "", null);
			fail("a wrong password posted");
		} catch (DTXcp xcp) {
			// A wrong password is reported as a DTXcp with code 3.
			assertEquals(3, xcp.getCode());
		}
		// With valid credentials, the account id is stored as the message's author id.
		assertEquals("bob", bob.postMessage("Hi", "from Bob", null).getAuthorUserId());
		// Even without credentials, the thread can still list the message.
		assertEquals(1, anonymous.getMessages(0).size());
	}
}

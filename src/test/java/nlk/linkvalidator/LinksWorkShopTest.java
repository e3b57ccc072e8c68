/*
 * Drives the queues of LinksWorkShop with link builders over one shared map. The tests cover the
 * order of broken links, how each queue reports its end, and how cancelling affects the queue of
 * maps to save.
 */
package nlk.linkvalidator;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;

/** The queues of a validator run: their order, their ends and cancelling. */
public class LinksWorkShopTest {
	/**
	 * All builders add their concepts to this one static map, so concepts pile up across tests and
	 * runs.
	 */
	private static ConceptMap _cmap = new ConceptMap();
	static {
		_cmap.setResourceInfoRef(new ResourceInfo("Map", "", "", "", new MIMEType("x-cmap/x-storable")));
	}

	/**
	 * Each builder wraps a concept "c" plus order, whose single resource group holds one link
	 * labelled "l" plus order, with order passed on to ResourceLinkBuilder.
	 */
	private static ResourceLinkBuilder builder(int order) {
		Concept c = new Concept(_cmap, "c" + order);
		_cmap.addConceptRef(c);
		ResourceGroup rg = new ResourceGroup();
		c.addResourceGroupRef(rg);
		ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()), "l" + order, "", "r", new MIMEType("text/plain"), new Vector());
		rg.addResourceLinkRef(rl);
		return new ResourceLinkBuilder(rl, _cmap, order);
	}

	@Test
	public void brokenLinksComeInTheOrderOfTheirMapsAndLinks() {
		LinksWorkShop ws = new LinksWorkShop(1);
		// getVectorData packs a number, a text and the builder into an Object[], and the checks
		// read them back at indexes 0, 1 and 2.
		ws.putResourceToFix(LinkValidator.getVectorData(39, "b", builder(2)));
		ws.putResourceToFix(LinkValidator.getVectorData(56, "a", builder(0)));
		ws.putResourceToFix(LinkValidator.getVectorData(1000, "c", builder(1)));
		// Links come out sorted by builder order, not by the order they were put: orders 2, 0 and
		// 1 come out as "a" (0), then 1000 (1), then l2 (2).
		Vector v = ws.getNonFixedLinks();
		assertEquals("a", ((Object[]) v.elementAt(0))[1]);
		assertEquals(Integer.valueOf(1000), ((Object[]) v.elementAt(1))[0]);
		assertEquals("l2", ((ResourceLinkBuilder) ((Object[]) v.elementAt(2))[2]).getResourceLinkLabel());
		ws.setEndPuttingResourcesToFix();
		// After setEndPuttingResourcesToFix, a late put is not added, so the count stays at 3.
		ws.putResourceToFix(LinkValidator.getVectorData(39, "late", builder(3)));
		assertEquals(3, ws.getNonFixedLinks().size());
	}

	@Test
	public void theQueuesEndWhenTheirProducersEnd() {
		LinksWorkShop ws = new LinksWorkShop(2);
		ResourceLinkBuilder b = builder(0);
		ws.putResourceToValidate(b);
		// Before its end is set, the queue does not report the end even with an item waiting. Once
		// the end is set and the last item taken, it reports the end, and further gets return null
		// instead of waiting.
		assertFalse(ws.endGettingResourcesToValidate());
		ws.setEndPuttingResourcesToValidate();
		assertSame(b, ws.getResourceToValidate());
		assertTrue(ws.endGettingResourcesToValidate());
		assertNull(ws.getResourceToValidate());

		ws.putURLtoCheck(b);
		ws.setEndPuttingUrlsToValidate();
		assertSame(b, ws.getURLToCheck());
		// On a workshop built with 2, the URL queue returns null only after
		// setEndPuttingUrlsToValidate has been called a second time.
		ws.setEndPuttingUrlsToValidate();
		assertNull(ws.getURLToCheck());
	}

	@Test
	public void aMapIsQueuedOnceAndSavedEvenAfterCancelling() throws Exception {
		LinksWorkShop ws = new LinksWorkShop(1);
		ResourceLinkBuilder b = builder(0);
		ResourceLink rl = b.getResourceLink(null, null);
		ws.putMapsToSave(rl);
		// The same link is put twice, but its map is queued once: the map comes out, and then
		// null.
		ws.putMapsToSave(rl);
		// cancelAll makes getResourceToValidate return null at once, while the map already queued
		// can still be taken after the end is set.
		ws.cancelAll();
		assertTrue(ws.isCaneled());
		assertNull(ws.getResourceToValidate());
		ws.setEndPuttingMaps();
		assertSame(_cmap, ws.getMapToSave());
		assertNull(ws.getMapToSave());
	}
}

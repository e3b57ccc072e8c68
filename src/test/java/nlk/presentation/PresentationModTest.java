/*
 * Checks the single "presentation" part that PresentationMod writes for a map. getData returns the
 * PresentationList kept under the map's transient "presentation" key, and readData reads a
 * serialized list back into another map. The part's data is null when there is no list, and a
 * DeleteResourcePart when the list holds a presentation with no slides.
 */
package nlk.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.util.DeleteResourcePart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Slides saved with a map and read back, and the part written for each state of the slides. */
public class PresentationModTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Every call must return exactly one part named "presentation", and only that part's data is
	 * returned.
	 */
	static Object data(PresentationMod mod, ConceptMap cmap) {
		Vector v = mod.getData(cmap, new Hashtable());
		assertEquals(1, v.size());
		assertEquals("presentation", ((PartWriterData) v.elementAt(0)).getPartName());
		return ((PartWriterData) v.elementAt(0)).getGeneratedData();
	}

	@Test
	public void slidesAreSavedWithTheMapAndReadBack() throws Exception {
		PresentationMod mod = new PresentationMod();
		ConceptMap cmap = new ConceptMap();
		PresentationList list = new PresentationList();
		Presentation p = new Presentation("Talk");
		ObjectId a = new ObjectId(), b = new ObjectId();
		// Entity id a appears twice on the Intro slide, and the slide read back holds two ids.
		p.addElement(new Presentation.Slide("Intro", new Vector(java.util.Arrays.asList(new Object[] { a, b, a }))));
		p.addElement(new Presentation.Slide("End", new Vector()));
		list.addElement(p);
		cmap.putTrans("presentation", list);
		// getData returns the very list stored on the map, not a copy.
		assertSame(list, data(mod, cmap));

		File f = _tmp.newFile("presentation");
		// The data is written with Java serialization into a file named presentation, and a
		// ResourceReader over that file's URL stands for the stored part.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(data(mod, cmap));
		out.close();
		ConceptMap read = new ConceptMap();
		Hashtable readers = new Hashtable();
		readers.put("presentation", new ResourceReader(new ResourceInfo("p", "", "", "", new MIMEType("x-presentation/x-storable")), f.toURI().toURL()));
		mod.readData(read, readers);
		Presentation back = ((PresentationList) read.getTrans("presentation")).getPresentation(0);
		assertEquals("Talk", back.getName());
		// A presentation's toString lists the names of its slides in order.
		assertEquals("[Intro, End]", back.toString());
		assertEquals(2, back.getSlide(0).getEntityIds().size());
		// removeEntityIds reports true when it removed something, and here only b is left on the
		// first slide.
		assertTrue(back.removeEntityIds(new Vector(java.util.Arrays.asList(new Object[] { a }))));
		assertEquals(java.util.Arrays.asList(new Object[] { b }), back.getSlide(0).getEntityIds());
	}

	@Test
	public void noSlidesMeansNoPartOrADeletedOne() throws Exception {
		PresentationMod mod = new PresentationMod();
		ConceptMap cmap = new ConceptMap();
		// With no list on the map, the part is still returned, but its data is null.
		assertNull(data(mod, cmap));
		PresentationList list = new PresentationList();
		list.addElement(new Presentation("Talk"));
		cmap.putTrans("presentation", list);
		// A list whose only presentation has no slides gives a DeleteResourcePart, so the stored
		// part is removed.
		assertTrue(data(mod, cmap) instanceof DeleteResourcePart);
	}
}

/*
 * Tests the module that exports a concept map as web files. Each test builds a small map from
 * tab-separated triples and its own module on a Core with no settings. The first test exports the
 * map to a folder and checks the page, the JPEG and the logo file. The second asks the module for
 * the parts it writes when a map is saved, with the destination on a server and then in My Cmaps.
 * The third renders the map to JPEG with and without header text and compares the two images.
 */
package nlk.htmlexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import core.base.Core;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.triple.TripleMod;
import nlk.util.DeleteResourcePart;
import nlk.util.SimpleCMapComp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web page of a map, as the folder export writes it, and the web parts saved with a map. */
public class HTMLExportModTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	static ConceptMap map(String name) throws Exception {
		// The stream holds one triple per line, with subject, linking phrase and object separated
		// by tabs, so these two lines give the concepts rain, ground and water joined by two
		// linking phrases.
		ConceptMap cmap = new TripleMod().createCMapFromTabbedTripleStream(new ByteArrayInputStream(
				"rain\tfalls on\tground\nground\tabsorbs\twater\n".getBytes("UTF-8")));
		// The resource info gives the map the name the export uses: "Water Cycle" becomes "Water
		// Cycle.html", "Water Cycle.jpg" and the name of the HTML map element in the test below.
		cmap.setResourceInfoRef(new ResourceInfo(cmap, name, "", "", "", new MIMEType("x-cmap", "x-storable")));
		return cmap;
	}

	static HTMLExportMod module() throws Exception {
		HTMLExportMod mod = new HTMLExportMod();
		// The module is initialized on a fresh Core built with null settings, so no test depends
		// on a working directory.
		mod.initialize(new Core(null));
		return mod;
	}

	@Test
	public void folderExportWritesPageJpegAndLogo() throws Exception {
		HTMLExportMod mod = module();
		File dir = _tmp.getRoot();
		// exportMap is expected to report true and to write every file straight into the temporary
		// folder's root.
		assertTrue(new HTMLExportMgr(new Core(null), mod).exportMap(map("Water Cycle"), dir));
		String html = new String(Files.readAllBytes(new File(dir, "Water Cycle.html").toPath()), "UTF-8");
		assertTrue(html, html.contains("<map name=\"Water Cycle\">"));
		assertTrue(html, html.contains("SRC=\"Water Cycle.jpg\""));
		assertTrue(html, html.contains("function popUpEvt"));
		// With (?s), . also matches line breaks, so this only requires that somewhere after
		// KEYWORDS the quoted CONTENT value contains "rain" with no quote before it.
		assertTrue(html, html.matches("(?s).*KEYWORDS.*CONTENT = \"[^\"]*rain[^\"]*\".*"));
		// Each triple appears in the page as a sentence, with its tabs turned into spaces.
		assertTrue(html, html.contains("rain falls on ground"));
		assertNotNull(ImageIO.read(new File(dir, "Water Cycle.jpg")));
		assertTrue(new File(dir, "CmapToolsTrademark.gif").exists());
	}

	/**
	 * These are the two parameters the module reads: the event that starts the save, here a
	 * SaveResourceEvt, and a Boolean that is true when the destination is My Cmaps.
	 */
	static Vector parts(HTMLExportMod mod, ConceptMap cmap, boolean toMyCmaps) {
		Hashtable params = new Hashtable();
		params.put("module.event", new SaveResourceEvt());
		params.put("destination.is.my.cmaps", Boolean.valueOf(toMyCmaps));
		return mod.getData(cmap, params);
	}

	@Test
	public void savedMapGetsWebPartsOnAServerAndLosesThemInMyCmaps() throws Exception {
		HTMLExportMod mod = module();
		ConceptMap cmap = map("Rain");
		Vector v = parts(mod, cmap, false);
		// Five parts come back: the page bytes at 0, the JPEG file at 1, and the frame page,
		// header and footer parts at 2 to 4.
		assertEquals(5, v.size());
		String page = new String((byte[]) ((PartWriterData) v.elementAt(0)).getGeneratedData(), "UTF-8");
		// On a server the page loads its image through the read servlet, using this map's resource
		// id and the part name htmljpeg.
		assertTrue(page, page.contains("SBReadResourceServlet?rid=" + cmap.getResourceInfoRef().getResourceId() + "&partName=htmljpeg"));
		assertNotNull(ImageIO.read((File) ((PartWriterData) v.elementAt(1)).getGeneratedData()));
		// no header or footer: no frame page and no header or footer parts
		for (int i = 2; i < 5; i++)
			assertTrue(((PartWriterData) v.elementAt(i)).getGeneratedData() instanceof DeleteResourcePart);
		// Once the map has header text, part 2 becomes a frameset whose first row is 28 pixels
		// high for the header and whose second row takes the rest.
		cmap.setHeaderText("Weather");
		String index = new String((byte[]) ((PartWriterData) parts(mod, cmap, false).elementAt(2)).getGeneratedData(), "UTF-8");
		assertTrue(index, index.contains("FRAMESET rows=\"28,*\""));
		// With My Cmaps as the destination, all five parts are DeleteResourcePart, so the web
		// parts are removed rather than written.
		v = parts(mod, cmap, true);
		for (int i = 0; i < 5; i++)
			assertTrue(((PartWriterData) v.elementAt(i)).getGeneratedData() instanceof DeleteResourcePart);
	}

	@Test
	public void imageExportDrawsTheHeaderAboveTheMap() throws Exception {
		ConceptMap cmap = map("Lake");
		GraphicalConceptMap gcm = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		// laid out, as an import lays it out, away from the canvas's top left corner
		for (Object n : gcm.getVisibleNodes()) {
			((GraphicalNode) n).setX(100);
			((GraphicalNode) n).setY(100);
		}
		// The same map is exported twice with the same arguments, so the header text is the only
		// difference between the two images.
		File plain = new File(_tmp.getRoot(), "plain.jpg"), headed = new File(_tmp.getRoot(), "headed.jpg");
		SimpleCMapComp.exportMapToImageFile(gcm, plain.getPath(), 90, 1.0, true);
		cmap.setHeaderText("Lake header with a long title for the northern lakes");
		SimpleCMapComp.exportMapToImageFile(gcm, headed.getPath(), 90, 1.0, true);
		BufferedImage img = ImageIO.read(headed), base = ImageIO.read(plain);
		// band is how much taller the headed image is, and the top band rows of the headed image
		// are taken to be the header.
		int band = img.getHeight() - base.getHeight(), dark = 0;
		assertTrue(band > 0);
		assertTrue("a header wider than the map widens the image", img.getWidth() > base.getWidth());
		for (int y = 0; y < band; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 100)
					dark++;
		assertTrue("dark pixels in the header's band: " + dark, dark > 0);
	}
}

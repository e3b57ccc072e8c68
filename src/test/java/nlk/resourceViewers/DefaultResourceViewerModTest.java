/*
 * Starts the basic module, the viewer factory and the default viewer module on a core, then checks
 * which viewer the factory returns for each MIME type. Other tests build viewers and their
 * components directly: the text component's choice of encoding, the image component's size and
 * refusal of non-images, how the external viewer picks what to open, and the size of the
 * open-containing-folder button.
 */
package nlk.resourceViewers;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.base.Core;
import nlk.base.MIMEType;
import nlk.importResource.ImportResourceMod;
import nlk.resourceViewerFactory.ResourceViewerFactoryMod;
import nlk.resourceViewers.aliasViewer.AliasViewer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.resourceViewers.textViewer.TextViewer;
import nlk.resourceViewers.textViewer.TextViewerComponent;

/** The default viewers as the program registers them with the viewer factory, chosen by MIME type. */
public class DefaultResourceViewerModTest {
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();
	/**
	 * Created when the class loads; start then hands these same instances to the core, so the
	 * tests query the modules that were started.
	 */
	static ResourceViewerFactoryMod _factory = new ResourceViewerFactoryMod();
	static DefaultResourceViewerMod _mod = new DefaultResourceViewerMod();

	@BeforeClass
	public static void start() throws Exception {
		Core core = new Core(new nlk.util.CMapSettings(_tmp.getRoot()));
		// Both window types are registered on the core before the modules are started.
		core.registerWndType("FolderBrowserWnd", nlk.folderBrowser.FolderBrowserWnd.class);
		core.registerWndType("GenericResWnd", GenericResWnd.class);
		Vector mods = new Vector();
		mods.add(new nlk.basic.BasicMod());
		mods.add(_factory);
		mods.add(_mod);
		core.startModules(mods);
	}

	@Test
	public void theViewerIsChosenByMimeType() {
		assertTrue(_factory.getViewer(new MIMEType("text", "plain")) instanceof TextViewer);
		assertTrue(_factory.getViewer(new MIMEType("image", "jpeg")) instanceof ImageViewer);
		// Upper-case type names still select the image viewer, so matching ignores case.
		assertTrue(_factory.getViewer(new MIMEType("IMAGE", "GIF")) instanceof ImageViewer);
		assertTrue(_factory.getViewer(new MIMEType("text", "x-url")) instanceof ExternalViewer);
		assertTrue(_factory.getViewer(new MIMEType("video", "mpeg")) instanceof ExternalViewer);
		assertTrue(_factory.getViewer(new MIMEType("x-nlk-alias", "x-storable")) instanceof AliasViewer);
		// Types without a viewer of their own, such as application/zip, fall back to the external
		// viewer.
		assertTrue("unknown types go to the desktop", _factory.getViewer(new MIMEType("application", "zip")) instanceof ExternalViewer);
	}

	@Test
	public void theOpenContainingViewButtonIsSizedToItsIcon() {
		// The button's preferred size is 20 by 20 pixels.
		assertEquals(new Dimension(20, 20), new DefaultResourceViewerMod.MyOpenContainingFolderBtn(_mod).getPreferredSize());
	}

	@Test
	public void textIsReadAsUtf8OrElseLatin1() throws Exception {
		File utf = _tmp.newFile("u.txt"), latin = _tmp.newFile("l.txt");
		Files.write(utf.toPath(), "caf\u00e9 \u03bb".getBytes(StandardCharsets.UTF_8));
		// In Latin-1 the é is the single byte 0xE9, which is not valid UTF-8; the component must
		// then read the file as Latin-1 and still return "café".
		Files.write(latin.toPath(), "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("caf\u00e9 \u03bb", new TextViewerComponent(utf.toURI().toURL()).getText());
		assertEquals("caf\u00e9", new TextViewerComponent(latin.toURI().toURL()).getText());
		// The text component is read-only.
		assertFalse(new TextViewerComponent(utf.toURI().toURL()).isEditable());
	}

	@Test
	public void anImageIsShownAtItsSizeAndANonImageIsRefused() throws Exception {
		File png = _tmp.newFile("i.png"), txt = _tmp.newFile("not.png");
		// A blank 30 by 20 PNG; the component's icon must report the same width and height.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		Files.write(txt.toPath(), "no image".getBytes());
		ImageViewer viewer = new ImageViewer(null, null);
		ImageViewerComponent c = (ImageViewerComponent) viewer.getComponentWithDisplayedResource(png.toURI().toURL(), new MIMEType("image", "x-png"), null, null, null);
		assertEquals(30, c.getIcon().getIconWidth());
		assertEquals(20, c.getIcon().getIconHeight());
		// A file named .png that holds text yields no component at all.
		assertNull(viewer.getComponentWithDisplayedResource(txt.toURI().toURL(), new MIMEType("image", "x-png"), null, null, null));
	}

	@Test
	public void theExternalViewerOpensTheAddressOfAUrlResourceAndOtherwiseTheFile() throws Exception {
		File url = ImportResourceMod.writeURLFile("http://www.example.org/a b", _tmp.newFile("x.url"));
		// For the URL type the target is the address stored in the file, with its space encoded as
		// %20.
		assertEquals("http://www.example.org/a%20b", ExternalViewer.getTarget(url.toURI().toURL(), ImportResourceMod.URL_TYPE).toString());
		File movie = _tmp.newFile("m.mpg");
		// For any other type the target is the file's own URI.
		assertEquals(movie.toURI(), ExternalViewer.getTarget(movie.toURI().toURL(), new MIMEType("video", "mpeg")));
	}
}

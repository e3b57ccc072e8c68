/*
 * Exercises the helpers behind image export, printing and file types, and two editing widgets,
 * each through its public methods. Images are written into a TemporaryFolder that JUnit removes
 * after each test, then read back with ImageIO to check their size and colour. redBox supplies a
 * component of fixed size painted solid red, so any sampled pixel should be strongly red.
 */
package nlk.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nlk.base.MIMEType;

/** The image, print and file-type helpers that editing and export use. */
public class UtilExportHelpersTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/** A component of a given size painted all red. */
	static JComponent redBox(int w, int h) {
		// paintComponent fills the whole current size, so after setSize the box paints red
		// throughout without being shown on screen.
		JComponent c = new JComponent() {
			protected void paintComponent(Graphics g) {
				g.setColor(Color.red);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		c.setSize(w, h);
		return c;
	}

	@Test
	public void savesComponentAsJpgAndPngOfItsSize() throws Exception {
		// Each format is written from a 40x30 box at quality 90 and read back. The centre pixel at
		// (20,15) must stay mostly red after JPEG compression, hence the loose colour thresholds.
		for (String ext : new String[] { "jpg", "png" }) {
			File f = new File(_tmp.getRoot(), "box." + ext);
			ComponentToImageFile.save(redBox(40, 30), f.getPath(), 90);
			BufferedImage img = ImageIO.read(f);
			assertEquals(40, img.getWidth());
			assertEquals(30, img.getHeight());
			Color c = new Color(img.getRGB(20, 15));
			assertTrue(ext, c.getRed() > 200 && c.getGreen() < 60);
		}
	}

	@Test
	public void largeImageGoesThroughTheCacheFolder() throws Exception {
		// setVMMControls is static, so the finally block resets it to no folder and
		// Integer.MAX_VALUE for the tests that follow.
		ComponentToImageFile.setVMMControls(_tmp.getRoot(), 100);
		try {
			File f = new File(_tmp.getRoot(), "big.png");
			ComponentToImageFile.save(redBox(50, 50), f.getPath(), 90);
			assertEquals(50, ImageIO.read(f).getWidth());
		} finally {
			ComponentToImageFile.setVMMControls(null, Integer.MAX_VALUE);
		}
	}

	@Test(expected = IOException.class)
	public void componentWithoutSizeIsRefused() throws Exception {
		// A JLabel that has never been laid out has size 0x0, and saving it throws IOException.
		ComponentToImageFile.save(new JLabel(), new File(_tmp.getRoot(), "x.jpg").getPath(), 90);
	}

	@Test
	public void vistaScalesToThePageGridKeepingProportions() throws Exception {
		PageFormat pf = new PageFormat();
		// A component four times as wide as high, fitted to 2 pages wide and 2 high, fills the
		// two pages of width and only part of one page of height: 2 pages.
		JComponentVista v = new JComponentVista(redBox(2000, 500), pf);
		v.scaleToFit(2, 2);
		assertEquals(2, v.getNumberOfPages());
		// The page image has the full paper size, and the pixel 10 pixels inside the imageable
		// origin must be painted by the component.
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, v.getPrintable(0).print(page.getGraphics(), pf, 0));
		// The middle of the first page's printable area is painted by the component.
		Color c = new Color(page.getRGB((int) (pf.getImageableX() + 10), (int) (pf.getImageableY() + 10)));
		assertTrue(c.getRed() > 200 && c.getGreen() < 60);
		// Asking for the page whose index equals the page count, one past the last page, answers
		// NO_SUCH_PAGE.
		assertEquals(Printable.NO_SUCH_PAGE, v.getPrintable(0).print(page.getGraphics(), pf, v.getNumberOfPages()));
	}

	@Test
	public void mimeTypesFollowTheExtension() {
		// Extension matching ignores case (.JPG), and no extension or an unknown one gives
		// UNKNOWN. The reverse lookup gives the dotted extension, or an empty string for an
		// unknown type. removeFileExtension drops only the last extension and leaves a name that
		// starts with a dot alone.
		assertEquals(new MIMEType("image", "jpeg"), MIMETypeFileInfoMapper.getMIMEType(new File("a/Photo.JPG")));
		assertEquals(new MIMEType("x-cmap", "x-storable"), MIMETypeFileInfoMapper.getMIMEType(new File("map.cmap")));
		assertEquals(MIMETypeFileInfoMapper.UNKNOWN, MIMETypeFileInfoMapper.getMIMEType(new File("noext")));
		assertEquals(MIMETypeFileInfoMapper.UNKNOWN, MIMETypeFileInfoMapper.getMIMEType(new File("a.zzz")));
		assertEquals(".png", MIMETypeFileInfoMapper.getFileExtension(new MIMEType("image/x-png")));
		assertEquals("", MIMETypeFileInfoMapper.getFileExtension(new MIMEType("x-cmap/x-unheard")));
		assertEquals("my.map", MIMETypeFileInfoMapper.removeFileExtension("my.map.cxl"));
		assertEquals(".hidden", MIMETypeFileInfoMapper.removeFileExtension(".hidden"));
	}

	@Test
	public void wholeNumberFieldTakesOnlyDigits() {
		// Input holding any non-digit is rejected whole: inserting 1a2-3 leaves the field empty,
		// which reads as 0 rather than 123. 150 is accepted, and empty text reads as 0.
		WholeNumberField f = new WholeNumberField(72, 4);
		f.setText("");
		f.replaceSelection("1a2-3");
		assertEquals(0, f.getValue());
		f.replaceSelection("150");
		assertEquals(150, f.getValue());
		f.setText("");
		assertEquals(0, f.getValue());
	}

	@Test
	public void imageEditorCropsAndFitsIntoASuggestion() {
		BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
		ImageEditorComponent iec = new ImageEditorComponent();
		iec.setImage(img);
		// An image with no change yields no result image.
		assertTrue(iec.makeResult());
		assertNull("unchanged image gives null", iec.getImage());

		// Fitting the 400x200 image into a 100x100 suggestion keeps the 2:1 ratio, giving 100x50.
		Vector sizes = new Vector();
		sizes.add(new Dimension(100, 100));
		iec.showSuggestions("sizes", sizes);
		iec.setDefault(0);
		assertTrue(iec.makeResult());
		assertEquals(100, iec.getImage().getWidth());
		assertEquals(50, iec.getImage().getHeight());

		// A 50x150 crop sets the width field to 50. Setting the height to 300 doubles the scale,
		// so the width follows to 100 and the result is 300 high.
		iec.setCrop(new java.awt.Rectangle(0, 0, 50, 150));
		assertEquals(50, iec._width.getValue());
		iec._height.setValue(300); // proportions kept: the width follows
		assertEquals(100, iec._width.getValue());
		assertTrue(iec.makeResult());
		assertEquals(300, iec.getImage().getHeight());
	}
}

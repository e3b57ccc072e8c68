package nlk.resourceViewers.imageViewer;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import core.base.Core;
import core.base.Module;
import nlk.base.MIMEType;
import nlk.resourceViewers.ComponentResourceViewer;

/**
 * The viewer of images: the image in an ImageViewerComponent. It reads what javax.imageio reads
 * (JPEG, GIF, PNG, BMP, TIFF) and falls back on the AWT toolkit.
 */
public class ImageViewer extends ComponentResourceViewer {
	public ImageViewer(Module module, Core core) {
		super(module, core);
	}

	/**
	 * A null answer (nothing readable) tells the factory this viewer cannot show the resource.
	 */
	protected JComponent createComponent(URL url, MIMEType mt) {
		ImageIcon icon = readImage(url);
		return icon == null ? null : new ImageViewerComponent(icon);
	}

	/** The image at url, or null when it is no image that can be read. */
	static ImageIcon readImage(URL url) {
		try {
			// ImageIO.read answers null when no installed reader takes the data.
			BufferedImage img = ImageIO.read(url);
			if (img != null)
				return new ImageIcon(img);
		} catch (Exception xcp) {
			// not for javax.imageio; the toolkit may still read it
		}
		// The toolkit's ImageIcon does not throw on bad data. An unreadable image has a width or
		// height of -1, which the check below turns into null.
		ImageIcon icon = new ImageIcon(url);
		return icon.getIconWidth() > 0 && icon.getIconHeight() > 0 ? icon : null;
	}
}

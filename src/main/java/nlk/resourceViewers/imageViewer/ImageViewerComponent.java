package nlk.resourceViewers.imageViewer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows one image at its own size, centred.
 */
public class ImageViewerComponent extends JLabel {
	private static final long serialVersionUID = 1L;

	public ImageViewerComponent(ImageIcon image) {
		super(image);
		// Centring matters once the scroll pane's view is larger than the image.
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}
}

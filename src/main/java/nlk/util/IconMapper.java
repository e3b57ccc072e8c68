package nlk.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import core.util.I18N;
import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;

/**
 * The small icons and readable names of the kinds of resources. An icon is a page marked with
 * the colour and letter of its kind (image, text, audio, video, concept map, ...), made once and
 * kept. A kind is given as a MIME type, a "major/minor" string or a resource group name such as
 * "rg_Images". Names come from the bundle, by full type first, then by major type.
 */
public class IconMapper {
	protected static Hashtable _icons = new Hashtable();
	protected static I18N _i18N;
	protected static ImageIcon _cmapHeadIcon;

	public static ExtImageIcon getAssociatedIcon(MIMEType mt) {
		return getAssociatedIcon(mt == null ? "" : mt.toString());
	}

	/** The icon of a "major/minor" type or of a resource group name. */
	public static synchronized ExtImageIcon getAssociatedIcon(String kind) {
		// The cache is keyed by kind, not full type, so every image type shares one icon object.
		String key = kindOf(kind);
		ExtImageIcon icon = (ExtImageIcon) _icons.get(key);
		if (icon == null) {
			icon = new ExtImageIcon(makeIcon(key));
			_icons.put(key, icon);
		}
		return icon;
	}

	/** The readable name of a "major/minor" type, or the type itself when it has none. */
	public static String getUserFriendlyName(String mimeType) {
		if (mimeType == null)
			return "";
		// The bundle is loaded on first use.
		if (_i18N == null)
			_i18N = new I18N("nlk.util.encodings.IconMapper");
		String t = mimeType.trim().toLowerCase();
		if (_i18N.containsKey(t))
			return _i18N.getString(t);
		// "image/png" is looked up first as "image/png", then as "image".
		String major = t.indexOf('/') < 0 ? t : t.substring(0, t.indexOf('/'));
		if (_i18N.containsKey(major))
			return _i18N.getString(major);
		// The lookups use the trimmed lower-case type, but the fallback returns the argument
		// unchanged.
		return mimeType;
	}

	/** The concept-map icon, used as the head of map-related lists. */
	public static synchronized ImageIcon getCMapHeadIcon() {
		if (_cmapHeadIcon == null)
			_cmapHeadIcon = new ImageIcon(getAssociatedIcon("x-cmap/x-storable").getImage());
		return _cmapHeadIcon;
	}

	/** One of cmap, image, text, audio, video, alias, folder, web or unknown. */
	static String kindOf(String kind) {
		String k = kind == null ? "" : kind.trim().toLowerCase();
		// "rg_Images" becomes "images" and is then matched by prefix, like a major type.
		if (k.startsWith("rg_"))
			k = k.substring(3);
		if (k.startsWith("x-cmap") || k.startsWith("cmap") || k.startsWith("concept"))
			return "cmap";
		if (k.startsWith("image"))
			return "image";
		// These web types must be tested before the general "text" test below, or they would get
		// the text icon.
		if (k.startsWith("text/html") || k.startsWith("text/x-url") || k.startsWith("web") || k.startsWith("url"))
			return "web";
		if (k.startsWith("text") || k.startsWith("doc"))
			return "text";
		if (k.startsWith("audio") || k.startsWith("sound"))
			return "audio";
		if (k.startsWith("video") || k.startsWith("movie"))
			return "video";
		if (k.startsWith("x-nlk-alias"))
			return "alias";
		if (k.startsWith("x-nlk-project") || k.startsWith("folder"))
			return "folder";
		return "unknown";
	}

	private static byte[] makeIcon(String kind) {
		Color c;
		String letter;
		if (kind.equals("cmap")) { c = new Color(40, 110, 200); letter = "M"; }
		else if (kind.equals("image")) { c = new Color(40, 150, 60); letter = "I"; }
		else if (kind.equals("web")) { c = new Color(0, 130, 150); letter = "W"; }
		else if (kind.equals("text")) { c = new Color(90, 90, 90); letter = "T"; }
		else if (kind.equals("audio")) { c = new Color(200, 120, 0); letter = "A"; }
		else if (kind.equals("video")) { c = new Color(170, 40, 40); letter = "V"; }
		else if (kind.equals("alias")) { c = new Color(120, 60, 160); letter = "@"; }
		else if (kind.equals("folder")) { c = new Color(210, 170, 40); letter = "F"; }
		else { c = Color.gray; letter = "?"; }
		// 16 x 16 ARGB, so the pixels outside the page stay transparent.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(2, 1, 12, 14);
		g.setColor(c);
		g.setStroke(new BasicStroke(1));
		// A drawn rectangle of width 11 covers 12 pixels, matching the 12-pixel fill: columns 2 to
		// 13, rows 1 to 14.
		g.drawRect(2, 1, 11, 13);
		g.fillRect(2, 1, 12, 4);
		g.setFont(new Font("SansSerif", Font.BOLD, 9));
		// Centres the letter on x = 8, with its baseline at the page's bottom edge.
		g.drawString(letter, 8 - g.getFontMetrics().stringWidth(letter) / 2, 14);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException xcp) {
			// Returns null when the icon cannot be encoded.
			return null;
		}
	}
}

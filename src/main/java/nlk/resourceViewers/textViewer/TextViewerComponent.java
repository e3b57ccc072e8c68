package nlk.resourceViewers.textViewer;

import java.awt.Font;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

import core.util.ImageLoader;

/**
 * Shows the plain text at a URL, read only. The text is read as UTF-8, or as Latin-1 when it is
 * not valid UTF-8.
 */
public class TextViewerComponent extends JTextArea {
	private static final long serialVersionUID = 1L;

	public TextViewerComponent(URL url) {
		// The 25 rows and 70 columns set the preferred size that GenericResWnd sizes its window
		// by.
		super(readText(url), 25, 70);
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setFont(new Font("Monospaced", Font.PLAIN, 12));
		// Setting the caret to 0 starts the view at the top of the text.
		setCaretPosition(0);
	}

	static String readText(URL url) {
		// A null URL or no data gives an empty text.
		byte[] data = url == null ? null : ImageLoader.returnImageData(url);
		if (data == null)
			return "";
		try {
			// Bytes that are not valid UTF-8 throw instead of being replaced, so the fallback
			// below is reached.
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException xcp) {
			// Latin-1 maps every byte to a character, so this fallback cannot fail.
			return new String(data, StandardCharsets.ISO_8859_1);
		}
	}
}

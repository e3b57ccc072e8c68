package nlk.linkvalidator;

import core.util.I18N;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Checks that a web address can be reached. A stored web-address resource (a file or a part
 * whose text is the address, or holds a line "URL=address") is checked for the address it holds.
 * The answer is null when the address works, else the reason, in the words LinkValidatorHelper
 * shows: invalid address, server not found, page not found, address not reachable, file not found.
 */
public class UrlValidator
{
	/**
	 * 15000 ms, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Only the first 8192 bytes of a stored resource are read, so an address past them is not
	 * found.
	 */
	private static final int MAX_TEXT = 8192;

	private static I18N _i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorHelper");

	public static String checkURL(URL url)
	{
		if (url == null)
			return _i18n.getString("invalidUrl");
		String protocol = url.getProtocol().toLowerCase();
		if (protocol.equals("file") || protocol.equals("jar"))
			return checkStored(url);
		return checkWebAddress(url);
	}

	/** A stored resource: missing is "file not found"; one naming a web address is checked for it. */
	private static String checkStored(URL url)
	{
		if (url.getProtocol().equalsIgnoreCase("file") && !new File(url.getPath()).exists())
			return _i18n.getString("fileUrlNotFound");
		String text;
		try
		{
			text = readText(url);
		}
		catch (IOException ex)
		{
			return _i18n.getString("fileUrlNotFound");
		}
		String address = webAddressIn(text);
		if (address == null)
			return null;
		try
		{
			return checkWebAddress(new URL(address));
		}
		catch (MalformedURLException ex)
		{
			return _i18n.getString("invalidUrl");
		}
	}

	/** The address a stored web-address resource holds: a "URL=" line, or the whole text when it is one. */
	static String webAddressIn(String text)
	{
		String[] lines = text.split("\\r?\\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			// The match ignores case, so "url=" matches too; the first such line wins, and an
			// empty address then fails as invalid.
			if (line.regionMatches(true, 0, "URL=", 0, 4))
				return line.substring(4).trim();
		}
		String whole = text.trim();
		if (whole.indexOf('\n') < 0 && whole.matches("(?i)[a-z][a-z0-9+.-]*://\\S+"))
			return whole;
		return null;
	}

	private static String checkWebAddress(URL url)
	{
		// A URL such as "mailto:a@b" has no host, so it is reported as invalid.
		if (url.getHost() == null || url.getHost().length() == 0)
			return _i18n.getString("invalidUrl");
		try
		{
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn instanceof HttpURLConnection)
			{
				HttpURLConnection http = (HttpURLConnection) conn;
				http.setInstanceFollowRedirects(true);
				// HEAD is tried first to avoid a body; a server answering 405 or 501 is asked
				// again with the default GET.
				http.setRequestMethod("HEAD");
				int code = http.getResponseCode();
				if (code == HttpURLConnection.HTTP_BAD_METHOD || code == HttpURLConnection.HTTP_NOT_IMPLEMENTED)
				{
					http.disconnect();
					http = (HttpURLConnection) url.openConnection();
					http.setConnectTimeout(TIMEOUT);
					http.setReadTimeout(TIMEOUT);
					code = http.getResponseCode();
				}
				http.disconnect();
				// Redirects were followed, so any final code below 400 counts as working.
				return code >= 400 ? _i18n.getString("invalidWebPage") : null;
			}
			// Other protocols count as working once their stream opens.
			conn.connect();
			conn.getInputStream().close();
			return null;
		}
		catch (UnknownHostException ex)
		{
			return _i18n.getString("serverNotFound");
		}
		catch (IOException ex)
		{
			return _i18n.getString("unableFindUrl");
		}
		catch (RuntimeException ex)
		{
			// Any other runtime failure is reported as an invalid address.
			return _i18n.getString("invalidUrl");
		}
	}

	private static String readText(URL url) throws IOException
	{
		try (InputStream in = url.openStream())
		{
			byte[] buf = new byte[MAX_TEXT];
			int n = 0;
			// read may return fewer bytes than asked, so this loops until the buffer is full or
			// the stream ends.
			for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0;)
				n += r;
			// A character cut at the 8192-byte limit decodes as a replacement character.
			return new String(buf, 0, n, StandardCharsets.UTF_8);
		}
	}
}

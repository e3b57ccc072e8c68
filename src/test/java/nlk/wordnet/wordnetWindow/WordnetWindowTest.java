/*
 * Drives the Dictionary and Thesaurus window through its look-ups and buttons, with Editor
 * recording each request the window makes of the map editor. Look-ups run on the window's worker
 * and fill the lists on the Swing event thread, so each step is followed by settle before the
 * lists are read. The first two tests go from a label to its words, senses and related words, then
 * replace or add a related word. The last two change a service's status through the server list
 * classes and check that the window's availability and the reported status follow.
 */
package nlk.wordnet.wordnetWindow;

import static org.junit.Assert.*;

import core.base.Core;

import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.ServerListener;
import nlk.util.CMapSettings;
import nlk.wordnet.comm.WNCommSupplier;
import nlk.wordnet.util.StyledList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Dictionary and Thesaurus window's look-ups, answered from WordNet by the client's
 * replacement: a label's words, a word's senses, a sense's related words, and the edits it asks
 * of the map editor.
 */
public class WordnetWindowTest
{
	WordnetWindow _wnd;
	/**
	 * Each request the window makes of the editor, in order, as one string; tests compare the
	 * whole vector.
	 */
	Vector _calls = new Vector();

	/** The map editor's side, recording what the window asks. */
	class Editor implements WordnetEditionListener
	{
		public void addStringAsNewConcept(String s) { _calls.add("add " + s); }
		/**
		 * Applies the replacement to the fixed label "red cars", so replacing "cars" with "motor
		 * vehicle" records "red motor vehicle"; search is used as a regular expression.
		 */
		public void replaceString(String search, String replacement) { _calls.add("red cars".replaceAll(search, replacement)); }
		/**
		 * The open map whose concept, "road vehicle engine", gives the context by which senses are
		 * ordered.
		 */
		public String getEncodedActiveCMap() { return "<encodedmap><concept label=\"road vehicle engine\"/></encodedmap>"; }
		/**
		 * Records only whether the loss is the first one reported, as "lost true" or "lost false".
		 */
		public void announceConnectionLost(String m, boolean first) { _calls.add("lost " + first); }
		public void announceConnectionRestored(String m) { _calls.add("restored"); }
	}

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		// A new core in a fresh folder for each test; the instance is not kept.
		new Core(new CMapSettings(_tmp.newFolder("wd")));
		_wnd = new WordnetWindow(new Editor(), null);
	}

	/** Waits until the look-ups are done and the lists filled. */
	void settle() throws Exception
	{
		// Each round waits for a no-op placed behind the worker's queued look-ups, then for one
		// placed behind the event thread's pending updates; the second round covers work that an
		// update puts back on the worker.
		for (int i = 0; i < 2; i++)
		{
			_wnd._worker.submit(new Runnable() { public void run() {} }).get();
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		}
	}

	static String words(StyledList l)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.getItemCount(); i++)
			b.append(i == 0 ? "" : "|").append(((WordnetDisplayObject)l.getElementAt(i)).getWord());
		return b.toString();
	}

	int indexOf(StyledList l, String word)
	{
		for (int i = 0; i < l.getItemCount(); i++)
			if (((WordnetDisplayObject)l.getElementAt(i)).getWord().equals(word))
				return i;
		// -1 when the word is not in the list.
		return -1;
	}

	void select(final StyledList l, final int idx) throws Exception
	{
		// Selection happens on the event thread, and settle then waits for the look-ups it starts.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { l.setSelectedIndex(idx); } });
		settle();
	}

	@Test
	public void aLabelShowsItsWordsTheirSensesByContextAndRelatedWords() throws Exception
	{
		_wnd.lookForLabel("red cars");
		settle();
		settle();
		// The label's words appear in base form: "cars" is listed as "car", and the first word is
		// selected.
		assertEquals("red|car", words(_wnd._wordsList));
		assertEquals("red", ((WordnetDisplayObject)_wnd._wordsList.getSelectedValue()).getWord());
		assertTrue(_wnd._sensesList.getItemCount() > 0);

		select(_wnd._wordsList, 1);
		WordnetDisplayObject sense = (WordnetDisplayObject)_wnd._sensesList.getElementAt(0);
		// The sense keeps the text as it appeared in the label.
		assertEquals("cars", sense.getOriginalText());
		// the map is about road vehicles, so the motor car comes first
		assertTrue(sense.toString(), sense.toString().startsWith("car, auto, automobile"));
		assertEquals("noun", sense.getObjectSection());
		assertTrue(indexOf(_wnd._relatedList, "automobile") >= 0);
		assertTrue(indexOf(_wnd._relatedList, "motor vehicle") >= 0);
	}

	@Test
	public void aRelatedWordReplacesTheWordInTheLabelOrBecomesAConcept() throws Exception
	{
		_wnd.lookForLabel("red cars");
		settle();
		select(_wnd._wordsList, 1);
		settle();
		// Replace stays disabled until a related word is selected.
		assertFalse(_wnd._replaceButton.isEnabled());
		select(_wnd._relatedList, indexOf(_wnd._relatedList, "motor vehicle"));
		assertTrue(_wnd._replaceButton.isEnabled());
		_wnd._replaceButton.doClick();
		_wnd._addButton.doClick();
		settle();
		// Replace put "motor vehicle" in place of "cars" in the label; Add offered the same word
		// as a new concept.
		assertEquals("[red motor vehicle, add motor vehicle]", _calls.toString());

		// a typed word is not the label's: it can be added, not put in
		_wnd.updateSelectedConceptWords(null);
		settle();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				_wnd._searchField.setText("teacher");
				_wnd._searchButton.doClick();
			}
		});
		settle();
		settle();
		assertEquals("teacher", words(_wnd._wordsList));
		select(_wnd._relatedList, 0);
		// A typed word is not part of any label, so only Add is enabled.
		assertFalse(_wnd._replaceButton.isEnabled());
		assertTrue(_wnd._addButton.isEnabled());
	}

	@Test
	public void theWindowIsShowableWhileTheServiceIsUp() throws Exception
	{
		ServerInfo si = new ServerInfo("localhost", ServerListManager.LOCAL_SERVICE_PORT, "wordnetService");
		si.setStatus("down");
		// Reports the local WordNet service as down, which must make the window not showable.
		WNCommSupplier.getInstance().handleServerEvent(new ServerEvent(ServerEvent.SERVER_STATUS_CHANGED, new ServerEntry(si), new ServerEntry(si)));
		assertFalse(_wnd.isShowable());
		// the server list manager finds the service this program answers itself up again
		ServerListManager.getInstance().addServer(new ServerInfo("localhost", ServerListManager.LOCAL_SERVICE_PORT, "wordnetService"), true);
		assertTrue(_wnd.isShowable());
		// The window told the editor of the first loss and then of the restoration.
		assertTrue(_calls.toString(), _calls.toString().endsWith("lost true, restored]"));
	}

	@Test
	public void aStatusChangeReportsThePreviousStatus() throws Exception
	{
		final Vector events = new Vector();
		ServerListManager.getInstance().addServerListener("testService", new ServerListener()
		{
			public void handleServerEvent(ServerEvent e) { events.add(e); }
		}, -1, -1);
		ServerInfo si = new ServerInfo("localhost", 5001, "testService");
		si.setStatus("down");
		ServerListManager.getInstance().addServer(si, true);
		ServerEvent evt = (ServerEvent)events.lastElement();
		assertEquals(ServerEvent.SERVER_STATUS_CHANGED, evt._type);
		// Adding the server reports a status change whose new entry is "unknown" and whose old
		// entry keeps the "down" status it had.
		assertEquals("unknown", evt._serverEntry.getServerInfoRef().getStatus());
		assertEquals("down", evt._oldServerEntry.getServerInfoRef().getStatus());
	}
}

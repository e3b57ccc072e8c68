package nlk.wordnet.wordnetWindow;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.wordnet.comm.WNCommSupplier;
import nlk.wordnet.util.StyledList;
import nlk.wordnet.util.StyledListSelectionEvent;
import nlk.wordnet.util.StyledListSelectionListener;

import us.ihmc.wordnet.client.WNCommListener;

/**
 * The Dictionary and Thesaurus window. It shows the WordNet words of a concept's label (or of a
 * typed text), the senses of the selected word ranked by the active map, and the words related
 * to the selected sense. A related word can be added as a new concept or replace the word in the
 * label. Look-ups run in a worker thread and fill the lists on the Swing thread; the window
 * itself is made the first time it is shown.
 */
public class WordnetWindow implements WNCommListener, StyledListSelectionListener
{
	public WordnetWindow(WordnetEditionListener listener, ImageIcon icon)
	{
		_listener = listener;
		_icon = icon;
		_i18n = new I18N("nlk.wordnet.wordnetWindow.encodings.WordnetWindow");
		initComponents();
		// registers this window for the service's up and down notices; when the service was found
		// before (for another listener), it is up already
		_supplier = new WordnetDisplaySupplier(this);
		// The online notice may have gone out before this window registered; without this check,
		// isShowable would stay false until the next notice.
		if (WNCommSupplier.getInstance().getServerList().hasMoreElements())
			_online = true;
	}

	//============================================================
	// used by WordnetMod
	//============================================================

	/** True while the WordNet service is available. */
	public boolean isShowable()
	{
		return _online;
	}

	/**
	 * Shows the window in front; with clear set it is emptied first, ready for a typed word.
	 */
	public void showWindow(final boolean clear)
	{
		onSwingThread(new Runnable()
		{
			public void run()
			{
				if (clear)
				{
					// Dropped so that Replace stays disabled until a label is looked up again.
					_conceptLabel = null;
					_searchField.setText("");
					clearLists(true);
				}
				// The frame is made on the first show and on the Swing thread; the panel it holds
				// was already built in the constructor.
				if (_frame == null)
				{
					_frame = new JFrame(_i18n.getString("windowTitle"));
					if (_icon != null)
						_frame.setIconImage(_icon.getImage());
					// Hiding keeps the frame and its lists for the next showWindow call.
					_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
					_frame.getContentPane().add(_panel);
					_frame.setSize(760, 480);
					_frame.setLocationRelativeTo(null);
				}
				_frame.setVisible(true);
				_frame.toFront();
			}
		});
	}

	/** Looks up the words of a concept's label; they can then be replaced in it. */
	public void lookForLabel(String label)
	{
		_conceptLabel = label;
		setSearchText(label);
		lookUpText(label);
	}

	/**
	 * The label looked up has changed (null: it is gone). The words shown are those of the new
	 * label, or none.
	 */
	public void updateSelectedConceptWords(String label)
	{
		if (label == null)
		{
			// Only a label's words are cleared; words from a typed search stay when the label
			// goes.
			if (_conceptLabel != null)
			{
				_conceptLabel = null;
				setSearchText("");
				onSwingThread(new Runnable()
				{
					public void run()
					{
						clearLists(true);
					}
				});
			}
		}
		else
			lookForLabel(label);
	}

	//============================================================
	// implement WNCommListener
	//============================================================

	public void announceWnServerOnline(String msg)
	{
		_online = true;
		// Reset so that the next loss is reported as a first one again.
		_lostReported = false;
		_listener.announceConnectionRestored(msg);
	}

	public void announceWnServerOffline(String msg)
	{
		_online = false;
		// first is true only for the first offline notice after start-up or after the service came
		// back; repeated notices pass false.
		boolean first = !_lostReported;
		_lostReported = true;
		_listener.announceConnectionLost(msg, first);
	}

	//============================================================
	// implement StyledListSelectionListener
	//============================================================

	/**
	 * A selected word shows its senses, a selected sense its related words; a double click on a
	 * related word looks that word up.
	 */
	public void valueChanged(StyledListSelectionEvent evt)
	{
		// A selection in one list starts the look-up for the list to its right. Only an updating
		// selection (a double click) on a related word starts a new text search.
		if (evt.getSource() == _wordsList)
			lookUpSenses((WordnetDisplayObject)_wordsList.getSelectedValue());
		else if (evt.getSource() == _sensesList)
			lookUpRelated((WordnetDisplayObject)_sensesList.getSelectedValue());
		else if (evt.getSource() == _relatedList && evt.isUpdating())
		{
			WordnetDisplayObject o = (WordnetDisplayObject)_relatedList.getSelectedValue();
			// The related word is not taken from the label, so Replace no longer applies.
			_conceptLabel = null;
			// Underscores in a word become spaces, so ice_cream is shown and searched as ice
			// cream.
			setSearchText(o.getWord().replace('_', ' '));
			lookUpText(o.getWord().replace('_', ' '));
		}
		updateButtons();
	}

	//============================================================
	// look-ups
	//============================================================

	/** Fills the words list with the WordNet words of text and selects the first. */
	protected void lookUpText(final String text)
	{
		// Set before the look-up is submitted, so an earlier look-up that finishes later finds a
		// newer _lastText and drops its result.
		_lastText = text;
		onSwingThread(new Runnable()
		{
			public void run()
			{
				clearLists(true);
			}
		});
		_worker.submit(new Runnable()
		{
			public void run()
			{
				final WordnetDisplayObject[] words = _supplier.getWords(text);
				onSwingThread(new Runnable()
				{
					public void run()
					{
						// This compares identity, not equals: a repeat of the same text is a new
						// look-up, and only its own result is shown.
						if (text != _lastText)
							return;
						fill(_wordsList, words, false);
						if (_wordsList.getItemCount() > 0)
							_wordsList.setSelectedIndex(0);
						updateButtons();
					}
				});
			}
		});
	}

	protected void lookUpSenses(final WordnetDisplayObject word)
	{
		// This runs on the Swing thread from valueChanged. The old senses go at once, so they are
		// never shown against the newly selected word.
		_sensesList.removeAllElements();
		_relatedList.removeAllElements();
		if (word == null)
			return;
		_worker.submit(new Runnable()
		{
			public void run()
			{
				// The active map is read in the worker; it ranks the senses and may be null.
				final WordnetDisplayObject[] senses = _supplier.getSenseList(word, _listener.getEncodedActiveCMap());
				onSwingThread(new Runnable()
				{
					public void run()
					{
						// The result is dropped when another word was selected while this one was
						// being looked up.
						if (_wordsList.getSelectedValue() != word)
							return;
						fill(_sensesList, senses, false);
						if (_sensesList.getItemCount() > 0)
							_sensesList.setSelectedIndex(0);
						updateButtons();
					}
				});
			}
		});
	}

	protected void lookUpRelated(final WordnetDisplayObject sense)
	{
		_relatedList.removeAllElements();
		if (sense == null)
			return;
		_worker.submit(new Runnable()
		{
			public void run()
			{
				final WordnetDisplayObject[] related = _supplier.getRelatedWordList(sense);
				onSwingThread(new Runnable()
				{
					public void run()
					{
						// The result is dropped when another sense was selected in the meantime.
						if (_sensesList.getSelectedValue() != sense)
							return;
						// Related words are indented under their sections; words and senses are
						// not.
						fill(_relatedList, related, true);
						updateButtons();
					}
				});
			}
		});
	}

	/**
	 * Adds the objects to the list, each under its section (none when it has none), and shows
	 * the list from its top once it is laid out.
	 */
	private void fill(final StyledList list, WordnetDisplayObject[] objects, boolean indented)
	{
		list.removeAllElements();
		// A null array leaves the list empty.
		for (int i = 0; objects != null && i < objects.length; i++)
		{
			if (objects[i].getObjectSection() == null)
				list.addElement(objects[i], indented);
			else
				list.addElement(objects[i], objects[i].getObjectSection(), indented);
		}
		list.revalidate();
		list.repaint();
		// Deferred until after the layout queued by revalidate, since scrolling before it would be
		// undone.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				list.ensureIndexIsVisible(0);
			}
		});
	}

	//============================================================
	// actions
	//============================================================

	/** The word to add or put in: the selected related word, else the selected word. */
	protected String getChosenWord()
	{
		WordnetDisplayObject o = (WordnetDisplayObject)_relatedList.getSelectedValue();
		if (o == null)
			o = (WordnetDisplayObject)_wordsList.getSelectedValue();
		// The related word wins, so Add takes it whenever one is selected.
		return (o == null) ? null : o.getWord().replace('_', ' ');
	}

	protected void addSelected()
	{
		final String word = getChosenWord();
		if (word == null)
			return;
		// This runs in the worker, after any pending look-ups and off the Swing thread.
		_worker.submit(new Runnable()
		{
			public void run()
			{
				_listener.addStringAsNewConcept(word);
			}
		});
	}

	/** Replaces, as a whole word, the selected word of the label by the selected related word. */
	protected void replaceSelected()
	{
		WordnetDisplayObject word = (WordnetDisplayObject)_wordsList.getSelectedValue();
		WordnetDisplayObject related = (WordnetDisplayObject)_relatedList.getSelectedValue();
		if (_conceptLabel == null || word == null || related == null)
			return;
		// Whole-word and literal. For example, car gives \b\Qcar\E\b, which matches in "car park"
		// but not in "cart".
		final String search = "\\b" + Pattern.quote(word.getOriginalText()) + "\\b";
		// Keeps any $ or backslash in the word literal in the replacement.
		final String replacement = Matcher.quoteReplacement(related.getWord().replace('_', ' '));
		_worker.submit(new Runnable()
		{
			public void run()
			{
				_listener.replaceString(search, replacement);
			}
		});
	}

	private void updateButtons()
	{
		_addButton.setEnabled(getChosenWord() != null);
		// Replace needs a label, a word of it, and a related word to put in its place.
		_replaceButton.setEnabled(_conceptLabel != null && !_wordsList.isSelectionEmpty() && !_relatedList.isSelectionEmpty());
	}

	//============================================================
	// UI
	//============================================================

	private void initComponents()
	{
		_searchField = new JTextField(30);
		_searchButton = new JButton(_i18n.getString("searchButton"));
		ActionListener search = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				_conceptLabel = null;
				lookUpText(_searchField.getText());
			}
		};
		_searchField.addActionListener(search);
		_searchButton.addActionListener(search);
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(new JLabel(_i18n.getString("searchLabel")));
		searchPanel.add(_searchField);
		searchPanel.add(_searchButton);

		_wordsList = new StyledList(_i18n.getString("wordsTitle"), null, 3, false);
		_sensesList = new StyledList(_i18n.getString("sensesTitle"), null, 3, true);
		_relatedList = new StyledList(_i18n.getString("relatedTitle"), _i18n.getString("relatedHint"), 1, false);
		_wordsList.addStyledListSelectionListener(this);
		_sensesList.addStyledListSelectionListener(this);
		_relatedList.addStyledListSelectionListener(this);
		JPanel lists = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.insets = new Insets(0, 4, 0, 4);
		// The three list widths are split 2:5:3 among words, senses and related words.
		gbc.weightx = 0.2;
		lists.add(_wordsList, gbc);
		gbc.weightx = 0.5;
		lists.add(_sensesList, gbc);
		gbc.weightx = 0.3;
		lists.add(_relatedList, gbc);

		_addButton = new JButton(_i18n.getString("addButton"));
		_addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				addSelected();
			}
		});
		_replaceButton = new JButton(_i18n.getString("replaceButton"));
		_replaceButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				replaceSelected();
			}
		});
		JButton close = new JButton(_i18n.getString("closeButton"));
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// _frame exists here: the button can only be reached once the panel is in the
				// frame.
				_frame.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_addButton);
		buttons.add(_replaceButton);
		buttons.add(close);

		_panel = new JPanel(new BorderLayout(0, 4));
		_panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		_panel.add(searchPanel, BorderLayout.NORTH);
		_panel.add(lists, BorderLayout.CENTER);
		_panel.add(buttons, BorderLayout.SOUTH);
		updateButtons();
	}

	private void clearLists(boolean words)
	{
		if (words)
			_wordsList.removeAllElements();
		_sensesList.removeAllElements();
		_relatedList.removeAllElements();
		updateButtons();
	}

	private void setSearchText(final String text)
	{
		onSwingThread(new Runnable()
		{
			public void run()
			{
				_searchField.setText(text);
			}
		});
	}

	private static void onSwingThread(Runnable r)
	{
		// This runs at once when already on the Swing thread, so calls made from there keep their
		// order with the caller's own steps.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	//============================================================
	// data
	//============================================================

	protected WordnetEditionListener _listener;
	protected WordnetDisplaySupplier _supplier;
	protected I18N _i18n;
	protected ImageIcon _icon;
	protected JFrame _frame;
	protected JPanel _panel;
	protected JTextField _searchField;
	protected JButton _searchButton;
	protected StyledList _wordsList;
	protected StyledList _sensesList;
	protected StyledList _relatedList;
	protected JButton _addButton;
	protected JButton _replaceButton;

	/** The label looked up, or null when the words shown are not a label's. */
	protected volatile String _conceptLabel;
	/** The text of the latest look-up; older results are dropped. */
	private volatile String _lastText;
	/**
	 * Written by the service notices on their thread and read on others.
	 */
	private volatile boolean _online = false;
	private boolean _lostReported = false;

	/** Runs the look-ups one after another, off the Swing thread. */
	protected final java.util.concurrent.ExecutorService _worker =
		java.util.concurrent.Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory()
		{
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "WordnetWindow-lookup");
				// Daemon, so a pending look-up never keeps the program from exiting.
				t.setDaemon(true);
				return t;
			}
		});
}

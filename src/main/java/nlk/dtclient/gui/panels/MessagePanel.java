/*
 * Lays out a bold header label above a read-only, word-wrapped text area in a scroll pane. Both
 * setMessage forms build a header and a text and pass them to show. show applies the update on the
 * Swing event thread: it runs at once when already on that thread and is queued otherwise, so
 * callers on any thread may use it.
 */
package nlk.dtclient.gui.panels;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import core.base.Core;
import core.base.Module;

import nlk.dtservice.data.message.DTMessage;

/**
 * Shows one message of a discussion thread: its subject, author and date above its text.
 */
public class MessagePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * A space rather than an empty header keeps the label one text line tall, so the text area
	 * does not shift when a header appears.
	 */
	private JLabel _header = new JLabel(" ");
	private JTextArea _text = new JTextArea();

	public MessagePanel(Core core, Module module) {
		super(new BorderLayout(0, 5));
		setBorder(new EmptyBorder(5, 0, 0, 0));
		_header.setFont(new Font("Dialog", Font.BOLD, 12));
		_text.setEditable(false);
		_text.setLineWrap(true);
		_text.setWrapStyleWord(true);
		add(_header, BorderLayout.NORTH);
		add(new JScrollPane(_text), BorderLayout.CENTER);
	}

	public void setMessage(final DTMessage message) {
		// A message with no date gets an empty date part, so the header then ends in ", ".
		String when = message.getDate() == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(message.getDate());
		show(message.getSubject() + "  -  " + message.getAuthorName() + ", " + when, message.getText());
	}

	public void setMessage(String text) {
		show(" ", text);
	}

	private void show(final String header, final String text) {
		Runnable r = () -> {
			_header.setText(header);
			_text.setText(text);
			// Moving the caret to the start makes the scroll pane show the top of the new text.
			_text.setCaretPosition(0);
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}

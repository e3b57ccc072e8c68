/*
 * Lays out one row per text field, each with its caption, then the Add button in a fourth row.
 * Enter in any field or a click on Add calls fireAdd, which hands one "add" ActionEvent, with this
 * panel as its source, to every registered listener in the order they were added. Listeners then
 * read the trimmed texts through the getters and may call clear to make the panel ready for the
 * next proposition.
 */
package nlk.listView.gui;

import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Three fields to type a proposition (concept, linking phrase, concept) and an Add button; Add or
 * Enter in a field tells the action listeners, which read the texts.
 */
public class InsertPropositionPanel extends JPanel {
	private static I18N _i18n = new I18N("nlk.listView.encodings.ListViewMod");

	protected JTextField _originField = new JTextField(8);
	protected JTextField _linkingPhraseField = new JTextField(8);
	protected JTextField _targetField = new JTextField(8);
	protected JButton _addBtn = new JButton(_i18n.getString("Insert_Add"));
	protected Vector _listeners = new Vector();

	public InsertPropositionPanel() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(_i18n.getString("Insert_Title")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 2, 1, 2);
		c.anchor = GridBagConstraints.WEST;
		// Both concept rows use the same caption key, so only the row order tells the origin field
		// from the target field.
		String[] labels = { "PropTable_Header_Concept", "PropTable_Header_LPhrase", "PropTable_Header_Concept" };
		JTextField[] fields = { _originField, _linkingPhraseField, _targetField };
		for (int i = 0; i < fields.length; i++) {
			c.gridx = 0;
			c.gridy = i;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(_i18n.getString(labels[i])), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(fields[i], c);
		}
		// gridx is still 1 from the last pass of the loop, so the button sits under the fields,
		// pushed to the right and not stretched.
		c.gridy = 3;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		add(_addBtn, c);
		// One listener is shared by all four sources, so Enter in any single field submits all
		// three texts.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireAdd();
			}
		};
		_originField.addActionListener(al);
		_linkingPhraseField.addActionListener(al);
		_targetField.addActionListener(al);
		_addBtn.addActionListener(al);
	}

	public void addActionListener(ActionListener l) {
		_listeners.addElement(l);
	}

	public String getOriginConceptText() {
		return _originField.getText().trim();
	}

	public String getLinkingPhraseText() {
		return _linkingPhraseField.getText().trim();
	}

	public String getTargetConceptText() {
		return _targetField.getText().trim();
	}

	/** Empties the fields, ready for the next proposition. */
	public void clear() {
		_originField.setText("");
		_linkingPhraseField.setText("");
		_targetField.setText("");
		_originField.requestFocusInWindow();
	}

	protected void fireAdd() {
		// The same event object goes to every listener; there is no catch here, so an exception
		// thrown by one listener keeps the later ones from being called.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "add");
		for (int i = 0; i < _listeners.size(); i++)
			((ActionListener) _listeners.elementAt(i)).actionPerformed(e);
	}
}

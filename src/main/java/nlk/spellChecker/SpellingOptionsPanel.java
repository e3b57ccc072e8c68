package nlk.spellChecker;

import core.util.I18N;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The panel of the Options dialog of the spell checker: one check box for each of the
 * SpellingOptions.
 */
public class SpellingOptionsPanel extends JPanel
{
	public SpellingOptionsPanel()
	{
		// Three rows, one check box each, 4 pixels apart.
		super(new GridLayout(3, 1, 0, 4));
		I18N i18n = new I18N("nlk.spellChecker.encodings.SpellCheckerMod");
		_ignoreCase = new JCheckBox(i18n.getString("SpOptsDlg_Chk_IgnoreCase"));
		_ignoreUppercase = new JCheckBox(i18n.getString("SpOptsDlg_Chk_IgnoreUppercase"));
		_ignoreNumbers = new JCheckBox(i18n.getString("SpOptsDlg_Chk_IgnoreNumbers"));
		add(_ignoreCase);
		add(_ignoreUppercase);
		add(_ignoreNumbers);
	}

	public void setOptions(SpellingOptions opts)
	{
		_ignoreCase.setSelected(opts.getIgnoreCase());
		_ignoreUppercase.setSelected(opts.getIgnoreUppercase());
		_ignoreNumbers.setSelected(opts.getIgnoreNumbers());
	}

	/** A new SpellingOptions object holding the state of the check boxes. */
	public SpellingOptions getOptions()
	{
		// A new object on each call, so the module's options change only when they are set there.
		return new SpellingOptions(_ignoreCase.isSelected(), _ignoreUppercase.isSelected(), _ignoreNumbers.isSelected());
	}

	private JCheckBox _ignoreCase;
	private JCheckBox _ignoreUppercase;
	private JCheckBox _ignoreNumbers;
}

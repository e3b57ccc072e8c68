package nlk.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that accepts only the digits of a whole number (zero or more).
 */
public class WholeNumberField extends JTextField {
	private static final long serialVersionUID = 1L;

	public WholeNumberField(int value, int columns) {
		super(columns);
		setValue(value);
	}

	/** The number typed, 0 when the field is empty or the number is too large. */
	public int getValue() {
		try {
			// Empty text, or a number beyond the int range such as "2147483648", gives 0.
			return Integer.parseInt(getText());
		} catch (NumberFormatException xcp) {
			return 0;
		}
	}

	public void setValue(int value) {
		// A negative value is shown as 0.
		setText(Integer.toString(Math.max(0, value)));
	}

	protected Document createDefaultModel() {
		return new WholeNumberDocument();
	}

	/** Refuses any insert that is not made only of digits. */
	protected static class WholeNumberDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
				return;
			for (int i = 0; i < str.length(); i++)
				if (!Character.isDigit(str.charAt(i)))
					return;
			super.insertString(offs, str, a);
		}
	}
}

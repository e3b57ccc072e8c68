package nlk.linkvalidator;

import javax.swing.JEditorPane;

/**
 * The pane of LinkValidatorWnd describing the selected link: each new text starts on a fresh
 * document and is shown from its top.
 */
public class LinkDescriptionPane extends JEditorPane
{
	private LinkValidatorWnd _wnd;

	public LinkDescriptionPane(LinkValidatorWnd wnd)
	{
		_wnd = wnd;
	}

	public void setText(String text)
	{
		// A new document for every text keeps content and attributes of the previous text from
		// carrying over.
		setDocument(getEditorKit().createDefaultDocument());
		super.setText(text);
		setCaretPosition(0);
	}
}

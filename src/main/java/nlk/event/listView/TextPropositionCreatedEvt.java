package nlk.event.listView;

/**
 * Sent when the user types a new proposition in a list view panel.
 */
public class TextPropositionCreatedEvt extends ListViewPanelEvt {
	private static final long serialVersionUID = 1L;

	public String _originConceptText;
	public String _linkingPhraseText;
	public String _targetConceptText;

	public TextPropositionCreatedEvt() {
	}

	/**
	 * The three texts are stored as given, in origin, linking phrase, target order; nothing checks
	 * for null or empty.
	 */
	public TextPropositionCreatedEvt(Object source, String originConceptText, String linkingPhraseText, String targetConceptText) {
		super(source);
		_originConceptText = originConceptText;
		_linkingPhraseText = linkingPhraseText;
		_targetConceptText = targetConceptText;
	}
}

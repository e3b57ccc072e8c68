package nlk.event.listView;

/**
 * Sent when the user types a new concept in a list view panel.
 */
public class ConceptCreatedEvt extends ListViewPanelEvt {
	private static final long serialVersionUID = 1L;

	public String _conceptText;

	public ConceptCreatedEvt() {
	}

	/**
	 * source becomes getSource(); the text is kept as given, without trimming or checks.
	 */
	public ConceptCreatedEvt(Object source, String conceptText) {
		super(source);
		_conceptText = conceptText;
	}
}

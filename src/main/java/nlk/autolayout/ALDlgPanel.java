package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

/**
 * A panel of the Autolayout dialog that shows some of the parameters and reads them back.
 */
public interface ALDlgPanel {
	/** Shows the values of ap (null leaves the panel as it is). */
	void setPanelFromParams(AutolayoutParameters ap);

	/** Writes the panel's values into ap (a new one when null) and returns it. */
	AutolayoutParameters updateParamsFromPanel(AutolayoutParameters ap);
}

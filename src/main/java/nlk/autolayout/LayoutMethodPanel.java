/*
 * Holds the hierarchical and force-directed option panels as two tabs and treats the selected tab
 * as the chosen layout method. Loading and reading both pass the same parameter object through
 * each sub-panel in turn, and each sub-panel handles its own settings.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import javax.swing.JTabbedPane;

public class LayoutMethodPanel extends JTabbedPane implements ALDlgPanel {
	protected HierarchicalPanel _hmethodPanel;
	protected ForceDPanel _fmethodPanel;

	/**
	 * Constructor
	 */
	public LayoutMethodPanel() {
		try {
			_hmethodPanel = new HierarchicalPanel();  
			_fmethodPanel = new ForceDPanel();  
			setFont(AutolayoutDialog.DLG_FONT);
			addTab(intl("Hierarchical"), _hmethodPanel);  
			addTab(intl("Force_Directed"), _fmethodPanel);  
		} catch (Exception ex) {
			msg("Problem creating LayoutMethodPanel object:");
			ex.printStackTrace();
		}
	} // cnstr()

	public void setPanelFromParams(AutolayoutParameters ak) {
		if (ak==null) { return; }
		// Index 0 is the hierarchical tab and 1 the force-directed tab, matching the addTab order
		// in the constructor.
		setSelectedIndex((ak._hierarchicalMethod) ? 0 : 1);
		_hmethodPanel.setPanelFromParams(ak);  
		_fmethodPanel.setPanelFromParams(ak);  
	} // setPanelFromParams()
	  
	public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters ak) {
		// The hierarchical panel creates the object when ak is null, so the later steps receive a
		// non-null one.
		ak = _hmethodPanel.updateParamsFromPanel(ak);  // treat ak as input parameter
		ak = _fmethodPanel.updateParamsFromPanel(ak);
		ak._hierarchicalMethod = (getSelectedIndex() == 0);
		return ak;
	} // updateParamsFromPanel()

	// Utilities

	private static String intl(String key) {
		return AutolayoutDialog.intl(key);
	} // intl()

	private static void msg(String s) {
		System.out.println("   (LayoutMethodPanel): " + s);
	}
} // class LayoutMethodPanel
// ------------------------------ eof -------------------------------------

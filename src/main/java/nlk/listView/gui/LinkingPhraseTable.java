package nlk.listView.gui;

import core.util.I18N;

import javax.swing.DefaultListSelectionModel;
import javax.swing.table.TableColumnModel;

public class LinkingPhraseTable extends NodeTable {
	
	public LinkingPhraseTable() {
		super();
	}
	
	protected synchronized void initI18N() {
		// Called from the NodeTable constructor before setupColumns, so _i18n must be set here or
		// the header lookups below fail.
		if (_i18n == null) {
			_i18n = new I18N("nlk.listView.encodings.ListViewMod");
		}	
	}
	
	protected void setupColumns() {
		// Columns follow NodeTableModel: 0 is the node, 1 incoming and 2 outgoing connection
		// counts. The model fixes the count at 3.
		TableColumnModel tcm = getTableHeader().getColumnModel();
		tcm.getColumn(0).setHeaderValue(_i18n.getString("LPhraseTable_Header_Concept"));
		tcm.getColumn(1).setHeaderValue(_i18n.getString("LPhraseTable_Header_Links_In"));
		tcm.getColumn(2).setHeaderValue(_i18n.getString("LPhraseTable_Header_Links_Out"));
		
		tcm.getColumn(0).setPreferredWidth(150);
		tcm.getColumn(1).setPreferredWidth(50);
		tcm.getColumn(2).setPreferredWidth(50);
	}

	/**
	 * Returns the default table selection model for this implementation.
	 * Subclasses can override this method and return their own default
	 * selection models, gauranteed to extend DefaultListSelectionModel 
	 * 
	 * @return DefaultListSelectionModel, not null 
	 */
	protected DefaultListSelectionModel getTableSelectionModel() {
		// The cast is redundant but documents the contract that the result is a
		// DefaultListSelectionModel, which NodeListPanel casts back to.
		return (DefaultListSelectionModel)new LinkingPhraseTableSelectionModel();
	}
	
	/**
	 * Adds nothing to its parent; it only gives this table its own selection model type.
	 */
	public static class LinkingPhraseTableSelectionModel extends DefaultListSelectionModel {
		
	}
}

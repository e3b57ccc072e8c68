/*
 * Renders a table cell that holds a Node: when its first graphical representation draws as text,
 * the cell is a plain label with whitespace collapsed; otherwise it is a MathDrawingComp for that
 * representation, and the row is grown to fit the drawing. Rows are only grown here, never shrunk.
 */
package nlk.listView.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.util.nodeTextHandlers.TextDrawHandler;

public class MathTableCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, 
	                                               Object value, 
	                                               boolean isSelected, 
	                                               boolean hasFocus, 
	                                               int row, 
	                                               int column) {
	    Node n = (Node)value;
	    // Only the first graphical representation is used; the value must be a Node with at least
	    // one, or the cast or nextElement throws.
	    GraphicalNode gn = (GraphicalNode)n.getGraphicalRepRefs().nextElement();
	    
	    if (gn.getDrawHandler() instanceof TextDrawHandler) {
	    	// fall back to default text label
	    	JLabel l = new JLabel(cleanup(n.getLabel()));
	    	if (isSelected) {
		       	l.setOpaque(true);
		       	l.setBackground(table.getSelectionBackground());
		       	l.setForeground(table.getSelectionForeground());
	    	}
	    	return l;
	    }
	    
	    MathDrawingComp c = new MathDrawingComp(gn);
	    
	    // resize table if necc
	    int bestHeight = Math.max(c.getPreferredSize().height, table.getRowHeight(row));
	    if (table.getRowHeight(row) != bestHeight) {
	        table.setRowHeight(row, bestHeight);
	    }
	    
	    return c;
	}
	
	/**
	 * Collapses each run of whitespace, newlines included, to one space and trims the ends: "a\n
	 * b " gives "a b". Null stays null.
	 */
	private static String cleanup(String s) {
	    if (s == null) {
	        return null;
	    }
	    return s.replaceAll("\\s+", " ").trim();
	}
}

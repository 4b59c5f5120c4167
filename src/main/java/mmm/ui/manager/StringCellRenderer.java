/*
 * Renders a cell as its text in the table's font, then defers to DefaultCellRenderer and returns
 * itself as the component.
 */
package mmm.ui.manager;

import java.awt.Component;

import javax.swing.JTable;

public class StringCellRenderer extends DefaultCellRenderer {
	
	// Method.
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Set label properties.
		setText(value.toString());
		setFont(table.getFont());
		
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return this;
	}
}

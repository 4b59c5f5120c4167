/*
 * Edits text cells in a plain text field that takes the table's font and starts with all of its
 * current text selected, so typing replaces it. The field's text is the value that is committed.
 */
package mmm.ui.manager;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class StringCellEditor extends AbstractCellEditor implements TableCellEditor {

	// Field.
	private JTextField comp = new JTextField();

	// Method.
	public Object getCellEditorValue() {
		return comp.getText();
	}
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		comp.setFont(table.getFont());
		comp.setText(value.toString());
		comp.selectAll();
	    return comp;
    }
}

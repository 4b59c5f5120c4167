/*
 * Edits a boolean cell as a one-click toggle: the table gets a borderless button in the selection
 * color, the current value is recorded, and clicking the button ends editing at once.
 */
package mmm.ui.manager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BooleanCellEditor extends AbstractCellEditor
		                    implements TableCellEditor, ActionListener {
	
	// Fields.
	private JButton button = new JButton();
	private boolean status;

	// Constructor.
	public BooleanCellEditor() {
		button.addActionListener(this);
		button.setBorderPainted(false);
	}

	// Method.
	public void actionPerformed(ActionEvent e) {
		fireEditingStopped(); // Toggle effect.
	}
	public Object getCellEditorValue() {
		// Returns the negation of the value captured when editing began, so a cell holding true is
		// stored back as false.
		return new Boolean(!status);
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		status = ((Boolean)value).booleanValue();
		button.setBackground(table.getSelectionBackground());
		return button;
	}
}

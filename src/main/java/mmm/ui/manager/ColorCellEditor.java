/*
 * Edits a color cell through a modal color chooser: the table hands over the cell's color and gets
 * a button, and a click on it (command "select") loads the chooser and blocks on the dialog. The
 * dialog's OK button reports back through this same listener to store the chosen color before
 * editing stops.
 */
package mmm.ui.manager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor
		                    implements TableCellEditor, ActionListener {
	
	// Fields.
	private Color color;
	private JButton button = new JButton();
	private JColorChooser chooser = new JColorChooser();
	private JDialog dialog;

	// Constructor.
	public ColorCellEditor(Color bkg) {
		
		button.setActionCommand("select");
		button.addActionListener(this);           // define value.
		button.setBorder(BorderFactory.createLineBorder(bkg, 3)); // when not selected.
		
		chooser.setPreviewPanel(null);
		dialog  = JColorChooser.createDialog(button, "Select Your Color", true, chooser, this, null);
	}

	// Method.
	public void actionPerformed(ActionEvent e) {
		// Any other command comes from the dialog's OK button. Cancel has no listener, so on
		// cancel the field keeps the cell's original color, and that color is what editing stores.
		if (e.getActionCommand().equals("select")) {
			
			// Update chooser's color.
			button.setBackground(color);
			chooser.setColor(color);
			
			// Show dialog.
			dialog.setVisible(true);
			
			// Stop editing.
			fireEditingStopped();
		}
		else {
			
			// Update color.
			color = chooser.getColor();
		}
	}
	public Object getCellEditorValue() {
		return color;
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		color = (Color)value;
		return button;
	}
}

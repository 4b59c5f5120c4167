/*
 * Renders an index cell as a right-aligned label in the table's font, with its colors inverted on
 * selection: white text on light gray normally, gray text on white when selected.
 */
package mmm.ui.manager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IndexCellRenderer extends JLabel implements TableCellRenderer {
	
	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
		// set label properties.
		setOpaque(true);
		setFont(table.getFont());
		// The value must be non-null, since toString is called on it directly.
		setText(value.toString());
		setEnabled(table.isEnabled());              
		
		// set style.
		setBackground(isSelected ? Color.WHITE : Color.LIGHT_GRAY);
		setForeground(isSelected ? Color.GRAY : Color.WHITE);
		setHorizontalAlignment(JLabel.RIGHT);
		// The empty 3-pixel right inset keeps the right-aligned text off the cell's edge.
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		
		return this;
	}
}

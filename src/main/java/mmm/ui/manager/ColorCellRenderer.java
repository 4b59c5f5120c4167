/*
 * Renders a color cell as an opaque label filled with the cell's color and framed by a 3-pixel
 * border in the row background, so the swatch looks inset. The tooltip names the row's entry, read
 * from model column 4.
 */
package mmm.ui.manager;

import java.awt.Color;
import java.awt.Component;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import mmm.ui.TrackManager;

public class ColorCellRenderer extends JLabel implements TableCellRenderer {
	
	// Field.
	static final String TIP = "change \"%s\" graphic color";

	// Method.
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Retrieve data string.
		String name = table.getModel().getValueAt(row, 4).toString();
		
		Color borderColor = isSelected 
		                              ? table.getSelectionBackground()
		                              : (row%2!=0)
		                                ? TrackManager.ALTERNATE_BKG_COLOR
		                                : table.getBackground();
	
		// Set label properties.
		setOpaque(true);
		setEnabled(table.isEnabled());
		// quoteReplacement stops characters such as $ or \ in the name from being read as group
		// references, so a name like "a$1" appears literally.
		setToolTipText(TIP.replaceAll("%s", Matcher.quoteReplacement(name))); // cool using regular expr !
		
		// Set color and style.
		setBackground((Color)value);
		setBorder( BorderFactory.createLineBorder(borderColor, 3));
		
		return this;
	}
}

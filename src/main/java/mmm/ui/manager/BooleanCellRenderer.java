/*
 * Renders a boolean cell as an icon shown only when true, with a tooltip naming the row's column-4
 * value, then applies the shared row styling.
 */
package mmm.ui.manager;

import java.awt.Component;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

//Generic boolean cell renderer.
abstract class BooleanCellRenderer extends DefaultCellRenderer implements TableCellRenderer {
	
	// Fields.
	private ImageIcon icon;
	/**
	 * Index 0 is the tooltip for false and index 1 for true; each "%s" in it is replaced by the
	 * row's name.
	 */
	private String[] tips;

	// Constructor.
	public BooleanCellRenderer(ImageIcon icon, String[] tips) {
		this.icon = icon;
		this.tips = tips;
	}

	// Method.
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Retrieve data string and cast value.
		String name = table.getModel().getValueAt(row, 4).toString();
		// The value must be a non-null Boolean, or this cast fails.
		boolean status = ((Boolean)value).booleanValue();
		
		// Set label properties.
		setIcon (status ? icon : null);
		// quoteReplacement stops a "$" or "\" in the name being read as a group reference.
		setToolTipText (tips[status ? 1 : 0].replaceAll("%s", Matcher.quoteReplacement(name))); // cool using regular expr !
		
		// The parent styles this same label, so icon and tooltip set above are kept.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return this;
	}
}

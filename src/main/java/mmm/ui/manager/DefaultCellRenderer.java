package mmm.ui.manager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import mmm.ui.TrackManager;

/**
 * Default cell renderer to prepare all column except color cells.
 * When selected, foreground and background colors will be the table's selection ones.
 * Alternated colors per line by default.
 */
abstract class DefaultCellRenderer extends JLabel implements TableCellRenderer {
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		Color bkg = (row%2!=0) ? TrackManager.ALTERNATE_BKG_COLOR : table.getBackground();
		
		setOpaque(true);
		setEnabled(table.isEnabled());                  // state.
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : bkg);
		
		return this;
	}
}

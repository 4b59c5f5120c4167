/*
 * Wraps a headerless table with one row per track: a computed row number, an enable flag, a
 * display flag, a color and a name. The row operations (add, insert, remove, duplicate and moving
 * the selected rows) change the DefaultTableModel directly. Other code learns of these changes
 * through the TableModelListener passed to setTableModelListener. Columns are built by hand with
 * their own renderers and editors. Removing and moving rows also adjust the selection.
 */
package mmm.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import mmm.Project;
import mmm.ui.manager.BooleanCellEditor;
import mmm.ui.manager.ColorCellEditor;
import mmm.ui.manager.ColorCellRenderer;
import mmm.ui.manager.DisplayCellRenderer;
import mmm.ui.manager.EnableCellRenderer;
import mmm.ui.manager.IndexCellRenderer;
import mmm.ui.manager.StringCellEditor;
import mmm.ui.manager.StringCellRenderer;

public class TrackManager extends JScrollPane
{
	// GRAPHICS
	public static final Color BACKGROUND_COLOR = Color.WHITE;
	public static final Color ALTERNATE_BKG_COLOR = new Color(247, 247, 247);
	
	
	// javax.swing.
	private JTable table = null;
	private DefaultTableModel tableModel = null;
	
		
	public TrackManager()
	{
		// Column 0 is never read from the model: it always returns r + 1. Rows therefore hold null
		// there and renumber themselves after any insert, removal or move. Every other column is
		// editable.
		table = new JTable(){
			
			public boolean isCellEditable(int r, int c) {return c != 0;}
    			public Object getValueAt(int r, int c) {return c == 0 ? new Integer(r + 1) : super.getValueAt(r, c);}
			// The column type is taken from the value in row 0.
			public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}
		};
		table.setTableHeader(null);
		table.setGridColor(BACKGROUND_COLOR);
		table.setBackground(BACKGROUND_COLOR);
		table.setFont(Editor.FONT_PLAIN);
		table.setRowMargin(0);
		// Automatic column creation is off so the columns added to the model do not replace the
		// hand-built TableColumns.
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		// The four narrow columns have fixed widths; under AUTO_RESIZE_LAST_COLUMN only the name
		// column takes the remaining width.
		TableColumn tc0 = new TableColumn(0, 20, new IndexCellRenderer(), null);
		tc0.setMinWidth(20);
		tc0.setMaxWidth(20);
		
		TableColumn tc1 = new TableColumn(1, 20);
		tc1.setCellRenderer(new EnableCellRenderer());
		tc1.setCellEditor(new BooleanCellEditor());
		tc1.setMinWidth(20);
		tc1.setMaxWidth(20);
		
		TableColumn tc2 =  new TableColumn(2, 20);
		tc2.setCellRenderer(new DisplayCellRenderer());
		tc2.setCellEditor(new BooleanCellEditor());
		tc2.setMinWidth(20);
		tc2.setMaxWidth(20);
		
		TableColumn tc3 = new TableColumn(3, 16);
		tc3.setCellRenderer(new ColorCellRenderer());
		tc3.setCellEditor(new ColorCellEditor(table.getSelectionBackground()));
		tc3.setMinWidth(16);
		tc3.setMaxWidth(16);
		
		TableColumn tc4 = new TableColumn(4, 100);
		tc4.setCellRenderer(new StringCellRenderer());
		tc4.setCellEditor(new StringCellEditor());
		
		tableModel = (DefaultTableModel) table.getModel();
		table.addColumn(tc0);
		table.addColumn(tc1);
		table.addColumn(tc2);
		table.addColumn(tc3);
		table.addColumn(tc4);
		
		// The model gets its own five columns so each row carries five values; the TableColumn
		// objects serve as their identifiers.
		tableModel.addColumn(tc0);
		tableModel.addColumn(tc1);
		tableModel.addColumn(tc2);
		tableModel.addColumn(tc3);
		tableModel.addColumn(tc4);
		
		this.setMinimumSize(new Dimension(100, 30));
		this.setPreferredSize(new Dimension(150, 30));
		this.setViewportView(table);
	}
	
	public void add()
	{
		// New rows are enabled and displayed, and named after the next row number: with 3 rows the
		// name ends in ".4".
		add(new Object[]
			{
				null, 
				new Boolean(true), 
				new Boolean(true),
				Project.DEFAULT_TRACK_COLOR,
				Project.DEFAULT_TRACK_NAME + "." + (table.getRowCount() + 1)
		});
	}
	
	public void add(Object [] data)
	{
		tableModel.addRow(data);
	}
	
	public void add(Object [][] data)
	{
		for(int i = 0; i < data.length; i++) add(data[i]);
	}
	
	public void remove()
	{
		int sel = 0;
		int rowcnt = table.getRowCount();
		int [] items = table.getSelectedRows();
		if(items.length == 0) return;
		
		// Before deleting, selects the row just below the last selected row, or the row above it
		// when that is the final row; when every row is selected, the selection is cleared
		// instead.
		if(items.length == 1)
		{
			if(rowcnt == 1) table.clearSelection();
			else
			{
				sel = items[0] < rowcnt - 1 ? items[0] + 1 : items[0] - 1;
				selectTrack(sel);
			}
		}
		else
		{
			if(rowcnt == items.length) table.clearSelection();
			else
			{
				sel = items[items.length - 1] <  rowcnt - 1 ? items[items.length - 1] + 1 : items[items.length - 1] - 1;
				selectTrack(sel);
			}
		}	

		// Rows are removed from the highest index down so the remaining entries in items still
		// point at the right rows.
		for(int i = items.length - 1; i >= 0; i--)
		{
			tableModel.removeRow(items[i]);
		}
	}
	
	/**
	 * Shifts the selected rows one place toward row 0, and does nothing when row 0 is among them.
	 */
	public void moveDown()
	{
		int [] items = table.getSelectedRows();
		if(items.length == 0) return;
		if(items[0] != 0) moveBy(items, -1);
	}
	
	/**
	 * Shifts the selected rows one place toward the last row, and does nothing when the last row
	 * is among them.
	 */
	public void moveUp()
	{
		int [] items = table.getSelectedRows();
		if(items.length == 0) return;
		if(items[items.length - 1] != table.getRowCount() - 1) moveBy(items, 1);
	}
	
	private void moveTo(int [] items, int to)
	{
		tableModel.moveRow(items[0], items[items.length - 1], to);
	}
	
	private void moveBy(int [] items, int by)
	{
		// Rows are moved in an order that keeps each target slot free: from the first item when
		// moving toward 0, from the last when moving toward the end. For example, rows {2,3} by -1
		// move 2→1 then 3→2, and by +1 move 3→4 then 2→3. Each moved row is reselected at its new
		// place.
		deselectAll();
		for(int i = 0; i < items.length; i++)
		{
			int row = by < 0 ? items[i] : items[items.length - 1 - i];
			
			tableModel.moveRow(row, row, row + by);
			table.addRowSelectionInterval(row + by, row + by);
		}
	}
	
	public void insert()
	{
		int [] items = table.getSelectedRows();
		if(items.length == 0) return;
		
		// Inserts a default row above the first selected row, named after the number that row
		// takes; a selection at row 2 gives the suffix ".3".
		tableModel.insertRow(items[0], 
			new Object[]{
				null, 
				new Boolean(true),
				new Boolean(true), 
				Project.DEFAULT_TRACK_COLOR,
				Project.DEFAULT_TRACK_NAME + "." + (items[0] + 1)
			});
	}
	
	public void setTableModelListener(TableModelListener listener)
	{
		tableModel.addTableModelListener(listener);
	}
	
	public void selectTrack(int i)
	{
		table.setRowSelectionInterval(i, i);
	}
	
	public void deselectAll()
	{
		table.clearSelection();
	}
	
	public void duplicate()
	{
		int [] items = table.getSelectedRows();
		if(items.length == 0) return;
		
		// Walks from the last selected row back to the first so that inserting a copy does not
		// shift rows still to be copied.
		for(int i = items.length - 1; i >= 0; i--)
		{
			int at = items[i] + 1;
			Object [] o = new Object[]
			{
				null,
				tableModel.getValueAt(items[i], 1),
				tableModel.getValueAt(items[i], 2),
				tableModel.getValueAt(items[i], 3),
				tableModel.getValueAt(items[i], 4) + " copie",
			};
			// A copy that goes after the final row is appended rather than inserted.
			if(at == tableModel.getRowCount()) tableModel.addRow(o);
			else tableModel.insertRow(at, o);
		}
	}

}

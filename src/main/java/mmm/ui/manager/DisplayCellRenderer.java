/*
 * Boolean renderer for the show/hide column, using the display icon and the show/hide tooltip
 * templates.
 */
package mmm.ui.manager;

import mmm.ui.Resource;

/*
 * Renderer for display/hide track.
 */
public class DisplayCellRenderer extends BooleanCellRenderer {
	
	public DisplayCellRenderer() {
		super (Resource.getIcon("display.png"), new String[] {"show %s", "hide %s"});
	}
}

/*
 * Boolean renderer for the enable/disable column, built from the enable icon and the
 * enable/disable tooltip templates.
 */
package mmm.ui.manager;

import mmm.ui.Resource;

/**
 * Renderer for enabling/disabling.
 */
public class EnableCellRenderer extends BooleanCellRenderer {
	
	public EnableCellRenderer() {
		super (Resource.getIcon("enable.png"), new String[] {"enable %s", "disable %s"});
	}
}

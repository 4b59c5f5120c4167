package mmm.ui;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** The line under the toolbar: what the editor is doing */
class StatusBar extends JLabel
{
	/*************************************************************************
	 * States: 0 stopped, 1 playing, 2 choosing a video
	 *************************************************************************/
	
	private static final String [] STATUS = {"stopped", "playing ...", "choosing a video ..."};
	
	
	/*************************************************************************
	 * Public methods
	 *************************************************************************/
	
	public StatusBar()
	{
		setFont(Editor.FONT_ITALIC);
		setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
		setStatus(0);
	}
	
	public void setStatus(int status)
	{
		setText(STATUS[status]);
	}
}

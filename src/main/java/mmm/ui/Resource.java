package mmm.ui;

import java.awt.Image;

import javax.swing.ImageIcon;

/** Images of the editor, loaded from the classpath beside this class */
public class Resource
{
	/*************************************************************************
	 * Static methods
	 *************************************************************************/
	
	public static ImageIcon getIcon(String name)
	{
		return new ImageIcon(Resource.class.getResource(name));
	}
	
	public static Image getImage(String name)
	{
		return getIcon(name).getImage();
	}
}

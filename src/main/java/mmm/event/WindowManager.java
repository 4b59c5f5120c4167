package mmm.event;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

import mmm.ui.Editor;

/** WindowManager.java listens to every editor frame: its close button closes
 * the editor's project, and the program ends when the last window has closed */
public class WindowManager extends WindowAdapter {
	
	/*--------------*
	 * PROPERTIES
	 *--------------*/
	
	private Vector editors = new Vector(), frames = new Vector();
	
	/*----------------*
	 * ACTION METHOD
	 *----------------*/
	
	public void add(Editor editor, JFrame frame){
		editors.add(editor);
		frames.add(frame);
	}
	
	public void windowClosing(WindowEvent e){
		
		((Editor)editors.get(frames.indexOf(e.getWindow()))).close();
	}
	
	public void windowClosed(WindowEvent e){
		
		int i = frames.indexOf(e.getWindow());
		if (i == -1) return;
		
		editors.remove(i);
		frames.remove(i);
		if (frames.isEmpty())
			System.exit(0);
	}
}

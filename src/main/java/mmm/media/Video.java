package mmm.media;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.swing.JPanel;

/** Video.java shows and plays a video with JMF, in step with the project's chrono */
public class Video extends JPanel {
	
	/*--------------*
	 * PROPERTIES
	 *--------------*/
	
	private Player player = null;
	
	/*-------------------*
	 * CONSTRUCTOR(S)
	 *-------------------*/
	
	public Video(){
		super(new BorderLayout());
	}
	
	/*----------------*
	 * ACTION METHOD
	 *----------------*/
	
	/** Make a realized player for the url and show it, false when it can't */
	public boolean load(String url){
		
		System.out.print("load video \"" + url + "\" ... ");
		try {
			Player p = Manager.createRealizedPlayer(new MediaLocator(url));
			Component c = p.getVisualComponent();
			if (c == null){
				p.close();
				System.out.println("failed!\n\t> no video track");
				return false;
			}
			clear();
			player = p;
			add(c);
			validate();
			System.out.println("ok");
			return true;
		}catch (Exception e){
			System.out.println("failed!\n\t> " + e.getMessage());
			return false;
		}
	}
	
	public void setTime(double seconds){
		if (player != null)
			player.setMediaTime(new Time(seconds));
	}
	
	public void start(double seconds){
		
		if (player == null) return;
		setTime(seconds);
		player.start();
	}
	
	public void stop(){
		if (player != null)
			player.stop();
	}
	
	public void clear(){
		
		if (player == null) return;
		player.close();
		player = null;
		removeAll();
		revalidate();
		repaint();
	}
	
	public Component getVideoComponent(){
		return player == null ? null : player.getVisualComponent();
	}
}

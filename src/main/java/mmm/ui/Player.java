/*
 * Plays each given project file in turn in one full-screen window, showing the project's video
 * when it loads and a time counter when it does not. next() drives everything: the constructor
 * calls it once, and each project's stop calls it again, so playback chains from file to file
 * until the index passes the end and the program exits.
 */
package mmm.ui;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;

import mmm.Project;
import mmm.media.Video;

/** Play mode: plays the projects one after the other, full screen, and ends
 * after the last */
public class Player
{
	/*************************************************************************
	 * Instance variables
	 *************************************************************************/
	
	private Object [] files;
	/**
	 * Starts at -1 so that the constructor's first next() moves it to index 0.
	 */
	private int current = -1;
	private FullScreenWindow fswin = new FullScreenWindow(new JFrame());
	private Video video = new Video();
	private JLabel counter = new JLabel("00:00:00", JLabel.CENTER);
	private Component shown = null;
	
	
	/*************************************************************************
	 * Public methods
	 *************************************************************************/
	
	public Player(Object [] files)
	{
		this.files = files;
		
		counter.setOpaque(true);
		counter.setBackground(Color.BLACK);
		counter.setForeground(Color.LIGHT_GRAY);
		counter.setFont(Editor.FONT_BIG);
		
		next();
	}
	
	/** Start the next project, or end after the last */
	private void next()
	{
		// The previous project's component leaves the full-screen window before the next one goes
		// in; shown is null only on the first call.
		if(shown != null) fswin.exit(shown);
		
		// Pre-increment: with 3 files the calls use 0, 1 and 2, and the fourth reaches 3 and
		// exits, as does the very first call for an empty array.
		if(++current == files.length)
		{
			fswin.dispose();
			System.exit(0);
		}
		
		Project project;
		try
		{
			// The project is subclassed in place so that its chrono updates drive the counter and
			// its end moves on to the next file.
			project = new Project((File) files[current])
			{
				public synchronized void setChrono(double d)
				{
					counter.setText(Toolbar.TimeFormat.format(getChrono()));
					super.setChrono(d);
				}
			
				public void stop()
				{
					super.stop();
					video.stop();
					// Ending a project starts the next one from inside its own stop.
					next();
				}
			};
		}
		catch(IllegalArgumentException e)
		{
			next(); // not loaded, as printed: the next one
			// The recursive call has already played the rest, so this call must not go on with a
			// project that was never assigned.
			return;
		}
		
		video.clear();
		shown = counter;
		// With no video, or one that fails to load, the black counter is shown instead.
		if(project.getVideo() != null && video.load("file:" + project.getVideo()))
			shown = video.getVideoComponent();
		fswin.enter(shown);
		
		// The video restarts at 0 seconds just before the project starts; with no loaded video
		// this does nothing.
		video.start(0);
		project.start();
	}
}

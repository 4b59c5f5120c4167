/*
 * Paints a time ruler where one pixel is one second: a background band, a short tick every 10
 * seconds, a taller tick with a formatted time every minute, and an optional cursor line.
 * setLength sets the preferred width, and the mode picks light or dark colours.
 */
package mmm.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/** The time ruler over the tracks, one pixel a second as TrackGraphic */
class Timeline extends JComponent
{
	/*************************************************************************
	 * Sizes
	 *************************************************************************/
	
	protected static final int RULER_HEIGHT = 20;
	protected static final int TICK = 10;     // a mark every 10 seconds
	protected static final int LABEL = 60;    // the time every minute
	
	
	/*************************************************************************
	 * Instance variables
	 *************************************************************************/
	
	private int length = 0;
	/**
	 * -1 means no cursor; paint returns before drawing it.
	 */
	private int cursor = -1;
	private int mode = 1;    // 1 normal, 0 full screen
	
	
	/*************************************************************************
	 * Public methods
	 *************************************************************************/
	
	public void setLength(int seconds)
	{
		length = seconds;
		// For example, 300 seconds gives a preferred width of 300 plus Editor.GRAPHIC_RIGHT_MARGIN
		// pixels.
		setPreferredSize(new Dimension(length + Editor.GRAPHIC_RIGHT_MARGIN, RULER_HEIGHT));
		revalidate();
		repaint();
	}
	
	public void setCursor(int x)
	{
		cursor = x;
		repaint();
	}
	
	public void setMode(int m)
	{
		mode = m;
		repaint();
	}
	
	public void setMouseListener(MouseInputListener listener)
	{
		// The single listener receives both clicks and drags.
		addMouseListener(listener);
		addMouseMotionListener(listener);
	}
	
	public void paint(Graphics g)
	{
		g.setColor(mode == 1 ? Color.WHITE : Color.BLACK);
		g.fillRect(0, 0, getWidth(), RULER_HEIGHT);
		
		g.setFont(Editor.FONT_PLAIN);
		g.setColor(mode == 1 ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		// Ticks run from 0 up to length inclusive; a length of 125 gives ticks at 0, 10 ... 120,
		// with labels at 0, 60 and 120.
		for(int s = 0; s <= length; s += TICK)
		{
			boolean label = s % LABEL == 0;
			// Minute ticks are 8 pixels high and the others 4; each label sits 2 pixels to the
			// right of its tick, with its baseline at the tick's top.
			g.drawLine(s, RULER_HEIGHT - (label ? 8 : 4), s, RULER_HEIGHT);
			if(label) g.drawString(Toolbar.TimeFormat.format(s), s + 2, RULER_HEIGHT - 8);
		}
		
		// Without a cursor, only the ruler is drawn.
		if(cursor == -1) return;
		g.setColor(TrackGraphic.COLOR_CURSOR_ON);
		g.drawLine(cursor, 0, cursor, RULER_HEIGHT);
	}
}

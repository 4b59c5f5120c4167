/*
 * Draws a vertical stack of track strips, each rendered once into an image, plus a selection
 * marker and a vertical time cursor. buffer holds one image per track at the track's index, while
 * toBeDraw lists the indexes of the visible tracks in ascending order. append, insert, update and
 * remove keep both lists and the shifted indexes in step. paint draws the images listed in
 * toBeDraw at a stride of height + 1 pixels, and getTrackIndex reverses that stride to map a mouse
 * point back to a track index. setWidth and setHeight change only the preferred size; only images
 * built afterwards use the new dimensions.
 */
package mmm.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

import mmm.Track;

class TrackGraphic extends JComponent
{
	/*************************************************************************
	 * Track sizes
	 *************************************************************************/
	
	protected static final int SIZE_XSMALL = 10;
	/**
	 * Heights in pixels for the size choices in Toolbar's combo box.
	 */
	protected static final int SIZE_SMALL = 25;
	protected static final int SIZE_MEDIUM = 50;
	protected static final int SIZE_LARGE = 75;
	protected static final int SIZE_XLARGE = 100;
	
	
	/*************************************************************************
	 * Colors
	 *************************************************************************/
	
	protected static final Color COLOR_DISEABLE = new Color(240, 240, 240);
	
	protected static final Color COLOR_TEXT = Color.WHITE;
	protected static final Color COLOR_SIGNAL = Color.BLACK;
	protected static final Color COLOR_SELECTED_SIGNAL = Color.RED;
	protected static final Color COLOR_SELECTED_TRACK = Color.RED;
	protected static final Color COLOR_CURSOR_ON = Color.RED;
	/**
	 * The idle cursor is black with alpha 30, a faint line; while running it is drawn red.
	 */
	protected static final Color COLOR_CURSOR_OFF = new Color(0, 0, 0, 30);
	
	
	/*************************************************************************
	 * Instance variables
	 *************************************************************************/
	
	private int width = 0;
	private int height = SIZE_MEDIUM;
	
	/**
	 * Ascending buffer indexes of the visible tracks; a track's position in this list is its row
	 * number for paint and getTrackIndex.
	 */
	private Vector toBeDraw = new Vector();
	/**
	 * One rendered image per track, visible or not, stored at the track's index.
	 */
	private Vector buffer = new Vector();
	
	/**
	 * Revalidated after each size change so the enclosing container picks up the new preferred
	 * size.
	 */
	private JComponent owner = null;
	
	/**
	 * Index of the track that gets the select marker, or -1 for none.
	 */
	private int select = -1;
	private static Image selectIMG = Resource.getImage("select.png");
	
	/**
	 * x of the time cursor in pixels; it stays -1, and nothing is drawn, until setCursor is first
	 * called.
	 */
	private int cursor = -1;
	private boolean isRunning = false;
	

	/*************************************************************************
	 * Public methods
	 *************************************************************************/
	
	public TrackGraphic(){}
	
	public void setWidth(int i)
	{
		width = i;
		setSize();
	}
	
	public void setHeight(int i)
	{
		height = i;
		setSize();
	}
	
	/**
	 * Preferred height is one row of height + 1 per visible track, e.g. 3 visible tracks at 50
	 * give 153. GRAPHIC_RIGHT_MARGIN is added to the width.
	 */
	public void setSize()
	{
		setPreferredSize(new Dimension(width + Editor.GRAPHIC_RIGHT_MARGIN, (height + 1) * toBeDraw.size()));
		if(owner != null) owner.revalidate();
	}
	
	public void setOwner(JComponent comp)
	{
		owner = comp;
	}
		
	public void append(Track track)
	{
		// Assumes the track comes last, so its index is taken to be buffer.size(); it joins the
		// draw list only if it is visible.
		if(track.visible) toBeDraw.add(new Integer(buffer.size()));
		buffer.add(getImage(track));
	}
	
	public void update(Track track)
	{
		// A change in visibility drops the index from toBeDraw or adds it at its sorted place,
		// keeping the list ascending; the image is rebuilt in both cases.
		if(!track.visible)
			toBeDraw.remove(new Integer(track.index));
		else
		{
			Integer index = new Integer(track.index);
			if(toBeDraw.indexOf(index) == -1) toBeDraw.add(position(track.index), index);
		}
		
		buffer.set(track.index, getImage(track));
	}
		
	public void insert(Track track)
	{
		// Every track from this index on moves down one place in buffer, so later draw entries are
		// raised by one before the new index is added.
		int at = position(track.index);
		reassign(at, 1);
		if(track.visible) toBeDraw.add(at, new Integer(track.index));
		buffer.add(track.index, getImage(track));
	}
	
	public void remove(int index)
	{
		// Removes by Integer value, not by position. position(index) then finds the first entry
		// above index, and every entry from there is lowered to match the shorter buffer: [0,2,3]
		// with remove(2) becomes [0,3], then [0,2].
		toBeDraw.remove(new Integer(index));
		buffer.remove(index);
		reassign(position(index), -1);
	}
	
	/** place in the draw list of the first drawn track from this index on */
	private int position(int index)
	{
		int at = 0;
		while(at < toBeDraw.size() && ((Integer)toBeDraw.get(at)).intValue() < index) at++;
		return at;
	}
	
	/**
	 * Adds by to every draw-list entry from slot from to the end.
	 */
	private void reassign(int from, int by)
	{
		for(int i = from; i < toBeDraw.size(); i++)
		{
			int j = ((Integer)toBeDraw.get(i)).intValue();
			toBeDraw.set(i , new Integer(j + by));
		}
	}
	
	public Image getImage(Track track)
	{
		// BufferedImage rejects a zero width, so the image is at least 1 pixel wide even before
		// setWidth has been called.
		BufferedImage img = new BufferedImage(Math.max(1, width), height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gc2D = (Graphics2D) img.getGraphics();
		
		// local variables
		Color color = track.enable ? track.color : COLOR_DISEABLE ;
		// outputs holds pairs of x positions in pixels: even slots are signal starts and odd slots
		// their ends.
		double [] outputs = track.getOutputs();
		
		// text at the left of track
		int y = height / 25 * 2 + 9;
		
		// The text baseline y set above grows with height in steps because of integer division:
		// height 10 gives 9, 50 gives 13, 100 gives 17.
		gc2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// 01. fill the background
		gc2D.setColor(color);
		gc2D.fillRect(0, 0, width, height);
		
		// 02. text
		gc2D.setFont(Editor.FONT_BOLD);
		gc2D.setColor(COLOR_TEXT);
		// paint draws the select marker at x 2, to the left of this number; a disabled track also
		// gets a red X at x 28, between the number and the name.
		gc2D.drawString(getPrefix(track.index), 16, y);
		gc2D.setFont(Editor.FONT_PLAIN);
		gc2D.drawString(track.name, 40, y);
		if(!track.enable)
		{
			gc2D.setFont(Editor.FONT_BOLD);
			gc2D.setColor(Color.RED);
			gc2D.drawString("X", 28, y);
		}
		
		
		// 2. draw the track signal        
		y = height / 2;
		
		for(int i = 0; i < outputs.length; i += 2)
		{
			int in_s = (int)outputs[i];
			// Each signal is a line with a triangle ENTRY_TOLERANCE wide at each end; the
			// triangles are drawn only when the segment is longer than that width.
			int in_e = (int)(in_s + Track.ENTRY_TOLERANCE);
			int out_e = (int)outputs[i + 1];
			int out_s = (int)(out_e - Track.ENTRY_TOLERANCE);
						
			gc2D.setColor(COLOR_SIGNAL);
			gc2D.drawLine(in_s,y - 1, out_e, y - 1);
			if(out_e > in_e)
			{
				gc2D.fillPolygon(new int[]{in_s, in_e, in_e}, new int[]{y - 1, y - 4, y + 2}, 3);
				gc2D.fillPolygon(new int[]{out_s, out_e, out_s}, new int[]{y - 4, y - 1, y +2}, 3);
			}

			// A zero-length segment never shows a selection. Otherwise the pair number i/2 is
			// compared with the track's selected signal, and the selection type picks the start
			// circle, the end circle, or both circles plus the red line between them.
			if(in_s != out_e)
			{
				if((track.getSelectionIndex() == i/2))
				{
					gc2D.setColor(COLOR_SELECTED_SIGNAL);
					if(track.getSelectionType() == Track.TYPE_BOTH)
						gc2D.drawLine(in_e, y - 1, out_s, y - 1);
					if(track.getSelectionType() == Track.TYPE_IN ||
						track.getSelectionType() == Track.TYPE_BOTH)
						gc2D.drawOval(in_s - 1, (int)(y - 3.5f) - 1, 8, 8);
					if(track.getSelectionType() == Track.TYPE_OUT || 
						track.getSelectionType() == Track.TYPE_BOTH)
						gc2D.drawOval(out_s - 1, (int)(y - 3.5f) - 1, 8, 8);
				}
			}
		}
		
		return img;
	}
	
	private String getPrefix(int i)
	{
		// One-based number followed by a separator; numbers 1 to 9 get a leading space, so index 0
		// gives " 1 - " and index 9 gives "10 - ".
		String prefix = i + 1 + " - ";
		
		if(i < 9) return " " + prefix;
		return prefix;
	}
	
	
	public void paint(Graphics g)
	{
		int i = 0;
		
		// draw the background
		g.setColor(Color.WHITE);
		// Each image is height tall but rows are height + 1 apart, so this white fill shows as a
		// one-pixel line between rows.
		g.fillRect(0, 0, width, (height + 1) * toBeDraw.size() - 1);
		
		g.setColor(COLOR_SELECTED_TRACK);

		// draw tracks
		for(i = 0; i < toBeDraw.size(); i++)
		{
			int y = (height + 1) * i;
			int index = ((Integer)toBeDraw.get(i)).intValue();
			
			Image img = (Image) buffer.get(index);
			g.drawImage(img, 0, y, null);
			// The select marker goes on top of the track image, at the same vertical offset as the
			// text.
			if(select == index)
				g.drawImage(selectIMG, 2, y + height / 25 * 2, null);
			}
		
		// no position set
		if(cursor == -1) return;
		
		// After the loop i equals the number of drawn rows, so the highlight and cursor span only
		// the drawn tracks.
		if(isRunning)
		{
			// draw a highlight bar
			g.setColor(Color.PINK);
			g.fillRect(cursor - 2, 0, 6, (height + 1) * i);
		}
		
		// draw the cursor line
		g.setColor(isRunning ? COLOR_CURSOR_ON :COLOR_CURSOR_OFF );
		g.drawLine(cursor, 0, cursor, (height + 1) * i);
	}
	
	public void setMouseListener(MouseInputListener listener)
	{
		addMouseListener(listener);
		addMouseMotionListener(listener);
	}
	
	/**
	 * The row number is y / (height + 1); e.g. height 50 and y 120 give row 2. Points right of
	 * width or below the last row return -1.
	 */
	public int getTrackIndex(int x, int y)
	{
		int search = y / (height + 1);
		
		if(toBeDraw.size() != 0 && search < toBeDraw.size() && x <= width)
			return ((Integer)toBeDraw.get(search)).intValue();
		else return -1;
	}
	
	public void setCursor(int x)
	{
		setCursor(x, false);
	}
	
	public void setCursor(int x, boolean run)
	{
		// Clamped to 0..width so the cursor stays within the signal area.
		cursor = Math.max(Math.min(x, width), 0);
		isRunning = run;
		repaint();
	}
	
	public void selectTrack(int index)
	{
		// Only records the index; it shows on the next paint.
		select = index;
	}

}

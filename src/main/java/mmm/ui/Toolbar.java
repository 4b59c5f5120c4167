/*
 * Builds a two-row panel of labelled time fields (position, duration, start, stop), a percent zoom
 * field and a graphics-size combo box, and exposes typed getters and setters over them. The time
 * fields convert through TimeFormat, which shows a number of seconds as hh:mm:ss and parses that
 * text back to seconds. The zoom field stores a fraction and, through PercentFormat, edits it as a
 * percentage. A single ActionListener set through setActionListener receives events from all six
 * controls, told apart by the NEW_*_VALUE action commands. Position starts read-only, zoom starts
 * disabled, and start and stop stay disabled until setOutputFieldsEnabled(true) is called.
 */
package mmm.ui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class Toolbar extends JPanel
{
	
	/**
	 * The four time fields hold seconds; zoom holds a plain fraction, where 1.0 means 100 %.
	 */
	private JFormattedTextField position, duration, start, stop, zoom;
	private JComboBox size;
		
	/**
	 * Action commands given to each control in setActionListener so one shared listener can tell
	 * which control fired.
	 */
	public static final String NEW_POSITION_VALUE = "new position value";
	public static final String NEW_DURATION_VALUE = "new duration value";
	public static final String NEW_START_VALUE = "new start value";
	public static final String NEW_STOP_VALUE = "new stop value";
	public static final String NEW_ZOOM_VALUE = "new zoom value";
	public static final String NEW_SIZE_VALUE = "new graphic height value";
	
	JLabel positionlabel = new JLabel("Position", SwingConstants.RIGHT);
	JLabel durationlabel = new JLabel("Duration", SwingConstants.RIGHT);
	JLabel startlabel = new JLabel("Start signal at", SwingConstants.RIGHT);
	JLabel stoplabel = new JLabel("Stop signal at", SwingConstants.RIGHT);
	JLabel zoomlabel = new JLabel("Zoom", SwingConstants.RIGHT);
	JLabel sizelabel = new JLabel("Graphics heigth", SwingConstants.RIGHT);
	
	public Toolbar()
	{
		NumberFormat pdf;
		
		// Percent format used by the zoom field when it is not being edited; in an English locale
		// 1.5 shows as "150.00%".
		pdf = NumberFormat.getPercentInstance();
		pdf.setMinimumFractionDigits(2);
		
		positionlabel.setFont(Editor.FONT_PLAIN);
		durationlabel.setFont(Editor.FONT_PLAIN);
		startlabel.setFont(Editor.FONT_PLAIN);
		stoplabel.setFont(Editor.FONT_PLAIN);
		zoomlabel.setFont(Editor.FONT_PLAIN);
		sizelabel.setFont(Editor.FONT_PLAIN);
		
		position = new JFormattedTextField(new DefaultFormatterFactory(new TimeFormat()));
		position.setFont(Editor.FONT_PLAIN);
		// Position is output only: code sets it through setPosition and the user cannot type into
		// it.
		position.setEditable(false);
		position.setColumns(10);
		
		duration = new JFormattedTextField(new DefaultFormatterFactory(new TimeFormat()));
		duration.setFont(Editor.FONT_PLAIN);
		duration.setColumns(10);
		
		start = new JFormattedTextField(new DefaultFormatterFactory(new TimeFormat()));
		start.setFont(Editor.FONT_PLAIN);
		start.setColumns(10);
		
		stop = new JFormattedTextField(new DefaultFormatterFactory(new TimeFormat()));
		stop.setFont(Editor.FONT_PLAIN);
		stop.setColumns(10);
		
		// The factory takes default, display and edit formatters, so the field shows a percent
		// string while unfocused and switches to PercentFormat's plain number while it is being
		// edited.
		zoom = new JFormattedTextField(new DefaultFormatterFactory(new NumberFormatter(pdf), new NumberFormatter(pdf), new PercentFormat()));
		zoom.setFont(Editor.FONT_PLAIN);
		zoom.setColumns(10);
		// Zoom starts disabled together with its label, and no method in this class enables it
		// again.
		zoomlabel.setEnabled(false);
		zoom.setEnabled(false);
		
		size = new JComboBox();
		size.setFont(Editor.FONT_PLAIN);
		size.setBounds(0, 0, 100, 10);
		size.setPreferredSize(new Dimension(0, 10));
		size.addItem("x-small");
		size.addItem("small");
		size.addItem("medium");
		size.addItem("large");
		size.addItem("x-large");
		// Items must stay in the same order as the array in getGraphicSize; the default index 2
		// ("medium") maps to SIZE_MEDIUM.
		size.setSelectedIndex(2);
		
		setBorder(BorderFactory.createEmptyBorder(3, 7, 0, 7));
		// Eight columns with any number of rows lay the twelve components out as label/field
		// pairs: four pairs on the first row and two on the second.
		setLayout(new GridLayout(0, 8, 7, 3));
		add(positionlabel);
		add(position);
		add(startlabel);
		add(start);
		add(zoomlabel);
		add(zoom);
		add(sizelabel);
		add(size);
		add(durationlabel);
		add(duration);
		add(stoplabel);
		add(stop);
		
		// disable output fields
		setOutputFieldsEnabled(false);
		
	}
	
	/**
	 * Gives all six controls the same listener; the action command of each event identifies its
	 * source.
	 */
	public void setActionListener(ActionListener listener)
	{
		position.setActionCommand(NEW_POSITION_VALUE);
		position.addActionListener(listener);
		duration.setActionCommand(NEW_DURATION_VALUE);
		duration.addActionListener(listener);
		start.setActionCommand(NEW_START_VALUE);
		start.addActionListener(listener);
		stop.setActionCommand(NEW_STOP_VALUE);
		stop.addActionListener(listener);
		zoom.setActionCommand(NEW_ZOOM_VALUE);
		zoom.addActionListener(listener);
		size.setActionCommand(NEW_SIZE_VALUE);
		size.addActionListener(listener);
	}
	
	public void setPosition(double d)
	{
		position.setValue(new Double(d));
	}
	
	/**
	 * Returns the committed value in seconds; the cast expects a Number, which both setPosition
	 * and TimeFormat.stringToValue supply.
	 */
	public double getPosition()
	{
		return ((Number) position.getValue()).doubleValue();
	}
	
	public void setDuration(double d)
	{
		duration.setValue(new Double(d));
	}
	
	public double getDuration()
	{
		return ((Number) duration.getValue()).doubleValue();
	}
	
	public void setStart(double d)
	{
		start.setValue(new Double(d));
	}
	
	public double getStart()
	{
		return ((Number) start.getValue()).doubleValue();
	}
	
	public void setStop(double d)
	{
		stop.setValue(new Double(d));
	}
	
	public double getStop()
	{
		return ((Number) stop.getValue()).doubleValue();
	}

	public void setZoom(double d)
	{
		zoom.setValue(new Double(d));
	}
	
	public double getZoom()
	{
		return ((Number) zoom.getValue()).doubleValue();
	}
	
	public int getGraphicSize()
	{
		int [] values = {TrackGraphic.SIZE_XSMALL, TrackGraphic.SIZE_SMALL, TrackGraphic.SIZE_MEDIUM, TrackGraphic.SIZE_LARGE, TrackGraphic.SIZE_XLARGE};
		// Maps the selected combo index to a pixel height, e.g. index 3 ("large") gives
		// SIZE_LARGE.
		return values[size.getSelectedIndex()];
	}
	
	/**
	 * Switches only the start and stop fields and their labels; the other controls are left as
	 * they are.
	 */
	public void setOutputFieldsEnabled(boolean val)
	{
		startlabel.setEnabled(val);
		stoplabel.setEnabled(val);
		start.setEnabled(val);
		stop.setEnabled(val);
	}
	
	
	/**
	 * Formatter between a Number of seconds and "hh:mm:ss" text; ONE_SECOND and NANO_TO_SEC
	 * convert between seconds and nanoseconds inside it.
	 */
	public static class TimeFormat extends NumberFormatter
	{
		public static final long ONE_SECOND = (long) 1E+9;
		public static final double NANO_TO_SEC = 1E-9;
		    
	    public String valueToString(Object o) throws ParseException
		{
			Number n = (Number) o;
			// A null value is shown as zero time, "00:00:00".
			if(n != null) return format(n.doubleValue());
			return format(0L);
			
		}
		
		public static String format(int i)
		{
			return format(i * ONE_SECOND);
		}
		
		public static String format(double d)
		{
			// The cast applies to d before the multiplication, so fractional seconds are dropped:
			// 90.7 becomes 90 s and formats as "00:01:30".
			return format((long) d * ONE_SECOND);
		}
		
		/**
		 * Takes nanoseconds, splits the whole seconds into hours, minutes and seconds, and prints
		 * each with at least two digits using /10 and %10; e.g. 3725 s gives h=1, m=2, s=5 and
		 * "01:02:05".
		 */
		public static String format(long n)
		{
			int h, m, s;
			
			s = (int) (n / ONE_SECOND);                 // sec
			h = s / 3600;                               // h
			m = (s - h * 3600) / 60;                    // min
			s = s - h * 3600 - m * 60;                  // sec
			
			return h/10 + "" + h%10 + ":" + m/10 + m%10 + ":" + s/10 + s%10;
		}
			
		
		/**
		 * Reads up to three colon-separated integers as hours, minutes and seconds, and missing
		 * parts stay 0. For example, "1:30" gives 3600 + 1800 = 5400 seconds, returned as the
		 * Double 5400.0.
		 */
		public Object stringToValue(String str) throws ParseException
		{
			int h, m, s;
			long n;
			String [] split = str.split(":");
			
			h = 0; m = 0; s = 0;
			try
			{
				if(split.length >= 1) h = Integer.parseInt(split[0]);
				if(split.length >= 2) m = Integer.parseInt(split[1]);
				if(split.length >= 3) s = Integer.parseInt(split[2]);
			}
			catch(NumberFormatException ex){}
			
			s = h * 3600 + m * 60 + s; // in second
			// The product is a long because ONE_SECOND is long; scaling back by NANO_TO_SEC turns
			// the nanoseconds into seconds again.
			n = s * ONE_SECOND;
			
			return new Double(n * NANO_TO_SEC);
		}
	}
	
	/**
	 * Edit-time formatter for zoom. It shows the stored fraction times 100 as a plain number with
	 * at least two decimals, and divides typed input by 100, so typing 150 stores 1.5.
	 */
	class PercentFormat extends NumberFormatter {
		public PercentFormat()
		{	
			NumberFormat nf;
			
			nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(2);
			setFormat(nf);
		}
		
		public String valueToString(Object o) throws ParseException
		{
			Number n = (Number) o;
			if(n != null)
			{
				n = new Double(n.doubleValue() * 100);
			}
			
			return super.valueToString(n);
		}
		
		public Object stringToValue(String s) throws ParseException
		{
			Number n = (Number) super.stringToValue(s);
			if(n != null) n = new Double(n.doubleValue() / 100);
			return n;
		}
	}

}

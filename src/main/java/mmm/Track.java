package mmm;

import java.awt.Color;
import java.util.Vector;

/** Track.java define attributes (name, color, and so on) and actions (add
 * or remove) occuring on each output or groups of output.
 * Each track is drawn on time line, the matter here is hence the position of
 * out/int moving on screen, and/or the checking of periods of time off/on
 */
public class Track {
	
	/*-------------------*
	 * STATIC PROPERTIES
	 *-------------------*/
	
	public static final double SIGNAL_INTERVAL = 3;
	public static final float ENTRY_TOLERANCE = 7.0f;
	public static final int 
	TYPE_IN = 1,
	TYPE_OUT = 0,
	TYPE_BOTH = 2,
	TYPE_NULL = -1;
	
	/*--------------*
	 * PROPERTIES
	 *--------------*/
	
	public int index;
	public boolean enable, visible;
	public Color color;
	public String name;
	private Vector outputs = new Vector();
	private Output select = null;
	private int entry = TYPE_NULL;
	private double delta_in = 0, delta_out = 0, min = 0, max = -1, length = 0;
	
	/*-----------------------*
	 * OBJECT(s) AND STATIC
	 *-----------------------*/
	
	class Output {
		
		private double s1, s2;
		
		Output(double in, double out){
			in(in);
			out(out);
		}
		
		void in(double value){
			s1 = value;
		}
		
		double in(){
			// in() and out() return the smaller and larger of s1 and s2, so the two ends may be
			// set in either order.
			return s1 <= s2 ? s1 : s2;
		}
		
		void out(double value){
			s2 = value;
		}
		
		double out(){
			return s2 > s1 ? s2 : s1;
		}
	}
	
	/*-------------------*
	 * CONSTRUCTOR(S)
	 *-------------------*/
	
	public Track(){}
	
	public Track(int idx, boolean isEnable, boolean isVisible, Color color, String name){
		
		index = idx;
		enable = isEnable;
		visible = isVisible;
		this.color = color;
		this.name = name;
	}
	
	/*------------------------*
	 * PROPERTIES & MUTATORS
	 *------------------------*/
	
	/** to reset values after a deletion */
	public void setIndex(int i){
		index = i;
	}
	
	public void setEnabled(boolean b){
		enable = b;
	}
	
	public void setVisible(boolean b){
		visible = b;
	}
	
	public void setColor(Color c){
		color = c;
	}
	
	public void setName(String s){
		name = s;
	}
	
	public int getIndex(){
		return index;
	}
	
	public boolean getEnabled(){
		return enable;
	}
	
	public boolean getVisible(){
		return visible;
	}
	
	public Color getColor(){
		return color;
	}
	
	public String getName(){
		return name;
	}
	
	public Object[] toObject(){
		return new Object[] { new Integer(index), new Boolean(enable), new Boolean(visible), color, name };
	}
	
	/*----------------*
	 * ACTION METHOD
	 *----------------*/
	
	/** Prepare an entity step for the current add */
	public void add(double s){
		// for one event (min == max)
		add(s, s);
	}
	
	public void add(double in, double out){
		// The new output becomes the selection with its end as the dragged side, bounded by its
		// neighbours.
		outputs.add(select = new Output(in, out));
		entry = TYPE_OUT;
		setRange();
	}
	
	public boolean remove(){
		
		boolean result = false;
		if (select != null && outputs.remove(select)){
			select = null;
			result = true;
		}
		return result;
	}
	
	/** Call by a dragged event to change values */
	public void set(double d){
		
		if (select == null) return;
		double in = getIn(), out = getOut();
		
		// change TYPE according to entry: TYPE_IN or TYPE_OUT
		if (entry != TYPE_BOTH && d <= in) entry = TYPE_IN;
		// Unless the whole output is dragged, moving past its start switches to dragging the
		// start, and moving past its end switches to dragging the end.
		if (entry != TYPE_BOTH && d > out) entry = TYPE_OUT;
		
		// reverse '>' and '<' according to direction when both equals
		switch (entry) {
			case TYPE_IN:	
				select.in(Math.max(d, min)); break;
			case TYPE_OUT:	
				select.out(Math.min(d, max)); break;
			case TYPE_BOTH:
				// Shifts the output and keeps the grab offsets, clamped to min and max. For
				// example, 10..20 grabbed at 14 with max 30 and dragged to 28 becomes 20..30.
				double len = delta_in + delta_out;
				in = Math.max(Math.min(max - len, d - delta_in), min);
				out = Math.min(Math.max(min + len, d + delta_out), max);
				select.in(in);
				select.out(out);
		}
	}
	
	public double getIn(){
		return select == null ? 0 : select.in();
	}
	
	public double getOut(){
		return select == null ? 0 : select.out();
	}
	
	public void setLength(double len){
		length = len;
	}
	
	/** According to previous/next events and
	 * max length of time line, determine min & max allowed positions */
	private void setRange(){
		
		if (select == null) return;
		min = 0;  max = length;
		
		for (int i = 0; i < outputs.size(); i++){
			Output o = (Output)outputs.get(i);
			if (o == select) continue;
			
			// min is the latest end before the selection and max the earliest start after it. For
			// example, 0..5, 10..20 (selected) and 30..40 with length 60 give min 5 and max 30.
			if (select.in() >= o.out() && o.out() > min) min = o.out();
			if (select.out() <= o.in() && o.in() < max) max = o.in();
		}
	}
	
	public double getMin(){
		return min;
	}
	
	public double getMax(){
		return max;
	}
	
	public boolean select(double s){
		
		for (int i = 0; i < outputs.size(); i++){
			
			Output o = (Output)outputs.get(i);
			// The hit test is widened by SIGNAL_INTERVAL on each side; the first match in list
			// order wins.
			if (o.in() - SIGNAL_INTERVAL <= s && s <= o.out() + SIGNAL_INTERVAL){
				entry = TYPE_BOTH;
				delta_in = s - o.in();
				delta_out = o.out() - s;
				
				// reset entry if s is close to.in/.out
				if (s <= o.in() + ENTRY_TOLERANCE) entry = TYPE_IN;
				// Checked after the start test, so on a short output within tolerance of both ends
				// the end wins. For example, 10..20 hit at 16 selects the end.
				if (s >= o.out() - ENTRY_TOLERANCE) entry = TYPE_OUT;
				select = o;
				setRange();
				return true;
			}
		}
		return false;
	}
	
	public void deselect(){
		select = null;
		entry = TYPE_NULL;
	}
	
	public double[] getOutputs(){
	
		// Flat in,out pairs in list order.
		double[] values = new double[outputs.size() * 2];
		
		for (int i = 0; i < outputs.size(); i++){
			Output output = (Output)outputs.get(i);
			values[i * 2] = output.in();
			values[i * 2 + 1] = output.out();
		}
		return values;
	}
	
	public void setSelectionType(int which){
		entry = which;
	}
	
	public int getSelectionType(){
		return select == null ? TYPE_NULL : entry;
	}
	
	public int getSelectionIndex(){
		return outputs.indexOf(select);
	}
	
	/** Check the status of current track ( on|off ), called by timer main */
	public boolean checkStatus(double s){
		
		if (!enable) return false;
		
		for (int i = 0; i < outputs.size(); i++){
			
			// length of time line must be checked here since
			// on|off and off|on are consider as equal
			double in = ((Output)outputs.get(i)).in();
			double out = ((Output)outputs.get(i)).out();
			
			// The first output touching s decides, so an exact end reads off even if the next
			// output starts there.
			if (s == in)
				return true;
			if (s == out)
				return false;
			if (s > in && s < out)
				return true;
		}
		return false;
	}
}

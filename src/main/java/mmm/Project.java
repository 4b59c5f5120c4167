package mmm;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import mmm.io.XML;
import mmm.ui.Toolbar;

/** Project.java define properties and actions that can be carried out
 * on project containing outputs.<br>
 * Each Project has its own internal timer cadded by chrono object and regulated
 * by TIMER_PERIOD. 
 */
public class Project {
	
	/*-----------------*
	 * STATIC PROPERTY
	 *-----------------*/
	
	public final static Color DEFAULT_TRACK_COLOR = new Color(198, 202, 196);
	public final static Color
	COLOR_GREEN = new Color(0, 153, 0), 
	COLOR_YELLOW = new Color(205, 203, 0),
	COLOR_PURPLE = new Color(159, 0, 179),
	COLOR_BLUE = new Color(153, 153, 255);
	public final static String
	DEFAULT_PROJECT_NAME = "Untitled Project", 
	DEFAULT_TRACK_NAME = "output"; 
	public final static double DEFAULT_TRACK_TIME = 420;
	public final static long TIMER_PERIOD = 1000; // delay in millisecondes
	
	/*-------------------------*
	 * OBJECTS AND PROPERTIES
	 *-------------------------*/
	
	private File file = null, video = null;
	private String name = DEFAULT_PROJECT_NAME;
	private double duration = DEFAULT_TRACK_TIME, chrono = 0.0;
	private Vector tracks = new Vector();
	private Timer timer = null;
	
	/*---------------------------*
	 * NATIVE CALL & STATIC LOAD
	 *---------------------------*/
	
	public static native boolean isPCICard();
	public native void sendToSTDOutput(String time, String trackName, int idx, int statut);
	public native void sendToPCICard(double index, double value);
	
	private static boolean toPCI = false, isLIB = false;
	static DatagramSocket socket = null;
	static final int PORT = 7000;
	
	static {
		
		try {
			if (System.getProperty("os.name").indexOf("Windows") != -1){
				try {
					System.out.print("open LabVIEW Runtime ... ");
					Runtime.getRuntime().exec("cmd /K lv.exe");
					System.out.println("ok");
				}catch (Exception e){
					System.out.println(e.getMessage());
				}
			}

			try {
				System.out.print("open UDP socket ... ");
				socket = new DatagramSocket(7100);
				System.out.println("ok");
				reset();  // reset all outputs
			}catch (SocketException e) {
				System.out.println(e.getMessage());
			}
			
			System.out.print("load native library ... ");
			System.loadLibrary("NI_PCI-6503"); // shared lib is available in "\lib/" folder
			System.out.println("ok");
			
			// lib is available
			isLIB = true;
			
		}catch (UnsatisfiedLinkError e){
			
			String s = "failed!\n\n"
					
					+ "*** WARNING ***\n\""
					+ System.mapLibraryName("NI_PCI-6503") + "\" library could not be found.\n"
					+"Verify that this library is present in the \"lib\" folder\n"
					+ "or the option \"-Djava.library.path\" is correctly set,\n"
					+"otherwise all output messages will not be send.\n"
					+ "*** WARNING ***\n";
			System.out.println(s);
		}
	}
	
	/*-------------------*
	 * CONSTRUCTOR(S)
	 *-------------------*/
	
	public Project(){
		
		for (int i = 0; i < 24; i++){
			setTrack(i, true, true, DEFAULT_TRACK_COLOR, DEFAULT_TRACK_NAME + "." + (i + 1));
		}
	}
	
	public Project(File f){
		
		setFile(f);
		
		System.out.print("load file \"" + f.getName() + "\" ... ");
		try {
			XML xml = new XML();
			xml.open(f);
			
			setName(xml.getRootAttribut("name"));
			setDuration(Double.parseDouble(xml.getRootAttribut("duration")));
			setVideo(xml.getRootAttribut("video"));
			
			int num = xml.getLength();
			for (int i = 1; i < num; i += 2){
				Track track = new Track();
				String[] color = xml.getTagAsObject(i, "color");
				String[] output = xml.getTagAsObject(i, "outputs");
				
				track.setName(xml.getTagValue(i, "name"));
				track.setIndex(Integer.parseInt(xml.getIDAttribut(i, "id")));
				track.setEnabled((xml.getTagValue(i, "enable")).equals("true"));
				track.setVisible((xml.getTagValue(i, "visible")).equals("true"));
				track.setColor(new Color(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
				track.setLength(duration);
				
				for (int j = 0; j < output.length; j += 2)
					track.add(Double.parseDouble(output[j]), Double.parseDouble(output[j + 1]));
				
				track.deselect();
				tracks.add(track);
			}
			System.out.println("ok");
		}catch (Exception e){
			System.out.println("failed!\n\t> " + e.getMessage());
			throw new IllegalArgumentException(e);
		}
	}
	
	/*----------------*
	 * MISCELLANEOUS
	 *----------------*/
	
	public void setFile(File f){
		file = f;
	}
	
	public void setFile(String s){
		file = new File(s);
	}
	
	public File getFile(){
		return file;
	}
	
	public void setVideo(String s){
		if (!s.equals(""))
			video = new File(s);
		else
			video = null;
	}
	
	public File getVideo(){
		return video;
	}
	
	public void setName(String s){
		name = s.replaceAll(".xml", "");
	}
	
	public String getName(){
		return name;
	}
	
	public void setDuration(double d){
		duration = d;
	}
	
	public double getDuration(){
		return duration;
	}
	
	public void setTrack(int idx, boolean isEnabled, boolean isVisible, Color color, String name){
		
		Track track = new Track();
		
		track.setIndex(idx);
		track.setEnabled(isEnabled);
		track.setVisible(isVisible);
		track.setColor(color);
		track.setName(name);
		track.setLength(duration);
		
		if (idx == getTrackCount()){
			tracks.add(track);
		}else{
			tracks.set(idx, track);
			reassign(idx);
		}
	}
	
	public int getTrackCount(){
		return tracks.size();
	}
	
	public Track getTrack(int idx){
		
		return (Track)tracks.get(idx);
	}
	
	public void removeTrack(int idx){
		
		tracks.remove(idx);
		reassign(idx);
	}
	
	private void reassign(int from){
		
		for (int i = from; i < tracks.size(); i++){
			Track t = getTrack(i);
			if (t.getIndex() != i)
				t.setIndex(i);
		}
	}
	
	public synchronized double getChrono(){
		return chrono;
	}
	
	public synchronized void setChrono(double d){
		chrono = d;
		notifyAll();
	}
	
	public boolean isRunning(){
		return timer != null;
	}
	
	/** Launch the internal timer of project, send output states through
	 * the native library (and PCI card if enabled) and over UDP
	 */
	public void start(){
		
		System.out.println("\nProject \"" + name + "\" session started at " + new Date());
		
		if (this.isRunning()) stop();
		
		timer = new Timer(); // a cancelled Timer cannot be reused, a new one must be instantiated
		timer.scheduleAtFixedRate(new Process(), 0, TIMER_PERIOD);
	}
	
	/** Make a stop to the current timer, reset all outputs */
	public void stop(){
		
		reset();  // reset all outputs
		timer.cancel();
		timer = null;
		
		System.out.println("session stop at " + new Date());
	}
	
	/** Process used by main timer */
	class Process extends TimerTask {
		
		boolean[] status;
		
		public Process(){
			
			status = new boolean[getTrackCount()];
		}
		
		public synchronized void run(){
			
			boolean on;
			String time = Toolbar.TimeFormat.format(chrono);
			
			for (int i = 0; i < status.length; i++){
				Track track = getTrack(i);
				
				if (track.enable && (on = track.checkStatus(chrono)) != status[i]){
					
					status[i] = on;
					int value = on ? 1 : 0;
					
					// send informations through the native library
					if (isLIB){
						sendToSTDOutput(time, track.name, i, value);
						if (toPCI) sendToPCICard(i, value);
					}
					
					// send output state over UDP
					try {
						String out = i + "," + value;
						
						byte[] buf = out.getBytes();
						DatagramPacket pa = new DatagramPacket(buf, buf.length, InetAddress.getByName(""), PORT);
						
					    if (socket != null)
					    	socket.send(pa);
					}catch(IOException e){ System.out.println(e.getMessage()); }
				}
			}
			
			// stop timer when project ends
			setChrono(chrono + 1);
			if (chrono > duration)
				stop();
		}
	}
	
	/** Write a XML File */
	public void save(){
		
		XML xml = new XML();
		String f = (video == null) ? "" : video.getAbsolutePath();
		
		System.out.print("saving \"" + name + "\" ... ");
		
		xml.create(file);
		xml.writeln("<!-- DO NOT EDIT THIS FILE - it is machine generated -->");
		xml.write("<project name=\"" + XML.escape(getName()) + "\" ");
		xml.write("duration=\"" + duration + "\" ");
		xml.write("video=\"" + XML.escape(f) + "\"");
		xml.writeln(">");
		
		for (int i = 0; i < tracks.size(); i++){
			
			Track t = getTrack(i);
			Color c = t.color;
			double[] outputs = t.getOutputs();
			
			xml.writeln("\t<track id=\"" + t.index + "\">");
			xml.writeln("\t\t<name>" + XML.escape(t.name) + "</name>");
			xml.writeln("\t\t<enable>" + t.enable + "</enable>");
			xml.writeln("\t\t<visible>" + t.visible + "</visible>");
			xml.writeln("\t\t<color>" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "</color>");
			xml.write("\t\t<outputs>");
			for (int j = 0; j < outputs.length; j += 2){
				xml.write(outputs[j] + "," + outputs[j + 1]);
				if (j < outputs.length - 2) xml.write(",");
			}
			xml.writeln("</outputs>");
			xml.writeln("\t</track>");
		}
		xml.writeln("</project>");
		xml.close();
		
		System.out.println("ok");
	}
	
	/** reset all outputs over UDP */
	public static void reset(){
		
		try {
			System.out.print("reset outputs ... ");
			
			for (int i = 0; i < 24; i++){
				
				String out = i + "," + 0;
				byte[] buf = out.getBytes();
					
				DatagramPacket pa = new DatagramPacket(buf, buf.length, InetAddress.getByName(""), PORT);
				if (socket != null)
					socket.send(pa);
			}

			System.out.println("ok");
			
		}catch(IOException e){ System.out.print("failed! " + e.getMessage()); }
	}
}

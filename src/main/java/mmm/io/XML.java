package mmm.io;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/** XML.java writes a project file (UTF-8) and reads it back with the DOM parser */
public class XML {
	
	/*--------------*
	 * PROPERTIES
	 *--------------*/
	
	private PrintWriter out = null;
	private Element root = null;
	
	/*-----------*
	 * WRITING
	 *-----------*/
	
	public void create(File f){
		
		try {
			// Both the missing or unwritable file and the unknown charset arrive as IOException;
			// they are rethrown unchecked, so a failed save reaches the caller instead of leaving
			// out null.
			out = new PrintWriter(f, "UTF-8");
		}catch (IOException e){
			System.out.println(e.getMessage());
			throw new UncheckedIOException(e);
		}
	}
	
	public void write(String s){
		out.print(s);
	}
	
	public void writeln(String s){
		out.print(s + "\n");
	}
	
	public void close(){
		out.close();
	}
	
	/** the text with the characters that XML reserves written as entities */
	public static String escape(String s){
		// "&" must be replaced first, or the "&" of the entities added after would be escaped
		// again: "<" would become "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/*-----------*
	 * READING
	 *-----------*/
	
	public void open(File f) throws Exception {
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
	}
	
	public String getRootAttribut(String name){
		return root.getAttribute(name);
	}
	
	/** number of child nodes of the root, whitespace text included */
	public int getLength(){
		return root.getChildNodes().getLength();
	}
	
	public String getIDAttribut(int i, String name){
		// The cast throws ClassCastException when child i is a whitespace text node, which
		// getLength counts.
		return ((Element)root.getChildNodes().item(i)).getAttribute(name);
	}
	
	public String getTagValue(int i, String tag){
		// item(0) is null when the child has no such tag, so a missing tag throws
		// NullPointerException; the tag is searched among all descendants.
		return ((Element)root.getChildNodes().item(i)).getElementsByTagName(tag).item(0).getTextContent();
	}
	
	/** text of the tag split at the commas, empty when there is no text */
	public String[] getTagAsObject(int i, String tag){
		
		String s = getTagValue(i, tag);
		// "1,5,10,20" gives four strings; split drops trailing empty strings.
		return s.equals("") ? new String[0] : s.split(",");
	}
}

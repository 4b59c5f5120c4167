/*
 * Starts the application from the command line. It reads the version and title from the MMM.jar
 * manifest, then parses options with Getopt. File paths from option arguments and trailing
 * arguments go through checkFiles. Then it opens either one Player over all valid files, or one
 * Editor per file (an empty Editor if none remain).
 */
import gnu.getopt.Getopt;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import mmm.event.WindowManager;
import mmm.ui.Editor;
import mmm.ui.Player;

/** Application main class. By default start the editor. The "-p" mode allow to play saved files */
public class MMM {
	
	/*-------------------*
	 * STATIC PROPERTIES
	 *-------------------*/
	
	private static String version = "", title = "";
	/**
	 * A single static instance that is passed to every Editor that main creates.
	 */
	public static WindowManager wm = new WindowManager();
	
	/*---------------*
	 * STATIC METHOD
	 *---------------*/

	private static Vector checkFiles(Vector files){
		
		// Walks backward so removing an entry does not shift the indexes still to visit; kept
		// entries are replaced by File objects.
		for (int i = files.size() - 1; i >= 0 ; i--){
			File f = new File((String)files.get(i));
			try {
				if (!f.exists() || f.isDirectory()) {
					files.remove(i);
					System.out.println("invalid file path: " + f.getCanonicalFile());
				}else
					files.set(i, f);
			}catch (IOException e){}
		}
		
		return files;
	}
	
	private static void getJarAttributes(){
		
		try {
			// The jar is looked up relative to the working directory; on IOException, version and
			// title keep their empty defaults.
			JarFile jar = new JarFile("MMM.jar");
			Manifest man = jar.getManifest();
			Attributes attr = man.getMainAttributes();
			
			version = attr.getValue(Attributes.Name.SPECIFICATION_VERSION);
			title = attr.getValue(Attributes.Name.SPECIFICATION_TITLE);
		}catch(IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	private static void info(){
		
		System.out.println(
			  "\n// MMM v" + version
			+ "\n// " + title
			+ "\n" + "// source code available at "
			+ "http://project-site.example/project/" + "\n// (cc) some right reserved\n");
	}
	
	private static void usage() {
		
		String s = "usage: java -Djava.library.path=./lib -jar MMM.jar [-p|-e] files...\n"
			     + "\t-p\tplay mode, at least one file is required, pass it as an argument\n"
			     + "\t-e\teditor mode\n"
			     + "\t-v\tprint version\n"
			     + "\t-h\tprint help\n";
		System.out.println(s);
		System.exit(0);
	}
	
	/** The main entry point of application */
	public static void main(String[] args){
		
		// In "e::p:vh", -e takes an optional argument and -p requires one.
		Getopt g = new Getopt("Machine des Mots Mouvants", args, "e::p:vh");
		Vector files = new Vector();
		String mode = "editor";
		
		// arguments of manifest
		getJarAttributes();
		
		// usage() exits, so running with no arguments never opens an editor.
		if (args.length == 0)
			usage();
		
		int c;
		while ((c = g.getopt()) != -1){
			switch (c){
			case 'p':
				mode = "player";  // player mode
				String arg = g.getOptarg();
				if (arg != null) files.add(arg);
				break;
				
			case 'e':
				mode = "editor"; // editor mode
				arg = g.getOptarg();
				if (arg != null) files.add(arg);
				break;
				
			case 'v': // print MMM version
				System.out.println("Machine des Mots Mouvants (MMM) version : " + version);
				System.exit(0);
				
			// With no break, control falls into usage(), which prints and exits.
			case 'h':
				info();
				// passer a usage...
				
			case '?':
				usage();
			}
		}
		
		// Arguments left after option parsing are treated as files in either mode.
		for (int i = g.getOptind(); i < args.length; i++)
			files.add(args[i]);
		
		info();
		
		files = checkFiles(files);
		
		// play or edit saved files
		if (mode.equals("player") && files.size() != 0){
			// Player mode with no valid files opens nothing.
			new Player(files.toArray());
		}
		
		if (mode.equals("editor"))
			if (files.size() == 0)
				new Editor(wm);
			else
				for (int i = 0; i < files.size(); i++)
					try {
						// The cast relies on checkFiles having turned every kept path into a File.
						new Editor(wm, (File)files.get(i));
					}catch (IllegalArgumentException e){} // not loaded, as printed
	}
}

package mmm.io;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the project files: names ending in ".xml" */
public class XMLFilter implements FilenameFilter {
	
	public boolean accept(File dir, String name){
		return name.endsWith(".xml");
	}
}

package DisplayGUI;

import java.io.File;
import java.io.FileFilter;

/**
    Accepts the files whose name matches a regular expression
*/

public class isFileFilter implements FileFilter {
	private String regex;
	
	public isFileFilter(String regex) {
		this.regex = regex;
	}
	
	public boolean accept(File f) {
		// The whole name must match the expression; directories are rejected.
		return f.isFile() && f.getName().matches(regex);
	}
}

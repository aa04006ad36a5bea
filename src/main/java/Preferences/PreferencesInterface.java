/*
 * Keeps the user's preferences in a Properties object that mirrors one file, shared through a
 * single instance that getInstance replaces whenever the configured file path changes. getKey maps
 * each preference number to its property name, getDefault supplies a value under the temp
 * directory when the file has none, and getDescription gives the label shown for it. getPreference
 * reads a value and, for the two directory preferences, creates the directory as a side effect.
 * setPreference changes one value and rewrites the whole file at once, so the file and the
 * in-memory copy stay in step.
 */
package Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

//--------------------------------------------------------------------------------
/**
 * The user's SctGUI preferences, kept in a properties file: the file named by
 * the system property sct.preferences.file, by default ~/.SctGUI.preferences.
 * 3 = directory where upload files are written,
 * 4 = PostScript viewer command ("Not defined" until the user sets it),
 * 5 = directory for downloaded reports, images and plots.
 */
public class PreferencesInterface {
	//--------------------------------------------------------------------------------
	private static PreferencesInterface instance = null;
	
	/**
	 * Preference numbers accepted by getKey, getDescription and getDefault; any other int makes
	 * all three return null.
	 */
	public static final int UPLOADDIR = 3;
	public static final int PSVIEWER = 4;
	public static final int DOWNLOADDIR = 5;
	public static final String NOTDEFINED = "Not defined";
	
	/**
	 * Compared by getInstance with the freshly resolved path to decide whether the cached
	 * preferences still belong to the configured file.
	 */
	File preferencesFile;
	Properties preferences;
	
	//--------------------------------------------------------------------------------
	private PreferencesInterface(File f) {
		preferencesFile = f;
		preferences = new Properties();
		// A missing file gives empty preferences, so every lookup falls back to getDefault.
		if(f.exists()) {
			try {
				FileInputStream in = new FileInputStream(f);
				preferences.load(in);
				in.close();
			} catch (Exception ex) {
				// A read error is only logged; whatever keys were loaded before the failure are
				// kept.
				System.err.println("PreferencesInterface: cannot read "+f.getAbsolutePath()+": "+ex.toString());
			}
		}
	}
	
	//--------------------------------------------------------------------------------
	/**
	 * The preferences of the file the setting names now; read again when the setting
	 * names another file.
	 */
	public static synchronized PreferencesInterface getInstance() {
		// The path is resolved again on every call, so changing the system property at run time
		// makes the next call load the other file.
		File f = new File(System.getProperty("sct.preferences.file",
				new File(System.getProperty("user.home"), ".SctGUI.preferences").getPath()));
		// File.equals compares abstract paths, so a relative and an absolute name for the same
		// file count as different and cause a reload.
		if(instance == null || !instance.preferencesFile.equals(f)) instance = new PreferencesInterface(f);
		return(instance);
	}
	
	//--------------------------------------------------------------------------------
	public synchronized String getPreference(int n) {
		String key = getKey(n);
		if(key == null) return(null);
		// Unset keys take the default, e.g. the upload directory becomes
		// <tmpdir>/SctGUI-<user>/uploads.
		String value = preferences.getProperty(key, getDefault(n));
		// The viewer preference is a command, not a directory; it may also be the NOTDEFINED text.
		if(n != PSVIEWER) {
			File dir = new File(value);
			// If the directory cannot be created the error is only logged and the path is still
			// returned.
			if(!dir.isDirectory() && !dir.mkdirs()) {
				System.err.println("PreferencesInterface: cannot create directory "+value);
			}
		}
		return(value);
	}
	
	//--------------------------------------------------------------------------------
	/**
	 * Stores a preference and writes the preferences file at once.
	 */
	public synchronized void setPreference(int n, String value) throws Exception {
		// n must be one of the three constants: a null key makes Properties throw
		// NullPointerException.
		preferences.setProperty(getKey(n), value);
		// getAbsoluteFile is needed because a bare relative name has no parent, which would skip
		// creating the directory.
		File dir = preferencesFile.getAbsoluteFile().getParentFile();
		if(dir != null) dir.mkdirs();
		FileOutputStream out = new FileOutputStream(preferencesFile);
		preferences.store(out, "SctGUI preferences");
		out.close();
	}
	
	//--------------------------------------------------------------------------------
	public static String getDescription(int n) {
		switch(n) {
			case UPLOADDIR: return("Upload directory");
			case PSVIEWER: return("PostScript viewer");
			case DOWNLOADDIR: return("Directory for downloaded reports, images and plots");
			default: return(null);
		}
	}
	
	//--------------------------------------------------------------------------------
	static String getKey(int n) {
		switch(n) {
			case UPLOADDIR: return("UploadDirectory");
			case PSVIEWER: return("PostScriptViewer");
			case DOWNLOADDIR: return("DownloadDirectory");
			default: return(null);
		}
	}
	
	//--------------------------------------------------------------------------------
	static String getDefault(int n) {
		// Per-user base directory under java.io.tmpdir, shared by both directory defaults.
		String base = new File(System.getProperty("java.io.tmpdir"), "SctGUI-"+System.getProperty("user.name")).getPath();
		switch(n) {
			case UPLOADDIR: return(new File(base, "uploads").getPath());
			case PSVIEWER: return(NOTDEFINED);
			case DOWNLOADDIR: return(new File(base, "downloads").getPath());
			default: return(null);
		}
	}
}

//--------------------------------------------------------------------------------

/*
 * Keeps one colour scale per display parameter title, starting from the built-in table and
 * replaced by scales read from the file at construction or passed to updateScale. Each saved entry
 * is one tab-separated string: the flags, then a value, label and hex colour for each point.
 * toScale parses both that string and a built-in row, which starts with the title, so for a row it
 * starts one index later. getColorScale prefers a stored scale and otherwise builds a fresh
 * built-in one on each call; the lookup and update methods are synchronized on the shared instance
 * from getInstance.
 */
package DisplayGUI;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
    Holds the colour scale of each display parameter (by title): the built-in
    scale until it is changed; changes may be persisted in the file named by the
    system property sct.colorscale.file and are read back at the next start.
         
    @see ColorScaleChooser
*/

public class ColorScaleManager {
	
	/** built-in scales: title, flags (g gradient, l log), then value, label, colour of each point */
	private static final String[][] defaultScales = {
		{"None", "", "0", "No data", "c0c0c0"},
		{"Configured", "", "0", "Not configured", "a0a0a0", "1", "Configured", "00c000"},
		{"Progress", "", "0", "Waiting", "a0a0a0", "1", "Running", "ffff00", "2", "Done", "00c000", "3", "Aborted", "ff0000"},
		{"Result", "", "0", "Fail", "ff0000", "1", "Pass", "00c000"},
		{"Gain", "g", "40", "40 mV/fC", "0000ff", "55", "55 mV/fC", "00c000", "70", "70 mV/fC", "ff0000"},
		{"Noise", "g", "1000", "1000 ENC", "0000ff", "1500", "1500 ENC", "00c000", "2000", "2000 ENC", "ff0000"},
		{"Offset", "g", "0", "0 mV", "0000ff", "60", "60 mV", "00c000", "120", "120 mV", "ff0000"},
		{"Vt50", "g", "0", "0 mV", "0000ff", "150", "150 mV", "00c000", "300", "300 mV", "ff0000"},
		{"Fit status", "", "0", "Good fit", "00c000", "1", "Bad fit", "ff0000"},
		{"Channel state", "", "0", "Off", "a0a0a0", "1", "On", "00c000", "2", "Tripped", "ff0000"},
		{"Hybrid temperature", "g", "0", "0 C", "0000ff", "20", "20 C", "00c000", "40", "40 C", "ff0000"},
		{"Grade", "", "0", "GOOD", "00c000", "1", "PASS", "ffff00", "2", "FAIL", "ff0000"},
		{"Leakage current", "gl", "0.01", "10 nA", "0000ff", "1", "1 uA", "00c000", "100", "100 uA", "ff0000"},
		{"User value", "g", "0", "0", "0000ff", "1", "1", "ff0000"}};
	
	/**
	 * Created on the first call to getInstance.
	 */
	private static ColorScaleManager instance;
	/**
	 * Title to ColorScale, only for scales loaded from the file or given to updateScale; other
	 * titles fall back to the built-in table.
	 */
	private Hashtable	scales = new Hashtable();
	/**
	 * Title to encoded string for every entry loaded or saved, so saving one scale writes all the
	 * others back to the file as well.
	 */
	private Properties	persisted = new Properties();
	private File		scaleFile;
	
	public static synchronized ColorScaleManager getInstance() {
		if (instance == null) instance = new ColorScaleManager();
		return instance;
	}
	
	ColorScaleManager() {
		// Without the property the file is .SctGUI.colorscales in the user's home directory.
		scaleFile = new File(System.getProperty("sct.colorscale.file", System.getProperty("user.home") + "/.SctGUI.colorscales"));
		// With no file only the built-in scales are used.
		if (!scaleFile.exists()) return;
		try {
			FileInputStream in = new FileInputStream(scaleFile);
			persisted.load(in);
			in.close();
			for (Enumeration e = persisted.propertyNames(); e.hasMoreElements(); ) {
				String title = (String)e.nextElement();
				// The limit -1 keeps empty fields at the end, so each field stays in its place in
				// the triples; for example "g\t0\t0 mV\t0000ff" gives a gradient scale with one
				// point at 0 labelled "0 mV".
				scales.put(title, toScale(title, persisted.getProperty(title).split("\t", -1), 0));
			}
		} catch (Exception e) {
			// An error stops loading, but the scales already put before it are kept.
			System.err.println("Cannot read colour scales from " + scaleFile + ": " + e.toString());
		}
	}
	
	/** the current scale of a display parameter */
	public synchronized ColorScale getColorScale(String title) {
		ColorScale cs = (ColorScale)scales.get(title);
		// A built-in scale is a new object on each call, so changes to it last only once it is
		// passed to updateScale.
		return (cs != null) ? cs : getDefaultColorScale(title);
	}
	
	public synchronized void updateScale(ColorScale cs, boolean persist) {
		// Stored in memory even when not saved, so the change lasts until the program ends.
		scales.put(cs.getTitle(), cs);
		if (!persist) return;
		StringBuffer s = new StringBuffer((cs.isGradientPaint() ? "g" : "") + (cs.isLogScale() ? "l" : ""));
		for (int i = 0; i < cs.getNoPoints(); i++) {
			ColorScalePoint p = cs.getColorScalePoint(i);
			// Masking to 24 bits drops the alpha; toHexString drops leading zeros (0x0000ff
			// becomes "ff"), which parseInt with radix 16 still reads back.
			s.append("\t" + p.getValue() + "\t" + p.getData(1) + "\t" + Integer.toHexString(((Color)p.getData(2)).getRGB() & 0xffffff));
		}
		persisted.setProperty(cs.getTitle(), s.toString());
		try {
			FileOutputStream out = new FileOutputStream(scaleFile);
			// Rewrites the whole file from every entry in persisted.
			persisted.store(out, "SctGUI colour scales");
			out.close();
		} catch (Exception e) {
			// After a failed save the scale is still in use in memory.
			System.err.println("Cannot save colour scales to " + scaleFile + ": " + e.toString());
		}
	}
	
	/** the built-in scale of a display parameter */
	public ColorScale getDefaultColorScale(String title) {
		for (int i = 0; i < defaultScales.length; i++) {
			// Built-in rows keep the title at index 0, so their flags are at index 1.
			if (defaultScales[i][0].equals(title)) return toScale(title, defaultScales[i], 1);
		}
		// An unknown title gets the points of the last built-in row but keeps its own title.
		return toScale(title, defaultScales[defaultScales.length - 1], 1);
	}
	
	/** the scale of flags and points found in spec from index i on */
	private static ColorScale toScale(String title, String[] spec, int i) {
		// Flags are matched by character, so "gl" sets both gradient and log.
		ColorScale cs = new ColorScale(title, spec[i].indexOf('g') >= 0, spec[i].indexOf('l') >= 0);
		// A partial triple at the end is skipped; add keeps the points in order of value, and a
		// bad number throws to the caller.
		for (i++; i + 2 < spec.length; i += 3) {
			cs.add(new ColorScalePoint(Double.parseDouble(spec[i]), spec[i + 1], new Color(Integer.parseInt(spec[i + 2], 16))));
		}
		return cs;
	}
}

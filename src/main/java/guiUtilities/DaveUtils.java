/*
 * Static helpers for a Swing GUI: padding strings to a width, copying text files line by line,
 * reshaping timestamp strings into short dates, saving a table model as tab-delimited text,
 * correcting a current for temperature, and building HTML page fragments. The methods share no
 * state and can be called in any order. getHTMLHeader embeds getStyleSheet and opens the body
 * element, so a caller appends its content and then getHTMLFooter to close the page.
 */
package guiUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

/**
 * Utility class. Provides string padding, file copying, date formatting and HTML helpers.
 */
public class DaveUtils
{
	/**
	 * The sign of i chooses the side and its magnitude the target width: positive pads on the
	 * left, giving right alignment, and negative pads on the right. For example, padString("ab",
	 * 5) gives "   ab" and padString("ab", -5) gives "ab   ". A string already at least that long,
	 * including any string when i is 0, is returned unchanged and never truncated.
	 */
	public static String padString(String s, int i)
	{
		int u = i;
		if (u < 0) {
			u *= -1;
		}
		if (s.length() >= u) {
			return s;
		}

		StringBuffer x = new StringBuffer(s);

		int n = u - s.length();
		if (i > 0) {
			for (int a = 0; a < n; a++) {
				x.insert(0, " ");
			}
		} else {
			for (int a = 0; a < n; a++) {
				x.append(" ");
			}
		}

		return x.toString();
	}

	/**
	 * Same rule as the space-padding version, but pads with c, so padString("7", 3, '0') gives
	 * "007".
	 */
	public static String padString(String s, int i, char c)
	{
		int u = i;
		if (u < 0) {
			u *= -1;
		}
		if (s.length() >= u) {
			return s;
		}

		StringBuffer x = new StringBuffer(s);

		int n = u - s.length();
		if (i > 0) {
			for (int a = 0; a < n; a++) {
				x.insert(0, c);
			}
		} else {
			for (int a = 0; a < n; a++) {
				x.append(c);
			}
		}

		return x.toString();
	}

	/**
	 * Each line is written back followed by the platform line separator, so the copy uses the
	 * platform's line endings and always ends with a newline, even if the source did not.
	 */
	public static void copyFile(String fileName1, String fileName2) throws IOException
	{
		FileReader fr1 = new FileReader(fileName1);
		FileWriter fw1 = new FileWriter(fileName2);

		BufferedReader in = new BufferedReader(fr1);
		BufferedWriter out = new BufferedWriter(fw1);

		String s;
		while ((s = in.readLine()) != null) {
			out.write(s, 0, s.length());
			out.newLine();
		}

		in.close();
		out.close();
	}

	/**
	 * Expects an ISO-like "yyyy-MM-dd..." string of at least 12 characters and takes the day from
	 * positions 8-9, the month from 5-6 and the last two year digits from 2-3; "2004-03-15 10:22"
	 * becomes "15-MAR-04".
	 */
	public static String extractDate(String s)
	{
		String MONTHNAMES[] = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
		String monthName = "???";

		// Shorter input is returned unchanged, which also keeps the substring calls below in
		// range.
		if (s.length() < 12) {
			return s;
		}

		String day = s.substring(8, 10);
		String month = s.substring(5, 7);
		int m = 0;
		try {
			m = Integer.parseInt(month);
		} catch (Exception e) {
			// m stays 0, so a non-numeric month produces "???" in the result instead of an
			// exception.
			System.out.println("Cant extract monthname!!");
		}

		String year = s.substring(2, 4);

		if (m > 0 && m < 13) {
			monthName = MONTHNAMES[m - 1];
		}

		return day + "-" + monthName + "-" + year;
	}

	/**
	 * Same parsing as extractDate, but keeps the numeric month and the four-digit year:
	 * "2004-03-15 10:22" becomes "15/03/2004", and a bad month gives "15/???/2004".
	 */
	public static String extractSCTDAQDate(String s)
	{
		String MONTHNAMES[] = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
		String monthName = "???";

		if (s.length() < 12) {
			return s;
		}

		String day = s.substring(8, 10);
		String month = s.substring(5, 7);
		int m = 0;
		try {
			m = Integer.parseInt(month);
		} catch (Exception e) {
			System.out.println("Cant extract monthname!!");
		}

		String year = s.substring(0, 4);

		if (m > 0 && m < 13) {
			monthName = MONTHNAMES[m - 1];
		}

		return day + "/" + monthName + "/" + year;
	}

	/**
	 * Writes one tab-joined header line of column names, then one tab-joined line per row. Each
	 * cell must be a String or null; a null is written as the text "null". An IOException is
	 * reported on the console and rethrown to the caller.
	 */
	public static void writeTXT(File f, AbstractTableModel model) throws IOException
	{
		try {
			FileWriter fw1 = new FileWriter(f);
			BufferedWriter out = new BufferedWriter(fw1);

			int n1 = model.getRowCount();
			int n2 = model.getColumnCount();

			String s = "";
			for (int b = 0; b < n2; b++) {
				model.getColumnName(b);
				s = s + (b == 0 ? model.getColumnName(b) : "\t" + model.getColumnName(b));
			}

			out.write(s, 0, s.length());
			out.newLine();

			for (int j = 0; j < n1; j++) {
				String s2 = "";
				for (int a = 0; a < n2; a++) {
					String x = (String)model.getValueAt(j, a);
					s2 = s2 + (a == 0 ? x : "\t" + x);
				}

				out.write(s2, 0, s2.length());
				out.newLine();
			}

			out.close();
			System.out.println("Saved file tab-delimited text file "+f.getAbsolutePath());
		} catch (IOException ioException) {
			System.out.println("Error creating file "+f.getAbsolutePath());
			throw ioException;
		}
	}

	/**
	 * Corrects a measured current to its value at temperature 20 degC.
	 * 
	 * @return current temperature corrected to 20 degC
	 */
	public static double getCorrectedCurrent(double I, double Tcelsius)
	{
		double T = 273.0 + Tcelsius; // assume 20oC corresponds to 293K
		double Iexp = Math.exp(-7019.0 * (Tcelsius - 20.0) / 293.0 / T);
		return I * (Iexp * (293.0 / T) * (293.0 / T));
	}

	/**
	 * An alternative style block; getHTMLHeader embeds getStyleSheet, not this one.
	 */
	public static String getStyleSheet2()
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<STYLE TYPE=\"text/css\">\n");
		txt.append("<!--\n");
		txt.append("p {font-family: Geneva,Arial,sans-serif; font-size: 10pt }\n");
		txt.append("ul {font-family: Geneva,Arial,sans-serif; font-size: 10pt }\n");
		txt.append("li {font-family: Geneva,Arial,sans-serif; font-size: 10pt }\n");
		txt.append("dd {font-family: Geneva,Arial,sans-serif; font-size: 10pt }\n");
		txt.append("table {font-family: Geneva,Arial,sans-serif; font-size: 10pt }\n");
		txt.append("td {font-family: Geneva,Arial,sans-serif; font-size: 10pt }\n");
		txt.append("td.bold {font-family: Geneva,Arial,sans-serif; font-size: 10pt; font-weight: bold }\n");
		txt.append("h1 {font-family: Arial, sans-serif; font-size: 16pt ; color: navy }\n");
		txt.append("h2 {font-family: Arial, sans-serif; font-size: 14pt ; color: navy }\n");
		txt.append("h3 {font-family: Arial, sans-serif; font-size: 12pt ; color: navy }\n");
		txt.append("b {font-family: Arial, sans-serif; font-size: 10pt; font-weight: bold}\n");
		txt.append(".bold {font-weight: bold}\n");
		txt.append(".boldred {font-weight: bold; color: red }\n");
		txt.append(".boldgreen {font-weight: bold; color: green}\n");
		txt.append(".boldpurple {font-weight: bold; color: purple }\n");
		txt.append("-->\n");
		txt.append("</STYLE>\n");
		return txt.toString();
	}
	
	/**
	 * Creates a string for the embedded cascading stylesheet used by the HTML header.
	 * @return string of the style elements
	 */
	public static String getStyleSheet()
	{
		StringBuffer txt = new StringBuffer();
		txt.append("<STYLE TYPE=\"text/css\">\n");
		txt.append("<!--\n");
		txt.append("FONT\t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("TD\t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("BODY\t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("P\t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("DIV\t\t{FONT-FAMILY: Tahoma, VerdanaHelvetica; FONT-SIZE: 10pt}\n");
		txt.append("INPUT\t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("TEXTAREA\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("FORM \t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("SELECT\t\t{FONT-FAMILY: Tahoma, Verdana, Helvetica; FONT-SIZE: 10pt}\n");
		txt.append("A:link          {BACKGROUND: none; COLOR: #215DC6; FONT-SIZE: 10pt; FONT-FAMILY: Tahoma, Verdana, Helvetica; TEXT-DECORATION: none}\n");
		txt.append("A:active        {BACKGROUND: none; COLOR: #215DC6; FONT-SIZE: 10pt; FONT-FAMILY: Tahoma, Verdana, Helvetica; TEXT-DECORATION: underline}\n");
		txt.append("A:visited       {BACKGROUND: none; COLOR: #215DC6; FONT-SIZE: 10pt; FONT-FAMILY: Tahoma, Verdana, Helvetica; TEXT-DECORATION: none}\n");
		txt.append("A:hover         {BACKGROUND: #215DC6; COLOR: #FFFFFF; FONT-SIZE: 10pt; FONT-FAMILY: Tahoma, Verdana, Helvetica; TEXT-DECORATION: none}\n");
		txt.append("-->\n");
		txt.append("</STYLE>\n");
		return txt.toString();
	}

	/**
	 * The title is inserted as-is into both the title element and the h2 heading, so any markup
	 * characters in it are read as HTML.
	 */
	public static String getHTMLHeader(String title)
	{
		StringBuffer txt = new StringBuffer("<html><head>");
		txt.append(getStyleSheet());
		txt.append("<title>" + title + "</title>");
		txt.append("</head><body>\n");
		txt.append("<h2>" + title + "</h2>\n");
		return txt.toString();
	}

	public static String getHTMLFooter()
	{
		return "</body></html>";
	}

	public static String getTodaysDate()
	{
		Date now = new Date();

		// The British short style yields day/month/two-digit year, for example "15/03/04".
		String s = DateFormat.getDateInstance(DateFormat.SHORT, new java.util.Locale("en", "GB")).format(now);

		// try to fix 2 digit years
		Matcher mat1 = Pattern.compile("(\\d+/\\d+/)(\\d\\d)").matcher(s);
		// Only a trailing two-digit year matches, and it gets "20" prefixed, so "15/03/04" becomes
		// "15/03/2004". A four-digit year fails the match and is left alone.
		if (mat1.matches()) {
			s = s.substring(mat1.start(1), mat1.end(1)) + "20" + s.substring(mat1.start(2), mat1.end(2));
		}

		return s;
	}

	public static String getCurrentTime()
	{
		try {
			Date now = new Date();
			// British medium time gives 24-hour hours:minutes:seconds. Any failure returns
			// "Unknown" instead of throwing.
			return DateFormat.getTimeInstance(DateFormat.MEDIUM, new java.util.Locale("en", "GB")).format(now);
		} catch (Exception e) {
			return "Unknown";
		}
	}
}

/*
 * Builds the HTML reports for tests inserted into a database started before each test, and checks
 * them by substring. setUp writes a preferences file naming a download directory inside a JUnit
 * temporary folder and points the sct.preferences.file property at it, so image data in reports
 * lands there and can be read back. tests, chipRow and chipCols insert rows, testReport and
 * sensorReport join the section builders in a fixed order, and has asserts each fragment. Per-chip
 * column names come from chipDBnames and the SCTDBInfo parameter arrays, so the inserts follow
 * whatever those arrays hold.
 */
package ZenveRio;

import static ZenveRio.HTMLReportUtilities.*;
import static ZenveRio.SCTDBInfo.*;
import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import guiUtilities.DaveUtils;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The SCTDAQ test report, the SCTDAQ test list and the sensor report. */
class HTMLReportUtilitiesTest {
	/**
	 * M is the module serial used for the SCTDAQ reports, and S1 and S2 are sensor serials used
	 * for the sensor report.
	 */
	static final String M = "20220170200001", S1 = "20220040200101", S2 = "20220040200102";
	/**
	 * JUnit supplies a new empty directory for each test, so the downloaded images of one test
	 * cannot satisfy another test's read.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		SctdbTestDatabase.start();
		// The file holds a single DownloadDirectory line pointing at dl inside the temporary
		// folder, where the image files are later read from.
		Path prefs = dir.resolve("prefs");
		Files.writeString(prefs, "DownloadDirectory=" + dir.resolve("dl") + "\n");
		// The property is set before any report is built, since the image sections write into the
		// directory it names.
		System.setProperty("sct.preferences.file", prefs.toString());
	}

	/** Inserts tests: number, serial, name, date, location, pass, problem. */
	static void tests(Object... t) throws Exception {
		// Arguments come in groups of seven per test, and run_no is always 1-1. Dates are passed
		// whole, and a location containing an apostrophe must arrive already doubled, as in the
		// King''s College call.
		for (int i = 0; i < t.length; i += 7)
			run(String.format("INSERT INTO tests(test_no,ser_no,test_name,test_date,locn_name,run_no,pass,problem) "
				+ "VALUES (%s,%s,'%s','%s','%s','1-1','%s','%s')", t[i], t[i + 1], t[i + 2], t[i + 3], t[i + 4], t[i + 5], t[i + 6]));
	}

	/** Inserts a row of per-chip values into the result table of test type t: value(h, chip). */
	static void chipRow(int t, int testNo, String extraCols, String extraVals, java.util.function.BiFunction<Integer, Integer, Object> value)
		throws Exception {
		// Columns are test_no and extraCols, then one column per parameter and chip named chip
		// name plus parameter name. extraVals must therefore start with a comma and hold one value
		// per extra column.
		StringBuilder c = new StringBuilder("test_no" + extraCols), v = new StringBuilder(testNo + extraVals);
		// With value (h, j) -> 10*h + j, parameter 1 of chip 3 stores 13. The expected rows are
		// rebuilt with the same formula.
		for (int h = 0; h < DBChipParameterNames[t].length; h++)
			for (int j = 0; j < 12; j++) {
				c.append(",").append(chipDBnames[j]).append(DBChipParameterNames[t][h]);
				v.append(",").append(value.apply(h, j));
			}
		run("INSERT INTO " + sctdaqDBTableNames[t] + "(" + c + ") VALUES (" + v + ")");
	}

	/** Only the given per-chip columns of type t's table: value(chip). */
	static void chipCols(int t, int testNo, String param, String extraCols, String extraVals,
		java.util.function.IntFunction<Object> value) throws Exception {
		// Uses the same naming as chipRow but for one parameter only, so the table's other
		// per-chip columns are left out of the insert.
		StringBuilder c = new StringBuilder("test_no" + extraCols), v = new StringBuilder(testNo + extraVals);
		for (int j = 0; j < 12; j++) {
			c.append(",").append(chipDBnames[j]).append(param);
			v.append(",").append(value.apply(j));
		}
		run("INSERT INTO " + sctdaqDBTableNames[t] + "(" + c + ") VALUES (" + v + ")");
	}

	/**
	 * The message is built only on failure and shows the missing fragment together with the whole
	 * HTML.
	 */
	static void has(String html, String... parts) {
		for (String p : parts)
			assertTrue(html.contains(p), () -> "missing: " + p + "\nin:\n" + html);
	}

	/** The report of one test, as ReportDownloader type 5 puts it together (null: no such test). */
	static String testReport(String n) throws Exception {
		// A test number with no tests row gives null. Otherwise the test index chooses the
		// per-type data section, and the sections are joined in report order.
		SctDaqTestInfo info = getHTMLTestInfo(n);
		if (info == null) return null;
		return info.getInfoString() + getHTMLCommentsTable(n) + getHTMLDAQTable(n) + getHTMLDCSTable(n) + getHTMLScanTable(n)
			+ getSCTDAQHTMLTestData(n, info.getTestIndex()) + getHTMLDefectTable(n) + getHTMLPlotTable(n) + getImageHTMLTable(n);
	}

	/** The sensor report, as ReportDownloader type 4 puts it together. */
	static String sensorReport(String... sn) throws Exception {
		// The sensor section builders take a Vector of serials, so the varargs are wrapped once
		// and shared by all five of them.
		Vector<String> v = new Vector<>(List.of(sn));
		return getSensorMfrHTMLTable(v) + getSensorIVHTMLTable(v) + getSensorDepletionHTMLTable(v) + getSensorDefectHTMLTable(v)
			+ getSensorVisualTestHTMLTable(v);
	}

	@Test
	void singleTestReport() throws Exception {
		// Test 101 is a HybTrim test with rows in every side table, so each report section has
		// content.
		tests(101, M, "HybTrim", "2005-01-01 00:00:00", "RAL", "YES", "NO");
		run("INSERT INTO test_cmnts VALUES (101,'Trim ok'),(101,'Second look')",
			"INSERT INTO sct_tstdaqinfo VALUES (101,'pcral1','3.42','Module','12:34:56')",
			"INSERT INTO sct_tstdcsinfo VALUES (101,25.5,20.1,150,1.2,3.5,0.9,4,0.6,42)",
			"INSERT INTO sct_tstscaninfo(test_no,point_type,n_points,point_0,point_1,point_2) VALUES (101,'TRIM',3,0,1,2)",
			"INSERT INTO defects VALUES (101,'TR_NOTRIM',20,23),(101,'TR_RANGE',7,7)",
			"INSERT INTO web_links VALUES (101,'Trim plot','http://files.example/plots/trim101.ps'),"
				+ "(101,'Summary','http://files.example/atlassct/cgibin/getfile.pl?file=s101')",
			"INSERT INTO test_images VALUES (101,'Hybrid photo','hyb101.png','\\x48656c6c6f'),(101,'Bonds','bonds101.png','\\x4279')");
		// Type 6 takes three run-setting columns, shown as Charge=1 Type=2 Algorithm=0, followed
		// by per-chip values 10*h + j.
		chipRow(6, 101, ",tr_charge,tr_type,tr_algorithm", ",1,2,0", (h, j) -> 10 * h + j);
		String r = testReport("101");
		// Defects are listed by first channel, 7 before 20, whatever the insert order, and a
		// one-channel range shows one number. A getfile.pl link gets the module serial appended,
		// while other links go through Type6&ref.
		has(r, sctdaqNormalTestNames[6] + " test of " + M + " on 01-JAN-05 at RAL",
			"<h3>Comments</h3>\nTrim ok<br>\nSecond look<br>\n",
			"<tr><td valign=top align=left>pcral1</td><td valign=top align=left>3.42</td><td valign=top align=left>Module</td>"
				+ "<td valign=top align=left>12:34:56</td></tr>",
			"<tr><td>25.5</td><td>20.1</td><td>150</td><td>1.2</td><td>3.5</td><td>0.9</td><td>4</td><td>0.6</td><td>42</td></tr>",
			"<td valign=top align=left>TRIM</td><td valign=top align=left>3</td><td valign=top align=left>0,1,2</tr>",
			"Charge=1 Type=2 Algorithm=0",
			"<tr><td><b>Parameter</b></td><td><b>F0</b></td>", "<td><b>B5</b></td></tr>",
			"<tr><td>7</td><td>TR_RANGE</td></tr>\n<tr><td>20-23</td><td>TR_NOTRIM</td></tr>",
			"<a href=Type6&ref=http://files.example/plots/trim101.ps>http://files.example/plots/trim101.ps</a>",
			"<a href=http://files.example/atlassct/cgibin/getfile.pl?file=s101&module=" + M + ">",
			"<p>Hybrid photo:\n<p><img src=hyb101.png>", "<p>Bonds:\n<p><img src=bonds101.png>");
		// Each of the four trim parameters gives a row of twelve chip values, for example 30..41
		// for h = 3.
		for (int h = 0; h < 4; h++) {
			StringBuilder row = new StringBuilder("<tr><td>" + fullTestParameterNames[6][h] + "</td>");
			for (int j = 0; j < 12; j++) row.append("<td>").append(10 * h + j).append("</td>");
			has(r, row + "</tr>");
		}
		// The image data of each test_images row is written to the download directory under that
		// row's file name.
		assertEquals("Hello", Files.readString(dir.resolve("dl/hyb101.png")));
		assertEquals("By", Files.readString(dir.resolve("dl/bonds101.png")));

		// a test number with no data, and a test that is not an SCTDAQ test
		assertNull(testReport("999"));
		// For a test number with no rows, each section builder returns its own no-data message
		// instead of an empty table.
		has(getHTMLCommentsTable("999") + getHTMLDAQTable("999") + getHTMLDCSTable("999") + getHTMLScanTable("999")
			+ getHTMLDefectTable("999") + getHTMLPlotTable("999") + getImageHTMLTable("999"), "No comments found",
			"No DAQ information available", "No DCS information available", "No scan information for this test type.",
			"No defects found", "No Plots available.", "None uploaded.");
		// A test that is not an SCTDAQ test still gets info, but its index is -1, so the data
		// section reports an unknown type.
		tests(102, M, "Visual_Inspection", "2005-01-02 10:00:00", "RAL", "YES", "NO");
		SctDaqTestInfo info = getHTMLTestInfo("102");
		assertEquals(-1, info.getTestIndex());
		assertEquals("Visual_Inspection test of " + M + " on 02-JAN-05 at RAL", info.getInfoString());
		has(getSCTDAQHTMLTestData("102", -1), "Unknown test type");
		// Asking for type 7's data of test 101 finds no row in that type's table.
		has(getSCTDAQHTMLTestData("101", 7), "No test data found");
	}

	@Test
	void testDataOfEachTestType() throws Exception {
		// One test per SCTDAQ type is numbered 200+t. Types 0, 1, 10 and 11 have table layouts of
		// their own, and the other types go through chipRow.
		for (int t = 0; t < sctdaqDBTestNames.length; t++) {
			int n = 200 + t;
			tests(n, M, sctdaqDBTestNames[t], "2005-02-01 00:00:00", "RAL", "YES", "NO");
			if (t == 0) run("INSERT INTO " + sctdaqDBTableNames[t] + " VALUES (" + n + ",1,2,3,4)");
			else if (t == 1) run("INSERT INTO " + sctdaqDBTableNames[t] + " VALUES (" + n + ")");
			else if (t == 10) run("INSERT INTO " + sctdaqDBTableNames[t] + " VALUES (" + n + ",1,2,3,4,5,6,7,8,9,10,11,12)");
			else if (t == 11) run("INSERT INTO " + sctdaqDBTableNames[t] + "(test_no,i_leak_150,i_leak_350) VALUES (" + n + ",0.5,0.9)");
			else chipRow(t, n, "", "", (h, j) -> 10 * h + j);
			SctDaqTestInfo info = getHTMLTestInfo("" + n);
			assertEquals(t, info.getTestIndex());
			assertTrue(info.getInfoString().startsWith(sctdaqNormalTestNames[t] + " test of " + M));
			String d = getSCTDAQHTMLTestData("" + n, t);
			// Types 0 and 1 show a fixed message even though a row was inserted.
			if (t <= 1) {
				has(d, "No test data available for this test type.");
				continue;
			}
			// Type 10 shows its twelve values in one Duration row, and type 11 shows the two
			// leakage currents.
			if (t == 10) has(d, "<td><b>Duration</b></td>", "<tr><td>1</td><td>2</td><td>3</td><td>4</td><td>5</td><td>6</td>"
				+ "<td>7</td><td>8</td><td>9</td><td>10</td><td>11</td><td>12</td></tr>");
			if (t == 11) has(d, "<td><b>I @ 150V</b></td>", "<tr><td>0.5</td><td>0.9</td></tr>");
			for (int h = 0; h < DBChipParameterNames[t].length; h++) {
				// Type 8 parameters 1 and 2 are printed in scientific notation, so they are
				// checked separately below: 10 becomes 1E1 and 11 becomes 1.1E1.
				if (t == 8 && h > 0 && h < 3) continue;
				StringBuilder row = new StringBuilder("<tr><td>" + fullTestParameterNames[t][h] + "</td>");
				for (int j = 0; j < 12; j++) row.append("<td>").append(10 * h + j).append("</td>");
				has(d, row + "</tr>");
			}
			if (t == 8) // occupancies in scientific notation
				has(d, "<tr><td>" + fullTestParameterNames[8][1] + "</td><td>1E1</td><td>1.1E1</td>",
					"<tr><td>" + fullTestParameterNames[8][2] + "</td><td>2E1</td><td>2.1E1</td>");
		}
	}

	@Test
	void sctdaqTestList() throws Exception {
		// w is the day of the five warm tests. c is the later day, whose single test 311 has
		// negative T0 values.
		String w = "2005-01-01 00:00:00", c = "2005-01-05 00:00:00";
		tests(301, M, "HybTrim", w, "RAL", "YES", "NO", 302, M, "HybDelay", w, "RAL", "YES", "NO",
			303, M, "HybRC", w, "RAL", "NO", "NO", 304, M, "HybNoise", w, "RAL", "YES", "YES",
			305, M, "HybTWalk", w, "RAL", "YES", "NO", 311, M, "HybRC", c, "RAL", "YES", "NO");
		run("INSERT INTO sct_tstdcsinfo(test_no,t0,t1) VALUES (301,26,24),(302,26,24),(303,26,24),(304,26,24),(305,26,24),(311,-7,-9)",
			"INSERT INTO defects VALUES (301,'TR_RANGE',10,14),(303,'DEAD',11,11),(303,'STUCK',40,43),(304,'NOISY',40,40),(311,'DEAD',100,100)",
			"INSERT INTO test_rawdata(test_no,filename) VALUES (303,'rc.zip'),(301,'trim.dat'),(305,'tw.dat')",
			"INSERT INTO web_links VALUES (303,'RC plot','http://files.example/rc303.ps.gz'),"
				+ "(305,'TW page','http://files.example/atlassct/cgibin/getfile.pl?file=tw305')");
		// tr_type is 1, and this test's summary row starts with Range 1. Chips 0 and 5 hold trim
		// values 127 and 126 and the rest hold 128.
		chipCols(6, 301, "TR_NTRIM", ",tr_type", ",1", j -> j == 0 ? 127 : j == 5 ? 126 : 128);
		// Per-chip delays 20..31 give Delay from 20 to 31.
		chipCols(4, 302, "DELAY", "", "", j -> 20 + j);
		// Test 303 gets gains 50.0..55.5 and ENC 1400..1510 across the chips. Test 311 gets a flat
		// 40 and 1300, so its ranges start and end at the same number.
		StringBuilder cols = new StringBuilder("test_no"), v303 = new StringBuilder("303"), v311 = new StringBuilder("311");
		for (int j = 0; j < 12; j++) {
			cols.append(",").append(chipDBnames[j]).append("RC_MN_GAIN,").append(chipDBnames[j]).append("RC_MN_ENC");
			v303.append(",").append(50 + 0.5 * j).append(",").append(1400 + 10 * j);
			v311.append(",40,1300");
		}
		run("INSERT INTO sct_tsthybrc(" + cols + ") VALUES (" + v303 + "),(" + v311 + ")");
		cols = new StringBuilder("test_no");
		StringBuilder v = new StringBuilder("304");
		for (int j = 0; j < 12; j++) {
			cols.append(",").append(chipDBnames[j]).append("NO_MN_OCC,").append(chipDBnames[j]).append("NO_NSE");
			// Chip 3 holds the only high occupancy, 2E-4, and the other chips hold 1.5E-5. The
			// summary prints the lowest and highest in that notation.
			v.append(",").append(j == 3 ? "2E-4" : "1.5E-5").append(",").append(1500 + j);
		}
		run("INSERT INTO sct_tsthybnoise(" + cols + ") VALUES (" + v + ")");
		// Every chip has 10.5 except chip 11 with 12.25, giving the range 10.5 to 12.25 ns.
		chipCols(9, 305, "TW", "", "", j -> j == 11 ? 12.25 : 10.5);

		// The key M__ with nothing after it asks for every test of M. Removing the cell attributes
		// lets the expected fragments be written compactly.
		String all = getHTMLModuleSummaryData(M + "__").replace(" valign=top align=left", "");
		String td = "</td><td>", warm = td + "01-JAN-05" + td + "RAL" + td;
		// Non-trim channels are 11, 40-43 and 100, which makes 6, and trim channels are 10-14,
		// which makes 5. Channel 11 is in both, so any defect gives 6 + 5 - 1 = 10. The longest
		// runs are 40-43 (4) and 10-14 (5). The raw-data link label depends on the type:
		// Trim/Mask, RC or Raw Data.
		has(all, "Range 1" + warm + "<font color=green>Pass</font>" + td + "26" + td + "24" + td
				+ "3 channels masked<br><b>5 defect(s)</b>" + td + "<a href=\"Type5&ref=301__6\">Test Report</a>" + td
				+ "<a href=Type7&ref=301>Trim/Mask</a>" + td + "</td></tr>",
			"<tr><td>StrobeDelay" + warm + "<font color=green>Pass</font>" + td + "26" + td + "24" + td
				+ "Delay from 20 to 31<br>No defects",
			"<tr><td>ResponseCurve" + warm + "<font color=red>FAIL</font>" + td + "26" + td + "24" + td
				+ "Gain from 50.0 to 55.5mV/fC<br>Noise from 1400 to 1510 ENC<br><b>5 defect(s)</b>" + td
				+ "<a href=\"Type5&ref=303__7\">Test Report</a>" + td + "<a href=Type7&ref=303>RC</a>" + td
				+ "<a href=Type6&ref=http://files.example/rc303.ps.gz>RC plot</a></td></tr>",
			"<tr><td>NoiseOccupancy" + warm + "Problem" + td + "26" + td + "24" + td
				+ "Occupancy at 1fC from 1.5E-5 to 2E-4<br>Estimated ENC from 1500 to 1511 ENC<br><b>1 defect(s)</b>",
			"<tr><td>TimeWalk" + warm + "<font color=green>Pass</font>" + td + "26" + td + "24" + td
				+ "Timewalk from 10.5 to 12.25 ns<br>No defects" + td + "<a href=\"Type5&ref=305__9\">Test Report</a>" + td
				+ "<a href=Type7&ref=305>Raw Data</a>" + td
				+ "<a href=http://files.example/atlassct/cgibin/getfile.pl?file=tw305&module=" + M + ">TW page</a></td></tr>",
			"<tr><td>ResponseCurve" + td + "05-JAN-05" + td + "RAL" + td + "<font color=green>Pass</font>" + td + "-7" + td + "-9" + td
				+ "Gain from 40.0 to 40.0mV/fC<br>Noise from 1300 to 1300 ENC<br><b>1 defect(s)</b>",
			"Channels with any defect(s)</td><td align=left>10<",
			"Channels with non-trim defect(s)</td><td align=left>6<",
			"Channels with trim defect(s)</td><td align=left>5<",
			"Channels with non-trim and trim defect(s)</td><td align=left>1<",
			"Max consecutive bad channels (non-trim defects only)</td><td align=left>4<",
			"Max consecutive bad channels (any defect)</td><td align=left>5<",
			"<tr><td align=left>11</td><td align=left>DEAD (ResponseCurve at RAL on 01-JAN-05)</td></tr>"
				+ "<tr><td align=left>40-43</td><td align=left>STUCK (ResponseCurve at RAL on 01-JAN-05)</td></tr>"
				+ "<tr><td align=left>40</td><td align=left>NOISY (NoiseOccupancy at RAL on 01-JAN-05)</td></tr>"
				+ "<tr><td align=left>100</td><td align=left>DEAD (ResponseCurve at RAL on 05-JAN-05)</td></tr></table>",
			"<b>Trim Defects</b><table", "<tr><td align=left>10-14</td><td align=left>TR_RANGE (");
		// Six tests get a Test Report link: the five warm tests and cold test 311.
		assertEquals(6, all.split("Test Report").length - 1);

		// one characterisation: the warm tests of that day, then the cold ones of the other day
		String wr = getHTMLModuleSummaryData(M + "__RAL__01-JAN-05__Warm");
		assertEquals(5, wr.split("Test Report").length - 1);
		has(wr, "Channels with any defect(s)</td><td align=left>9<");
		assertFalse(wr.contains("05-JAN-05"));
		// The Cold key on 05-JAN-05 keeps only test 311.
		String cr = getHTMLModuleSummaryData(M + "__RAL__05-JAN-05__Cold").replace(" valign=top align=left", "");
		assertEquals(1, cr.split("Test Report").length - 1);
		has(cr, "<a href=\"Type5&ref=311__7\">", "<br>No defective channels");
		// A day with no warm tests and a serial with no tests at all give the same message.
		has(getHTMLModuleSummaryData(M + "__RAL__05-JAN-05__Warm"), "<p>No tests found for " + M);
		has(getHTMLModuleSummaryData("20220170209999"), "<p>No tests found for 20220170209999");
		// a characterisation at a location with an apostrophe
		tests(312, M, "HybDelay", "2005-01-07 00:00:00", "King''s College", "YES", "NO");
		run("INSERT INTO sct_tstdcsinfo(test_no,t0,t1) VALUES (312,-7,-9)");
		has(getHTMLModuleSummaryData(M + "__King's College__07-JAN-05__Cold"), "<a href=\"Type5&ref=312__");
	}

	@Test
	void sensorReport() throws Exception {
		// Both sensors have manufacturer sheets, followed by IV, depletion, defect and visual
		// tests at Cambridge.
		tests(401, S1, "DetMfrSheet", "2004-06-30 10:00:00", "Hamamatsu", "YES", "NO",
			402, S2, "DetMfrSheet", "2004-06-30 11:00:00", "Hamamatsu", "YES", "NO",
			403, S1, "DetIVscan", "2004-08-02 09:00:00", "Cambridge", "NO", "NO",
			404, S2, "DetVDep", "2004-08-03 09:00:00", "Cambridge", "YES", "NO",
			405, S1, "DetDefect", "2004-08-04 09:00:00", "Cambridge", "YES", "NO",
			406, S2, "Visual_Inspection", "2004-08-05 09:00:00", "Cambridge", "YES", "YES");
		run("INSERT INTO tstdetmfrs VALUES (401,'<111>','Hamamatsu',285,0.5,0.8,21,70),(402,'<100>','Hamamatsu',290,0.6,1.1,22,65)",
			"INSERT INTO tstdetivs VALUES (403,20,1.5,3.2)", "INSERT INTO tstdetopts VALUES (404,68)",
			"INSERT INTO test_cmnts VALUES (403,'Breakdown at 300V'),(406,'Chipped edge')",
			"INSERT INTO defects VALUES (405,'Pinhole',5,5),(405,'Short',10,12),(405,'Scratch',20,20),(401,'Implant-Open',100,100)",
			"INSERT INTO test_images VALUES (406,'Edge','edge406.png','\\x4564'),(406,'Corner','corner406.png','\\x436f')");
		// A defect row gives the channel total, then one cell per reported kind holding its count
		// and its channels, with Short at 10-12 expanded to 10,11,12.
		String r = sensorReport(S1, S2), td = "</td><td>";
		has(r, "<tr><td>" + S1 + td + "<111>" + td + "Hamamatsu" + td + "285</td></tr>",
			"<tr><td>" + S2 + td + "<100>" + td + "Hamamatsu" + td + "290</td></tr>",
			// IV: manufacturer's values, then the IV test of S1
			"<td>" + S1 + td + "Hamamatsu" + td + "30-JUN-04" + td + "0.5" + td + "0.8" + td + "21" + td + "Pass" + td + "None.</td>",
			"<td>" + S1 + td + "<font color=green>Cambridge</font>" + td + "02-AUG-04" + td + "1.5" + td + "3.2" + td + "20" + td
				+ "<font color=red>FAIL</font></td><td nowrap><font color=red>Breakdown at 300V</font></td>",
			// depletion
			"<td>" + S2 + td + "Hamamatsu" + td + "30-JUN-04" + td + "65" + td + "Pass" + td + "None.</td>",
			"<td>" + S2 + td + "<font color=green>Cambridge</font>" + td + "03-AUG-04" + td + "68" + td + "Pass"
				+ "</td><td nowrap>None.</td>",
			// defects of the manufacturer's sheet and of the defect test
			"<td>" + S1 + td + "Hamamatsu" + td + "30-JUN-04" + td + "1</td><td nowrap>0</td><td nowrap>0</td><td nowrap>0</td>"
				+ "<td nowrap>0</td><td nowrap>1 (100)</td><td nowrap>0</td><td nowrap>0</td></tr>",
			"<td>" + S1 + td + "<font color=green>Cambridge</font>" + td + "04-AUG-04" + td + "4</td><td nowrap>1 (5)</td>"
				+ "<td nowrap>0</td><td nowrap>3 (10,11,12)</td><td nowrap>0</td><td nowrap>0</td><td nowrap>0</td><td nowrap>0</td></tr>",
			"<td>" + S2 + td + "Hamamatsu" + td + "30-JUN-04" + td + "0</td>",
			// visual inspection with its two images
			"<td>" + S2 + td + "<font color=green>Cambridge</font>" + td + "05-AUG-04" + td + "<font color=red>PROBLEM</font>"
				+ "</td><td nowrap>Chipped edge</td><td nowrap>Edge</td></tr>\n<tr><td>" + S2
				+ "</td><td></td><td></td><td></td><td></td><td nowrap>Corner</td></tr>",
			"<h3>Image List:</h3>\n\n<p>Edge:\n<p><img src=edge406.png>\n<p>Corner:\n<p><img src=corner406.png>");
		// Scratch has no column among the reported kinds, so test 405 totals 4 (Pinhole 1 plus
		// Short 3) and the name is never printed.
		assertFalse(r.contains("Scratch"));
		// Both images of the visual test are written to the download directory, just as the module
		// report's images are.
		assertEquals("Ed", Files.readString(dir.resolve("dl/edge406.png")));
		assertEquals("Co", Files.readString(dir.resolve("dl/corner406.png")));

		// a serial number with no sensor data
		String none = sensorReport("20220040209999");
		has(none, "Properties</h3>\n<p>No data available", "IV Data</h3>\n<p>No data available",
			"Voltages</h3>\n<p>No data available", "Summary</h3>\nNo data available...", "Results</h3>\nNo data available ...");
	}
}

/*
 * Builds barrel and end-cap modules row by row in the test database, then checks three things
 * against exact expected fragments: the HTML module summary report, the raw-data and
 * calibration-factor handling of GeneralUtilities, and the end-cap metrology tables of
 * EndCapUtilities. setUp empties every table through SctdbTestDatabase.start, so the insert
 * helpers only make sense after it. The helpers chain: hybrid and sensor build on item, assm and
 * tests, and barrelModule builds on those. Because the assertions match literal markup, any change
 * in report HTML, number formatting or date style breaks them.
 */
package ZenveRio;

import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.nio.file.*;
import java.sql.PreparedStatement;
import java.util.*;
import java.util.zip.*;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The module summary report, raw data and end-cap metrology (EndCapUtilities). */
@Timeout(120)
class ModuleReportTest {
	/**
	 * Fixed serials for the barrel module M, its hybrid H and sensor-baseboard SB, and for the
	 * end-cap module E and its hybrid EH. D0 and D1 are two ordered test dates, which the report
	 * prints as 01-JAN-05 and 01-FEB-05.
	 */
	static final String M = "20220170200001", H = "20220380200001", SB = "20220330200001", E = "20220200300001",
		EH = "20220390300001", D0 = "2005-01-01 00:00:00", D1 = "2005-02-01 00:00:00";
	/**
	 * A fresh directory for each test holds the preferences file and the dl download directory.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		SctdbTestDatabase.start();
		Path p = dir.resolve("prefs");
		// Only DownloadDirectory is written; rawDataPlainAndZippedWithCalFactorsAndRCFits later
		// expects dl to hold no files.
		Files.writeString(p, "DownloadDirectory=" + dir.resolve("dl") + "\n");
		// The property is never cleared in this class, so it stays set for later tests in the same
		// JVM until they set their own.
		System.setProperty("sct.preferences.file", p.toString());
	}

	/**
	 * sn goes into the SQL unquoted. mfr must arrive already quoted, or as a Java null, which
	 * concatenates to the SQL literal null.
	 */
	static void item(String sn, String ctype, String mfr) throws Exception {
		run("INSERT INTO items(ser_no,ctype,locn_name,mfr_ser_no) VALUES (" + sn + ",'" + ctype + "','RAL'," + mfr + ")");
	}

	/**
	 * No column list is given, so this relies on the column order of assm_items: assembly, part,
	 * type, position.
	 */
	static void assm(String in, String sn, String ctype, int posn) throws Exception {
		run("INSERT INTO assm_items VALUES (" + in + "," + sn + ",'" + ctype + "'," + posn + ")");
	}

	/** Tests: number, serial, name, date, location, run, pass, problem. */
	static void tests(Object... t) throws Exception {
		// Reads the arguments eight at a time, one row per group, and gives every row initials AB.
		// A count that is not a multiple of eight throws ArrayIndexOutOfBoundsException on the
		// last group.
		for (int i = 0; i < t.length; i += 8)
			run(String.format("INSERT INTO tests(test_no,ser_no,test_name,test_date,locn_name,run_no,pass,problem,initls)"
				+ " VALUES (%s,%s,'%s','%s','%s','%s','%s','%s','AB')", t[i], t[i + 1], t[i + 2], t[i + 3], t[i + 4], t[i + 5], t[i + 6], t[i + 7]));
	}

	static void raw(int testNo, String name, byte[] data) throws Exception {
		// A prepared statement binds the bytes as a binary value, so they are never spliced into
		// SQL text.
		PreparedStatement ps = SCTDBInterface.getInstance().connection.prepareStatement("INSERT INTO test_rawdata VALUES (?,?,?)");
		ps.setInt(1, testNo);
		ps.setString(2, name);
		ps.setBytes(3, data);
		ps.execute();
		ps.close();
	}

	/**
	 * Takes name and text pairs; for example, zip("a.txt","x","b.txt","y") yields a two-entry
	 * archive.
	 */
	static byte[] zip(String... nameText) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (int i = 0; i < nameText.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameText[i]));
				// getBytes uses the platform default charset, which is enough for the ASCII
				// content used here.
				z.write(nameText[i + 1].getBytes());
			}
		}
		// The bytes are taken only after try-with-resources has closed the stream and written the
		// zip central directory.
		return b.toByteArray();
	}

	/** A hybrid in module m with 12 chips from wafers Z100-W1 (chips 1-6, factor 420/200) and Z100-W2 (factor 420/210). */
	static void hybrid(String m, String h, String ctype) throws Exception {
		// The hybrid has no manufacturer serial; it goes at position 1 of the module.
		item(h, ctype, null);
		assm(m, h, ctype, 1);
		for (int c = 1; c <= 12; c++) {
			// Pads c to two digits, so chip 1 is 20220500000001 and chip 12 is 20220500000012, the
			// serials the ASIC rows expect.
			String chip = "202205000000" + (c < 10 ? "0" : "") + c;
			// Chips 1-6 get manufacturer serial Z100-W1-c and chips 7-12 get Z100-W2-c, which
			// names the wafer each chip came from.
			item(chip, "chABCD3T", "'Z100-W" + (c < 7 ? 1 : 2) + "-" + c + "'");
			assm(h, chip, "chABCD3T", c);
		}
		for (int w = 1; w <= 2; w++) {
			item("2022060000000" + w, "Wafer", "'Z100-W" + w + "'");
			tests(900 + w, "2022060000000" + w, "WaferEParam", D0, "CERN", "1", "YES", "NO");
			// Writes five parameter rows per wafer test with value 190+10w: 200 for W1 and 210 for
			// W2. With the 420 in the comment above, these give the asserted factors 2.1 and 2.
			for (int s = 1; s <= 5; s++) run("INSERT INTO test_wafer_e_param VALUES (" + (900 + w) + "," + s + "," + (190 + 10 * w) + ")");
		}
	}

	/** Sensor sn in part in, at 20 degC from its maker (test no). */
	static void sensor(String in, String sn, int posn, int no, double i150, double i350) throws Exception {
		// Sensors have no manufacturer serial; only their maker test below carries currents.
		item(sn, "bmSiDetector", null);
		assm(in, sn, "bmSiDetector", posn);
		tests(no, sn, "DetMfrSheet", D0, "Hamamatsu", "1", "YES", "NO");
		run("INSERT INTO tstdetmfrs(test_no,i_leak_150,i_leak_350,temperature) VALUES (" + no + "," + i150 + "," + i350 + ",20)");
	}

	/** A module IV test: number, I(150), I(350), T0, raw-data text (null: none), link (null: none). */
	static void moduleIV(String m, int no, double i150, double i350, double t0, String text, String url) throws Exception {
		// Dated D1, so the module IV row shows 01-FEB-05.
		tests(no, m, "DetModIV", D1, "RAL", "1", "YES", "NO");
		// Each module IV needs three rows: its currents, a DCS row whose t0 the report prints as
		// the temperature, and a DAQ row.
		run("INSERT INTO sct_tstdetmodiv VALUES (" + no + "," + i150 + "," + i350 + ")",
			"INSERT INTO sct_tstdcsinfo(test_no,t0,t1) VALUES (" + no + "," + t0 + ",128)",
			"INSERT INTO sct_tstdaqinfo(test_no,version) VALUES (" + no + ",'3.42')");
		// The raw text is stored as iv<no>.txt. A line such as "500 2.5" supplies the 500V column,
		// which shows " - " when no raw data exists.
		if (text != null) raw(no, "iv" + no + ".txt", text.getBytes());
		// As asserted below, a .ps link is wrapped as Type6&ref=..., while a .png link is printed
		// as a plain href.
		if (url != null) run("INSERT INTO web_links VALUES (" + no + ",'IV','" + url + "')");
	}

	/**
	 * The failure message is a lambda, so the whole report is copied into it only when a part is
	 * missing.
	 */
	static void has(String html, String... parts) {
		for (String p : parts)
			assertTrue(html.contains(p), () -> "missing: " + p + "\nin:\n" + html);
	}

	/** The barrel module M: hybrid, sensor-baseboard with 4 sensors (sum 0.85 uA at 150V, 1.25 uA at 350V). */
	static void barrelModule() throws Exception {
		// The module gets the sensor-baseboard at position 2; hybrid places the hybrid at position
		// 1.
		item(M, "bmModule", null);
		item(SB, "bmSB", null);
		assm(M, SB, "bmSB", 2);
		hybrid(M, H, "bmHASIC");
		// Four sensors at positions 1-4, with maker test numbers 401-404 and 0.2 and 0.3 uA each.
		for (int s = 1; s <= 4; s++) sensor(SB, "2022004020010" + s, s, 400 + s, 0.2, 0.3);
		// the latest institute IV scan of sensor 4 counts instead of its maker's data
		tests(405, "20220040200104", "DetIVscan", D1, "RAL", "1", "YES", "NO");
		// A 20 degC institute scan with 0.25 and 0.35 uA replaces sensor 4's maker values. The
		// sums are therefore 3*0.2+0.25=0.85 and 3*0.3+0.35=1.25.
		run("INSERT INTO tstdetivs VALUES (405,20,0.25,0.35)");
	}

	@Test
	void barrelModuleReport() throws Exception {
		barrelModule();
		// Test 301 gives the module Datasheet link and 302 gives the sensor-baseboard one. Tests
		// 310 and 311 are visual inspections: pass with a problem prints PROBLEM, and a failed
		// pass prints FAIL. Test 320, with run FINALSIGNOFF, is the sign-off, and 330 is the XY
		// survey.
		tests(301, M, "bmMOD_RData", D0, "RAL", "1", "YES", "NO", 302, SB, "bmSB_RData", D0, "RAL", "1", "YES", "NO",
			310, M, "Visual_Inspection", D0, "RAL", "1", "YES", "YES", 311, H, "Visual_Inspection", D0, "RAL", "1", "NO", "NO",
			320, M, "bmMOD_RData", D1, "RAL", "FINALSIGNOFF", "YES", "NO", 330, M, "XYsurvey", D0, "RAL", "1", "YES", "NO");
		// The hybrid's disassembly log feeds the ASIC Replacements row, with its date printed as
		// 01-DEC-04. The comment on 310 appears in its inspection row.
		run("INSERT INTO disassmlogs VALUES (" + H + ",20220500000099,'RAL','2004-12-01 00:00:00',3)",
			"INSERT INTO test_cmnts VALUES (310,'glue on bonds')",
			"INSERT INTO sct_tstbmsurveyxy VALUES (330,'MOD',0,0,64,0.006,0,0,64,0,0,0,0,0.04,0.04,0,0,0," + SB + "," + H + ")");
		// The sign-off raw text sets the overall FAIL category and its reasons, plus the IV (Good,
		// green), electrical (Bad, red) and S-curve categories asserted below.
		raw(320, "signoff.txt", ("%CATEGORY\nFAIL\n%FAIL_REASON\nnoisy\n%BARREL\n5\n%B56_REASON\nhot\n%COMMENT\nok\n%IV_CATEGORY\nGood\n"
			+ "%IV_COMMENT\nlow\n%ELECTRICAL_CATEGORY\nBad\n%ELECTRICAL_COMMENT\nchip 3\n%SCURVE_CATEGORY\nGood\n%SCURVE_COMMENT\nfine").getBytes());
		// Checking against the 1.25 limit: 1.25*0.85=1.0625 exceeds 1.0, so I(150) stays plain.
		// 1.25*1.25=1.5625 is below 1.6, so I(350) is red. The 500V value 2.5 comes from the raw
		// text.
		moduleIV(M, 501, 1.0, 1.6, 27, "150 1.0\n350 1.6\n500 2.5\n", "http://files.example/iv501.ps");
		// Two HybRC runs: 601 passes and shows as Warm on 01-JAN-05; 602 fails and shows as Cold
		// on 01-FEB-05.
		tests(601, M, "HybRC", D0, "RAL", "1", "YES", "NO", 602, M, "HybRC", D1, "RAL", "1", "NO", "NO");
		// Test 601 has t0 27 and t1 25, and its warm row shows a red 2, their difference. The
		// NOISY range 100-101 of 602 spans two strips, matching the 2s in the cold row.
		run("INSERT INTO sct_tstdcsinfo(test_no,t0,t1) VALUES (601,27,25),(602,-5,128)",
			"INSERT INTO defects VALUES (601,'TR_RANGE',10,14),(601,'DEAD',12,12),(602,'NOISY',100,101)");

		String r = HTMLReportUtilities.getModuleReport(M);
		has(r, "<h2>Module Summary Report for " + M + "</h2>",
			"Overall category:</font></td><td>FAIL</td>", "Reason for FAIL:</font></td><td>noisy</td>", "Reason for B5/6:</td><td>hot</td>",
			"<tr><td>Module</td><td>" + M + "</td><td>n/a</td><td colspan=2><a href=\"Type0&ref=301\">Datasheet</a></td></tr>",
			"<td>Hybrid circuit</td><td>20220177200001</td><td>n/a</td><td colspan=2>Datasheet not available</td>",
			"<td>Sensor-baseboard</td><td>" + SB + "</td><td>n/a</td><td colspan=2><a href=\"Type0&ref=302\">",
			"<td>Baseboard</td><td>20220338200001</td>",
			"<tr><td>Sensor</td><td>20220040200103</td><td>3</td><td colspan=2><a href=Type4&ref=20220040200103>All Test Data</a>",
			"<tr><td>ASIC</td><td>20220500000001</td><td>1</td><td>Z100-W1-1</td><td>cFactor 2.1</td></tr>",
			"<tr><td>ASIC</td><td>20220500000012</td><td>12</td><td>Z100-W2-12</td><td>cFactor 2</td></tr>",
			"<h3>ASIC Replacements</h3>", "<tr><td>20220500000099</td><td>RAL</td><td>01-DEC-04</td><td>3</td></tr>",
			"<h3>Visual Inspections of Module</h3>", "<td>01-JAN-05</td><td>RAL</td><td>PROBLEM</td><td>glue on bonds</td>",
			"<h3>Visual Inspections of Hybrid</h3>", "<td>FAIL</td><td>None</td>",
			"<tr><td>XY</td><td>MOD</td><td><font color=purple>PASS</font></td><td>RAL</td><td>01-JAN-05</td>"
				+ "<td><a href=\"Type2&ref=330\">Datasheet</a></td></tr>",
			// IV: the sensor sum, then the module IV (350V past 1.25 times the sum, 500V from its raw data)
			"<tr><td>Sensor Sum</td><td>Hamamatsu/RAL</td><td> - </td><td>0.85</td><td>1.25</td><td>0</td><td>20 (measured 20)</td>",
			"<tr><td>Module</td><td>RAL</td><td>01-FEB-05</td><td>1</td><td><font color=red>1.6</td><td>2.5</td><td>27</td>"
				+ "<td><a href=\"Type6&ref=http://files.example/iv501.ps\">Plot</a></td></tr>",
			"Category: </font></td><td><font color=green>Good</font></td>", "Comments: </font></td><td>low</td>",
			"Category: </font></td><td valign=top><font color=red>Bad</font></td>",
			// SCTDAQ: warm with its defects (TR_ excluded first) and a red deltaT, cold with its failed test
			"<td valign=top>01-JAN-05</td><td valign=top>Warm</td><td valign=top><font color=red>2</font></td>"
				+ "<td valign=top>1</td><td valign=top>1</td><td valign=top>5</td><td valign=top>5</td>",
			"<a href=\"Type8&ref=" + M + "__RAL__01-JAN-05__Warm\">", "Characterisation Report</a></td><td valign=top> - </td>",
			"<td valign=top>01-FEB-05</td><td valign=top>Cold</td><td valign=top>0</td><td valign=top>2</td><td valign=top>2</td>",
			"<td valign=top>ResponseCurve</td>", "<a href=\"Type8&ref=" + M + "__\">Click here</a>", "</body></html>");
		// Only end-cap modules get an evaluation section.
		assertFalse(r.contains("Module Evaluation"));
	}

	@Test
	void endCapModuleReportAndMetrologyDataSheets() throws Exception {
		// The end-cap module has no sensor-baseboard; the hybrid and both sensors hang directly
		// off E.
		item(E, "fmModule", null);
		hybrid(E, EH, "fhHybridK");
		// Two sensors at 0.5 and 0.7 uA sum to 1 and 1.4, as the Sensor Sum row expects.
		sensor(E, "20220000300011", 1, 411, 0.5, 0.7);
		sensor(E, "20220000400012", 2, 412, 0.5, 0.7);
		// Test 340 is the evaluation, and its two comments are joined with <br>. Test 341 passes
		// cleanly and prints a green PASS. Test 342 passes with a problem and prints PROBLEM. Test
		// 343 fails and prints FAIL with a Type3 datasheet link.
		tests(340, E, "ModEvaluation", D0, "Valencia", "1", "YES", "NO", 341, E, "XY", D0, "Valencia", "1", "YES", "NO",
			342, E, "Z", D1, "Valencia", "1", "YES", "YES", 343, E, "Z", D1, "Valencia", "1", "NO", "NO");
		// Each tstmodz row holds three quantities. The assertions below show the second one is
		// Z_RANGE, so 343's second value, 0.4, is its range.
		run("INSERT INTO test_cmnts VALUES (340,'bonded'),(340,'tested')", "INSERT INTO tstmodxy VALUES (341,0.012,-0.004,0.1)",
			"INSERT INTO tstmodz VALUES (342,0.2,0.05,0.3),(343,0.9,0.4,1.1)");

		String r = HTMLReportUtilities.getModuleReport(E);
		has(r, "<h3>Module Evaluation Data</h3>", "<td>01-JAN-05</td><td>Valencia</td><td>YES</td><td>NO</td><td>bonded<br>tested</td>",
			"<tr><td>Module</td><td>" + E + "</td><td>n/a</td><td colspan=2>n/a</td></tr>",
			"<tr><td>Hybrid</td><td>" + EH + "</td><td>n/a</td><td colspan=2>n/a</td></tr>",
			"<tr><td>W12 Sensor</td><td>20220000300011</td><td>1</td>", "<tr><td>W21 Sensor</td><td>20220000400012</td><td>2</td>",
			"<td>cFactor 2.1</td>", "<h3>Visual Inspections of Module</h3>None uploaded",
			"<tr><td>XY</td><td>n/a</td><td><font color=green>PASS</font></td><td>Valencia</td>",
			"<tr><td>Z</td><td>n/a</td><td><font color=purple>PROBLEM</font></td>",
			"<tr><td>Z</td><td>n/a</td><td><font color=red>FAIL</font></td><td>Valencia</td><td>01-FEB-05</td>"
				+ "<td><a href=\"Type3&ref=343\">Datasheet</a></td>",
			"<tr><td>Sensor Sum</td><td>Hamamatsu</td><td> - </td><td>1</td><td>1.4</td><td>0</td>",
			"<h3>SCTDAQ Characterisations</h3>\nNone uploaded.<br>");
		// The end-cap report has no hybrid-circuit row, no sign-off or quality sections, and no
		// module IV row from Valencia.
		for (String s : new String[] {"Hybrid circuit", "Signoff", "Quality", "<td>Module</td><td>Valencia"})
			assertFalse(r.contains(s), s);

		// the data sheets behind the Type2/Type3 links: each measured quantity, then the status of the test
		assertEquals(List.of(List.of("Parameter", "Data"), List.of("X_OFFSET", "0.012"), List.of("Y_OFFSET", "-0.004"),
			List.of("ROTATION", "0.1"), List.of("Status", "PASS")), EndCapUtilities.getXYMetrologyData("341"));
		// The last row of a data sheet is its status; 342 passed with a problem, so it reads
		// PROBLEM.
		assertEquals(List.of("Status", "PROBLEM"), EndCapUtilities.getZMetrologyData("342").lastElement());
		// Index 0 is the header and index 1 the first quantity, so index 2 is the second quantity,
		// Z_RANGE.
		assertEquals(List.of("Z_RANGE", "0.4"), EndCapUtilities.getZMetrologyData("343").get(2));
		// The header, three quantities, then the status at index 4.
		assertEquals(List.of("Status", "FAIL"), EndCapUtilities.getZMetrologyData("343").get(4));
		// 342 is a Z test with no tstmodxy row, so the XY sheet for it is empty.
		assertTrue(EndCapUtilities.getXYMetrologyData("342").isEmpty());
	}

	@Test
	void serialNumberThatIsNotAModule() throws Exception {
		barrelModule();
		// A Vector is used because the watcher thread writes it while the test thread reads it;
		// Vector methods are synchronized.
		List<String> seen = new Vector<>();
		Thread t = new Thread(() -> {
			// Polls up to 600 times at 50 ms, about 30 seconds, and stops as soon as one dialog
			// title is recorded.
			for (int i = 0; i < 600 && seen.isEmpty(); i++) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing()) {
						seen.add(((Dialog) w).getTitle());
						// Disposal is queued on the event thread; the test expects getModuleReport
						// to return null afterwards.
						SwingUtilities.invokeLater(w::dispose);
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.start();
		String r = HTMLReportUtilities.getModuleReport(SB);
		// The interrupt wakes the watcher from its sleep, and it returns.
		t.interrupt();
		if (GraphicsEnvironment.isHeadless()) // no dialog can show: the report says it
			has(r, "Sorry, " + SB + " is not a module!</body></html>");
		else {
			// With a display, the report is null and exactly one dialog titled Not a module was
			// seen.
			assertNull(r);
			assertEquals(List.of("Not a module"), seen);
		}
	}

	/** The IV rules: sensor currents corrected to 20 degC, the 1.25 limit at each voltage, missing data. */
	@Test
	void ivSumsAndTheRedLimit() throws Exception {
		barrelModule();
		// sensor 1 measured again at 25 degC: its currents count as at 20 degC
		tests(406, "20220040200101", "DetIVscan", D1, "RAL", "1", "YES", "NO");
		run("INSERT INTO tstdetivs VALUES (406,25,0.4,0.6)");
		// c scales sensor 1's 25 degC currents to 20 degC. The other three sensors add
		// 0.2+0.2+0.25=0.65 at 150V and 0.3+0.3+0.35=0.95 at 350V.
		double c = guiUtilities.DaveUtils.getCorrectedCurrent(1, 25), s150 = 0.4 * c + 0.65, s350 = 0.6 * c + 0.95;
		// Test 502 sits 0.001 under the 150V limit and 0.001 over the 350V one, so only I(350) is
		// red. With no raw text its 500V cell is " - ", and its png link is printed as is.
		moduleIV(M, 502, s150 * 1.25 - 0.001, s350 * 1.25 + 0.001, -10, null, "http://files.example/iv502.png");
		// Test 503 is the mirror case: only I(150) is red, its raw text supplies 3.1 at 500V, and
		// it has no plot link.
		moduleIV(M, 503, s150 * 1.25 + 0.001, s350 * 1.25 - 0.001, 25, "500.0 3.1\n", null);
		// Same pattern as the report's number formatting: at most three decimals, with trailing
		// zeros dropped.
		java.text.DecimalFormat f = new java.text.DecimalFormat("#.###");
		String r = HTMLReportUtilities.getModuleReport(M);
		// Sensor 1 now comes from RAL, so both sources are listed, and the measured temperatures
		// range over 20-25.
		has(r, "<td>Sensor Sum</td><td>RAL/Hamamatsu</td><td> - </td><td>" + f.format(s150) + "</td><td>" + f.format(s350)
				+ "</td><td>0</td><td>20 (measured 20-25)</td>",
			"<td>" + f.format(s150 * 1.25 - 0.001) + "</td><td><font color=red>" + f.format(s350 * 1.25 + 0.001) + "</td><td> - </td><td>-10</td>"
				+ "<td><a href=\"http://files.example/iv502.png\">Plot</a></td>",
			"<td><font color=red>" + f.format(s150 * 1.25 + 0.001) + "</td><td>" + f.format(s350 * 1.25 - 0.001) + "</td><td>3.1</td><td>25</td><td> - </td></tr>");

		// a sensor without data: no sums, so nothing is marked red
		item("20220040200105", "bmSiDetector", null);
		// A fifth sensor with no maker or institute data zeroes both sums, so no module current is
		// compared or marked red.
		assm(SB, "20220040200105", "bmSiDetector", 5);
		r = HTMLReportUtilities.getModuleReport(M);
		has(r, "<td>Sensor Sum</td><td>RAL/Hamamatsu</td><td> - </td><td>0</td><td>0</td><td>0</td>");
		assertFalse(r.contains("color=red>" + f.format(s150)));
	}

	/**
	 * A module config with serial M, run 1234 and scan 25. Chip 00 has the placeholder factor 0.9
	 * and zero fit parameters; chip 11 is disabled and has an empty fit.
	 */
	static final String CONFIG = "<module>\n <sn>" + M + "</sn>\n <location>RAL</location>\n <run>1234</run><scan>25</scan>\n"
		+ " <chip id=\"00\">\n  <c_factor>0.9</c_factor>\n  <rc_function type=\"0\">p0 0 p1 0 p2 0</rc_function>\n </chip>\n"
		+ " <chip id=\"11\" disabled=\"yes\">\n  <c_factor>0.9</c_factor>\n  <rc_function type=\"0\"></rc_function>\n </chip>\n</module>";

	@Test
	void rawDataPlainAndZippedWithCalFactorsAndRCFits() throws Exception {
		barrelModule();
		// Test 710 carries the RC fit values, with run number 1234-15.
		tests(701, M, "HybTrim", D0, "RAL", "1", "YES", "NO", 702, M, "HybRC", D0, "RAL", "1", "YES", "NO",
			710, M, "HybRC", D0, "RAL", "1234-15", "YES", "NO");
		// Uses CRLF and a trailing newline to check line-ending handling.
		raw(701, "notes.txt", "line 1\r\nline 2\n".getBytes());
		// The zip holds the config under config/<M>.xml and a readme with markup.
		raw(702, "cfg.zip", zip("config/" + M + ".xml", CONFIG, "readme.txt", "<b>as is</b>"));
		// Builds one sct_tsthybrc row with four columns per chip, each named by the chip's
		// chipDBnames prefix plus a suffix.
		StringBuilder cols = new StringBuilder("test_no"), vals = new StringBuilder("710");
		for (int j = 0; j < 12; j++) {
			for (String p : new String[] {"RC_FUNC", "RC_P0", "RC_P1", "RC_P2"}) cols.append(",").append(SCTDBInfo.chipDBnames[j]).append(p);
			// For chip j this writes RC_FUNC 3, RC_P0 j.5, RC_P1 2 and RC_P2 10j; chip 11, for
			// example, gets 3, 11.5, 2 and 110.
			vals.append(",3,").append(j).append(".5,2,").append(j * 10);
		}
		run("INSERT INTO sct_tsthybrc(" + cols + ") VALUES (" + vals + ")");

		// CRLF becomes LF and the trailing newline is dropped.
		assertEquals(List.of("notes.txt", "line 1\nline 2"), GeneralUtilities.getRawData("701"));
		// The vector alternates entry name and text: config name, config text, readme name, readme
		// text.
		Vector v = GeneralUtilities.getRawData("702");
		assertEquals(List.of("config/" + M + ".xml", "readme.txt", "<b>as is</b>"), List.of(v.get(0), v.get(2), v.get(3)));
		// Chip 00 maps to chip 1 on W1: factor 2.1 and fit p0 0.5 p1 2 p2 0. Chip 11 maps to chip
		// 12 on W2: factor 2 and fit p0 11.5 p1 2 p2 110. The disabled flag does not stop either
		// replacement.
		assertEquals(CONFIG.replace("<c_factor>0.9</c_factor>\n  <rc_function type=\"0\">p0 0 p1 0 p2 0</rc_function>",
				"<c_factor>2.1</c_factor>\n  <rc_function type=\"3\">p0 0.5 p1 2 p2 0</rc_function>")
			.replace("<c_factor>0.9</c_factor>\n  <rc_function type=\"0\"></rc_function>",
				"<c_factor>2</c_factor>\n  <rc_function type=\"3\">p0 11.5 p1 2 p2 110</rc_function>"), v.get(1));
		// Reading plain and zipped raw data leaves no files in the download directory.
		assertEquals(List.of(), List.of(dir.resolve("dl").toFile().list()));
		// Test 799 has no raw data, so the result is empty rather than an error.
		assertTrue(GeneralUtilities.getRawData("799").isEmpty());
	}

	/** Cal factors: 1.0 for a wafer without its factor; none at all for a hybrid without 12 chips. */
	@Test
	void calFactorRules() throws Exception {
		barrelModule();
		// Removes W2's parameters, so chips 7-12 have no wafer factor.
		run("DELETE FROM test_wafer_e_param WHERE test_no=902");
		Vector v = new Vector(List.of("a.xml", CONFIG));
		String c = (String) GeneralUtilities.insertCalFactors(v).get(1);
		// Chip 00 still gets 2.1 from W1, while chip 11 on W2 falls back to 1.0.
		has(c, "<chip id=\"00\">\n  <c_factor>2.1</c_factor>", "<chip id=\"11\" disabled=\"yes\">\n  <c_factor>1.0</c_factor>");
		// Leaves the hybrid with only 11 chips.
		run("DELETE FROM assm_items WHERE ser_no=20220500000012");
		v = new Vector(List.of("a.xml", CONFIG));
		// With fewer than 12 chips, no factors are inserted and the placeholder 0.9 stays.
		has((String) GeneralUtilities.insertCalFactors(v).get(1), "<chip id=\"00\">\n  <c_factor>0.9</c_factor>");
	}
}

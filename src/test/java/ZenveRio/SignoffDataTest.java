/*
 * Stores final sign-off uploads as bmMOD_RData tests with raw text, then checks
 * SignoffDataInterface's serial-range tables, filters and per-location strings. It also checks
 * SignoffData's parsing, missing-field lists and upload-file writing. setUp empties the tables and
 * points preferences at a per-test file naming upload and download directories; tearDown clears
 * that property again.
 */
package ZenveRio;

import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Sign-off data parsed, checked, written, and tabled from the SCTDB stand-in. */
class SignoffDataTest {
	/**
	 * Three consecutive serials, so the range M1..M3 covers every uploaded module.
	 */
	static final String M1 = "20220040200001", M2 = "20220040200002", M3 = "20220040200003";
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		SctdbTestDatabase.start();
		Path p = dir.resolve("prefs");
		Files.writeString(p, "UploadDirectory=" + dir.resolve("up") + "\nDownloadDirectory=" + dir.resolve("down") + "\n");
		System.setProperty("sct.preferences.file", p.toString());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("sct.preferences.file");
	}

	/** A sign-off upload (bmMOD_RData raw-data file) of a module. */
	static void upload(int no, String sn, String locn, String text) throws Exception {
		// The date is built as 2004-03-0<no>, so no must be a single digit 1-9. The text is stored
		// as bytes via convert_to.
		run("INSERT INTO items(ser_no,ctype,locn_name) VALUES (" + sn + ",'bmModule','" + locn + "')",
			"INSERT INTO tests(test_no,ser_no,locn_name,test_date,test_name,run_no,pass,problem,initls) VALUES (" + no + "," + sn
				+ ",'" + locn + "','2004-03-0" + no + " 09:30:00','bmMOD_RData','FINALSIGNOFF','YES','NO','AB')",
			"INSERT INTO test_rawdata(test_no,filename,raw_data) VALUES (" + no + ",'signoff" + no + ".txt',convert_to('" + text
				+ "','UTF8'))");
	}

	@Test
	void signoffAndQualityTablesWithStatusAndBarrelFilters() throws Exception {
		upload(1, M1, "Cambridge", "%SERIAL NUMBER\n" + M1 + "\n%CATEGORY\nGOOD\n%COMMENT\nfine\nreally\n%BARREL\nANY\n%IV_CATEGORY\nGood"
			+ "\n%IV_COMMENT\nlow\n%ELECTRICAL_CATEGORY\nBAD\n%ELECTRICAL_COMMENT\nok\n%SCURVE_CATEGORY\nGood\n%SCURVE_COMMENT\nsmooth"
			+ "\n%ELECTRICAL_SPECIAL_SETTINGS\nnone");
		upload(2, M2, "KEK", "%SERIAL NUMBER\n" + M2 + "\n%CATEGORY\nFAIL\n%FAIL_REASON\nnoisy\n%BARREL\n56\n%B56_REASON\nhot\n%COMMENT\nbad\n%IV_COMMENT\nhigh");
		upload(3, M3, "KEK", "# no serial number\n%CATEGORY\nPASS\n%COMMENT\nok\n%BARREL\n6");
		// Queries the serial range M1..M3 at any location for run FINALSIGNOFF.
		SignoffDataInterface s = new SignoffDataInterface(M1, M3, "Anywhere", "Anywhere", "FINALSIGNOFF", true);
		assertEquals(List.of("1", "2", "3"), s.getTestNoList());
		List<?> r1 = List.of(M1, "Cambridge", "01-MAR-04", "GOOD", "n/a", "ANY", "n/a", "fine\nreally"),
			r2 = List.of(M2, "KEK", "02-MAR-04", "FAIL", "noisy", "56", "hot", "bad"),
			r3 = List.of(M3, "KEK", "03-MAR-04", "PASS", "n/a", "Barrel 6 ONLY", "n/a", "ok");
		Vector t = s.getSignoffTable(0, 0);
		assertEquals(List.of(t.get(0), r1, r2, r3), t);
		// Filter 5 keeps only the FAIL row and records its test number as the selection.
		assertEquals(List.of(t.get(0), r2), s.getSignoffTable(5, 0));
		assertEquals(List.of("2"), s.getSelectedTestNoList());
		assertEquals(List.of(t.get(0), r3), s.getSignoffTable(0, 3));
		assertEquals(List.of(t.get(0)), s.getSignoffTable(2, 1)); // PASS and ANY: none
		Vector q = s.getQualityTable();
		assertEquals(List.of(M1, "Cambridge", "01-MAR-04", "Good", "low", "BAD", "ok", "none", "Good", "smooth"), q.get(1));
		// Quality fields absent from M2's upload come back as fixed defaults: Not known, Unknown,
		// None, Ok.
		assertEquals(List.of(M2, "KEK", "02-MAR-04", "Not known", "high", "Unknown", "None", "None", "Ok", "None"), q.get(2));
		// The header plus one row per module, including M3, which has no quality fields.
		assertEquals(4, q.size());
		// one module's sign-off as the module report reads it, keyed by location
		SignoffDataInterface m = new SignoffDataInterface(M1, "FINALSIGNOFF");
		assertEquals("Uploaded by AB from Cambridge on 01-MAR-04", m.getUploaderInfo("Cambridge"));
		// The comment's newline becomes <br>.
		assertEquals("fine<br>really", m.getString("Cambridge", 2, true));
		assertEquals("<font color=green>Good</font>", m.getString("Cambridge", 6, true));
		assertEquals("<font color=red>BAD</font>", m.getString("Cambridge", 8, false));
		// M1 has no KEK upload.
		assertEquals("None uploaded", m.getString("KEK", 1, true));
		assertTrue(m.qualityInfoIsPresent());
		assertFalse(new SignoffDataInterface(M2, "FINALSIGNOFF").qualityInfoIsPresent());
	}

	@Test
	void modulesWithoutBarrelCategoryOrRawData() throws Exception {
		upload(1, M1, "RAL", "%CATEGORY\nGOOD\n%COMMENT\nc");
		upload(2, M2, "RAL", "%BARREL\n56");
		upload(3, M3, "RAL", "%CATEGORY\nFAIL\n%BARREL\n6");
		SignoffDataInterface s = new SignoffDataInterface(M1, M3, "Anywhere", "Anywhere", "FINALSIGNOFF", true);
		Vector t = s.getSignoffTable(0, 0);
		assertEquals(Arrays.asList(M1, "RAL", "01-MAR-04", "GOOD", "n/a", "n/a", "n/a", "c"), t.get(1));
		// Arrays.asList is needed because the category and comment of M2 are null, which List.of
		// rejects.
		assertEquals(Arrays.asList(M2, "RAL", "02-MAR-04", null, "n/a", "56", "n/a", null), t.get(2));
		assertEquals(4, t.size());
		// The same filter that picked the FAIL row earlier now picks only M3.
		assertEquals(List.of(t.get(0), t.get(3)), s.getSignoffTable(5, 0));
		run("INSERT INTO tests(test_no,ser_no,locn_name,test_date,test_name,run_no,pass,problem,initls) VALUES (4," + M1
			+ ",'KEK','2004-03-04 09:30:00','bmMOD_RData','FINALSIGNOFF','YES','NO','AB')"); // no raw data
		// A sign-off test at KEK with no raw-data row still reads as None uploaded.
		assertEquals("None uploaded", new SignoffDataInterface(M1, "KEK", "FINALSIGNOFF").getString("KEK", 1, true));
	}

	@Test
	void parsingMissingFieldsAndUploadFile() throws Exception {
		// The lead line before the first % header is dropped, and so is the # line inside the IV
		// comment.
		SignoffData d = new SignoffData("up", "lead\n%SERIAL NUMBER\n" + M1 + "\n%CATEGORY\nFAIL\n%BARREL\n56\n%IV_COMMENT\na\n# c\nb");
		assertEquals("a\nb", d.getString(7));
		assertNull(d.getString(2));
		List<String> missing = new ArrayList<>(List.of("IV categorisation", "Electrical categorisation",
			"Comment on electrical performance", "S-curves categorisation", "Comment on S-curves", "Electrical Special Setting",
			"Reason for B56 assignment", "Reason for FAIL category"));
		// FAIL and barrel 56 make both reason fields required, so they appear in the list.
		assertEquals(missing, d.allFieldsPresent(0));
		missing.add(0, "Overall comment");
		assertEquals(missing, d.allFieldsPresent(1));
		// The file is written into the UploadDirectory from the preferences, named
		// 77_<digits>.txt.
		Path f = Paths.get(d.writeUploadDataFile("77"));
		assertEquals(dir.resolve("up"), f.getParent());
		assertTrue(f.getFileName().toString().matches("77_\\d+\\.txt"));
		// The written text keeps only the parsed fields, with one trailing newline.
		assertEquals("%SERIAL NUMBER\n" + M1 + "\n%CATEGORY\nFAIL\n%BARREL\n56\n%IV_COMMENT\na\nb\n", Files.readString(f));
		// Fills every other field from 2 to 12 so nothing stays missing.
		for (int i = 2; i < 13; i++)
			if (i != 3 && i != 7) d.put(i, "x");
		assertEquals(List.of(), d.allFieldsPresent(1));
	}
}

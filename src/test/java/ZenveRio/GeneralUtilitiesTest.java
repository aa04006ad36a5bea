/*
 * Exercises the GeneralUtilities look-ups against a database that is started before each test and
 * seeded with three locations, three people and three items. Each test inserts its own tests rows,
 * either through the test helper or through run, and then checks the lists, maps and strings
 * returned. Some look-ups also fill the static fields generalHash and testNumberList as a side
 * effect. Those fields are read straight after the call that fills them, so moving an assertion
 * past a later look-up would check other data.
 */
package ZenveRio;

import static ZenveRio.GeneralUtilities.*;
import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.*;

/** The GeneralUtilities look-ups against the SCTDB stand-in. */
class GeneralUtilitiesTest {
	/**
	 * M1 and M2 are seeded as bmModule items and H as a bmHASIC item. M3 and M4 have no items row
	 * and appear only in tests rows.
	 */
	static final String M1 = "20220040200001", M2 = "20220040200002", M3 = "20220040200003", M4 = "20220040200004", H = "20220380200001";

	@BeforeEach
	void setUp() throws Exception {
		// Called before the seed inserts so that those rows go into the database the look-ups then
		// query.
		SctdbTestDatabase.start();
		// Two people are at Cambridge, one is at KEK and nobody is at Oxford. getNameList below
		// relies on exactly this, since its fallback returns all three initials.
		run("INSERT INTO locns(locn,locn_name,username) VALUES (1,'Cambridge','camb'),(2,'Oxford','oxf'),(3,'KEK','kek')",
			"INSERT INTO persons(initls,locn_name) VALUES ('CD','Cambridge'),('AB','Cambridge'),('EF','KEK')",
			"INSERT INTO items(ser_no,ctype,locn_name) VALUES (" + M1 + ",'bmModule','Cambridge'),(" + M2
				+ ",'bmModule','KEK'),(" + H + ",'bmHASIC','Cambridge')");
	}

	/** Inserts tests: no, serial, location, day of March 2004, name, run, pass, problem. */
	static void test(Object... t) throws Exception {
		// Arguments come in groups of eight, one group per tests row, and a partial group at the
		// end throws ArrayIndexOutOfBoundsException. The day is spliced into a 9:30 timestamp in
		// March 2004, and every row has AB as initials, which getUploaderInfo reports later.
		for (int i = 0; i < t.length; i += 8)
			run("INSERT INTO tests(test_no,ser_no,locn_name,test_date,test_name,run_no,pass,problem,initls) VALUES (" + t[i] + ","
				+ t[i + 1] + ",'" + t[i + 2] + "','2004-03-" + t[i + 3] + " 09:30:00','" + t[i + 4] + "','" + t[i + 5] + "','"
				+ t[i + 6] + "','" + t[i + 7] + "','AB')");
	}

	@Test
	void itemsLocationsAndPeople() throws Exception {
		// With the flag true, the range look-up leaves generalHash holding serial to ctype for
		// each item in the range. M1 and M2 fall inside 20220040200000..20220040299999 and H does
		// not.
		itemExists("20220040200000", "20220040299999", true);
		assertEquals(Map.of(M1, "bmModule", M2, "bmModule"), generalHash);
		// With the flag false, the map is not emptied first: H is added to the two modules, giving
		// three entries, while the true call below leaves only H.
		itemExists(H, H, false);
		assertEquals(3, generalHash.size());
		itemExists(H, H, true);
		assertEquals(Map.of(H, "bmHASIC"), generalHash);
		// The two-argument form answers for one serial: true for M1, false for H and false for a
		// serial with no items row.
		assertTrue(itemExists(M1, false));
		assertFalse(itemExists(H, false)); // not a module
		assertFalse(itemExists("20220040209999", false));
		// A location can be matched by its locn number, its username or its name, and the name is
		// returned in each case. A value that matches none of them gives unknown.
		assertEquals("Oxford", validateLocation("2"));
		assertEquals("KEK", validateLocation("kek"));
		assertEquals("Cambridge", validateLocation("Cambridge"));
		assertEquals("unknown", validateLocation("Nowhere"));
		// Initials that belong to a person come back unchanged, and any others give unknown.
		assertEquals("AB", validatePersonInitial("AB"));
		assertEquals("unknown", validatePersonInitial("XY"));
		// The % pattern selects Cambridge. The order of the initials is not asserted, hence the
		// comparison as a set.
		assertEquals(Set.of("AB", "CD"), new HashSet<>(getNameList("Cam%")));
		assertEquals(List.of("AB", "CD", "EF"), getNameList("Oxford")); // nobody there: everybody
		// Locations are listed by name, not by locn number: Oxford is number 2 but comes last.
		assertEquals(List.of("Cambridge", "KEK", "Oxford"), getLocationList());
		// The username column is returned for a known location, and null for an unknown one.
		assertEquals("oxf", getUserName("Oxford"));
		assertNull(getUserName("Nowhere"));
		assertEquals("bmHASIC", getCType(H));
		assertTrue(confirmLocation("KEK"));
		assertFalse(confirmLocation("Nowhere"));
		// names with an apostrophe are looked up as they are
		run("INSERT INTO locns(locn,locn_name,username) VALUES (4,'King''s College','kings')",
			"INSERT INTO persons(initls,locn_name) VALUES ('O''N','KEK')");
		// The SQL above doubles the apostrophes, while the look-ups receive the plain names and
		// still match the stored rows.
		assertEquals("King's College", validateLocation("King's College"));
		assertTrue(confirmLocation("King's College"));
		assertEquals("O'N", validatePersonInitial("O'N"));
	}

	@Test
	void testsCommentsImagesAndHistory() throws Exception {
		// M1 has two visual inspections at Cambridge, the second with a problem. M2 has a failed
		// visual inspection at KEK, and M1 has a failed IV test at Oxford.
		test(1, M1, "Cambridge", "01", "Visual_Inspection", "1", "YES", "NO",
			2, M1, "Cambridge", "02", "Visual_Inspection", "1", "YES", "YES",
			3, M2, "KEK", "03", "Visual_Inspection", "1", "NO", "NO",
			4, M1, "Oxford", "04", "IV", "1", "NO", "YES");
		// Test 3 gets two comments and test 2 gets two images. These produce the joined remarks
		// and the extra picture row below.
		run("INSERT INTO test_cmnts(test_no,cmnt_text) VALUES (3,'broken'),(3,'bond'),(4,'hot')",
			"INSERT INTO test_images(test_no,title,name,data) VALUES (2,'front','f.jpg','x'),(2,'back','b.jpg','y')");
		// The row of a second image shows two spaces followed by q in each other column, built
		// here from q.
		String q = "''";
		// Status is taken from pass and problem: YES/NO gives Ok, YES/YES gives PROBLEM, NO/NO
		// gives FAIL. A test's comments are joined with one space. Each image after the first adds
		// a row that carries only its title. The IV test is not listed.
		assertEquals(List.of(
			List.of("Serial Number", "Date", "Location", "Status", "Remarks", "Pictures"),
			List.of(M1, "01-MAR-04", "Cambridge", "Ok", "", ""),
			List.of(M1, "02-MAR-04", "Cambridge", "PROBLEM", "", "front"),
			List.of(M1, "  " + q, "  " + q, "  " + q, "  " + q, "back"),
			List.of(M2, "03-MAR-04", "KEK", "FAIL", "broken bond", "")), getVisualTestList(M1, M2, "Anywhere", "Anywhere"));
		// Each data row adds its test number, so 2 appears twice for its two picture rows.
		assertEquals(List.of("1", "2", "2", "3"), testNumberList);
		// KEK keeps the header and M2's one row (2). Cambridge in the fourth argument keeps the
		// header and M1's three rows (4).
		assertEquals(2, getVisualTestList(M1, M2, "KEK", "Anywhere").size());
		assertEquals(4, getVisualTestList(M1, M2, "Anywhere", "Cambridge").size());
		// Comments are keyed by test number, and with true several comments are joined by <br>.
		// Only tests 3 and 4 have any comments.
		assertEquals(Map.of("3", "broken<br>bond", "4", "hot"), testComments("WHERE ser_no>=" + M1, true));
		// The history holds a header and then one row per test of M1, three in all. The fourth row
		// is the IV test at Oxford, graded FAIL.
		Vector th = getTestHistory(M1);
		assertEquals(List.of("Serial Number", "Test Location", "Date", "Test Name", "Test Status"), th.get(0));
		assertEquals(List.of(M1, "Oxford", "04-MAR-04", "IV", "FAIL"), th.get(3));
		assertEquals(4, th.size());
		// The holder carries serial, location, date, test number, the ctype from items and the
		// test name at indexes 0, 2, 4, 5, 6 and 7.
		SCTDBTestInfoHolder h = getTestInfo("4");
		assertEquals(List.of(M1, "Oxford", "04-MAR-04", "4", "bmModule", "IV"),
			List.of(h.get(0), h.get(2), h.get(4), h.get(5), h.get(6), h.get(7)));
		// An unknown test number gives null rather than an exception.
		assertEquals(M2, getSerialNo("3"));
		assertNull(getSerialNo("99"));
		// The line is built from the test's initials, its location and its date.
		assertEquals("Uploaded by AB from KEK on 03-MAR-04", getUploaderInfo("3"));
		// The images come back in insertion order, so index 1 is the second image of test 2.
		assertEquals("back", ((guiUtilities.Photo) getImages("2", "Visual").get(1)).getDescription());
	}

	@Test
	void signoffTestNumbers() throws Exception {
		// Signoff uploads share this test name and carry their kind in run_no. Test 7 has a
		// different name, so it is never picked, even though it is M2's latest Oxford upload.
		String r = "bmMOD_RData";
		test(1, M1, "Cambridge", "01", r, "SIGNOFF", "YES", "NO",
			2, M1, "Cambridge", "02", r, "FINALSIGNOFF", "YES", "NO",
			3, M1, "KEK", "03", r, "FINALSIGNOFF", "YES", "NO",
			4, M2, "KEK", "01", r, "SIGNOFF", "YES", "NO",
			5, M2, "KEK", "05", r, "SIGNOFF", "YES", "NO",
			6, M2, "Oxford", "02", r, "SIGNOFF", "YES", "NO",
			7, M2, "Oxford", "09", "IV", "SIGNOFF", "YES", "NO");
		// With Any, M2's latest SIGNOFF anywhere wins and is keyed by Any: test 5 on the 5th beats
		// test 4 on the 1st and test 6 on the 2nd.
		assertEquals(Map.of("Any", "5"), getSignoffDataTestNo(M2, "Any", "SIGNOFF"));
		assertEquals(Map.of("Oxford", "6"), getSignoffDataTestNo(M2, "Oxford", "SIGNOFF"));
		// M1 has no SIGNOFF at KEK, which gives an empty map rather than null.
		assertEquals(Map.of(), getSignoffDataTestNo(M1, "KEK", "SIGNOFF"));
		// Without a location, each location maps to its latest test: KEK to 5 rather than 4,
		// Oxford to 6.
		assertEquals(Map.of("KEK", "5", "Oxford", "6"), getSignoffDataTestNo(M2, "SIGNOFF"));
		assertEquals(Map.of("KEK", "3"), getSignoffDataTestNo(M1, "FINALSIGNOFF")); // most recent only
		// Cambridge signs off finally at SIGNOFF too; its SIGNOFF uploads are dropped
		assertEquals(List.of("2", "4", "6", "5"), getSignoffDataTestNos(M1, M2, "Anywhere", "Anywhere", "SIGNOFF", false));
		// With true, one test per serial remains: 2 for M1 and 5 for M2.
		assertEquals(List.of("2", "5"), getSignoffDataTestNos(M1, M2, "Anywhere", "Anywhere", "SIGNOFF", true));
		// The fourth argument filters by the location of the test, so only test 3 at KEK is kept.
		assertEquals(List.of("3"), getSignoffDataTestNos(M1, M2, "Anywhere", "KEK", "FINALSIGNOFF", false));
		// With KEK as the third argument only M2 is left, and it is the serial whose items row is
		// at KEK.
		assertEquals(List.of("5"), getSignoffDataTestNos(M1, M2, "KEK", "Anywhere", "SIGNOFF", true));
	}
	/** serial number -> "test_no location date T0" of each test of a raw-data list */
	static Map<String, String> lists(String place, int mode, int temp, String run, int named) throws Exception {
		Map<String, String> r = new HashMap<>();
		// The serial range runs from M1 to M4, so tests of all four modules are candidates.
		for (Object o : getRawDataLists(M1, M4, place, mode, temp, run, named).values()) {
			SCTDBTestInfoHolder h = (SCTDBTestInfoHolder) o;
			r.put(h.get(0), h.get(5) + " " + h.get(2) + " " + h.get(4) + " " + h.get(3));
		}
		return r;
	}

	@Test
	void sctdaqTestLists() throws Exception {
		// Nine tests cover four modules. Test 17's run number has no run-scan form, and test 16
		// has a different first run number.
		test(10, M1, "Cambridge", "10", "HybDelay", "100-5", "YES", "NO",
			11, M2, "Oxford", "11", "HybDelay", "100-6", "YES", "YES",
			12, M1, "Cambridge", "12", "HybTWalk", "101-1", "YES", "NO",
			13, M2, "Oxford", "13", "HybNoise", "101-2", "YES", "NO",
			14, M3, "Oxford", "14", "HybTWalk", "101-3", "YES", "NO",
			15, M2, "KEK", "15", "HybTrim", "101-4", "YES", "NO",
			16, M1, "Cambridge", "16", "HybDelay", "102-7", "YES", "NO",
			17, M1, "Cambridge", "17", "HybDelay", "odd", "YES", "NO",
			18, M4, "KEK", "18", "HybNoise", "101-5", "YES", "NO");
		// T0 sets warm or cold. Tests 16 and 17 have DAQ info but no raw data, and test 15 has T0
		// but no raw data, so each exclusion below has a cause.
		run("INSERT INTO sct_tstdcsinfo(test_no,t0) VALUES (10,25),(11,-5),(12,20),(13,-7),(14,21),(15,30),(18,22)",
			"INSERT INTO test_rawdata(test_no,filename) VALUES (10,'a'),(11,'b'),(12,'c'),(13,'d'),(14,'e'),(18,'f')",
			"INSERT INTO sct_tstdaqinfo(test_no,version,test_time) VALUES (10,'SctRodDaq 3','10:11:12'),(11,'SctRodDaq 3','9:00'),"
				+ "(16,'3.1','8:00'),(17,'SctRodDaq 3','8:00')",
			"INSERT INTO sct_tsthybdelay VALUES (10,0,1,2,3,4,5,6,7,8,9,10,11),(11,0,1,2,3,4,5,6,7,8,9,10,11)",
			"INSERT INTO defects VALUES (10,'DEAD',3,5)");
		String t10 = "10 Cambridge 10-MAR-04 25", t11 = "11 Oxford 11-MAR-04 -5";
		// Mode 4 picks the delay tests that have raw data, 10 and 11.
		assertEquals(Map.of(M1, t10, M2, t11), lists("Anywhere", 4, 0, null, -1));
		// Temperature 1 keeps the test with negative T0 (-5) and temperature 2 the one with
		// positive T0 (25).
		assertEquals(Map.of(M2, t11), lists("Anywhere", 4, 1, null, -1));
		assertEquals(Map.of(M1, t10), lists("Anywhere", 4, 2, null, -1));
		// A place filter keeps only the tests at that location.
		assertEquals(Map.of(M2, t11), lists("Oxford", 4, 0, null, -1));
		// A run filter keeps only test 10, whose run number is 100-5.
		assertEquals(Map.of(M1, t10), lists("Anywhere", 4, 0, "100-5", -1));
		// time walk is HybNoise at Oxford, HybTWalk elsewhere
		assertEquals(Map.of(M1, "12 Cambridge 12-MAR-04 20", M2, "13 Oxford 13-MAR-04 -7"), lists("Anywhere", 9, 0, null, -1));
		// Mode -1 together with 6 as the last argument selects HybTrim test 15 by its name.
		assertEquals(Map.of(M2, "15 KEK 15-MAR-04 30"), lists("Anywhere", -1, 0, null, 6)); // no raw data needed
		// M2's HybNoise test 13 at Oxford with T0 -7 is listed and its number placed in
		// testNumberList. M3's HybTWalk test gives an empty list.
		assertEquals(List.of(List.of(M2, "Oxford", "13-MAR-04", "-7")), getRodList(M2));
		assertEquals(List.of("13"), testNumberList);
		assertEquals(List.of(), getRodList(M3));
		// The run number 100-5 is split into run 100 and scan 5, and the given label is placed
		// beside them.
		assertEquals(List.of(List.of("10-MAR-04", "lbl", "100", "5")), getTestList(4, "Cambridge", "lbl"));
		// The delay row stores 0..11 for the twelve chips, so each expected line is the first two
		// characters of the chip name and its index.
		StringBuilder chips = new StringBuilder();
		for (int i = 0; i < 12; i++)
			chips.append(chipDBnames[i].substring(0, 2) + "\t" + i + "\n");
		// The status line PASS comes from pass YES and problem NO. After the key lines and the
		// chip table, each defect is written as first-last : name, followed by their count.
		assertEquals("SERIALNO=" + M1 + "\nStrobeDelay\nPASS\nTESTNO=10\nLOCATION=Cambridge\nDATE=10-MAR-04\nRUN/SCAN=100-5\n"
			+ "TESTNAME=HybDelay\nTEMPERATURE=25\nSCTDAQ_VERSION=SctRodDaq 3\nTIME=10:11:12\nChip\tDELAY\t\n" + chips
			+ "Defects:\n3-5 : DEAD\ndefectCount=1\n", getTestString(4, "10"));
		// Test 11 has problem YES, so its status line reads PROBLEM.
		assertTrue(getTestString(4, "11").contains("\nPROBLEM\n"));
		// Keys have the form serial_name_run_date_time. The key with test 10's date is removed,
		// leaving the 11 March key, which matches no M1 test.
		Map<String, String> up = new HashMap<>(Map.of(M1 + "_HybDelay_100-5_10/03/2004_10:11:12", "", M1 + "_HybDelay_100-5_11/03/2004_10:11:12", ""));
		removePreviousUploads("HybDelay", "100-5", "Cambridge", up);
		assertEquals(Set.of(M1 + "_HybDelay_100-5_11/03/2004_10:11:12"), up.keySet());
	}
}

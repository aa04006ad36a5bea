/*
 * Exercises database queries for barrel assembly and shipments against the test database. setUp
 * inserts items of each component type, with location and assembled flags chosen so each query has
 * items to keep and items to reject. It also inserts four chips identified by manufacturer serial
 * number. test() adds one passed test record on a given day. The results are compared with lists
 * and maps, so element order matters in Vector results.
 */
package ZenveRio;

import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Assembly and shipment checks of BarrelUtilities, ShipmentInfo and GeneralUtilities. */
class BarrelAssemblyTest {
	// digit 7 of a serial number: 0 module / sensor-baseboard, 7 bare hybrid (bmHPC), 8 bmHASIC / bmBB
	static final String M1 = "20220040200001", M2 = "20220040200002", SB1 = "20220040300001";
	/**
	 * Concatenated with 1 to 6 to make six sensor serials: the fifth is assembled and the sixth is
	 * at another location.
	 */
	static final String S = "2022013020000"; // sensors S+1 .. S+6

	@BeforeEach
	void setUp() throws Exception {
		SctdbTestDatabase.start();
		StringBuilder v = new StringBuilder();
		// Flat list of four values per item: serial number, type, location and assembled flag.
		String[] items = {M1, "bmModule", "RAL", "NO", M2, "bmModule", "RAL", "YES",
			"20220048200001", "bmHASIC", "RAL", "NO", "20220048200002", "bmHASIC", "RAL", "NO",
			"20220048200004", "bmHASIC", "Oxford", "NO",
			"20220047200001", "bmHPC", "RAL", "NO", "20220047200002", "bmHPC", "RAL", "YES",
			"20220047200003", "bmHPC", "RAL", "NO", // no bmHASIC: a phantom
			SB1, "bmSB", "RAL", "NO", "20220040300002", "bmSB", "RAL", "NO", "20220040300005", "bmSB", "RAL", "YES",
			"20220048300001", "bmBB", "RAL", "NO", "20220048300002", "bmBB", "RAL", "YES", "20220048300003", "bmBB", "RAL", "NO",
			S + 1, "bmSiDetectorOut", "RAL", "NO", S + 2, "bmSiDetectorOut", "RAL", "NO", S + 3, "bmSiDetectorOut", "RAL", "NO",
			S + 4, "bmSiDetectorOut", "RAL", "NO", S + 5, "bmSiDetectorOut", "RAL", "YES", S + 6, "bmSiDetectorOut", "Oxford", "NO"};
		// Each group of four becomes one VALUES tuple. i / 4 numbers the manufacturer serials, so
		// M1 gets MFR0 and SB1, the ninth item, gets MFR8.
		for (int i = 0; i < items.length; i += 4)
			v.append(i > 0 ? "," : "").append("(" + items[i] + ",'" + items[i + 1] + "','" + items[i + 2] + "','" + items[i + 3]
				+ "','RAL','MFR" + i / 4 + "','NO')");
		// The chips take a separate insert with fewer columns; one chip is elsewhere and one is
		// assembled.
		run("INSERT INTO items(ser_no,ctype,locn_name,assembled,mfr,mfr_ser_no,trashed) VALUES " + v,
			"INSERT INTO items(ser_no,ctype,locn_name,assembled,mfr_ser_no) VALUES (20220170000001,'chABCD3T','RAL','NO','Z1-W5-01'),"
				+ "(20220170000002,'chABCD3T','RAL','NO','Z1-W5-02'),(20220170000003,'chABCD3T','Oxford','NO','Z1-W5-03'),"
				+ "(20220170000004,'chABCD3T','RAL','YES','Z1-W5-04')");
	}

	/**
	 * day sets the date within one month, so records can be ordered as earlier or later.
	 */
	static void test(int no, String sn, String name, String locn, String run, int day) throws Exception {
		run("INSERT INTO tests(test_no,ser_no,test_name,locn_name,run_no,test_date,pass,problem) VALUES (" + no + "," + sn + ",'"
			+ name + "','" + locn + "','" + run + "','2004-05-" + day + " 10:00:00','YES','NO')");
	}

	@Test
	void assemblyVectorsPairBareItemsAtTheLab() throws Exception {
		// hybrid: unassembled bmHPC with its bmHASIC at the lab; assembled, phantom and elsewhere left out
		assertEquals(List.of(M1), BarrelUtilities.getHybridVector(M1, "20220040200009", "RAL"));
		// With a location that holds none of the items, the result is an empty list.
		assertEquals(List.of(), BarrelUtilities.getHybridVector(M1, "20220040200009", "Glasgow"));
		assertEquals(List.of(SB1), BarrelUtilities.getBaseBoardVector(SB1, "20220040300009", "RAL"));
		// M2 is already assembled: its free bmHASIC does not make it a candidate
		assertEquals(List.of(M1), BarrelUtilities.getModuleVector(M1, "20220040200009", "RAL"));
		assertEquals(List.of(), BarrelUtilities.getModuleVector(M1, "20220040200009", "Oxford"));
	}

	@Test
	void sensorBaseboardAndChipChecks() throws Exception {
		assertTrue(BarrelUtilities.checkSensorList(new Vector<>(List.of(S + 1, S + 2, S + 3, S + 4)), "RAL"));
		assertFalse(BarrelUtilities.checkSensorList(new Vector<>(List.of(S + 1, S + 2, S + 3, S + 5)), "RAL")); // assembled
		assertFalse(BarrelUtilities.checkSensorList(new Vector<>(List.of(S + 1, S + 2, S + 3, S + 6)), "RAL")); // elsewhere
		assertFalse(BarrelUtilities.checkSensorList(new Vector<>(List.of(S + 1, S + 2, S + 3, M1)), "RAL")); // not a sensor
		assertTrue(BarrelUtilities.checkSensorBaseboard(SB1, "RAL"));
		assertFalse(BarrelUtilities.checkSensorBaseboard(SB1, "Oxford"));
		assertFalse(BarrelUtilities.checkSensorBaseboard("20220040300005", "RAL")); // assembled
		assertFalse(BarrelUtilities.checkSensorBaseboard(M1, "RAL")); // a module, not a sensor-baseboard
		// Chips are looked up by manufacturer serial. Only the two unassembled chips at the
		// location map to their serials; the elsewhere, assembled and unknown ones are left out.
		Hashtable chips = BarrelUtilities.getChipHash(new Vector<>(List.of("Z1-W5-01", "Z1-W5-02", "Z1-W5-03", "Z1-W5-04", "Z9-W1-01")), "RAL");
		assertEquals(Map.of("Z1-W5-01", "20220170000001", "Z1-W5-02", "20220170000002"), chips);
		// An unknown serial gives an empty vector rather than null.
		assertEquals(List.of("RAL", "MFR0", "bmModule", "RAL", "NO", "NO"), BarrelUtilities.getItemVector(M1));
		assertEquals(List.of(), BarrelUtilities.getItemVector("20220049999999"));
	}

	@Test
	void shipmentFileListAndHistory() throws Exception {
		run("INSERT INTO ship VALUES (7,'RAL','Oxford','2004-06-02 09:00:00'),(8,'Oxford','RAL','2004-07-01 09:00:00')",
			"INSERT INTO ship_items VALUES (8," + M1 + ",'NO'),(7," + SB1 + ",'YES'),(7," + M1 + ",'YES')");
		// Row 0 is the header. M1 comes before SB1 in the rows even though SB1 was inserted into
		// the shipment first.
		Vector file = BarrelUtilities.getSNfile("7");
		assertEquals(List.of("Serial Number", "Mfr Serial No", "Type", "Current Location", "Assembled?"), file.elementAt(0));
		assertEquals(List.of(List.of(M1, "MFR0", "bmModule", "RAL", "NO"), List.of(SB1, "MFR8", "bmSB", "RAL", "NO")),
			file.subList(1, file.size()));
		// One header row plus one row per shipment, oldest first. Dates read DD-MON-YY, and the
		// last value is true where ship_items holds YES.
		Vector history = GeneralUtilities.getShipmentHistory(M1);
		assertEquals(3, history.size());
		assertEquals(List.of(M1, "7", "RAL", "Oxford", "02-JUN-04", true), history.elementAt(1));
		assertEquals(List.of(M1, "8", "Oxford", "RAL", "01-JUL-04", false), history.elementAt(2));

		ShipmentInfo ship = new ShipmentInfo();
		// R% is an SQL LIKE pattern for the location; the return value is the type of the items
		// found in the range.
		assertEquals("bmModule", ship.getitemsinShipment("R%", M1, "20220040200009", true));
		// a new list with a bmHASIC range is refused: the barcode number must be used
		assertEquals("bmHASIC", ship.getitemsinShipment("RAL", "20220048200001", "20220048200009", true));
		// The refused range adds nothing to the shipment vector.
		assertEquals(0, ship.getShipmentVector().size());
		ship.getitemsinShipment("R%", M1, "20220040200009", true);
		// added to the list: assembled bare hybrids are left out, nothing is listed twice
		assertEquals("bmHPC", ship.getitemsinShipment("RAL", "20220047200001", "20220047200009", false));
		// Adding M1 again still leaves a single M1 row.
		ship.getitemsinShipment("RAL", M1, M1, false);
		assertEquals(List.of(List.of(M1, "bmModule", "NO"), List.of(M2, "bmModule", "YES"),
			List.of("20220047200001", "bmHPC", "NO"), List.of("20220047200003", "bmHPC", "NO")), ship.getShipmentVector());
	}

	@Test
	void dataSheetsAndQualityUploads(@TempDir Path dir) throws Exception {
		test(31, M1, "bmMOD_RData", "RAL", "R1", 1);
		test(32, "20220047200001", "bmHPC_RData", "RAL", "R2", 2);
		test(33, SB1, "bmSB_RData", "RAL", "R3", 3);
		test(34, "20220048300001", "bmBB_RData", "Oxford", "R4", 4);
		test(35, M1, "bmMOD_RData", "RAL", "SIGNOFF", 5);
		test(36, M2, "bmMOD_RData", "RAL", "FINALSIGNOFF", 6);
		test(37, SB1, "bmSB_RData", "RAL", "R5", 7); // a later sheet replaces the earlier one
		// The map holds the latest test number per sheet type and includes the bare hybrid and
		// baseboard sheets. The signoff runs 35 and 36 are not counted.
		assertEquals(Map.of("bmMOD_RData", "31", "bmHPC_RData", "32", "bmSB_RData", "37", "bmBB_RData", "34"),
			BarrelUtilities.getDataSheetStatus(M1, SB1));
		assertEquals(Map.of("bmMOD_RData", "31", "bmHPC_RData", "32"), BarrelUtilities.getDataSheetStatus(M1, null));
		// With no module serial the map is empty, even when a sensor-baseboard is given.
		assertEquals(Map.of(), BarrelUtilities.getDataSheetStatus(null, SB1));
		// runs already uploaded at this location are dropped
		assertEquals(List.of("R4", "R6"), BarrelUtilities.checkDataSheets("RAL", 3, new Vector<>(List.of("R3", "R4", "R5", "R6"))));

		Map sign = new HashMap(Map.of(M1, "a", M2, "b")), fsign = new HashMap(Map.of(M1, "c", M2, "d"));
		// Entries are removed in place: M1 loses its signoff entry, since it has a SIGNOFF test,
		// and M2 loses its final one.
		BarrelUtilities.checkQualityUploads(sign, fsign);
		assertEquals(Map.of(M2, "b"), sign);
		assertEquals(Map.of(M1, "c"), fsign);

		// The old property is restored in finally so later tests in the same JVM keep their
		// preferences file.
		String old = System.getProperty("sct.preferences.file");
		try {
			System.setProperty("sct.preferences.file", dir.resolve("prefs").toString());
			Preferences.PreferencesInterface.getInstance().setPreference(3, dir.toString());
			// Preference 3 names the output folder; the file <serial>_<run>.upl is written there
			// and its absolute path is returned.
			String out = BarrelUtilities.writeUploadFile(M1, "m1.dat", "AB", "RAL", "SIGNOFF");
			assertEquals(dir.resolve(M1 + "_SIGNOFF.upl").toFile().getAbsolutePath(), out);
			List<String> lines = Files.readAllLines(new File(out).toPath());
			assertEquals(List.of("%NEWTEST", "SERIAL NUMBER : " + M1, "TEST MADE BY : AB", "LOCATION NAME : RAL", "Run number : SIGNOFF"),
				lines.subList(0, 5));
			// subList(6, 11) skips the sixth line, whose content is not checked.
			assertEquals(List.of("PASSED : YES", "PROBLEM : NO", "%bmMOD_RData", "%TEST Rawdata", "FILENAME : m1.dat"), lines.subList(6, 11));
		} finally {
			if (old == null) System.clearProperty("sct.preferences.file"); else System.setProperty("sct.preferences.file", old);
		}
	}
}

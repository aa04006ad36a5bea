package ZenveRio;

import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.*;

/** Barrel metrology: XY and Z metrology datasheets and their grading. */
class BarrelMetrologyTest {
	static final String SB = "20220040300001", HYB = "20220048200001";

	@BeforeEach
	void setUp() throws Exception {
		SctdbTestDatabase.start();
	}

	/** The Status (last) column of each parameter row; header row checked. */
	static List<Object> grades(Vector data, int columns) {
		// Slot 2 of the datasheet holds the table. Row 0 is the header, so grades start at row 1.
		Vector rows = (Vector) data.elementAt(2);
		List<Object> g = new ArrayList<>();
		for (int i = 1; i < rows.size(); i++) {
			Vector r = (Vector) rows.elementAt(i);
			assertEquals(columns, r.size());
			g.add(r.lastElement());
		}
		return g;
	}

	@Test
	void xyDatasheetGradesTruncatedDeviationsAndSkipsHybridForSB() throws Exception {
		// mm and rad in the table; um and mrad graded, deviation truncated (10.9 um is GOOD at cut 10)
		run("INSERT INTO sct_tstbmsurveyxy VALUES (11,'MOD',0.0109,-0.011,64.0151,0.0161,0.041,0,64,0.00031,0,0,0,0.0402,0.04,0.1,0,0.0051,"
				+ SB + "," + HYB + ")",
			"INSERT INTO sct_tstbmsurveyxy VALUES (12,'SB',0,0,64,0,0,0,64,0,0,0,0.031,0.04,0.04,1,1,1," + SB + ",NULL)");
		Vector mod = BarrelUtilities.getXYMetrologyData("11");
		assertEquals(SB, mod.elementAt(0));
		assertEquals(HYB, mod.elementAt(1));
		Vector header = (Vector) ((Vector) mod.elementAt(2)).elementAt(0);
		assertEquals("Status", header.lastElement());
		assertEquals(List.of("MIDXF", "0.0", "10.9", "10.9", "10.0", "20.0", "30.0", "40.0", "GOOD"),
			((Vector) mod.elementAt(2)).elementAt(1));
		// Row 3: the design of 64 mm is 64000 um and the measurement is 64015.1. The 15.1
		// deviation truncates to 15, which is over the PASS cut of 10 but within the PASS2 cut of
		// 15.
		assertEquals(List.of("SEPF", "64000.0", "64015.1", "15.1", "5.0", "10.0", "15.0", "20.0", "PASS2"),
			((Vector) mod.elementAt(2)).elementAt(3));
		assertEquals(List.of("GOOD", "PASS", "PASS2", "SPARE", "FAIL", "GOOD", "GOOD", "SPARE", "GOOD", "GOOD", "GOOD",
			"PASS", "GOOD", "PASS", "GOOD", "FAIL"), grades(mod, 9));
		// sensor-baseboard survey: hybrid parameters not graded (they would FAIL)
		Vector sb = BarrelUtilities.getXYMetrologyData("12");
		// A survey stored with a NULL hybrid serial gives null in slot 1.
		assertNull(sb.elementAt(1));
		assertEquals(List.of("GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "FAIL",
			"GOOD", "GOOD", "n/a", "n/a", "n/a"), grades(sb, 9));
		// An unknown survey still returns all three slots, so callers can index 0 to 2 without a
		// size check.
		assertEquals(3, BarrelUtilities.getXYMetrologyData("13").size()); // no survey: header only
		assertEquals(1, ((Vector) BarrelUtilities.getXYMetrologyData("13").elementAt(2)).size());
	}

	@Test
	void zDatasheetGradesEachToleranceType() throws Exception {
		run("INSERT INTO sct_tstbmsurveyz VALUES (21,'MOD',0.7309,0.75,-0.5,-0.7,0.0209,0.021,0.01,0.01,0,0,1.4,0.01,0.1519,0.1359,1.65,0.2509,0.123,"
				+ SB + "," + HYB + ")",
			"INSERT INTO sct_tstbmsurveyz VALUES (22,'SB',0.7,0.7,-0.5,-0.7,0.01,0.01,0.01,0.01,0,0,1.4,0.01,0.1,0.1,0,0,0.1," + SB + ",NULL)");
		Vector mod = BarrelUtilities.getZMetrologyData("21");
		assertEquals(HYB, mod.elementAt(1));
		Vector rows = (Vector) mod.elementAt(2);
		assertEquals(List.of("Parameter", "Data", "GOOD cut", "PASS cut", "PASS2 cut", "SPARE cut", "Category"), rows.elementAt(0));
		// type 2: distance from design value; type 1: at most; type 0: at least; type 3: not graded
		assertEquals(List.of("Front sensor 1 mean height", "0.7309", "0.7+/-0.03", "0.7+/-0.045", "0.7+/-0.06", "0.7+/-0.08", "GOOD"),
			rows.elementAt(1));
		assertEquals(List.of("Front sensor 1 flatness", "0.0209", "<=0.02", "<=0.03", "<=0.04", "<=0.05", "GOOD"), rows.elementAt(5));
		// Type 0: 0.2509 truncates to 0.25, which is short of 0.3 but meets the PASS bound.
		assertEquals(List.of("Hybrid clearance", "0.2509", ">=0.3", ">=0.25", ">=0.2", ">=0.15", "PASS"), rows.elementAt(16));
		assertEquals(List.of("Mean sensor height", "0.123", "n/a", "n/a", "n/a", "n/a", "n/a"), rows.elementAt(17));
		// the envelopes (12, 13) are cut at 2 decimals for PASS2 and SPARE: 0.1519 is PASS2, not SPARE
		assertEquals(List.of("GOOD", "PASS2", "FAIL", "GOOD", "GOOD", "PASS", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD",
			"PASS2", "PASS", "GOOD", "PASS", "n/a"), grades(mod, 7));
		// sensor-baseboard: hybrid parameters n/a, sensors still graded
		assertEquals(List.of("GOOD", "GOOD", "FAIL", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD", "GOOD",
			"GOOD", "GOOD", "n/a", "n/a", "n/a"), grades(BarrelUtilities.getZMetrologyData("22"), 7));
	}

	@Test
	void gradingKeepsItsDecimalPointUnderACommaLocale() {
		Locale before = Locale.getDefault();
		// This locale writes decimals with a comma, yet grading must still read the dotted strings
		// and cut at the same values. The old default is restored in finally so that later tests
		// do not run under it.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(0, BarrelUtilities.getXYStatus(0, "0.0109")); // 10.9 um, truncated to 10: GOOD
			assertEquals(0, BarrelUtilities.getZStatus(0, "0.7309")); // 0.0309 from design, truncated to 0.03: GOOD
		} finally {
			Locale.setDefault(before);
		}
	}
}

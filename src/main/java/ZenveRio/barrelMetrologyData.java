package ZenveRio;

/**
* Constants of the barrel module metrology (tables SCT_TSTBMSURVEYXY and
* SCT_TSTBMSURVEYZ): parameter (column) names, nominal values, tolerances
* of the grades and how each parameter is graded.
*
* Grades: a parameter gets the first grade k (0 GOOD .. 3 SPARE) whose cut
* it meets, else 4 FAIL. An "SB" event is the survey of a sensor-baseboard
* (no hybrid yet): only the sensor parameters are graded.
*
* The code gives the units and roles, not the numbers: the nominal values
* and cuts below are plain plausible values of a barrel module
* (positions in um, angles in mrad, heights in mm).
*/
public interface barrelMetrologyData {

	/** grade names, index = grade */
	String[] categories = {"GOOD", "PASS", "PASS2", "SPARE", "FAIL"};

	/**
	* XY survey columns. 0-12 are sensor parameters (graded for SB events),
	* 13-15 hybrid parameters; 7 and 12 are the strip angles of the front and
	* back sensor pairs (only one of them may be as bad as PASS2 or worse);
	* the last two columns are the serial numbers of the sensor-baseboard
	* and of the hybrid.
	* Stored in mm (positions) and rad (angles).
	*/
	String[] xyMetrologyParameters = {
		"MIDXF",	// 0 x of the centre of the front sensor pair
		"MIDYF",	// 1 y of the centre of the front sensor pair
		"SEPF",		// 2 separation of the front sensor centres
		"DXF",		// 3 x offset between the two front sensors
		"MIDXB",	// 4 x of the centre of the back sensor pair
		"MIDYB",	// 5 y of the centre of the back sensor pair
		"SEPB",		// 6 separation of the back sensor centres
		"AF",		// 7 strip angle of the front sensors
		"DXB",		// 8 x offset between the two back sensors
		"DMIDX",	// 9 x offset of back pair centre from front pair centre
		"DMIDY",	// 10 y offset of back pair centre from front pair centre
		"STEREO",	// 11 stereo angle (back minus front strip angle)
		"AB",		// 12 strip angle of the back sensors
		"HYBX",		// 13 x of the hybrid
		"HYBY",		// 14 y of the hybrid
		"HYBA",		// 15 angle of the hybrid
		"SB_SER_NO",	// sensor-baseboard serial number
		"HYB_SER_NO"	// hybrid serial number
	};

	/** factor from the stored value to the shown one: mm to um, rad to mrad */
	double[] XYConversions = {
		1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
		1000, 1000, 1000, 1000, 1000, 1000, 1000, 1, 1
	};

	/** nominal value (after conversion); the deviation is graded */
	double[] XYOffsets = {
		0, 0, 64000, 0, 0, 0, 64000, 0, 0,
		0, 0, 40, 40, 0, 0, 0, 0, 0
	};

	/** cuts on |deviation| of the grades GOOD, PASS, PASS2, SPARE */
	double[][] XYTolerances = {
		{10, 10, 5, 5, 10, 10, 5, 0.13, 5, 10, 10, 0.13, 0.13, 50, 50, 1, 0, 0},
		{20, 20, 10, 8, 20, 20, 10, 0.2, 8, 15, 15, 0.2, 0.2, 100, 100, 2, 0, 0},
		{30, 30, 15, 12, 30, 30, 15, 0.3, 12, 20, 20, 0.3, 0.3, 150, 150, 3, 0, 0},
		{40, 40, 20, 16, 40, 40, 20, 0.5, 16, 30, 30, 0.5, 0.5, 200, 200, 5, 0, 0}
	};

	/** decimals the deviation is truncated to before grading */
	int[] XYTolerances_rd = {
		0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2, 2, 0, 0, 1, 0, 0
	};

	/**
	* Z survey parameters as shown; the last two are the serial numbers of
	* the sensor-baseboard and of the hybrid. Heights in mm from the
	* mounting plane.
	*/
	String[] zMetrologyParameters = {
		"Front sensor 1 mean height",		// 0
		"Front sensor 2 mean height",		// 1
		"Back sensor 1 mean height",		// 2
		"Back sensor 2 mean height",		// 3
		"Front sensor 1 flatness",		// 4
		"Front sensor 2 flatness",		// 5
		"Back sensor 1 flatness",		// 6
		"Back sensor 2 flatness",		// 7
		"Front sensors step",			// 8
		"Back sensors step",			// 9
		"Front to back separation",		// 10
		"Deviation from plane",			// 11
		"Front side envelope",			// 12
		"Back side envelope",			// 13
		"Hybrid mean height",			// 14
		"Hybrid clearance",			// 15
		"Mean sensor height",			// 16
		"Sensor-baseboard serial number",
		"Hybrid serial number"
	};

	/** column of each Z parameter in SCT_TSTBMSURVEYZ */
	String[] zBarrelDBParameters = {
		"Z_F1_MEAN", "Z_F2_MEAN", "Z_B1_MEAN", "Z_B2_MEAN",
		"Z_F1_RANGE", "Z_F2_RANGE", "Z_B1_RANGE", "Z_B2_RANGE",
		"Z_F_STEP", "Z_B_STEP", "Z_FB_SEP", "Z_PLANE",
		"Z_F_ENVELOPE", "Z_B_ENVELOPE", "Z_HYB_MEAN", "Z_HYB_CLEAR",
		"Z_MEAN", "SB_SER_NO", "HYB_SER_NO"
	};

	/**
	* How each Z parameter is graded: 0 value at least the cut (cuts
	* falling with the grade), 1 value at most the cut, 2 distance from
	* the design value at most the cut, 3 not graded.
	*/
	int[] ZToleranceType = {
		2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 0, 3, 3, 3
	};

	/** cuts of the grades GOOD, PASS, PASS2, SPARE */
	double[][] ZTolerances = {
		{0.030, 0.030, 0.030, 0.030, 0.020, 0.020, 0.020, 0.020, 0.010, 0.010, 0.040, 0.050, 0.115, 0.115, 0.050, 0.300, 0, 0, 0},
		{0.045, 0.045, 0.045, 0.045, 0.030, 0.030, 0.030, 0.030, 0.020, 0.020, 0.060, 0.070, 0.135, 0.135, 0.100, 0.250, 0, 0, 0},
		{0.060, 0.060, 0.060, 0.060, 0.040, 0.040, 0.040, 0.040, 0.030, 0.030, 0.080, 0.090, 0.15, 0.15, 0.150, 0.200, 0, 0, 0},
		{0.080, 0.080, 0.080, 0.080, 0.050, 0.050, 0.050, 0.050, 0.040, 0.040, 0.100, 0.120, 0.20, 0.20, 0.200, 0.150, 0, 0, 0}
	};

	/** decimals the value (type 0, 1) or deviation (type 2) is truncated to */
	int[] ZTolerances_rd = {
		3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0
	};

	/** design values of the type 2 parameters */
	double[] ZDesignValues = {
		0.700, 0.700, -0.700, -0.700, 0, 0, 0, 0, 0, 0, 1.400, 0,
		0, 0, 1.650, 0, 0, 0, 0
	};

	/** parameters graded for a sensor-baseboard (SB) event */
	boolean[] is_SB_ZTolerance = {
		true, true, true, true, true, true, true, true, true, true, true, true,
		true, true, false, false, true, false, false
	};
}

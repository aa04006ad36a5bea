package ZenveRio;

/**
* Constants of the SCTDB schema: the SCTDAQ test types with their test
* names, result tables and per-chip result columns, the parts of a module
* and the test names of the barrel assembly data sheets.
*
* The SCTDAQ test type is the index into the arrays
* (sctdaqDBTestNames, sctdaqNormalTestNames, sctdaqDBTableNames,
* DBChipParameterNames, fullTestParameterNames):
*   0 hard reset (Icc/Idd without configuration and without clock)
*   1 redundancy links (no test data)
*   2 full bypass        3 pipeline          4 strobe delay
*   5 three point gain   6 trim range        7 response curve
*   8 noise occupancy    9 time walk        10 long term test
*  11 module IV
* Types 0, 1, 10 and 11 keep their results in plain columns of their
* table (no per-chip columns).
*/
public interface SCTDBInfo {

	/** test_name of each SCTDAQ test type in table TESTS */
	String[] sctdaqDBTestNames = {
		"HybHardReset", "HybRedundancy", "HybFullBypass", "HybPipeline",
		"HybDelay", "Hyb3PGain", "HybTrim", "HybRC",
		"HybNoise", "HybTWalk", "HybLongTerm", "DetModIV"
	};

	/** name shown to the user for each SCTDAQ test type */
	String[] sctdaqNormalTestNames = {
		"HardReset", "RedundancyLinks", "FullBypass", "Pipeline",
		"StrobeDelay", "ThreePointGain", "Trim", "ResponseCurve",
		"NoiseOccupancy", "TimeWalk", "LongTerm", "IV"
	};

	/** table holding the results of each SCTDAQ test type (key TEST_NO) */
	String[] sctdaqDBTableNames = {
		"SCT_TSTHYBHARDRESET", "SCT_TSTHYBREDUNDANCY", "SCT_TSTHYBFULLBYPASS", "SCT_TSTHYBPIPELINE",
		"SCT_TSTHYBDELAY", "SCT_TSTHYB3PGAIN", "SCT_TSTHYBTRIM", "SCT_TSTHYBRC",
		"SCT_TSTHYBNOISE", "SCT_TSTHYBTW", "SCT_TSTHYBLONGTERM", "SCT_TSTDETMODIV"
	};

	/**
	* Column prefix of each of the 12 chips of a module, in chip order
	* 0..11: chips 0-5 on the front (link 0), 6-11 on the back (link 1).
	* A per-chip column is prefix + parameter name, e.g. F0_TR_NTRIM.
	* The first two characters name the chip in reports.
	*/
	String[] chipDBnames = {
		"F0_", "F1_", "F2_", "F3_", "F4_", "F5_",
		"B0_", "B1_", "B2_", "B3_", "B4_", "B5_"
	};

	/** per-chip result columns of each SCTDAQ test type (chip prefix left out) */
	String[][] DBChipParameterNames = {
		{},
		{},
		{"FB_VDD_BYPASS", "FB_VDD_NORMAL"},
		{"PL_DEAD", "PL_STUCK"},
		{"DELAY"},
		{"PG_VT50", "PG_GAIN", "PG_OFFSET", "PG_OUTNSE", "PG_ENC"},
		{"TR_RANGE", "TR_NTRIM", "TR_TARGET", "TR_STEP"},
		{"RC_MN_VT50", "RC_RMS_VT50", "RC_MN_GAIN", "RC_RMS_GAIN", "RC_MN_OFFSET",
		 "RC_RMS_OFFSET", "RC_MN_OUTNSE", "RC_MN_ENC", "RC_RMS_ENC",
		 "RC_FUNC", "RC_P0", "RC_P1", "RC_P2"},
		{"NO_THRESHOLD", "NO_MN_OCC", "NO_MAX_OCC", "NO_NSE"},
		{"TW"},
		{},
		{}
	};

	/** names shown for the per-chip parameters, same order as DBChipParameterNames */
	String[][] fullTestParameterNames = {
		{},
		{},
		{"Min. Vdd, bypass token (V)", "Min. Vdd, normal token (V)"},
		{"Dead pipeline cells", "Stuck pipeline cells"},
		{"Strobe delay (DAC)"},
		{"Vt50 at 2fC (mV)", "Gain (mV/fC)", "Offset (mV)", "Output noise (mV)", "Input noise (ENC)"},
		{"Trim range", "Trimmed channels", "Trim target (mV)", "Trim step (mV)"},
		{"Mean Vt50 at 2fC (mV)", "RMS Vt50 at 2fC (mV)", "Mean gain (mV/fC)", "RMS gain (mV/fC)", "Mean offset (mV)",
		 "RMS offset (mV)", "Mean output noise (mV)", "Mean input noise (ENC)", "RMS input noise (ENC)",
		 "Fit function", "Fit p0", "Fit p1", "Fit p2"},
		{"Threshold at 1fC (mV)", "Mean occupancy at 1fC", "Max. occupancy at 1fC", "Estimated noise (ENC)"},
		{"Time walk (ns)"},
		{},
		{}
	};

	/**
	* Parts of a module, index as used for ModuleInfo.getSerialNo(i):
	* 0 the module, 1 its ASIC hybrid (bmHASIC / fhHybrid), 2 the bare hybrid
	* circuit (bmHPC, digit 7 of the module serial number set to 7),
	* 3 the sensor-baseboard (bmSB), 4 the bare baseboard (bmBB, digit 7 of
	* the sensor-baseboard serial number set to 8). 2, 3 and 4 are barrel only.
	*/
	String[] moduleParts = {
		"Module", "Hybrid", "Hybrid circuit", "Sensor-baseboard", "Baseboard"
	};

	/** test_name of the assembly data sheet (raw data) of each module part, same index as moduleParts */
	String[] dataSheetTestDBNames = {
		"bmMOD_RData", "bmHASIC_RData", "bmHPC_RData", "bmSB_RData", "bmBB_RData"
	};

	/** the data sheet test names, by data sheet type (= module part) */
	String[] dataSheetTestNames = dataSheetTestDBNames;
}

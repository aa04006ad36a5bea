package ZenveRio;

/**
* Constants of the end-cap module metrology (tables TSTMODXY, TSTMODZ):
* an end-cap survey is graded only by the PASSED and PROBLEM flags of its
* test.
*/
public interface endcapMetrologyData {

	/** 0 passed, 1 passed with a problem flagged, 2 failed */
	String[] endCapStatus = {"PASS", "PROBLEM", "FAIL"};
}

package ZenveRio;

/**
* helper class that groups together a few details of module sctdaq test.
*/
public class SctDaqTestInfo
{
	String testName,testDate;
	int testIndex;
	String serialNo;
	String location;

	public SctDaqTestInfo(String serialNo, String testName, String testDate, 
		String location, int testIndex)
	{
		//could use some parameter checking !!!!!
		this.serialNo = serialNo;
		this.location = location;
		this.testDate = testDate;
		this.testName = testName;
		this.testIndex = testIndex;
	}
	
	public String getInfoString()
	{
		// This string serves both as the report title and as its heading, e.g. "HybRC test of S on
		// D at L".
		return testName + " test of " + serialNo + " on " + testDate + " at " + location;
	}

	/**
	 * This index is what ReportDownloader passes on to pick the test data section.
	 */
	public int getTestIndex()
	{
		return testIndex;
	}
}

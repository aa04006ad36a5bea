package ZenveRio;

/**
* One metrology survey of a module: its test number, where and when it was
* made, the survey event, the type ("XY" or "Z") and its graded status (HTML).
*/
public class MetrologyTest {
	String testNo;
	String location;
	String date;
	String event;
	String type;
	String status;

	/**
	 * Values are stored as given. status is HTML text to be shown as it is.
	 */
	public MetrologyTest(String testNo, String location, String date,
		String event, String type, String status)
	{
		this.testNo = testNo;
		this.location = location;
		this.date = date;
		this.event = event;
		this.type = type;
		this.status = status;
	}

	public String getTestNo(){
		return testNo;
	}

	public String getLocation(){
		return location;
	}

	public String getDate(){
		return date;
	}

	public String getEvent(){
		return event;
	}

	public String getType(){
		return type;
	}

	public String getStatus(){
		return status;
	}
}

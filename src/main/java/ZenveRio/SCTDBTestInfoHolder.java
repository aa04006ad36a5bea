package ZenveRio;

public class SCTDBTestInfoHolder{

	/** an array to hold the various pieces of module test information */
	String parameters[] = new String[8];
	/** serial number of the module */
	String sn;
	/** pass/fail status of the test */
	String status;
	/** location where test was performed */
	String location;
	/** temperature at which the test was performed */
	String temperature;
	/** date test was performed */
	String testDate;
	
	public static final int SN = 0;
	public static final int STATUS = 1;
	public static final int LOCATION = 2;
	public static final int TEMPERATURE = 3;
	public static final int DATE = 4;
	public static final int TESTNUMBER = 5;
	public static final int CTYPE = 6;
	public static final int TEST_NAME = 7;
	
	int paramCount = 0;
	
	/**
	 * i must be 0-7, as named by the constants above. Every call adds to paramCount, even when it
	 * overwrites the same index.
	 */
	public void put(int i, String s){
		parameters[i] = new String(s);
		paramCount++;
	}

	public String get(int i){
		return parameters[i];
	}
	
	/**
	 * This is true after any single put, whichever field it set.
	 */
	public boolean isValid(){
		return paramCount>0;
	}
}

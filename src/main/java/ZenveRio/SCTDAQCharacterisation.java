/*
 * Holds one test's location, date, temperature, temperature difference, four defect counts and a
 * set of failed test names, filled in after construction.
 */
package ZenveRio;

import java.util.HashSet;
import java.util.Set;

public class SCTDAQCharacterisation
{
	String location,date;
	Set failedTests;
	double temperature,deltaT;
	/**
	 * -1 means not yet set; indexes are 0 all defects, 1 largest cluster, 2 non-TR defects, 3
	 * largest non-TR cluster.
	 */
	int nDefects[] = { -1, -1, -1, -1 };
	
	public SCTDAQCharacterisation(String loc, String date, double temp, double deltaT)
	{
		this.date = date;
		this.location = loc;
		this.deltaT = deltaT;
		this.temperature = temp;
		failedTests = new HashSet();
	}

	public void setDefects(int defectType, int defectVal)
	{
		// A defectType outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		nDefects[defectType]=defectVal;
	}
	
	public int nDefects(int defectType)
	{
		return nDefects[defectType];
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public double getDeltaT()
	{
		return deltaT;
	}
	
	public double getTemperature()
	{
		return temperature;
	}
	
	public Set getFailedTests()
	{
		return failedTests;
	}
	
	public void addFailedTest(String testName)
	{
		// A repeated name is stored once.
		failedTests.add(testName);
	}
}

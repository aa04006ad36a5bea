package ZenveRio;

import guiUtilities.DaveUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
* This class provides technical information on a module 
* and implements methods to access certain prod database information
* and communicate with the database.
* 
*/

public class ModuleSCTDAQInfo  implements SCTDBInfo
{
	Statement statement;
	ResultSet resultSet;
	StringBuffer sqlStat;
	SCTDBInterface db;
	Map testNameMap;
	
	String moduleSerialNo;
	Vector Tests;

	DecimalFormat ivFormatter = new DecimalFormat("#.###");
	DecimalFormat temperatureFormatter = new DecimalFormat("#.#");
	boolean DEBUG = false;

	/**
	 * Order matters: getDefects and getFailedTests only walk the entries that
	 * getCharacterisationList adds to Tests. Any exception is printed, and the object keeps
	 * whatever was loaded before it.
	 */
	public ModuleSCTDAQInfo(String sn)
	{
		moduleSerialNo = sn;
		Tests = new Vector();
		testNameMap = new HashMap();
		// The two name arrays are paired by index, so the normal-name array must be at least as
		// long as the database-name array. If a database name appears twice, its last pairing
		// wins.
		for(int i=0;i<sctdaqDBTestNames.length;i++){
			testNameMap.put(sctdaqDBTestNames[i],sctdaqNormalTestNames[i]);
		}
			
		//get the database singleton
		db = SCTDBInterface.getInstance();
		try{
			getCharacterisationList();
			getDefects();
			getFailedTests();
		}
		catch(Exception e){System.err.println(e.toString());}
		
	}
	
	public int noTests(){
		return Tests.size();
	}
	
	public SCTDAQCharacterisation getCharacterisation(int i){
		// Only the upper bound is checked here. A negative index goes to elementAt, which throws
		// ArrayIndexOutOfBoundsException.
		if(i>=Tests.size()){
			System.out.println("Invalid sctdaq test index");
			return null;
		}
		
		return (SCTDAQCharacterisation)Tests.elementAt(i);
	}
	
	private void getCharacterisationList() throws Exception
	{
		//connect to db if necessary
		if (!db.isConnected())
			throw new Exception("No database connection");
		StringBuffer sqlStat = new StringBuffer("SELECT tests.ser_no,tests.locn_name,tests.test_date,sct_tstdcsinfo.T0,sct_tstdcsinfo.T1");
		sqlStat.append(" FROM tests,sct_tstdcsinfo");
		sqlStat.append(" WHERE tests.ser_no = ?");
		//request only the HybRC test
		sqlStat.append(" AND tests.test_name = 'HybRC'");
		sqlStat.append(" AND sct_tstdcsinfo.test_no=tests.test_no");
		//Order by id number
		sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
		//execute it
		PreparedStatement pstmt = db.connection.prepareStatement(sqlStat.toString());
		pstmt.setString(1,moduleSerialNo);
		statement = pstmt;
		if(DEBUG)
			System.out.println(sqlStat.toString());

		resultSet = pstmt.executeQuery();
		//interpret result set
		boolean finished = resultSet.next(); //tricky costruct to avoid repeating this in the loop
		while(finished)
		{

			String sn = resultSet.getString(1);
			String loc = resultSet.getString(2);
			String date = DaveUtils.extractDate(resultSet.getString(3));
			
			double t0 = Double.parseDouble(resultSet.getString(4));
			
			//If T1!=128 then take diff of T0 and T1, otherwise take T0 as actual temp.
			double t1 = Double.parseDouble(resultSet.getString(5));
			double deltat = 0;
			// The comparison is an exact double match against 128. For example, T0=-7.2 and
			// T1=-9.0 give deltat 1.8, while T1=128 leaves deltat at 0.
			if(t1!=128)
				deltat = t0-t1;
			
			SCTDAQCharacterisation sctdaqTest = new SCTDAQCharacterisation(loc,date,t0,deltat);
			Tests.addElement(sctdaqTest);
			
			finished = resultSet.next();
		}
		statement.close();
	}
	
	private void getDefects() throws Exception
	{
		for(int index=0;index<Tests.size();index++){
			SCTDAQCharacterisation test = (SCTDAQCharacterisation)Tests.elementAt(index);
			String locn = test.getLocation();
			String date = test.getDate();
			boolean warm = false;
			// Above 10.0 counts as warm and exactly 10.0 as cold. This matches the T0>10 / T0<=10
			// split in the query, so each entry only picks up rows on its own side.
			if(test.getTemperature()>10.0) warm=true;
			
			//connect to db if necessary
			if (!db.isConnected())
				throw new Exception("No database connection");
			//only return hybrid type tests
			StringBuffer sqlStat = new StringBuffer("SELECT chan_1st,chan_last,defect_name");
			sqlStat.append(" FROM tests,defects,sct_tstdcsinfo");
			//we use the serial number of the module we're interested in
			sqlStat.append(" WHERE tests.ser_no = ? AND tests.locn_name=?");
			// This matches every Hyb-named test of the module at the same location and date, not
			// only HybRC.
			sqlStat.append(" AND tests.test_name LIKE 'Hyb%'");
			sqlStat.append(" AND defects.test_no=tests.test_no AND sct_tstdcsinfo.test_no=tests.test_no");
			sqlStat.append(" AND tests.test_date=?");
			
			//Temperature discrimination
			if(warm){
				sqlStat.append(" AND sct_tstdcsinfo.T0>10");
			}
			else{
				sqlStat.append(" AND sct_tstdcsinfo.T0<=10");
			}
			//Order by id number
			sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
			//execute it
			PreparedStatement pstmt = db.connection.prepareStatement(sqlStat.toString());
			pstmt.setString(1,moduleSerialNo);
			pstmt.setString(2,locn);
			pstmt.setString(3,date);
			statement = pstmt;
			if(DEBUG)
				System.out.println(sqlStat.toString());

			resultSet = pstmt.executeQuery();
			//interpret result set
			boolean finished = resultSet.next(); //tricky costruct to avoid repeating this in the loop
			
			int ndefects=0;
			int maxclust=0;
			int ndefects_notr=0;
			int maxclust_notr=0;
			
			Hashtable allDefects = new Hashtable();
			Hashtable allButTRDefects = new Hashtable();
			
			while(finished)
			{
				String s1 = resultSet.getString(1);
				String s2 = resultSet.getString(2);
				String defName = resultSet.getString(3);
				
				boolean isTR = false;
				// A defect counts as TR if "TR_" appears anywhere in its name.
				if(defName.indexOf("TR_")!=-1)
					isTR = true;
				
				int chan1 = Integer.parseInt(s1);
				int chan2 = Integer.parseInt(s2);
				// For example, chan_1st 12 and chan_last 15 give nchan 4. If chan_last is below
				// chan_1st, nchan is 0 or less and the loop below adds no channels.
				int nchan = chan2-chan1+1;
				if(nchan>maxclust) maxclust = nchan;
				if(!isTR && nchan>maxclust_notr) maxclust_notr = nchan;
				
				// Each channel is counted once across overlapping defects. For example, ranges
				// 10-12 and 11-14 give ndefects 5, while maxclust is 4. The stored "1" is only a
				// marker.
				for(int i=chan1;i<=chan2;i++){
					//Test all
					Integer chan = new Integer(i);
					if(!allDefects.containsKey(chan)){
						allDefects.put(chan,"1");
						ndefects++;
					}
					if(!isTR){
						//Test non tr only
						if(!allButTRDefects.containsKey(chan)){
							allButTRDefects.put(chan,"1");
							ndefects_notr++;
						}
					}
				}
				finished = resultSet.next();
			}
			//set these values in the characterisation object:
			//0 = all defects, 1 = largest cluster, 2 = non-TR defects, 3 = largest non-TR cluster
			test.setDefects(0,ndefects);
			test.setDefects(1,maxclust);
			test.setDefects(2,ndefects_notr);
			test.setDefects(3,maxclust_notr);
			
			Tests.setElementAt(test,index);
			// Closing the statement also closes its result set under JDBC, so each entry's query
			// is released before the next.
			statement.close();
		}
	}
	
	private void getFailedTests() throws Exception
	{
		for(int index=0;index<Tests.size();index++){
			SCTDAQCharacterisation test = (SCTDAQCharacterisation)Tests.elementAt(index);
			String locn = test.getLocation();
			String date = test.getDate();
			boolean warm = false;
			if(test.getTemperature()>10.0) warm=true;
			
			//connect to db if necessary
			if (!db.isConnected())
				throw new Exception("No database connection");
			//only return hybrid type tests
			StringBuffer sqlStat = new StringBuffer("SELECT test_name FROM tests,sct_tstdcsinfo");
			//we use the serial number of the module we're interested in
			sqlStat.append(" WHERE tests.ser_no = ? AND tests.locn_name=?");
			sqlStat.append(" AND tests.pass='NO'");
			sqlStat.append(" AND tests.test_name LIKE 'Hyb%'");
			sqlStat.append(" AND sct_tstdcsinfo.test_no=tests.test_no");
			sqlStat.append(" AND tests.test_date=?");
			
			//Temperature discrimination
			if(warm){
				sqlStat.append(" AND sct_tstdcsinfo.T0>10");
			}
			else{
				sqlStat.append(" AND sct_tstdcsinfo.T0<=10");
			}
			//Order by id number
			sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
			//execute it
			PreparedStatement pstmt = db.connection.prepareStatement(sqlStat.toString());
			pstmt.setString(1,moduleSerialNo);
			pstmt.setString(2,locn);
			pstmt.setString(3,date);
			statement = pstmt;
			if(DEBUG)
				System.out.println(sqlStat.toString());

			resultSet = pstmt.executeQuery();
			//interpret result set
			boolean finished = resultSet.next(); //tricky costruct to avoid repeating this in the loop
			
			while(finished)
			{
				String test_name = resultSet.getString(1);
				// Database names missing from testNameMap are dropped. failedTests is a set, so a
				// test that failed repeatedly is listed once.
				test_name = (String)testNameMap.get(test_name);
				if(test_name!=null)
					test.addFailedTest(test_name);
			
				finished = resultSet.next();
			}
			
			statement.close();
		}
	}


}

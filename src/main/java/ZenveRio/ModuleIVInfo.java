package ZenveRio;

import guiUtilities.DaveUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
* IV information of a module: the summed leakage currents of its sensors
* (each corrected to 20 degC, see DaveUtils.getCorrectedCurrent) and the
* module IV tests taken with SCTDAQ (500V currents from the raw data).
* A sum is only given (non zero) when every sensor has data for that voltage.
*/

public class ModuleIVInfo implements SCTDBInfo
{
	SCTDBInterface db;
	String moduleSerialNo;
	Vector moduleIVs;
	Vector origins;
	double sensorSum[] = { 0.0, 0.0, 0.0 };
	double tMin, tMax;

	DecimalFormat temperatureFormatter = new DecimalFormat("#.#");
	boolean DEBUG = false;

	public ModuleIVInfo(String moduleSN, Vector sensors)
	{
		moduleSerialNo = moduleSN;
		moduleIVs = new Vector();
		origins = new Vector();
		// Starting with tMin > tMax marks "no sensor temperature read", and getTemperatureRange
		// then returns "n/a".
		tMin = Double.MAX_VALUE;
		tMax = -Double.MAX_VALUE;

		//get the database singleton
		db = SCTDBInterface.getInstance();
		// The two parts fail separately: a sensor query error still leaves the module IV list
		// loaded. Errors are only printed.
		try{
			getSensorCurrents(sensors);
		}
		catch(Exception e){System.err.println(e.toString());}
		try{
			getModuleIVList();
		}
		catch(Exception e){System.err.println(e.toString());}
	}

	/** Where the sensor data come from (the locations of the sensor tests used) */
	public String getOrigin()
	{
		// Locations are joined in the order first seen, e.g. "A/B".
		if(origins.size()==0) return "n/a";
		StringBuffer s = new StringBuffer((String)origins.elementAt(0));
		for(int i=1;i<origins.size();i++)
			s.append("/" + origins.elementAt(i));
		return s.toString();
	}

	public double geti150SensorCurrent()
	{
		return sensorSum[0];
	}

	public double geti350SensorCurrent()
	{
		return sensorSum[1];
	}

	public double geti500SensorCurrent()
	{
		return sensorSum[2];
	}

	/** The sensor sums are at 20 degC; the measured sensor temperatures are given in brackets */
	public String getTemperatureRange()
	{
		if(tMin>tMax) return "n/a";
		String range = temperatureFormatter.format(tMin);
		// If all sensors had one temperature only that value is shown, else a range. "#.#" drops a
		// zero decimal, e.g. "20 (measured 18.5-21)".
		if(tMax>tMin) range += "-" + temperatureFormatter.format(tMax);
		return "20 (measured " + range + ")";
	}

	public int noModuleIVs()
	{
		return moduleIVs.size();
	}

	public ModuleIV getModuleIV(int i)
	{
		// Only the upper bound is checked. A negative index makes Vector.elementAt throw.
		if(i>=moduleIVs.size()){
			System.out.println("Invalid module IV index");
			return null;
		}
		return (ModuleIV)moduleIVs.elementAt(i);
	}

	/**
	* Sums the sensor currents. For each sensor the latest IV scan (tstdetivs) is used,
	* otherwise the manufacturer's data sheet (tstdetmfrs).
	*/
	private void getSensorCurrents(Vector sensors) throws Exception
	{
		if (!db.isConnected())
			throw new Exception("No database connection");
		// With no sensors the sums stay 0.0 and there is no origin.
		if (sensors.size()==0) return;

		boolean complete[] = { true, true, true };
		for(int s=0;s<sensors.size();s++){
			String serialNo = (String)((Hashtable)sensors.elementAt(s)).get("SERIALNO");
			// The data sheet is used only when the sensor has no scan at all. A scan without a
			// temperature still blocks that fallback.
			String row[] = getSensorIV(serialNo,"DetIVscan","tstdetivs");
			if(row==null)
				row = getSensorIV(serialNo,"DetMfrSheet","tstdetmfrs");
			double T = 0.0;
			try{
				// If row is null (no data in either table), the NullPointerException is caught
				// here and treated like a missing temperature.
				T = Double.parseDouble(row[4]);
			}
			catch(Exception e){
				//no sensor data or no temperature: the sums are incomplete
				complete[0] = complete[1] = complete[2] = false;
				continue;
			}
			if(!origins.contains(row[1])) origins.addElement(row[1]);
			if(T<tMin) tMin = T;
			if(T>tMax) tMax = T;

			double I[] = { 0.0, 0.0, 0.0 };
			try{ I[0] = Double.parseDouble(row[2]); } catch(Exception e){}
			try{ I[1] = Double.parseDouble(row[3]); } catch(Exception e){}
			try{ I[2] = GeneralUtilities.get500VData(row[0]); } catch(Exception e){}
			for(int v=0;v<3;v++){
				// A zero or unreadable current marks that voltage incomplete, but it is still
				// added. The sum is cleared below.
				if(I[v]==0.0) complete[v] = false;
				sensorSum[v] += DaveUtils.getCorrectedCurrent(I[v],T);
			}
		}
		// E.g. if four sensors have 150V data but one lacks 500V data, the 150V sum is kept and
		// the 500V sum becomes 0.0.
		for(int v=0;v<3;v++)
			if(!complete[v]) sensorSum[v] = 0.0;
	}

	/** Returns test_no, location, I(150V), I(350V) and temperature of the latest test, or null */
	private String[] getSensorIV(String serialNo, String testName, String table) throws Exception
	{
		StringBuffer sqlStat = new StringBuffer("SELECT tests.test_no,tests.locn_name,");
		sqlStat.append(table + ".i_leak_150," + table + ".i_leak_350," + table + ".temperature");
		sqlStat.append(" FROM tests," + table);
		sqlStat.append(" WHERE tests.ser_no = ? AND tests.test_name = ?");
		sqlStat.append(" AND " + table + ".test_no=tests.test_no");
		sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
		PreparedStatement pstmt = db.connection.prepareStatement(sqlStat.toString());
		pstmt.setString(1,serialNo);
		pstmt.setString(2,testName);
		if(DEBUG)
			System.out.println(sqlStat.toString());

		ResultSet resultSet = pstmt.executeQuery();
		String row[] = null;
		// Rows come ordered by date, then test_no, so the row kept is that of the latest test.
		while(resultSet.next()){
			row = new String[5];
			for(int i=0;i<5;i++)
				row[i] = resultSet.getString(i+1);
		}
		pstmt.close();
		return row;
	}

	/** The SCTDAQ module IV tests (test type 11) with their temperature (T0) and plot link */
	private void getModuleIVList() throws Exception
	{
		if (!db.isConnected())
			throw new Exception("No database connection");
		// Index 11 is the module IV test type in SCTDBInfo.
		String table = sctdaqDBTableNames[11];
		StringBuffer sqlStat = new StringBuffer("SELECT tests.test_no,tests.locn_name,tests.test_date,");
		sqlStat.append(table + ".I_LEAK_150," + table + ".I_LEAK_350,sct_tstdcsinfo.T0");
		sqlStat.append(" FROM tests JOIN " + table + " ON " + table + ".test_no=tests.test_no");
		// The LEFT JOIN keeps tests without DCS info. Their T0 is null, and the temperature then
		// shows "n/a".
		sqlStat.append(" LEFT JOIN sct_tstdcsinfo ON sct_tstdcsinfo.test_no=tests.test_no");
		sqlStat.append(" WHERE tests.ser_no = ?");
		sqlStat.append(" ORDER BY tests.test_date,tests.test_no");
		PreparedStatement pstmt = db.connection.prepareStatement(sqlStat.toString());
		pstmt.setString(1,moduleSerialNo);
		if(DEBUG)
			System.out.println(sqlStat.toString());

		ResultSet resultSet = pstmt.executeQuery();
		Vector rows = new Vector();
		while(resultSet.next()){
			String row[] = new String[6];
			for(int i=0;i<6;i++)
				row[i] = resultSet.getString(i+1);
			rows.addElement(row);
		}
		pstmt.close();

		// Rows are read and the statement closed before the loop runs further queries per test
		// (get500VData, getLink).
		for(int r=0;r<rows.size();r++){
			String row[] = (String[])rows.elementAt(r);
			double i150 = 0.0, i350 = 0.0, i500 = 0.0;
			try{ i150 = Double.parseDouble(row[3]); } catch(Exception e){}
			try{ i350 = Double.parseDouble(row[4]); } catch(Exception e){}
			try{ i500 = GeneralUtilities.get500VData(row[0]); } catch(Exception e){}
			String temp = "n/a";
			try{ temp = temperatureFormatter.format(Double.parseDouble(row[5])); } catch(Exception e){}
			moduleIVs.addElement(new ModuleIV(row[1],DaveUtils.extractDate(row[2]),
							i150,i350,i500,temp,getLink(row[0])));
		}
	}

	/** The first web link of a test, or null */
	private String getLink(String testNo) throws Exception
	{
		PreparedStatement pstmt = db.connection.prepareStatement("SELECT url FROM web_links WHERE test_no = ?");
		pstmt.setString(1,testNo);
		ResultSet resultSet = pstmt.executeQuery();
		// Of several links only the first row returned is used. With none the result is null.
		String url = null;
		if(resultSet.next())
			url = resultSet.getString(1);
		pstmt.close();
		return url;
	}
}

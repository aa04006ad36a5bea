package ZenveRio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

/**
* Metrology data sheets of end-cap modules (tables TSTMODXY and TSTMODZ, see
* ModuleInfo.getEndCapMetrologyData). End-cap metrology has no tolerance cuts here:
* each measured quantity is listed with its value, then the status of the test
* (endCapStatus, from the pass and problem flags of the test).
*/

public class EndCapUtilities implements endcapMetrologyData {

	/** XY metrology of an end-cap module test: a table, header row first (empty if no data) */
	public static Vector getXYMetrologyData(String test_no) throws Exception {
		return getMetrologyData("TSTMODXY", test_no);
	}

	/** Z metrology of an end-cap module test: a table, header row first (empty if no data) */
	public static Vector getZMetrologyData(String test_no) throws Exception {
		return getMetrologyData("TSTMODZ", test_no);
	}

	/**
	 * Each row of the result is a Vector [name, value], with the header row first.
	 */
	private static Vector getMetrologyData(String table, String test_no) throws Exception {
		Vector branchV = new Vector();
		Vector vec = new Vector();
		vec.addElement("Parameter");
		vec.addElement("Data");
		branchV.addElement(vec);

		//Every measured quantity the table holds for this test
		PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(
			"SELECT * FROM " + table + " WHERE test_no = ?");
		stmt.setString(1, test_no);
		ResultSet rs = stmt.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		int nRows = 0;
		// Every column except TEST_NO becomes a row named by its upper-case column name. If the
		// test has several rows, their columns repeat in order.
		for (boolean more = rs.next(); more; more = rs.next()) {
			nRows++;
			for (int j = 1; j <= md.getColumnCount(); j++) {
				String name = md.getColumnName(j).toUpperCase();
				if (name.equals("TEST_NO")) continue;
				vec = new Vector();
				vec.addElement(name);
				vec.addElement(rs.getString(j));
				branchV.addElement(vec);
			}
		}
		stmt.close();
		// With no rows the result is an empty Vector, without even a header, and the status query
		// is not run.
		if (nRows == 0) return new Vector();

		//Status of the test, graded as in ModuleInfo
		stmt = SCTDBInterface.getInstance().connection.prepareStatement(
			"SELECT pass,problem FROM tests WHERE test_no = ?");
		stmt.setString(1, test_no);
		rs = stmt.executeQuery();
		// If the test has no tests row, no Status row is added.
		if (rs.next()) {
			String test_pass = rs.getString(1);
			String test_flag = rs.getString(2);
			// pass "NO" gives 2 (FAIL) whatever the problem flag is. Otherwise problem "NO" gives
			// 0 (PASS), and any other problem value, null included, gives 1 (PROBLEM).
			int status = ("NO".equals(test_pass) ? 2 : ("NO".equals(test_flag) ? 0 : 1));
			vec = new Vector();
			vec.addElement("Status");
			vec.addElement(endCapStatus[status]);
			branchV.addElement(vec);
		}
		stmt.close();
		return branchV;
	}
}

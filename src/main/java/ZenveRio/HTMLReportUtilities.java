/*
 * Turns rows of a test-results database into HTML fragments and whole report pages for modules,
 * their hybrids, ASICs and sensors. Every query goes through the shared connection of the
 * SCTDBInterface singleton. A typical method appends a heading, writes the table header only when
 * the first row arrives, and ends with either a closing tag or a "no data" message. Two static
 * maps, built once by fillHashes, turn database test names into display names and type indices;
 * getHTMLTestInfo and getHTMLModuleSummaryData fill them before reading them. getModuleReport
 * stitches several helpers and data objects into one page, and cross-links use "TypeN&ref=..."
 * request strings.
 */
package ZenveRio;

import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;
import guiUtilities.HTMLViewer;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class HTMLReportUtilities implements SCTDBInfo {

  /**
   * Public and mutable so callers can switch it on at run time; when true, most query-building
   * methods print their SQL text to standard output just before executing it, which is the only
   * way to see the exact statement that was sent.
   */
  public static boolean DEBUG = false;

  /**
   * Maps each entry of sctdaqDBTestNames to the entry of sctdaqNormalTestNames at the same index,
   * both taken from the implemented SCTDBInfo interface. It stays null until fillHashes first
   * runs, so reading it before that call throws NullPointerException.
   */
  private static Hashtable sctdaqTestNameHash;
  /**
   * Maps the same database test names to their array index, boxed as Integer. That index is the
   * test-type number that getSCTDAQHTMLTestData expects and that the summary page embeds in its
   * test-report links as testNo__type.
   */
  private static Hashtable sctdaqTestNumberHash;

  /**
   * Builds both maps on the first call and returns at once afterwards; checking only the name map
   * is enough because both maps are assigned together here. sctdaqNormalTestNames must be at least
   * as long as sctdaqDBTestNames, or the loop throws ArrayIndexOutOfBoundsException. If a database
   * name appears twice, the later index overwrites the earlier one in both maps.
   */
  private static void fillHashes() {
    if (sctdaqTestNameHash != null)
      return;
    sctdaqTestNameHash = new Hashtable();
    sctdaqTestNumberHash = new Hashtable();
    for (int i = 0; i < sctdaqDBTestNames.length; i++) {
      sctdaqTestNameHash.put(sctdaqDBTestNames[i], sctdaqNormalTestNames[i]);
      sctdaqTestNumberHash.put(sctdaqDBTestNames[i], new Integer(i));
    }
    return;
  }

  /**
   * Looks up one test by number and packs its serial number, display name, extracted date,
   * location and type index into an SctDaqTestInfo. sNo is pasted into the SQL text as it stands,
   * so it has to be the plain numeric test number. With no matching row the method returns null.
   */
  public static SctDaqTestInfo getHTMLTestInfo(String sNo) throws Exception {

    SctDaqTestInfo result = null;

    // The loop below reads both maps, so they must exist before the first row is processed.
    fillHashes();

    StringBuffer condition = new StringBuffer();

    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT test_name,ser_no,test_date,locn_name FROM tests WHERE test_no=" +
                       sNo);

    // Execute the SQL query
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());
    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    String testName;
    String niceTestName;
    int testNo;
    // Process them
    while (rs.next()) {

      nTests++;

      testName = rs.getString(1);
      // Names not in the map keep their raw database spelling and a type of -1;
      // getSCTDAQHTMLTestData answers type -1 with "Unknown test type" instead of querying.
      niceTestName = testName;
      testNo = -1;
      if (sctdaqTestNameHash.containsKey(testName)) {
        niceTestName = (String)sctdaqTestNameHash.get(testName);
        testNo = ((Integer)sctdaqTestNumberHash.get(testName)).intValue();
      }

      // A new object is built for every row and replaces the previous one, so if several rows
      // share the test number only the last row read is returned.
      result = new SctDaqTestInfo(rs.getString(2), niceTestName,
                                  DaveUtils.extractDate(rs.getString(3)),
                                  rs.getString(4),
                                  testNo);
    }
    // Closing the statement also closes its result set under JDBC rules, so nothing else needs
    // releasing here.
    stmt.close();
    return result;
  }

  /**
   * Collects every comment stored for one test and prints each on its own line, separated by <br>,
   * under a "Comments" heading. Comment text goes into the page verbatim, so any markup it
   * contains is rendered by the viewer. With no rows the heading is followed by "No comments
   * found".
   */
  public static String getHTMLCommentsTable(String sNo) throws Exception {

    StringBuffer str = new StringBuffer("<h3>Comments</h3>\n");

    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT CMNT_TEXT FROM TEST_CMNTS WHERE TEST_NO=" + sNo);

    // Execute the SQL query
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());
    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    String comment;
    int nComments = 0;
    // Process them
    while (rs.next()) {

      nTests++;

      comment = rs.getString(1);
      nComments++;
      str.append(comment + "<br>\n");
    }
    stmt.close();
    // nComments counts the rows read; a zero here means the table had nothing for this test.
    if (nComments == 0)
      str.append("No comments found\n");

    return str.toString();
  }

  /**
   * Lists the web links attached to one test, but only when the test name starts with "Hyb" or is
   * "DetModIV" (the second LIKE has no wildcard, so it matches that exact name). Each row shows
   * the link description and the url. PostScript files are linked through a "Type6&ref=" request
   * while the visible text stays the plain url.
   */
  public static String getHTMLPlotTable(String sNo) throws Exception {
    // This filter is ANDed after the test-number match, so a test of any other type yields "No
    // Plots available." even if it has links.
    String TYPEselection =
      " AND (tests.TEST_name LIKE \'Hyb%\'"
      + " OR tests.TEST_name LIKE \'DetModIV\'"
      + ")";
    StringBuffer str = new StringBuffer("<h3>Plots</h3>\n");
    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT tests.ser_no,tests.test_no,web_links.web_link_desc,web_links.url FROM tests,web_links");
    // The join keeps only links whose test_no equals the requested test.
    query.append(" WHERE tests.test_no=web_links.test_no AND tests.test_no=" + sNo);
    query.append(TYPEselection);
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());

    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    String moduleSerNo;
    String testNo;
    String desc;
    String url;
    boolean isPlotFile;
    Hashtable desc_link = new Hashtable();
    while (rs.next()) {

      moduleSerNo = rs.getString(1);
      testNo = rs.getString(2);
      desc = rs.getString(3);
      url = rs.getString(4);
      // The suffix test must run before the module parameter is appended below, otherwise ".ps" or
      // ".ps.gz" would no longer be at the end of the string and plots would be treated as
      // ordinary links.
      isPlotFile = url.endsWith(".ps") || url.endsWith(".ps.gz");
      // Links served by the file-fetch script need the module serial as an extra parameter, e.g.
      // "...getfile.pl?file=a.dat" becomes "...getfile.pl?file=a.dat&module=" followed by the
      // serial number from the row.
      if (url.indexOf("http://files.example/atlassct/cgibin/getfile.pl?file=") != -1) url +=
        "&module=" + moduleSerNo;

      // The table opening and header row are written only before the first row, so a test without
      // links produces just the heading and the fallback message.
      if (nTests == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 2; i++)
          str.append("<col width=*>\n");
        str.append("<tr><td valign=top align=left><b>Title</b></td>"
                   + "<td valign=top align=left><b>Link</b></td>"
                   + "</tr>\n");
      }
      nTests++;
      // Postscript plots are routed through the plot viewer
      String href = url;
      // Example: a url ending ".ps.gz" becomes the href "Type6&ref=" followed by that url, while
      // the anchor text still shows the original url.
      if (isPlotFile) href = "Type6&ref=" + url;
      str.append("<tr><td valign=top align=left>" + desc + "</td>"
                 + "<td valign=top align=left><a href=" + href + ">" + url + "</a></td>"
                 + "</tr>\n");
    }
    stmt.close();
    // nTests doubles as the row counter that decides between the fallback message and closing the
    // table.
    if (nTests == 0) {
      str.append("No Plots available.\n");
    } else {
      str.append("</table>\n");
    }
    return str.toString();
  }

  /**
   * Prints the DCS readings stored for one test: two temperatures, detector, Vcc and Vdd voltages
   * and currents, and the powered time, in one nine-column row per database row. Each value is
   * read as a string and printed as stored; a SQL NULL concatenates as the text "null".
   */
  public static String getHTMLDCSTable(String sNo) throws Exception {

    StringBuffer str = new StringBuffer("<h3>DCS Information</h3>\n");
    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT T0,T1,VDET,IDET,VCC,ICC,VDD,IDD,TIME_POWERED FROM SCT_TSTDCSINFO WHERE TEST_NO="
                       + sNo);
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());
    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    // Reused for every row; its length of nine matches the nine selected columns, so
    // rs.getString(i + 1) reads them in select order.
    String rowVals[] = new String[9];
    int nRows = 0;
    while (rs.next()) {

      nTests++;
      for (int i = 0; i < rowVals.length; i++)
        rowVals[i] = rs.getString(i + 1);

      // nRows is still zero only for the first row, so the header is emitted exactly once and only
      // when data exists.
      if (nRows == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 9; i++)
          str.append("<col width=*>\n");
        str.append("<tr><td><b>T0</b></td><td><b>T1</b></td><td><b>Vdet</b></td>"
                   + "<td><b>Idet</b></td><td><b>Vcc</b></td><td><b>Icc</b></td>"
                   + "<td><b>Vdd</b></td><td><b>Idd</b></td><td><b>Time Powered</b></td>"
                   + "</tr>\n");
      }
      nRows++;
      str.append("<tr>");
      for (int i = 0; i < rowVals.length; i++)
        str.append("<td>" + rowVals[i] + "</td>");
      str.append("</tr>\n");

    }

    stmt.close();
    if (nRows == 0) {
      str.append("<p>No DCS information available\n");
    } else {
      str.append("</table>\n");
    }
    return str.toString();
  }

  /**
   * Same pattern as the DCS table with four columns: host, DAQ version, device type and test time,
   * one table row per database row, values printed as stored.
   */
  public static String getHTMLDAQTable(String sNo) throws Exception {

    StringBuffer str = new StringBuffer("<h3>DAQ Information</h3>\n");
    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT HOST,VERSION,DUT,TEST_TIME FROM SCT_TSTDAQINFO WHERE TEST_NO="
                       + sNo);
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());
    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    // Length four matches HOST, VERSION, DUT and TEST_TIME in select order.
    String rowVals[] = new String[4];
    int nRows = 0;
    while (rs.next()) {

      nTests++;
      for (int i = 0; i < rowVals.length; i++)
        rowVals[i] = rs.getString(i + 1);

      if (nRows == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 4; i++)
          str.append("<col width=*>\n");
        str.append("<tr>"
                   + "<td valign=top align=left><b>Host</b></td>"
                   + "<td valign=top align=left><b>DAQ Version</b></td>"
                   + "<td valign=top align=left><b>DeviceType</b></td>"
                   + "<td valign=top align=left><b>Time</b></td>"
                   + "</tr>\n");
      }
      nRows++;
      str.append("<tr>");
      for (int i = 0; i < rowVals.length; i++)
        str.append("<td valign=top align=left>" + rowVals[i] + "</td>");
      str.append("</tr>\n");
    }

    stmt.close();
    if (nRows == 0) {
      str.append("No DAQ information available\n");
    } else {
      str.append("</table>\n");
    }
    return str.toString();
  }

  /**
   * Shows the scan definition of a test: the point type, the number of points and the point values
   * joined by commas. The query always fetches all sixteen POINT columns; only the first N_POINTS
   * of them are printed.
   */
  public static String getHTMLScanTable(String sNo) throws Exception {

    // The table holds up to 16 scan points
    String valueNames[] = new String[16];

    StringBuffer str = new StringBuffer("<h3>Scan Information</h3>\n");
    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT POINT_TYPE,N_POINTS");
    // Appends ",POINT_0" through ",POINT_15", so in the result POINT_j sits at column j + 3 after
    // POINT_TYPE and N_POINTS.
    for (int i = 0; i < 16; i++)
      query.append(",POINT_" + i);
    query.append(" FROM SCT_TSTSCANINFO WHERE TEST_NO=" + sNo);
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());
    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    String scanType;
    String n;
    int nScanPoints;
    int nRows = 0;
    while (rs.next()) {

      nTests++;
      scanType = rs.getString(1);
      n = rs.getString(2);
      // N_POINTS must parse as an integer; NULL or non-numeric text throws NumberFormatException,
      // and a count above sixteen runs past valueNames in the join loop.
      nScanPoints = Integer.parseInt(n);
      for (int j = 0; j < 16; j++)
        valueNames[j] = rs.getString(j + 3);

      if (nRows == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        // The column-width count comes from the first row's point count, since the header is
        // written only for that row.
        for (int i = 0; i < 2 + nScanPoints; i++)
          str.append("<col width=*>\n");
        str.append("<tr>"
                   + "<td valign=top align=left><b>Type</b></td>"
                   + "<td valign=top align=left><b># Points</b></td>"
                   + "<td valign=top align=left><b>Values</b></td>"
                   + "</tr>\n");
      }
      nRows++;
      str.append("<tr>");
      str.append("<td valign=top align=left>" + scanType + "</td>"
                 + "<td valign=top align=left>" + n + "</td>");
      // valueNames[0] is printed even when N_POINTS is zero; the loop then adds the rest, e.g.
      // N_POINTS 3 gives "v0,v1,v2".
      str.append("<td valign=top align=left>" + valueNames[0]);
      for (int j = 1; j < nScanPoints; j++)
        str.append("," + valueNames[j]);
      str.append("</tr>\n");
    }

    stmt.close();
    if (nRows == 0) {
      str.append("<p>No scan information for this test type.\n");
    } else {
      str.append("</table>\n");
    }
    return str.toString();
  }

  /**
   * Renders the per-chip results of one test. moduleTestType indexes sctdaqDBTableNames,
   * DBChipParameterNames and fullTestParameterNames, so it must be a valid type index from the
   * name map. Type -1 returns "Unknown test type", types 0 and 1 return a no-data note, type 6
   * first prints its trim settings as text, and every other type then runs one query per parameter
   * name and adds one table row per result row.
   */
  public static String getSCTDAQHTMLTestData(String sNo, int moduleTestType) throws Exception {

    String s;
    StringBuffer str = new StringBuffer("<h3>Test Data</h3>\n");
    if (moduleTestType == -1) {
      str.append("Unknown test type");
      return str.toString();
    }

    int nTests = 0;
    // A single statement serves every query below; each new executeQuery closes the result set of
    // the previous one, so rows must be consumed before the next query runs.
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();

    switch (moduleTestType) {
    case 0:
      {
        str.append("No test data available for this test type.");
        stmt.close();
        return str.toString();
      }
    case 1:
      str.append("No test data available for this test type.");
      stmt.close();
      return str.toString();
    // Type 6 has no return or break, so after printing Charge, Type and Algorithm for each
    // matching row it continues into the table-building loop like the other types.
    case 6:
      {
        {
          // Select the test-specific data and display it
          s = "SELECT TR_CHARGE,TR_TYPE,TR_ALGORITHM FROM " + sctdaqDBTableNames[moduleTestType];
          StringBuffer query = new StringBuffer(s);
          query.append(" WHERE test_no=" + sNo);

          // Execute the SQL query
          ResultSet rs = stmt.executeQuery(query.toString());
          while (rs.next()) {
            s = "Charge=" + rs.getString(1);
            s += " Type=" + rs.getString(2);
            s += " Algorithm=" + rs.getString(3);
            str.append(s);
          }
        }
      }

    }

    // Create the query string
    int nPos = 1;
    // Types 10 and 11 select a fixed column list in one query; every other type runs one query per
    // entry of its parameter-name list, e.g. three names give three queries whose rows share one
    // table.
    if( moduleTestType != 0 && moduleTestType != 10 && moduleTestType != 11 )
      nPos = DBChipParameterNames[moduleTestType].length;
      
    for (int h = 0; h < nPos; h++) {
      StringBuffer query = new StringBuffer("SELECT ");
      switch (moduleTestType) {
      case 0:
        query.append(sctdaqDBTableNames[moduleTestType] + ".ICC_NOCONFIG");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".IDD_NOCONFIG");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".ICC_NOCLOCK");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".IDD_NOCLOCK");
        break;
      case 10:
        query.append(sctdaqDBTableNames[moduleTestType] + ".DURATION");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".FAIL_TIME");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".T0_MIN");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".T0_MAX");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".T1_MIN");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".T1_MAX");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".IDET_MIN");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".IDET_MAX");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".ICC_MIN");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".ICC_MAX");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".IDD_MIN");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".IDD_MAX");
        break;
      case 11:
        query.append(sctdaqDBTableNames[moduleTestType] + ".I_LEAK_150");
        query.append("," + sctdaqDBTableNames[moduleTestType] + ".I_LEAK_350");
        break;
      default:
        {
          // Column names are formed by joining each chip prefix to the parameter name, so prefix P
          // and parameter X select column PX; the result therefore has one column per entry of
          // chipDBnames, read back in the same order below.
          query.append(chipDBnames[0] + DBChipParameterNames[moduleTestType][h]);
          for (int i = 1; i < chipDBnames.length; i++)
            query.append("," + chipDBnames[i] + DBChipParameterNames[moduleTestType][h]);

        }
      }
      // The table name again comes from the type index, and the test number is appended as text.
      query.append(" FROM " + sctdaqDBTableNames[moduleTestType]);
      query.append(" WHERE test_no=" + sNo);

      if (DEBUG) System.out.println(query.toString());

      // Execute the SQL query
      ResultSet rs = stmt.executeQuery(query.toString());

      int nRows = 0;
      while (rs.next()) {

        nTests++;
        nRows++;

        // nTests accumulates over all parameter queries, so the table and its header are written
        // once, before the very first row of the first query that returns data.
        if (nTests == 1) {
          str.append("<table cellspacing=5 border=1>\n");
          if (moduleTestType == 10)
          {
            str.append("<tr><td><b>Duration</b></td>");
            str.append("<td><b>Fail Time</b></td>");
            str.append("<td><b>T0(min)</b></td>");
            str.append("<td><b>T0(max)</b></td>");
            str.append("<td><b>T1(min)</b></td>");
            str.append("<td><b>T1(max)</b></td>");
            str.append("<td><b>Idet(min)</b></td>");
            str.append("<td><b>Idet(max)</b></td>");
            str.append("<td><b>Icc(min)</b></td>");
            str.append("<td><b>Icc(max)</b></td>");
            str.append("<td><b>Idd(min)</b></td>");
            str.append("<td><b>Idd(max)</b></td></tr>");

          } else if (moduleTestType == 0) {
            str.append("<tr><td><b>Icc NoConf</b></td>");
            str.append("<td><b>Idd NoConf</b></td>");
            str.append("<td><b>Icc NoClock</b></td>");
            str.append("<td><b>Idd NoClock</b></td></tr>\n");

          } else if (moduleTestType == 11)
          {
            str.append("<tr><td><b>I @ 150V</b></td>");
            str.append("<td><b>I @ 350V</b></td></tr>\n");
          } else {
            // Thirteen width entries cover the parameter column plus one column per chip for a
            // list of twelve chip prefixes.
            for (int i = 0; i < 13; i++)
              str.append("<col width=*>\n");
            str.append("<tr><td><b>Parameter</b></td>");
            for (int j = 0; j < chipDBnames.length; j++)
              str.append("<td><b>" + chipDBnames[j].substring(0, chipDBnames[j].length() - 1)
                         + "</b></td>");
            str.append("</tr>\n");
          }
        }
        // Put in the parameter name first
        switch (moduleTestType) {
        case 0:
        case 10:
        case 11:
          str.append("<tr>");
          break;
        default:
          // For per-chip types the first cell is the readable name of parameter h, so rows from
          // successive queries are labelled in parameter order.
          str.append("<tr><td>" + fullTestParameterNames[moduleTestType][h] + "</td>");
          break;
        }

        // Parameters 1 and 2 of type 8 are reformatted in scientific notation; pattern "0.##E0"
        // turns 0.000123 into "1.23E-4". A NULL value here makes Double.valueOf throw
        // NullPointerException, and non-numeric text throws NumberFormatException.
        if (moduleTestType == 8 && (h == 1 || h == 2)) {
          for (int j = 0; j < chipDBnames.length; j++) {
            double d = Double.valueOf(rs.getString(1 + j)).doubleValue();
            DecimalFormat df = new DecimalFormat("0.##E0");
            str.append("<td>" + df.format(d) + "</td>");
          }
        } else if (moduleTestType == 0)
        {
          for (int i = 0; i < 4; i++)
            str.append("<td>" + rs.getString(1 + i) + "</td>");

        } else if (moduleTestType == 10)
        {
          // Twelve cells match the twelve columns selected for type 10 and its twelve header
          // cells.
          for (int j = 0; j < 12; j++)
            str.append("<td>" + rs.getString(1 + j) + "</td>");

        } else if (moduleTestType == 11)
        {
          // Type 11 selects two leakage currents, so two cells match its two-column header.
          for (int j = 0; j < 2; j++)
            str.append("<td>" + rs.getString(1 + j) + "</td>");
        } else {
          for (int j = 0; j < chipDBnames.length; j++)
            str.append("<td>" + rs.getString(1 + j) + "</td>");
        }

        // And finished that row...
        str.append("</tr>\n");

      }

    }

    stmt.close();

    // nTests is zero only if no parameter query returned a row; type 6 trim text printed earlier
    // stays in front of the "No test data found" message.
    if (nTests == 0) {
      str.append("No test data found\n");
    } else {
      str.append("</table>\n");
    }
    return str.toString();
  }

  /**
   * Lists the defects of one test ordered by first channel, showing a channel range and the defect
   * name per row. A range whose first and last channels are equal collapses to a single number.
   */
  public static String getHTMLDefectTable(String sNo) throws Exception {

    StringBuffer str = new StringBuffer("<h3>Defects</h3>\n");
    // Create the query string
    StringBuffer query =
      new StringBuffer("SELECT CHAN_1ST,CHAN_LAST,DEFECT_NAME FROM DEFECTS WHERE TEST_NO=" + sNo);
    query.append(" ORDER BY CHAN_1ST");
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    if (DEBUG) System.out.println(query.toString());
    ResultSet rs = stmt.executeQuery(query.toString());

    int nTests = 0;
    String chan_1st, chan_last, defect_name;
    int nComments = 0;
    while (rs.next()) {

      nTests++;

      chan_1st = rs.getString(1);
      chan_last = rs.getString(2);
      defect_name = rs.getString(3);
      if (nComments == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 2; i++)
          str.append("<col width=*>\n");
        str.append("<tr><td><b>Channel</b></td><td><b>Defect Type</b></td></tr>\n");
      }
      nComments++;

      // The comparison is on the string values, e.g. "12" and "12" give "12" while "12" and "15"
      // give "12-15"; a NULL first channel throws NullPointerException here.
      String chan = (chan_1st.equals(chan_last)) ? chan_1st : chan_1st + "-" + chan_last;
      str.append("<tr><td>" + chan + "</td><td>" + defect_name + "</td></tr>\n");
    }
    stmt.close();
    if (nComments == 0) {
      str.append("No defects found\n");
    } else {
      str.append("</table>\n");
    }
    return str.toString();
  }

  /**
   * Builds a complete HTML page for one module serial number by calling the helpers in this class
   * and several data objects in a fixed order of sections. Returns null only when itemExists
   * reports the serial as unknown; an exception from that check is ignored and the report is
   * attempted anyway. Optional sections catch their own exceptions so a failing database lookup
   * costs that section, not the page.
   */
  public static String getModuleReport(String moduleSerialNo) {

    // Precheck the serial number
    try {
      if (!GeneralUtilities.itemExists(moduleSerialNo))
        return null;
    } catch (Exception e) {
    }

    System.out.println("Generating detailed report for module " + moduleSerialNo + ". Be patient...");

    // First put up an informative header
    StringBuffer result = new StringBuffer("");
    result.append(DaveUtils.getHTMLHeader("Module Summary Report for " + moduleSerialNo));

    // "#.###" prints at most three decimals and no trailing zeros, e.g. 0.12345 becomes "0.123"
    // and 2.0 becomes "2".
    DecimalFormat REOUT = new DecimalFormat("#.###");

    ModuleInfo moduleInfo = new ModuleInfo(moduleSerialNo);
    // Anything that is not a module gets a short page with just the header, an apology line and
    // the footer.
    if (!moduleInfo.isModule()) {
      result.append("Sorry, " + moduleSerialNo + " is not a module!");
      result.append(DaveUtils.getHTMLFooter());
      return result.toString();
    }

    // If applicable, put up details of module evaluation
    try {
      // The evaluation table is shown for non-barrel modules only; its exceptions are swallowed
      // silently, leaving the section out.
      if (!moduleInfo.isBarrelModule()) {
        result.append(createModuleEvaluationTable(moduleSerialNo));
      }
    } catch (Exception e) {
    }

    // Get integrated quality info where applicable.
    // This will be used for IV and Module quality status reports
    SignoffDataInterface moduleQualityInfo = null;
    // Quality data is loaded only for barrel modules, so moduleQualityInfo stays null for every
    // other module; the later quality sections test isBarrelModule before using it.
    if (moduleInfo.isBarrelModule()) {
      moduleQualityInfo = new SignoffDataInterface(moduleSerialNo, "FINALSIGNOFF");

      result.append("<h3>Module Signoff Information</h3>");
      Hashtable moduleSignoffData = moduleQualityInfo.getSignoffDataHash();
      if (moduleSignoffData.size() != 0) {
        result.append("<table border=1>");
        int row = 1;
        // Hashtable keys come back in no defined order, so the row numbers show enumeration order
        // rather than upload order.
        for (Enumeration e = moduleSignoffData.keys(); e.hasMoreElements();) {
          String key = (String) e.nextElement();
          result.append("<tr><td colspan=2><font color=navy>" + Integer.toString(row) + " - "
                        + moduleQualityInfo.getUploaderInfo(key) + "</font></td></tr>");
          result.append("<tr><td align=right><font color=navy>Overall category:</font></td>" + "<td>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.CATEGORY, true) + "</td></tr>");
          // matches needs the whole category to equal one of the alternatives: "FAIL" or "Fail"
          // adds the reason row, "FAILED" does not.
          if (moduleQualityInfo.getString(key, ModuleSignoffData.CATEGORY, true).matches("FAIL|Fail")) {
            result.append("<tr><td align=right><font color=navy>Reason for FAIL:</font></td>" + "<td>"
                          + moduleQualityInfo.getString(key, ModuleSignoffData.FAILREASON, true) + "</td></tr>");
          }
          result.append("<tr><td align=right><font color=navy>Barrel Asignment:</font></td>" + "<td>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.BARREL, true) + "</td></tr>");
          // "[56]+" accepts a value made only of the digits 5 and 6, such as "5", "6" or "56";
          // "B5" or an empty value does not add the reason row.
          if (moduleQualityInfo.getString(key, ModuleSignoffData.BARREL, true).matches("[56]+")) {
            result.append("<tr><td align=right>Reason for B5/6:</td><td>"
                          + moduleQualityInfo.getString(key, ModuleSignoffData.B56REASON, true) + "</td></tr>");
          }
          result.append("<tr><td align=right><font color=navy>Comment:</font></td><td>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.COMMENT, true) + "</td></tr>");
          row++;
        }
        result.append("</table>");
      } else
        result.append("None uploaded");
      // When the final-signoff data reports no quality information, the object is replaced with
      // the plain SIGNOFF data, and that replacement is what the IV and module quality sections
      // read later.
      if (!moduleQualityInfo.qualityInfoIsPresent()) { // Fall back to the
                                                       // SIGNOFF data
        moduleQualityInfo = new SignoffDataInterface(moduleSerialNo, "SIGNOFF");
      }
    }

    // Assembly Information
    result.append("<h3>Assembly Information</h3>");
    result.append("<table border=1>");
    result.append("<tr><td><b>Component</b></td><td><b>SerialNo</b></td><td><b>Position</b></td>"
                  + "<td colspan=2><b>Details</td></tr>\n");
    // Forward modules skip indices 2, 3 and 4 of moduleParts; position is always "n/a", and only
    // barrel modules get a datasheet link per part.
    for (int i = 0; i < moduleParts.length; i++) {
      if (moduleInfo.isForwardModule() && (i == 4 || i == 3 || i == 2))
        continue;
      String serialNo = moduleInfo.getSerialNo(i);
      String position = "n/a";
      String details = "n/a";
      if (moduleInfo.isBarrelModule()) {
        String testNo;
        testNo = moduleInfo.getDataSheetTestNo(i);
        // A null test number means no datasheet was found; otherwise the link asks the viewer for
        // the datasheet of that test.
        if (testNo == null)
          details = "Datasheet not available";
        else {
          details = "<a href=\"Type" + Integer.toString(HTMLViewer.DATASHEET) + "&ref=" + testNo + "\">"
                    + "Datasheet</a>";
        }
      }

      result.append("<tr>" + "<td>" + moduleParts[i] + "</td>" + "<td>" + serialNo + "</td>" + "<td>"
                    + position + "</td>" + "<td colspan=2>" + details + "</td>" + "</tr>\n");
    }
    Vector sensors = moduleInfo.getSensorList();
    if (sensors.size() != 0) {
      for (int i = 0; i < sensors.size(); i++) {
        Hashtable sensorData = (Hashtable) sensors.elementAt(i);
        String serialNo = (String) sensorData.get("SERIALNO");
        String position = (String) sensorData.get("POSITION");
        String sensorType = "Sensor";

        // If this is a forward module, we can tell the wafer ID from the sensor
        // serial no
        if (moduleInfo.isForwardModule()) {
          // Applies to forward modules only: a fourteen-digit serial whose eighth and ninth digits
          // are 03 to 07 gets the matching wafer label, e.g. "12345670312345" becomes "W12
          // Sensor"; any other serial stays "Sensor".
          if (serialNo.matches("\\d{7}03\\d{5}"))
            sensorType = "W12 Sensor";
          else if (serialNo.matches("\\d{7}04\\d{5}"))
            sensorType = "W21 Sensor";
          else if (serialNo.matches("\\d{7}05\\d{5}"))
            sensorType = "W22 Sensor";
          else if (serialNo.matches("\\d{7}06\\d{5}"))
            sensorType = "W31 Sensor";
          else if (serialNo.matches("\\d{7}07\\d{5}"))
            sensorType = "W32 Sensor";
        }

        // Every sensor row links to all test data for that sensor serial.
        String details = "<a href=Type" + Integer.toString(HTMLViewer.SENSORTESTDATA) + "&ref=" + serialNo
                         + ">" + "All Test Data" + "</a>";
        result.append("<tr>" + "<td>" + sensorType + "</td>" + "<td>" + serialNo + "</td>" + "<td>"
                      + position + "</td>" + "<td colspan=2>" + details + "</td>" + "</tr>\n");
      }
    } else {
      result.append("<tr><td>Sensors</td>" + "<td>Not Uploaded.</td>" + "<td>n/a</td>" + "<td colspan=2>Data not available</td>"
                    + "</tr>\n");
    }
    Vector asics = moduleInfo.getAsicList();
    if (asics.size() != 0) {
      for (int i = 0; i < asics.size(); i++) {
        String serialNo = (String) asics.elementAt(i);
        String waferInfo = moduleInfo.getASICInfo(serialNo);
        String corrFactor = moduleInfo.getASICcorrFactor(serialNo);

        // The Position column shows the ASIC's 1-based place in the list returned by getAsicList,
        // not a stored position.
        result.append("<tr>" + "<td>" + "ASIC" + "</td>" + "<td>" + serialNo + "</td>" + "<td>"
                      + Integer.toString(i + 1) + "</td>" + "<td>" + waferInfo + "</td>" + "<td>"
                      + "cFactor " + corrFactor + "</td>" + "</tr>\n");
      }
    } else {
      result.append("<tr><td>ASICs</td>" + "<td>Not Uploaded.</td>" + "<td>n/a</td>" + "<td colspan=2>Data not available</td>"
                    + "</tr>\n");
    }
    result.append("</table>");

    // If applicable, put up a table of the part replacements for this module
    // (based on the information in the DISASSMLOGS table)
    try {
      // The rework table is keyed by the hybrid serial number; without a hybrid it is skipped, and
      // any failure is logged to standard error.
      String hybridNo = moduleInfo.getHybridSerialNo();
      if (hybridNo != null) {
        result.append(createASICReWorkTable(hybridNo));
      }
    } catch (Exception e) {
      System.err.println("Error retrieving dissam logs: " + e.toString());
    }

    // Visual inspections of the module and its hybrid
    try {
      // Both inspection tables share one try block, so an exception while building the module
      // table also leaves out the hybrid table. A null hybrid serial reaches the SQL as "= null",
      // which matches no row and yields "None uploaded".
      result.append(createVisualTestTable(moduleSerialNo, "Module"));
      result.append(createVisualTestTable(moduleInfo.getHybridSerialNo(), "Hybrid"));
    } catch (Exception e) {
      System.err.println("Error downloading visual inspection info: " + e.toString());
    }

    System.out.println("Still working...");
    result.append("<h3>Metrology Data</h3>");
    if (moduleInfo.noMetrologyTests() == 0) {
      result.append("No data uploaded.");
    } else {
      result.append("<table border=1>");
      result.append("<tr><td>Type</td><td>Event</td><td>Status</td><td>Location</td><td>Date</td><td>Data</td></tr>\n");
      for (int i = 0; i < moduleInfo.noMetrologyTests(); i++) {
        MetrologyTest metrologyInfo = moduleInfo.getMetrologyTest(i);
        // Only the type "XY" selects the XY metrology view; every other type is linked as Z
        // metrology data.
        int requestType = metrologyInfo.getType().equals("XY") ? HTMLViewer.XYMETDATA : HTMLViewer.ZMETDATA;
        String dataLink = "<a href=\"" + "Type" + Integer.toString(requestType) + "&ref="
                          + metrologyInfo.getTestNo() + "\">Datasheet</a>";

        result.append("<tr><td>" + metrologyInfo.getType() + "</td>" + "<td>"
                      + metrologyInfo.getEvent() + "</td>" + "<td>" + metrologyInfo.getStatus() + "</td>"
                      + "<td>" + metrologyInfo.getLocation() + "</td>" + "<td>" + metrologyInfo.getDate()
                      + "</td>" + "<td>" + dataLink + "</td>" + "</tr>");
      }
      result.append("</table>");
    }

    // IV Data (module and sensors)
    result.append("<h3>IV Data</h3>");
    result.append("<table border=1>");
    result.append("<tr><td>Component</td><td>Location</td><td>Date</td>"
                  + "<td>150V</td><td>350V</td><td>500V</td>" + "<td>Temperature</td><td>Data</td></tr>\n");
    // The sensor list gathered for the assembly table is passed on so the sensor currents can be
    // summed.
    ModuleIVInfo ivData = new ModuleIVInfo(moduleSerialNo, sensors);

    // First show the summed sensor IV
    result.append("<tr><td>Sensor Sum</td>" + "<td>" + ivData.getOrigin() + "</td>" + "<td> - </td>");
    // The summed sensor currents act as limits for the module rows below: a module reading above
    // 1.25 times the sum is shown in red, e.g. limit 2.0 and reading 2.6 exceeds 2.5 and turns red
    // while 2.4 does not. A limit of zero or less switches the colouring off.
    double limit150 = ivData.geti150SensorCurrent();
    double limit350 = ivData.geti350SensorCurrent();
    double limit500 = ivData.geti500SensorCurrent();

    result.append("<td>" + REOUT.format(limit150) + "</td>" + "<td>" + REOUT.format(limit350)
                  + "</td>" + "<td>" + REOUT.format(limit500) + "</td>" + "<td>"
                  + ivData.getTemperatureRange() + "</td>"
                  + "<td> - </td>" + "</tr>");

    // Then the module IVs
    for (int i = 0; i < ivData.noModuleIVs(); i++) {
      ModuleIV iv = ivData.getModuleIV(i);
      result.append("<tr><td>Module</td><td>" + iv.getLocation() + "</td>" + "<td>" + iv.getDate()
                    + "</td>");
      double i150 = iv.geti150();
      // A reading of exactly 0.0 is treated as not measured and printed as "-".
      if (i150 == 0.0)
        result.append("<td> - </td>");
      else if (limit150 > 0.0 && i150 > (limit150 * 1.25))
        result.append("<td><font color=red>" + REOUT.format(i150) + "</td>");
      else
        result.append("<td>" + REOUT.format(i150) + "</td>");

      double i350 = iv.geti350();
      if (i350 == 0.0)
        result.append("<td> - </td>");
      else if (limit350 > 0.0 && i350 > (limit350 * 1.25))
        result.append("<td><font color=red>" + REOUT.format(i350) + "</td>");
      else
        result.append("<td>" + REOUT.format(i350) + "</td>");

      double i500 = iv.geti500();
      if (i500 == 0.0)
        result.append("<td> - </td>");
      else if (limit500 > 0.0 && i500 > (limit500 * 1.25))
        result.append("<td><font color=red>" + REOUT.format(i500) + "</font></td>");
      else
        result.append("<td>" + REOUT.format(i500) + "</td>");

      result.append("<td>" + iv.getTemperature() + "</td>");
      String url = iv.getLink();
      if (url == null) {
        result.append("<td> - </td>");
      } else {
        // PostScript plots are wrapped in a viewer request; other urls are linked directly.
        boolean isPlotFile = url.endsWith(".ps") || url.endsWith(".ps.gz");
        if (isPlotFile) url = "Type" + Integer.toString(HTMLViewer.URLTOPOSTSCRIPT) + "&ref=" + url;
        result.append("<td><a href=\"" + url + "\">Plot</a></td>");
      }
      result.append("</tr>");
    }

    result.append("</table>");

    // The second condition holds whenever the first does, because moduleQualityInfo is assigned in
    // the barrel branch; the data shown is either the final signoff or its SIGNOFF fallback.
    if (moduleInfo.isBarrelModule() && moduleQualityInfo != null) {
      result.append("<h3>IV Quality Information</h3>");
      Hashtable moduleSignoffData = moduleQualityInfo.getSignoffDataHash();
      if (moduleSignoffData.size() != 0) {
        result.append("<table border=1>");
        int row = 1;
        for (Enumeration e = moduleSignoffData.keys(); e.hasMoreElements();) {
          String key = (String) e.nextElement();
          result.append("<tr><td colspan=2><font color=navy>" + Integer.toString(row) + " - "
                        + moduleQualityInfo.getUploaderInfo(key) + "</font></td></tr>");
          result.append("<tr><td align=right valign=top><font color=navy>Category: </font></td>" + "<td>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.IVCATEGORY, true) + "</td></tr>");
          result.append("<tr><td align=right valign=top><font color=navy>Comments: </font></td>" + "<td>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.IVCOMMENT, true) + "</td></tr>");
          row++;
        }
        result.append("</table>");
      } else
        result.append("<p>None uploaded");
    }

    // SCTDAQ Characterisations
    ModuleSCTDAQInfo sctdaqTests = new ModuleSCTDAQInfo(moduleSerialNo);
    result.append("<h3>SCTDAQ Characterisations</h3>\n");
    // The characterisation table lists each characterisation with its temperature class,
    // temperature spread, defect counts, a report link and the failed tests.
    if (sctdaqTests.noTests() > 0) {
      result.append("<table border=1>\n");
      result.append("<tr><td>Location</td>" + "<td>Date</td>" + "<td>Temperature</td>" + "<td>DeltaT</td>"
                    + "<td colspan=2 align=center>Excluding Trim Defects</td>"
                    + "<td colspan=2 align=center>Including Trim Defects</td>" + "<td>Link</td>"
                    + "<td>Failed Tests</td></tr>\n");
      result.append("<tr><td></td>" + "<td></td>" + "<td></td>" + "<td></td>" + "<td>N(defects)</td>"
                    + "<td>N(consecutive)</td>" + "<td>N(defects)</td>" + "<td>N(consecutive)</td>" + "<td></td>"
                    + "<td></td></tr>\n");
      for (int i = 0; i < sctdaqTests.noTests(); i++) {
        SCTDAQCharacterisation module = sctdaqTests.getCharacterisation(i);
        // Above 10.0 degrees counts as Warm; exactly 10.0 and below is Cold, which matches the
        // t0>10 and t0<=10 filters in getHTMLModuleSummaryData.
        String range = (module.getTemperature() > 10.0) ? "Warm" : "Cold";

        double deltaT = module.getDeltaT();
        String deltaTOutput = (new DecimalFormat("#.###")).format(deltaT);
        // A spread of at least one degree in either direction is shown in red, e.g. -1.2 is red
        // and 0.8 is not.
        String deltaTStr = (Math.abs(deltaT) >= 1.0) ? "<font color=red>" + deltaTOutput + "</font>"
                                                    : deltaTOutput;

        result.append("<tr>" + "<td valign=top>" + module.getLocation() + "</td>" + "<td valign=top>"
                      + module.getDate() + "</td>" + "<td valign=top>" + range + "</td>"
                      + "<td valign=top>" + deltaTStr + "</td>");

        // nDefects indices 2 and 3 fill the columns under "Excluding Trim Defects", indices 0 and
        // 1 those under "Including Trim Defects", in the order N(defects), N(consecutive).
        result.append("<td valign=top>" + Integer.toString(module.nDefects(2))
                      + "</td>" + "<td valign=top>"
                      + Integer.toString(module.nDefects(3)) + "</td>");
        result.append("<td valign=top>" + Integer.toString(module.nDefects(0)) + "</td>"
                      + "<td valign=top>" + Integer.toString(module.nDefects(1)) + "</td>");
        // Builds serial__location__date__Warm or Cold, the four-part form that
        // getHTMLModuleSummaryData splits on "__"; a location or date containing "__" would change
        // the part count.
        String data = moduleSerialNo + "__" + module.getLocation() + "__" + module.getDate() + "__"
                      + range;

        result.append("<td valign=top>" + "<a href=\"Type" + Integer.toString(HTMLViewer.SCTDAQTESTLIST)
                      + "&ref=" + data + "\">" + "Characterisation Report" + "</a></td>");
        result.append("<td valign=top>");
        Set failedTests = module.getFailedTests();
        if (failedTests.size() != 0) {
          int position = 0;
          // Failed test names are separated by <br>, with no separator before the first one.
          for (Iterator it = failedTests.iterator(); it.hasNext();) {
            if (position > 0)
              result.append("<br>");
            result.append((String) it.next());
            position++;
          }
          result.append("</td>");
        } else
          result.append(" - </td>");
        result.append("</tr>\n");
      }
      result.append("</table>");
      // The ref is the serial followed by "__"; String.split drops trailing empty parts, so "S__"
      // splits into just ["S"] and selects no single characterisation.
      result.append("<br>" + "<a href=\"Type" + Integer.toString(HTMLViewer.SCTDAQTESTLIST)
                    + "&ref=" + moduleSerialNo + "__" + "\">"
                    + "Click here</a> for a full report of *all* sctdaq tests performed on this module.");
    } else
      result.append("None uploaded.<br>");

    // Barrel modules reach this point with moduleQualityInfo already set, so no null check is
    // needed.
    if (moduleInfo.isBarrelModule()) {
      result.append("<h3>Module Quality Information</h3>");

      Hashtable moduleSignoffData = moduleQualityInfo.getSignoffDataHash();
      if (moduleSignoffData.size() != 0) {
        result.append("<table border=1>");
        int row = 1;
        for (Enumeration e = moduleSignoffData.keys(); e.hasMoreElements();) {
          String key = (String) e.nextElement();
          result.append("<tr><td colspan=2><font color=navy>" + Integer.toString(row) + " - "
                        + moduleQualityInfo.getUploaderInfo(key) + "</font></td></tr>");
          result.append("<tr><td align=right valign=top><font color=navy>Category: </font></td>" + "<td valign=top>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.ELECTRICALCATEGORY, true) + "</td></tr>");
          result.append("<tr><td align=right valign=top><font color=navy>Comments: </font></td>" + "<td valign=top>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.ELECTRICALCOMMENT, true) + "</td></tr>");
          result.append("<tr><td align=right valign=top><font color=navy>SCurve Category: </font></td>" + "<td valign=top>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.SCURVECATEGORY, true) + "</td></tr>");
          result.append("<tr><td align=right valign=top><font color=navy>SCurve Comments: </font></td>" + "<td valign=top>"
                        + moduleQualityInfo.getString(key, ModuleSignoffData.SCURVECOMMENT, true) + "</td></tr>");
          row++;
        }
        result.append("</table>");
      } else
        result.append("None uploaded");
    }
    // Assemble the report and return to the client
    result.append(DaveUtils.getHTMLFooter());

    return result.toString();
  }

  /**
   * Prints serial number, substrate orientation, origin and thickness from the manufacturer sheet
   * of each listed sensor. The serial numbers are joined with commas straight into an IN list, so
   * they must be numeric text, and an empty vector throws at elementAt(0).
   */
  public static String getSensorMfrHTMLTable(Vector serialNos) throws Exception {

    StringBuffer str = new StringBuffer("<h3>General Wafer Properties</h3>\n");

    String sensorSerialNos = (String) serialNos.elementAt(0);
    for (int i = 1; i < serialNos.size(); i++)
      sensorSerialNos += "," + serialNos.elementAt(i);

    // Create the query string
    StringBuffer query = new StringBuffer("SELECT ");
    // Seven columns are selected, but only the first four are printed by the row loop.
    query.append(" tests.ser_no,substr_orient,substr_origin,thickness,i_leak_150,i_leak_350,temperature"
                 + " FROM tests,tstdetmfrs");
    query.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")"
                 + " AND tests.test_name='DetMfrSheet'"
                 + " AND tstdetmfrs.test_no=tests.test_no");
    query.append(" ORDER BY tests.ser_no");

    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rs = stmt.executeQuery(query.toString());

    int nRows = 0;
    while (rs.next()) {
      if (nRows == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 4; i++)
          str.append("<col width=*>\n");
        str.append("<tr><td><b>Serial Number</b></td>"
                   + "<td><b>Orientation</b></td>"
                   + "<td><b>Origin</b></td>"
                   + "<td><b>Thickness(um)</b></td>"
                   + "</tr>");
      }
      nRows++;

      str.append("<tr>");
      for (int j = 1; j <= 4; j++)
        str.append("<td>" + rs.getString(j) + "</td>");

      str.append("</tr>\n");
    }
    stmt.close();

    if (nRows == 0) {
      str.append("<p>No data available\n");
    } else {
      str.append("</table>");
    }
    return str.toString();
  }

  /**
   * Shows the leakage currents of each sensor: first the manufacturer-sheet row, then any later IV
   * scans for that sensor beneath it. Two queries fill a list of manufacturer rows and a map from
   * serial to its IV-scan rows; the output loop walks the manufacturer list, so a sensor with IV
   * scans but no manufacturer sheet is not printed.
   */
  public static String getSensorIVHTMLTable(Vector serialNos) throws Exception {

    SCTDBInterface db = SCTDBInterface.getInstance();

    StringBuffer str = new StringBuffer("<h3>IV Data</h3>\n");
    Vector rows;
    Hashtable sensorTests = new Hashtable();
    Vector sensorMfrData = new Vector();

    // The comma-joined list feeds the IN clauses of both queries and, through the extracted WHERE
    // clause, the comment lookup.
    String sensorSerialNos = (String) serialNos.elementAt(0);
    for (int i = 1; i < serialNos.size(); i++)
      sensorSerialNos += "," + serialNos.elementAt(i);

    // Create the query string
    StringBuffer query = new StringBuffer("SELECT ");
    query.append(" tests.ser_no,tests.locn_name,tests.test_date,i_leak_150,i_leak_350,temperature"
                 + " FROM tests,tstdetmfrs");
    query.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")"
                 + " AND tests.test_name='DetMfrSheet'"
                 + " AND tstdetmfrs.test_no=tests.test_no");
    query.append(" ORDER BY tests.ser_no");

    String serNo;
    String location;
    String I150, I350, T;
    String date;

    Statement stmt = db.connection.createStatement();
    ResultSet rs = stmt.executeQuery(query.toString());

    int nRows = 0;
    while (rs.next()) {
      serNo = rs.getString(1);
      Hashtable h = new Hashtable();
      h.put("SERIALNO", serNo);
      h.put("NAME", rs.getString(2));
      h.put("DATE", DaveUtils.extractDate(rs.getString(3)));
      h.put("I150", rs.getString(4));
      h.put("I350", rs.getString(5));
      h.put("TEMP", rs.getString(6));
      // Manufacturer rows carry no pass flag or comments in this query, so they are shown as
      // "Pass" and "None.".
      h.put("STATUS", "Pass");
      h.put("COMNTS", "None.");

      sensorMfrData.addElement(h);
      nRows++;
    }

    // Finished with the query result
    stmt.close();

    // Also get IV test data where present
    query = new StringBuffer("SELECT ");
    query.append("tests.test_no,tests.ser_no,tests.locn_name,tests.test_date,tests.problem,tests.pass,tstdetivs.temperature,tstdetivs.i_leak_150,tstdetivs.i_leak_350");
    query.append(" FROM tests,tstdetivs");
    query.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")");
    query.append(" AND tests.test_name='DetIVscan'");
    query.append(" AND tstdetivs.test_no=tests.test_no");
    query.append(" ORDER BY tests.ser_no,tests.test_no");

    stmt = db.connection.createStatement();
    rs = stmt.executeQuery(query.toString());

    String passStatus;
    while (rs.next()) {
      Hashtable h = new Hashtable();

      serNo = rs.getString(2);
      // Rows for one serial accumulate in the same Vector; putting it back each time is only
      // needed when a new Vector was created.
      if (sensorTests.containsKey(serNo))
        rows = (Vector) sensorTests.get(serNo);
      else
        rows = new Vector();

      h.put("TESTNO", rs.getString(1));
      h.put("SERIALNO", rs.getString(2));
      h.put("NAME", rs.getString(3));
      h.put("DATE", DaveUtils.extractDate(rs.getString(4)));
      String problem = rs.getString(5);
      // pass YES with problem YES gives PROBLEM, pass YES otherwise gives Pass, and any other pass
      // value gives FAIL; a NULL pass or problem value throws NullPointerException.
      if (rs.getString(6).equals("YES"))
        passStatus = (problem.equals("YES")) ? "PROBLEM" : "Pass";
      else
        passStatus = "FAIL";
      h.put("STATUS", passStatus);
      h.put("TEMP", rs.getString(7));
      h.put("I150", rs.getString(8));
      h.put("I350", rs.getString(9));

      rows.addElement(h);
      sensorTests.put(serNo, rows);
      nRows++;
    }

    // Finished with the query result
    stmt.close();

    // Get the comments for these tests
    String q = query.toString();
    // Cuts out "WHERE tests.ser_no IN (...) AND tests.test_name='DetIVscan'"; the -1 drops the
    // space before "AND tstdetivs", so the join condition is not passed on. testComments returns a
    // map from test number to comment text, as read below.
    String w = q.substring(q.indexOf("WHERE"), q.indexOf("AND tstdetivs") - 1);

    Hashtable commentHash = GeneralUtilities.testComments(w);

    // Now put the results together
    for (int i = 0; i < sensorMfrData.size(); i++) {
      // The table and header are opened before the first manufacturer row, so they appear only
      // when at least one sensor has a manufacturer sheet.
      if (i == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int j = 0; j < 8; j++)
          str.append("<col width=*>\n");
        str.append("<tr><td nowrap><b>Serial Number</b></td>"
                   + "<td nowrap><b>Location</b></td>"
                   + "<td nowrap><b>Date</b></td>"
                   + "<td nowrap><b>I@150V</b></td>"
                   + "<td nowrap><b>I@350V</b></td>"
                   + "<td nowrap><b>Temp(C)</b></td>"
                   + "<td nowrap><b>Status</b></td>"
                   + "<td nowrap><b>Remarks</b></td>"
                   + "</tr>\n");
      }

      str.append("<tr>");
      Hashtable h = (Hashtable) sensorMfrData.elementAt(i);
      serNo = (String) h.get("SERIALNO");
      location = (String) h.get("NAME");
      date = (String) h.get("DATE");
      I150 = (String) h.get("I150");
      I350 = (String) h.get("I350");
      T = (String) h.get("TEMP");
      String status = (String) h.get("STATUS");
      String comment = (String) h.get("COMNTS");

      str.append("<td>" + serNo + "</td>"
                 + "<td>" + location + "</td>"
                 + "<td>" + date + "</td>"
                 + "<td>" + I150 + "</td>"
                 + "<td>" + I350 + "</td>"
                 + "<td>" + T + "</td>"
                 + "<td>" + status + "</td>"
                 + "<td>" + comment + "</td>"
                 + "</tr>\n");

      if (sensorTests.containsKey(serNo)) {
        rows = (Vector) sensorTests.get(serNo);
        for (int j = 0; j < rows.size(); j++) {
          Hashtable r = (Hashtable) rows.elementAt(j);
          String testNo = (String) r.get("TESTNO");
          serNo = (String) r.get("SERIALNO");
          // IV-scan locations are shown in green to set them apart from the manufacturer row
          // above.
          location = "<font color=green>" + (String) r.get("NAME") + "</font>";
          date = (String) r.get("DATE");
          I150 = (String) r.get("I150");
          I350 = (String) r.get("I350");
          String temp = (String) r.get("TEMP");
          status = (String) r.get("STATUS");
          // Anything other than "Pass" is shown in red, and so is any stored comment.
          if (!status.equals("Pass")) status = "<font color=red>" + status + "</font>";
          comment = "None.";
          if (commentHash.containsKey(testNo))
            comment = (String) commentHash.get(testNo);
          if (!comment.equals("None.")) comment = "<font color=red>" + comment + "</font>";

          str.append("<tr>"
                     + "<td>" + serNo + "</td>"
                     + "<td>" + location + "</td>"
                     + "<td>" + date + "</td>"
                     + "<td>" + I150 + "</td>"
                     + "<td>" + I350 + "</td>"
                     + "<td>" + temp + "</td>"
                     + "<td>" + status + "</td>"
                     + "<td nowrap>" + comment + "</td>"
                     + "</tr>\n");

        }
      }
    }

    // nRows counts rows from both queries, so it is zero only when neither returned data.
    if (nRows == 0) {
      str.append("<p>No data available\n");
    } else {
      str.append("</table>");
    }
    return str.toString();
  }

  /**
   * Same two-pass layout as getSensorIVHTMLTable, but for depletion voltage: the
   * manufacturer-sheet value first, then every DetVDep measurement of that sensor with its status
   * and comments.
   */
  public static String getSensorDepletionHTMLTable(Vector serialNos) throws Exception {

    SCTDBInterface db = SCTDBInterface.getInstance();

    StringBuffer str = new StringBuffer("<h3>Depletion Voltages</h3>\n");
    Vector rows;
    Hashtable sensorTests = new Hashtable();
    Vector sensorMfrData = new Vector();

    String sensorSerialNos = (String) serialNos.elementAt(0);
    for (int i = 1; i < serialNos.size(); i++)
      sensorSerialNos += "," + serialNos.elementAt(i);

    // Create the query string
    StringBuffer query = new StringBuffer("SELECT ");
    query.append(" tests.ser_no,tests.locn_name,tests.test_date,v_dep FROM tests,tstdetmfrs");
    query.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")"
                 + " AND tests.test_name='DetMfrSheet'"
                 + " AND tstdetmfrs.test_no=tests.test_no");
    query.append(" ORDER BY tests.ser_no");

    String serNo;
    String location;
    String VDEP;
    String date;

    Statement stmt = db.connection.createStatement();
    ResultSet rs = stmt.executeQuery(query.toString());

    int nRows = 0;
    while (rs.next()) {
      serNo = rs.getString(1);
      Hashtable h = new Hashtable();
      h.put("SERIALNO", serNo);
      h.put("NAME", rs.getString(2));
      h.put("DATE", DaveUtils.extractDate(rs.getString(3)));
      h.put("VDEP", rs.getString(4));
      h.put("STATUS", "Pass");
      h.put("COMNTS", "None.");

      sensorMfrData.addElement(h);
      nRows++;
    }

    // Finished with the query result
    stmt.close();

    // Also get depletion test data where present
    query = new StringBuffer("SELECT ");
    // The depletion voltage of later measurements comes from the tstdetopts table, joined on test
    // number.
    query.append("tests.test_no,tests.ser_no,tests.locn_name,tests.test_date,tests.problem,tests.pass,tstdetopts.v_dep");
    query.append(" FROM tests,tstdetopts");
    query.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")");
    query.append(" AND tests.test_name='DetVDep'");
    query.append(" AND tstdetopts.test_no=tests.test_no");
    query.append(" ORDER BY tests.ser_no,tests.test_no");

    stmt = db.connection.createStatement();
    rs = stmt.executeQuery(query.toString());

    String passStatus;
    while (rs.next()) {
      Hashtable h = new Hashtable();

      serNo = rs.getString(2);
      if (sensorTests.containsKey(serNo))
        rows = (Vector) sensorTests.get(serNo);
      else
        rows = new Vector();

      h.put("TESTNO", rs.getString(1));
      h.put("SERIALNO", rs.getString(2));
      h.put("NAME", rs.getString(3));
      h.put("DATE", DaveUtils.extractDate(rs.getString(4)));
      String problem = rs.getString(5);
      // Same rule as for IV scans: pass YES and problem YES give PROBLEM, pass YES alone gives
      // Pass, anything else gives FAIL.
      if (rs.getString(6).equals("YES"))
        passStatus = (problem.equals("YES")) ? "PROBLEM" : "Pass";
      else
        passStatus = "FAIL";
      h.put("STATUS", passStatus);
      h.put("VDEP", rs.getString(7));

      rows.addElement(h);
      sensorTests.put(serNo, rows);
      nRows++;
    }

    // Finished with the query result
    stmt.close();

    // Get the comments for these tests
    String q = query.toString();
    // Keeps the WHERE clause up to and including the DetVDep name test, so comments are fetched
    // for exactly those tests.
    String w = q.substring(q.indexOf("WHERE"), q.indexOf("AND tstdetopts") - 1);

    Hashtable commentHash = GeneralUtilities.testComments(w);

    // Now put the results together
    for (int i = 0; i < sensorMfrData.size(); i++) {
      if (i == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int j = 0; j < 8; j++)
          str.append("<col width=*>\n");
        str.append("<tr><td nowrap><b>Serial Number</b></td>"
                   + "<td nowrap><b>Location</b></td>"
                   + "<td nowrap><b>Date</b></td>"
                   + "<td nowrap><b>Depletion</b></td>"
                   + "<td nowrap><b>Status</b></td>"
                   + "<td nowrap><b>Remarks</b></td>"
                   + "</tr>\n");
      }

      str.append("<tr>");
      Hashtable h = (Hashtable) sensorMfrData.elementAt(i);
      serNo = (String) h.get("SERIALNO");
      location = (String) h.get("NAME");
      date = (String) h.get("DATE");
      VDEP = (String) h.get("VDEP");
      String status = (String) h.get("STATUS");
      String comment = (String) h.get("COMNTS");

      str.append("<td>" + serNo + "</td>"
                 + "<td>" + location + "</td>"
                 + "<td>" + date + "</td>"
                 + "<td>" + VDEP + "</td>"
                 + "<td>" + status + "</td>"
                 + "<td>" + comment + "</td>"
                 + "</tr>\n");

      // Sensors are printed in manufacturer-sheet order, each followed by its own measurements in
      // test-number order.
      if (sensorTests.containsKey(serNo)) {
        rows = (Vector) sensorTests.get(serNo);
        for (int j = 0; j < rows.size(); j++) {
          Hashtable r = (Hashtable) rows.elementAt(j);
          String testNo = (String) r.get("TESTNO");
          serNo = (String) r.get("SERIALNO");
          location = "<font color=green>" + (String) r.get("NAME") + "</font>";
          date = (String) r.get("DATE");
          VDEP = (String) r.get("VDEP");
          status = (String) r.get("STATUS");
          if (!status.equals("Pass")) status = "<font color=red>" + status + "</font>";
          comment = "None.";
          if (commentHash.containsKey(testNo))
            comment = (String) commentHash.get(testNo);
          if (!comment.equals("None.")) comment = "<font color=red>" + comment + "</font>";

          str.append("<tr>"
                     + "<td>" + serNo + "</td>"
                     + "<td>" + location + "</td>"
                     + "<td>" + date + "</td>"
                     + "<td>" + VDEP + "</td>"
                     + "<td>" + status + "</td>"
                     + "<td nowrap>" + comment + "</td>"
                     + "</tr>\n");

        }
      }
    }

    if (nRows == 0) {
      str.append("<p>No data available\n");
    } else {
      str.append("</table>");
    }
    return str.toString();
  }

  /**
   * Summarises sensor defects per test: for every DetDefect or DetMfrSheet test of the listed
   * sensors it prints the total defective channels and, for each of seven known defect types, a
   * count plus the channel list. Pass one registers every test with zero counts and empty lists;
   * pass two expands each defect range into channels and adds them to those per-test entries.
   */
  public static String getSensorDefectHTMLTable(Vector serialNos) throws Exception {

    SCTDBInterface db = SCTDBInterface.getInstance();
    String query;

    Vector testNos = new Vector();

    Hashtable defectTypes = new Hashtable();
    String DEFECT_NAMES[] =
      new String[] {
        "Pinhole", "Oxide-Punchthrough", "Short", "Open", "Implant-Open", "Implant-Short",
        "Resistor-Break"
      };
    // Each name gets an index into the parallel arrays below, one hashtable per defect type keyed
    // by test number.
    int nDefectTypes = DEFECT_NAMES.length;

    Hashtable defectCounts[] = new Hashtable[nDefectTypes];
    Hashtable defectChannels[] = new Hashtable[nDefectTypes];

    StringBuffer str = new StringBuffer("<h3>Defects Summary</h3>\n");

    for (int i = 0; i < nDefectTypes; i++) {
      defectTypes.put(DEFECT_NAMES[i], new Integer(i));
      defectCounts[i] = new Hashtable();
      defectChannels[i] = new Hashtable();
    }

    Hashtable nDefectsTotal = new Hashtable();
    Hashtable serialNoHash = new Hashtable();
    Hashtable DATE = new Hashtable();
    Hashtable LOCN = new Hashtable();
    String dateSensorSaved = "";
    String serNo = "";

    String sensorSerialNos = (String) serialNos.elementAt(0);
    for (int i = 1; i < serialNos.size(); i++)
      sensorSerialNos += "," + serialNos.elementAt(i);

    StringBuffer testQuery = new StringBuffer("SELECT ");
    testQuery.append(
    "tests.test_no,tests.ser_no,tests.test_date,tests.locn_name");
    testQuery.append(" FROM tests");
    testQuery.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")");
    testQuery.append(" AND ( tests.test_name='DetDefect' OR tests.test_name='DetMfrSheet')");
    testQuery.append(" ORDER BY tests.ser_no,tests.test_no");
    query = testQuery.toString();
    Statement stmt = db.connection.createStatement();
    ResultSet rs = stmt.executeQuery(query);

    String testNo;

    int nRows = 0;
    while (rs.next()) {

      nRows++;

      serNo = rs.getString(2);
      testNo = rs.getString(1);
      DATE.put(testNo, DaveUtils.extractDate(rs.getString(3)));
      LOCN.put(testNo, rs.getString(4));
      // Every test found gets a zero count and an empty list for every type, so the lookups in the
      // defect loop and the output loop always find an entry for it.
      for (int i = 0; i < nDefectTypes; i++) {
        defectCounts[i].put(testNo, new Integer(0));
        defectChannels[i].put(testNo, "");
      }
      nDefectsTotal.put(testNo, new Integer(0));
      serialNoHash.put(testNo, serNo);
      testNos.addElement(testNo);
    }
    // Finished with that fragment
    stmt.close();

    // Defects: restrict to the tests found above
    String q = query;
    // Reuses the first query from FROM up to just before ORDER to build "SELECT tests.test_no FROM
    // tests WHERE ...", which restricts the defect query to the same tests.
    int begin = q.indexOf("FROM");
    int end = q.indexOf("ORDER") - 1;
    StringBuffer w = new StringBuffer("SELECT tests.test_no ");
    w.append(q.substring(begin, end));
    String subQuery = w.toString();

    StringBuffer defectQuery = new StringBuffer("SELECT tests.ser_no,tests.test_no,defect_name,chan_1st,chan_last");
    defectQuery.append(" FROM tests,defects");
    defectQuery.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")");
    defectQuery.append(" AND defects.test_no=tests.test_no");
    defectQuery.append(" AND tests.test_no IN (" + subQuery + ")");
    defectQuery.append(" ORDER BY tests.ser_no,tests.test_no");
    query = defectQuery.toString();

    // Execute the SQL query
    stmt = db.connection.createStatement();
    rs = stmt.executeQuery(query.toString());

    String chan_1st;
    String chan_last;
    String defectName;
    int first, last;
    int thisNo, thisTotal;
    String thisChannels;
    int currentTypeIndex;
    while (rs.next()) {
      // Defect rows also increase nRows; it only decides between the fallback message and closing
      // the table.
      nRows++;
      serNo = rs.getString(1);
      testNo = rs.getString(2);
      defectName = rs.getString(3);
      chan_1st = rs.getString(4);
      chan_last = rs.getString(5);
      // Channel bounds must parse as integers; NULL or non-numeric values throw
      // NumberFormatException.
      first = Integer.parseInt(chan_1st);
      last = Integer.parseInt(chan_last);
      if (defectTypes.containsKey(defectName)) {
        currentTypeIndex = ((Integer) defectTypes.get(defectName)).intValue();
        thisNo = ((Integer) (defectCounts[currentTypeIndex].get(testNo))).intValue();
        thisTotal = ((Integer) (nDefectsTotal.get(testNo))).intValue();
        thisChannels = (String) (defectChannels[currentTypeIndex].get(testNo));
        // A range is expanded channel by channel, e.g. first 10 and last 12 append "10,11,12" and
        // add 3 to both the type count and the test total; a range with last below first adds
        // nothing.
        for (int i = first; i <= last; i++) {
          if (!thisChannels.equals("")) thisChannels += ",";
          thisChannels += Integer.toString(i);
          thisNo++;
          thisTotal++;
        }
        defectCounts[currentTypeIndex].put(testNo, new Integer(thisNo));
        defectChannels[currentTypeIndex].put(testNo, thisChannels);
        nDefectsTotal.put(testNo, new Integer(thisTotal));
      }
      else {
        // Defect names outside the seven known types are reported on standard output and excluded
        // from all counts.
        System.out.println("**WARNING** Strange defect declaration for " + serNo + " was ignored: " + defectName);
      }
    }

    // Finished with the query result
    stmt.close();

    // Now put the results together
    for (int i = 0; i < testNos.size(); i++) {
      if (i == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        // Eleven width entries cover the four fixed columns plus the seven defect types.
        for (int j = 0; j < 11; j++)
          str.append("<col width=* nowrap>\n");
        str.append("<tr><td nowrap><b>Serial Number</b></td>" + "<td nowrap><b>Location</b></td>"
                   + "<td nowrap><b>Date</b></td>" + "<td nowrap><b>#Defects</b></td>");
        for (int j = 0; j < nDefectTypes; j++) {
          // Long type names are shortened in the header only; the lookups still use the full
          // names.
          if (DEFECT_NAMES[j].equals("Oxide-Punchthrough"))
            str.append("<td nowrap><b>Oxide-PT</b></td>");
          else if (DEFECT_NAMES[j].equals("Implant-Open"))
            str.append("<td nowrap><b>Implant-O</b></td>");
          else if (DEFECT_NAMES[j].equals("Implant-Short"))
            str.append("<td nowrap><b>Implant-S</b></td>");
          else if (DEFECT_NAMES[j].equals("Resistor-Break"))
            str.append("<td nowrap><b>Resistor</b></td>");
          else
            str.append("<td nowrap><b>" + DEFECT_NAMES[j] + "</b></td>");
        }
      }

      str.append("\n<tr>");
      Vector records = new Vector();
      testNo = (String) testNos.elementAt(i);
      serNo = (String) serialNoHash.get(testNo);
      str.append("<td>" + serNo + "</td>");
      String location = (String) LOCN.get(testNo);
      // Locations other than the two manufacturer names checked here are highlighted in green.
      if (!location.equals("Hamamatsu") && !location.equals("CiS"))
        location = "<font color=green>" + location + "</font>";
      str.append("<td>" + location + "</td>");
      str.append("<td>" + (String) DATE.get(testNo) + "</td>");
      str.append("<td>" + ((Integer) nDefectsTotal.get(testNo)).toString() + "</td>");
      for (int j = 0; j < nDefectTypes; j++) {
        String channels = (String) defectChannels[j].get(testNo);
        // A non-empty list is shown after the count, e.g. count 3 with channels "10,11,12" prints
        // "3 (10,11,12)".
        if (!channels.equals("")) channels = " (" + channels + ")";
        str.append("<td nowrap>" + ((Integer) defectCounts[j].get(testNo)).toString() + channels
                   + "</td>");
      }
      str.append("</tr>");

    }
    if (nRows == 0) {
      str.append("No data available...");
    } else {
      str.append("\n</table>");
    }
    return str.toString();
  }

  /**
   * Lists every Visual_Inspection test of the listed sensors with location, status, comments and
   * picture titles, then appends all pictures inline. Each picture is first saved into the
   * configured download directory, and the image tags refer to it by file name only.
   */
  public static String getSensorVisualTestHTMLTable(Vector serialNos) throws Exception {
    String query;

    Hashtable inspections = new Hashtable();
    Vector testNos = new Vector();
    String testNo;
    String keyTestNo = "TESTNO";

    String keySerNo = "SERIALNO";
    String keyDate = "DATE";
    String keyLocation = "LOCN";
    String keyFlag = "FLAG";

    // Build the comma-separated list of serial numbers
    String sensorSerialNos = (String) serialNos.elementAt(0);
    for (int i = 1; i < serialNos.size(); i++)
      sensorSerialNos += "," + serialNos.elementAt(i);

    StringBuffer str = new StringBuffer("<h3>Visual Inspection Results</h3>\n");
    StringBuffer testQuery = new StringBuffer("SELECT ");
    testQuery.append("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass");
    testQuery.append(" FROM tests");
    testQuery.append(" WHERE tests.ser_no IN (" + sensorSerialNos + ")");
    testQuery.append(" AND tests.test_name='Visual_Inspection'");
    testQuery.append(" ORDER BY tests.ser_no,tests.test_no");
    query = testQuery.toString();

    // Execute the SQL query
    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rs = stmt.executeQuery(query.toString());
    Hashtable inspection = null;
    String problem, flag;
    int nRows = 0;
    while (rs.next()) {
      inspection = new Hashtable();

      nRows++;
      testNo = rs.getString(1);
      inspection.put(keySerNo, rs.getString(2));
      inspection.put(keyDate, DaveUtils.extractDate(rs.getString(3)));
      // The location is stored already wrapped in green markup, so the output loop prints it
      // unchanged.
      inspection.put(keyLocation, "<font color=green>" + rs.getString(4) + "</font>");
      problem = rs.getString(5);
      // pass YES with problem YES gives a red PROBLEM, pass YES alone gives Pass, and any other
      // pass value gives a red FAIL.
      if (rs.getString(6).equals("YES"))
        flag = (problem.equals("YES")) ? "<font color=red>PROBLEM</font>" : "Pass";
      else
        flag = "<font color=red>FAIL</font>";
      inspection.put(keyFlag, flag);

      inspections.put(testNo, inspection);
      testNos.addElement(testNo);
    }
    stmt.close();

    String q = query;
    int begin = q.indexOf("WHERE");
    int end = q.indexOf("ORDER") - 1;
    // Produces "WHERE tests.ser_no IN (...) AND tests.test_name='Visual_Inspection'", the filter
    // that testComments and testImages receive.
    String w = q.substring(begin, end);

    Hashtable commentHash = GeneralUtilities.testComments(w);
    Hashtable imageHash = GeneralUtilities.testImages(w);

    int nImages = 0;
    StringBuffer imageList = new StringBuffer("\n<h3>Image List:</h3>\n");

    for (int i = 0; i < testNos.size(); i++) {
      if (i == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int j = 0; j < 6; j++)
          str.append("<col width=* nowrap>\n");
        str.append("<tr><td nowrap><b>Serial Number</b></td>" + "<td nowrap><b>Location</b></td>"
                   + "<td nowrap><b>Date</b></td>" + "<td nowrap><b>Status</b></td>"
                   + "<td nowrap><b>Remarks</b></td>" + "<td><b>Pictures</b></td>");
      }

      str.append("\n<tr>");
      testNo = (String) testNos.elementAt(i);
      inspection = (Hashtable) inspections.get(testNo);
      str.append("<td>" + (String) inspection.get(keySerNo) + "</td>");
      str.append("<td>" + (String) inspection.get(keyLocation) + "</td>");
      str.append("<td>" + (String) inspection.get(keyDate) + "</td>");
      str.append("<td>" + (String) inspection.get(keyFlag) + "</td>");
      if (commentHash.containsKey(testNo))
        str.append("<td nowrap>" + (String) commentHash.get(testNo) + "</td>");
      else
        str.append("<td></td>");
      // A test without images still needs its picture cell and the end of the row, written in the
      // else branch.
      if (imageHash.containsKey(testNo)) {
        Vector titleAndFilename = (Vector) imageHash.get(testNo);
        String title;
        String name;
        // Image data comes as a flat Vector of alternating title and file name, so size / 2 pairs
        // are read; a trailing odd element is ignored.
        for (int j = 0; j < titleAndFilename.size() / 2; j++) {
          nImages++;
          title = (String) titleAndFilename.elementAt(2 * j);
          name = (String) titleAndFilename.elementAt(2 * j + 1);

          // Save the image locally so the page can display it
          GeneralUtilities.saveImage(testNo,
                                     name,
                                     new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.DOWNLOADDIR),
                                                                                    name));

          imageList.append("\n<p>" + title + ":");
          imageList.append("\n<p><img src=" + name + ">");

          // The first title completes the test's own row; each further title gets an extra row
          // with only the serial and the title.
          if (j == 0)
            str.append("<td nowrap>" + title + "</td></tr>");
          else {
            str.append("\n<tr>");
            str.append("<td>" + (String) inspection.get(keySerNo) + "</td>");
            str.append("<td></td>");
            str.append("<td></td>");
            str.append("<td></td>");
            str.append("<td></td>");
            str.append("<td nowrap>" + title + "</td>");
            str.append("</tr>");
          }
        }
      } else
        str.append("<td></td></tr>");
    }
    if (nRows == 0) {
      str.append("No data available ...");
    } else {
      str.append("</table>");
    }
    // The image section is appended only when at least one picture was listed.
    if (nImages > 0)
      str.append(imageList);
    return str.toString();

  }

  /**
   * Shows all images of one test: titles and file names are read first, then each file is saved
   * into the download directory and emitted as a title line and an img tag. Returns "None
   * uploaded." when the test has no images.
   */
  public static String getImageHTMLTable(String testNo) throws Exception {

    StringBuffer str = new StringBuffer("<h3>Images</h3>\n");

    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT title,name FROM test_images WHERE test_no ="
                                     + testNo);

    String name, title;
    // Holds pairs flattened as title, name, title, name, so entry 2i is a title and 2i + 1 its
    // file name.
    Vector imageTitles = new Vector();
    while (rs.next()) {

      title = rs.getString(1);
      name = rs.getString(2);
      imageTitles.addElement(title);
      imageTitles.addElement(name);
    }
    stmt.close();

    if (imageTitles.size() == 0) {
      str.append("None uploaded.");
      return str.toString();
    }

    for (int i = 0; i < imageTitles.size() / 2; i++) {
      title = (String) imageTitles.elementAt(2 * i);
      name = (String) imageTitles.elementAt(2 * i + 1);
      // Save the image locally so the page can display it
      GeneralUtilities.saveImage(testNo,
                                 name,
                                 new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.DOWNLOADDIR),
                                                                                name));

      str.append("\n<p>" + title + ":");
      str.append("\n<p><img src=" + name + ">");
    }

    return str.toString();

  }

  // Prepares a query of getHTMLModuleSummaryData: the serial number, then the
  // location and date of its condition when a single characterisation is selected.
  static PreparedStatement prepareSummaryQuery(StringBuffer query, String sNo, String location, String date) throws Exception {
    // Binds the serial number to the first placeholder; when both location and date are given they
    // go to the second and third, so the query text must place "ser_no=?" before the locn_name and
    // test_date placeholders, as the condition built in getHTMLModuleSummaryData does.
    PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(query.toString());
    stmt.setString(1, sNo);
    if (location != null && date != null) {
      stmt.setString(2, location);
      stmt.setString(3, date);
    }
    return stmt;
  }

  /**
   * Builds the full per-test summary of a module. Separate queries, all sharing one condition,
   * fill maps keyed by test number with defect counts, raw-data links, plot links and a one-line
   * result summary. A final date-ordered query prints one row per test from those maps, followed
   * by defect statistics and per-channel defect tables.
   */
  public static String getHTMLModuleSummaryData(String RQparam) throws Exception {

    StringBuffer result = new StringBuffer("");

    // The rows below translate test names through both maps, so they must be built first.
    fillHashes();

    String sNo = null;
    String location = null;
    String date = null;
    boolean Warm = false;
    boolean Cold = false;

    // The parameter is the serial number, optionally followed by
    // __location__date__Warm|Cold to select a single characterisation.
    String[] parts = RQparam.split("__");
    sNo = parts[0];

    System.out.println("Downloading full sctdaq report for " + sNo + ". Be patient...");

    // Only exactly four parts select a single characterisation; one, two or three parts fall back
    // to all tests. A fourth part other than "Warm" or "Cold" leaves both flags false and applies
    // no temperature filter.
    if (parts.length == 4) {
      location = parts[1];
      date = parts[2];
      Warm = parts[3].equals("Warm");
      Cold = parts[3].equals("Cold");
    }

    // All the relevant test data is first collected into hashtables keyed by
    // test number, then used to build the summary table.

    // Selection applied to every query
    StringBuffer condition = new StringBuffer(" AND (tests.test_name LIKE \'Hyb%\' OR tests.test_name LIKE \'DetModIV\')");

    // These placeholders follow "tests.ser_no=?" in every query, giving the bind order serial,
    // location, date that prepareSummaryQuery uses.
    if (location != null && date != null)
      condition.append(" AND tests.locn_name=? AND tests.test_date=?");

    // Every query lists sct_tstdcsinfo in its FROM clause, so each branch also adds the join on
    // test number; tests without a DCS row are therefore left out of every section.
    if (Warm)
      condition.append(" AND sct_tstdcsinfo.t0>10 AND sct_tstdcsinfo.test_no=tests.test_no");
    else if (Cold)
      condition.append(" AND sct_tstdcsinfo.t0<=10 AND sct_tstdcsinfo.test_no=tests.test_no");
    else
      condition.append(" AND sct_tstdcsinfo.test_no=tests.test_no");

    result.append("<h3>Test Data</h3>\n");

    // Count the defective channels of each test
    StringBuffer defectQuery = new StringBuffer("SELECT tests.test_no,defects.CHAN_1ST,defects.CHAN_LAST FROM tests,DEFECTS,sct_tstdcsinfo");
    defectQuery.append(" WHERE tests.test_no=defects.test_no AND tests.ser_no=?");
    defectQuery.append(condition);

    // Execute the SQL query
    PreparedStatement stmt = prepareSummaryQuery(defectQuery, sNo, location, date);
    if (DEBUG) System.out.println(defectQuery.toString());
    ResultSet rs = stmt.executeQuery();

    String testNo;
    int chan1st;
    int chanlast;
    int channo;
    Hashtable defectHash = new Hashtable();
    while (rs.next()) {

      testNo = rs.getString(1);
      chan1st = Integer.parseInt(rs.getString(2));
      chanlast = Integer.parseInt(rs.getString(3));
      channo = 0;

      // Counts chanlast - chan1st + 1 channels, e.g. 5 to 8 gives 4; a range with last below first
      // counts 0.
      for (int j = chan1st; j <= chanlast; j++) {
        channo++;
      }

      // Counts are stored as strings and summed per test, e.g. ranges of 4 and 2 channels in one
      // test give "6".
      if (defectHash.containsKey(testNo)) {
        int previous = Integer.parseInt((String) defectHash.get(testNo));
        channo += previous;
        defectHash.put(testNo, Integer.toString(channo));
      } else
        defectHash.put(testNo, Integer.toString(channo));
    }
    // Finished with the query result
    stmt.close();

    // With the defects in place, we retrieve the list of raw data files
    StringBuffer rawDataQuery = new StringBuffer("SELECT tests.test_no,tests.test_name,test_rawdata.filename FROM tests,test_rawdata,sct_tstdcsinfo");
    rawDataQuery.append(" WHERE tests.test_no=test_rawdata.test_no AND tests.ser_no=?");
    rawDataQuery.append(condition);

    // Execute the SQL query
    stmt = prepareSummaryQuery(rawDataQuery, sNo, location, date);
    if (DEBUG) System.out.println(rawDataQuery.toString());
    rs = stmt.executeQuery();

    Hashtable rawDataHash = new Hashtable();
    String name;
    String param;
    String link;
    while (rs.next()) {

      testNo = rs.getString(1);
      name = rs.getString(2);
      param = rs.getString(3);
      link = "Raw Data";

      // The link label depends on the test name; all raw-data links point at the test number, so
      // several files for one test give several identical links separated by <br>.
      if (name.equals("Hyb3PGain") || name.equals("HybRC")) {
        link = "RC";
      }
      if (name.equals("HybTrim")) {
        link = "Trim/Mask";
      }
      String ref = "Type7&ref=" + testNo;
      if (rawDataHash.containsKey(testNo)) {
        String previous = (String) rawDataHash.get(testNo);
        rawDataHash.put(testNo, previous + "<br>" + "<a href=" + ref + ">" + link + "</a>");
      } else
        rawDataHash.put(testNo, "<a href=" + ref + ">" + link + "</a>");
    }
    // Finished with the query result
    stmt.close();

    // Now get all the links
    StringBuffer webQuery = new StringBuffer("SELECT tests.test_no,tests.ser_no,web_links.web_link_desc,web_links.url FROM tests,web_links,sct_tstdcsinfo");
    webQuery.append(" WHERE tests.test_no=web_links.test_no AND tests.ser_no=?");
    webQuery.append(condition);
    stmt = prepareSummaryQuery(webQuery, sNo, location, date);
    if (DEBUG) System.out.println(webQuery.toString());
    rs = stmt.executeQuery();
    Hashtable linkHash = new Hashtable();
    String ser_no;
    String url;
    String desc;
    boolean isPlotFile;
    while (rs.next()) {

      testNo = rs.getString(1);
      ser_no = rs.getString(2);
      desc = rs.getString(3);
      url = rs.getString(4);
      // Same handling as getHTMLPlotTable: the PostScript check runs before the module parameter
      // is appended, but here the anchor text is the link description.
      isPlotFile = url.endsWith(".ps") || url.endsWith(".ps.gz");
      if (url.indexOf("http://files.example/atlassct/cgibin/getfile.pl?file=") != -1) url +=
        "&module=" + ser_no;
      if (isPlotFile) url = "Type6&ref=" + url;
      if (linkHash.containsKey(testNo)) {
        String previous = (String) linkHash.get(testNo);
        linkHash.put(testNo, previous + "<br>" + "<a href=" + url + ">" + desc + "</a>");
      } else
        linkHash.put(testNo, "<a href=" + url + ">" + desc + "</a>");
    }
    // Finished with the query result
    stmt.close();

    StringBuffer trimTypeQuery =
      new StringBuffer("SELECT tests.test_no,tr_type");
    for (int i = 0; i < chipDBnames.length; i++)
      trimTypeQuery.append("," + chipDBnames[i] + "tr_ntrim");
    trimTypeQuery.append(" FROM tests,sct_tsthybtrim,sct_tstdcsinfo");
    trimTypeQuery.append(" WHERE tests.test_no=sct_tsthybtrim.test_no AND tests.ser_no=?");
    trimTypeQuery.append(" AND tests.test_name LIKE \'HybTrim\'");

    trimTypeQuery.append(condition);
    stmt = prepareSummaryQuery(trimTypeQuery, sNo, location, date);
    if (DEBUG) System.out.println(trimTypeQuery.toString());
    rs = stmt.executeQuery();
    String status;
    Hashtable trimRangeTypes = new Hashtable();
    Hashtable hybridStatus = new Hashtable();
    while (rs.next()) {

      testNo = rs.getString(1);
      trimRangeTypes.put(testNo, rs.getString(2));
      int nMaskedChannels = 0;
      for (int i = 0; i < chipDBnames.length; i++)
        nMaskedChannels += 128 - Integer.parseInt(rs.getString(3 + i));
      if (nMaskedChannels > 0) hybridStatus.put(testNo, Integer.toString(nMaskedChannels) + " channels masked");
    }

    // Finished with the query result
    stmt.close();

    StringBuffer delayQuery =
      new StringBuffer("SELECT tests.test_no");
    for (int i = 0; i < chipDBnames.length; i++)
      delayQuery.append("," + chipDBnames[i] + "DELAY");
    delayQuery.append(" FROM tests,sct_tsthybdelay,sct_tstdcsinfo");
    delayQuery.append(" WHERE tests.test_no=sct_tsthybdelay.test_no AND tests.ser_no=?");
    delayQuery.append(" AND tests.test_name LIKE \'HybDelay\'");

    delayQuery.append(condition);
    stmt = prepareSummaryQuery(delayQuery, sNo, location, date);
    if (DEBUG) System.out.println(delayQuery.toString());
    rs = stmt.executeQuery();
    int DELAY;
    int min_delay, max_delay;
    while (rs.next()) {

      testNo = rs.getString(1);
      min_delay = 1000;
      max_delay = 0;
      for (int i = 0; i < chipDBnames.length; i++) {
        DELAY = Integer.parseInt(rs.getString(2 + i));
        if (DELAY > max_delay) max_delay = DELAY;
        if (DELAY < min_delay) min_delay = DELAY;
      }
      // hybridStatus keeps one line per test; a later query that returns the same test number
      // replaces the earlier text.
      hybridStatus.put(testNo, "Delay from " + min_delay + " to " + max_delay);
    }
    // Finished with the query result
    stmt.close();

    StringBuffer rcQuery = new StringBuffer("SELECT tests.test_no");
    for (int i = 0; i < chipDBnames.length; i++)
      rcQuery.append("," + chipDBnames[i] + "RC_MN_GAIN");
    for (int i = 0; i < chipDBnames.length; i++)
      rcQuery.append("," + chipDBnames[i] + "RC_MN_ENC");
    rcQuery.append(" FROM tests,sct_tsthybrc,sct_tstdcsinfo");
    rcQuery.append(" WHERE tests.test_no=sct_tsthybrc.test_no AND tests.ser_no=?");

    rcQuery.append(condition);
    stmt = prepareSummaryQuery(rcQuery, sNo, location, date);
    if (DEBUG) System.out.println(rcQuery.toString());
    rs = stmt.executeQuery();
    double gain;
    double min_gain, max_gain;
    int ENC;
    int min_enc, max_enc;
    while (rs.next()) {

      testNo = rs.getString(1);

      min_gain = 1000;
      max_gain = 0;
      min_enc = 99000;
      max_enc = 0;
      for (int i = 0; i < chipDBnames.length; i++) {
        // Gains occupy columns 2 to 1 + n for n chip prefixes, read in chipDBnames order.
        gain = Double.valueOf(rs.getString(2 + i)).doubleValue();
        if (gain > max_gain) max_gain = gain;
        if (gain < min_gain) min_gain = gain;
      }
      for (int i = 0; i < chipDBnames.length; i++) {
        // ENC values start after the n gain columns at column 2 + n; the fixed 14 equals that
        // start only when chipDBnames has twelve entries.
        ENC = Integer.valueOf(rs.getString(14 + i)).intValue();
        if (ENC > max_enc) max_enc = ENC;
        if (ENC < min_enc) min_enc = ENC;
      }
      hybridStatus.put(testNo, "Gain from " + min_gain + " to " + max_gain + "mV/fC<br>" + "Noise from "
                               + min_enc + " to " + max_enc + " ENC");
    }
    // Finished with the query result
    stmt.close();

    StringBuffer noiseQuery = new StringBuffer("SELECT tests.test_no");
    for (int i = 0; i < chipDBnames.length; i++)
      noiseQuery.append("," + chipDBnames[i] + "NO_MN_OCC");
    for (int i = 0; i < chipDBnames.length; i++)
      noiseQuery.append("," + chipDBnames[i] + "NO_NSE");
    noiseQuery.append(" FROM tests,sct_tsthybnoise,sct_tstdcsinfo");
    noiseQuery.append(" WHERE tests.test_no=sct_tsthybnoise.test_no AND tests.ser_no=?");
    noiseQuery.append(" AND tests.test_name LIKE \'HybNoise\'");

    noiseQuery.append(condition);
    stmt = prepareSummaryQuery(noiseQuery, sNo, location, date);
    if (DEBUG) System.out.println(noiseQuery.toString());
    rs = stmt.executeQuery();
    double occupancy;
    double min_occ, max_occ;
    while (rs.next()) {

      testNo = rs.getString(1);

      min_occ = 1000;
      max_occ = 0;
      min_enc = 99000;
      max_enc = 0;
      for (int i = 0; i < chipDBnames.length; i++) {
        occupancy = Double.valueOf(rs.getString(2 + i)).doubleValue();
        if (occupancy > max_occ) max_occ = occupancy;
        if (occupancy < min_occ) min_occ = occupancy;
      }
      for (int i = 0; i < chipDBnames.length; i++) {
        // Same column layout as the RC query: occupancies first, then noise values starting at
        // column 14.
        ENC = Integer.valueOf(rs.getString(14 + i)).intValue();
        if (ENC > max_enc) max_enc = ENC;
        if (ENC < min_enc) min_enc = ENC;
      }
      // "0.##E0" prints occupancies in scientific notation, e.g. 0.00045 becomes "4.5E-4".
      DecimalFormat df = new DecimalFormat("0.##E0");
      String str1 = df.format(min_occ);
      String str2 = df.format(max_occ);
      hybridStatus.put(testNo, "Occupancy at 1fC from " + str1 + " to " + str2 + "<br>"
                               + "Estimated ENC from " + min_enc + " to " + max_enc + " ENC");
    }
    // Finished with the query result
    stmt.close();

    StringBuffer twQuery = new StringBuffer("SELECT tests.test_no");
    for (int i = 0; i < chipDBnames.length; i++)
      twQuery.append("," + chipDBnames[i] + "TW");
    twQuery.append(" FROM tests,sct_tsthybTW,sct_tstdcsinfo");
    twQuery.append(" WHERE tests.test_no=sct_tsthybtw.test_no AND tests.ser_no=?");

    twQuery.append(condition);
    stmt = prepareSummaryQuery(twQuery, sNo, location, date);
    if (DEBUG) System.out.println(twQuery.toString());
    rs = stmt.executeQuery();
    double tw;
    double min_tw, max_tw;
    int n_tw_segs = 0;
    while (rs.next()) {

      testNo = rs.getString(1);

      min_tw = 1000;
      max_tw = 0;
      n_tw_segs++;
      for (int i = 0; i < chipDBnames.length; i++) {
        tw = Double.valueOf(rs.getString(2 + i)).doubleValue();
        if (tw > max_tw) max_tw = tw;
        if (tw < min_tw) min_tw = tw;
      }
      hybridStatus.put(testNo, "Timewalk from " + min_tw + " to " + max_tw + " ns");
    }
    // Finished with the query result
    stmt.close();

    System.out.println("Retrieved all data, now compiling list...");

    // To aid output sorting, we make the query sorted by date
    StringBuffer query = new StringBuffer("SELECT tests.test_no,tests.test_name,tests.test_date,tests.locn_name,tests.pass,tests.problem,sct_tstdcsinfo.t0,sct_tstdcsinfo.t1");
    query.append(" FROM tests,sct_tstdcsinfo WHERE tests.test_no=sct_tstdcsinfo.test_no AND tests.ser_no=?");
    query.append(condition);
    query.append(" ORDER BY tests.test_date,tests.test_no");

    stmt = prepareSummaryQuery(query, sNo, location, date);
    rs = stmt.executeQuery();
    String testName;
    String location_;
    String date_;
    String flag;
    String problem;
    String summary;
    String T0, T1, niceTestName;
    int nRows=0;
    while (rs.next()) {
      if (nRows == 0) {
        result.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 10; i++)
          result.append("<col width=*>\n");
        result.append("<tr><td valign=top align=left><b>Test</b></td>"
                      + "<td valign=top align=left><b>Date</b></td>"
                      + "<td valign=top align=left><b>Location</b></td>"
                      + "<td valign=top align=left><b>Status</b></td>"
                      + "<td valign=top align=left><b>T0</b></td>"
                      + "<td valign=top align=left><b>T1</b></td>"
                      + "<td valign=top align=left><b>Comments</b></td>"
                      + "<td valign=top align=left><b>Summary</b></td>"
                      + "<td valign=top align=left><b>Raw Data</b></td>"
                      + "<td valign=top align=left><b>Plots</b></td>"
                      + "</tr>\n");
      }
      testNo = rs.getString(1);
      testName = rs.getString(2);
      niceTestName = testName;
      if (sctdaqTestNameHash.containsKey(testName)) niceTestName = (String)sctdaqTestNameHash.get(
                                                                                                 testName);

      if (trimRangeTypes.containsKey(testNo)) {
        String trimRange = (String) trimRangeTypes.get(testNo);
        // The trim range type is appended straight after the display name, e.g. name N and range 3
        // become "NRange 3"; the trim-defect test below relies on the resulting name containing
        // "Trim".
        niceTestName += "Range " + trimRange;
      }
      date_ = DaveUtils.extractDate(rs.getString(3));
      location_ = rs.getString(4);

      flag = rs.getString(5);
      problem = rs.getString(6);
      // Defaults to a red FAIL; pass YES gives "Problem" when problem is also YES, otherwise a
      // green Pass.
      status = "<font color=red>FAIL</font>";
      if (flag.equals("YES")) status = (problem.equals("YES")) ? "Problem" : "<font color=green>Pass</font>";

      T0 = rs.getString(7);
      T1 = rs.getString(8);

      // The summary starts empty, so the first separator checks add no <br>; it ends as the hybrid
      // result line, if any, followed by the defect count or "No defects".
      summary = "";

      String statusString;
      if (hybridStatus.containsKey(testNo)) {
        if (!summary.equals("")) summary += "<br>";
        statusString = (String) hybridStatus.get(testNo);
        summary += statusString;
      }

      if (defectHash.containsKey(testNo)) {
        if (!summary.equals("")) summary += "<br>";
        statusString = (String) defectHash.get(testNo);
        summary += "<b>" + statusString + " defect(s)</b>";
      } else {
        if (!summary.equals("")) summary += "<br>";
        summary += "No defects";
      }

      int dbTestType = -1;
      if (sctdaqTestNumberHash.containsKey(testName))
        dbTestType = ((Integer) sctdaqTestNumberHash.get(testName)).intValue();

      String noHTMLTestName = niceTestName;
      if (niceTestName.indexOf("TrimRange") != -1)
        noHTMLTestName = "TrimRange";

      // The report link carries testNo__type with the type index from the number map; names
      // missing from the map get no link.
      link = (dbTestType == -1) ? "" :
                    "<a href=\"Type" + Integer.toString(HTMLViewer.SCTDAQTESTDATA) + "&ref=" + testNo
                       + "__" + Integer.toString(dbTestType) + "\">" + "Test Report" + "</a>";
      if (!sctdaqTestNameHash.containsKey(testName)) link = "";

      String rawData = "";
      if (rawDataHash.containsKey(testNo)) {
        rawData = (String) rawDataHash.get(testNo);
      }

      String plots = "";
      if (linkHash.containsKey(testNo)) {
          plots = (String) linkHash.get(testNo);
      }

      result.append("<tr><td valign=top align=left>" + niceTestName
                    + "</td><td valign=top align=left>" + date_ + "</td>"
                    + "<td valign=top align=left>" + location_ + "</td>");
      result.append("<td valign=top align=left>" + status + "</td>"
                    + "<td valign=top align=left>" + T0 + "</td>"
                    + "<td valign=top align=left>" + T1 + "</td>"
                    + "<td valign=top align=left>" + summary + "</td>");

      result.append("<td valign=top align=left>" + link + "</td>"
                    + "<td valign=top align=left>" + rawData + "</td>"
                    + "<td valign=top align=left>" + plots + "</td>"
                    + "</tr>\n");
      nRows++;
    }
    // Finished with the query result
    stmt.close();
    
    // With no tests found the method returns early, skipping the defect statistics and tables.
    if (nRows == 0) {
      result.append("<p>No tests found for " + sNo + "\n");

      return result.toString();
    } else {
      result.append("</table>\n");
    }

    // Finished with summary table to this point.
    // Now add table of defective channels
    result.append("<p><font face=Arial color=NAVY size=+1>Defects" + "</font>\n");
    StringBuffer defectList =
      new StringBuffer("SELECT tests.test_no,tests.test_name,tests.test_date,tests.locn_name,CHAN_1ST,CHAN_LAST,DEFECT_NAME FROM DEFECTS,tests,sct_tstdcsinfo WHERE tests.test_no=defects.test_no");
    defectList.append(" AND tests.ser_no=?");
    defectList.append(condition);
    // Ordered by first channel, then date and test number, so each defect table lists channels in
    // ascending order of range start.
    defectList.append(" ORDER by defects.chan_1st,tests.test_date,tests.test_no");
    stmt = prepareSummaryQuery(defectList, sNo, location, date);
    if (DEBUG) System.out.println(defectList.toString());
    rs = stmt.executeQuery();
    String channelsStr;
    String defectName;
    int maxConsecutiveDefects = 0;
    int maxConsecutiveDefectsExcludingTrim = 0;
    int count;
    int chgrp;
    int nChannels;
    // Per channel bit mask: 1 = trim defect, 2 = non-trim defect
    Hashtable channelsUsed = new Hashtable();
    Hashtable defectsByChannelExcludingTrim = new Hashtable();
    Hashtable defectsByChannelTrim = new Hashtable();
    Vector trimChannels = new Vector();
    Vector nonTrimChannels = new Vector();
    String defectText;
    Vector defectList2;
    while (rs.next()) {
      testNo = rs.getString(1);
      testName = rs.getString(2);
      niceTestName = testName;
      if (sctdaqTestNameHash.containsKey(testName)) niceTestName = (String)sctdaqTestNameHash.get(
                                                                                                 testName);
      if (trimRangeTypes.containsKey(testNo)) {
        String trimRange = (String) trimRangeTypes.get(testNo);
        niceTestName += "Range " + trimRange;
      }
      // A defect counts as a trim defect when the test's display name, including any appended
      // range text, contains "Trim".
      boolean isTrimDefect = (niceTestName.indexOf("Trim") != -1);

      date_ = DaveUtils.extractDate(rs.getString(3));
      location_ = rs.getString(4);
      chan1st = Integer.parseInt(rs.getString(5));
      chanlast = Integer.parseInt(rs.getString(6));
      defectName = rs.getString(7);
      count = chanlast-chan1st;
      // A range is written "first-last" and a single channel as just its number; this string is
      // the grouping key below, so overlapping but different ranges stay in separate rows.
      channelsStr = (count>0) ? rs.getString(5)+"-"+rs.getString(6) : rs.getString(5);

      defectText = defectName + " (" + niceTestName +
        " at " + location_ + " on " + date_ + ")";

      // Each channel gets a bit mask: 1 for a trim defect, 2 for a non-trim defect, 3 for both,
      // e.g. channel 7 with a trim defect in one test and a non-trim defect in another ends at 3.
      for( int i=chan1st; i<=chanlast; i++ ) {
        String s = Integer.toString(i);
        if( !channelsUsed.containsKey(s) ) {
          int mask = (isTrimDefect) ? 1 : 2;
          channelsUsed.put( s, new Integer( mask ));
        }
        else {
          int mask = ((Integer)channelsUsed.get(s)).intValue();
          if( isTrimDefect ) mask |= 1;
          else mask |= 2;
          channelsUsed.put( s, new Integer( mask ));
        }
      }

      // Only multi-channel ranges update the maxima, using the range length, e.g. 10-13 counts 4.
      // Single-channel defects leave both at zero, and neighbouring ranges such as 5-6 and 7-8 are
      // not merged.
      if (count>0) {
        count++;
        maxConsecutiveDefects = (count>maxConsecutiveDefects) ? count : maxConsecutiveDefects;
        maxConsecutiveDefectsExcludingTrim = (count>maxConsecutiveDefectsExcludingTrim) && !isTrimDefect ? count : maxConsecutiveDefectsExcludingTrim;
      }

      // Channel keys keep their first-seen order in the Vectors, while the hashtables collect the
      // texts for each key; an identical text is added only once per key.
      if( niceTestName.indexOf("Trim") == -1 ) {
        if( defectsByChannelExcludingTrim.containsKey(channelsStr) ) {
          defectList2 = (Vector)defectsByChannelExcludingTrim.get(channelsStr);
          if( !defectList2.contains( defectText) )
            defectList2.addElement( defectText );
          defectsByChannelExcludingTrim.put( channelsStr, defectList2 );
        }
        else {
          nonTrimChannels.addElement( channelsStr );
          defectList2 = new Vector();
          defectList2.addElement(defectText);
          defectsByChannelExcludingTrim.put( channelsStr, defectList2 );
        }
      }
      else {
        if( defectsByChannelTrim.containsKey(channelsStr) ) {
          defectList2 = (Vector)defectsByChannelTrim.get(channelsStr);
          if( !defectList2.contains( defectText) )
            defectList2.addElement( defectText );
          defectsByChannelTrim.put( channelsStr, defectList2 );
        }
        else {
          trimChannels.addElement( channelsStr );
          defectList2 = new Vector();
          defectList2.addElement(defectText);
          defectsByChannelTrim.put( channelsStr, defectList2 );
        }
      }
    }
    // Finished with the query result
    stmt.close();

    // Statistics on the defect channel information are now calculated
    count = 0;
    int ntrim = 0;
    int nonTrim = 0;
    int trimAndNonTrim = 0;
    // Every stored mask is 1, 2 or 3, so count equals the number of channels with any defect; e.g.
    // masks 1, 2 and 3 give any 3, trim 2, non-trim 2 and both 1.
    for( Enumeration e = channelsUsed.elements(); e.hasMoreElements(); ) {
      chgrp = ((Integer)e.nextElement()).intValue();
      if( chgrp > 0 ) count++;
      if( (chgrp & 1) > 0 ) ntrim++;
      if( (chgrp & 2) > 0 ) nonTrim++;
      if( (chgrp & 3) == 3 )
        trimAndNonTrim++;
    }
    nChannels = count;

    result.append("<br><br><b>Statistics</b>\n");
    result.append("<br><table cellspacing=5 border=1>\n");
    result.append("<col width=*><col width=*>\n");
    result.append("<tr><td align=left>Channels with any defect(s)</td><td align=left>" + nChannels + "</td></tr>\n" );
    result.append("<tr><td align=left>Channels with non-trim defect(s)</td><td align=left>" + nonTrim + "</td></tr>\n" );
    result.append("<tr><td align=left>Channels with trim defect(s)</td><td align=left>" + ntrim + "</td></tr>\n" );
    result.append("<tr><td align=left>Channels with non-trim and trim defect(s)</td><td align=left>" + trimAndNonTrim + "</td></tr>\n" );
    result.append("<tr><td align=left>Max consecutive bad channels (non-trim defects only)</td><td align=left>" +
                  maxConsecutiveDefectsExcludingTrim + "</td></tr>\n" );
    result.append("<tr><td align=left>Max consecutive bad channels (any defect)</td><td align=left>" +
                  maxConsecutiveDefects + "</td></tr>\n" );
    result.append("</table>" );

    result.append("<br>" );
    result.append("<br><b>Non-Trim Defects</b>");
    // An empty list gets "No defective channels" instead of a table; the same applies to the trim
    // section.
    if( nonTrimChannels.size() != 0 ) {
      result.append("<table cellspacing=5 border=1>\n");
      result.append("<col width=*><col width=*>\n");
      result.append("<tr><td align=left><b>Channel(s)</b></td><td align=left><b>Non-Trim Defects</b></td></tr>" );
      for( int i=0; i<nonTrimChannels.size(); i++ ) {
        channelsStr = (String) nonTrimChannels.elementAt(i);
        defectList2 = (Vector)defectsByChannelExcludingTrim.get(channelsStr);
        result.append("<tr><td align=left>" + channelsStr + "</td><td align=left>" );
        for( int j=0; j<defectList2.size(); j++ ) {
          defectText = (String) defectList2.elementAt(j);
          if( j>0 ) result.append("<br>");
          result.append(defectText);
        }
        result.append("</td></tr>");
      }
      result.append("</table>" );
    }
    else result.append("<br>No defective channels");
    result.append("<br>" );
    result.append("<br><b>Trim Defects</b>");
    if( trimChannels.size() != 0 ) {
      result.append("<table cellspacing=5 border=1>\n");
      result.append("<col width=*><col width=*>\n");
      result.append("<tr><td align=left><b>Channel(s)</b></td><td align=left><b>Trim Defects</b></td></tr>" );
      for( int i=0; i<trimChannels.size(); i++ ) {
        channelsStr = (String) trimChannels.elementAt(i);
        defectList2 = (Vector)defectsByChannelTrim.get(channelsStr);
        result.append("<tr><td align=left>" + channelsStr + "</td><td align=left>" );
        for( int j=0; j<defectList2.size(); j++ ) {
          defectText = (String) defectList2.elementAt(j);
          if( j>0 ) result.append("<br>");
          result.append(defectText);
        }
        result.append("</td></tr>");
      }
      result.append("</table><br>" );
    }
    else result.append("<br>No defective channels");

    return result.toString();
  }

/**
 * Lists the Visual_Inspection tests of one part with date, location, status, comments and image
 * links, oldest first. The serial is inserted without quotes, so it must be numeric text; a null
 * serial yields "= null", which matches no row and returns "None uploaded".
 */
public static String createVisualTestTable( String serialNo, String partName  ) throws Exception {

     Hashtable inspections = new Hashtable();
     Vector records = new Vector();
     Vector testNos = new Vector();
     Vector serialNosHash = new Vector();
     Vector comments = new Vector();
     String testNo;
     String keyTestNo = "TESTNO";

     String keySerNo = "SERIALNO";
     String keyDate = "DATE";
     String keyLocation = "LOCN";
     String keyFlag = "FLAG";

     StringBuffer returnString = new StringBuffer( "<h3>Visual Inspections of " + partName + "</h3>" );

        Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
	// Create the query string
	StringBuffer query = new StringBuffer( "SELECT ");
	query.append(  "tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass" );
    	query.append( " FROM tests" );
    	query.append( " WHERE tests.ser_no = " + serialNo );
    	query.append( " AND tests.test_name=\'Visual_Inspection\'" );
    	query.append( " ORDER BY tests.test_date, tests.test_no" );
	
	ResultSet rs = stmt.executeQuery( query.toString() );
            
        String problem;
        String passStatus;
	
	int nRows = 0;
        Hashtable inspection;
	while( rs.next() ) {
          inspection = new Hashtable();

          nRows++;
          testNo = rs.getString( 1 );
          inspection.put( keySerNo, rs.getString( 2 ) );
          inspection.put( keyDate, DaveUtils.extractDate( rs.getString( 3 ) ) );
          inspection.put( keyLocation, rs.getString( 4 ) );
          problem = rs.getString( 5 );
          // pass YES with problem YES gives PROBLEM, pass YES alone gives "Ok", anything else
          // gives FAIL.
          if( rs.getString( 6 ).equals( "YES" ) )
            passStatus = (problem.equals("YES")) ? "PROBLEM" : "Ok";
          else passStatus = "FAIL";
          inspection.put( keyFlag, passStatus );

          inspections.put( testNo, inspection );
          testNos.addElement(testNo);
	}
        stmt.close();

        // Returning here skips the comment and image lookups when the part has no inspections.
        if( nRows == 0 ) {
          returnString.append( "None uploaded" );
          return returnString.toString();
        }
        
    // Get any comments and image details for these tests
    String queryString = query.toString();
    int begin = queryString.indexOf( "WHERE" );
    int end = queryString.indexOf( "ORDER" )-1;
    // Extracts "WHERE tests.ser_no = ... AND tests.test_name='Visual_Inspection'" so comments and
    // images are fetched for the same tests.
    String w = queryString.substring( begin, end );

    Hashtable commentHash = GeneralUtilities.testComments( w );
    Hashtable imageHash = GeneralUtilities.testImages( w );
       
        returnString.append( "<table border=1>\n" );
        returnString.append( "<tr><td>Date</td><td>Location</td><td>Status</td><td>Comments</td><td>Images</td></tr>\n" );
       for( int i=0; i < testNos.size(); i++ ) {
            returnString.append( "<tr>" );
            testNo = (String)testNos.elementAt(i);
            inspection = (Hashtable)inspections.get(testNo);
            returnString.append( "<td>" + (String)inspection.get( keyDate ) + "</td>" );
            returnString.append( "<td>" + (String)inspection.get( keyLocation ) + "</td>" );
            returnString.append( "<td>" + (String)inspection.get( keyFlag ) + "</td>" );
            if( commentHash.containsKey( testNo ) ) returnString.append( "<td>" + (String)commentHash.get(testNo) + "</td>" );
            else returnString.append( "<td>None</td>" );

            // This description is appended directly after the test number in the image link, with
            // no separator between them.
            String q = "Visual Inspection of " + serialNo + " at " + (String)inspection.get(keyLocation) +
                     " on " + (String)inspection.get(keyDate);
            if( imageHash.containsKey(testNo) ) {
              Vector titleAndFilename = (Vector) imageHash.get(testNo);
              returnString.append( "<td>" );
              for( int j=0; j<titleAndFilename.size(); j++ ) {
                // Titles sit at even positions of the title/file-name Vector, so only those become
                // links, separated by <br>.
                if( j%2 == 0 ) {
                  if( j > 0 ) returnString.append("<br>");
                  returnString.append("<a href=\"Type" + Integer.toString(HTMLViewer.SCTDBIMAGE) + "&ref=" + testNo + q + "\">" + (String)titleAndFilename.elementAt(j) + "</a>");
                }
              }
              returnString.append( "</td>" );
            }
            else returnString.append( "<td></td>" );
            returnString.append( "</tr>\n" );
	}
        returnString.append( "</table>" );

        
     return returnString.toString();
  }

  /**
   * Lists the ModEvaluation tests of one module with date, location, the raw pass and problem
   * values, comments and image links, oldest first. The serial is inserted without quotes, and the
   * comments are fetched through the two-argument testComments variant with true.
   */
  public static String createModuleEvaluationTable( String serialNo  ) throws Exception {

     Hashtable evaluations = new Hashtable();
     Vector records = new Vector();
     Vector testNos = new Vector();
     Vector serialNosHash = new Vector();
     Vector comments = new Vector();
     String testNo;
     String keyTestNo = "TESTNO";

     String keySerNo = "SERIALNO";
     String keyDate = "DATE";
     String keyLocation = "LOCN";
     String keyPass = "PASS";
     String keyProblem = "PROBLEM";

     StringBuffer returnString = new StringBuffer( "<h3>Module Evaluation Data</h3>" );

        Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
	// Create the query string
	StringBuffer query = new StringBuffer( "SELECT ");
	query.append(  "tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass" );
    	query.append( " FROM tests" );
    	query.append( " WHERE tests.ser_no = " + serialNo );
    	query.append( " AND tests.test_name=\'ModEvaluation\'" );
    	query.append( " ORDER BY tests.test_date, tests.test_no" );
	
	ResultSet rs = stmt.executeQuery( query.toString() );
	
	int nRows = 0;
        Hashtable evaluation;
	while( rs.next() ) {
          evaluation = new Hashtable();

          nRows++;
          testNo = rs.getString( 1 );
          evaluation.put( keySerNo, rs.getString( 2 ) );
          evaluation.put( keyDate, DaveUtils.extractDate( rs.getString( 3 ) ) );
          evaluation.put( keyLocation, rs.getString( 4 ) );
          evaluation.put( keyProblem, rs.getString( 5 ) );
          evaluation.put( keyPass, rs.getString( 6 ) );

          evaluations.put( testNo, evaluation );
          testNos.addElement(testNo);
	}
        stmt.close();

        // No evaluation tests means a "None uploaded" note and no comment or image queries.
        if( nRows == 0 ) {
          returnString.append( "None uploaded" );
          return returnString.toString();
        }
        
    // Get any comments and image details for these tests
    String queryString = query.toString();
    int begin = queryString.indexOf( "WHERE" );
    int end = queryString.indexOf( "ORDER" )-1;
    // Extracts "WHERE tests.ser_no = ... AND tests.test_name='ModEvaluation'" for the comment and
    // image lookups.
    String w = queryString.substring( begin, end );

    Hashtable commentHash = GeneralUtilities.testComments( w, true );
    Hashtable imageHash = GeneralUtilities.testImages( w );
       
        returnString.append( "<table border=1>\n" );
        returnString.append( "<tr><td>Date</td><td>Location</td><td>Pass</td><td>Problem</td><td>Comments</td><td>Images</td></tr>\n" );
       for( int i=0; i < testNos.size(); i++ ) {
            returnString.append( "<tr>" );
            testNo = (String)testNos.elementAt(i);
            evaluation = (Hashtable)evaluations.get(testNo);
            returnString.append( "<td>" + (String)evaluation.get( keyDate ) + "</td>" );
            returnString.append( "<td>" + (String)evaluation.get( keyLocation ) + "</td>" );
            returnString.append( "<td>" + (String)evaluation.get( keyPass ) + "</td>" );
            returnString.append( "<td>" + (String)evaluation.get( keyProblem ) + "</td>" );
            if( commentHash.containsKey( testNo ) ) returnString.append( "<td>" + (String)commentHash.get(testNo) + "</td>" );
            else returnString.append( "<td>None</td>" );

            // Appended straight after the test number in the image link, as in
            // createVisualTestTable.
            String q = "Module Evaluation of " + serialNo + " at " + (String)evaluation.get(keyLocation) +
                     " on " + (String)evaluation.get(keyDate);
            if( imageHash.containsKey(testNo) ) {
              Vector titleAndFilename = (Vector) imageHash.get(testNo);
              returnString.append( "<td>" );
              for( int j=0; j<titleAndFilename.size(); j++ ) {
                if( j%2 == 0 ) {
                  if( j > 0 ) returnString.append("<br>");
                  returnString.append("<a href=\"Type" + Integer.toString(HTMLViewer.SCTDBIMAGE) + "&ref=" + testNo + q + "\">" + (String)titleAndFilename.elementAt(j) + "</a>");
                }
              }
              returnString.append( "</td>" );
            }
            else returnString.append( "<td></td>" );
            returnString.append( "</tr>\n" );
	}
        returnString.append( "</table>" );

        
     return returnString.toString();
  }

  /**
   * Lists parts logged as removed from the given assembly that are no longer among its current
   * items, i.e. removed and not refitted, ordered by removal date. getModuleReport passes the
   * hybrid serial number here.
   */
  public static String createASICReWorkTable( String moduleNo ) throws Exception {

    StringBuffer str = new StringBuffer("<h3>ASIC Replacements</h3>\n");

    // Search the DISASSMLOGS table for parts removed and not put back
    StringBuffer query = new StringBuffer("SELECT ser_no,locn_name,disassm_date,posn FROM DISASSMLOGS where ASSM_SER_NO=\'" +
                                          moduleNo + "\'");
    // The NOT IN subquery drops every removed part that is still listed as an item of the same
    // assembly.
    query.append(" AND ser_no NOT IN (SELECT ser_no FROM ASSM_ITEMS where assm_ser_no=" +
                 moduleNo + ")");

    query.append(" ORDER BY DISASSM_DATE");

    Statement stmt = SCTDBInterface.getInstance().connection.createStatement();

    if (DEBUG) System.out.println(query.toString());

    ResultSet rs = stmt.executeQuery(query.toString());

    int nRows = 0;
    while (rs.next()) {
      if (nRows == 0) {
        str.append("<table cellspacing=5 border=1>\n");
        for (int i = 0; i < 4; i++)
          str.append("<col width=*>\n");
        str.append("<tr><td valign=top align=left><b>Serial No</b></td>"
                   + "<td valign=top align=left><b>Location</b></td>"
                   + "<td valign=top align=left><b>Date</b></td>"
                   + "<td valign=top align=left><b>Position</b></td>"
                   + "</tr>\n");
      }
      nRows++;
      // Each row shows serial number, location, the extracted removal date and position, in select
      // order.
      str.append("<tr><td>" + rs.getString(1) + "</td><td>" + rs.getString(2) + "</td><td>"
                 + DaveUtils.extractDate(rs.getString(3)) + "</td><td>" + rs.getString(4)
                 + "</td></tr>\n");
    }

    stmt.close();
    if (nRows == 0) {
      str.append("None uploaded.\n");
    } else {
      str.append("</table>\n");
    }

    return str.toString();
  }

}

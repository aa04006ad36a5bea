package ZenveRio;

import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Static database helpers that run on the connection held by SCTDBInterface.getInstance().
 * Constants such as dataSheetTestNames, categories and the tolerance tables are not declared here
 * and reach this class through the implemented interfaces.
 */
public class BarrelUtilities implements SCTDBInfo, barrelMetrologyData {

    //////////
    //Get a vector of Production Series serial numbers for bmHPCs to be assembled
    //In : string describing low bound of serial numbers for bmHASICs
    //     string describing high bound of serial numbers for bmHASICs
    //     string describing the macropixel lab
    //Out: Vector of production series serial numbers for the corresponding
    //bmHPCs
    public static Vector getHybridVector(String loSN, String hiSN, String macroLab) 
                                            throws Exception {
        
        //Convert from user inserted HASIC production serial number to actual 
        //Database Serial number
        String lowHSN = loSN.substring(0,7) + "8" + loSN.substring(8);
        String highHSN = hiSN.substring(0,7) + "8" + hiSN.substring(8);
        Vector hpcV = new Vector();

        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
            "ser_no,assembled FROM items " +
            "WHERE ser_no >= ? AND ser_no <= ?" +
            " AND locn_name = ?");

        testQuery.append(DBquery);
        testQuery.append(" ORDER BY ser_no");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, lowHSN);
        stmt.setString(2, highHSN);
        stmt.setString(3, macroLab);
        ResultSet rs = stmt.executeQuery();
        int count=0; boolean more;
        String S; String A;
        //Hash table that stores the database serial numbers for consistency check
        Hashtable hashDBsn = new Hashtable();
        for (more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); 
            A = rs.getString(2);
            // Only serials are kept. Whether the HASICs themselves are assembled is not checked.
            hashDBsn.put(S,"1");
        }
        stmt.close();
        // With no HASICs at the lab, the HPC query is skipped entirely.
        if (count==0) {
            System.out.println("There are " + count + " bmHASICs located at " +
                macroLab + " within the requested range.");
            return hpcV;
        }
        //Start the query for bmHPCs
        String TBA; //String Between Angels [<>]
        // The same positions with '7' give the HPC range for the second query.
        TBA = lowHSN.substring(0,7);
        TBA = TBA + "7" + lowHSN.substring(8);
	    String lowHPC = TBA;
        TBA = highHSN.substring(0,7);
        TBA = TBA + "7" + highHSN.substring(8);
	    String highHPC = TBA;

        // replace returns testQuery itself, so DBquery and testQuery now name one buffer, and the
        // ORDER BY appended through DBquery is what the prepare call reads back from testQuery.
        DBquery = testQuery.replace(0, testQuery.length(),
             "SELECT ser_no,assembled FROM items " +
             "WHERE ser_no >= ? AND ser_no <= ?" +
             " AND locn_name = ?");
        //DBQuery == testQuery
        DBquery.append(" ORDER BY ser_no");

        stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, lowHPC);
        stmt.setString(2, highHPC);
        stmt.setString(3, macroLab);
        rs = stmt.executeQuery();
        count=0;
        for (more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); 
            A = rs.getString(2); 
            if (A.equals("NO")) {
                //bare bmHPC not yet assembled
                //Make sure that it is not a "phantom" by right matching to 
                //a bmHASIC
                TBA = S.substring(0,7);
                // An unassembled HPC is kept only if its '8' counterpart was found at the same
                // lab. The returned serial carries '0' at index 7, e.g. "ABCDEFG7YZ" becomes
                // "ABCDEFG0YZ".
                TBA = TBA + "8" + S.substring(8);
                if (hashDBsn.containsKey(TBA)) {
                    TBA = S.substring(0,7);
                    TBA = TBA + "0" + S.substring(8); 
                    hpcV.add(TBA);
                }
            } else {
                    System.out.println("Cannot assemble bare hybrid " + S + " - this is already assembled.");
            }
        }
        stmt.close();
        // count here is the number of HPC rows in range, assembled or not, including those without
        // a matching HASIC.
        System.out.println("There are " + count + " bmHASICs and bmHPCs located at " +
                            macroLab + " within the requested range.");
        System.out.println("Of these, " + hpcV.size() + " bmHPCs are not yet assembled.");
       return hpcV;
    }
	
    ///////////////
    //Get a vector of Production Series serial numbers for bmBBs to be assembled
    //In : string describing low bound of serial numbers for bmSBs
    //     string describing high bound of serial numbers for bmSBs
    //     string describing the module lab
    //Out: Vector of production series serial numbers for the corresponding
    //bmBBs
    public static Vector getBaseBoardVector(String loSN, String hiSN, String loc) 
    throws Exception{
        Vector bbV = new Vector();
        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
            "ser_no,assembled FROM items " +
            "WHERE ser_no >= ? AND ser_no <= ?" +
            " AND locn_name = ?");

        testQuery.append(DBquery);
        testQuery.append(" ORDER BY ser_no");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, loSN);
        stmt.setString(2, hiSN);
        stmt.setString(3, loc);
        ResultSet rs = stmt.executeQuery();
        int count=0; boolean more;
        String S; String A;
        //Hash table that stores the database serial numbers for consistency check
        Hashtable hashDBsn = new Hashtable();
        for (more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); 
            A = rs.getString(2);
            hashDBsn.put(S,"1");
        }
        stmt.close();
        if (count==0) {
            System.out.println("There are " + count + " bmSBs located at " +
                loc + " within the requested range.");
            return bbV;
        }
        //Start the query for bmBBs
        String TBA; //String Between Angels [<>]

        // The bmBB range is the given bmSB range with '8' at index 7. loSN and hiSN need at least
        // 8 characters and were queried unchanged above.
        TBA = loSN.substring(0,7);
        TBA = TBA + "8" + loSN.substring(8);
	String lowBB = TBA;

        TBA = hiSN.substring(0,7);
        TBA = TBA + "8" + hiSN.substring(8);
	String highBB = TBA;

        DBquery = testQuery.replace(0, testQuery.length(),
             "SELECT ser_no,assembled FROM items " +
             "WHERE ser_no >= ? AND ser_no <= ?" +
             " AND locn_name = ?");
        //DBQuery == testQuery
        DBquery.append(" ORDER BY ser_no");

        stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, lowBB);
        stmt.setString(2, highBB);
        stmt.setString(3, loc);
        rs = stmt.executeQuery();
        count=0;
        for (more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); 
            A = rs.getString(2); 
            if (A.equals("NO")) {
                //bare bmBB not yet assembled
                //Make sure that it is not a "phantom" by right matching to 
                //a bmSB
                TBA = S.substring(0,7);
                // A bmBB is kept only if its text with '0' at index 7 was among the bmSB serials
                // found above, and that bmSB serial is what is returned. bmSB serials whose
                // character 7 is not '0' can never match.
                TBA = TBA + "0" + S.substring(8);
                if (hashDBsn.containsKey(TBA)) {
                    bbV.add(TBA);
                }
            } else {
                    System.out.println("Cannot assemble bare baseboard " + S + " - this is already assembled.");
            }
        }
        stmt.close();
        System.out.println("There are " + count + " bmSBs and bmBBs located at " +
                            loc + " within the requested range.");
        System.out.println("Of these, " + bbV.size() + " bmBBs are not yet assembled.");
       return bbV;
 }
	
		///////////
    //Get a vector of Production Series serial numbers for barrel modules to be assembled
    //In : string describing low bound of serial numbers for HASICs
    //     string describing high bound of serial numbers for HASICs
    //     string describing the module lab
    //Out: Vector of production series serial numbers for the corresponding
    //module
    //
    //Technically, this is only part of the Production Series serial number,
    //but it suffices for the moment.
	public static Vector getModuleVector(String loSN, String hiSN, 
                String loc) throws Exception {
        Vector modV = new Vector();

        //Query for the modules
        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
            "ser_no,assembled FROM items " +
            "WHERE ser_no >= ? AND ser_no <= ?" +
            " AND locn_name = ?");

        testQuery.append(DBquery);
        testQuery.append(" ORDER BY ser_no");
        //Hash table that stores bare items for comparison later
        Hashtable hashUnAssdHASIC = new Hashtable();
        String S; 
        String A;

        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, loSN);
        stmt.setString(2, hiSN);
        stmt.setString(3, loc);
        ResultSet rs = stmt.executeQuery();
        int count=0; 
        for (boolean more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); 
            A = rs.getString(2);
            if (A.equals("NO")) { //Insert non-assembled items into a hashtable
                hashUnAssdHASIC.put(S, "1");
            } else {
                 System.out.println("Cannot assemble to module " + S +
                 " - this is already assembled.");
            }
        }
        stmt.close();
        // count includes assembled rows, so this early return only happens when nothing at all
        // lies in the range at this location.
        if (count==0) {
            System.out.println("There are " + count + " modules located at " +
                loc + " within the requested range.");
            return modV;
        }
        //Start the query for the ASIC hybrids
        String TBA; //String Between Angels [<>]
        // The ASIC hybrid range is the given range with '8' at index 7.
        TBA = loSN.substring(0,7);
        TBA = TBA + "8" + loSN.substring(8);
        String lowMod = TBA;
        TBA = hiSN.substring(0,7);
        TBA = TBA + "8" + hiSN.substring(8);
        String highMod = TBA;

        DBquery = testQuery.replace(0, testQuery.length(),
            "SELECT ser_no,assembled FROM items " +
            "WHERE ser_no >= ? AND ser_no <= ?" +
            " AND locn_name = ?");
        //DBQuery == testQuery
        DBquery.append(" ORDER BY ser_no");

        stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, lowMod);
        stmt.setString(2, highMod);
        stmt.setString(3, loc);
        rs = stmt.executeQuery();
        count=0;

        for (boolean more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); 
            A = rs.getString(2);
            if (!A.equals("NO")) {
                System.out.println("Cannot assemble ASIC_HYBRID " + S 
                                    + " - this is already assembled." );
            } else {
                TBA = S.substring(0,7);
                TBA = TBA + "0" + S.substring(8);
                // The hash holds only items recorded as unassembled in the first pass, so a hybrid
                // whose module counterpart is assembled lands in this else branch.
                if (hashUnAssdHASIC.containsKey(TBA)) { 
                    modV.addElement(TBA);
                } else {
                    System.out.println(TBA +  " is not located at " + loc);
                }
            }
        }
	    stmt.close();
	    System.out.println("There are " + count + " modules located at " + 
		    loc + " within the requested range.");
        System.out.println("Of these, " + modV.size() + " are not yet assembled.");
        return modV;
    }


    /////////////////
    // Check that exactly four sensors are at the given location and not
    // already assembled.
    //In : Serial Number vector, location
    //Out: True or False
    public static boolean checkSensorList(Vector SV, String loc) 
    throws Exception {
        StringBuffer sensorList = new StringBuffer();
        int count = 0;
        // There is one placeholder per vector element, bound in the same order below.
        for(int j=0; j< SV.size(); j++) {
            if(count>0) 
                sensorList.append(",");
            sensorList.append("?");
            ++count;
        }

        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
        "ser_no,assembled,locn_name FROM items " +  
        "WHERE ser_no IN (" + sensorList.toString() + ")");
        
	    DBquery.append(" AND ctype='bmSiDetectorOut'");
        testQuery.append(DBquery);
        testQuery.append(" ORDER BY ser_no");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        for(int j=0; j< SV.size(); j++)
            stmt.setString(j+1, (String)SV.elementAt(j));
        ResultSet rs = stmt.executeQuery();
        int nrows = 0; 
        int ngoods = 0; 
        boolean more;
        String S; 
        String A; 
        String L;
        
        for (more = rs.next(); more; more = rs.next()) {
            ++nrows; 
            S = rs.getString(1); 
            A = rs.getString(2); 
            L = rs.getString(3);
            // Only the literal "NO" at the requested location counts. Any other assembled value at
            // that location is neither counted nor reported.
            if (A.equals("NO") && L.equals(loc)) 
                ++ngoods;
            else {
                if (A.equals("YES")) 
                    System.out.println("Cannot assemble sensor " + S 
                        + " - this is already assembled." );
                if (!L.equals(loc)) 
                    System.out.println("Cannot assemble sensor " 
                    + S + " - this is at " + L + ", not " + loc);
            }
        }
        stmt.close();
	    // Exactly four matching rows are required, so extra or missing sensors both fail. Serials
	    // not found, or of another ctype, return no row and fail without a message. Duplicate
	    // entries in SV still yield one row per item.
	    if (ngoods!=4) 
	        return false;
        return true;
    }


    /////////////////
    // Check sensor-baseboard is at the given location and is not already assembled.
    //In : Serial Number, location
    //Out: True or False
    public static boolean checkSensorBaseboard(String sn, String loc) 
    throws Exception {

        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
        "ser_no,assembled,locn_name FROM items " +  
        "WHERE ser_no = ?");
        
	    DBquery.append(" AND ctype='bmSB'");
        testQuery.append(DBquery);
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, sn);
        ResultSet rs = stmt.executeQuery();
        int nrows = 0; 
        int ngoods = 0; 
        boolean more;
        String S; 
        String A;
        String L;
        
        for (more = rs.next(); more; more = rs.next()) {
            ++nrows; 
            S = rs.getString(1); 
            A = rs.getString(2);
            L = rs.getString(3);
            if (A.equals("NO") && L.equals(loc)) 
                ++ngoods;
            else {
                if (A.equals("YES")) 
                    System.out.println("Cannot assemble sensor-baseboard " 
                        + S + " - this is already assembled." );
                if (!L.equals(loc)) 
                    System.out.println("Cannot assemble sensor-baseboard " 
                        + S + " - this is at " + L + ", not " + loc);
            }
        }
        stmt.close();
        if (nrows==0)
            System.out.println("No sensor-baseboard registered with serial no " + sn);
	    // Passes only with exactly one unassembled row at loc. No row, a row elsewhere or an
	    // assembled row all fail.
	    if (ngoods!=1) 
	        return false;
        return true;
    }


    ///////
    //Find the unassembled ABCD3T chips to be assembled that are at the
    //given lab.
    //In : Vector of mfr serial numbers for chips to be assembled into modules
    //     location code caller is requesting: chips owned by a different
    //     location are reported and left out.
    //Out: Hashtable for finding ABCD3T database elements by their 
    //mfr serial number
    public static Hashtable getChipHash(Vector modMfrSN, String macroLab) 
    throws Exception {
        // The key is the manufacturer serial and the value the database serial. Mfr serials with
        // no unassembled ABCD3T row are simply absent, and if two rows share a mfr serial, the
        // later one by ser_no wins.
        Hashtable chipHash = new Hashtable();
        StringBuffer serialList = new StringBuffer();
        for(int j=0; j<modMfrSN.size(); j++) {
            if (j>0) serialList.append(",");
            serialList.append("?");
        }

        //Query for the chips
        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
        "ser_no,mfr_ser_no,locn_name FROM items " +  
        "WHERE mfr_ser_no IN (" + serialList.toString() + ")");
        DBquery.append(" AND ctype='chABCD3T' AND assembled='NO'");
        testQuery.append(DBquery);
        testQuery.append(" ORDER BY ser_no");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        for(int j=0; j<modMfrSN.size(); j++)
            stmt.setString(j+1, (String)modMfrSN.elementAt(j));
        ResultSet rs = stmt.executeQuery();
        int count=0; 
        boolean more;
        String S; 
        String M; 
        String L;
        
        for (more = rs.next(); more; more = rs.next()) {
            ++count; 
            S = rs.getString(1); //database serial no. 
            M = rs.getString(2); 
            L = rs.getString(3);
            if (!L.equals(macroLab)) {
                System.out.println("Chip " + M + " is owned by " + 
                    L + ", not " + macroLab + "!");
            } else {
                chipHash.put(M,S);
            }
        }
        stmt.close();
        return chipHash;
    }


    /**
     * Returns a flat vector of six strings per matching row, in the order mfr, mfr_ser_no, ctype,
     * locn_name, assembled, trashed, so callers read by position. It is empty if sn is not found.
     */
    public static Vector getItemVector(String sn) throws Exception {
        Vector elementV = new Vector();

        StringBuffer testQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer(
        "mfr,mfr_ser_no,ctype,locn_name,assembled,trashed FROM items " +  
        "WHERE ser_no=?");

        testQuery.append(DBquery);
        testQuery.append(" ORDER BY ser_no");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(testQuery.toString());
        stmt.setString(1, sn);
        ResultSet rs = stmt.executeQuery();

        int count = 0; 
        boolean more;

        for (more = rs.next(); more; more = rs.next()) {
            ++count; 
            elementV.addElement(rs.getString(1));
            elementV.addElement(rs.getString(2));
            elementV.addElement(rs.getString(3));
            elementV.addElement(rs.getString(4));
            elementV.addElement(rs.getString(5));
            elementV.addElement(rs.getString(6));
        }
        stmt.close();
        return elementV;
    }


    /**
     * Row 0 is always the header, so the result is never empty. Each later row is one item listed
     * under shipment pn, with five columns in header order.
     */
    public static Vector getSNfile(String pn) throws Exception {
        Vector resultV = new Vector();
        //Put the category names in the first row
        Vector vec = new Vector();
        vec.addElement("Serial Number");
        vec.addElement("Mfr Serial No");
        vec.addElement("Type");
        vec.addElement("Current Location");
        vec.addElement("Assembled?");
        resultV.addElement(vec);

        //Query for the items
        StringBuffer searchQuery = new StringBuffer("SELECT "); 
        StringBuffer DBquery = new StringBuffer("ser_no,mfr_ser_no,ctype,locn_name,assembled FROM items");
        DBquery.append(" WHERE ser_no IN (SELECT ship_items.ser_no FROM ship_items WHERE ship_items.ship_no = ?)");
        searchQuery.append(DBquery);
        searchQuery.append(" ORDER BY ser_no");

        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(searchQuery.toString());
        stmt.setString(1, pn);
        ResultSet rs = stmt.executeQuery();

        int count = 0; boolean more;
        for (more = rs.next(); more; more = rs.next()) {
            count++;
            Vector rowV = new Vector();
            rowV.addElement(rs.getString(1)); //Serial No.
            rowV.addElement(rs.getString(2)); //Mfr ID
            rowV.addElement(rs.getString(3)); //Item Class - Type
            rowV.addElement(rs.getString(4)); //Location
            rowV.addElement(rs.getString(5)); //Assembled?
            resultV.addElement(rowV);
        }
 
        System.out.println("Retrieved " + count + " records in total.");
        stmt.close();
        return resultV;
    }


    //This method checks whether data sheets for all given run numbers are
    //uploaded already.
    //If they are, they are removed from the supplied vector (which is then
    //returned)
    public static Vector checkDataSheets(String loc, int dataType, Vector runs) 
    throws Exception {
        StringBuffer searchQuery = new StringBuffer("SELECT run_no FROM tests");
        searchQuery.append(" WHERE tests.locn_name=?" +
           " AND tests.test_name=?"); 
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(searchQuery.toString());
        stmt.setString(1, loc);
        // dataType must be a valid index into dataSheetTestNames.
        stmt.setString(2, dataSheetTestNames[dataType]);
        ResultSet rs = stmt.executeQuery();
        String S;
        for (boolean more = rs.next(); more; more = rs.next()) {
            S=rs.getString(1);
            // removeElement drops only the first equal entry and changes the caller's vector,
            // which is also the one returned.
            if(runs.removeElement(S)) System.out.println(S + " is already uploaded, skipping...");
        }
        stmt.close();
        return runs;
    }

 
    //This method outputs all the rawdata datasheets for a SB/BB pair between
    //which a barrel module is opened up. For any given SB/BB, we probably have
    //2 datasheets - one from the SB, one from the BB
    //Hence we search the database for all tests matching either serial number

    public static Hashtable
    getDataSheetStatus(String sn_SB, String sn_BB) throws Exception {
        Hashtable testsHash = new Hashtable();
	//no SB serial number - return empty table
        if(sn_SB==null) return testsHash;
 	//get data sheets available for the given work pair
        StringBuffer searchQuery = new StringBuffer("SELECT ");
        searchQuery.append(" tests.test_no,tests.test_name FROM tests");  
        //Get only a select few tables
        searchQuery.append(" WHERE tests.test_name LIKE 'bm%_RData'");
        
	//Get rid of signoff "test names"
	searchQuery.append(" AND tests.run_no != 'SIGNOFF' AND tests.run_no != 'FINALSIGNOFF'");
	//Get all results by SN
        	String A = sn_SB.substring(0,7);
        	// '%' takes the place of the character at index 7 and matches any run of characters,
        	// including none. The pattern therefore matches every serial with the same first seven
        	// characters and the same tail from index 8, whatever stands between. Serials need at
        	// least 8 characters.
        	A = A + "%" + sn_SB.substring(8);
		String B = null;
		if(sn_BB!=null) {
		    B = sn_BB.substring(0,7);
        	    B = B + "%" + sn_BB.substring(8);
		    searchQuery.append(" AND (tests.ser_no LIKE ? OR tests.ser_no LIKE ?)");
		} else {
		    searchQuery.append(" AND tests.ser_no LIKE ?");
		}
	    
        searchQuery.append(" ORDER BY tests.test_date,tests.test_no");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(searchQuery.toString());
        stmt.setString(1, A);
        // Parameter 2 exists only when the OR clause was appended above.
        if(sn_BB!=null) stmt.setString(2, B);
        ResultSet rs = stmt.executeQuery();
        String result;
        for (boolean more = rs.next(); more; more = rs.next()) {
		String S = rs.getString(1);
		result = rs.getString(2);
		// Rows arrive oldest first, so a later test with the same name replaces an earlier one,
		// and each name ends up mapped to its most recent test number.
		testsHash.put(result, S); //Store the test number indexed by test name
        }
        stmt.close();
        return testsHash;
    }
    
    
    //Get metrology data for the "X-Y" metrology parameters
    public static Vector getXYMetrologyData(String test_no) 
    throws Exception {
        Vector branchV = new Vector(); //Contains a hierarchy of vectors
        Vector vec = new Vector(); //Temporary
	//First the category lables
        vec.addElement("Parameter");
        vec.addElement("Nominal");
        vec.addElement("Data");
        vec.addElement("Deviation");
	vec.addElement("GOOD cut");
	vec.addElement("PASS cut");
	vec.addElement("PASS2 cut");
        vec.addElement("SPARE cut");
	vec.addElement("Status");
        branchV.addElement(vec);
	//Take all available X-Y metrology for this module
        StringBuffer searchQuery = new StringBuffer("SELECT EVENT");
	// Column 1 of the result is EVENT, so parameter j is read from column 2+j.
	for(int j=0; j<xyMetrologyParameters.length; j++) {
	      searchQuery.append(",");
	      searchQuery.append(xyMetrologyParameters[j]);
	}
        searchQuery.append(" FROM SCT_TSTBMSURVEYXY" + 
            " WHERE test_no = ?");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(searchQuery.toString());
        stmt.setString(1, test_no);
	
        String S; String type; String pn = ""; String hn = "";
        //Decimal formatter to get a nice printout
        DecimalFormat df = new DecimalFormat("#.##");
        ResultSet rs = stmt.executeQuery();
        for (boolean more = rs.next(); more; more = rs.next()) {
            type = rs.getString(1);
	    for(int j=0; j<xyMetrologyParameters.length; j++) {
		    vec = new Vector();
              	    S=rs.getString(2+j);
      
		    // The last two parameters are only captured as pn and hn and are not shown as rows.
		    // With several result rows the last row's values are returned, and "" when there are
		    // none.
		    if (j == xyMetrologyParameters.length-2) {
		        pn = rs.getString(2+j);
		    } else if (j == xyMetrologyParameters.length-1) {
		        hn = rs.getString(2+j);
		    } else {
		//Add description and nominal value 
		vec.addElement(xyMetrologyParameters[j]);
		double value = Double.parseDouble(S) * XYConversions[j];
		String valS = df.format(value);
		// The deviation is the scaled value minus the nominal offset. Both shown columns are
		// rounded to two decimals by df.
		double devS = value - (XYOffsets[j]);
		String devString = df.format(devS);
        vec.addElement(Double.toString(XYOffsets[j]));
		vec.addElement(valS);
		vec.addElement(devString);
		
		//Add tolerances - these must all be positive quantities
		for(int k=0; k<4; k++) {
		    vec.addElement(Double.toString(XYTolerances[k][j]));
		}
		
		//Hack it for this quantity to be not applicable to SB's
		if(type.equals("SB")) {
		    // For "SB" rows only parameters 0 to 12 are graded; later ones show "n/a".
		    if(j < 13) {
			vec.addElement(categories[getXYStatus(j,S)]);
		    } else {
			vec.addElement("n/a");
		    }
		} else {
		    vec.addElement(categories[getXYStatus(j,S)]);
		}
		branchV.addElement(vec);
	            }
	    }
        }
	stmt.close();
	// Result layout: index 0 is pn, 1 is hn, and 2 is the table whose first row is the header.
	Vector retV = new Vector();
	retV.addElement(pn);
	retV.addElement(hn);
	retV.addElement(branchV);
	return retV;
    }

    //Get the category for different x,y data values
    public static int getXYStatus(int j, String S) {
	String valS;
	//Note that deviations must always be positive
	double devS = Double.parseDouble(S) * XYConversions[j]- XYOffsets[j];
	// Locale.US fixes '.' as the separator, so indexOf and Double.parseDouble below work whatever
	// the default locale is. "#.#####" first limits the text to five decimals and drops the point
	// for whole numbers, in which case nothing is cut.
	DecimalFormat df = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US));
	valS = df.format(devS);
	
	//Strip off unwanted rounding
	int round = valS.indexOf(".");
	if(round!=-1) {
	    // This truncates rather than rounds, to XYTolerances_rd[j] decimals. With "0.01987" and 2
	    // digits, longToRoundTo = 1+2+1 = 4 and "0.01" is kept. A minus sign moves the point, so
	    // "-0.01987" keeps "-0.01".
	    int longToRoundTo = round+XYTolerances_rd[j]+1;
	    
	    if(valS.length() > longToRoundTo)
		valS = valS.substring(0,longToRoundTo);
	}
	devS = Double.parseDouble(valS);
	
	for(int k=0; k<4; k++) {
	    // The first grade whose tolerance covers |deviation| is returned, checking grade 0 first.
	    // 4 means no grade matched, so categories needs at least five entries.
	    if (Math.abs(devS) <= XYTolerances[k][j]) {
		return k;
	    }
	}
	return 4;
    }
    
    //Get the category for different z data values
    public static int getZStatus(int j, String S) {
	
	//Strip off unwanted rounding
	
	int round = S.indexOf(".");
	//Notice that different rounding conventions can indeed
	//be applied.
	
	switch(ZToleranceType[j]) {
	    //*TODO*:
	    //need to give some thought to rounding!
	case 0: //round to the right, looking for floats >= tolerance
	    // For type 0 the raw text is cut after ZTolerances_rd[j] decimals, e.g. "1.2345" with 2
	    // becomes "1.23", and the first grade whose tolerance it reaches or exceeds is returned.
	    if(round!=-1) {
		int longToRoundTo = round+ZTolerances_rd[j]+1;
		
		if(S.length()>longToRoundTo) 
		    S = S.substring(0,longToRoundTo);
	    } 
	    double devS = Double.parseDouble(S);
	    
	    for(int k=0; k<4; k++) {
		if (devS >= ZTolerances[k][j]) {
		    return k;
		}
	    }
	    break;
	case 1: //round to the left, looking for floats <= tolerance
	    for(int k=0; k<4; k++) {
		
		//parameters 12 and 13 are truncated to 2 decimals
		//for the looser grades
		int lp = ((k>1) && ((j == 12)||(j == 13))) ? 2 : ZTolerances_rd[j];
		if(round!=-1) {
		    int longToRoundTo = round+lp+1;
		    if(S.length()>longToRoundTo) 
			S = S.substring(0,longToRoundTo);
		}
		if (Double.parseDouble(S) <= ZTolerances[k][j]) return k;
	    }
	    break;
	case 2: //round to the right, but offset from perfectly ideal by tolerance
	    // Type 2 grades |design - measured|, formatted in Locale.US to at most five decimals
	    // before the same truncation.
	    devS = Math.abs(ZDesignValues[j]-Double.parseDouble(S));
	    DecimalFormat df = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US));
	    String valS = df.format(devS);
	    round = valS.indexOf(".");
	    
	    if(round!=-1) {
		int longToRoundTo = round+ZTolerances_rd[j]+1;
		    
		if(valS.length()>longToRoundTo) 
		    valS = valS.substring(0,longToRoundTo);
	    }
	    devS = Double.parseDouble(valS);
	    
	    for(int k=0; k<4; k++) {
		if(devS <= ZTolerances[k][j]) {
		    return k;
		}
	    }
	    break;
	// Every other type, including 3, reports grade 0.
	default: 
	    //no grades for other tolerance types
	    return 0;
	}
	// Reached when no grade matched for types 0 to 2.
	return 4;
    }
		
    //Get metrology data for the Z parameters
    public static Vector getZMetrologyData(String test_no) 
    throws Exception {
        Vector branchV = new Vector(); //Contains a hierarchy of vectors
        Vector vec;
        
	//First the category lables
	vec = new Vector();
        vec.addElement("Parameter");
        vec.addElement("Data");
	vec.addElement("GOOD cut");
	vec.addElement("PASS cut");
	vec.addElement("PASS2 cut");
        vec.addElement("SPARE cut");
	vec.addElement("Category");
        branchV.addElement(vec);
	//Take all available Z metrology for this module
        StringBuffer searchQuery = new StringBuffer("SELECT EVENT");
	for(int j=0; j<zMetrologyParameters.length; j++) {
	      searchQuery.append(",");
	      // Column names come from zBarrelDBParameters while row labels come from
	      // zMetrologyParameters at the same index. The loop bound is zMetrologyParameters.length,
	      // so both arrays must line up.
	      searchQuery.append(zBarrelDBParameters[j]);
	}
        searchQuery.append(" FROM SCT_TSTBMSURVEYZ" + 
            " WHERE test_no = ?");
        PreparedStatement stmt = SCTDBInterface.getInstance().connection.prepareStatement(searchQuery.toString());
        stmt.setString(1, test_no);
	
        String S; String type; String pn = ""; String hn = "";
        ResultSet rs = stmt.executeQuery();
        for (boolean more = rs.next(); more; more = rs.next()) {
            type = rs.getString(1);
	    for(int j=0; j<zMetrologyParameters.length; j++) {
                vec = new Vector();
              	S=rs.getString(2+j);
      
		if(j == zMetrologyParameters.length-2) {
		    pn = rs.getString(2+j);
		} else if(j == zMetrologyParameters.length-1) {
		    hn = rs.getString(2+j);
		} else {
		    //Add description value from datasheet
		    vec.addElement(zMetrologyParameters[j]);
		    // The raw text from the data sheet is shown unscaled, unlike the X-Y table.
		    vec.addElement(S);
		    
		    //Add tolerances - these must all be positive quantities
		    switch(ZToleranceType[j]) {
		    case 0: //round to the right, looking for floats >= tolerance
		    case 1: //round to the left, looking for floats <= tolerance
			for(int k=0; k<4; k++) {
			    vec.addElement((ZToleranceType[j]==0?">=":"<=")+
					   Double.toString(ZTolerances[k][j]));
			}
			break;
		    case 2: //round to the right, but offset from perfectly ideal by tolerance
			for(int k=0; k<4; k++) {
			    vec.addElement(Double.toString(ZDesignValues[j])+"+/-"
					   +Double.toString(ZTolerances[k][j]));
			}
			break;
		    // Other types show four "n/a" cuts, keeping every row as wide as the header.
		    default:
			vec.addElement("n/a");
			vec.addElement("n/a");
			vec.addElement("n/a");
			vec.addElement("n/a");
			break;
		    }
		    
		    //Grade quantity
		    if(ZToleranceType[j]==3) {
			vec.addElement("n/a");
		    } else  if(type.equals("SB")) {
			if (is_SB_ZTolerance[j]) {
			    vec.addElement(categories[getZStatus(j,S)]);
			} else {
		    vec.addElement("n/a");
		    }
		    } else {
			vec.addElement(categories[getZStatus(j,S)]);
		    }
		    branchV.addElement(vec);
		}
	    }
        }
	stmt.close();
	Vector retV = new Vector();
	retV.addElement(pn);
	retV.addElement(hn);
	retV.addElement(branchV);
	return retV;
    }

    //to check pending data sheets - the given maps
    //key: Serial (key)
    //value: String: value
    public static void checkQualityUploads(Map sign, Map fsign) 
    throws Exception {
	// This changes the caller's maps. Any serial with a bmMOD_RData row whose run number is
	// SIGNOFF is removed from sign, and FINALSIGNOFF from fsign. Keys must be serial strings to
	// match.
	StringBuffer searchQuery = new StringBuffer("SELECT ser_no,run_no FROM tests");
	searchQuery.append(" WHERE test_name='bmMOD_RData'"); 
	searchQuery.append(" ORDER BY test_date, test_no");
        Statement stmt = SCTDBInterface.getInstance().connection.createStatement();
        ResultSet rs = stmt.executeQuery(searchQuery.toString());
        
	//Drop serials that already have a SIGNOFF or FINALSIGNOFF record
	for (boolean more = rs.next(); more; more = rs.next()) {
	    String SN = rs.getString(1);
	    String RN = rs.getString(2);
	    if(RN.equals("SIGNOFF"))
		sign.remove(SN);
	    if(RN.equals("FINALSIGNOFF"))
		fsign.remove(SN);
	}
	//Close the statement
        stmt.close();
 	return;
    }

    public static String writeUploadFile(String sn, String filename, 
            String name, String loc, String runNo) throws Exception {

        // The file is named sn_runNo.upl in the UPLOADDIR preference, and FileWriter replaces any
        // existing file of that name. The absolute path is returned.
        File out = new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.UPLOADDIR), 
                sn +"_"+runNo+ ".upl");
        BufferedWriter fw = new BufferedWriter(new FileWriter(out));
        fw.write("%NEWTEST"); fw.newLine();
        fw.write("SERIAL NUMBER : "+ sn); fw.newLine();
        fw.write("TEST MADE BY : "+ name); fw.newLine();
	fw.write("LOCATION NAME : " +loc); fw.newLine();
        fw.write("Run number : "+ runNo); fw.newLine();
        fw.write("TEST DATE : "+ DaveUtils.getTodaysDate()); fw.newLine();
        // Every file declares the test passed with no problem. The data itself is referenced only
        // by the FILENAME line, written last with no trailing newline.
        fw.write("PASSED : YES"); fw.newLine();
        fw.write("PROBLEM : NO"); fw.newLine();
        fw.write("%bmMOD_RData"); fw.newLine();
        fw.write("%TEST Rawdata"); fw.newLine();
        fw.write("FILENAME : "+ filename);
        fw.close();
        return out.getAbsolutePath();
    }

}

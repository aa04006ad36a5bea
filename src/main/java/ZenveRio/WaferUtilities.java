/*
 * Computes a wafer's calibration correction factor from the TOXP1N_PLUS values of its test
 * structures.
 */
package ZenveRio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Hashtable;

public class WaferUtilities {

    /**
     * Returns the calibration correction factor for a wafer, formatted with
     * up to three decimals. It is 420 divided by the mean TOXP1N_PLUS value of
     * test structures 1 to 5, or an empty string if no records are found.
     */
    public static String getCalCorrFactor(String waferNo) throws Exception {
        DecimalFormat df=new DecimalFormat("#.###");
        StringBuffer query=new StringBuffer("SELECT tests.ser_no,tests.test_no,items.mfr_ser_no,test_wafer_e_param.structure,test_wafer_e_param.toxp1n_plus");
        query.append(" FROM tests,items,test_wafer_e_param WHERE test_wafer_e_param.test_no=tests.test_no");
        query.append(" AND items.mfr_ser_no LIKE ?");
        query.append(" AND items.ser_no=tests.ser_no");
        // Ordering by serial and test number keeps rows of one test together, which the reset
        // below relies on; the structures left at the end belong to the last test in that order.
        query.append(" ORDER BY tests.ser_no,tests.test_no");

        Hashtable structures=new Hashtable();
        PreparedStatement stmt=SCTDBInterface.getInstance().connection.prepareStatement(query.toString());
        stmt.setString(1,waferNo);
        ResultSet rs=stmt.executeQuery();
        int nRecords=0;
        String lastTestNo="";
        while (rs.next()) {
            nRecords++;
            if (nRecords%200==0)
                System.out.println("Retrieved "+nRecords+" structure records so far...");
            String serNo=rs.getString(1);
            String testNo=rs.getString(2);
            String structure=rs.getString(4);
            String toxValue=rs.getString(5);
            try {
                // Parsing only validates the value; a row with a non-numeric value is skipped
                // before it can reset the structures for a new test.
                Double.parseDouble(toxValue);
                // Only the structures of the latest test are kept
                if (!testNo.equals(lastTestNo)) {
                    structures=new Hashtable();
                    lastTestNo=testNo;
                }
                // A structure repeated within one test overwrites its earlier value.
                structures.put("S"+structure+"KEY",toxValue);
            } catch (Exception e) {
                System.out.println("WARNING: Corrupt database data: Invalid TOXP1N_PLUS value for serial no "+
                                   serNo);
            }
        }
        stmt.close();

        // nRecords counts every row, including skipped ones, so a wafer with only invalid rows
        // passes this check and ends with the factor 0.
        if (nRecords==0) {
            System.out.println("Cal corr factors not available for wafer "+waferNo);
            return "";
        }

        double[] values=new double[5];
        int nFound=0;
        for (int i=1;i<6;i++) {
            values[i-1]=0.0;
            String key="S"+i+"KEY";
            if (structures.containsKey(key)) {
                values[i-1]=Double.valueOf((String)structures.get(key));
                nFound++;
            } else
                System.out.println("No data for structure "+i+" from wafer "+waferNo);
        }

        double sum=0.0;
        for (int i=1;i<6;i++)
            sum+=values[i-1];
        // The mean divides by the structures found, not by five: three values of 7.0 with two
        // missing give a mean of 7.0 and a factor of 420/7 = 60.
        double mean=nFound>0 ? sum/nFound : 0.0;
        return df.format(mean>0.0 ? 420.0/mean : 0.0);
    }
}

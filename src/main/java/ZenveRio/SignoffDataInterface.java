/*
 * Wraps signoff records from the test database for display and re-upload. The site-based
 * constructors fill signoffDataHash, mapping each serial number first to its test number and then
 * to a parsed SignoffData, and drop serials whose raw data is empty; the per-serial getters,
 * setParameter and writeUploadFiles read that map. The stage/range constructor fills snList with
 * test numbers instead, which getSignoffTable and getQualityTable walk, reparsing each upload and
 * querying test info for every row. getSignoffTable also records in selectedSNList which test
 * numbers passed its filters.
 */
package ZenveRio;

import guiUtilities.userPrompt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for downloading the signoffInfo data from SCTDB,
 * and to present it in a more manageable form.
 * 
 */

public class SignoffDataInterface implements ModuleSignoffData {

    /**
     * Keyed by serial number; after construction each value is a SignoffData. It stays null when
     * the stage/range constructor is used, so the serial-based methods rely on one of the
     * site-based constructors.
     */
    Hashtable signoffDataHash;
    private String location;
    String signoffType;
    String finalSignoffInfo;
    // Set of TestNo's
    Vector snList;
    /**
     * Test numbers whose rows passed the last getSignoffTable filters; null until that method has
     * run.
     */
    Vector selectedSNList;

    /**
     * Handles one serial: if the site/type lookup has no entry for sn the map is left as returned;
     * otherwise that serial's test number is replaced by the parsed upload, or the entry is
     * removed when no raw data exists.
     */
    public SignoffDataInterface(String site,
                                String sn,
                                String snType) {

        signoffType=snType;          

        try {
           signoffDataHash=GeneralUtilities.getSignoffDataTestNo(site,sn,signoffType);
           if (!signoffDataHash.containsKey(sn))
               return;
           String testNo=(String)signoffDataHash.get(sn);
           Vector signoffInfo=GeneralUtilities.getRawData(testNo);
           // Element 1 of the raw data is passed as the signoff text, the same element that
           // SignoffData(String) parses.
           if (signoffInfo.size()>0)
               signoffDataHash.put(sn,
                         new SignoffData(GeneralUtilities.getUploaderInfo(testNo),
                                         (String)signoffInfo.elementAt(1)));
           else
               signoffDataHash.remove(sn);
        } catch (Exception e) {
           System.out.println("FAILED to download signoff data: "+
                              e.toString());
        }
    }
 
    /**
     * Same conversion as the serial-specific constructor, applied to every serial that the
     * site/type lookup returns, with one raw-data and one uploader-info fetch per serial.
     */
    public SignoffDataInterface(String site,
                                String snType) {

        signoffType=snType;          

        try {
           signoffDataHash=GeneralUtilities.getSignoffDataTestNo(site,signoffType);
           Enumeration e=signoffDataHash.keys();
           while (e.hasMoreElements()) {
               String sn=(String)e.nextElement();
               String testNo=(String)signoffDataHash.get(sn);
               Vector signoffInfo=GeneralUtilities.getRawData(testNo);
               if (signoffInfo.size()>0) 
                   signoffDataHash.put(sn,
                                       new SignoffData
                                       (GeneralUtilities.getUploaderInfo(testNo),
                                        (String)signoffInfo.elementAt(1)));
               else
                   signoffDataHash.remove(sn);
           }
        } catch (Exception e) {
           System.out.println("FAILED to download signoff data: "+
                              e.toString());
        }
    }
 
    /**
     * Only builds the list of test numbers for the table methods; no signoff data is parsed until
     * a table is requested.
     */
    public SignoffDataInterface(String signoffStage,
                                String site,
                                String instType,
                                String minSN, String maxSN,
                                boolean stagedFilter) {

        try {
           snList=GeneralUtilities.getSignoffDataTestNos
                   (signoffStage,site,instType,
                    minSN,maxSN,stagedFilter);
        } catch (Exception e) {
            System.out.println("FAILED to download signoff data: "+
                               e.toString());
            // With an empty list both table methods return just the header row.
            snList=new Vector();
        }
    }

    /**
     * Generates a 2 dimensional array of all the signoff data for the specified
     * type of module.
     * 
     * @return 2D array of signoff data. The first row holds the column names,
     * each following row describes one module, starting with its serial number.
     */
    public Vector getSignoffTable(int status, int barrelGroup) {
    // status and barrelGroup are 1-based indices into these arrays, and zero or less disables that
    // filter; for example status 5 keeps only FAIL and barrelGroup 2 keeps only barrel text 56,
    // while barrelGroup 1 compares against the literal ANY.
    String[] statusArray={"GOOD","PASS","PASS2","SPARE","FAIL"};
    String[] barrelGroupArray={"ANY","56","6"};

    Vector barrelTable=new Vector();
    Vector colNames=new Vector();
    // Reset on each call so the selection mirrors only the rows of this table.
    selectedSNList=new Vector();

    colNames.addElement("Serial No");
    colNames.addElement("Uploaded by");
    colNames.addElement("Date");
    colNames.addElement("Category");
    colNames.addElement("Reason");
    colNames.addElement("Barrel Assignment");
    colNames.addElement("Reason");
    colNames.addElement("Comments");
    
    barrelTable.addElement(colNames);

    if (snList.size()==0)
        return barrelTable;

    try {
        for (int i=0;i<snList.size();i++) {

            // The following contains information about a specific
            // signed-off module

            Vector tempData=new Vector();

            // Note: both SN and TestNo information is contained
            // within a specific signoff file upload.

            String testNo=(String)snList.elementAt(i);
            // Each row reparses the upload from its test number, which also fills in the serial
            // number from the database when the upload lacks one.
            SignoffData uploadData=new SignoffData(testNo);

            System.out.println("Extracting signoff info for module "+
                               uploadData.getString(SERIALNO)+
                               " ("+Integer.toString(i+1)+
                               " out of "+snList.size()+
                               ")");

            String mySignoffStatus=uploadData.getString(CATEGORY);
            // The barrel is uppercased before matching; a missing barrel becomes n/a, which
            // matches no barrel group, so such modules appear only when barrelGroup is zero or
            // less.
            String mySignoffBarrel=uploadData.getString(BARREL)==null ? "n/a" : uploadData.getString(BARREL).toUpperCase();
            if (((status<=0) ||
                (statusArray[status-1].equals(mySignoffStatus))) &&
                ((barrelGroup<=0) || 
                 (mySignoffBarrel.equals(barrelGroupArray[barrelGroup-1])))) {

                // Column order must follow colNames: serial, location shown as Uploaded by, date,
                // category, fail reason, barrel, barrel reason, comment.
                tempData.addElement(uploadData.getString(SERIALNO));

                // Date and operator are extracted from SCTDB.

                SCTDBTestInfoHolder testInfoHolder=GeneralUtilities.getTestInfo(testNo);
                tempData.addElement(testInfoHolder.get(SCTDBTestInfoHolder.LOCATION));
                tempData.addElement(testInfoHolder.get(SCTDBTestInfoHolder.DATE));

                // Module signoff status
                tempData.addElement(mySignoffStatus);

                String s=uploadData.getString(FAILREASON);
                if (s==null)
                        tempData.addElement("n/a");
                else
                        tempData.addElement(s);

                // The relabelling happens after the filter test, so filtering still compares the
                // raw value 6.
                if (mySignoffBarrel.equals("6"))
                    mySignoffBarrel="Barrel 6 ONLY";
                tempData.addElement(mySignoffBarrel);

                s=uploadData.getString(B56REASON);
                if (s==null)
                        tempData.addElement("n/a");
                else
                        tempData.addElement(s);

                tempData.addElement(uploadData.getString(COMMENT));

                // The row and its test number are appended together, so table row k+1 (after the
                // header) pairs with element k of selectedSNList.
                barrelTable.addElement(tempData);

                // Add this test number to the list of those which will
                // be signed off
                selectedSNList.addElement(testNo);
            }
        }
    } catch (Exception e) {
        // An exception ends the loop, and the rows built so far are returned.
        System.err.println("Exception "+e.toString());
    }
    return barrelTable;
    }
    
    /**
     * Similar to 2d signoff table but includes the quality information.
     * @return 2D array of signoff data. The first row holds the column names,
     * each following row describes one module, starting with its serial number.
     */
    public Vector getQualityTable() {
    // Unlike getSignoffTable, every test number in snList gets a row and selectedSNList is left
    // alone; missing quality fields get fixed placeholder texts.
    Vector newTable=new Vector();
    Vector colNames=new Vector();

    colNames.addElement("Serial No");
    colNames.addElement("Uploaded by");
    colNames.addElement("Date");
    colNames.addElement("IV Category");
    colNames.addElement("IV comment");
    colNames.addElement("Elec Category");
    colNames.addElement("Elec comment");
    colNames.addElement("Elec spec Settings");
    colNames.addElement("SCurve Category");
    colNames.addElement("SCurve comment");
    
    newTable.addElement(colNames);

    if (snList.size()==0)
        return newTable;

    try {
       for (int i=0;i<snList.size();i++)
       {

        // The following contains information about a specific
        // signed-off module

        Vector tempData=new Vector();

        // Note: both SN and TestNo information is contained
        // within a specific signoff file upload.

        String testNo=(String)snList.elementAt(i);
        System.out.println("Extracting quality data for test number "+testNo+
                           " (test "+Integer.toString(i+1)+" out of "+
                           snList.size()+")");
        SignoffData uploadData=new SignoffData(testNo);

        // Problem SNs which do not comply with the specification
        // are stored as is.
        tempData.addElement(uploadData.getString(SERIALNO));
        // Date and operator are extracted from SCTDB.
        SCTDBTestInfoHolder testInfoHolder=GeneralUtilities.getTestInfo(testNo);
        tempData.addElement(testInfoHolder.get(SCTDBTestInfoHolder.LOCATION));
        tempData.addElement(testInfoHolder.get(SCTDBTestInfoHolder.DATE));

        tempData.addElement(uploadData.getString(IVCATEGORY)!=null ?
                            uploadData.getString(IVCATEGORY): "Not known");
        tempData.addElement(uploadData.getString(IVCOMMENT)!=null ?
                            uploadData.getString(IVCOMMENT): "None");
        tempData.addElement(uploadData.getString(ELECTRICALCATEGORY)!=null ?
                            uploadData.getString(ELECTRICALCATEGORY): "Unknown");
        tempData.addElement(uploadData.getString(ELECTRICALCOMMENT)!=null ?
                            uploadData.getString(ELECTRICALCOMMENT): "None");
        tempData.addElement(uploadData.getString(ELEC_SPECIAL_SETTING)!=null ?
                            uploadData.getString(ELEC_SPECIAL_SETTING): "None");
        tempData.addElement(uploadData.getString(SCURVECATEGORY)!=null ?
                            uploadData.getString(SCURVECATEGORY): "Ok");
        tempData.addElement(uploadData.getString(SCURVECOMMENT)!=null ?
                            uploadData.getString(SCURVECOMMENT): "None");

        newTable.addElement(tempData);
       }
    } catch (Exception e) {
        // As in getSignoffTable, a failure returns the rows built before it.
        System.err.println("Exception "+e.toString());
    }
    return newTable;
    }
    
    /**
     * Returns the test numbers of all signoff uploads found in SCTDB
     * @return Vector of all available test numbers.
     */
    public Vector getTestNoList() {
        return snList;
    }

    /**
     * Test numbers kept by the most recent getSignoffTable call, in row order.
     */
    public Vector getSelectedTestNoList() {
        return selectedSNList;
    }

    /**
     * Returns None uploaded when the serial is not loaded or the field is missing. Line breaks
     * become <br> only when HTMLFlag is set, but the three category fields are always wrapped in a
     * font tag: green when the text contains GOOD or Good, for example Good ok, and red otherwise,
     * for example FAIL.
     */
    public String getString(String sn, int fieldNo, boolean HTMLFlag) {
       if (!signoffDataHash.containsKey(sn))
           return "None uploaded";

       SignoffData signoffData=(SignoffData)signoffDataHash.get(sn);
       String temp=null;

       if ((temp=signoffData.getString(fieldNo))!=null) {
           if (HTMLFlag)
              temp=temp.replaceAll("[\\n\\r]+","<br>");
           switch (fieldNo) {
             case IVCATEGORY:
             case ELECTRICALCATEGORY:
             case SCURVECATEGORY:
               if (temp.matches(".*(GOOD|Good).*"))
                   temp="<font color=green>"+temp+"</font>";
               else
                   temp="<font color=red>"+temp+"</font>";
               break;
             default:
               ;
           }
       }

       if (temp==null)
           return "None uploaded";

       return temp;
    }
   
    /**
     * Answers only when exactly one serial is loaded, otherwise returns null. Unlike the
     * per-serial overload, only \n is replaced, and no colour markup or None uploaded default is
     * added.
     */
    public String getString(int fieldNo, boolean HTMLFlag) {
       String s=null;

       if (signoffDataHash.size()!=1) return null;
       Enumeration e=signoffDataHash.keys();
       while (e.hasMoreElements()) {
           String sn=(String)e.nextElement();
           SignoffData signoffData=(SignoffData)signoffDataHash.get(sn);
           s=signoffData.getString(fieldNo);
           if (HTMLFlag && s!=null)
               s=s.replaceAll("\\n","<br>");
       }
       return s;
    }


    /**
     * True only if the map is non-empty and every loaded upload has an IV category.
     */
    public boolean qualityInfoIsPresent() {
       if (signoffDataHash.size()==0)
           return false;
       Enumeration e=signoffDataHash.keys();
       while (e.hasMoreElements()) {
           String sn=(String)e.nextElement();
           SignoffData signoffData=(SignoffData)signoffDataHash.get(sn);
           String s=null;
           if ((s=signoffData.getString(IVCATEGORY))==null)
               return false;
       }
       return true;
    }

    public Hashtable getSignoffDataHash() {
        return signoffDataHash;
    }

    /**
     * field is an index into keywords. An entry created here has no uploader info, so
     * getUploaderInfo returns null for that serial.
     */
    public void setParameter(String sn, int field, String value) {
        // Create new SignoffData object if not present
        if (!signoffDataHash.containsKey(sn))
            signoffDataHash.put(sn,new SignoffData());
        ((SignoffData)signoffDataHash.get(sn)).put(keywords[field],value);
    }

    public String getUploaderInfo(String sn) {
        if (!signoffDataHash.containsKey(sn))
            return null;

        SignoffData s=(SignoffData)signoffDataHash.get(sn);
        return s.getUploaderInfo();
    }

    /**
     * Asks for the user's initials from the name list for sn, writes this serial's fields to a
     * local file, then passes that file to BarrelUtilities.writeUploadFile and returns its result.
     * Returns null when sn is not loaded, the prompt yields None, or either step throws.
     */
    public String writeUploadFiles(String uploadAddress, String sn) {
        String productionSite=null;
        if (!signoffDataHash.containsKey(sn))
            return null;

        String initials=null;
        SignoffData s=(SignoffData)signoffDataHash.get(sn);
        try {
            userPrompt up = new userPrompt(null,"","Your initials",
                                           GeneralUtilities.getNameList(sn));
            up.pack();
            up.setVisible(true);
            initials=up.getValidatedText();
            // None from the prompt is treated as a cancel, and nothing is written.
            if (initials.equals("None"))
                return null;
        } catch (Exception e) {
            System.out.println("ERROR retrieving list of users from SCTDB: "+
                               e.toString());
            return null;
        }
        
        try {
            // The local file is named after sn plus the current time in milliseconds and placed in
            // the upload directory from the preferences.
            return BarrelUtilities.writeUploadFile
                 (uploadAddress,
                  s.writeUploadDataFile(sn),
                  initials,sn,
                  signoffType);
        } catch (Exception e) {
            System.out.println("FAILED to create upload file: "+
                               e.toString());
            return null;
        }
    }

}

package ZenveRio;

import Preferences.PreferencesInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for parsing the textual report file created by the
 * signoff program. 
 */

public class SignoffData implements ModuleSignoffData {

    /**
     * Maps each keyword line, kept whole with its leading %, to its text. Text spread over several
     * lines is joined with newlines.
     */
    Hashtable data;
    String uploadInfo;

    public SignoffData() {
        data = new Hashtable();
    }

    /** The String passed here is the test number of the associated module.
     * We initialise this signoff data holder from the 'signoffInfo'
     * field in SCTDB.
     * 
     * If the SN keyword is not present in signoffInfo, we add it
     * ourselves here (hence using a "put").
     * 
     * @param testno the test no.
     * 
     */
    public SignoffData(String testno) {

        data=new Hashtable();
        try {
            Vector signoffInfo=GeneralUtilities.getRawData(testno);
            if (signoffInfo.size()>0) {
                // Only the second element of the raw data is parsed. An exception anywhere in this
                // block is logged, and whatever was parsed up to that point is kept.
                extractSignoffInfo((String)signoffInfo.elementAt(1));

                // Before returning, check if the serial number is present
                if (!data.containsKey(keywords[SERIALNO])) {
                    // A serial number found in the text takes precedence. getSerialNo is only a
                    // fallback, and a null result leaves the field absent.
                    String sn=GeneralUtilities.getSerialNo(testno);
                    if (sn!=null)
                        data.put(keywords[SERIALNO],sn);
                }
            }
        } catch (Exception e) {
            System.err.println("SignoffData:: Exception downloading signoffInfo: "+
                               e.toString());
        }
    }

    public SignoffData(String uploadInfo, String signoffInfo) {
        this.uploadInfo=uploadInfo;
        data=new Hashtable();
        extractSignoffInfo(signoffInfo);
    }

    private void extractSignoffInfo(String signoffInfo) {
        // Splits on each \n or \r separately, so CRLF text yields an empty line in between:
        // "a\r\nb" gives "a", "", "b". That empty line is appended to the current value. split
        // drops trailing empty strings.
        String[] lines=signoffInfo.split("[\\n\\r]");
        // Text before the first % line is stored under "None". writeUploadDataFile writes only
        // keys found in keywords.
        String keyword="None";
        for (int i=0;i<lines.length;i++)

            // Skip lines which start with # (comments)
            if (!lines[i].startsWith("#")) {
                // The whole line, % included, becomes the key for the lines that follow. A
                // repeated keyword continues its earlier value instead of replacing it.
                if (lines[i].startsWith("%"))
                    keyword=lines[i];
                else {
                    if (data.containsKey(keyword)) {
                        String s=(String)data.get(keyword);
                        s=s+"\n"+lines[i];
                        data.put(keyword,s);
                    } else
                        data.put(keyword,lines[i]);
                }
            }
    }
    /** getString
     * Returns the relevant signoff string.
     * @param index The index into the keywords array which specifies the required field.
     * @return The signoff string corresponding to the keyword matching the index.
     * The keywords array defines all possible different types of keyword present
     * in an upload file.
     * @see ModuleSignoffData
     */
    public String getString(int index) {
        // index must be valid for keywords; otherwise an ArrayIndexOutOfBoundsException is thrown.
        // An absent field gives null.
        if (!data.containsKey(keywords[index]))
            return null;
        return (String)data.get(keywords[index]);
    }

    public void put(String key, String value) {
        data.put(key,value);
    }

    public void put(int key, String value) {
        this.put(keywords[key],value);
    }

    /** getUploaderInfo
     * @return the user-id and current date/time of the user who uploaded these data,
     * or null if this object was not created with uploader information.
     */
    public String getUploaderInfo() {
        return uploadInfo;
    }

    /**
     * Returns the descriptions of fields missing for this stage's row of compulsoryFields; an
     * empty Vector means nothing is missing. A barrel of exactly "6" or "56" also requires
     * B56REASON, but "5" alone does not match 5?6. Category "FAIL" requires FAILREASON.
     */
    public Vector allFieldsPresent(int stage) {
        Vector missingInfo=new Vector();
        // Are all fields required NOW present ?
        for (int i=0;i<keywords.length;i++) {
            if (compulsoryFields[stage][i])
                if (!data.containsKey(keywords[i]))
                    missingInfo.add(descriptions[i]);
        }
        // Did the module go to barrels 5 or 6? If so, this info had better
        // be documented!
        if (data.containsKey(keywords[BARREL]) &&
            ((String)data.get(keywords[BARREL])).matches("5?6") &&
            (!data.containsKey(keywords[B56REASON])))
            missingInfo.add(descriptions[B56REASON]);

        // Has the module failed? If so, this info had better be documented!
        if (data.containsKey(keywords[CATEGORY]) &&
            ((String)data.get(keywords[CATEGORY])).equals("FAIL") &&
            (!data.containsKey(keywords[FAILREASON])))
            missingInfo.add(descriptions[FAILREASON]);
        return missingInfo;
    }

    public String writeUploadDataFile(String testno) throws Exception {
        // The file is named testno_millis.txt, so repeated writes for one test number normally
        // create separate files rather than overwrite.
        long t=Calendar.getInstance().getTimeInMillis();

        File f=new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.UPLOADDIR),
                        testno+"_"+t+".txt");
        BufferedWriter bw=new BufferedWriter(new FileWriter(f));

        // Each field is written as its keyword line followed by its value, in keywords order. This
        // is the layout extractSignoffInfo reads back. Keys not in keywords are not written.
        for (int i=0;i<keywords.length;i++) {
            if (data.containsKey(keywords[i])) {
                bw.write(keywords[i]);
                bw.newLine();
                bw.write((String)data.get(keywords[i]));
                bw.newLine();
            }
        }
        bw.close();
        return f.getAbsolutePath();
    }
}

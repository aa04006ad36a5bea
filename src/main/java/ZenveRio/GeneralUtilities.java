package ZenveRio;

import Preferences.Preference;
import Preferences.PreferencesInterface;

import guiUtilities.DaveUtils;
import guiUtilities.HTMLViewer;
import guiUtilities.Photo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
 * Class: GeneralUtilities
 * Description: Misc stuff mainly to do with database interrogation +
 *   downloading raw test data files from the database & unpacking
 *   them into the relevant data structure
 */

public class GeneralUtilities implements SCTDBInfo {

  /* Static fields */

  public static Hashtable  /* Serial numbers (and ctypes) of devices found by itemExists */
    generalHash;   
  
  public static Vector  /* Test Numbers made available to other classes for later use */
    testNumberList ;     

  /* Static methods (general) */

  public static void itemExists(String startSerialno,  /* Checks specified range of devices for existence */
				String endSerialno,    /* puts any suspects into hashtable & displays warning */
				boolean init) throws Exception{

    // With init false, earlier results are kept and new serials are added. A serial found again
    // keeps the latest ctype.
    if(init || generalHash == null){
      generalHash = new Hashtable();
    }

    Vector serialVec = new Vector();
    StringBuffer sB = new StringBuffer("SELECT ");
    sB.append("ser_no,ctype,locn_name FROM items WHERE ser_no >=? AND ser_no <=?");
    sB.append(" ORDER BY ser_no");

    SCTDBInterface dI = SCTDBInterface.getInstance();  
    PreparedStatement sM = dI.connection.prepareStatement(sB.toString());
    sM.setString(1,startSerialno);
    sM.setString(2,endSerialno);
    ResultSet rs = sM.executeQuery();
    int rowCount = 0;
    for (boolean moreRecords = rs.next(); moreRecords; moreRecords = rs.next()) {     
      rowCount++;	
      String serialno  = rs.getString(1);
      String ctype     = rs.getString(2);
      String locnname  = rs.getString(3);
      generalHash.put(serialno,ctype);
      System.out.println(new StringBuffer().append(serialno).append("(").append(ctype).append
			 (") already exists, located at ").append(locnname).toString());
    }
    sM.close();
    return;
  }


  public static boolean itemExists(String serialno) throws Exception{

    /* Always warns if the device is not a module
       Only returns true if device exists & is a module */

    return itemExists(serialno,true);
  }


  public static boolean itemExists(String serialno,boolean show) throws Exception{

    /* Looks for serialno in the items table of the database
       Returns true if it exists & its ctype is a module
       Returns false otherwise, but will interrogate type
       Displays warning message if it's not a module */

    boolean valid = false;
    String ctype = null;
    StringBuffer sB = new StringBuffer(new StringBuffer().append
				       ("SELECT ctype FROM items WHERE ser_no=?").toString());

    SCTDBInterface dI = SCTDBInterface.getInstance();
    PreparedStatement sM = dI.connection.prepareStatement(sB.toString());
    sM.setString(1,serialno);
    ResultSet rs = sM.executeQuery();
    for (boolean moreRecords = rs.next(); moreRecords; moreRecords = rs.next()){
      ctype = rs.getString(1); 
      // Any ctype containing "Module" counts as a module. If several rows match, the message below
      // uses the last ctype.
      if(ctype.indexOf("Module") != -1){
	valid = true;
      }
    }
    sM.close();

    if(!valid && show){

      /* Warn user if serialno doesn't exist or isn't a module */

      if(ctype == null){
	JOptionPane.showMessageDialog(null,new StringBuffer().append
				      (serialno).append(" does not exist in the database!").toString(),
				      "No such device", JOptionPane.INFORMATION_MESSAGE);
      }
      else{
	JOptionPane.showMessageDialog(null,new StringBuffer().append(serialno).append
				      (" is a ").append(ctype).append(" (not a module)").toString(),
				      "Not a module", JOptionPane.INFORMATION_MESSAGE);
      }
    }
    return valid;
  }


  public static String validateLocation(String locn) throws Exception{

    /* Looks for locn (number, name or username) in the database locns table
       Returns locn_name if true
       Returns unknown otherwise */

    String locnname = "unknown";

    int i = 0;
    boolean isDigit = true;
    try{
      i =  Integer.parseInt(locn); 
    }
    catch(Exception e){
      isDigit = false;
    }
    StringBuffer sB = new StringBuffer("SELECT locn_name FROM LOCNS");
    // All-digit input is matched against the locn number. Anything else is matched against either
    // locn_name or username.
    if(isDigit){
      sB.append(new StringBuffer().append(" WHERE locn=").append(locn).toString());
    }
    else{
      sB.append(" WHERE (locn_name=? OR username=?)");
    }

    SCTDBInterface dI = SCTDBInterface.getInstance();
    PreparedStatement sM = dI.connection.prepareStatement(sB.toString());
    if(!isDigit){
      sM.setString(1,locn);
      sM.setString(2,locn);
    }
    ResultSet rs = sM.executeQuery();
    int rowCount = 0;
    for (boolean moreRecords = rs.next(); moreRecords; moreRecords = rs.next()) {     
      // Returns the last matching locn_name, or "unknown" if none matches.
      locnname=rs.getString(1); 
    }
    sM.close();
    return locnname;
  }


  public static String validatePersonInitial(String initial) throws Exception{

    /* Looks for initial in the database persons table
       Returns human initials if true
       Returns unknown otherwise */

    String initls = "unknown";

    StringBuffer sB = new StringBuffer(new StringBuffer().append
				       ("SELECT initls FROM persons WHERE initls=?").toString());

    SCTDBInterface dI  = SCTDBInterface.getInstance();
    PreparedStatement sM = dI.connection.prepareStatement(sB.toString());
    sM.setString(1,initial);
    ResultSet      rS  = sM.executeQuery();
    ResultSet      rs  = sM.executeQuery();
    int            rowCount = 0;

    for (boolean moreRecords = rs.next(); moreRecords; moreRecords = rs.next()) {     
      initls = rs.getString(1); 
    }
    sM.close();
    return initls;
  }


  public static Vector getNameList(String locn) throws Exception{

    /* Looks for a list of human initials in the same locn_name as locn in the database's persons
       Returns list of initials at locn if any
       Returns the list of all initials otherwise */

    StringBuffer sB = new StringBuffer("SELECT initls FROM persons");
    // LIKE is used, so % in locn acts as a wildcard.
    sB.append(new StringBuffer().append
	      (" WHERE persons.locn_name LIKE '").append(locn).append("'").toString());

    SCTDBInterface dI = SCTDBInterface.getInstance();
    Statement      sM = dI.connection.createStatement();
    ResultSet      rS = sM.executeQuery(sB.toString());
    int            rowCount = 0;
    Vector         vector   = new Vector();

    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      rowCount++;
      String initls = rS.getString(1); 
      vector.addElement(initls);
    }
    sM.close();
    // Only when no person matches locn does it fall back to every initial, sorted.
    if(vector.size() > 0){
      return vector;
    }
    StringBuffer sBB = new StringBuffer("SELECT initls FROM persons ORDER BY initls");

    int            rowCountA = 0;
    Statement      sMA = dI.connection.createStatement();
    ResultSet      rSA = sMA.executeQuery(sBB.toString());

    for (boolean moreRecords = rSA.next(); moreRecords; moreRecords = rSA.next()) {
      rowCountA++;
      String initlsA = rSA.getString(1); 
      vector.addElement(initlsA);
    }
    sMA.close();

    return vector;
  }


  /**
   * Returns 0.0 when there is no raw data, when the test is not sctdaq data, or when no line
   * matches. Element 1 of the raw data is the first file's contents, since element 0 is its name.
   */
  public static double get500VData(String testno) throws Exception{

    // This captures the first number after "500". For example, "500.0  1.234" gives 1.234.
    Pattern regex500V  /* V Depletion currents at 500V */
 = Pattern.compile(".*500[\\.\\d]*\\s*([\\.\\d]+).*"); 
    Pattern regex = Pattern.compile("[0-9\\.]");   

    Vector data = getRawData(testno);
    if(data.size() == 0){
      return 0.0;
    }

    /* Only applies to sctdaq data */

    if(!isSctDaqData(testno)) return 0.0;

    String str = ((String)data.elementAt(1));
    String[] strArr = str.split("[\\r\\n]");

    /* Search backwards for last occurrence of 500V line */

    double d = 0.0; /* no data */
    // Searching from the end means the last matching line in the file wins.
    for(int i = strArr.length-1; i >= 0; i--){
      Matcher m = regex500V.matcher(strArr[i]);
      if(m.matches()){
	d = Double.parseDouble(strArr[i].substring(m.start(1),m.end(1))); 
	break;
      }
    }
    return d;
  }
  

  public static boolean isSctDaqData(String testNo) throws Exception{

    /* Checks to see if it is sctdaq data or not
       true if this is sctdaq data, false otherwise 

       Note: returns true if it is a valid sctdaq version number, e.g. 2.1 or 3.8
       Returns false otherwise */

    Statement sS = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sS.executeQuery(new StringBuffer().append
				   ("SELECT version FROM SCT_TSTDAQINFO where test_no=").append
				   (testNo).toString());
    String versionNo = null;
    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      versionNo = rS.getString(1);
    }
    sS.close();
    if(versionNo == null) return false;

    // The whole version string must be digits, a dot and digits, so "2.1" matches but "2.1a" does
    // not. If several rows match, the last version returned is used.
    Pattern p = Pattern.compile("\\d+\\.\\d+");
    Matcher m = p.matcher(versionNo);
    return m.matches();
  }


  public static Vector getLocationList() throws Exception{

    /* Returns list of valid database Locations */

    System.out.println("Retrieving list of valid institute names from database ...");

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery("SELECT locn_name FROM locns ORDER BY locn_name");
    Vector vector = new Vector();

    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      vector.addElement(rS.getString(1));
    }
    sM.close();
    return vector;
  }


  /* Static methods (specific) */

  public static void downloadPSFile(JFrame jF, URL u) {

    // Downloads a PostScript file into the download directory, then opens it in the configured
    // viewer if that viewer exists.
    File f = null;
    String f0 = null;
    String filename = u.getFile();
    String ps = u.toString();
    System.out.println(new StringBuffer().append("Downloading ").append(ps).toString());
    
    /* Create pathname from default destination directory + filename only of URL */

    int i = ps.indexOf(filename);
    // p is the URL text before the file part. It is the base for a relative path recovered below.
    String p = ps.substring(0,i);
    String qup = u.getQuery();
    // The local name comes from the query if there is one, otherwise from the path. The text after
    // the last "=" and then after the last "/" is kept, and ".ps" is added if missing. For
    // example, query "file=plots/m1" gives "m1.ps".
    String leaf = qup != null ? qup : u.getFile();
    int j = leaf.lastIndexOf("=");
    if(j != -1){
      leaf = leaf.substring(j+1);
    }
    j = leaf.lastIndexOf("/");
    if(j != -1){
      leaf = leaf.substring(j+1);
    }
    if(!(leaf.endsWith(".ps"))){
      leaf = new StringBuffer().append(leaf).append(".ps").toString();
    }
    f = new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.DOWNLOADDIR),leaf);
    try{
      downloadURL(f, u, leaf);
    }
    catch(Exception ioE){
      String s = ioE.toString();
      // Only a "no protocol: " failure is retried. The 13 characters of that prefix are skipped,
      // and the rest is appended to p as a relative path. Any other failure ends the method.
      int ndx = s.indexOf("no protocol: ");
      if(ndx == -1){
	System.out.println(new StringBuffer().append
			   ("Error downloading from URL: ").append(s).toString());
	return;
      }
      int ndq = ndx+13;
      String leaf2 = s.substring(ndq);
      f0 = new StringBuffer().append(p).append(leaf2).toString();
    }

    try{
      if(f0 != null){
	System.out.println("Invalid URL - maybe relative pathname - reconstructing new URL from relative pathname...");
	u = new URL(f0);
	filename = u.getFile();
	j = filename.lastIndexOf("/");
	if(j != -1){
	  filename = filename.substring(j+1);
	}
	// On the retry, ".gz" and anything after it are cut from the name, and ".ps" is not added.
	int x = filename.indexOf(".gz");
	if(x != -1){
	  filename = filename.substring(0,x);
	}
	f = new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.DOWNLOADDIR),filename);
	downloadURL(f, u, filename);
      }
    }  
    catch(Exception e){
      System.out.println(new StringBuffer().append
			 ("Exception downloading from relative pathname in URL: ").append(e.toString()).toString());
      return;
    }

    /* Invoke the ghostviewer */

    String p2viewer = PreferencesInterface.getInstance().getPreference(PreferencesInterface.PSVIEWER);
    // If no viewer is set, the user is asked for one through the Preference dialog and the setting
    // is read again. If it is still undefined, nothing is launched.
    if(p2viewer.equals(PreferencesInterface.NOTDEFINED)){
      Preference pe = new Preference(jF,PreferencesInterface.PSVIEWER);
      p2viewer = PreferencesInterface.getInstance().getPreference(PreferencesInterface.PSVIEWER);
    }
    if(p2viewer.equals(PreferencesInterface.NOTDEFINED)){
      return;
    }
    try{
      File vwr = new File(p2viewer);
      // The viewer is only started when its path exists as a file.
      if(vwr.exists()){
	String cmd_str = new StringBuffer().append(p2viewer).append(" ").append(f.getAbsolutePath()).toString();
	System.out.println(cmd_str);
	Runtime r = Runtime.getRuntime();
	Process proc = r.exec(cmd_str);
      }
    }
    catch(Exception e){
      System.out.println(new StringBuffer().append
			 ("Exception invoking ps viewer: ").append(e.toString()).toString());
    }
  }


  public static void downloadURL(File f, URL u, String filename) throws Exception{

    /* Generic routine for downloading, e.g. .ps, .jpg & .gif , files from URL */

    byte[] bytes = new byte[128000];
    int bytesRead;
    int bytesDownloaded = 0;
    FileOutputStream fOutStream = new FileOutputStream(f); 
    InputStream input = u.openStream();
    // Reads until read returns 0 or -1, writing only the bytes actually read each time.
    for(bytesRead = input.read(bytes); bytesRead > 0; bytesRead = input.read(bytes)){
      bytesDownloaded += bytesRead;
      fOutStream.write(bytes,0,bytesRead);
    }
    fOutStream.close();
    input.close();
    System.out.println(new StringBuffer().append("Wrote ").append(bytesDownloaded).append
		       (" bytes to ").append(f.getAbsolutePath()).toString());
    // The file is registered with the viewer only after it has been fully written and closed.
    HTMLViewer.getInstance().addImageFile(f.getAbsolutePath());
    return;
  }


  public static Hashtable getSignoffDataTestNo(String serno, String locnname, String run_no) throws Exception{

    /* Returns list of test no for 'bmMOD_RData' test so sctviewer can find raw data files */

    Hashtable hT = new Hashtable();

    StringBuffer sB = new StringBuffer("SELECT test_no FROM tests");
    sB.append(new StringBuffer().append
	      (" WHERE ser_no=").append(serno).append(" AND run_no='").append
	      (run_no).append
	      ("' AND test_name='bmMOD_RData'").toString());
    if(!(locnname.equals("Any"))){
      sB.append(new StringBuffer().append
		(" AND locn_name='").append(locnname).append("'").toString());
    }
    sB.append(" ORDER BY test_date DESC, test_no DESC");

    SCTDBInterface dI = SCTDBInterface.getInstance();
    Statement sS = dI.connection.createStatement();
    ResultSet rS = sS.executeQuery(sB.toString());
    int rowCount = 0;
    // The table is keyed by locnname, which may be "Any", and holds at most the newest matching
    // test.
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      rowCount++;
      if(!hT.containsKey(locnname)){
	hT.put(locnname,rS.getString(1));
	break;
      }
    }
    sS.close();
    return hT;
  }


  public static Hashtable getSignoffDataTestNo(String serno, String run_no) throws Exception{

    /* Returns list of test no for 'bmMOD_RData' test so sctviewer can find raw data files */

    Hashtable hT = new Hashtable();

    StringBuffer sB = new StringBuffer("SELECT locn_name,test_no FROM tests");
    sB.append(new StringBuffer().append
	      (" WHERE ser_no=").append(serno).append(" AND run_no='").append
	      (run_no).append
	      ("' AND test_name='bmMOD_RData'").toString());
    sB.append(" ORDER BY test_date DESC, test_no DESC");

    SCTDBInterface dI = SCTDBInterface.getInstance();
    Statement sS = dI.connection.createStatement();
    ResultSet rS = sS.executeQuery(sB.toString());
    int rowCount = 0;
    // Rows come newest first, so each location keeps its latest test. For FINALSIGNOFF the loop
    // stops after the first row, giving at most one location.
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      rowCount++;
      String locn = rS.getString(1);
      String test = rS.getString(2);
      if(!hT.containsKey(locn)){
	hT.put(locn,test);
	if(run_no.equals("FINALSIGNOFF")){
	  break;
	}
      }
    }
    sS.close();
    return hT;
  }


  public static Vector getSignoffDataTestNos(String startno, 
					     String endno, 
					     String pickfrloc, 
					     String signoffloc, 
					     String signoffrun,
					     boolean mostrecent) throws Exception{

    Set hashSet = new HashSet();  /* hold all serialnos that we have come across */
    Vector vector = new Vector();

    /* Retrieve Basic data from tests table */

    StringBuffer sB = new StringBuffer("SELECT ser_no, test_no, locn_name, run_no FROM tests");
    sB.append(new StringBuffer().append
	      (" WHERE ser_no>=").append(startno).append(" AND ser_no<=").append(endno).append
	      (" AND (run_no='SIGNOFF' OR run_no='FINALSIGNOFF') AND test_name='bmMOD_RData'").toString());
    if(!(signoffloc.equals("Anywhere"))){
      sB.append(new StringBuffer().append(" AND locn_name='").append(signoffloc).append("'").toString());
    }
    if(!(pickfrloc.equals("Anywhere"))){
      sB.append(new StringBuffer().append
		(" AND tests.ser_no IN (SELECT items.ser_no FROM items WHERE items.locn_name='").append
		(pickfrloc).append("')").toString());
    }
    String ordering = mostrecent ? "DESC" : "";
    sB.append(new StringBuffer().append
	      (" ORDER BY ser_no, test_date ").append(ordering).append(", test_no ").append
	      (ordering).toString());

    Statement sS = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sS.executeQuery(sB.toString()); 
    int count = 0;

    // With mostrecent set, rows come newest first within each serial number, and the hashSet keeps
    // only the first test per serial. Without it, every test that passes the filter is kept,
    // oldest first.
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){ 

      /* Apply severe filtering since my query may be too general */

      String serialno = rS.getString(1);
      String testno = rS.getString(2);
      String locn = rS.getString(3);
      String runno = rS.getString(4);
      boolean isUKsignoff = false;
      if(locn.equals("Cambridge") || locn.equals("RAL") || locn.equals("Birmingham")){
	isUKsignoff = true;
      }
      // At the three listed sites, both SIGNOFF and FINALSIGNOFF rows pass this test whatever
      // signoffrun is. The next check then keeps only their FINALSIGNOFF rows. At every other site
      // the row's run must equal signoffrun.
      if(isUKsignoff || signoffrun.equals(runno)){ /* special sites may allow both SIGNOFF & FINALSIGNOFF at same site */
	if(!(isUKsignoff && runno.equals("SIGNOFF"))){ /* done with FINALSIGNOFF so drop SIGNOFF */
	  if(!mostrecent || !hashSet.contains(serialno)){
	    vector.addElement(testno);
	    hashSet.add(serialno);
	    count++;
	    if((count % 100) == 0){
	      System.out.println(new StringBuffer().append("Retrieved ").append(count).append(" tests so far...").toString());
	    }
	  }
	}	
      }
    }
    System.out.println(new StringBuffer().append("Retrieved ").append(count).append
		       (" tests in total, now downloading and extracting raw data").toString());
    sS.close();
    return vector;
  }


  public static String getUploaderInfo(String testNo) throws Exception{

    /* Returns the locn_name, test_date & initls for test no */

    StringBuffer sB = new StringBuffer("SELECT locn_name,test_date,initls FROM tests");
    sB.append(new StringBuffer().append
	      (" WHERE test_no=").append(testNo).toString());

    Statement sS = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sS.executeQuery(sB.toString());
    int rowCount = 0;
    // Stays null when the test number is not found. If several rows match, the last one wins.
    String info = null;
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      rowCount++;
      String locn = rS.getString(1);
      String date = DaveUtils.extractDate(rS.getString(2));
      String initls = rS.getString(3);
      info = new StringBuffer().append
	("Uploaded by ").append(initls).append
	(" from ").append(locn).append
	(" on ").append(date).toString();
    }
    sS.close();
    return info;
  }


  public static Hashtable testComments(String testQ) throws Exception{

    /* Interrogates test_cmnts when given a testQuery & returns a complete hashtable
       that contains all of the comments associated with the test number (as key) */

    return testComments(testQ,false);
  }


  public static Hashtable testComments(String testQ,boolean lB) throws Exception{


    /* Interrogates test_cmnts when given a testQuery & returns a complete hashtable
       that contains all of the comments associated with the test number (as key) */

    String breakToken = lB ? "<br>" : " "; 

    Hashtable hT = new Hashtable();
    String comment;

    StringBuffer dataS = new StringBuffer("SELECT test_no,cmnt_text FROM test_cmnts");
    dataS.append(new StringBuffer().append(" WHERE test_no IN (SELECT tests.test_no FROM tests ").append(testQ).append(")").toString());

    Statement      qS = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet      rS = qS.executeQuery(dataS.toString());
    int rowCount = 0;

    /* Join multiple comments for the same test number into one string */

    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      rowCount++;
      if((rowCount % 100) == 0){
	System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append(" comments so far...").toString());
      }
      String key = rS.getString(1);
      comment = rS.getString(2);
      if(hT.containsKey(key)){
	comment = new StringBuffer().append((String) hT.get(key)).append(breakToken).append(comment).toString();
      }
      hT.put(rS.getString(1),comment);
    }
    qS.close();
    return hT;
  }


  public static Hashtable testImages(String testQ) throws Exception{

    /* Interrogates the test_images table when given a list of tests
       & returns a complete hashtable that contains all of the images associated with the test number (as key) */

    Hashtable hT = new Hashtable();
    
    /* First of all retrieve all of the image data from the database */

    StringBuffer dS = new StringBuffer("SELECT test_no,title,name FROM test_images");
    dS.append(new StringBuffer().append
	      (" WHERE test_no IN (SELECT tests.test_no FROM tests ").
	      append(testQ).append(")").toString());

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(dS.toString());
    int rowCount = 0;
    String title = null;
    String name = null;

    // Each test's vector alternates title and name, one pair per image.
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {     
      rowCount++;
      if((rowCount % 100) == 0){
	System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append(" test images so far...").toString());
      }
      String key = rS.getString(1); // testno
      title = rS.getString(2);
      name = rS.getString(3);
      Vector line;
      if(hT.containsKey(key)){
	line = (Vector) hT.get(key);  /* extract existing vector */
      }
      else{
	line = new Vector();          /* create new vector */
      }
      line.addElement(title);         /* add title to vector */
      line.addElement(name);          /* add name to vector */
      hT.put(key,line);
    }
    sM.close();
    return hT;
  }


  public static void saveImage(String testno, String filename, File f) throws Exception{

    /* Interrogates the test_images table using testno as its key & downloads
       associated data to file pathname (which should be used to store data for viewing later on */

    FileOutputStream fOutStream = new FileOutputStream(f); 
    byte[] bytes = new byte[128000];
    String query = new StringBuffer().append
      ("SELECT data FROM test_images WHERE test_no=").append(testno).append
      (" AND name='").append(filename).append("'").toString();

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(query);
    int bytesRead;
    int bytesDownloaded = 0;

    System.out.println(new StringBuffer().append("Retrieving ").append(filename).append(" ...").toString());

    // All matching rows are written into the same file, and bytesDownloaded is a running total
    // across them.
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {     
      InputStream input = rS.getBinaryStream(1);

      /* Dump the results into the file & close */

      for(bytesRead = input.read(bytes); bytesRead > 0; bytesRead = input.read(bytes)){
	bytesDownloaded += bytesRead;
	fOutStream.write(bytes,0,bytesRead);
      }
      System.out.println(new StringBuffer().append("Saved image ").append(filename).append(" with size ").append(bytesDownloaded).append(" bytes...").toString());
      HTMLViewer.getInstance().addImageFile(f.getAbsolutePath());
    }
    fOutStream.close();
    sM.close();
    return;
  }


  public static Vector getItemVector(String serialno) throws Exception{

    Vector vector = new Vector();

    /* Build Query String */

    /* Basic information from items table */

    StringBuffer dataS = new StringBuffer("SELECT ");
    dataS.append(new StringBuffer().append("mfr,mfr_ser_no,ctype,locn_name,assembled,trashed FROM items WHERE ser_no=").append
		 (serialno).toString());
    dataS.append(" ORDER BY ser_no");

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(dataS.toString());
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      // Six values are added per matching row, in this order. The vector is empty when the serial
      // is not found.
      vector.addElement(rS.getString(1));   /* mfr */
      vector.addElement(rS.getString(2));   /* mfr_ser_no */
      vector.addElement(rS.getString(3));   /* ctype */
      vector.addElement(rS.getString(4));   /* locn_name */
      vector.addElement(rS.getString(5));   /* assembled */
      vector.addElement(rS.getString(6));   /* trashed */
    }
    sM.close();

    return vector;   
  }


  public static Vector getVisualTestList(String f_serno,String l_serno,String testLocn,String itemLocn, String orderBy) throws Exception{

    /* Interrogates tests table & returns the table of visual inspection tests that satisfy the above query */

    /* Build Query String */

    /* Basic information from tests table */

    StringBuffer dataS = new StringBuffer("SELECT ");
    dataS.append
      ("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,tests.problem,tests.pass");
    dataS.append(" FROM tests");
    dataS.append(new StringBuffer().append
		 (" WHERE tests.ser_no >= ").append(f_serno).append(" AND tests.ser_no <= ").append(l_serno).toString());

    /* Account for location requirements separately */

    if (!(testLocn.equals("Anywhere"))){
      dataS.append(new StringBuffer().append(" AND tests.locn_name='").append(testLocn).append("'").toString());
    }
    if (!(itemLocn.equals("Anywhere"))) {
      dataS.append(new StringBuffer().append(" AND tests.ser_no IN (SELECT items.ser_no FROM items WHERE items.locn_name='").
		   append(itemLocn).append("')").toString());
    }
    
    /* Restrict to visual inspection tests */
    
    dataS.append(" AND tests.test_name='Visual_Inspection'");
    dataS.append(new StringBuffer().append(" ORDER BY ").append(orderBy).toString());
    
    return createVisualTestTable(dataS.toString());
  }


  public static Vector getVisualTestList(String f_serno,String l_serno,String testLocn,String itemLocn) throws Exception{

    /* Interrogates tests table & returns the table of visual inspection tests that satisfy the above query */

    return getVisualTestList(f_serno,l_serno,testLocn,itemLocn,"tests.ser_no,tests.test_date,tests.test_no");
  }


  /**
   * Returns an empty vector with no header when the query finds nothing. testNumberList is
   * replaced on every call.
   */
  public static Vector createVisualTestTable(String dataS) throws Exception{

    /* Interrogates tests table with a pre-built query string
       Returns a table (vector of rows, headers first) & fills testNumberList with the test number of each row */

    Hashtable hT          = new Hashtable();   /* test number -> entry */
    Hashtable entry       = null;    /* hash to contain valuable information */
    Vector testNumbers = new Vector();     /* test numbers AND order */
    String testno   = null;
    Vector table     = new Vector();

    String serno    = "SNKEY";
    String date     = "DATEKEY";
    String location = "LOCATIONKEY";
    String status   = "FLAGKEY";
    String key      = null;

    int rowCount = 0;

    Statement sS = SCTDBInterface.getInstance().connection.createStatement();
    System.out.println("Interrogating tests and tstdetivs tables ...");
    ResultSet rs = sS.executeQuery(dataS);
    testNumberList = new Vector();
    
    for (boolean moreRecords = rs.next(); moreRecords; moreRecords = rs.next()){
      rowCount++;
      if((rowCount % 100) == 0){
	System.out.println(new StringBuffer().append
			   ("Retrieved ").append(rowCount).append(" records so far...").toString());
      }
      entry = new Hashtable();
      testno = rs.getString(1);
      entry.put(serno,rs.getString(2)); /* ser_no */
      String datString = DaveUtils.extractDate(rs.getString(3)); /* test_date */
      entry.put(date,datString);        /* put test_date into hashtable */
      entry.put(location,rs.getString(4)); /* locn_name */
      String prob = rs.getString(5);  /* problem */
      String pass = rs.getString(6);  /* pass */
      // pass "YES" with problem "YES" gives PROBLEM. Any pass value other than "YES" gives FAIL
      // whatever the problem flag says. Both columns must be non-null.
      String flag;
      if(pass.equals("YES")){
	flag = prob.equals("YES") ? "PROBLEM" : "Ok";
      }
      else{
	flag = "FAIL";
      }
      entry.put(status,flag);      /* put status into hashtable */
      key = testno;

      /* Place into main hash & record position of test number */

      hT.put(key,entry);
      testNumbers.addElement(key);
    }
    System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append(" records in total.").toString());
    sS.close();
    if(rowCount == 0) return table;

    // This must run on a query that contains "WHERE" before "ORDER". The -1 drops the space before
    // ORDER, so "... FROM tests WHERE x ORDER BY y" gives "WHERE x". That clause is then placed
    // after "FROM tests" in the comment and image subqueries, so it may only refer to the tests
    // table or to its own subqueries.
    String reduced = dataS.substring(dataS.indexOf("WHERE"),dataS.indexOf("ORDER")-1);
    Hashtable comments = testComments(reduced);
    Hashtable images   = testImages(reduced);

    /* Now I have the information I need, produce a table */

    Vector headers = new Vector();
    headers.addElement("Serial Number");
    headers.addElement("Date");
    headers.addElement("Location");
    headers.addElement("Status");
    headers.addElement("Remarks");
    headers.addElement("Pictures");


    table.addElement(headers);            /* First line contains headers */

    /* Now enter data into table line by line */

    for(int i = 0; i < testNumbers.size(); i++){
      Vector line = new Vector();      
      testno = (String) testNumbers.elementAt(i);
      entry = (Hashtable) hT.get(testno);
      line.addElement(entry.get(serno));         /* Add serial number */
      line.addElement(entry.get(date));          /* Add date */
      line.addElement(entry.get(location));      /* Add location */
      line.addElement(entry.get(status));        /* Add status - Pass/Fail/Problem */

      if(comments.containsKey(testno)){
	line.addElement(comments.get(testno));
      }
      else{
	line.addElement(""); 
      }
      if(images.containsKey(testno)){
	Vector contents = (Vector) images.get(testno);
	// The image vector alternates title and name, so size()/2 is the number of images and 2*nos is
	// the title of image nos. A test with 3 images gives one full row plus two continuation rows
	// that repeat only the serial number.
	for(int nos = 0; nos < contents.size()/2; nos++){
	  if(nos == 0){
	    line.addElement((String) contents.elementAt(0)); 
	    testNumberList.addElement(testno);
	    table.addElement(line);
	  }
	  else{
	    line = new Vector();
	    line.addElement(entry.get(serno)); /* fills in serial number */
	    line.addElement("  ''"); /* fills in date */
	    line.addElement("  ''"); /* fills in location */
	    line.addElement("  ''"); /* fills in status */
	    line.addElement("  ''"); /* fills in remarks */
	    line.addElement((String) contents.elementAt(2*nos));
	    testNumberList.addElement(testno);
	    table.addElement(line);
	  }
	}
      }
      else{
	line.addElement(""); 
	testNumberList.addElement(testno);
	table.addElement(line);
      }
      entry = null;
      line  = null;
    }
    return table;
  }


  public static Vector getImages(String testno, String testname) throws Exception{

    /* Interrogates the test_images table for all photos associated with the testno */

    byte[] bytes = new byte[128000];
    Vector vector = new Vector();
    String query = new StringBuffer().append("SELECT data,title,name FROM test_images WHERE test_no=").append(testno).toString();

    Statement sDS = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sDS.executeQuery(query);
    System.out.println("Interrogating test_images table for images ...");
    int bytesRead;
    int bytesDownloaded = 0;
    int rowCount = 0;
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {     
      rowCount++;
      // The byte count is reset so each image reports its own size.
      bytesDownloaded = 0;
      InputStream input = rS.getBinaryStream(1);
      ByteArrayOutputStream imageData = new ByteArrayOutputStream();
      for(bytesRead = input.read(bytes); bytesRead > 0; bytesRead = input.read(bytes)){
	bytesDownloaded += bytesRead;
	imageData.write(bytes,0,bytesRead);
      }

      /* Transfer the image data to an Icon instead */

      ImageIcon icon;
      // Image data that ImageIcon cannot use gives a null icon, but the Photo is still added.
      try{
	icon = new ImageIcon(imageData.toByteArray());
      }
      catch(Exception e){
	icon = null;
      }
      String description = rS.getString(2);
      String filename    = rS.getString(3);
      System.out.println(new StringBuffer().append("Retrieved image ").append(filename).append(" with size ").append(bytesDownloaded).append(" bytes...").toString());
      vector.addElement(new Photo(icon,description,filename,testname,testno));
    }
    System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append(" images in total for test number ").append(testno).toString());
    sDS.close();
    return vector;
  }


  public static Map getRawDataLists(String startno, 
				    String endno, 
				    String place,
				    int testmode,
				    int temperature,
				    String run_no,
				    int domodnamedtest) throws Exception{

    /* Retrieve Basic data */

    Map mP = new HashMap();

    /* Build the Query */

    StringBuffer dataS = new StringBuffer("SELECT ");
    dataS.append("tests.test_no,tests.ser_no,tests.test_date,tests.locn_name,");
    if(testmode >= 0){
      dataS.append("test_rawdata.filename,");
    }
    dataS.append("SCT_TSTDCSINFO.T0");
    dataS.append(" FROM tests,"); 
    if(testmode >= 0){
      dataS.append("test_rawdata,");
    }
    dataS.append("SCT_TSTDCSINFO ");
    // When domodnamedtest >= 0 it picks the test name instead of testmode. testmode still decides
    // whether the test_rawdata join and filename column are added.
    if(domodnamedtest >= 0){
      dataS.append(new StringBuffer().append("WHERE tests.test_name='").append(sctdaqDBTestNames[domodnamedtest]).append("'").toString());
    }
    else{

      /* Normal Testing 
	 Due to dbase inconsistencies a certain amount is needed here */

      switch(testmode){
      case 9:
	/* HybTWalk everywhere except Oxford, where HybNoise is used instead */
	dataS.append(" WHERE ( (tests.test_name = 'HybTWalk' AND tests.locn_name !='Oxford') OR (tests.test_name = 'HybNoise' AND tests.locn_name = 'Oxford'))");
	break;
      default:
	dataS.append(new StringBuffer().append("WHERE tests.test_name='").append(sctdaqDBTestNames[testmode]).append("'").toString());
	break;
      }
    }
    dataS.append(new StringBuffer().append(" AND tests.ser_no >= ").append(startno).append(" AND tests.ser_no <= ").append(endno).toString());
    if(run_no != null){
      // This is matched with LIKE, so run_no may contain % wildcards. A null run_no skips this
      // filter.
      dataS.append(new StringBuffer().append(" AND tests.run_no LIKE '").append(run_no).append("'").toString());
    }
    if(testmode >= 0){
      dataS.append(" AND tests.test_no=test_rawdata.test_no");
    }
    dataS.append(" AND SCT_TSTDCSINFO.test_no=tests.test_no");
    if(!(place.equals("Anywhere"))){
      dataS.append(new StringBuffer().append(" AND tests.locn_name='").append(place).append("'").toString());
    }

    /* T0 - may be needed for various Noise, CMN, Rnoise 
       Note just use a limit of 10 degrees to distinguish these two cases between room and low temperatures */

    switch(temperature){
    case 1:
      dataS.append(" AND SCT_TSTDCSINFO.T0<=10");
      break;
    case 2:
      dataS.append(" AND SCT_TSTDCSINFO.T0>10");
      break;
    case 0:
    default:
      break;
    }

    /* End query's */

    /* Start query */

    Statement sStatement = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sStatement.executeQuery(dataS.toString());

    /* Store all information */

    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      SCTDBTestInfoHolder iH = new SCTDBTestInfoHolder();
      iH.put(SCTDBTestInfoHolder.TESTNUMBER, rS.getString(1));                 /* test_no */
      Long serno = new Long(rS.getLong(2));       /* ser_no */
      iH.put(SCTDBTestInfoHolder.SN, serno.toString());                /* put serno into hashtable */
      iH.put(SCTDBTestInfoHolder.DATE, DaveUtils.extractDate(rS.getString(3)));  /* put test_date into hashtable */
      iH.put(SCTDBTestInfoHolder.LOCATION,rS.getString(4));         /* locn_name */
      // The T0 column position depends on testmode. When testmode >= 0, filename is column 5 and
      // T0 is column 6; otherwise T0 is column 5.
      if(testmode >= 0){
	iH.put(SCTDBTestInfoHolder.TEMPERATURE, rS.getString(6));    /* T0 */
      }
      else{
	iH.put(SCTDBTestInfoHolder.TEMPERATURE, rS.getString(5));    /* T0 */
      }
      // The map is keyed by serial number, so when a serial has several matching tests only the
      // last row returned is kept. The query has no ORDER BY.
      mP.put(serno,iH);
    }
    sStatement.close();
    return mP;  
  }


  public static Vector getRawData(String testno) throws Exception{

    /* Interrogates test_rawdata table when given a testno key & returns vector that contains the data */

    String saveDir = PreferencesInterface.getInstance().getPreference(PreferencesInterface.DOWNLOADDIR);

    return getRawData(testno,saveDir);
  }


  public static Vector getRawData(String testno, String dir) throws Exception{

    /* Interrogates test_rawdata table when given a testno key & returns vector that contains the data */

    Vector vector = new Vector();

    /* Download the data */

    /* First of all extract the filename */

    StringBuffer dataS = new StringBuffer(new StringBuffer().append
					  ("SELECT filename from test_rawdata WHERE test_no=").append(testno).toString());

    Statement sDStatement = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sDStatement.executeQuery(dataS.toString());
    String fileName = null;
    // If several rows match, the last filename returned wins.
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      fileName = rS.getString(1);
    }
    sDStatement.close();
    if(fileName == null){
      return vector;
    }

    /* Create File */

    File f       = new File(dir,fileName);

    /* Now download the raw data */

    if (downloadFile(testno,f) == 0) {
      return vector;
    }

    /* Unzip the file */

    try{
      vector = unZipFile(f);
    }
    catch(Exception e){
      vector = getFileContent(f);
      vector.insertElementAt((new File(fileName)).getName(),0);
    }
    // The download is only a working copy and is deleted once its contents are held in memory.
    f.delete();

    return insertCalFactors(vector);
  }


  public static Vector getFileContent(File f) throws Exception{

    Vector vector = new Vector();

    String line;
    boolean firstLine = true;
    // Lines are joined with "\n" and no trailing newline, so "\r\n" line ends come out as "\n".
    BufferedReader bufReader = new BufferedReader(new FileReader(f));
    StringBuffer bufVec = new StringBuffer();

    while((line = bufReader.readLine()) != null){
      if(!firstLine){
	bufVec.append("\n");
      }
      bufVec.append(line);
      firstLine = false;
    }
    bufReader.close();
    vector.addElement(bufVec.toString());
    return vector;
  }


  public static int downloadFile(String testno,File f) throws Exception{

    int bytesDownloaded = 0;
    String dataStatement = "";
    byte[] bytes = new byte[128000];

    /* Downloading file - first of all retrieve actual raw data to a file */

    dataStatement = new StringBuffer().append("SELECT raw_data FROM test_rawdata WHERE test_no=").append(testno).toString();

    Statement sDStatement = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sDStatement.executeQuery(dataStatement);
    int bytesRead; 

    FileOutputStream fOutStream = new FileOutputStream(f); 

    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      InputStream input = rS.getBinaryStream(1);

      /* Transfer the data to the file */

      for(bytesRead = input.read(bytes); bytesRead > 0; bytesRead = input.read(bytes)){
	bytesDownloaded += bytesRead;
	fOutStream.write(bytes,0,bytesRead);
      }
    }
    fOutStream.close();
    sDStatement.close();
    if(bytesDownloaded == 0){
      System.out.println(new StringBuffer().append("No raw data available for test ").append(testno).toString());
    }
    return bytesDownloaded;
  }


  public static Vector unZipFile(File f) throws Exception{

    Vector vector = new Vector();

    byte[] bytes = new byte[128000];
    ZipEntry entry;

    /* Opening as a ZipFile throws if this isn't a zip file */

    ZipFile zFile = new ZipFile(f);
    FileInputStream fIS = new FileInputStream(f);
    ZipInputStream zIS = new ZipInputStream(new BufferedInputStream(fIS));

    /* Loop for all entries in turn, put the file namename & a string per entry */

    while((entry = zIS.getNextEntry()) != null){
      vector.addElement(entry.getName());
      byte[] buff = new byte[2048];
      int numread;
      StringBuffer sB = new StringBuffer();
      while((numread = zIS.read(buff,0,2048)) != -1){
	// Each chunk is decoded with the platform default charset.
	sB.append(new String(buff,0,numread));
      }
      vector.addElement(sB.toString());
    }
    zIS.close();
    zFile.close();

    return vector;
  }


  /**
   * Walks the vector as pairs: even indices hold a file name and odd indices hold that file's
   * text. Only ".xml" files whose first line is exactly "<module>" get rewritten. The rewritten
   * text replaces the odd element in place, and the same vector is returned. serno, locn, chip,
   * rcFit and cFAC are declared outside the loop, so their values carry over from one file to the
   * next.
   */
  public static Vector insertCalFactors(Vector vector) throws Exception{
    
    /* Analyses unzipped files for module config file
       Searches for the line:
       
       <sn>NNNNNNNNNNNNNN</sn>   (14 digits)
       
       Gets the ser_no for that module, then checks the assm_items table for corresponding hybrid
       Finds the hybrid ser_no & interrogates asm_items table for wafer numbers for all 12 chips
       Translates wafer numbers into calibration correction factors
       
       Note all 12 calibration correction factors must exist
       Searches for the lines:
       
       <chip id="ii" disabled="yes"> Or
       <chip id="ii">
       <c_factor>value</c_factor>
       
       Replaces the c_factor value with the calibration correction factor OR prints a message
       Also replaces <rc_function> lines with RC fits found from the <run>/<scan> line
       
       */

    String lineSeparator      = "\\s*\\n";

    /* Keywords */

    Pattern findModConfigFile       = Pattern.compile("<module>");  /* Specifies format of mod_config file */
    Pattern regexLocn              = Pattern.compile(".*<location>(.*)</location>.*");     /* also for mod_cal_config file */
    Pattern findSernoFile           = Pattern.compile  ("\\s*<sn>(\\d{14})</sn>"); /* Does <sn> block exist and what is ser_no */
    Pattern findChipLinesTag        = Pattern.compile  ("\\s*<chip id=\"(\\d{2})\".*");             /* Does <chip id tag exist & to which chip does it apply */
    Pattern correctedTag            = Pattern.compile  ("(\\s*)<c_factor>.*</c_factor>");    /* Does this tag exist */
    Pattern runScan = Pattern.compile(".*<run>(\\d+)</run><scan>(\\d+)</scan>.*");
    Pattern function                = Pattern.compile("(.*)<rc_function.*</rc_function>");
    String serno    = null;
    String locn     = null;
    String chip     = null;

    /* Construct rc_cal_function per chip in a Hashtable */

    Hashtable rcFit = null;
    Hashtable cFAC  = new Hashtable();

    /* Vector alternates file name & contents of file */

    boolean isConfig = false;

    for(int i = 0; i < vector.size(); i++){
      if(i % 2 == 0){
	if(((String)vector.elementAt(i)).indexOf(".xml") != -1){    /* correct file type */
	  isConfig =  true;
	}
	else{
	  isConfig = false;
	}
      }
      else{
	if(isConfig){

	  /* Have an extracted set of xml lines to check - check an individual file 
	     split a file into lines, prepare to replace separate lines 
	     & use to rebuild file if a module_config file is found */

	  String[] lines = ((String)vector.elementAt(i)).split(lineSeparator);

	  /* Check if this is a module_config file - must be <module> */

	  if(!(findModConfigFile.matcher(lines[0]).matches())) continue;
	  StringBuffer sB = new StringBuffer("<module>");

	  for(int j = 1; j < lines.length; j++){

	    /* Locate <sn> & <location> keywords to determine serno */

	    Matcher matchSerno = findSernoFile.matcher(lines[j]);
	    if((matchSerno.matches())){
	      serno=(lines[j].substring(matchSerno.start(1),matchSerno.end(1)));
	      cFAC=getChipPositionHash(serno);
	    }

	    Matcher matchLocn = regexLocn.matcher(lines[j]);
	    if((matchLocn.matches())){
	      locn=(lines[j].substring(matchLocn.start(1),matchLocn.end(1)));
	    }

	    /* Get run number + scan number */

	    Matcher run = runScan.matcher(lines[j]);
	    // The <sn> and <location> lines must come before this line. If either has not been seen
	    // yet, getRCFits gets null, prints a message and returns an empty table, so no rc_function
	    // line is replaced.
	    if(run.matches()){
	      String runno = lines[j].substring(run.start(1),run.end(1));
	      String scan  = lines[j].substring(run.start(2),run.end(2));
	      rcFit=getRCFits(serno,locn,runno,scan);
	      // getRCFits returns one entry per chip, so anything other than 12 means some chips lack
	      // fits. Chips that do have an entry are still filled in below.
	      if(rcFit.size() != 12){
		System.err.println("Failed to extract RC fit parameters for module config file");
	      }
	    }

	    /* Fill rcfit tags where appropriate  */

	    Matcher functionTag = function.matcher(lines[j]);
	    // This uses the chip set by the last <chip id> line. The chip tag is matched after this
	    // check, so an rc_function on the same line as a chip tag goes to the previous chip.
	    if((functionTag.matches())){
	      if(chip != null && rcFit != null){
		String f = lines[j].substring(functionTag.start(1),functionTag.end(1));
		if(rcFit.containsKey(chip)){
		  lines[j] = (new StringBuffer().append(f).append((String)rcFit.get(chip)).toString());
		}
	      }
	    }

	    /* Note which chip the following lines apply to */

	    Matcher chipIDTag = findChipLinesTag.matcher(lines[j]);
	    if(chipIDTag.matches()){
	      chip = lines[j].substring(chipIDTag.start(1),chipIDTag.end(1));
	    }

	    /* Fill correction factors into module_config lines which specify <c_factor> */

	    Matcher corrTag = correctedTag.matcher(lines[j]);
	    // Chip ids are two-digit strings such as "03". They match the zero-padded keys built by
	    // getChipPositionHash and getRCFits.
	    if((corrTag.matches()) && (chip != null)){
	      String part = lines[j].substring(corrTag.start(1),corrTag.end(1));
	      String corrFactor = (String)cFAC.get(chip);
	      // cFAC is empty when the hybrid or its 12 chips could not be found. The original
	      // c_factor line is then kept and a message is printed.
	      if(cFAC.containsKey(chip)){
		lines[j] = (new StringBuffer().append
			    (part).append("<c_factor>").append(corrFactor).append("</c_factor>").toString());
	      }
	      else{
		System.err.println(new StringBuffer().append
				   ("Cal Correction factors are not available for ").append(serno).toString());
	      }
	    }
	    sB.append(new StringBuffer().append("\n").append(lines[j]).toString());
	  }
	  vector.setElementAt(sB.toString(),i);
	}
      }
    }
    return vector;
  }



  /**
   * Returns a table from chip position to calibration correction factor. It is empty if no hybrid
   * is assembled in the module or if the hybrid does not give exactly 12 chips with a recognised
   * wafer id.
   */
  public static Hashtable getChipPositionHash(String serno) throws Exception{
    // Keeps only the leading "Z<digits>-W<digits>" part of mfr_ser_no. For example, "Z12-W3xyz"
    // gives "Z12-W3".
    Pattern regexPos = Pattern.compile("(Z\\d+-W\\d+).*");
    Hashtable cFAC = new Hashtable();
    String hybridSerno=null;


    /* which hybrid is assembled in the module */

    StringBuffer sB = new StringBuffer("SELECT ");
    sB.append(new StringBuffer().append
	("ser_no from ASSM_ITEMS WHERE assm_ser_no=").append(serno).toString());
    sB.append(" AND (ctype LIKE '%Hybrid%' OR ctype LIKE 'bmHASIC')");

    Statement sMchip= SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sMchip.executeQuery(sB.toString());
    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      // If several hybrid rows match, the last one returned wins.
      hybridSerno= rS.getString(1);
    }
    sMchip.close();
    if(hybridSerno == null){
      return cFAC;
    }


    /* which wafers belong to the chips on that particular hybrid */

    StringBuffer sB3 = new StringBuffer("SELECT ");
    sB3.append(new StringBuffer().append
               ("ASSM_ITEMS.posn,items.mfr_ser_no from ASSM_ITEMS,items WHERE assm_ser_no=").append(hybridSerno).toString());
    sB3.append(" AND items.ser_no=assm_items.ser_no AND assm_items.ctype = 'chABCD3T'");

    Statement sMM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS2 = sMM.executeQuery(sB3.toString());


    int chipCount = 0;
    for(boolean moreRecords = rS2.next(); moreRecords; moreRecords = rS2.next()){
      String posno = rS2.getString(1);
      String mfrSer = rS2.getString(2);
      Matcher wafer =  regexPos.matcher(mfrSer);
      // posn is shifted down by one and zero-padded to two digits, so posn "1" becomes "00" and
      // posn "12" becomes "11". This matches the chip ids in the config file. A non-numeric posn
      // throws NumberFormatException.
      int chip=Integer.parseInt(posno);
      chip=chip-1;
      posno= Integer.toString(chip);
      if(wafer.matches()){
	mfrSer = mfrSer.substring(wafer.start(1),wafer.end(1));
	if(posno.length()<2) posno= new StringBuffer().append("0").append(posno).toString();
	cFAC.put(posno, mfrSer);
      }
      chipCount++;
    }
    sMM.close();
    // Only a full set of 12 chip positions is used; a partial set gives an empty table.
    if(cFAC.size() != 12){
      System.out.println("No asic assembly data for hybrid "+hybridSerno);
      return new Hashtable();
    }


    /* Get the calibration correction factors for the corresponding wafers from WaferUtilities 
       & put into chip position hashtable */

    int foundby = 0;
    Hashtable cFound = new Hashtable();
    Enumeration chipnos = cFAC.keys();
    while(chipnos.hasMoreElements()){
      String chipno = (String) chipnos.nextElement();
      String mfrSer = (String) cFAC.get(chipno);
      // cFound caches one lookup per wafer, because several chips usually share a wafer.
      if(!cFound.containsKey(mfrSer)){
	String calCorrFactor = WaferUtilities.getCalCorrFactor(mfrSer);
	if(!calCorrFactor.equals("")){
	  cFound.put(mfrSer, calCorrFactor);
	}
	else {
	  System.out.println("WARNING: CalCorr factors not available for wafer "+mfrSer);
	  // A missing factor becomes "1.0", so every chip still gets a value.
	  cFound.put(mfrSer, "1.0");  // default value of cal corr factor if not found is 1.0
	}
      }

      if(cFound.containsKey(mfrSer)){
	cFAC.put(chipno,cFound.get(mfrSer));
	foundby=foundby+1;
      }
    }
    int notfound = 12 -foundby;
    if(notfound>0) System.out.println("WARNING: CalCorr factors not found for "+notfound+" chips");
    return cFAC;
  }



  /**
   * Builds a table from zero-padded chip id ("00" to "11") to a complete <rc_function> element. It
   * is empty if serno or locn is null or no test matches.
   */
  public static Hashtable getRCFits(String serno,String locn, String runno,String scan) throws Exception{


    Hashtable rcFit = new Hashtable();

    if(serno == null){
      System.err.println("Null serialno in getRCFits");
      return rcFit;

    }
    if(locn == null){
      System.err.println("Null location in getRCFits");
      return rcFit;
    }

    // The fits come from two earlier scans of the same run. For example, run "1234" and scan "50"
    // look up run_no '1234-40' and '1234-29'. A non-numeric scan throws NumberFormatException.
    int sc0=Integer.parseInt(scan);
    String tModeRun = new StringBuffer().append(runno).append("-").append(Integer.toString(sc0-10)).toString();
    String tModeRun2 = new StringBuffer().append(runno).append("-").append(Integer.toString(sc0-21)).toString();


    /* RC fit parameters per chip from the hybrid RC tests of the earlier scans */

    StringBuffer sB = new StringBuffer("SELECT tests.test_no");
    for (int i=0; i<12; i++){
      for(int j=9; j<=12;j++){
	// This selects four columns per chip, 48 in total, in chip order. The read loop below depends
	// on that order: function type, then p0, p1 and p2.
	sB.append(new StringBuffer().append(",").append(chipDBnames[i]).append(DBChipParameterNames[7][j]).toString());
      }
    }
    sB.append(" FROM SCT_TSTHYBRC,tests");
    sB.append(" WHERE SCT_TSTHYBRC.test_no=tests.test_no");
    sB.append(new StringBuffer().append
	(" AND (tests.run_no='").append(tModeRun).append("' OR tests.run_no='").append(tModeRun2).append("')").toString());
    sB.append(new StringBuffer().append
	(" AND tests.ser_no=").append(serno).append(" AND tests.locn_name='").append(locn).append("'").toString());
    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(sB.toString());

    // When both scans match, rows are read in database order and each later row overwrites the
    // earlier chip entries.
    while(rS.next())  {
      int count = 1;
      String testno  = rS.getString(count++);
      for (int i=0; i<12; i++){
	String function = new StringBuffer().append
	  ("<rc_function type=\"").append(rS.getString(count++)).append("\">").append
	  ("p0 ").append(rS.getString(count++)).append(" p1 ").append
	  (rS.getString(count++)).append(" p2 ").append(rS.getString(count++)).append
	  ("</rc_function>").toString();
	String chip=Integer.toString(i);
	if(chip.length()<2) chip= new StringBuffer().append("0").append(chip).toString();
	rcFit.put(chip,function);
      }
    }
    sM.close();

    return rcFit;

  }



  public static boolean confirmLocation(String location) throws Exception{

    /* Checks that location exists in the database or not */

    boolean exists = false;
    String query = "SELECT locn_name FROM locns WHERE locn_name=?";

    PreparedStatement sM = SCTDBInterface.getInstance().connection.prepareStatement(query);
    sM.setString(1,location);
    ResultSet rS = sM.executeQuery();
    // Only an exact locn_name match counts.
    if(rS.next()){
      exists = true;
    }
    sM.close();
    return exists;
  }


  public static String getTestString(int testtype,String testno) {

    Hashtable hash = new Hashtable();
    StringBuffer sBSingle = new StringBuffer();

    // The reads below follow this column order exactly: ser_no, pass, problem, test_no, locn_name,
    // test_date, run_no, test_name, T0, version, test_time. The per-chip columns come after these.
    StringBuffer sB = new StringBuffer("SELECT tests.ser_no,tests.pass,tests.problem,tests.TEST_no,tests.locn_name,tests.TEST_date,tests.run_no,tests.test_name,SCT_TSTDCSINFO.T0");
    sB.append(",SCT_TSTDAQINFO.VERSION,SCT_TSTDAQINFO.TEST_TIME");

    switch(testtype){
    case 0:  /* No per-chip parameters for these tests */
    case 1: 
    case 10: 
    case 11: 
      break;
    default:

      /* Add the per-chip parameter columns */
      
      for(int i = 0; i < chipDBnames.length; i++){
	// The header loop and the 12-chip loop below both walk DBChipParameterNames[testtype], so they
	// read the columns added here in the same order.
	for(int j = 0; j < DBChipParameterNames[testtype].length; j++){
	  sB.append(new StringBuffer().append(",").append(chipDBnames[i]).append(DBChipParameterNames[testtype][j]).toString());
	}
      }
      break;
    }
    sB.append(new StringBuffer().append(" FROM ").append(sctdaqDBTableNames[testtype]).append(",tests,SCT_TSTDCSINFO,SCT_TSTDAQINFO").toString());
    sB.append(new StringBuffer().append(" WHERE tests.test_no = ").append(testno).toString());
    sB.append(new StringBuffer().append(" AND tests.TEST_no = ").append(sctdaqDBTableNames[testtype]).append(".TEST_no").toString());
    sB.append(" AND tests.TEST_no = SCT_TSTDCSINFO.TEST_no");
    sB.append(" AND tests.TEST_no = SCT_TSTDAQINFO.TEST_no");
    sB.append(" ORDER BY tests.TEST_date DESC,tests.TEST_no DESC");

    try{
      Statement sM = SCTDBInterface.getInstance().connection.createStatement();
      ResultSet rS = sM.executeQuery(sB.toString());
      for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {     
	int count = 1;
	String serno = rS.getString(count++);
	sBSingle.append(new StringBuffer().append("SERIALNO=").append(serno).append("\n").toString());

	if(hash.containsKey(serno)){
	  continue;
	}
	// 0 means pass, 1 problem and 2 fail. problem "YES" only turns a pass into a problem; a fail
	// stays a fail.
	int status = rS.getString(count++).equals("YES") ? 0 : 2;  /* 0 pass, 1 problem, 2 fail */
	if(rS.getString(count++).equals("YES") && status == 0){
	  status = 1;
	}
	sBSingle.append(new StringBuffer().append(sctdaqNormalTestNames[testtype]).append("\n").toString());
	switch (status) {
	case 0: 
	  sBSingle.append("PASS\n");
	  break;
	case 1: 
	  sBSingle.append("PROBLEM\n");
	  break;
	default: 
	  sBSingle.append("FAIL\n");
	  break;
	}
	String testID = rS.getString(count++);
	sBSingle.append(new StringBuffer().append("TESTNO=").append(testID).append("\n").toString());
	sBSingle.append(new StringBuffer().append("LOCATION=").append(rS.getString(count++)).append("\n").toString());
	String datString = DaveUtils.extractDate(rS.getString(count++)); /* test_date */
	sBSingle.append(new StringBuffer().append("DATE=").append(datString).append("\n").toString());
	sBSingle.append(new StringBuffer().append("RUN/SCAN=").append(rS.getString(count++)).append("\n").toString());
	sBSingle.append(new StringBuffer().append("TESTNAME=").append(rS.getString(count++)).append("\n").toString());
	sBSingle.append(new StringBuffer().append("TEMPERATURE=").append(rS.getString(count++)).append("\n").toString());
	sBSingle.append(new StringBuffer().append("SCTDAQ_VERSION=").append(rS.getString(count++)).append("\n").toString());
	sBSingle.append(new StringBuffer().append("TIME=").append(rS.getString(count++)).append("\n").toString());
	sBSingle.append("Chip\t");
	for(int i = 0; i < DBChipParameterNames[testtype].length; i++){
	  sBSingle.append(new StringBuffer().append(DBChipParameterNames[testtype][i]).append("\t").toString());
	}
	sBSingle.append("\n");
	for(int i = 0; i < 12; i++){
	  // The chip label is the first two characters of the chipDBnames entry.
	  sBSingle.append(new StringBuffer().append(chipDBnames[i].substring(0,2)).append("\t").toString());
	  for (int j =0; j<DBChipParameterNames[testtype].length;j++){
	    if(j > 0) sBSingle.append("\t");
	    sBSingle.append(rS.getString(count++));
	  }
	  sBSingle.append("\n");
	}
      
      }
      sM.close();
      
      /* Defects */
    
      StringBuffer dQ = new StringBuffer();
      dQ.append("SELECT defects.defect_name,defects.chan_1st,defects.chan_last");
      dQ.append(" FROM defects");
      dQ.append(new StringBuffer().append(" WHERE defects.TEST_no = ").append(testno).toString());
    
      Statement sMD = SCTDBInterface.getInstance().connection.createStatement();
      ResultSet rSD = sMD.executeQuery(dQ.toString());
      int defectCount = 0;
      sBSingle.append("Defects:\n");
      for (boolean moreRecords = rSD.next(); moreRecords; moreRecords = rSD.next()) {
	defectCount++;
	String defectName = rSD.getString(1);
	String first   = rSD.getString(2);
	String last    = rSD.getString(3);
	sBSingle.append(new StringBuffer().append(first).append("-").append(last).append(" : ").append(defectName).append("\n").toString());
      }
      sMD.close();

      sBSingle.append(new StringBuffer().append("defectCount=").append(Integer.toString(defectCount)).append("\n").toString());
      
    }
    catch(Exception e){
      System.out.println(new StringBuffer().append("Failed to publish SCTDB Data: ").append(e.toString()).toString());
    }
    return sBSingle.toString();
  }


  /**
   * Each key is ser_no_test_name_run_no_date_test_time. It must be built the same way as the keys
   * in entries for a match to remove anything.
   */
  public static void removePreviousUploads(String testtype, String run_no,String locn, Map entries) throws Exception{

    /* Remove previous uploads from entries Map before sending them off to the database */

    StringBuffer sB = new StringBuffer("SELECT tests.ser_no,test_name,run_no,test_date,sct_tstdaqinfo.test_time FROM tests,sct_tstdaqinfo");
    sB.append(new StringBuffer().append
	      (" WHERE tests.test_name='").append(testtype).append("' AND tests.locn_name='").append
	      (locn).append("' AND tests.run_no='").append(run_no).append
	      ("' AND sct_tstdaqinfo.test_no=tests.test_no").toString());
    sB.append(" AND sct_tstdaqinfo.version LIKE 'SctRodDaq%'");

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rs = sM.executeQuery(sB.toString());

    for (boolean moreRecords = rs.next(); moreRecords; moreRecords = rs.next()) {     
      StringBuffer keyBuffer = new StringBuffer(rs.getString(1));
      keyBuffer.append("_");
      keyBuffer.append(rs.getString(2));
      keyBuffer.append("_");
      keyBuffer.append(rs.getString(3));
      keyBuffer.append("_");
      keyBuffer.append(DaveUtils.extractSCTDAQDate(rs.getString(4)));
      keyBuffer.append("_");
      keyBuffer.append(rs.getString(5));
      String key = keyBuffer.toString();
      if(entries.containsKey(key)){
	// The first 14 characters of the key are the serial number part.
	System.out.println(new StringBuffer().append("Data for ").append(key.substring(0,14)).append(" is already uploaded!").toString());
	entries.remove(key);
      }
    }
    sM.close();
  }


  public static String getUserName(String locn) throws Exception{

    /* Translates locn_name into username */

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(new StringBuffer().append
				   ("SELECT username FROM locns WHERE locn_name='").append(locn).append("'").toString());
    String userName = null;
    // Returns null when nothing matches; otherwise the last row's value.
    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      userName = rS.getString(1);
    }
    sM.close();
    return userName;
  }



  public static String getSerialNo(String testno) throws Exception{

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(new StringBuffer().append
				   ("SELECT ser_no FROM tests WHERE test_no='").append(testno).append("'").toString());
    String serno = null;
    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      serno = rS.getString(1);
    }
    sM.close();
    return serno;
  }



  public static String getCType(String serno) throws Exception{

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(new StringBuffer().append
				   ("SELECT ctype FROM items WHERE ser_no='").append(serno).append("'").toString());
    String ctype = null;
    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      ctype = rS.getString(1);
    }
    sM.close();
    return ctype;
  }



  public static List getTestList(int testtype,String locn,String label) throws Exception{

    /* Build SQL query */
    
    Pattern regex = Pattern.compile("(\\d+)-(\\d+)");
    Statement sS = SCTDBInterface.getInstance().connection.createStatement();
    StringBuffer qS = new StringBuffer(new StringBuffer().append
				       ("SELECT DISTINCT test_date,run_no FROM tests,sct_tstdaqinfo WHERE locn_name='").append
				       (locn).append("' AND test_name='").append(sctdaqDBTestNames[testtype]).append("'").toString());
    qS.append(" AND tests.test_no=sct_tstdaqinfo.test_no AND sct_tstdaqinfo.version LIKE 'SctRodDaq%'");
    qS.append(" ORDER BY tests.test_date DESC");
    ResultSet rS = sS.executeQuery(qS.toString());
    List lL = new ArrayList();
    for(boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      // Each entry is [date, label, run, scan]. DISTINCT means one entry per date and run_no pair.
      List line = new ArrayList();
      line.add(DaveUtils.extractDate(rS.getString(1)));
      line.add(label);
      String runnumber = rS.getString(2);
      // run_no must be digits, a dash and digits, for example "1234-56" gives run "1234" and scan
      // "56". Other forms are reported and left out of the list.
      Matcher matchRun = regex.matcher(runnumber);
      if(!(matchRun.matches())){
	System.err.println(new StringBuffer().append("Unrecognised runno ").append(runnumber).toString());
	continue;
      }
      String runno = runnumber.substring(matchRun.start(1),matchRun.end(1));
      String scan  = runnumber.substring(matchRun.start(2),matchRun.end(2));
      line.add(runno);
      line.add(scan);
      lL.add(line);
    }
    sS.close();
    return lL;
  }



public static SCTDBTestInfoHolder getTestInfo(String testno) throws Exception{

    /* Returns test information for testno, or null if it is incomplete */

    SCTDBTestInfoHolder holder = new SCTDBTestInfoHolder();

    StringBuffer sB = new StringBuffer("SELECT tests.test_name,tests.ser_no,tests.test_date,tests.locn_name,items.ctype FROM tests,items WHERE tests.test_no=");
    sB.append(testno);
    sB.append(" AND items.ser_no=tests.ser_no");

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(sB.toString());
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()) {
      holder.put(SCTDBTestInfoHolder.TEST_NAME,rS.getString(1));      /* test_name */
      holder.put(SCTDBTestInfoHolder.SN,rS.getString(2));  /* ser no*/
      String datString = DaveUtils.extractDate(rS.getString(3)); /* test_date */
      holder.put(SCTDBTestInfoHolder.DATE,datString);                 /* put test_date into hashtable */
      holder.put(SCTDBTestInfoHolder.LOCATION,rS.getString(4));       /* locn */
      holder.put(SCTDBTestInfoHolder.CTYPE,rS.getString(5));          /* ctype */
    }
    // The test number is set even when no row matched, so validity depends on the other fields.
    holder.put(SCTDBTestInfoHolder.TESTNUMBER,testno);               /* test no */
    sM.close();
    // Returns null when the holder reports itself not valid, for example when testno has no test
    // joined to an item.
    if(holder.isValid()){
      return holder;
    }
    return null;
  }




public static Vector getTestHistory(String serno) throws Exception{

    /* Interrogates tests table & returns a table of all tests of serno (headers first) */

    /* Build Query String */

    /* Basic information from tests table */

    StringBuffer sB = new StringBuffer("SELECT ");
    sB.append
      ("tests.ser_no,tests.locn_name,tests.test_date,tests.test_name,tests.problem,tests.pass");
    sB.append(" FROM tests");
    sB.append(new StringBuffer().append
		 (" WHERE tests.ser_no = ").append(serno).toString());

    sB.append(" ORDER BY tests.test_date,tests.test_no");

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(sB.toString());

    Hashtable entry       = null;    /* hash to contain valuable information */

    int rowCount = 0;

    Vector  vector = new Vector();

    entry = new Hashtable();
    String status   = null;

    vector = new Vector();

    /* Header line */

    vector.addElement("Serial Number");
    vector.addElement("Test Location");
    vector.addElement("Date");
    vector.addElement("Test Name");
    vector.addElement("Test Status");

    /* Finished filling Vector */

    Vector table = new Vector();
    table.addElement(vector);            /* First line contains headers */
    
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      vector = new Vector();
      rowCount++;
      vector.addElement(rS.getString(1)); /* Serial No */
      vector.addElement(rS.getString(2)); /* Location */
      vector.addElement(DaveUtils.extractDate(rS.getString(3))); /* test_date */
      vector.addElement(rS.getString(4));
      String prob = rS.getString(5);
      String pass = rS.getString(6);
      if(pass.equals("YES")){
	status = prob.equals("YES") ? "Problem" : "Pass";
      }
      else{
	status = "FAIL";
      }
      vector.addElement(status);
      table.addElement(vector);
      if((rowCount % 100) == 0){
	System.out.println(new StringBuffer().append
			   ("Retrieved ").append(rowCount).append(" records ...").toString());
      }
    }
    System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append
		       (" records in total.").toString());

    sM.close();
    return table;
  }


  public static Vector getShipmentHistory(String serno) throws Exception{

    /* Build up shipment history for a specified component:

       ser_no | ship_no | sent_from | sent_to | date_sent | recvd

       Interrogates the ship & ship_items tables */

    Vector  header = new Vector();

    Vector  vector = new Vector();

    StringBuffer sB = new StringBuffer("SELECT ship_items.ser_no,ship_items.ship_no,ship.locn_name,ship.dest_locn_name,ship.ship_date,ship_items.recvd FROM ship,ship_items ");
    sB.append(new StringBuffer().append("WHERE ship_items.ser_no=").append(serno).append(" AND ship_items.ship_no=ship.ship_no ").toString());
    sB.append("ORDER BY ship.ship_date,ship.ship_no");

    header.addElement("Serial Number");
    header.addElement("Shipment No");
    header.addElement("Sent from");
    header.addElement("Received By");
    header.addElement("Send Date");
    header.addElement("Received?");

    vector.addElement(header);

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(sB.toString());
    int rowCount = 0;
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      Vector rowVector = new Vector();
      rowVector.addElement(rS.getString(1));
      rowVector.addElement(rS.getString(2));
      rowVector.addElement(rS.getString(3));
      rowVector.addElement(rS.getString(4));
      rowVector.addElement(DaveUtils.extractDate(rS.getString(5))); /* ship_date */
      // Only "YES" counts as received; any other value gives false.
      rowVector.addElement(new Boolean(rS.getString(6).equals("YES")));
      vector.addElement(rowVector);
      rowCount++;
      if((rowCount % 100) == 0){
	System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append(" shipment records ...").toString());
      }
    }
    System.out.println(new StringBuffer().append("Retrieved ").append(rowCount).append(" shipment records in total.").toString());
    sM.close();
    return vector;
  }


  public static List getRodList(String serno) throws Exception{


    StringBuffer dS = new StringBuffer("SELECT ");

    /* Always interested in the following information */

    dS.append(" tests.test_no,tests.ser_no,tests.locn_name,tests.test_date,sct_tstdcsinfo.t0 FROM tests,test_rawdata,sct_tstdcsinfo");

    dS.append(new StringBuffer().append(" WHERE tests.ser_no=").append(serno).toString());

    /* HybTWalk everywhere except Oxford, where HybNoise is used instead */

    dS.append(" AND ( (tests.test_name = 'HybTWalk' AND tests.locn_name !='Oxford') OR (tests.test_name = 'HybNoise' AND tests.locn_name = 'Oxford'))");

    dS.append(" AND tests.test_no = sct_tstdcsinfo.test_no AND tests.test_no=test_rawdata.test_no");

    dS.append(" ORDER BY tests.ser_no,tests.test_date,tests.test_no");

    /* Make the query */

    List lL = new ArrayList();

    Statement sM = SCTDBInterface.getInstance().connection.createStatement();
    ResultSet rS = sM.executeQuery(dS.toString());

    // testNumberList is replaced here. Element i is the test number for list entry i.
    testNumberList = new Vector();
    for (boolean moreRecords = rS.next(); moreRecords; moreRecords = rS.next()){
      testNumberList.addElement(rS.getString(1));
      List entry = new ArrayList();
      entry.add(rS.getString(2));
      entry.add(rS.getString(3));
      entry.add(DaveUtils.extractDate(rS.getString(4)));
      entry.add(rS.getString(5));
      lL.add(entry);
    }

    sM.close();

    return lL;
  }

}

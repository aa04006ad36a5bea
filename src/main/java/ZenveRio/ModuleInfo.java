/*
 * Builds an in-memory picture of one detector module from the database, starting from its serial
 * number. The constructor first classifies the item as barrel, forward or neither, then collects
 * component serial numbers, readout chips with their calibration correction factors, data-sheet
 * test numbers and metrology test results into shared vectors and hashtables. The public getters
 * only read those collections, so they must be called after the constructor has run. Every query
 * runs through the shared singleton connection, and database errors are printed to standard error
 * instead of being thrown to the caller.
 */
package ZenveRio;

import guiUtilities.DaveUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleInfo implements SCTDBInfo,barrelMetrologyData,endcapMetrologyData{
		Statement statement;
		ResultSet resultSet;
		StringBuffer sqlStat;
		/**
		 * Each element is a hashtable with "SERIALNO" and "POSITION" keys, ordered by position, as
		 * built by getSensorList(String).
		 */
		private Vector <Hashtable> sensorList;
		private Vector asicList;
		/**
		 * Holds test numbers in the order they were loaded (XY tests before Z tests).
		 * metrologyHash maps each test number to its MetrologyTest, so an index into this list
		 * selects a test.
		 */
		private Vector metrologyList;
		private Hashtable testDataHash;
		/**
		 * Maps chip serial number to manufacturer serial string. correctionHash maps wafer lot
		 * prefix to correction factor and acts as a cache, so each lot is looked up once.
		 */
		private Hashtable asicMfrHash;
		private Hashtable correctionHash;
		private Hashtable metrologyHash;
		private Hashtable snHash;
		int recordCount;
		String moduleSerialNo;
		String hybridSerialNo;
		int deviceType; // barrel:0  forward:1
		boolean DEBUG=false;
		
		/**
		 * The pattern matches the whole manufacturer string, and group 1 is the lot prefix. For
		 * example "Z12-W3-abc" gives the lot "Z12-W3".
		 */
		Pattern lotNoPattern= Pattern.compile("(Z\\d+-W\\d+).*");

		public ModuleInfo(String moduleSN){
			
			this.moduleSerialNo=moduleSN;

			metrologyList=new Vector();
			sensorList=new Vector <Hashtable>();
			asicList=new Vector();
			snHash=new Hashtable();
			testDataHash=new Hashtable();
			asicMfrHash=new Hashtable();
			correctionHash=new Hashtable();
			metrologyHash=new Hashtable();

			

			try{
				// deviceType must be set before anything else, because fillSNHash branches on it.
				// fillSNHash must also run before getDataSheetInfo, which reads the baseboard
				// serial from snHash. For a non-module item every collection stays empty.
				getDeviceType();
				if(!isModule()) return;

				fillSNHash();
				getDataSheetInfo();
				if(isBarrelModule()) getBarrelMetrologyData();
				if(isForwardModule()) getEndCapMetrologyData();

		 		
		  	}
		  	catch(Exception e){
		  		// A failure here leaves the object partly filled, and the getters then return
		  		// whatever was collected before the error.
		  		System.err.println(e.toString());
			}

			
		}

		public String getSerialNo(int i){
			
			// The index selects a part name from moduleParts. Parts that were never stored, such
			// as the baseboard entries on forward modules, return the placeholder text.
			if(snHash.containsKey(moduleParts[i]))
				return ((String)(snHash.get(moduleParts[i])));
			else
				return "Not Uploaded.";
		}

		public String getHybridSerialNo(){
			return hybridSerialNo;
		}

		public Vector getSensorList(){
			return sensorList;
		}

		public Vector getAsicList(){
			return asicList;
		}

		public int noMetrologyTests(){
			return metrologyList.size();
		}
		public MetrologyTest getMetrologyTest(int v){
			// Throws ArrayIndexOutOfBoundsException when v is outside 0..noMetrologyTests()-1.
			String testNo=(String)(metrologyList.elementAt(v));
			return ((MetrologyTest)(metrologyHash.get(testNo)));
		}

		public String getDataSheetTestNo(int v){
			if(testDataHash.containsKey(dataSheetTestDBNames[v]))
				return ((String)(testDataHash.get(dataSheetTestDBNames[v])));
			else
				return null;
		}

		public String getASICInfo(String mfrSN){
			if(!asicMfrHash.containsKey(mfrSN)) return null;
			return ((String)(asicMfrHash.get(mfrSN)));
		}

		public String getASICcorrFactor(String mfrSN){
			
			// Resolves the chip's manufacturer string to its lot prefix and then to the cached
			// factor. It returns null when the chip is unknown, the string does not fit the lot
			// pattern, or no factor was found for that lot.
			if(!asicMfrHash.containsKey(mfrSN)) return null;

			String chipMfrSD=new String((String)(asicMfrHash.get(mfrSN)));
			Matcher pMatch=lotNoPattern.matcher(chipMfrSD);
			if(pMatch.matches()){
				String lotNo=chipMfrSD.substring(pMatch.start(1),pMatch.end(1));
				if(correctionHash.containsKey(lotNo))
					return ((String)(correctionHash.get(lotNo)));
				else
					return null;
			}
			else
				return null;
		}

		private void fillSNHash(){

				// Fills snHash with one serial number per part name. Forward modules store the
				// module and hybrid entries, while barrel modules also get two derived serials and
				// the baseboard.
				snHash.put(moduleParts[0],moduleSerialNo); // module itself
				try{
					hybridSerialNo=getHybridSN(moduleSerialNo);
					switch(deviceType){
						case 1: // forward
							// On forward modules the sensors hang directly off the module, while
							// on barrel modules they hang off the sensor baseboard.
							sensorList=getSensorList(moduleSerialNo);
							if(hybridSerialNo!=null){
								getChipInfo(hybridSerialNo);
								snHash.put(moduleParts[1],hybridSerialNo);
							}
							break;
						case 0: 
						default: // barrel
							if(hybridSerialNo!=null){
								snHash.put(moduleParts[1],hybridSerialNo);
								// The derived serial copies the module serial with the eighth
								// character replaced by "7", so "ABCDEFG0XYZ" becomes
								// "ABCDEFG7XYZ". A serial shorter than eight characters throws,
								// which is caught below, and the later entries are then not
								// stored.
								String hcfsn=new String(moduleSerialNo.substring(0,7)+"7"+moduleSerialNo.substring(8));
								snHash.put(moduleParts[2],hcfsn);
								getChipInfo(hybridSerialNo);
							}
							String sbSN=null;
							if((sbSN=getSensorBaseboardSN(moduleSerialNo))!=null){
								sensorList=getSensorList(sbSN);
								snHash.put(moduleParts[3],sbSN);
								// Same substitution on the baseboard serial, but with "8" as the
								// eighth character.
								String sbfsn=new String(sbSN.substring(0,7)+"8"+sbSN.substring(8));
								snHash.put(moduleParts[4],sbfsn);
							}
							break;
					}

				}
				catch(Exception e){
					System.err.println(e.toString());
				}

		}


		public void getDeviceType() throws Exception{						
				sqlStat=new StringBuffer("SELECT ctype from ITEMS WHERE ser_no=");
				sqlStat.append("?");
				PreparedStatement ps=(SCTDBInterface.getInstance()).connection.prepareStatement(sqlStat.toString());
				ps.setString(1,moduleSerialNo);
				statement=ps;
          		if(DEBUG) System.out.println(sqlStat.toString());
          		resultSet=ps.executeQuery();
          		// The default of -1 means "not a module". It stays -1 when no row is found or the
          		// component type matches neither pattern. If several rows come back, the last one
          		// wins.
          		deviceType=-1;
          		String cType=null;
          		while(resultSet.next()){
          			cType=resultSet.getString(1);
          		}
          		statement.close();

          		if(cType==null) return;

          		// String.matches tests the whole string, so barrel needs exactly "bmModule", while
          		// forward accepts any type containing "fmModule".
          		if(cType.matches("bmModule")){
          			deviceType=0;
          		}
          		else if(cType.matches(".*fmModule.*")){
          			deviceType=1;
          		}
		}

		public boolean isModule(){
			return (deviceType>=0);
		}

		public boolean isBarrelModule(){
			return (deviceType==0);
		}

		public boolean isForwardModule(){
			return (deviceType==1);
		}

		public String getHybridSN(String moduleSN) throws Exception{
				sqlStat=new StringBuffer("SELECT ");
				sqlStat.append("ser_no, posn from ASSM_ITEMS WHERE assm_ser_no=");
				sqlStat.append("?");
				// The rows are ordered by position and only the last is kept, so the hybrid with
				// the highest position is returned. The result is null if there is none.
				sqlStat.append(" AND (ctype LIKE 'fhHybrid%' OR ctype LIKE 'bmHASIC') ORDER BY posn");
				PreparedStatement ps=(SCTDBInterface.getInstance()).connection.prepareStatement(sqlStat.toString());
				ps.setString(1,moduleSN);
				statement=ps;
          		if(DEBUG) System.out.println(sqlStat.toString());
          		resultSet=ps.executeQuery();
          		String hybSN=null;
          		recordCount=0;
          		while(resultSet.next()){
          			hybSN=resultSet.getString(1);
          		}
          		statement.close();
          		return hybSN;
		}

		public String getSensorBaseboardSN(String moduleSN) throws Exception{
				sqlStat=new StringBuffer("SELECT ");
				sqlStat.append("ser_no, posn from ASSM_ITEMS WHERE assm_ser_no=");
				sqlStat.append("?");
				sqlStat.append(" AND ctype LIKE 'bmSB' ORDER BY posn");
				PreparedStatement ps=(SCTDBInterface.getInstance()).connection.prepareStatement(sqlStat.toString());
				ps.setString(1,moduleSN);
				statement=ps;
          		if(DEBUG) System.out.println(sqlStat.toString());
          		resultSet=ps.executeQuery();
          		String baseboardSN=null;
          		recordCount=0;
          		while(resultSet.next()){
          			baseboardSN=resultSet.getString(1);
          		}
          		statement.close();
          		return baseboardSN;
		}


		public Vector getSensorList(String sensorBoardSN) throws Exception{
				// This local vector shadows the field of the same name. The caller stores the
				// returned vector itself.
				Vector <Hashtable> sensorList=new Vector <Hashtable> ();
				sqlStat=new StringBuffer("SELECT ");
				sqlStat.append("ser_no, posn from ASSM_ITEMS WHERE assm_ser_no=");
				sqlStat.append("?");
				sqlStat.append(" AND ctype LIKE '%SiDetector%' ORDER BY posn");
				PreparedStatement ps=(SCTDBInterface.getInstance()).connection.prepareStatement(sqlStat.toString());
				ps.setString(1,sensorBoardSN);
				statement=ps;
          		if(DEBUG) System.out.println(sqlStat.toString());
          		resultSet=ps.executeQuery();
          		recordCount=0;
          		while(resultSet.next()){
          			Hashtable sensorHash=new Hashtable();
          			sensorHash.put("SERIALNO",resultSet.getString(1));
          			sensorHash.put("POSITION",resultSet.getString(2));
          			sensorList.addElement(sensorHash);
          		}
          		statement.close();
          		return sensorList;
		}

		public void getChipInfo(String hybridSN) throws Exception{
				Hashtable lotNoHash=new Hashtable();
				String lotNo=null;
				sqlStat=new StringBuffer("SELECT ");
				// Joins each chip on the hybrid to its item row to get the manufacturer serial.
				// Every chip goes into asicList in position order, even if its lot cannot be
				// parsed.
				sqlStat.append("ASSM_ITEMS.ser_no,ASSM_ITEMS.posn,items.mfr_ser_no from ASSM_ITEMS,items WHERE assm_ser_no=");
				sqlStat.append("?");
				sqlStat.append(" AND items.ser_no=assm_items.ser_no AND assm_items.ctype = 'chABCD3T'");
				sqlStat.append(" ORDER BY ASSM_ITEMS.posn");
				if(DEBUG) System.out.println(sqlStat.toString());
          		PreparedStatement ps=(SCTDBInterface.getInstance()).connection.prepareStatement(sqlStat.toString());
          		ps.setString(1,hybridSN);
          		statement=ps;
          		resultSet=ps.executeQuery();
          		int n=0;
          		while(resultSet.next()){
          			String asSN=resultSet.getString(1);
          			String asPosn=resultSet.getString(2);
          			String asMfg=resultSet.getString(3);
          			asicMfrHash.put(asSN,asMfg);
          			Matcher pMatch=lotNoPattern.matcher(asMfg);
          			asicList.addElement(asSN);
          			// Converts the 1-based database position to a 0-based key padded to two
          			// digits, so position 1 becomes "00" and position 12 becomes "11". A
          			// non-numeric position throws NumberFormatException.
          			int idx=Integer.parseInt(asPosn);
					idx--;
					String idxS=(Integer.toString(idx));
          			if(pMatch.matches()){
          				lotNo=asMfg.substring(pMatch.start(1),pMatch.end(1));	
          				if(idxS.length()<2) idxS=new String("0"+idxS);
          				lotNoHash.put(idxS,lotNo);
          			}
          			n++;
          		}
          		statement.close();
          		// Only chips whose manufacturer string fits the lot pattern are counted. Unless
          		// exactly 12 are present, correction factors are skipped entirely, although
          		// asicList and asicMfrHash are already filled.
          		if(lotNoHash.size()!=12){
					System.out.println(new StringBuffer().append("No asic assembly data for hybrid ").append(hybridSN).toString());
					return;
          		}

          		int k=0;
          		Enumeration chipLotNos=lotNoHash.keys();
          		while(chipLotNos.hasMoreElements()){
          			String theIdx=(String)(chipLotNos.nextElement());
          			String calCorr;
          			lotNo=(String)(lotNoHash.get(theIdx));

          			if(!correctionHash.containsKey(lotNo)){
          				// An empty string from the lookup means no factor exists, and that lot is
          				// not cached. It will therefore be queried again for the next chip from
          				// the same lot.
          				if(!(calCorr=WaferUtilities.getCalCorrFactor(lotNo)).equals("")){
          					correctionHash.put(lotNo,calCorr);
          				}
          			}
          			if(correctionHash.containsKey(lotNo)){
          				lotNoHash.put(theIdx,(String)(correctionHash.get(lotNo)));
          				k++;
          			}
					
          		}
          		// k counts the chips whose lot has a factor. With 12 chips and 10 factors found,
          		// the warning reports 2.
          		int n2=12-k;
          		if(n2>0) System.out.println(new StringBuffer().append("WARNING: CalCorr factors not found for ").append(n2).append( " chips").toString());
          		
		}


	public void getDataSheetInfo(){
			String baseSN=null;
			// Forward modules never store a baseboard entry, so baseSN is passed as null for them.
			if(snHash.containsKey(moduleParts[3]))
						baseSN=(String)(snHash.get(moduleParts[3]));
			try{
				// Replaces the hash as a whole. If the call throws, the empty hash created in the
				// constructor remains, and getDataSheetTestNo returns null for every index.
				testDataHash=BarrelUtilities.getDataSheetStatus(moduleSerialNo,baseSN);
				
			}
			catch(Exception e){
				System.err.println(e.toString());
			}

	}

	public void getBarrelMetrologyData() throws Exception{

			SCTDBInterface S=SCTDBInterface.getInstance();
			StringBuffer sql=new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,SCT_TSTBMSURVEYXY.event,tests.pass,tests.problem");
			// Selects every XY parameter column except the last two. The parameter values
			// therefore start at result column 7, after the six test columns.
			for(int i=0;i<xyMetrologyParameters.length-2;i++)
				sql.append(new StringBuffer().append(",").append(xyMetrologyParameters[i]).toString());
			sql.append(new StringBuffer().append(" FROM tests,SCT_TSTBMSURVEYXY WHERE tests.ser_no =").append("?").append(" AND SCT_TSTBMSURVEYXY.test_no=tests.test_no").toString());
			
			sql.append(" ORDER BY tests.test_date,tests.test_no");

			if(DEBUG) System.out.println(sql.toString());
			
			PreparedStatement ps=S.connection.prepareStatement(sql.toString());
			ps.setString(1,moduleSerialNo);
			statement=ps;
			resultSet=ps.executeQuery();
			boolean gotData=resultSet.next();
			while(gotData){
				String test_no=resultSet.getString(1);
				String location=resultSet.getString(2);
				String test_date=DaveUtils.extractDate(resultSet.getString(3));
				String event=resultSet.getString(4);
				String test_pass=resultSet.getString(5);
				String test_flag=resultSet.getString(6);
				// For "SB" events only the first 13 parameters are graded. The two-parameter rule
				// below reads indices 7 and 12, which both fall inside those 13.
				int npars=(event.equals("SB")? 13 : (xyMetrologyParameters.length-2));
				int[] result=new int[npars];
				for(int i=0;i<result.length;i++){
					result[i]=BarrelUtilities.getXYStatus(i,resultSet.getString(7+i));
				}
				int maxStatus=0;
				// Parameters 7 and 12 are judged as a pair. If either is below 2 the pair adds
				// nothing. Otherwise the larger one counts, and two equal values escalate to 4.
				// For example, 2 and 2 give 4 (red), while 3 and 2 give 3.
				if(result[7]<2 || result[12]<2){
					maxStatus=0;
				}
				else{
					if(result[7]>result[12]){
						maxStatus=result[7];
					}
					else if(result[7]<result[12]){
						maxStatus=result[12];
					}
					else{
						maxStatus=4;
					}	
				}
				// The final status is the worst of the pair result and every individual parameter
				// status.
				for(int i=0;i<result.length;i++){
					if(result[i]>maxStatus) maxStatus=result[i];
				}
				String colour="green";
				// Status 0 is green, 1–2 purple and 3–4 red. Any other value falls back to green,
				// but it is still used as the index into categories.
				switch(maxStatus){
					case 0:
					default:
						colour="green";
						break;
					case 3:
					case 4:
						colour="red";
						break;
					case 1:
					case 2:
						colour="purple";
						break;
				}
				MetrologyTest xymt=new MetrologyTest(test_no,location,test_date,event,"XY",new StringBuffer().
									append("<font color=").append(colour).append(">").
									append(categories[maxStatus]).append("</font>").toString());
				metrologyHash.put(test_no,xymt);
				metrologyList.addElement(test_no);
				gotData=resultSet.next();
			}
			statement.close();

			
			StringBuffer zsql=new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,SCT_TSTBMSURVEYZ.event,tests.pass,tests.problem");
			// The selected Z columns come from zBarrelDBParameters, minus the last two. The number
			// of graded values comes from zMetrologyParameters.
			for(int i=0;i<zBarrelDBParameters.length-2;i++)
				zsql.append(new StringBuffer().append(",").append(zBarrelDBParameters[i]).toString());
			zsql.append(new StringBuffer().append(" FROM tests,SCT_TSTBMSURVEYZ WHERE tests.ser_no =").append("?").append(" AND SCT_TSTBMSURVEYZ.test_no=tests.test_no").toString());
			
			zsql.append(" ORDER BY tests.test_date,tests.test_no");

			if(DEBUG) System.out.println(zsql.toString());
			
			ps=S.connection.prepareStatement(zsql.toString());
			ps.setString(1,moduleSerialNo);
			statement=ps;
			resultSet=ps.executeQuery();
			gotData=resultSet.next();
			while(gotData){
				String test_no=resultSet.getString(1);
				String location=resultSet.getString(2);
				String test_date=DaveUtils.extractDate(resultSet.getString(3));
				String event=resultSet.getString(4);
				String test_pass=resultSet.getString(5);
				String test_flag=resultSet.getString(6);
				int npars=zMetrologyParameters.length-2;
				int[] result=new int[npars];
				for(int i=0;i<result.length;i++){
					result[i]=BarrelUtilities.getZStatus(i,resultSet.getString(7+i));
				}
				// Unlike XY, Z grading is simply the worst single parameter status, with no
				// pairing rule.
				int maxStatus=0;
				for(int i=0;i<result.length;i++){
					if(result[i]>maxStatus) maxStatus=result[i];
				}
				String colour="green";
				switch(maxStatus){
					case 0:
					default:
						colour="green";
						break;
					case 3:
					case 4:
						colour="red";
						break;
					case 1:
					case 2:
						colour="purple";
						break;
				}
				MetrologyTest zmt=new MetrologyTest(test_no,location,test_date,event,"Z",new StringBuffer().
									append("<font color=").append(colour).append(">").
									append(categories[maxStatus]).append("</font>").toString());
				metrologyHash.put(test_no,zmt);
				metrologyList.addElement(test_no);
				gotData=resultSet.next();
			}
			statement.close();
					
	}


	public void getEndCapMetrologyData() throws Exception{

			SCTDBInterface S=SCTDBInterface.getInstance();
			// End-cap XY results carry no per-parameter columns. Grading uses only the test's pass
			// and problem flags.
			StringBuffer sql=new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,tests.pass,tests.problem");
			sql.append(new StringBuffer().append(" FROM tests,TSTMODXY WHERE tests.ser_no =").append("?").append(" AND TSTMODXY.test_no=tests.test_no").toString());
			sql.append(" ORDER BY tests.test_date,tests.test_no");

			if(DEBUG) System.out.println(sql.toString());
			
			PreparedStatement ps=S.connection.prepareStatement(sql.toString());
			ps.setString(1,moduleSerialNo);
			statement=ps;
			resultSet=ps.executeQuery();
			boolean gotData=resultSet.next();
			while(gotData){
				String test_no=resultSet.getString(1);
				String location=resultSet.getString(2);
				String test_date=DaveUtils.extractDate(resultSet.getString(3));
				String test_pass=resultSet.getString(4);
				String test_flag=resultSet.getString(5);
				// A pass value of "NO" gives 2 (red). Otherwise a problem value of "NO" gives 0
				// (green), and anything else gives 1 (purple). The result indexes endCapStatus.
				int maxStatus=(test_pass.equals("NO") ? 2 : (test_flag.equals("NO") ? 0 : 1));
				String colour="green";
				switch(maxStatus){
					case 0:
					default:
						colour="green";
						break;
					case 2:
						colour="red";
						break;
					case 1:
						colour="purple";
						break;
				}
				// End-cap tests have no event column, so the event is recorded as "n/a".
				MetrologyTest xymt=new MetrologyTest(test_no,location,test_date,"n/a","XY",new StringBuffer().
									append("<font color=").append(colour).append(">").
									append(endCapStatus[maxStatus]).append("</font>").toString());
				metrologyHash.put(test_no,xymt);
				metrologyList.addElement(test_no);
				gotData=resultSet.next();
			}
			statement.close();

			
			StringBuffer zsql=new StringBuffer("SELECT tests.test_no,tests.LOCN_NAME,tests.test_date,tests.pass,tests.problem");
			// The Z query mirrors the XY one against the Z table. Its results are appended after
			// all the XY tests in metrologyList.
			zsql.append(new StringBuffer().append(" FROM tests,TSTMODZ WHERE tests.ser_no =").append("?").append(" AND TSTMODZ.test_no=tests.test_no").toString());
			zsql.append(" ORDER BY tests.test_date,tests.test_no");

			if(DEBUG) System.out.println(zsql.toString());
			
			ps=S.connection.prepareStatement(zsql.toString());
			ps.setString(1,moduleSerialNo);
			statement=ps;
			resultSet=ps.executeQuery();
			gotData=resultSet.next();
			while(gotData){
				String test_no=resultSet.getString(1);
				String location=resultSet.getString(2);
				String test_date=DaveUtils.extractDate(resultSet.getString(3));
				String test_pass=resultSet.getString(4);
				String test_flag=resultSet.getString(5);
				// Same pass/problem grading as the XY loop above.
				int maxStatus=(test_pass.equals("NO") ? 2 : (test_flag.equals("NO") ? 0 : 1));
				String colour="green";
				switch(maxStatus){
					case 0:
					default:
						colour="green";
						break;
					case 2:
						colour="red";
						break;
					case 1:
						colour="purple";
						break;
				}
				MetrologyTest zmt=new MetrologyTest(test_no,location,test_date,"n/a","Z",new StringBuffer().
									append("<font color=").append(colour).append(">").
									append(endCapStatus[maxStatus]).append("</font>").toString());
				metrologyHash.put(test_no,zmt);
				metrologyList.addElement(test_no);
				gotData=resultSet.next();
			}
			statement.close();
					
	}



}

package ZenveRio;

import guiUtilities.DaveUtils;
import guiUtilities.HTMLViewer;
import guiUtilities.RawDataViewer;

import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Builds and shows one report off the caller's thread at minimum priority. reportType selects one
 * of the HTMLViewer report constants.
 */
public class ReportDownloader extends Thread{
	int reportType;
	String parameter1; 
	int parameter2;
	Vector deviceList;
	boolean alreadyRunning=false;
	/**
	 * This must equal the name passed to super, because isOkToStart finds other downloads by this
	 * name.
	 */
	private final String thisThreadName = "SCTDB_DOWNLOAD";
	
	/**
	 * Depending on type, p is a test number, a URL or a module serial string.
	 */
	public ReportDownloader(int type, String p, int op){
		super("SCTDB_DOWNLOAD");
		reportType = type;
		parameter1 = p;
		parameter2 = op;
		setPriority(MIN_PRIORITY);
	}
	
	/**
	 * For SENSORTESTDATA, deviceList must hold String sensor serial numbers.
	 */
	public ReportDownloader(int type, Vector deviceList){
		super("SCTDB_DOWNLOAD");
		reportType = type;
		this.deviceList = deviceList;
		setPriority(MIN_PRIORITY);
	}

	/**
	 * Only threads in the caller's thread group and its subgroups are seen. The array is sized
	 * from activeCount, which is an estimate, so threads beyond its length are not checked. A
	 * downloader that has not been started is not alive and does not block itself.
	 */
	public boolean isOkToStart(){
		Thread pool[] = new Thread[Thread.activeCount()];
		Thread.enumerate(pool);
		//try to find any other running threads called thisThreadName
		for(int j=0;j<pool.length;j++){
			Thread t = pool[j];
			if(t!=null){
				if(t.getName().equals(thisThreadName)){
					if(t.isAlive()){
						System.out.println("***A download from SCTDB is already in progress. Please wait...");
						//already running so return false
						return false;
					}
				}
			}
		}
		//ok, so not running so return true.
		return true;
	}
							
	public void run(){
		StringBuffer reportTxt=new StringBuffer();
		switch (reportType) {
			case HTMLViewer.SENSORTESTDATA: //sensor test report for a list of devices
				String title;
				// An empty list returns without showing anything.
				if(deviceList.size()<1) return;
				StringBuffer devices = new StringBuffer((String)deviceList.elementAt(0));
				for(int i=1;i<deviceList.size();i++){
					devices.append ("," + (String)deviceList.elementAt(i));
				}

				try{
					title = "Test Report for Sensor(s) " + devices.toString();

					reportTxt.append (DaveUtils.getHTMLHeader(title));
					//get the HTML Table objects from the db
					//by calling appropriate methods in HTMLReportUtilities
					reportTxt.append (HTMLReportUtilities.getSensorMfrHTMLTable(deviceList));
					reportTxt.append (HTMLReportUtilities.getSensorIVHTMLTable(deviceList));
					reportTxt.append (HTMLReportUtilities.getSensorDepletionHTMLTable(deviceList));
					reportTxt.append (HTMLReportUtilities.getSensorDefectHTMLTable(deviceList));
					reportTxt.append (HTMLReportUtilities.getSensorVisualTestHTMLTable(deviceList));
					reportTxt.append (DaveUtils.getHTMLFooter());

					HTMLViewer.getInstance().show(reportTxt.toString(),"Sensor Test Report for " + devices.toString());
				}
				catch(Exception e)
				{
					System.out.println("ERROR: Exception writing sensor test report: " + e.toString());
				}
				break;
				
			case HTMLViewer.SCTDAQTESTDATA: //html report of a single test
				try{
					String testNumber = parameter1;
					//get the HTML Table objects from the db
					//by calling appropriate methods in HTMLReportUtilities
					//get a static instance of the HTMLDisplay class - invoke show method
					SctDaqTestInfo htmlTestInfo = HTMLReportUtilities.getHTMLTestInfo(parameter1);
					if(htmlTestInfo!=null){
						reportTxt.append (DaveUtils.getHTMLHeader(htmlTestInfo.getInfoString()));
						reportTxt.append(htmlTestInfo.getInfoString());
						reportTxt.append (HTMLReportUtilities.getHTMLCommentsTable(testNumber));
						reportTxt.append (HTMLReportUtilities.getHTMLDAQTable(testNumber));
						reportTxt.append (HTMLReportUtilities.getHTMLDCSTable(testNumber));
						reportTxt.append (HTMLReportUtilities.getHTMLScanTable(testNumber));
						// The test index from the lookup selects which test data section is built.
						reportTxt.append (HTMLReportUtilities.getSCTDAQHTMLTestData(testNumber,htmlTestInfo.getTestIndex()));
						reportTxt.append (HTMLReportUtilities.getHTMLDefectTable(testNumber));
						reportTxt.append (HTMLReportUtilities.getHTMLPlotTable(testNumber));
						reportTxt.append (HTMLReportUtilities.getImageHTMLTable(testNumber));
						reportTxt.append (DaveUtils.getHTMLFooter());
						HTMLViewer.getInstance().show(reportTxt.toString(),htmlTestInfo.getInfoString());
					}
					else{
						JOptionPane.showMessageDialog(null,"No SCTDB data for this test number","No Data",JOptionPane.INFORMATION_MESSAGE);
					}
				}
				catch(Exception e)
				{
					System.out.println("Exception writing html report: " + e.toString());
				}
				break;
				
			case HTMLViewer.URLTOPOSTSCRIPT: //download and display a postscript file
				try
				{
					String url = parameter1;
					GeneralUtilities.downloadPSFile(null,new URL(url));
				}
				catch(Exception e)
				{
					System.out.println("ERROR: Exception downloading/displaying postscript: " + e.toString());
				}
				break;
				
			case HTMLViewer.RAWDATA: //raw test data download
				try{
					String testNumber = parameter1;
					//get a static instance of the HTMLDisplay class - invoke show method
					SctDaqTestInfo htmlTestInfo = HTMLReportUtilities.getHTMLTestInfo(parameter1);
					
					if(htmlTestInfo!=null){
						Vector rawData = GeneralUtilities.getRawData(testNumber);
						// If no raw data rows come back, nothing is shown and no message is given.
						if(rawData.size()>0){
							SctDaqTestInfo info = HTMLReportUtilities.getHTMLTestInfo(parameter1);
							RawDataViewer.getInstance().showNewData(rawData,
								"Raw Data for "+info.getInfoString());
						}
					}
					else{
					JOptionPane.showMessageDialog(null,"No SCTDB data for this test number","No Data",JOptionPane.INFORMATION_MESSAGE);
				
					}
					
				}
				catch(Exception e)
				{
					System.out.println("ERROR: Exception downloading raw data: " + e.toString());
				}
				break;
			case HTMLViewer.SCTDAQTESTLIST: //module test summary
				//parameter1 is either a serial number or serial__location__date__type
				String param[] = parameter1.split("__");
				if(param.length==1){
					title = "SCTDAQ Tests of " + param[0];
				}
				else{
					title = param[3] + " SCTDAQ Tests of " + param[0] + " at " + param[1] + " on " + param[2];
				}

				//when invoked get the HTML Table objects from the db
				//by calling appropriate methods in HTMLReportUtilities
				//get a static instance of the HTMLDisplay class - invoke show method
				try
				{
					reportTxt.append (DaveUtils.getHTMLHeader(title));
					reportTxt.append (HTMLReportUtilities.getHTMLModuleSummaryData(parameter1));
					reportTxt.append (DaveUtils.getHTMLFooter());
					HTMLViewer.getInstance().show(reportTxt.toString(),title);
				}
				catch(Exception e)
				{
					System.out.println("Exception writing html report: " + e.toString());
				}
				break;

			case HTMLViewer.MODULESUMMARY: //module summary report
				String txt;
				// A null report shows nothing.
				if((txt = HTMLReportUtilities.getModuleReport(parameter1))==null) break;
				HTMLViewer.getInstance().show(txt,"Summary Report for Module "+parameter1);
				break;
			
			default : break;
				
		}//end of switch
	}
}

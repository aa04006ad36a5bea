package ZenveRio;

import guiUtilities.SwingWorker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UploaderTask {
    //The variables below are shared between the worker thread
    //and the progress monitor's timer.
    private int lengthOfTask;
    volatile int current = 0;
    volatile boolean done = false;
    volatile boolean cancelled = false;
    volatile String statMessage;
    private String command;
    private boolean quitOnFinish;
    /**
     * Marks an assembly upload when the command holds 14 digits followed by ".jassm", e.g.
     * "12345678901234.jassm".
     */
    Pattern assemblyFilePattern=Pattern.compile(".*\\d{14}\\.jassm.*");
    
    //Is this a Java uploader instance launched to upload assembly files?  
    private boolean isAssemblyUpload ;

    /** Pass in the length of the task so that we can create a progress bar.
     *  Must pass in a valid command running the uploader.
     *  Specify if the program should terminate after the command is finished.
     */
    public UploaderTask(int theLengthOfTask, String cmd, boolean stopOnFinish) {
        lengthOfTask=theLengthOfTask;
        command=cmd;
        quitOnFinish=stopOnFinish;
        Matcher m=assemblyFilePattern.matcher(command);
        
        if( m.matches() == true ){
        	isAssemblyUpload = true ;
        } else {
        	isAssemblyUpload = false ;
        }
    }

    public void go() {
        final SwingWorker worker = new SwingWorker() {
            // Runs on the worker thread. After the shared state is reset, the whole upload runs
            // inside the ActualTask constructor.
            public Object construct() {
                current = 0;
                done = false;
                cancelled = false;
                statMessage = null;
                return new ActualTask();
            }
        };
        worker.start();
    }

    public int getLengthOfTask() {
        return lengthOfTask;
    }

    public int getCurrent() {
        return current;
    }

    public void stop() {
        cancelled = true;
        statMessage = null;
    }

    public boolean isDone() {
        return done;
    }

    public String getMessage() {
        return statMessage;
    }

    //The actual long running task.  This runs in a SwingWorker thread.
    class ActualTask {
        
         
        Pattern d14Pattern=Pattern.compile(".*(\\d{14}).*");
        Pattern assemblyPattern=Pattern.compile("^Item assembled.*");
        
        ActualTask() {
            // Check for current OS
            Process p=null;
            try {
                // On Linux the command goes through /bin/sh -c, so shell syntax works. Elsewhere
                // it is split on whitespace, so quoted arguments containing spaces are broken
                // apart. stderr is inherited, so only stdout is parsed.
                if (System.getProperty("os.name").toLowerCase().indexOf("linux") >=0) {
                  String[] cmd={"/bin/sh","-c",
                                command};
                  p=new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                } else
                  p=new ProcessBuilder(command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();

                BufferedReader br=new BufferedReader
                    (new InputStreamReader(p.getInputStream()));
                String s="";
                // Reading stops on cancel, at end of output, or once current reaches lengthOfTask.
                // Any later output is not read.
                while ((!cancelled) && (s!=null) && 
                       (current<lengthOfTask))
                {
                    s=br.readLine();
                    if (s!=null) {
                       System.out.println(s);
                       Matcher m=d14Pattern.matcher(s);
                        
                       if (m.matches())
                           statMessage=s.substring(m.start(1),m.end(1));
                       Matcher mA=assemblyPattern.matcher(s);
                       // Each committed transaction or "Item assembled" line counts as one upload.
                       if ( (s.indexOf("DB transaction commited.")!=-1) ||
                    	    (mA.matches()) )
                       	  current++;
                    }
                }
                br.close();
                
               // Ensure that this task has finished: this can be called on cancellation
                if (cancelled && p!=null)
                    p.destroy();
                done = true;
            } catch (Exception e) {
                System.out.println("SctGUI::UploaderTask error "+e.toString());
                // done is set on error too, so the timer still closes the monitor.
                done = true;
            }
      
            // Print task execution report.
            // Mutable copies are used to simplify what has to be reported on.
            int efficiencyReportLength = lengthOfTask ;
            int currentCopy            = current ;
            
            // For assembly uploads, adjust the number of reported uploads to only
            // display the actual number of modules uploaded.
            if( isAssemblyUpload ){
            	// For example, lengthOfTask 4 with current 4 reports "3 items out of 3", and
            	// current 2 reports "2 items out of 3".
            	efficiencyReportLength-- ;
            }
            if( ( isAssemblyUpload ) && ( currentCopy == lengthOfTask ) ){
            	currentCopy-- ;
            }
            
            String displayMsg;
            if( isAssemblyUpload ){
            	displayMsg    = Integer.toString(currentCopy)
            		+ " items out of "+ Integer.toString(efficiencyReportLength);
            } else {
            	displayMsg    = Integer.toString(currentCopy)
            		+ " tests out of "+ Integer.toString(efficiencyReportLength);
            }
            if (cancelled) {
                showMessage(
                                              "Uploader Task Cancelled!\n"+
                                              "You had uploaded "+
                                              displayMsg);
           } else {
                String msg="Uploader Task Completed.\nYou had uploaded "+
                              displayMsg;
                // Compares the unadjusted counts.
                if (current<lengthOfTask)
                        msg=msg+"\nOne or more uploads FAILED. "+
                                "Please check the log files in your upload directory.";
                showMessage(msg);
            }
            // Reached only after the dialog is closed, since showMessage waits for it.
            if (quitOnFinish)
                System.exit(0);
        }

        //Shows the report on the event dispatch thread and waits until it is closed.
        void showMessage(final String msg) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() { JOptionPane.showMessageDialog(null,msg); }
                });
            } catch (Exception e) {
                System.out.println("SctGUI::UploaderTask error "+e.toString());
            }
        }
    }
}

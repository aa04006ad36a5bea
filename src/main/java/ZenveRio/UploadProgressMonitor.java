/*
 * Drives a Swing ProgressMonitor for an UploaderTask. start builds the task and a one-second
 * Timer, startUpload opens the monitor and launches the task, and TimerListener polls the task on
 * each tick to update the progress and note. isInProgress is shared between startUpload and the
 * listener, so isBusy reports whether polling is still running.
 */
package ZenveRio;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Shows a progress monitor while an upload task is running.
 */

public class UploadProgressMonitor {
    public static final int ONE_SECOND = 1000;

    private ProgressMonitor progressMonitor;
    private Timer timer;
    private UploaderTask task;
    private String newline = "\n";
    private Component guiControl;

    private boolean isInProgress=false;

    public UploadProgressMonitor(Component guiControl) {
        this.guiControl=guiControl;
    }

    public void start(int lengthOfTask, String cmdString, boolean stopOnFinish) {
        task = new UploaderTask(lengthOfTask,cmdString,stopOnFinish);
        timer = new Timer(ONE_SECOND, new TimerListener());
        startUpload();
    }

    class TimerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            progressMonitor.setProgress(task.getCurrent());

            String message = task.getMessage();
            if (message != null) {
                progressMonitor.setNote(message);
            }

            // When the user cancels or the task finishes, the monitor closes, a still-running task
            // is told to stop, and the timer halts so polling ends.
            if (progressMonitor.isCanceled() || task.isDone()) {
                progressMonitor.close();
                if (!task.isDone())
                    task.stop();
                Toolkit.getDefaultToolkit().beep();
                timer.stop();
                if (task.isDone())
                    System.out.println("Task completed.");
                else
                    System.out.println("Task cancelled.");
               
                isInProgress=false;
            }
        }
    }

    /**
     * Needs start to have created task and timer first. The monitor waits one second before
     * deciding whether to show itself.
     */
    public void startUpload() {

        isInProgress=true;

        progressMonitor = new ProgressMonitor(guiControl,
                                      "Uploading to SCT Database",
                                      "", 0, task.getLengthOfTask());
        progressMonitor.setProgress(0);
        progressMonitor.setMillisToDecideToPopup(ONE_SECOND);

        task.go();
        timer.start();
    }

    public boolean isBusy() {
        return isInProgress;
    }
}

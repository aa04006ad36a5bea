package guiUtilities;

//--------------------------------------------------------------------------------
/**
 * Runs a long task away from the Swing event thread: subclasses write construct(),
 * start() runs it on a thread of its own.
 */
public abstract class SwingWorker {
	//--------------------------------------------------------------------------------
	/**
	 * The long running task; runs on the worker's thread.
	 */
	public abstract Object construct();
	
	//--------------------------------------------------------------------------------
	public void start() {
		// The result of construct() is dropped and nothing runs back on the event thread, so
		// construct() must post any GUI change itself with SwingUtilities.invokeLater.
		Thread t = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}, "SwingWorker");
		t.start();
	}
}

//--------------------------------------------------------------------------------

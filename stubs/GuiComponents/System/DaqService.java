// Part of the stand-ins for the SCT DAQ archiving and analysis services (servers of the test
// stand that cannot be had here): a real work queue. Jobs handed to submit() wait in the queue
// and one worker thread takes them one at a time; busy() is the number of jobs being worked on
// (0 or 1), queueLength() the number still waiting.
package GuiComponents.System;

import java.util.Vector;

public class DaqService {

	protected DaqService(String name) {
		this.name = name;
	}

	/** Queue a job; the worker runs it when the jobs before it are done. */
	public synchronized void submit(Runnable job) {
		queue.addElement(job);
		if(worker == null) {
			worker = new Thread(new Runnable() {
					public void run() {
						work();
					}
				}, name);
			worker.setDaemon(true);
			worker.start();
		}
		notifyAll();
	}

	/** Number of jobs being worked on now. */
	public synchronized int busy() {
		return busy;
	}

	/** Number of jobs waiting in the queue. */
	public synchronized int queueLength() {
		return queue.size();
	}

	private void work() {
		while(true) {
			Runnable job;
			synchronized(this) {
				while(queue.isEmpty()) {
					try {
						wait();
					} catch(InterruptedException e) {
						return;
					}
				}
				job = (Runnable)queue.remove(0);
				busy++;
			}
			try {
				job.run();
			} catch(RuntimeException e) {
				System.err.println(name + ": job failed - " + e);
			} finally {
				synchronized(this) {
					busy--;
				}
			}
		}
	}

	private Vector queue = new Vector();
	private int busy = 0;
	private Thread worker = null;
	private final String name;
}

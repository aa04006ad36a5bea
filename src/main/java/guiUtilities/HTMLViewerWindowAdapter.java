/*
 * Runs the viewer's cleanup, which deletes its temporary files, when its window is being closed.
 */
package guiUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HTMLViewerWindowAdapter extends WindowAdapter {
	private final HTMLViewer htmlViewer;
	HTMLViewerWindowAdapter(HTMLViewer htmlViewer) {
		this.htmlViewer = htmlViewer;
	}
   public void windowClosing(WindowEvent e) {
		htmlViewer.close();
   }
}

/*
 * Builds the File, Tools and SCTDB menus, each item calling a method here or a
 * HardwareWindowOpener given this bar. The bar keeps one colour scale chooser, made on first use
 * and reused after that.
 */
package DisplayGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ZenveRio.ReportDownloader;
import guiUtilities.HTMLViewer;

/**
    The menu bar of the SctGUI main window
         
    @see gui
*/

public class GuiMenuBar2 extends JMenuBar implements displayParams {
	/**
	 * Never assigned in this class.
	 */
	JFrame				hardwareWindow = null;
	/**
	 * Package-visible so gui.displayChanged can update an open chooser.
	 */
	ColorScaleChooser	colorScaleChooser = null;
	private gui			guiControl;
	
	public GuiMenuBar2(gui guiControl) {
		this.guiControl = guiControl;
		
		JMenu fileMenu = menu("File");
		item(fileMenu, "Exit").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exit();
			}
		});
		
		JMenu toolsMenu = menu("Tools");
		item(toolsMenu, "Hardware Configuration...").addActionListener(new HardwareWindowOpener(this));
		item(toolsMenu, "Edit Colour Scale...").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editColorScale();
			}
		});
		
		JMenu sctdbMenu = menu("SCTDB");
		item(sctdbMenu, "Module Summary Report...").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				moduleReport();
			}
		});
	}
	
	private JMenu menu(String name) {
		JMenu m = new JMenu(name);
		m.setFont(menuFont);
		add(m);
		return m;
	}
	
	private JMenuItem item(JMenu m, String name) {
		JMenuItem i = new JMenuItem(name);
		i.setFont(menuFont);
		m.add(i);
		return i;
	}
	
	/** edit the colour scale of the parameter on display */
	void editColorScale() {
		if (colorScaleChooser == null) {
			colorScaleChooser = new ColorScaleChooser(guiControl, guiControl.getColorScale());
			// Placed at the right edge of the main window only when first made; later shows keep
			// wherever it was moved.
			colorScaleChooser.setLocation(guiControl.getX() + guiControl.getWidth(), guiControl.getY());
		} else {
			// Reuses the chooser with the scale of the parameter now on display.
			colorScaleChooser.showNewScale(guiControl.getColorScale());
		}
		colorScaleChooser.setVisible(true);
	}
	
	/** ask a module serial number and download its summary report from SCTDB */
	void moduleReport() {
		String serial = JOptionPane.showInputDialog(guiControl, "Module serial number",
				"Module Summary Report", JOptionPane.QUESTION_MESSAGE);
		// Cancel gives null; blank input is ignored as well.
		if (serial == null || serial.trim().equals("")) return;
		ReportDownloader rd = new ReportDownloader(HTMLViewer.MODULESUMMARY, serial.trim(), 0);
		if (rd.isOkToStart()) rd.start();
	}
	
	/** ask about the data files, then quit when confirmed */
	void exit() {
		ExitPrompt prompt = new ExitPrompt(guiControl, true);
		prompt.setLocationRelativeTo(guiControl);
		prompt.setVisible(true);
		// The JVM ends only when the prompt reports it is fine to exit; otherwise the window stays
		// open, and closing the window takes this same path.
		if (prompt.okToExit()) System.exit(0);
	}
}

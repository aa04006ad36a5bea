/*
 * Checks that the Module Summary Report menu asks for a serial number, trims the typed text and
 * shows a report titled for that module. One module item is put into the test database first.
 */
package DisplayGUI;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import ZenveRio.SctdbTestDatabase;
import guiUtilities.HTMLViewer;

class SummaryReportMenuTest extends GuiTestSupport {

	@Test
	void menuAsksSerialAndShowsModuleSummaryReport() throws Exception {
		SctdbTestDatabase.start();
		SctdbTestDatabase.run("INSERT INTO items(ser_no,ctype,locn_name) VALUES (20220040200001,'bmModule','Cambridge')");
		System.setProperty("sct.preferences.file", new File(tmp, "prefs").getPath());
		gui g = newGui();
		onDialog(w -> find(w, JOptionPane.class) != null, w -> {
			find(w, JTextField.class).setText(" 20220040200001 ");
			click(w, "OK");
		});
		edt(() -> click(g.menuBar, "Module Summary Report..."));
		String title = "Summary Report for Module 20220040200001";
		HTMLViewer v = HTMLViewer.getInstance();
		// The report appears some time after the menu call returns, so the test polls for up to
		// about 20 seconds until the viewer shows.
		for (int i = 0; i < 400 && !v.isShowing(); i++) Thread.sleep(50);
		edt(() -> assertNotNull(find(v, JLabel.class, l -> title.equals(l.getText()))));
	}
}

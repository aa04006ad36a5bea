/*
 * Drives the hardware configuration window against files written to the shared temp folder. These
 * are a configuration XML with one module, and a module directory holding two .det files and a
 * text file. System properties point the window at them. The test walks through the tree display,
 * adding a module from the New Module list, Save, the module list and power mapping views, and
 * Reload. The Save dump goes to a fixed file in the working directory, which is deleted before and
 * after.
 */
package DisplayGUI;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

class HardwareConfigurationTest extends GuiTestSupport {

	/**
	 * Builds one module element whose file attribute is /c/<sn>.det. more is inserted inside the
	 * tag, so it must start with a space.
	 */
	static String module(String sn, String more) {
		return "<module sn=\"" + sn + "\" file=\"/c/" + sn + ".det\"" + more + "/>";
	}

	static void write(File f, String modules) throws Exception {
		Files.writeString(f.toPath(), "<configuration>" + modules + "</configuration>");
	}

	/**
	 * Flattens the tree depth first into one line per node, so assertions can search the whole
	 * tree with contains.
	 */
	static String text(TreeModel m, Object node) {
		StringBuilder s = new StringBuilder(node + "\n");
		for (int i = 0; i < m.getChildCount(node); i++) s.append(text(m, m.getChild(node, i)));
		return s.toString();
	}

	static Window showing(String title) {
		for (Window w : Window.getWindows()) {
			// Only Frame and JDialog titles are read; other windows compare as "" and never match
			// a non-empty title.
			String t = w instanceof Frame ? ((Frame)w).getTitle() : w instanceof JDialog ? ((JDialog)w).getTitle() : "";
			if (w.isShowing() && title.equals(t)) return w;
		}
		return null;
	}

	@Test
	void treeSaveNewModuleViewsAndReload() throws Exception {
		File conf = new File(tmp, "config.xml"), dir = new File(tmp, "modules"), dump = new File("Dump_From_ConfigGUI.xml");
		// The crate and channel attributes are looked for later in the saved dump.
		write(conf, module("20220040200001", " crate=\"0\" channel=\"3\""));
		dir.mkdirs();
		// readme.txt must not appear: the New Module list holds only the two .det files, with
		// 20220040200007.det at index 1.
		for (String f : new String[] {"20220040200007.det", "20220040200001.det", "readme.txt"}) new File(dir, f).createNewFile();
		System.setProperty("sct.config.file", conf.getPath());
		System.setProperty("Sct.Config.Dir", dir.getPath());
		dump.delete();
		try {
			gui g = newGui();
			edt(() -> click(g.menuBar, "Hardware Configuration..."));
			JFrame hw = g.menuBar.hardwareWindow;
			assertTrue(hw.isShowing());
			JTree tree = find(hw, JTree.class);
			assertTrue(text(tree.getModel(), tree.getModel().getRoot()).contains("Module 20220040200001"));
			// New Module... lists the module configuration files; Add puts the chosen one in
			edt(() -> click(hw, "New Module..."));
			Window lister = showing("New Module");
			JList list = find(lister, JList.class);
			assertEquals(2, list.getModel().getSize());
			assertEquals("20220040200007.det", list.getModel().getElementAt(1));
			edt(() -> { list.setSelectedIndex(1); click(lister, "Add"); });
			// An empty event-thread call lets events queued by Add run before the tree is read.
			edt(() -> { });
			String t = text(tree.getModel(), tree.getModel().getRoot());
			// The new node shows the absolute path of the chosen file.
			assertTrue(t.contains("Module 20220040200007") && t.contains(new File(dir, "20220040200007.det").getAbsolutePath()), t);
			// Save dumps the configuration held now
			edt(() -> click(hw, "Save"));
			String saved = Files.readString(dump.toPath());
			assertTrue(saved.contains("sn=\"20220040200007\"") && saved.contains("channel=\"3\""), saved);
			// Module List and Power Mappings open their views of the configuration
			edt(() -> { click(hw, "Module List"); click(hw, "Power Mappings"); });
			// Two rows: the module from the file and the one just added.
			assertEquals(2, find(showing("Module list"), JTable.class).getRowCount());
			assertNotNull(find(showing("Power Mappings"), JTable.class));
			// Reload reads the configuration file again
			write(conf, module("20220040200009", ""));
			edt(() -> click(hw, "Reload"));
			edt(() -> { });
			t = text(tree.getModel(), tree.getModel().getRoot());
			assertTrue(t.contains("Module 20220040200009") && !t.contains("Module 20220040200007"), t);
		} finally {
			// The dump lies in the working directory, outside tmp, so it is removed here even when
			// an assertion fails.
			dump.delete();
			System.clearProperty("sct.config.file");
		}
	}
}

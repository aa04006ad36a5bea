/*
 * Drives the HTMLViewer singleton and the windows its hyperlinks open, against the test database
 * and a local HTTP server that serves a summary page, a PNG and a PostScript file. Clicks are
 * synthetic hyperlink events sent on the event thread. After each one, settle joins threads named
 * SCTDB_DOWNLOAD and then drains the event queue, so assertions see finished windows. links()
 * re-parses the HTML file the viewer currently shows to recover its hrefs. The viewer keeps its
 * history across tests, so tests read only the entries they add themselves.
 */
package guiUtilities;

import static ZenveRio.SctdbTestDatabase.run;
import static org.junit.jupiter.api.Assertions.*;

import ZenveRio.*;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;
import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The report viewer, the windows its links open, PostScript plots. */
class ReportWindowsTest {
	static final String M = "20220040200123", H = "20220380200123", SB = "20220110200123", S = "20220130200456",
		E = "20220120300456";
	/**
	 * One server for the whole class, started in serve and stopped in stop.
	 */
	static HttpServer web;
	static String url;
	static byte[] png;
	/**
	 * Static so the temporary directory is shared by every test in the class.
	 */
	@TempDir
	static Path dir;
	HTMLViewer v = HTMLViewer.getInstance();

	@BeforeAll
	static void serve() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A blank 40x30 image, served over HTTP and also stored as an inspection image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", b);
		png = b.toByteArray();
		Map<String, byte[]> pages = Map.of("/summary.html", "<html><body>Summary page of the module</body></html>".getBytes(),
			"/pic.png", png, "/plots/rc105.ps", "%!PS-Adobe-3.0 plot of 105".getBytes());
		// Port 0 lets the system pick a free port; url records the actual one.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", x -> {
			byte[] p = pages.get(x.getRequestURI().getPath());
			// For an unknown path, a length of -1 sends a 404 with no body.
			x.sendResponseHeaders(p == null ? 404 : 200, p == null ? -1 : p.length);
			if (p != null) x.getResponseBody().write(p);
			x.close();
		});
		web.start();
		url = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		web.stop(0);
	}

	@BeforeEach
	void setUp() throws Exception {
		SctdbTestDatabase.start();
		System.setProperty("sct.preferences.file", dir.resolve("prefs").toString());
		// Preference 5 is set to the down directory, which the viewer's files are expected to live
		// under.
		Preferences.PreferencesInterface.getInstance().setPreference(5, dir.resolve("down").toString());
	}

	static void waitFor(String what, BooleanSupplier c) throws Exception {
		// Polls every 50 ms and fails after 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
	}

	static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<>(c);
		// invokeAndWait blocks until the task has run on the event thread; get then returns its
		// result or rethrows its failure wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	/** Waits for the SCTDB downloads the links started, then for the windows they update. */
	static void settle() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("SCTDB_DOWNLOAD")) t.join();
		// An empty task run last waits until every event queued by the downloads has been
		// processed.
		edt(() -> null);
	}

	void click(String href) throws Exception {
		edt(() -> {
			// The URL is null and the href travels as the event description, as it would for a
			// relative link.
			v.hyperlinkUpdate(new HyperlinkEvent(v.editorPane, HyperlinkEvent.EventType.ACTIVATED, null, href));
			return null;
		});
		settle();
	}

	String shown() {
		try {
			// Reads title and text on the event thread, joined by |, for example Caption
			// One|Report One.
			return edt(() -> v.title.getText() + "|" + v.editorPane.getDocument().getText(0, v.editorPane.getDocument().getLength()).trim());
		} catch (Exception e) {
			// Any failure yields an empty string, so waitFor just keeps polling.
			return "";
		}
	}

	/** The links of the page the viewer shows, once it shows text. */
	List<String> links(String text) throws Exception {
		// Strips the title before the first | so only the page body is matched.
		waitFor(text, () -> shown().replaceAll("^[^|]*\\|", "").contains(text));
		HTMLEditorKit kit = new HTMLEditorKit();
		HTMLDocument d = (HTMLDocument) kit.createDefaultDocument();
		String f = edt(() -> (String) v.htmlFileList.elementAt(v.htmlIndex));
		// Remote pages are opened by URL; local entries are file paths and need a file: prefix.
		kit.read(new InputStreamReader(new java.net.URL(f.startsWith("http") ? f : "file:" + f).openStream()), d, 0);
		List<String> l = new ArrayList<>();
		for (HTMLDocument.Iterator i = d.getIterator(HTML.Tag.A); i.isValid(); i.next())
			l.add((String) i.getAttributes().getAttribute(HTML.Attribute.HREF));
		return l;
	}

	static String link(List<String> links, String prefix) {
		// Returns the first href starting with the prefix, or fails and lists all links.
		return links.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(prefix + " in " + links));
	}

	static <W extends Window> W window(Class<W> c) throws Exception {
		return c.cast(showing(c.getSimpleName(), c::isInstance));
	}

	static Window showing(String what, java.util.function.Predicate<Window> p) throws Exception {
		waitFor(what, () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && p.test(w)));
		// Returns the first showing match; the waitFor above guarantees there is one.
		return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && p.test(w)).findFirst().get();
	}

	static <C> List<C> find(Component c, Class<C> k) {
		List<C> l = new ArrayList<>();
		if (k.isInstance(c)) l.add(k.cast(c));
		// Walks the whole component tree, depth first.
		if (c instanceof Container) for (Component d : ((Container) c).getComponents()) l.addAll(find(d, k));
		return l;
	}

	static JButton button(Component c, String text) {
		return find(c, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	static String hex(byte[] b) {
		// A PostgreSQL decode(...,'hex') expression, so binary data can be written inside a plain
		// SQL statement.
		return "decode('" + HexFormat.of().formatHex(b) + "','hex')";
	}

	static void test(int no, String sn, String name, String date) throws Exception {
		run("INSERT INTO tests(test_no,ser_no,test_name,test_date,locn_name,run_no,pass,problem) VALUES (" + no + "," + sn + ",'" + name
			+ "','" + date + "','RAL','1','YES','NO')");
	}

	String tabs(JTabbedPane p) throws Exception {
		return edt(() -> {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < p.getTabCount(); i++)
				s.append(p.getTitleAt(i)).append('=').append(((JTextArea) ((JScrollPane) p.getComponentAt(i)).getViewport().getView()).getText()).append(';');
			return s.toString();
		});
	}

	@Test
	void viewerMovesBetweenReportsAndDeletesItsFilesOnClose() throws Exception {
		// The singleton already holds entries from earlier tests, so the new ones start at n0.
		int n0 = v.htmlFileList.size();
		for (String r : new String[] {"One", "Two", "Three"}) {
			v.show("<html><body>Report " + r + "</body></html>", "Caption " + r);
			waitFor(r, () -> shown().equals("Caption " + r + "|Report " + r));
		}
		List<String> files = new ArrayList<>(v.htmlFileList.subList(n0, n0 + 3));
		for (String f : files)
			assertTrue(Files.exists(Paths.get(f)) && f.startsWith(dir.resolve("down").toString()), f);
		// At the newest report there is nothing to go forward to.
		assertFalse(v.forwardButton.isEnabled());
		edt(() -> { v.backButton.doClick(); return null; });
		waitFor("back", () -> shown().equals("Caption Two|Report Two"));
		edt(() -> { v.backButton.doClick(); return null; });
		waitFor("back", () -> shown().equals("Caption One|Report One"));
		edt(() -> { v.forwardButton.doClick(); return null; });
		waitFor("forward", () -> shown().equals("Caption Two|Report Two"));
		assertTrue(v.backButton.isEnabled() && v.forwardButton.isEnabled());
		edt(() -> {
			for (Component c : v.captionMenu.getMenuComponents())
				if (((JMenuItem) c).getText().equals("Caption Three")) ((JMenuItem) c).doClick();
			return null;
		});
		waitFor("menu", () -> shown().equals("Caption Three|Report Three"));
		assertFalse(v.forwardButton.isEnabled());
		edt(() -> { v.refreshButton.doClick(); return null; });
		// Refresh writes the current report to a new file and deletes the old one.
		String renamed = (String) v.htmlFileList.lastElement();
		assertNotEquals(files.get(2), renamed);
		assertFalse(Files.exists(Paths.get(files.get(2))));
		files.set(2, renamed);
		waitFor("refresh", () -> shown().equals("Caption Three|Report Three"));
		// Closing the window deletes every file in its history, including the renamed one.
		edt(() -> { v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING)); return null; });
		for (String f : files)
			assertFalse(Files.exists(Paths.get(f)), f);
	}

	@Test
	void twoReportsShownBeforeTheEventThreadRunsAreBothKept() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks the event thread so both show calls happen before it can process either.
		SwingUtilities.invokeLater(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		v.show("<html><body>Report A</body></html>", "Caption A");
		v.show("<html><body>Report B</body></html>", "Caption B");
		hold.countDown();
		waitFor("B", () -> shown().equals("Caption B|Report B"));
		int n = edt(() -> v.captionList.size());
		// Both reports are kept, in order, rather than the second replacing the first.
		assertEquals(List.of("Caption A", "Caption B"), v.captionList.subList(n - 2, n));
		assertTrue(Files.readString(Paths.get((String) v.htmlFileList.elementAt(n - 2))).contains("Report A"));
	}

	@Test
	void moduleReportLinksOpenTheirWindows() throws Exception {
		run("INSERT INTO items(ser_no,ctype,locn_name) VALUES (" + M + ",'bmModule','RAL'),(" + H + ",'bmHASIC','RAL'),(" + SB
				+ ",'bmSB','RAL'),(" + S + ",'bmSiDetectorOut','RAL'),(" + E + ",'fmModuleOuter','RAL')",
			"INSERT INTO assm_items(assm_ser_no,ser_no,ctype,posn) VALUES (" + M + "," + H + ",'bmHASIC',1),(" + M + "," + SB + ",'bmSB',2),("
				+ SB + "," + S + ",'bmSiDetectorOut',1)",
			"INSERT INTO test_rawdata VALUES (101,'moduledatasheet.txt',convert_to('Module data sheet of " + M + "','UTF8'))",
			"INSERT INTO test_images VALUES (104,'Front view','front.png'," + hex(png) + ")",
			"INSERT INTO sct_tstdcsinfo(test_no,t0,t1) VALUES (105,25,128)",
			"INSERT INTO web_links VALUES (105,'Summary','" + url + "/summary.html'),(105,'Picture','" + url + "/pic.png')",
			"INSERT INTO tstmodxy VALUES (201,0.012,-0.004,0.2)", "INSERT INTO tstmodz VALUES (202,0.81,0.05,0.3)");
		test(101, M, "bmMOD_RData", "2005-02-01 10:00:00");
		test(102, M, "bmModXY", "2005-02-02 10:00:00");
		test(103, M, "bmModZ", "2005-02-02 11:00:00");
		test(104, M, "Visual_Inspection", "2005-02-03 10:00:00");
		test(105, M, "HybRC", "2005-03-01 00:00:00");
		test(201, E, "fmModXY", "2005-04-01 10:00:00");
		test(202, E, "fmModZ", "2005-04-01 11:00:00");
		String[] xy = barrelMetrologyData.xyMetrologyParameters, z = barrelMetrologyData.zBarrelDBParameters;
		StringBuilder xv = new StringBuilder(), zv = new StringBuilder();
		// Offsets divided by conversions give the stored XY values. The last two parameter names
		// take the sensor-baseboard and hybrid serials.
		for (int j = 0; j < xy.length - 2; j++) xv.append(',').append(barrelMetrologyData.XYOffsets[j] / barrelMetrologyData.XYConversions[j]);
		for (int j = 0; j < z.length - 2; j++) zv.append(',').append(barrelMetrologyData.ZDesignValues[j]);
		run("INSERT INTO sct_tstbmsurveyxy(test_no,event," + String.join(",", xy) + ") VALUES (102,'MOD'" + xv + "," + SB + "," + H + ")",
			"INSERT INTO sct_tstbmsurveyz(test_no,event," + String.join(",", z) + ") VALUES (103,'MOD'" + zv + "," + SB + "," + H + ")");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zo = new ZipOutputStream(zip)) {
			for (String f : new String[] {"strun105.txt", "rc105.dat"}) {
				zo.putNextEntry(new ZipEntry(f));
				zo.write(("contents of " + f).getBytes());
			}
		}
		run("INSERT INTO test_rawdata VALUES (105,'rc105.zip'," + hex(zip.toByteArray()) + ")");

		// Downloads and shows the report for M, then waits for it.
		new ReportDownloader(9, M, 0).start();
		settle();
		List<String> report = links("Module Summary Report for " + M);
		RawDataViewer raw = RawDataViewer.getInstance();
		click(link(report, "Type0&ref="));
		// The module datasheet opens as one raw-data tab named after its file.
		assertEquals("moduledatasheet.txt=Module data sheet of " + M + ";", tabs(raw.tabbedPane));
		assertTrue(raw.isShowing() && raw.title.getText().contains(M));
		SpreadsheetViewer sheet = SpreadsheetViewer.getInstance();
		click(link(report, "Type2&ref="));
		assertTrue(sheet.isShowing() && sheet.title.getText().startsWith("XY metrology data for " + M), sheet.title.getText());
		assertEquals(xy.length - 2, sheet.tableModel.getRowCount());
		// The first XY row is expected to be graded GOOD in column 8.
		assertEquals(List.of(xy[0], "GOOD"), List.of(sheet.table.getValueAt(0, 0), sheet.table.getValueAt(0, 8)));
		click(link(report, "Type3&ref="));
		assertTrue(sheet.title.getText().startsWith("Z metrology data for " + M), sheet.title.getText());
		assertEquals(z.length - 2, sheet.tableModel.getRowCount());
		click(link(report, "Type10&ref="));
		ImageViewer images = window(ImageViewer.class);
		// The image viewer fills its tabs after it appears, so the test waits for the tab.
		waitFor("images", () -> images.tabbedPane.getTabCount() == 1);
		assertEquals("Front view", images.tabbedPane.getTitleAt(0));
		assertTrue(images.title.getText().startsWith("Visual Inspection of " + M), images.title.getText());
		images.dispose();
		click(link(report, "Type4&ref=" + S));
		links("Test Report for Sensor(s) " + S);
		// Goes back to the module report to reach its SCTDAQ link.
		edt(() -> { v.backButton.doClick(); return null; });
		click(link(links("Module Summary Report for " + M), "Type8&ref=" + M + "__"));
		List<String> daq = links("SCTDAQ Tests of " + M);
		click(link(daq, "Type7&ref=105"));
		// The zipped raw data opens as one tab per entry, in zip order.
		assertEquals("strun105.txt=contents of strun105.txt;rc105.dat=contents of rc105.dat;", tabs(raw.tabbedPane));
		click(link(daq, url + "/summary.html"));
		links("Summary page of the module");
		click(link(daq, url + "/pic.png"));
		// A PNG link is shown in the viewer as an HTML page around an img tag.
		waitFor("picture", () -> shown().startsWith(url + "/pic.png|") && v.htmlString.contains("<img src=" + url + "/pic.png"));
		click(link(daq, "Type5&ref=105__7"));
		links("ResponseCurve test of " + M);

		new ReportDownloader(9, E, 0).start();
		settle();
		report = links("Module Summary Report for " + E);
		// End-cap metrology links carry the test number, and their sheets list named quantities
		// with values.
		click(link(report, "Type2&ref=201"));
		assertTrue(sheet.title.getText().startsWith("XY metrology data for " + E), sheet.title.getText());
		assertEquals(List.of("X_OFFSET", "0.012"), List.of(sheet.table.getValueAt(0, 0), sheet.table.getValueAt(0, 1)));
		click(link(report, "Type3&ref=202"));
		assertEquals(List.of("Z_MEAN", "0.81"), List.of(sheet.table.getValueAt(0, 0), sheet.table.getValueAt(0, 1)));
	}

	@Test
	void postScriptPlotIsDownloadedAndShownInTheViewerThePreferenceNames() throws Exception {
		Path viewed = dir.resolve("viewed"), viewer = dir.resolve("viewer.sh"), ps = dir.resolve("down/rc105.ps");
		// The script writes the path it was given into viewed, so the test can see what the viewer
		// opened.
		Files.writeString(viewer, "#!/bin/sh\necho \"$1\" > " + viewed + "\n");
		viewer.toFile().setExecutable(true);
		// First the preference dialog is cancelled, then it is answered with the script. Each
		// round must still download the file.
		for (String answer : new String[] {null, viewer.toString()}) {
			edt(() -> {
				v.hyperlinkUpdate(new HyperlinkEvent(v.editorPane, HyperlinkEvent.EventType.ACTIVATED, null, "Type6&ref=" + url + "/plots/rc105.ps"));
				return null;
			});
			Preferences.Preference p = window(Preferences.Preference.class);
			edt(() -> {
				if (answer != null) find(p, JTextField.class).get(0).setText(answer);
				button(p, answer == null ? "Cancel" : "OK").doClick();
				return null;
			});
			settle();
			assertEquals("%!PS-Adobe-3.0 plot of 105", Files.readString(ps));
			// Deleting the file ensures the second round downloads it again.
			Files.delete(ps);
		}
		waitFor("viewer", () -> Files.exists(viewed));
		// Only the round that named a viewer ran it, on the downloaded path.
		assertEquals(ps + "\n", Files.readString(viewed));
		// The chosen viewer is saved as preference 4.
		assertEquals(viewer.toString(), Preferences.PreferencesInterface.getInstance().getPreference(4));
	}
}

/*
 * Tests the sign-off upload step and the upload progress monitor by driving their Swing windows
 * from the test thread. The first test runs writeUploadFiles on its own thread, answers its
 * initials prompt, and checks the files it leaves in the upload directory. The other tests give
 * UploadProgressMonitor a shell script as the uploader command and read the progress bar and the
 * closing message from its output.
 */
package guiUtilities;

import static ZenveRio.SctdbTestDatabase.run;
import static guiUtilities.ReportWindowsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import Preferences.PreferencesInterface;
import ZenveRio.*;
import java.awt.Window;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.FutureTask;
import javax.swing.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Sign-off upload files, uploads with progress. */
class UploadsTest {
	static final String M = "20220040200123";
	@TempDir
	Path dir;

	@Test
	void signoffUploadFilesAskTheInitialsThenGoToTheUploadDirectory() throws Exception {
		SctdbTestDatabase.start();
		System.setProperty("sct.preferences.file", dir.resolve("prefs").toString());
		Path up = dir.resolve("up");
		PreferencesInterface.getInstance().setPreference(3, up.toString());
		// AB and CD work at RAL and EF at QMUL, so the prompt for location RAL should offer only
		// AB and CD.
		run("INSERT INTO persons VALUES ('AB','RAL'),('CD','RAL'),('EF','QMUL')");
		SignoffDataInterface s = new SignoffDataInterface(M, "FINALSIGNOFF");
		s.setParameter("RAL", ModuleSignoffData.CATEGORY, "PASS");
		// The null pass cancels the prompt; the "CD" pass completes the upload.
		for (String initials : new String[] {null, "CD"}) {
			// writeUploadFiles waits on the prompt, so it runs on its own thread while this thread
			// answers it.
			FutureTask<String> f = new FutureTask<>(() -> s.writeUploadFiles(M, "RAL"));
			new Thread(f).start();
			userPrompt p = window(userPrompt.class);
			assertEquals(List.of("AB", "CD"), p.choices);
			if (initials == null) {
				edt(() -> { button(p, "Cancel").doClick(); return null; });
				assertNull(f.get());
				// A cancelled prompt returns null and leaves no file in the upload directory.
				assertFalse(Files.exists(up) && Files.list(up).findAny().isPresent());
				continue;
			}
			// EF belongs to another location, so OK must leave the prompt open with a message
			// naming EF.
			edt(() -> { p.choiceBox.getEditor().setItem("EF"); button(p, "OK").doClick(); return null; });
			assertTrue(p.isShowing() && p.messageLabel.getText().contains("EF"));
			edt(() -> { p.choiceBox.getEditor().setItem(initials); button(p, "OK").doClick(); return null; });
			Path upl = Paths.get(f.get());
			assertEquals(up.resolve(M + "_FINALSIGNOFF.upl"), upl);
			List<String> lines = Files.readAllLines(upl);
			assertEquals(List.of("SERIAL NUMBER : " + M, "TEST MADE BY : CD", "LOCATION NAME : RAL", "Run number : FINALSIGNOFF",
				"TEST DATE : " + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))), lines.subList(1, 6));
			Path data = Paths.get(lines.get(10).substring("FILENAME : ".length()));
			assertEquals(up, data.getParent());
			assertEquals("%CATEGORY\nPASS\n", Files.readString(data));
			// Only the .upl file and its data file are there, because the cancelled pass wrote
			// nothing.
			assertEquals(2, Files.list(up).count());
		}
	}

	/** The message UploaderTask shows at the end, closed. */
	static String endMessage() throws Exception {
		// The end message is the window with an option pane and no progress bar, which tells it
		// apart from the progress window.
		Window w = showing("end message", x -> !find(x, JOptionPane.class).isEmpty() && find(x, JProgressBar.class).isEmpty());
		return edt(() -> {
			String m = (String) find(w, JOptionPane.class).get(0).getMessage();
			button(w, "OK").doClick();
			return m;
		});
	}

	@Test
	void uploadProgressAdvancesOnCommittedAndAssembledItemsAndCancelStopsTheUploader() throws Exception {
		Path script = dir.resolve("uploader.sh"), beat = dir.resolve("beat");
		// The bar should step to 1 on the commit line and to 2 on the assembled line; the ERROR
		// line should bring the FAILED note.
		Files.writeString(script, "echo Uploader started\nsleep 1.5\necho Uploading " + M + "\necho DB transaction commited.\nsleep 1.5\n"
			+ "echo ERROR upload of 20220040200124 failed\necho Item assembled 20220040200125\nsleep 2\n");
		UploadProgressMonitor m = new UploadProgressMonitor(null);
		m.start(3, "sh " + script, false);
		assertTrue(m.isBusy());
		Set<Integer> seen = new TreeSet<>();
		Window progress = showing("progress", w -> !find(w, JProgressBar.class).isEmpty());
		JProgressBar bar = find(progress, JProgressBar.class).get(0);
		// The bar is sampled every 50 ms until the progress window closes, collecting each value
		// it showed.
		while (progress.isShowing()) {
			seen.add(edt(bar::getValue));
			Thread.sleep(50);
		}
		assertEquals(Set.of(0, 1, 2), seen);
		String end = endMessage();
		assertTrue(end.startsWith("Uploader Task Completed.\nYou had uploaded 2 tests out of 3\nOne or more uploads FAILED."), end);
		waitFor("idle", () -> !m.isBusy());

		// The loop ignores SIGPIPE and appends to beat forever, so it stops only if Cancel ends
		// the process.
		Files.writeString(script, "trap '' PIPE; while true; do echo DB transaction commited.; echo x >> " + beat + "; sleep 0.2; done\n");
		m.start(1000, "exec sh " + script, false);
		progress = showing("progress", w -> !find(w, JProgressBar.class).isEmpty());
		Window p = progress;
		edt(() -> { button(p, "Cancel").doClick(); return null; });
		end = endMessage();
		assertTrue(end.startsWith("Uploader Task Cancelled!\nYou had uploaded "), end);
		// If beat stops growing for a second after Cancel, the uploader process is gone.
		long size = Files.size(beat);
		Thread.sleep(1000);
		assertEquals(size, Files.size(beat));
	}

	@Test
	void uploaderWritingMuchToItsErrorStreamStillFinishes() throws Exception {
		Path script = dir.resolve("uploader.sh");
		// 70000 bytes on stderr exceed a 64 KiB pipe buffer, so the uploader would block unless
		// the monitor reads its error stream.
		Files.writeString(script, "echo Uploader started\nprintf %070000d 0 >&2\necho DB transaction commited.\n");
		UploadProgressMonitor m = new UploadProgressMonitor(null);
		m.start(1, "sh " + script, false);
		assertEquals("Uploader Task Completed.\nYou had uploaded 1 tests out of 1", endMessage());
		waitFor("idle", () -> !m.isBusy());
	}
}

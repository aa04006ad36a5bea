/*
 * Checks how the exit prompt handles run files in a scratch directory named by a system property.
 * Before each test, five empty files are made: three carry run numbers, and one odd name and a
 * text file are not runs. left() lists what remains as one sorted string, so the effect of a
 * deletion can be compared directly. Each test registers its answer through onDialog before
 * opening the prompt on the event thread, then calls okToExit() and inspects the directory.
 */
package DisplayGUI;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import AnalysisServiceI.AnalysisServiceInterface;
import ArchivingServiceI.ArchivingServiceInterface;
import GuiComponents.System.SystemInterface;

class ExitPromptTest extends GuiTestSupport {
	/**
	 * Three names carry run numbers 7 and 12; the prompt is expected to list two rows for them.
	 */
	static final String R7 = "SctData::RawScanResult.7.1.20220040200001", F7 = "SctData::FitScanResult.7.2.20220040200001",
		R12 = "SctData::RawScanResult.12.1.SCTTestAPI_PseudoModule", ODD = "SctData::Odd", NOTES = "notes.txt";
	File scratch;

	@BeforeEach
	void files() throws Exception {
		// nanoTime gives each test its own directory under the shared temp folder, so deletions in
		// one test do not change another's starting set.
		scratch = new File(tmp, "scratch" + System.nanoTime());
		scratch.mkdirs();
		for (String f : new String[] {R7, F7, R12, ODD, NOTES}) new File(scratch, f).createNewFile();
		System.setProperty("Sct.Scratch.Dir", scratch.getPath());
	}

	/**
	 * Sorted so the same set of files always gives the same string, whatever order File.list
	 * returns.
	 */
	String left() {
		String[] s = scratch.list();
		Arrays.sort(s);
		return String.join(" ", s);
	}

	/** show the prompt as File > Exit does, answer it, return it */
	ExitPrompt prompt(Consumer<Window> answer) throws Exception {
		// The answer must be registered first, because setVisible on a modal dialog does not
		// return until the dialog closes.
		onDialog(w -> w instanceof ExitPrompt, answer);
		ExitPrompt[] p = new ExitPrompt[1];
		edt(() -> { p[0] = new ExitPrompt(null, true); p[0].setVisible(true); });
		return p[0];
	}

	@Test
	void runsListedCancelKeepsAllOkDeletesAll() throws Exception {
		gui g = newGui();
		String all = left();
		int[] shown = new int[1];
		onDialog(w -> w instanceof ExitPrompt, w -> {
			JTable t = find(w, JTable.class);
			assertEquals(2, t.getRowCount());	// SctData::Odd is no run
			// Row 0 is run 7 and row 1 is run 12; the two run 7 files give one row.
			assertEquals("7 2 12 1", t.getValueAt(0, 0) + " " + t.getValueAt(0, 1) + " " + t.getValueAt(1, 0) + " " + t.getValueAt(1, 1));
			shown[0]++;
			click(w, "Cancel");
		});
		edt(() -> click(g.menuBar, "Exit"));
		assertEquals(1, shown[0]);
		assertEquals(all, left());
		// Cancel keeps the main window open as well as the files.
		assertTrue(g.isDisplayable());
		// closing the main window asks the same
		onDialog(w -> w instanceof ExitPrompt, w -> { shown[0]++; click(w, "Cancel"); });
		edt(() -> g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING)));
		assertEquals(2, shown[0]);
		assertEquals(all, left());
		// OK with "Delete all Runs" (the default)
		ExitPrompt p = prompt(w -> click(w, "Ok"));
		// Just after the dialog closes nothing is gone yet; files are removed only when okToExit()
		// is called, and then only notes.txt remains.
		assertEquals(all, left());	// deleted only when exit is confirmed
		assertTrue(p.okToExit());
		assertEquals(NOTES, left());
	}

	@Test
	void deletesOnlySelectedRuns() throws Exception {
		ExitPrompt none = prompt(w -> { click(w, "Delete Selected Runs"); click(w, "Ok"); });
		assertTrue(none.okToExit());
		// Choosing Delete Selected Runs with no row selected deletes nothing.
		assertEquals(5, scratch.list().length);	// no run selected: nothing deleted
		ExitPrompt p = prompt(w -> {
			find(w, JTable.class).setRowSelectionInterval(1, 1);	// run 12
			click(w, "Delete Selected Runs");
			assertFalse(button(w, "Delete all Runs").isSelected());
			click(w, "Ok");
		});
		assertTrue(p.okToExit());
		// Only run 12's file is gone; run 7's files, the odd name and the notes stay.
		assertEquals(String.join(" ", F7, ODD, R7, NOTES), left());
	}

	@Test
	void noDeletionWhileArchivingOrAnalysisBusy() throws Exception {
		// Both services come from the shared system singleton, so jobs submitted here are the ones
		// the prompt sees.
		ArchivingServiceInterface arch = SystemInterface.getInstance().getArchivingService();
		AnalysisServiceInterface ana = SystemInterface.getInstance().getAnalysisService();
		CountDownLatch release = new CountDownLatch(1);
		// The job waits on the latch, keeping the service busy until the test releases it.
		Runnable job = () -> { try { release.await(); } catch (InterruptedException e) { } };
		try {
			arch.submit(job);
			while (arch.busy() == 0) Thread.sleep(10);
			answerDisabledAndOk();
			release.countDown();
			while (arch.busy() > 0) Thread.sleep(10);
			CountDownLatch release2 = new CountDownLatch(1);
			ana.submit(() -> { try { release2.await(); } catch (InterruptedException e) { } });
			// With the first analysis job blocked, this one stays queued, so the prompt is shown
			// with both a running and a queued job.
			ana.submit(() -> { });	// waits in the queue
			answerDisabledAndOk();
			release2.countDown();
			while (ana.busy() + ana.queueLength() > 0) Thread.sleep(10);
		} finally {
			// Released again in finally so a failed assertion does not leave the archiving job
			// blocked; a second countDown has no effect.
			release.countDown();
		}
		// Every OK in this test was given with deletion disabled, so all five files remain.
		assertEquals(5, scratch.list().length);
	}

	void answerDisabledAndOk() throws Exception {
		ExitPrompt p = prompt(w -> {
			assertFalse(button(w, "Delete all Runs").isEnabled() || button(w, "Delete all Runs").isSelected());
			assertFalse(button(w, "Delete Selected Runs").isEnabled());
			click(w, "Ok");
		});
		assertTrue(p.okToExit());
	}
}

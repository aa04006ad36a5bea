/*
 * Sets preference 5 through the Preference dialog and checks that it survives a reload from the
 * file named by sct.preferences.file, while preference 4 stays undefined.
 */
package Preferences;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A preference set in the Preference dialog is read back after a restart. */
class PreferenceTest {
	@TempDir
	Path dir;

	@Test
	void preferenceSetInTheDialogIsReadBackAfterARestart() throws Exception {
		System.setProperty("sct.preferences.file", dir.resolve("prefs").toString());
		assertEquals("Not defined", PreferencesInterface.getInstance().getPreference(4));
		// The dialog is built on a plain thread because its constructor does not return while it
		// is shown; the loop polls Window.getWindows() for it.
		Thread t = new Thread(() -> new Preference(null, 5));
		t.start();
		Preference p = null;
		for (int i = 0; i < 400 && p == null; i++, Thread.sleep(50))
			p = (Preference) Arrays.stream(Window.getWindows()).filter(w -> w instanceof Preference && w.isShowing()).findFirst().orElse(null);
		assertNotNull(p, "Preference dialog");
		Preference d = p;
		SwingUtilities.invokeAndWait(() -> {
			d.valueField.setText(dir.resolve("reports").toString());
			d.okButton.doClick();
		});
		t.join(10000);
		assertFalse(t.isAlive());
		// restart: the class forgets its instance and reads the file again, as a new SctGUI does
		java.lang.reflect.Field f = PreferencesInterface.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		PreferencesInterface again = PreferencesInterface.getInstance();
		assertEquals(dir.resolve("reports").toString(), again.getPreference(5));
		// Setting this preference also created the named directory.
		assertTrue(dir.resolve("reports").toFile().isDirectory());
		assertEquals("Not defined", again.getPreference(4));
	}
}

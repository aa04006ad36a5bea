package DisplayGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Timeout;

/** Swing helpers of the DisplayGUI tests: run on the EDT, find components, answer modal dialogs. */
@Timeout(60)
abstract class GuiTestSupport {
	static File tmp;
	static {
		try {
			// Done once per JVM, before any test builds a gui, so colour scales are written to the
			// temporary directory.
			tmp = Files.createTempDirectory("maingui").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("sct.colorscale.file", new File(tmp, "scales").getPath());
	}

	interface Action { void run() throws Exception; }

	/** Runs a on the EDT and waits (a modal dialog it opens must be answered by onDialog). */
	static void edt(Action a) throws Exception {
		// The exception is caught on the event thread and rethrown here with its own type, since
		// invokeAndWait would wrap it.
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> { try { a.run(); } catch (Exception e) { ex[0] = e; } });
		if (ex[0] != null) throw ex[0];
		// A failure inside an onDialog action is reported at the next edt call.
		if (dialogError != null) throw new AssertionError("in dialog", dialogError);
	}

	static volatile Throwable dialogError;

	/** Once a dialog matching which shows, runs act on it on the EDT. */
	static void onDialog(Predicate<Window> which, Consumer<Window> act) {
		Thread t = new Thread(() -> {
			// Polls 400 × 25 ms, about 10 s, then gives up silently; the blocked edt call is then
			// ended only by the 60 s timeout.
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && which.test(w)) {
						// Runs while the opening call blocks, because a showing modal dialog keeps
						// handling the event queue.
						SwingUtilities.invokeLater(() -> {
							try {
								act.accept(w);
							} catch (Throwable e) {
								dialogError = e;
								// Disposing the dialog lets the blocked call return so that the
								// error can be raised.
								w.dispose();
							}
						});
						// Only the first matching dialog is handled; each further showing needs
						// another onDialog.
						return;
					}
				}
				try { Thread.sleep(25); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static <T extends Component> T find(Component c, Class<T> cls, Predicate<T> p) {
		// Depth first: a matching parent is returned before any of its children.
		if (cls.isInstance(c) && p.test(cls.cast(c))) return cls.cast(c);
		// A JMenu's items live in its popup, so they come from getMenuComponents(), not
		// getComponents().
		Component[] kids = c instanceof JMenu ? ((JMenu)c).getMenuComponents()
				: c instanceof Container ? ((Container)c).getComponents() : new Component[0];
		for (Component k : kids) {
			T t = find(k, cls, p);
			if (t != null) return t;
		}
		return null;
	}

	static <T extends Component> T find(Component c, Class<T> cls) {
		return find(c, cls, x -> true);
	}

	/** the button or menu item with this text */
	static AbstractButton button(Component c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** the showing menu item with this text, in any window (popup menus too) */
	static JMenuItem menuItem(String text) {
		for (Window w : Window.getWindows()) {
			// Only showing windows are searched, so items of popups already closed are not found.
			JMenuItem i = w.isShowing() ? find(w, JMenuItem.class, m -> text.equals(m.getText())) : null;
			if (i != null) return i;
		}
		return null;
	}

	static void click(Component c, String text) {
		// Throws NullPointerException if no button has this text.
		button(c, text).doClick();
	}

	static gui newGui() throws Exception {
		gui[] g = new gui[1];
		edt(() -> { g[0] = new gui(); g[0].setVisible(true); });
		return g[0];
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Cleared first so an error from this test does not fail the next one.
		dialogError = null;
		edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}
}

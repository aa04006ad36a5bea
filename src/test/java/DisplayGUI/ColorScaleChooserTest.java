package DisplayGUI;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Drives the colour scale editor through the main window, as a user would.
 */
class ColorScaleChooserTest extends GuiTestSupport {
	gui g;
	ColorScaleChooser ch;
	JTable table;

	/** choose display status and parameter in the main window; the editor (Tools > Edit Colour Scale...) follows */
	void edit(int status, int param) throws Exception {
		// One gui per test; later calls only change the selection, and the menu is clicked only
		// while no chooser exists, since the open chooser follows the selected status and
		// parameter.
		if (g == null) g = newGui();
		edt(() -> {
			find(g.displayStatus, JComboBox.class).setSelectedIndex(status);
			find(g.selectorPane, JComboBox.class).setSelectedIndex(param);
			if (g.menuBar.colorScaleChooser == null) click(g.menuBar, "Edit Colour Scale...");
		});
		ch = g.menuBar.colorScaleChooser;
		table = find(ch, JTable.class);
	}

	/**
	 * Posts a click 5 pixels inside column 0 of the row; button 1 for BUTTON1_MASK, otherwise
	 * button 3, which opens the table's popup menu.
	 */
	void mouse(int row, int mask) throws Exception {
		Rectangle r = table.getCellRect(row, 0, true);
		edt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, mask,
				r.x + 5, r.y + 5, 1, false, mask == InputEvent.BUTTON1_MASK ? 1 : 3)));
	}

	/** answer the point editor: value and label (null: leave, must be disabled), colour */
	void answer(String value, String label, Color c) {
		// Must be called before the action that opens the point editor, because that action's edt
		// call does not return while the modal editor shows.
		onDialog(w -> w instanceof ScalePointEditor, w -> {
			// The value field is the first text field found, the label field the next one.
			JTextField v = find(w, JTextField.class), l = find(w, JTextField.class, f -> f != v);
			assertEquals(value != null, v.isEnabled());
			assertEquals(label != null, l.isEnabled());
			if (value != null) v.setText(value);
			if (label != null) l.setText(label);
			find(w, JColorChooser.class).setColor(c);
			click(w, "OK");
		});
	}

	Object cell(int row, int col) {
		return table.getValueAt(row, col);
	}

	@Test
	void editPointsGradientLogApplyPersistAndDefault() throws Exception {
		edit(3, 1);	// Test results: Gain
		// The built-in gain scale holds three points, the middle one at 55.
		assertEquals(3, table.getRowCount());
		assertEquals(55.0, cell(1, 0));
		assertEquals("55 mV/fC", cell(1, 1));
		// add a point from the popup menu of the table
		mouse(0, InputEvent.BUTTON3_MASK);
		answer("60", "60 mV/fC", Color.yellow);
		edt(() -> menuItem("Add new point...").doClick());
		assertEquals(4, table.getRowCount());
		assertEquals(60.0, cell(2, 0));
		assertEquals(Color.yellow, cell(2, 2));
		// edit a point by clicking it
		answer("50", "50 mV/fC", Color.green);
		mouse(1, InputEvent.BUTTON1_MASK);
		assertEquals(50.0, cell(1, 0));
		assertEquals("50 mV/fC", cell(1, 1));
		// remove the 70 point
		mouse(3, InputEvent.BUTTON3_MASK);
		edt(() -> menuItem("Remove point").doClick());
		assertEquals(3, table.getRowCount());
		assertEquals(60.0, cell(2, 0));
		// gradient off clears and disables log; on again, then log on
		JCheckBox grad = (JCheckBox)button(ch, "Gradient Scale"), log = (JCheckBox)button(ch, "Log Scale");
		// Log goes on first, so the next step shows that turning gradient off clears it.
		edt(() -> log.doClick());
		edt(() -> grad.doClick());
		assertFalse(log.isSelected() || log.isEnabled());
		edt(() -> { grad.doClick(); log.doClick(); });
		edt(() -> click(ch, "Apply"));
		ColorScale cs = ColorScaleManager.getInstance().getColorScale("Gain");
		assertEquals(3, cs.getNoPoints());
		assertTrue(cs.isGradientPaint() && cs.isLogScale());
		// display and scale pane repainted with the new scale: 24 cells from 40 to 60, log gradient
		assertSame(cs, g.colorScalePane.colorScale);
		assertEquals(Color.blue, g.displayPane.colors[0]);
		assertEquals(Color.yellow, g.displayPane.colors[23]);
		// Cell 20 lies between the 50 (green) and 60 (yellow) points, so red grows with f; e.g. v
		// = 55 gives f = ln 1.1 / ln 1.2 ≈ 0.523 and red 133.
		double v = g.displayPane.values[20], f = Math.log(v / 50) / Math.log(60.0 / 50);
		assertEquals(new Color((int)Math.round(255 * f), 255, 0), g.displayPane.colors[20]);
		// persisted: read back by a fresh manager (a restart)
		ColorScale back = new ColorScaleManager().getColorScale("Gain");
		assertEquals(3, back.getNoPoints());
		assertEquals("50 mV/fC", back.getColorScalePoint(1).getData(1));
		assertEquals(Color.yellow, back.getColorScalePoint(2).getData(2));
		assertTrue(back.isGradientPaint() && back.isLogScale());
		// Default brings back the built-in scale in the table
		edt(() -> click(ch, "Default"));
		assertEquals(3, table.getRowCount());
		assertEquals(55.0, cell(1, 0));
		assertFalse(log.isSelected());
	}

	@Test
	void applyRefusesFewerThanTwoPoints() throws Exception {
		// The user data scale starts with two points; removing one leaves one, which Apply must
		// refuse.
		edit(6, 0);	// User data: two points
		mouse(1, InputEvent.BUTTON3_MASK);
		edt(() -> menuItem("Remove point").doClick());
		boolean[] warned = new boolean[1];
		// Registered before Apply, whose edt call blocks while the warning shows.
		onDialog(w -> find(w, JOptionPane.class) != null, w -> {
			warned[0] = find(w, JOptionPane.class).getMessage().toString().contains("at least 2 points");
			click(w, "OK");
		});
		edt(() -> click(ch, "Apply"));
		assertTrue(warned[0]);
		assertEquals(2, ColorScaleManager.getInstance().getColorScale("User value").getNoPoints());
	}

	@Test
	void valuesEditableOnlyWhereStatusAndParameterAllow() throws Exception {
		// {status, parameter, editable}: status 3..6, parameter > 0 but for 6, at most 4 for 3
		int[][] cases = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {3, 1, 1}, {3, 4, 1}, {3, 5, 0},
			{4, 0, 0}, {4, 1, 1}, {5, 0, 0}, {5, 1, 1}, {6, 0, 1}};
		for (int[] c : cases) {
			edit(c[0], c[1]);
			boolean ok = c[2] == 1;
			// The popup must be open for its items to be found; their enabled state is what is
			// checked.
			mouse(0, InputEvent.BUTTON3_MASK);
			String at = "status " + c[0] + " parameter " + c[1];
			assertEquals(ok, menuItem("Add new point...").isEnabled(), at);
			assertEquals(ok, menuItem("Remove point").isEnabled(), at);
			assertEquals(ok, button(ch, "Gradient Scale").isEnabled(), at);
		}
		// where values are fixed, a click edits the colour only
		edit(3, 5);	// Fit status
		// With value and label null, answer also asserts that both fields are disabled.
		answer(null, null, Color.magenta);
		mouse(1, InputEvent.BUTTON1_MASK);
		assertEquals(1.0, cell(1, 0));
		assertEquals("Bad fit", cell(1, 1));
		assertEquals(Color.magenta, cell(1, 2));
	}
}

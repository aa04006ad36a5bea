package DisplayGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
    The SctGUI main window: the display of a parameter, chosen by display status
    and parameter, painted with its colour scale
         
    @see GuiMenuBar2
*/

public class gui extends JFrame implements displayParams {
	
	/** the display status 0 to 6: colour scales can be edited for 3 to 6 (see ColorScaleChooser) */
	static final String[] statusNames = {"No display", "Module configuration", "Test progress",
		"Test results", "DCS", "SCTDB", "User data"};
	/** the parameters of each display status; their colour scales have the same titles */
	static final String[][] parameterNames = {{"None"}, {"Configured"}, {"Progress"},
		{"Result", "Gain", "Noise", "Offset", "Vt50", "Fit status"},
		{"Channel state", "Hybrid temperature"}, {"Grade", "Leakage current"}, {"User value"}};
	
	DisplayStatus		displayStatus;
	SelectorPane		selectorPane;
	DisplayPane			displayPane;
	ColorScalePane		colorScalePane;
	GuiMenuBar2			menuBar;
	
	public gui() {
		super("SctGUI");
		getContentPane().setBackground(backgroundColor);
		displayStatus = new DisplayStatus(this);
		selectorPane = new SelectorPane(this);
		displayPane = new DisplayPane(this);
		colorScalePane = new ColorScalePane(this);
		menuBar = new GuiMenuBar2(this);
		setJMenuBar(menuBar);
		
		JPanel selectors = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectors.setBackground(backgroundColor);
		selectors.add(displayStatus);
		selectors.add(selectorPane);
		getContentPane().add(selectors, BorderLayout.NORTH);
		getContentPane().add(displayPane, BorderLayout.CENTER);
		getContentPane().add(colorScalePane, BorderLayout.EAST);
		
		// closing the window asks as Exit does
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				menuBar.exit();
			}
		});
		// Needs every pane and the menu bar built first, as displayChanged uses them all.
		displayChanged();
		pack();
	}
	
	/** the current colour scale of the parameter on display */
	public ColorScale getColorScale() {
		// Indexed by status, then parameter; DisplayStatus refills the parameter box before
		// asking, so the index fits the status.
		return ColorScaleManager.getInstance().getColorScale(
				parameterNames[displayStatus.getStatus()][selectorPane.getDisplayParameterIndex()]);
	}
	
	/** the user chose another display status or parameter */
	void displayChanged() {
		// Scale pane, then cell colours, then repaint; an open chooser then follows the newly
		// shown parameter.
		colorScalePane.setColorScale();
		displayPane.setDisplayColors();
		displayPane.refreshDisplay();
		if (menuBar.colorScaleChooser != null && menuBar.colorScaleChooser.isVisible()) {
			menuBar.colorScaleChooser.showNewScale(getColorScale());
		}
	}
	
	public static void main(String[] args) {
		// The window is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new gui().setVisible(true);
			}
		});
	}
}

package DisplayGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
    The display: the data range of the parameter on display in steps (even in
    log(value) for a log scale), each cell painted with the colour the current
    scale gives its value
         
    @see gui
*/

public class DisplayPane extends JPanel implements displayParams {
	static final int	rows = 4, columns = 6;
	private gui			guiControl;
	private String		title = "";
	double[]			values = new double[rows * columns];
	Color[]				colors = new Color[rows * columns];
	
	public DisplayPane(gui guiControl) {
		this.guiControl = guiControl;
		setBackground(Color.white);
		setPreferredSize(new Dimension(540, 320));
	}
	
	/** recompute the cell colours from the current scale */
	public void setDisplayColors() {
		ColorScale cs = guiControl.getColorScale();
		title = gui.statusNames[guiControl.displayStatus.getStatus()] + ": " + cs.getTitle();
		for (int i = 0; i < values.length; i++) {
			// Spreads the 24 cells evenly over the scale range, lowest first; e.g. a scale 0 to
			// 120 steps by 120/23, about 5.22.
			values[i] = cs.getValueAt((double)i / (values.length - 1));
			colors[i] = cs.getColor(values[i]);
		}
	}
	
	public void refreshDisplay() {
		repaint();
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setFont(displayTitleFont);
		g.setColor(darkBlueColor);
		g.drawString(title, 10, 22);
		// Cell size follows the current panel size, each cell drawn 4 pixels smaller to leave a
		// gap.
		int w = (getWidth() - 20) / columns, h = (getHeight() - 40) / rows;
		g.setFont(displayScaleFont);
		for (int i = 0; i < values.length; i++) {
			int x = 10 + (i % columns) * w, y = 32 + (i / columns) * h;
			// Cells stay grey until setDisplayColors has run.
			g.setColor(colors[i] == null ? Color.lightGray : colors[i]);
			g.fillRect(x, y, w - 4, h - 4);
			g.setColor(Color.black);
			g.drawRect(x, y, w - 4, h - 4);
			g.drawString(String.format("%.3g", values[i]), x + 4, y + h / 2);
		}
	}
}

package DisplayGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
    The colour scale of the parameter on display: its points with their labels,
    beside a bar of the colours in between when the scale has gradient paint
         
    @see gui
*/

public class ColorScalePane extends JPanel implements displayParams {
	private gui			guiControl;
	ColorScale			colorScale;
	
	public ColorScalePane(gui guiControl) {
		this.guiControl = guiControl;
		setBackground(backgroundColor);
		setPreferredSize(new Dimension(170, 320));
	}
	
	/** take the current scale of the parameter on display */
	public void setColorScale() {
		colorScale = guiControl.getColorScale();
		repaint();
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (colorScale == null) return;
		int n = colorScale.getNoPoints();
		g.setFont(displayBoldFont);
		g.setColor(darkBlueColor);
		g.drawString(colorScale.getTitle(), 8, 20);
		int top = 32, bottom = getHeight() - 12;
		// The bar needs at least two points to span a range.
		if (colorScale.isGradientPaint() && n > 1) {
			// bar from the highest value (top) to the lowest, evenly spaced in log(value) for a log scale
			for (int y = top; y <= bottom; y++) {
				// t runs from 1 at the top to 0 at the bottom; e.g. top 32, bottom 308, y = 170
				// gives t = 0.5.
				g.setColor(colorScale.getColor(colorScale.getValueAt((double)(bottom - y) / (bottom - top))));
				g.drawLine(8, y, 28, y);
			}
		}
		g.setFont(displayScaleFont);
		for (int i = 0; i < n; i++) {
			// Points are listed highest value first, 22 pixels apart, matching the bar's
			// direction.
			ColorScalePoint p = colorScale.getColorScalePoint(n - 1 - i);
			int y = top + i * 22;
			g.setColor((Color)p.getData(2));
			g.fillRect(36, y, 18, 16);
			g.setColor(Color.black);
			g.drawRect(36, y, 18, 16);
			g.drawString(p.getData(1).toString(), 60, y + 12);
		}
	}
}

package DisplayGUI;

import java.awt.Color;
import java.util.Vector;

/**
    A colour scale: points (value, label, colour) kept in order of value.
    Values between points take the colour of the point below, or with gradient
    paint a colour between the two points (interpolated in log(value) for a log scale).
         
    @see ColorScaleManager
*/

public class ColorScale {
	private String	title;
	private Vector	points = new Vector();
	private boolean	gradientPaint, logScale;
	
	public ColorScale(String title, boolean gradientPaint, boolean logScale) {
		this.title = title;
		this.gradientPaint = gradientPaint;
		this.logScale = logScale;
	}
	
	public ColorScale(ColorScale cs) {
		this(cs.title, cs.gradientPaint, cs.logScale);
		// Each point is copied, so editing this scale leaves the points of cs untouched.
		for (int i = 0; i < cs.getNoPoints(); i++) points.addElement(new ColorScalePoint(cs.getColorScalePoint(i)));
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getNoPoints() {
		return points.size();
	}
	
	public ColorScalePoint getColorScalePoint(int i) {
		return (ColorScalePoint)points.elementAt(i);
	}
	
	/**
	 * p is re-inserted by value, so after its value changes it may end up at an index other than
	 * i.
	 */
	public void setColorScalePoint(int i, ColorScalePoint p) {
		points.removeElementAt(i);
		add(p);
	}
	
	/** insert the point in order of value */
	public void add(ColorScalePoint p) {
		int i = 0;
		while (i < points.size() && getColorScalePoint(i).getValue() <= p.getValue()) i++;
		points.insertElementAt(p, i);
	}
	
	public void removePoint(int i) {
		points.removeElementAt(i);
	}
	
	public boolean isGradientPaint() {
		return gradientPaint;
	}
	
	public void setGradientPaint(boolean b) {
		gradientPaint = b;
	}
	
	public boolean isLogScale() {
		return logScale;
	}
	
	public void setLogScale(boolean b) {
		logScale = b;
	}
	
	/** the value at fraction t (0 to 1) of the range of the points, evenly spaced in log(value) for a log scale */
	public double getValueAt(double t) {
		int n = points.size();
		if (n == 0) return 0;
		// Log spacing applies only when the lowest value is positive; e.g. points 0.01 to 100 at t
		// = 0.5 give 0.01 * 10000^0.5 = 1.
		double a = getColorScalePoint(0).getValue(), b = getColorScalePoint(n - 1).getValue();
		return (logScale && a > 0) ? a * Math.pow(b / a, t) : a + t * (b - a);
	}
	
	/** the colour of a data value */
	public Color getColor(double v) {
		int n = points.size();
		if (n == 0) return Color.lightGray;
		int i = 0;
		while (i < n - 1 && getColorScalePoint(i + 1).getValue() <= v) i++;
		ColorScalePoint lo = getColorScalePoint(i);
		if (!gradientPaint || i == n - 1 || v <= lo.getValue()) return (Color)lo.getData(2);
		ColorScalePoint hi = getColorScalePoint(i + 1);
		double a = lo.getValue(), b = hi.getValue();
		double f = (v - a) / (b - a);
		// Log interpolation, e.g. between 1 and 100, v = 10 gives f = 0.5 instead of the linear
		// 0.09.
		if (logScale && a > 0) f = Math.log(v / a) / Math.log(b / a);
		Color c1 = (Color)lo.getData(2), c2 = (Color)hi.getData(2);
		return new Color((int)Math.round(c1.getRed() + f * (c2.getRed() - c1.getRed())),
						(int)Math.round(c1.getGreen() + f * (c2.getGreen() - c1.getGreen())),
						(int)Math.round(c1.getBlue() + f * (c2.getBlue() - c1.getBlue())));
	}
}

package DisplayGUI;

import java.awt.Color;

/**
    A point of a colour scale: a data value, its label and its colour
         
    @see ColorScale
*/

public class ColorScalePoint {
	private double	value;
	private String	label;
	private Color	color;
	
	public ColorScalePoint(double value, String label, Color color) {
		this.value = value;
		this.label = label;
		this.color = color;
	}
	
	public ColorScalePoint(ColorScalePoint p) {
		this(p.value, p.label, p.color);
	}
	
	public double getValue() {
		return value;
	}
	
	/** col 0 the data value, 1 its label, 2 its colour */
	public Object getData(int col) {
		switch (col) {
			case 0:	return new Double(value);
			case 1:	return label;
			default: return color;
		}
	}
	
	/**
	 * A value may be a Number or text parsing as a double. Any other column sets the colour and
	 * needs a Color. Changing the value does not re-sort a scale holding this point.
	 */
	public void setData(int col, Object data) {
		switch (col) {
			case 0:	value = (data instanceof Number) ? ((Number)data).doubleValue() : Double.parseDouble(data.toString().trim());
					break;
			case 1:	label = data.toString();
					break;
			default: color = (Color)data;
		}
	}
}

package DisplayGUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
    Table cell renderer that fills the cell with its colour,
    bordered by the table background (or selection colour when selected)
*/

public class ColorRenderer extends JLabel implements TableCellRenderer {
	private boolean bordered;
	
	public ColorRenderer(boolean bordered) {
		this.bordered = bordered;
		// A JLabel is transparent by default; it must be opaque or the background colour is never
		// painted.
		setOpaque(true);
	}
	
	/**
	 * The cell value must be a Color. The border is set only when bordered, so an unbordered
	 * renderer keeps whatever border it already had.
	 */
	public Component getTableCellRendererComponent(JTable table, Object color,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground((Color)color);
		if (bordered) {
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
					isSelected ? table.getSelectionBackground() : table.getBackground()));
		}
		return this;
	}
}

/*
 * A table model fed one Vector whose first element is the header Vector and whose other elements
 * are row Vectors. reTable replaces both and fires a structure change so the table rebuilds its
 * columns.
 */
package DisplayGUI;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
    Table model of a Vector of rows (Vectors); the first row holds the column names
*/

public class guiTableAdapter extends AbstractTableModel {
	/**
	 * getRowCount returns this; reTable sets it to the number of rows taken.
	 */
	public int		recordCount = 0;
	private Vector	columnNames = new Vector();
	private Vector	rows = new Vector();
	
	public void reTable(Vector table) {
		// An empty table gives no columns and no rows.
		columnNames = table.size() > 0 ? (Vector)table.elementAt(0) : new Vector();
		rows = new Vector();
		for (int i = 1; i < table.size(); i++) rows.addElement(table.elementAt(i));
		recordCount = rows.size();
		fireTableStructureChanged();
	}
	
	public String getColumnName(int col) {
		return columnNames.elementAt(col).toString();
	}
	
	public int getColumnCount() {
		return columnNames.size();
	}
	
	public int getRowCount() {
		return recordCount;
	}
	
	public Object getValueAt(int row, int col) {
		// A row shorter than the header throws here.
		return ((Vector)rows.elementAt(row)).elementAt(col);
	}
}

/*
 * Keeps one shared read-only table window. getInstance() builds it lazily, and update() copies the
 * given rows on the caller's thread before handing them to the event thread. There the table
 * contents are swapped, the window is retitled and it is brought to the front. The Close button
 * only hides the frame, so the next update() reuses the same instance and model.
 */
package guiUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

//--------------------------------------------------------------------------------
/**
 * Window showing a table (metrology data sheets): header row first, then the data rows.
 */
public class SpreadsheetViewer extends JFrame {
	//--------------------------------------------------------------------------------
	private static SpreadsheetViewer instance = null;
	JLabel title;
	JTable table;
	DefaultTableModel tableModel;
	JButton closeButton;
	
	//--------------------------------------------------------------------------------
	private SpreadsheetViewer() {
		super("Data Sheet");
		initComponents();
	}
	
	/**
	 * Synchronized so two threads calling at once cannot build two frames; the frame is built on
	 * whichever thread calls first.
	 */
	public static synchronized SpreadsheetViewer getInstance() {
		if(instance == null) instance = new SpreadsheetViewer();
		return(instance);
	}
	
	//--------------------------------------------------------------------------------
	private void initComponents() {
		title = new JLabel("Data Sheet", SwingConstants.CENTER);
		title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Every cell reports itself non-editable, so the table only displays data.
		tableModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				return(false);
			}
		};
		table = new JTable(tableModel);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(850, 450));
		closeButton = new JButton("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Hides rather than disposes, so the singleton stays usable for the next update().
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(title, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
	
	//--------------------------------------------------------------------------------
	/**
	 * Shows rows (Vectors) in place of the old table; the first row holds the column names.
	 */
	public void update(final String caption, Vector rows) {
		// The first row becomes the header, so rows must hold at least one element: elementAt(0)
		// throws on an empty Vector. Each row is copied into a new Vector, so later changes to the
		// caller's Vectors do not reach the model.
		final Vector header = new Vector((Vector)rows.elementAt(0));
		final Vector data = new Vector();
		// Starting at 1 skips the header; with only a header row, the table shows column names and
		// no data.
		for(int i = 1; i < rows.size(); i++) {
			data.addElement(new Vector((Vector)rows.elementAt(i)));
		}
		// Model and frame changes go through invokeLater, so update() may be called from a worker
		// thread. The copies are final so the anonymous Runnable can capture them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tableModel.setDataVector(data, header);
				title.setText(caption);
				setTitle(caption);
				setVisible(true);
				toFront();
			}
		});
	}
}

//--------------------------------------------------------------------------------

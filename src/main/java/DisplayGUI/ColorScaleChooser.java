/*
 * A Swing window for editing the points and flags of one colour scale. It works on its own
 * ColorScale object, thisColorScale. MyTableModel reads that object on every query, so each change
 * goes through thisColorScale and then fillTable to reach the screen. Checkbox actions, the popup
 * menu and table clicks all change the working scale. Apply passes a new ColorScale built from it
 * to ColorScaleManager and tells the gui panes to redraw. The flag editValues comes from the
 * display status in checkEditValues. It decides whether adding points, removing points and the two
 * scale checkboxes are enabled.
 */
package DisplayGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
    Displays the Edit Color Scale dialog
         
    @see gui
*/

	public class ColorScaleChooser extends JFrame implements displayParams,ListSelectionListener {    
		
		private    JTable      		table;
		private	   ButtonGroup		buttonGroup1; 
		private    JCheckBox		isGradientPaint,isLogScale,isPersisted;

		private    JLabel			title;

		private    JScrollPane         	scrollPane;  
		private	   JButton		defaultButton,applyButton,closeButton;
		private    JMenuItem        	removeItem,addItem;
		private	   JMenu              	dataPopupMenu;
		ColorScale 		 	thisColorScale;
        /**
         * Built while the object is being constructed, before thisColorScale is set, so nothing
         * may ask this model for data until the constructor has assigned the scale.
         */
        MyTableModel      tableModel = new MyTableModel(this);
        ListSelectionModel       	rowSM; 
		ColorScaleManager	csm = ColorScaleManager.getInstance();
		/**
		 * Worked out by checkEditValues; it gates the add and remove menu items and the gradient
		 * and log checkboxes.
		 */
		boolean				editValues;
		gui					guiControl;
		//----------------------------------------------------------------------------------
		public ColorScaleChooser (gui guiControl,ColorScale colorScale) {

			super("Edit Colour Scale");
			
			this.guiControl = guiControl;
			// Set before the table exists, because creating the JTable queries the model, which
			// reads this field.
			thisColorScale = new ColorScale(colorScale);
			
			// Must come before initComponents, which enables the two checkboxes from editValues;
			// it reads guiControl, so it must also follow the assignment above.
			checkEditValues();
			
			initComponents ();
			fillTable();
			getTableEditorMenu();
			table.addMouseListener(new tableMouseAdapter(this));
			// Stays off until valueChanged sees a selected row while editing is allowed.
			removeItem.setEnabled(false);
						
			// Closing the window only hides it, so the same frame can be shown again later through
			// showNewScale.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					closeDialog(e);
				}
			});
			if (editValues == true) {
				addItem.setEnabled(true);
			} else {
				addItem.setEnabled(false);
			}
		}
		//-----------------------------------------------------------------------------------
		private void initComponents () 
		{
			getContentPane().setBackground(backgroundColor);
			table = new JTable(tableModel);
			   scrollPane = new JScrollPane(table);
			// Cells whose column class is Color get this renderer; the class comes from
			// getColumnClass, which looks at the row 0 value.
			table.setDefaultRenderer (Color.class, new ColorRenderer (true));
			// Allow only single selection.
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Shared with the mouse adapter and the remove action; with single selection, its
			// minimum index is the one selected row.
			rowSM = table.getSelectionModel();
			rowSM.addListSelectionListener(this);
			
			title = new JLabel();
			isGradientPaint = new JCheckBox();
			isLogScale = new JCheckBox();
			isPersisted = new JCheckBox();
			applyButton = new JButton();
			defaultButton = new JButton();
			closeButton = new JButton();

			getContentPane().setLayout(new GridBagLayout());

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					closeDialog(e);
				}
			});
			
			title.setFont(displayBoldFont);
			
			title.setForeground(darkBlueColor);
			// Layout grid: row 0 holds the title and row 1 the table, both spanning three columns;
			// row 2 holds the checkboxes and row 3 the buttons.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridwidth = 3;
			gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints1.weighty = 0.1;
			getContentPane().add(title, gridBagConstraints1);

			scrollPane.setBackground(new java.awt.Color(255,255,255));
			table.setBackground(new java.awt.Color(255,255,255));
			scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
			scrollPane.setMaximumSize(new Dimension(500, 500));
			scrollPane.setMinimumSize(new Dimension(50, 50));
			scrollPane.setPreferredSize(new Dimension(240, 200));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.gridwidth = 3;
			gridBagConstraints2.insets = new Insets(0, 3, 3, 3);
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			// The table takes 0.8 of the spare height, against 0.1 each for the title and checkbox
			// rows.
			gridBagConstraints2.weighty = 0.8;
			getContentPane().add(scrollPane, gridBagConstraints2);


			isGradientPaint.setText("Gradient Scale");
			isGradientPaint.setFont(displayScaleFont);
			isGradientPaint.setEnabled(editValues);
			isGradientPaint.setBackground(backgroundColor);

			isGradientPaint.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					thisColorScale.setGradientPaint(isGradientPaint.isSelected());
					// Turning gradient off also clears log scale, writes false into the scale and
					// disables the box, so this dialog cannot leave log set on a non-gradient
					// scale.
					if (isGradientPaint.isSelected() == false) {
						isLogScale.setSelected(false);
						thisColorScale.setLogScale(isLogScale.isSelected());
						isLogScale.setEnabled(false);
					} else {
						isLogScale.setEnabled(true);
					}
				}
			});
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weighty = 0.1;
			gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			getContentPane().add(isGradientPaint, gridBagConstraints3);

			// This starting state is overwritten by fillTable, called right after initComponents.
			isLogScale.setSelected(true);
			isLogScale.setText("Log Scale");
			isLogScale.setFont(displayScaleFont);
			isLogScale.setEnabled(editValues);
			isLogScale.setBackground(backgroundColor);

			isLogScale.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					thisColorScale.setLogScale(isLogScale.isSelected());				}
			});
			
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints4.anchor = GridBagConstraints.CENTER;
			getContentPane().add(isLogScale, gridBagConstraints4);
			
			// Selected by default; its state is passed as the second argument of updateScale on
			// Apply.
			isPersisted.setSelected(true);
			isPersisted.setText("Persist changes");
			isPersisted.setFont(displayScaleFont);
			isPersisted.setBackground(backgroundColor);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 2;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			getContentPane().add(isPersisted, gridBagConstraints6);
			
			applyButton.setText("Apply");
			applyButton.setFont(displayScaleFont);
			applyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {	
					// Scales with fewer than two points are rejected here, and nothing reaches the
					// manager.
					if (thisColorScale.getNoPoints() < 2) {
						JOptionPane.showMessageDialog(null, "There must be at least 2 points in the scale"
										, "Invalid Color Scale", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// The manager gets a new ColorScale built from the working one, then the scale
					// pane, the display colours and the display are refreshed in that order.
					csm.updateScale(new ColorScale(thisColorScale),isPersisted.isSelected());
					guiControl.colorScalePane.setColorScale();
					guiControl.displayPane.setDisplayColors();
					guiControl.displayPane.refreshDisplay();
				}
			});
			
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.weightx = 0.3;
			gridBagConstraints5.weighty = 0.1;
			gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			getContentPane().add(applyButton, gridBagConstraints5);

			defaultButton.setText("Default");
			defaultButton.setFont(displayScaleFont);
			defaultButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {	
					// Replaces the working scale with the manager's default of the same title;
					// nothing is applied until Apply is pressed, and the enabled states stay as
					// they were.
					thisColorScale = new ColorScale(csm.getDefaultColorScale(thisColorScale.getTitle()));
					// fill the table
					fillTable();
				}
			});
			
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 3;
			gridBagConstraints7.weightx = 0.3;
			gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints7.anchor = GridBagConstraints.CENTER;
			getContentPane().add(defaultButton, gridBagConstraints7);

			closeButton.setText("Close");
			closeButton.setFont(displayScaleFont);
			closeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {	
					closeDialog(null);				}
			});
	
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridy = 3;
			gridBagConstraints8.weightx = 0.4;
			gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints8.anchor = GridBagConstraints.EAST;
			getContentPane().add(closeButton, gridBagConstraints8);
	
			pack();
		}
		//-----------------------------------------------------------------------------------
		private void fillTable() {
			// fill the data table
			tableModel.reTable();
			
			// set the state of the isGradient check Box
			isGradientPaint.setSelected(thisColorScale.isGradientPaint());
			
			// set the state of the isLog check Box
			isLogScale.setSelected(thisColorScale.isLogScale());
			
			// set the title of the dialog
			title.setText("Edit: " + thisColorScale.getTitle());
			
		}
		//-----------------------------------------------------------------------------------
		public void showNewScale(ColorScale cs) {
			
			// Lets one open dialog switch to another scale; the edit rights are worked out again,
			// since the display status may have changed.
			thisColorScale = new ColorScale(cs);
			
			checkEditValues();
			
			// Any old selection refers to the previous scale, so remove starts disabled until a
			// new row is picked.
			removeItem.setEnabled(false);
			
			if (editValues == true) {
				addItem.setEnabled(true);
			} else {
				addItem.setEnabled(false);
			}
			isLogScale.setEnabled(editValues);
			isGradientPaint.setEnabled(editValues);
			
			fillTable();
		}
		//-----------------------------------------------------------------------------------
		final void closeDialog (WindowEvent e) {
			
			// Used by the window listeners with an event and by Close with null; the argument is
			// not read.
			setVisible(false);
		}
		//-----------------------------------------------------------------------------------
		private void getTableEditorMenu() 
		{
			// The JMenu is never put in a menu bar; the mouse adapter shows its popup menu.
			dataPopupMenu = new JMenu("Table Editor");
			dataPopupMenu.setFont(menuFont);
			
			removeItem = new JMenuItem("Remove point");
			removeItem.setFont(menuFont);
			dataPopupMenu.add(removeItem);
			
			removeItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Remove is enabled only while a row is selected and editValues is true, so
					// this is the row to delete.
					int i = rowSM.getMinSelectionIndex();
					thisColorScale.removePoint(i);
					fillTable();
				}
			});
			
			addItem = new JMenuItem("Add new point...");
			addItem.setFont(menuFont);
			dataPopupMenu.add(addItem);
			
			addItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// A null point asks the editor for a new point; a null result leaves the scale
					// as it was.
					ColorScalePoint pt = new ScalePointEditor(ColorScaleChooser.this,true,null,editValues).getColorScalePoint(); 
					if (pt != null) { 
						thisColorScale.add(pt);
						fillTable();
					}			
			
					}
			});
			
		}


        public void valueChanged(ListSelectionEvent e) 
		{
            // Skips the intermediate events of a drag and acts only on the final selection.
            if (e.getValueIsAdjusting()) return;
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (lsm.isSelectionEmpty()) {
				// Remove needs both a selected row and edit rights.
				removeItem.setEnabled(false);
            } else {
				if (editValues == true) {
					removeItem.setEnabled(true);
				} else {
					removeItem.setEnabled(false);
				}
            }
        }
		
		static class tableMouseAdapter extends MouseAdapter {
			
			private final ColorScaleChooser chooser;
			
			tableMouseAdapter(ColorScaleChooser chooser) {
				this.chooser = chooser;
			}
			
			public void mouseClicked(MouseEvent e) {
				Point point = new Point(e.getX(), e.getY());
				// The row under the pointer is selected first, so remove acts on the clicked row,
				// even for a right click.
				int selectedRow = chooser.table.rowAtPoint(point);
				
				chooser.rowSM.setSelectionInterval(selectedRow,selectedRow);
				// The match is on the exact modifier value, so a click with Shift or Ctrl held
				// matches no case and does nothing.
				switch(e.getModifiers()) 
				{
					case InputEvent.BUTTON2_MASK:
						// falls through 
						
					case InputEvent.BUTTON3_MASK:
						// menu behaviour
						JPopupMenu menuPopup = chooser.dataPopupMenu.getPopupMenu();
						// The popup appears at the click position within the table that was
						// clicked.
						menuPopup.show(e.getComponent(),e.getX(),e.getY());
						menuPopup.setInvoker(chooser.dataPopupMenu);
						break;					
					case InputEvent.BUTTON1_MASK:
						// edit the color scale point!
						ColorScalePoint pt = new ScalePointEditor(chooser,true,chooser.thisColorScale.getColorScalePoint(selectedRow),chooser.editValues).getColorScalePoint(); 
						if (pt != null) { 
							chooser.thisColorScale.setColorScalePoint(selectedRow,pt);
							chooser.fillTable();
						}
						break;
				}
			}
		}
//======================================================================================================


/* MyTableModel is a subclass of AbstractTableModel that shows the points
		of the colour scale, one per row, with the columns Data, Label and Color.
			*/                   
	
	public static class MyTableModel extends AbstractTableModel
	{
	
			/**
			 * Their order fixes the columns: Data is 0, Label is 1 and Color is 2.
			 */
			private String[] columnNames;

			private final ColorScaleChooser chooser;
			
			public MyTableModel(ColorScaleChooser chooser) {
				this.chooser = chooser;
				
				columnNames = new String[3];
				// Create an array of column names.
				columnNames[0] = "Data";
				columnNames[1] = "Label";
				columnNames[2] = "Color";
			}
			
			public void reTable() {
				// JTable treats a null event as a change to the whole table and reloads rows and
				// columns from this model.
				fireTableChanged(null);
			}
			
			public String getColumnName(int col) 
			{ 
				String retVal = "";
				if (columnNames[col] != null) {
					retVal = columnNames[col];
				}
				return retVal;
			}	

			public Class getColumnClass (int c)
			{
				// The class is the runtime class of the value in row 0, so the renderer is chosen
				// by the first point's data.
				return getValueAt(0, c).getClass();
			}
	
			public boolean isCellEditable(int row, int col) 
			{
					// The table never edits in place; all point edits go through ScalePointEditor.
					return false;
			}
			public int getColumnCount (){
				return columnNames.length;
			}
			public int getRowCount (){
				// Read from the working scale each time, so the count follows any add, remove or
				// replacement after fillTable.
				return chooser.thisColorScale.getNoPoints();
			}
			
			public Object getValueAt(int row, int col) 
			{ 
				// The column index is passed unchanged to the point's getData.
				return chooser.thisColorScale.getColorScalePoint(row).getData(col);
			}

			public void setValueAt(Object aValue, int row, int col) 
			{
				// Writes straight into the point held by the working scale.
				chooser.thisColorScale.getColorScalePoint(row).setData(col,aValue);
			}
		}
	//-----------------------------------------------------------------------------------------
		
	/**
	 * Check to see if the editor can be used
	 *
	 */	
	private void checkEditValues() 
	{
		// Example: status 6 is always editable. Status 4 or 5 is editable when the parameter index
		// is above 0. Status 3 with index 5 passes the first two tests (5 > 0) but fails 5 <= 4,
		// so it is read-only. Any status outside 3 to 6 is read-only.
		int status = guiControl.displayStatus.getStatus();	
				
		// Editing may be possible only for the status values 3 to 6
		editValues = ((status == 3) || (status == 4) || (status == 6) || (status == 5));
		if ((editValues == true) && (status != 6)) {
			editValues = (guiControl.selectorPane.getDisplayParameterIndex() > 0);
		}
		
		// further restrict editing for status 3
		if ((editValues == true) && (status == 3)) {
			editValues = (guiControl.selectorPane.getDisplayParameterIndex() <= 4); 
		}
	}	
		
			
}//end Class

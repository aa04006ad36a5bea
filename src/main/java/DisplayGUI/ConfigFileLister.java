/*
 * Builds the dialog once; show then rescans the directory each time and lists, in sorted order,
 * the files whose names start with 14 digits. Add is enabled only while something is selected. It
 * passes the first 14 characters and the absolute path of each chosen file to the configuration's
 * addModule, then hides the dialog.
 */
package DisplayGUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sctConf.Configuration;

/**
    Lists the module configuration files (names beginning with the 14 digit module
    serial number) in the directory Sct.Config.Dir and adds the chosen modules
    to the configuration
         
    @see HardwareConfigurationPanel
*/

public class ConfigFileLister implements displayParams {
	private Configuration	config;
	private JDialog			dialog = new JDialog((java.awt.Frame)null, "New Module");
	private JLabel			dirLabel = new JLabel();
	private JList			fileList = new JList();
	private JButton			addButton = new JButton("Add"), closeButton = new JButton("Close");
	/**
	 * Set by show in the same order as the list, so the selected indices index this array
	 * directly.
	 */
	private File[]			files = new File[0];
	
	public ConfigFileLister(Configuration config) {
		this.config = config;
		dialog.getContentPane().setBackground(backgroundColor);
		dirLabel.setFont(displayBoldFont);
		dirLabel.setForeground(darkBlueColor);
		dialog.getContentPane().add(dirLabel, BorderLayout.NORTH);
		dialog.getContentPane().add(new JScrollPane(fileList), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setBackground(backgroundColor);
		buttons.add(addButton);
		buttons.add(closeButton);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		
		fileList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Keeps Add disabled while nothing is selected.
				addButton.setEnabled(!fileList.isSelectionEmpty());
			}
		});
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int[] selected = fileList.getSelectedIndices();
				for (int i = 0; i < selected.length; i++) {
					File f = files[selected[i]];
					// The filter's pattern makes the first 14 characters digits, so this substring
					// always has them.
					config.addModule(f.getName().substring(0, 14), f.getAbsolutePath());
				}
				dialog.setVisible(false);
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dialog.setVisible(false);
			}
		});
	}
	
	public void show() {
		File dir = new File(System.getProperty("Sct.Config.Dir", "."));
		// listFiles gives null when the directory is missing, is not a directory, or cannot be
		// read; that case is replaced by an empty list below.
		files = dir.listFiles(new isFileFilter("\\d{14}.*"));
		if (files == null) files = new File[0];
		// Files of one directory sort by name.
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
		fileList.setListData(names);
		// The new list has no selection yet, so Add starts disabled.
		addButton.setEnabled(false);
		dirLabel.setText("Module configuration files in " + dir.getAbsolutePath());
		// Packing on every show sizes the dialog to the new list.
		dialog.pack();
		dialog.setVisible(true);
	}
}

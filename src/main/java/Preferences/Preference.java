/*
 * A modal dialog for one preference number: it shows the current value from PreferencesInterface,
 * lets the user type a path or browse for one, and on OK stores the trimmed text. The constructor
 * builds, packs and shows it, and returns only when the dialog closes. Browse picks a directory
 * for every preference except PSVIEWER, which takes a file.
 */
package Preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//--------------------------------------------------------------------------------
/**
 * Modal dialog that asks the user for preference n (see PreferencesInterface)
 * and stores it. The constructor returns when the dialog is closed.
 */
public class Preference extends JDialog {
	//--------------------------------------------------------------------------------
	int preferenceNo;
	/**
	 * The Browse and OK handlers read and write this field.
	 */
	JTextField valueField;
	JButton browseButton;
	JButton okButton;
	JButton cancelButton;
	
	//--------------------------------------------------------------------------------
	public Preference(JFrame owner, int n) {
		// True makes the dialog modal, so setVisible at the end of the constructor blocks until it
		// closes.
		super(owner, "SctGUI Preference", true);
		preferenceNo = n;
		initComponents();
		pack();
		setLocationRelativeTo(owner);
		// Must come after initComponents and pack so the dialog opens complete and sized.
		setVisible(true);
	}
	
	//--------------------------------------------------------------------------------
	private void initComponents() {
		// Closing from the title bar disposes the dialog without storing anything.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		String value = PreferencesInterface.getInstance().getPreference(preferenceNo);
		// A missing or NOTDEFINED value shows as an empty field, not the marker.
		if(value == null || value.equals(PreferencesInterface.NOTDEFINED)) value = "";
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(PreferencesInterface.getDescription(preferenceNo)+":"), c);
		
		valueField = new JTextField(value, 30);
		c.gridx = 1;
		// The field takes all extra width; fill and weight are reset below so the button keeps its
		// size.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(valueField, c);
		
		browseButton = new JButton("Browse...");
		browseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		panel.add(browseButton, c);
		
		okButton = new JButton("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the field acts as OK.
		getRootPane().setDefaultButton(okButton);
	}
	
	//--------------------------------------------------------------------------------
	private void browseButtonActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		// The chooser opens at the path already typed.
		if(valueField.getText().length() > 0) chooser.setSelectedFile(new File(valueField.getText()));
		// JFileChooser selects files by default, so only PSVIEWER takes a file.
		if(preferenceNo != PreferencesInterface.PSVIEWER) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
			valueField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}
	
	//--------------------------------------------------------------------------------
	private void okButtonActionPerformed(ActionEvent evt) {
		String value = valueField.getText().trim();
		// Blank input closes without storing, so a stored preference cannot be cleared here.
		if(value.length() == 0) {
			dispose();
			return;
		}
		try {
			PreferencesInterface.getInstance().setPreference(preferenceNo, value);
			dispose();
		} catch (Exception ex) {
			// On a failed store the dialog stays open with the message, so the user can retry or
			// cancel.
			JOptionPane.showMessageDialog(this, "Cannot store preference: "+ex.toString());
		}
	}
}

//--------------------------------------------------------------------------------

/*
 * The constructor builds the dialog and shows it; with modal true it returns only after OK or
 * Cancel closes it, and the caller then reads getColorScalePoint. OK makes a new point from the
 * fields and never changes the point passed in, so the caller must put the new one in its place.
 * Cancel or closing leaves the result null.
 */
package DisplayGUI;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
    Dialog to edit a point of a colour scale (or make a new one when given none);
    the value and label can be changed only when editValues, the colour always.
         
    @see ColorScaleChooser
*/

public class ScalePointEditor extends JDialog implements displayParams {
	private JTextField		valueField, labelField;
	private JColorChooser	colorChooser;
	private JButton			okButton, cancelButton;
	/**
	 * Stays null until OK parses a value, so cancel or closing reports null.
	 */
	private ColorScalePoint	point = null;
	
	public ScalePointEditor(Frame owner, boolean modal, ColorScalePoint p, boolean editValues) {
		super(owner, p == null ? "New Scale Point" : "Edit Scale Point", modal);
		getContentPane().setBackground(backgroundColor);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		
		// A new point starts with empty fields; an existing value shows as its Double text, for
		// example "40.0".
		valueField = new JTextField(p == null ? "" : p.getData(0).toString(), 12);
		labelField = new JTextField(p == null ? "" : p.getData(1).toString(), 12);
		// Disabled fields keep the text filled in above, which OK still parses, so the value and
		// label pass through unchanged.
		valueField.setEnabled(editValues);
		labelField.setEnabled(editValues);
		// A new point starts white.
		colorChooser = new JColorChooser(p == null ? Color.white : (Color)p.getData(2));
		
		c.gridx = 0; c.gridy = 0;
		getContentPane().add(label("Value"), c);
		c.gridx = 1;
		getContentPane().add(valueField, c);
		c.gridx = 0; c.gridy = 1;
		getContentPane().add(label("Label"), c);
		c.gridx = 1;
		getContentPane().add(labelField, c);
		c.gridx = 0; c.gridy = 2; c.gridwidth = 2;
		getContentPane().add(colorChooser, c);
		
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				double value;
				try {
					// Spaces around the number are allowed; the label is taken as typed.
					value = Double.parseDouble(valueField.getText().trim());
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(ScalePointEditor.this, "The value must be a number", "Invalid Value", JOptionPane.WARNING_MESSAGE);
					// The dialog stays open so the value can be corrected.
					return;
				}
				point = new ColorScalePoint(value, labelField.getText(), colorChooser.getColor());
				dispose();
			}
		});
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		// gridx is still 0 from the colour row, so OK goes in the left column.
		c.gridy = 3; c.gridwidth = 1;
		getContentPane().add(okButton, c);
		// The east anchor also stays in force for anything added after Cancel.
		c.gridx = 1; c.anchor = GridBagConstraints.EAST;
		getContentPane().add(cancelButton, c);
		
		pack();
		setLocationRelativeTo(owner);
		// Shown only after layout and packing; a modal dialog blocks here.
		setVisible(true);
	}
	
	private JLabel label(String text) {
		JLabel l = new JLabel(text);
		l.setFont(displayBoldFont);
		l.setForeground(darkBlueColor);
		return l;
	}
	
	/** the edited point, null when cancelled */
	public ColorScalePoint getColorScalePoint() {
		return point;
	}
}

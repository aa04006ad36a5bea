/*
 * Asks for a text in a modal dialog and accepts it only when it equals one of the given choices.
 * The combo box is editable, so the user may type a value or pick one. OK trims the editor's text
 * and checks it against the choices Vector; on a miss it shows a red message and keeps the dialog
 * open. Being modal, a setVisible(true) call blocks until OK accepts or Cancel or the close box
 * disposes the dialog. getValidatedText() then gives the accepted text, or "None" otherwise.
 */
package guiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

//--------------------------------------------------------------------------------
/**
 * Modal dialog asking the user for a text that must be one of the given choices
 * (e.g. his initials among those known to SCTDB). getValidatedText() gives the
 * accepted text, or "None" when the user cancelled.
 */
public class userPrompt extends JDialog {
	//--------------------------------------------------------------------------------
	Vector choices;
	JComboBox choiceBox;
	JLabel messageLabel;
	JButton okButton;
	JButton cancelButton;
	/**
	 * Starts as "None", so closing by the window frame, which never sets it, reads the same as
	 * Cancel.
	 */
	String validatedText = "None";
	
	//--------------------------------------------------------------------------------
	public userPrompt(Frame owner, String title, String label, Vector choices) {
		super(owner, title, true);
		this.choices = choices;
		initComponents(label);
		pack();
		setLocationRelativeTo(owner);
	}
	
	//--------------------------------------------------------------------------------
	private void initComponents(String label) {
		// Disposing on close ends the modal wait without touching validatedText.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(label+":"), c);
		
		choiceBox = new JComboBox(choices);
		// Editable so a choice can be typed as well as picked; OK checks what the editor holds.
		choiceBox.setEditable(true);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(choiceBox, c);
		
		// A single space gives the label a height at pack() time, so the later message has room
		// without a resize.
		messageLabel = new JLabel(" ");
		messageLabel.setForeground(Color.red);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		panel.add(messageLabel, c);
		
		okButton = new JButton("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				validatedText = "None";
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
	}
	
	//--------------------------------------------------------------------------------
	/**
	 * Accepts the text only when it is one of the choices.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		// Reads the editor rather than the selected item, so text typed but not yet committed is
		// checked. A null item becomes empty text, and trimming lets " AB " match "AB".
		Object item = choiceBox.getEditor().getItem();
		String text = (item == null) ? "" : item.toString().trim();
		// contains compares with equals, so matching is case sensitive: "ab" is refused when only
		// "AB" is listed.
		if(!choices.contains(text)) {
			messageLabel.setText("\""+text+"\" is not in the list");
			return;
		}
		validatedText = text;
		dispose();
	}
	
	//--------------------------------------------------------------------------------
	public String getValidatedText() {
		return(validatedText);
	}
}

//--------------------------------------------------------------------------------

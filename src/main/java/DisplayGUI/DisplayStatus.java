/*
 * A combo box of gui.statusNames. Choosing one first gives the selector pane that status's
 * parameter list and then asks the main window to redraw, so the scale is looked up from the new
 * list.
 */
package DisplayGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
    Chooses what the display shows (display status 0 to 6, see gui.statusNames)
         
    @see gui
*/

public class DisplayStatus extends JPanel implements displayParams {
	private JComboBox	statusBox = new JComboBox(gui.statusNames);
	
	public DisplayStatus(final gui guiControl) {
		setBackground(backgroundColor);
		JLabel label = new JLabel("Display");
		label.setFont(displayBoldFont);
		label.setForeground(darkBlueColor);
		add(label);
		statusBox.setFont(menuFont);
		add(statusBox);
		statusBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				guiControl.selectorPane.setParameters(gui.parameterNames[getStatus()]);
				guiControl.displayChanged();
			}
		});
	}
	
	/**
	 * The index into gui.statusNames and gui.parameterNames, or -1 when nothing is selected.
	 */
	public int getStatus() {
		return statusBox.getSelectedIndex();
	}
}

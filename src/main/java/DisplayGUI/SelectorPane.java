package DisplayGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
    Chooses the parameter on display among those of the display status
         
    @see gui
*/

public class SelectorPane extends JPanel implements displayParams {
	private JComboBox	parameterBox = new JComboBox(gui.parameterNames[0]);
	/**
	 * True while the model is replaced, so that selection change is not reported.
	 */
	private boolean		filling = false;
	
	public SelectorPane(final gui guiControl) {
		setBackground(backgroundColor);
		JLabel label = new JLabel("Parameter");
		label.setFont(displayBoldFont);
		label.setForeground(darkBlueColor);
		add(label);
		parameterBox.setFont(menuFont);
		add(parameterBox);
		parameterBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (!filling) guiControl.displayChanged();
			}
		});
	}
	
	/** show the parameters of another display status, the first one chosen */
	void setParameters(String[] names) {
		filling = true;
		// The new model selects the first name; DisplayStatus calls displayChanged itself
		// afterwards.
		parameterBox.setModel(new DefaultComboBoxModel(names));
		filling = false;
	}
	
	public int getDisplayParameterIndex() {
		return parameterBox.getSelectedIndex();
	}
}

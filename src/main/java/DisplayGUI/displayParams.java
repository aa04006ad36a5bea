package DisplayGUI;

import java.awt.Color;
import java.awt.Font;

/**
    The colours and fonts of the SctGUI windows
         
    @see gui
*/

public interface displayParams {
	/**
	 * Classes implementing displayParams use these constants by their plain names.
	 */
	Color	backgroundColor = new Color(230, 233, 245);
	Color	darkBlueColor = new Color(51, 0, 153);
	
	Font	displayTitleFont = new Font("Arial", Font.BOLD, 16);
	Font	displayBoldFont = new Font("Arial", Font.BOLD, 12);
	Font	displayScaleFont = new Font("Arial", Font.PLAIN, 11);
	Font	menuFont = new Font("Arial", Font.PLAIN, 12);
}

/*
 * Holds one image and the text that describes it; every value is set once in the constructor and
 * only read through the getters. ImageViewer uses the icon, description and file name for each
 * tab, and the test name and number of the first photo for the window title.
 */
package guiUtilities;

import javax.swing.ImageIcon;

//--------------------------------------------------------------------------------
/**
 * An image downloaded from SCTDB (test_images) with what describes it.
 */
public class Photo {
	//--------------------------------------------------------------------------------
	ImageIcon icon;
	String description;
	String filename;
	String testName;
	String testNo;
	
	//--------------------------------------------------------------------------------
	public Photo(ImageIcon icon, String description, String filename, String testName, String testNo) {
		// The icon may be null; ImageViewer then shows an error text in place of the image.
		this.icon = icon;
		this.description = description;
		this.filename = filename;
		this.testName = testName;
		this.testNo = testNo;
	}
	
	//--------------------------------------------------------------------------------
	public ImageIcon getIcon() {
		return(icon);
	}
	
	public String getDescription() {
		return(description);
	}
	
	public String getFilename() {
		return(filename);
	}
	
	public String getTestName() {
		return(testName);
	}
	
	public String getTestNo() {
		return(testNo);
	}
}

//--------------------------------------------------------------------------------

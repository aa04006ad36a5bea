/*
 * Shows a set of test images in a window, one tab per Photo, each holding the scrollable image
 * above a small caption with its description and file name. The window title comes from the first
 * photo's test name and number. showNewPhotos may be called from any thread; it copies the list
 * and rebuilds the tabs on the Swing event thread, then brings the window to the front.
 */
package guiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------------
/**
 * Window showing SCTDB test images (Photos), one tab per image.
 */
public class ImageViewer extends JFrame {
	//--------------------------------------------------------------------------------
	JLabel title;
	JTabbedPane tabbedPane;
	JButton closeButton;
	
	//--------------------------------------------------------------------------------
	public ImageViewer() {
		super("Images");
		initComponents();
	}
	
	//--------------------------------------------------------------------------------
	private void initComponents() {
		// Closing disposes the frame, so each ImageViewer is used once.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		title = new JLabel("Images", SwingConstants.CENTER);
		title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tabbedPane = new JTabbedPane();
		// Fixes the initial size of the image area; pack then sizes the frame around it.
		tabbedPane.setPreferredSize(new Dimension(700, 550));
		closeButton = new JButton("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(title, BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
	
	//--------------------------------------------------------------------------------
	/**
	 * Shows the photos, one tab each, in place of what was shown before.
	 */
	public void showNewPhotos(Vector photos) {
		// The copy means later changes the caller makes to its vector cannot affect the tabs built
		// later on the event thread.
		final Vector p = new Vector(photos);
		// Swing components must only be touched on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Old tabs are removed so the new photos replace, not extend, what was shown.
				tabbedPane.removeAll();
				for(int i = 0; i < p.size(); i++) {
					Photo photo = (Photo)p.elementAt(i);
					JLabel image;
					// A null icon or a non-positive width means the image did not load, so a red
					// message naming the file is shown instead.
					if(photo.getIcon() != null && photo.getIcon().getIconWidth() > 0) {
						image = new JLabel(photo.getIcon());
					} else {
						image = new JLabel("Image "+photo.getFilename()+" cannot be shown", SwingConstants.CENTER);
						image.setForeground(Color.red);
					}
					JLabel caption = new JLabel(photo.getDescription()+"  ("+photo.getFilename()+")", SwingConstants.CENTER);
					caption.setFont(new Font("Arial", Font.PLAIN, 10));
					JPanel panel = new JPanel(new BorderLayout());
					panel.add(new JScrollPane(image), BorderLayout.CENTER);
					panel.add(caption, BorderLayout.SOUTH);
					tabbedPane.addTab(photo.getDescription(), panel);
				}
				// With an empty list the window still opens, keeping its previous title text and
				// no tabs.
				if(p.size() > 0) {
					Photo first = (Photo)p.elementAt(0);
					title.setText(first.getTestName()+" (SCTDB test no "+first.getTestNo()+")");
					setTitle("Images: "+first.getTestName());
				}
				setVisible(true);
				toFront();
			}
		});
	}
}

//--------------------------------------------------------------------------------

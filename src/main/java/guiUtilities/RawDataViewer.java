/*
 * Shows downloaded raw data files in a single shared window, one read-only monospaced text tab per
 * file. getInstance creates the window once; showNewData takes a flat vector of alternating file
 * names and file texts, rebuilds the tabs on the Swing event thread, sets the caption and brings
 * the window forward.
 */
package guiUtilities;

import java.awt.BorderLayout;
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
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------------
/**
 * Window showing raw data files downloaded from SCTDB, one tab per file.
 */
public class RawDataViewer extends JFrame {
	//--------------------------------------------------------------------------------
	private static RawDataViewer instance = null;
	JLabel title;
	JTabbedPane tabbedPane;
	JButton closeButton;
	
	//--------------------------------------------------------------------------------
	private RawDataViewer() {
		super("Raw Data");
		initComponents();
	}
	
	/**
	 * Synchronized so concurrent callers cannot create two windows.
	 */
	public static synchronized RawDataViewer getInstance() {
		if(instance == null) instance = new RawDataViewer();
		return(instance);
	}
	
	//--------------------------------------------------------------------------------
	private void initComponents() {
		title = new JLabel("Raw Data", SwingConstants.CENTER);
		title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tabbedPane = new JTabbedPane();
		tabbedPane.setPreferredSize(new Dimension(800, 500));
		closeButton = new JButton("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only hidden, not disposed, so the shared instance can be shown again by
				// showNewData.
				setVisible(false);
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
	 * Shows new data in place of the old: data holds file name, file text,
	 * file name, file text...; one tab per file.
	 */
	public void showNewData(Vector data, final String caption) {
		// Copied so the caller may change its vector before the queued update runs.
		final Vector d = new Vector(data);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tabbedPane.removeAll();
				// Walks name/text pairs; with five elements the pairs at 0 and 2 give two tabs and
				// the unpaired last name is ignored.
				for(int i = 0; i+1 < d.size(); i += 2) {
					JTextArea text = new JTextArea((String)d.elementAt(i+1));
					text.setEditable(false);
					text.setFont(new Font("Monospaced", Font.PLAIN, 12));
					// Puts the caret at the start so each tab opens scrolled to the top of the
					// file.
					text.setCaretPosition(0);
					tabbedPane.addTab((String)d.elementAt(i), new JScrollPane(text));
				}
				// The caption sets both the heading label and the frame title, even when there are
				// no tabs.
				title.setText(caption);
				setTitle(caption);
				setVisible(true);
				toFront();
			}
		});
	}
}

//--------------------------------------------------------------------------------

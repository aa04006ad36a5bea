package guiUtilities;

import Preferences.PreferencesInterface;

import ZenveRio.BarrelUtilities;
import ZenveRio.EndCapUtilities;
import ZenveRio.GeneralUtilities;
import ZenveRio.ReportDownloader;
import ZenveRio.SCTDBTestInfoHolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//--------------------------------------------------------------------------------
public class HTMLViewer extends JFrame implements HyperlinkListener {
	//--------------------------------------------------------------------------------
	private static HTMLViewer instance = new HTMLViewer();
	/**
	 * Row 0 label; show() and showExistingURL() set it to the current entry's caption.
	 */
	JLabel title;
	JScrollPane scrollPane;
	JEditorPane editorPane;
	/**
	 * Status line under the page; hovering a link sets its text and leaving the link resets it to
	 * "Link:".
	 */
	JLabel linkText;
	JButton refreshButton;
	JButton closeButton;
	JButton backButton;
	JButton forwardButton;
	
	/**
	 * Local absolute file paths or http addresses, one per history entry; an index here matches
	 * the same index in captionList and in captionMenu's items.
	 */
	Vector htmlFileList;
	Vector captionList;
    /**
     * Files registered through addImageFile, deleted by close(); access is locked on this vector.
     */
    Vector imageFileList;
	
	/**
	 * Current history position; showExistingURL() reads it, so back/forward must keep it within
	 * 0..size-1.
	 */
	int htmlIndex = 0;
	/**
	 * Counter for unique "testreport_<n>.html" names; it rises on each successful show() and each
	 * refresh of a local page, so it can exceed the number of entries.
	 */
	int htmlCount = 0;
	
	/**
	 * Never placed in the frame; only its popup menu is shown by a right or middle click.
	 */
	JMenu captionMenu;
	
	String captionString;
	String htmlString;
	
	/**
	 * Link type codes, matched against the number after "Type" in a link description.
	 */
	public static final int DATASHEET = 0;
	public static final int WEBLINK = 1;
	public static final int XYMETDATA = 2;
	public static final int ZMETDATA = 3;
	public static final int SENSORTESTDATA = 4;	
	public static final int SCTDAQTESTDATA = 5;
	public static final int URLTOPOSTSCRIPT = 6;
	public static final int RAWDATA = 7;
	public static final int SCTDAQTESTLIST = 8;
	public static final int MODULESUMMARY = 9;
	public static final int SCTDBIMAGE = 10;
	
	//--------------------------------------------------------------------------------
	/**
	 * Creates new form HTMLViewer
	 */
	private HTMLViewer() {
		// The constructor is private, and the static field builds the single instance eagerly, so
		// getInstance() always returns the same window.
		super("Report");
		initComponents();
		// Closing the window from its frame runs close(), which deletes the temporary files.
		addWindowListener(new HTMLViewerWindowAdapter(this));
		htmlFileList = new Vector();
		captionList = new Vector();
		imageFileList = new Vector();	
		captionMenu = new JMenu();
	}
	
	public static HTMLViewer getInstance() {
		return(instance);
	}
	
    /**
     * Deletes each history entry's path that exists on disk, then each registered image file under
     * the same lock addImageFile uses.
     */
    public void close() {
      for(int i = 0; i < htmlFileList.size(); i++) {
	 	File f = new File((String)htmlFileList.elementAt(i));
		 if(f.exists()) {
		   System.out.println("Deleting "+f.getAbsolutePath());	
		   f.delete();
		 }
     }
     synchronized (imageFileList) {
       for(int i = 0; i < imageFileList.size(); i++) {
	 	 File f = new File((String)imageFileList.elementAt(i));
		 if(f.exists()) {
		   System.out.println("Deleting "+f.getAbsolutePath());	
		   f.delete();
		 }
       }
     }
    }
	
	//--------------------------------------------------------------------------------
	
	private void initComponents() {
		
		// Read-only pane so links fire hyperlink events; the mouse adapter adds the caption popup
		// on right or middle click.
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.addHyperlinkListener(this);
		editorPane.addMouseListener(new htmlViewerMouseAdapter(this));
		scrollPane = new JScrollPane(editorPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(850, 400));
		scrollPane.setMinimumSize(new Dimension(650, 400));
		
		title = new JLabel();
		linkText = new JLabel();
		refreshButton = new JButton();
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refreshButtonActionPerformed(evt);
			}
		});
		
		closeButton = new JButton();
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});
		
		backButton = new JButton();
		// Back and forward start disabled until the history has more than one entry;
		// setButtonStates() updates them.
		backButton.setEnabled(false);
		backButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				backButtonActionPerformed(evt);
			}
		});
		
		forwardButton = new JButton();
		forwardButton.setEnabled(false);
		forwardButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				forwardButtonActionPerformed(evt);
			}
		});
		
		// Grid rows: caption (0), page with most of the vertical weight (1), link status (2), and
		// four buttons across columns 0 to 3 (3).
		getContentPane().setLayout(new GridBagLayout());
		
		title.setText("Caption to this report");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.weighty = 0.1;
		getContentPane().add(title, gridBagConstraints1);
		
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.gridwidth = 4;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weighty = 0.8;
		getContentPane().add(scrollPane, gridBagConstraints2);
		
		linkText.setText("Link:");
		linkText.setFont(new Font("Arial", Font.BOLD, 10));
		linkText.setForeground(new Color(0, 0, 153));
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.gridwidth = 4;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.weighty = 0.05;
		getContentPane().add(linkText, gridBagConstraints3);
		
		refreshButton.setText("Refresh");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 3;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.weightx = 0.25;
		gridBagConstraints4.weighty = 0.05;
		getContentPane().add(refreshButton, gridBagConstraints4);
		
		backButton.setText(" < ");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 3;
		gridBagConstraints6.anchor = GridBagConstraints.EAST;
		gridBagConstraints6.weightx = 0.25;
		getContentPane().add(backButton, gridBagConstraints6);
		
		forwardButton.setText(" > ");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 2;
		gridBagConstraints7.gridy = 3;
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		gridBagConstraints7.weightx = 0.25;
		getContentPane().add(forwardButton, gridBagConstraints7);
		
		closeButton.setText("Close");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 3;
		gridBagConstraints5.gridy = 3;
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		gridBagConstraints5.weightx = 0.25;
		getContentPane().add(closeButton, gridBagConstraints5);
		
		pack();
	}
	
	//--------------------------------------------------------------------------------
	public synchronized void show(final String htmlString, final String caption) {
		// The fields are set at once, while the page work runs later on the Swing event thread
		// because it touches components.
		captionString = caption;
		this.htmlString = htmlString;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				URL htmlURL = null;
				try {
					if(!htmlString.startsWith("http")) {
						String pageString = "testreport_"+Integer.toString(htmlCount)+".html";
						File htmlFile = new File(PreferencesInterface.getInstance().getPreference(PreferencesInterface.DOWNLOADDIR), pageString);
						BufferedWriter out = new BufferedWriter(new FileWriter(htmlFile));
						out.write(htmlString);
						out.close();
						htmlFileList.addElement(htmlFile.getAbsolutePath());
						String htmlFileString = "file:"+htmlFile.getAbsolutePath();
						htmlURL = new URL(htmlFileString);
					} else {
						// An address already in the history is re-shown at its old position
						// without a new entry, and the new caption is ignored.
						htmlIndex = htmlFileList.indexOf(htmlString);
						if(htmlIndex >= 0) {
							showExistingURL();
							return;
						} else {
							htmlURL = new URL(htmlString);
							htmlFileList.addElement(htmlString);
						}
					}
					// Caption, history path and menu item are appended together, so
					// menuItemSelected can map a menu position straight to a history index.
					captionList.addElement(caption);
					htmlIndex = htmlFileList.size()-1;
					JMenuItem item = new JMenuItem(caption);
					item.setFont(new Font("Arial", Font.PLAIN, 10));
					captionMenu.add(item);
					item.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							menuItemSelected(evt);
						}
					});
					// setPage fails on a bad path or address; the catch shows a dialog and
					// htmlCount is not advanced.
					editorPane.setPage(htmlURL);
					title.setText(caption);
					setButtonStates();
					setVisible(true);
					htmlCount++;	
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Exception creating URL: "+ex.toString());
				}
			}
		});	
	}
	
	//--------------------------------------------------------------------------------
	public void showExistingURL() {
		// Rebuilds a URL from the entry at htmlIndex: local paths get a "file:" prefix, http
		// entries are used as they stand.
		String s = (String)htmlFileList.elementAt(htmlIndex);
		try {
			URL htmlURL = null;
			if(!s.startsWith("http")) {
				String htmlFileString = "file:"+s;
				htmlURL = new URL(htmlFileString);
			} else {
				htmlURL = new URL(s);
			}
			editorPane.setPage(htmlURL);
			title.setText((String)captionList.elementAt(htmlIndex));
			setButtonStates();
			setVisible(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Exception creating URL: "+ex.toString());
		}
	}
	
//--------------------------------------------------------------------------------
public Insets getInsets() {
	// Gives the frame content a 20-pixel margin on every side.
	return (new Insets(20, 20, 20, 20));
}
    
//--------------------------------------------------------------------------------
public void hyperlinkUpdate(HyperlinkEvent he) {

	// The whole description must match; for "Type4&ref=ABC12" group 1 gives 4 (SENSORTESTDATA) and
	// group 2 gives "ABC12".
	Pattern linkPattern = Pattern.compile("Type(\\d+)&ref=(.*)");
	Pattern urlPattern = Pattern.compile("(http://.*)");
	int typeOfRef = WEBLINK;
	String ref = "";
	String e = he.getDescription();
	Matcher linkMatcher = linkPattern.matcher(e);
	Matcher urlMatcher = urlPattern.matcher(e);
	if(linkMatcher.matches()) {
		typeOfRef = Integer.parseInt(e.substring(linkMatcher.start(1), linkMatcher.end(1)));
		ref = e.substring(linkMatcher.start(2), linkMatcher.end(2));
	} else if(urlMatcher.matches()) {
		ref = e.substring(urlMatcher.start(1), urlMatcher.end(1));
	}  else {
		// Descriptions matching neither pattern are ignored for every event type, so the status
		// text is not changed either.
		return;
	}
	if(he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		switch(typeOfRef) {
			// A data sheet link is downloaded exactly like raw data, with the RAWDATA type.
			case DATASHEET:
			case RAWDATA: {
				ReportDownloader rd = new ReportDownloader(RAWDATA, ref, 0);
				if(rd.isOkToStart()) rd.start();
				break;
			}

			case WEBLINK: {
				if(!ref.matches("http://.*html?(#.*)?")) {
					StringBuffer htmlBuffer = new StringBuffer("<html><head></head><body>");
					htmlBuffer.append("<img src="+ref+"></body></html>");
					show(htmlBuffer.toString(), ref);
				} else {
					// this is a URL
					show(ref, ref);
				}
				break;
			}
			case URLTOPOSTSCRIPT: {
				ReportDownloader rd = new ReportDownloader(URLTOPOSTSCRIPT, ref, 0);
				if(rd.isOkToStart()) rd.start();
			break;
			}
			case SCTDAQTESTLIST: {
				ReportDownloader rd = new ReportDownloader(SCTDAQTESTLIST, ref, 0);
				if(rd.isOkToStart()) rd.start();
				break;
			}
			
			case SCTDAQTESTDATA: {
				// The ref must hold two parts joined by "__", for example "12345__3" gives ref
				// "12345" and number 3.
				String[] refs = ref.split("__");
				ReportDownloader rd = new ReportDownloader(SCTDAQTESTDATA, refs[0], Integer.parseInt(refs[1]));
				if(rd.isOkToStart()) rd.start();
				break;
			}
			case SENSORTESTDATA : {
				Vector refVect = new Vector();
				refVect.addElement(ref);
				ReportDownloader rd = new ReportDownloader(SENSORTESTDATA, refVect);
				if(rd.isOkToStart()) rd.start();
				break;
			}
			case XYMETDATA: {
				try {
					SCTDBTestInfoHolder testInfo = GeneralUtilities.getTestInfo(ref);
					if (testInfo != null) {
						// Field 6 of the test info chooses the reader: without "bmModule" the
						// end-cap reader returns the rows, otherwise the barrel reader's result
						// holds them at element 2.
						if (testInfo.get(6).indexOf("bmModule") == -1) {
							Vector x = EndCapUtilities.getXYMetrologyData(ref); 
							// Empty results open nothing; any exception here is only logged to
							// stderr.
							if (x.size() > 0) {
								SpreadsheetViewer sv = SpreadsheetViewer.getInstance();
								String xyTitle = "XY metrology data for " + testInfo.get(0)
										+ " taken at " + testInfo.get(2) + " on "
										+ testInfo.get(4);
								sv.update(xyTitle, x);
							}
						} else {
							Vector allData = BarrelUtilities.getXYMetrologyData(ref);
							Vector x = (Vector)allData.elementAt(2);
							if (x.size() > 0) {
								SpreadsheetViewer sv = SpreadsheetViewer.getInstance();
								String xyTitle = "XY metrology data for " + testInfo.get(0)
										+ " taken at " + testInfo.get(2) + " on "
										+ testInfo.get(4);
								sv.update(xyTitle, x);
							}
						}
					}
				} catch(Exception e2) {
					System.err.println("HTMLViewer::hyperlinkUpdate: Exception viewing XYmetrology "+e2.toString());
				}
				break;
			}
			case ZMETDATA: {
				try {
					SCTDBTestInfoHolder testInfo = GeneralUtilities.getTestInfo(ref);
					if (testInfo != null) {
						if (testInfo.get(6).indexOf("bmModule") == -1) {
							Vector z = EndCapUtilities.getZMetrologyData(ref); 
							if (z.size() > 0) {
								SpreadsheetViewer sv = SpreadsheetViewer.getInstance();
								String zTitle = "Z metrology data for " + testInfo.get(0)
										+ " taken at " + testInfo.get(2) + " on "
										+ testInfo.get(4);
								sv.update(zTitle, z);
							}
						} else {
							Vector allData = BarrelUtilities.getZMetrologyData(ref);
							Vector z = (Vector)allData.elementAt(2);
							if (z.size() > 0) {
								SpreadsheetViewer sv = SpreadsheetViewer.getInstance();
								String zTitle = "Z metrology data for " + testInfo.get(0)
										+ " taken at " + testInfo.get(2) + " on "
										+ testInfo.get(4);
								sv.update(zTitle, z);
							}
						}
					}
				} catch(Exception e3) {
					System.err.println("HTMLViewer::hyperlinkUpdate: Exception viewing Zmetrology "+e3.toString());
				}
				break;
			}
            case SCTDBIMAGE: {
               // Splits the leading digits from the rest, for example "5678abc" gives test id
               // "5678" and identifier "abc"; a ref without leading digits is logged and dropped.
               Pattern imPattern = Pattern.compile("(\\d+)(.*)");
               Matcher imMatcher = imPattern.matcher(ref);
               if(!imMatcher.matches()) {
                  System.err.println("Urecognised image info: "+ref);
                  return;
               }
               String testId = ref.substring(imMatcher.start(1), imMatcher.end(1));
               String identifier = ref.substring(imMatcher.start(2), imMatcher.end(2));
               try {
                  Vector images = GeneralUtilities.getImages(testId, identifier);
                  if(images.size() > 0) {
                     // Each click with images opens a new image viewer rather than reusing one.
                     ImageViewer iv = new ImageViewer();
                     iv.showNewPhotos(images);
                  } else {
                     System.out.println("No test images available for this test.");
                  }
               } catch(Exception e3) {
                  System.err.println("HTMLViewer::hyperlinkUpdate: Exception downloading test images: "+e3.toString());
               }
               break;
            }
			default:;
		}
	} else if(he.getEventType() == HyperlinkEvent.EventType.ENTERED) {
		// Hovering shows a short description of the target in the status line; unknown type codes
		// show "unrecognised".
		switch(typeOfRef) {
			case URLTOPOSTSCRIPT:
			case WEBLINK: {
				linkText.setText("Link: "+ref);
				break;
			}
			case DATASHEET: {
				linkText.setText("Link: Data sheet for "+ref);
				break;
			}	
			case SENSORTESTDATA: {
				linkText.setText("Link: Sensor test data for "+ref);
				break;
			}
			case SCTDAQTESTDATA: {
				linkText.setText("Link: Full SCTDAQ test report");
				break;
			}
			case RAWDATA: {
				linkText.setText("Link: Raw Data for SCTDB test no "+ref);
				break;
			}
			case XYMETDATA: {
				linkText.setText("Link: XY metrology datasheet");
				break;
			}
			case ZMETDATA: {
				linkText.setText("Link: Z metrology datasheet");
				break;
			}
			case SCTDAQTESTLIST: {
				linkText.setText("Link: Report of all SCTDAQ tests");
				break;
			}
            case SCTDBIMAGE: {
               linkText.setText("Link: View plots");
               break;
            }
			default:
				linkText.setText("Link: unrecognised");
		}
	} else if(he.getEventType() == HyperlinkEvent.EventType.EXITED) {
		linkText.setText("Link:");
	}
	
}

//--------------------------------------------------------------------------------
private void refreshButtonActionPerformed(ActionEvent evt) {
	try {
		// A local report such as ".../testreport_3.html" with htmlCount 7 is copied to
		// ".../testreport_7.html", the old file is deleted and the entry renamed; setPage does not
		// reload a URL already on display, so the new name forces a fresh read.
		String s = (String)htmlFileList.elementAt(htmlIndex);
		Pattern p = Pattern.compile("(.*testreport_)\\d+\\.html");
		Matcher m = p.matcher(s);
		if(m.matches()) {
		 String newFileName = s.substring(m.start(1), m.end(1))+Integer.toString(htmlCount)+".html";
		 DaveUtils.copyFile(s, newFileName);
		 File oldFile = new File(s);
		 oldFile.delete();
		 htmlFileList.setElementAt(newFileName, htmlIndex);
		 htmlCount++;
		}
		// http entries skip the rename and are only shown again.
		showExistingURL();
	} catch (Exception ex) {
		// A failure here is logged to stderr only; the page shown is unchanged.
		System.err.println(ex.toString());
	}
	
}

//--------------------------------------------------------------------------------
private void closeButtonActionPerformed(ActionEvent evt) {
	setVisible(false);
}

//--------------------------------------------------------------------------------
private void forwardButtonActionPerformed(ActionEvent evt) {
	// Forward is enabled only while htmlIndex < size-1, so the increment stays in range.
	++htmlIndex;
	showExistingURL();
}

//--------------------------------------------------------------------------------
private void backButtonActionPerformed(ActionEvent evt) {
	// Back is enabled only while htmlIndex > 0.
	--htmlIndex;
	showExistingURL();
}

//--------------------------------------------------------------------------------
private void setButtonStates() {
	// With three entries and htmlIndex 1 both buttons are enabled; at index 2 only back is.
	forwardButton.setEnabled(htmlIndex < htmlFileList.size()-1);
	backButton.setEnabled(htmlIndex > 0);
}
//--------------------------------------------------------------------------------

private void printState() {
	// Prints the index and every caption and path pair to stdout.
	System.out.println("htmlIndex="+htmlIndex+", #="+htmlFileList.size());
	for(int i = 0; i < htmlFileList.size(); i++) {
		System.out.println("Caption: "+(String)captionList.elementAt(i)+" URL: "+(String)htmlFileList.elementAt(i));
	}
}
//--------------------------------------------------------------------------------
static class htmlViewerMouseAdapter extends MouseAdapter {
	/**
	 * The viewer whose captionMenu is popped up over the clicked component.
	 */
	private final HTMLViewer htmlViewer;
	
	htmlViewerMouseAdapter(HTMLViewer htmlViewer) {
		this.htmlViewer = htmlViewer;
	}
	
	public void mouseClicked(MouseEvent evt) {
		// Compares the whole modifier set, so only a plain right or middle click matches; a click
		// with Shift or Ctrl held does not.
		switch(evt.getModifiers()) {
			case InputEvent.BUTTON3_MASK:
			case InputEvent.BUTTON2_MASK: {
				JPopupMenu popup = htmlViewer.captionMenu.getPopupMenu();
				// show() makes the clicked component the popup's invoker.
				popup.show(evt.getComponent(), evt.getX(), evt.getY());
				// This makes the caption menu the popup's invoker again.
				popup.setInvoker(htmlViewer.captionMenu);
				break;
			}
		}
	}
}
//--------------------------------------------------------------------------------
public void menuItemSelected(ActionEvent evt) {
	// Finds the clicked item by identity; its menu position equals its history index because items
	// and captions are appended in the same order.
	for(int i = 0; i < captionList.size(); i++) {
		if(captionMenu.getMenuComponent(i) == evt.getSource()) {
			htmlIndex = i;
			showExistingURL();
			break;
		}
	}
}

//--------------------------------------------------------------------------------
public void addImageFile(String imageFileName) {
  // Locks the vector as close() does, so a file added during cleanup is not missed mid-loop.
  synchronized (imageFileList) {
	imageFileList.addElement(imageFileName);
  }
}
}

//--------------------------------------------------------------------------------

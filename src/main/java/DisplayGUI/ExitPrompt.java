/*
 * Quit dialog that lists the runs whose data files sit in the directory named by the
 * Sct.Scratch.Dir system property, shows how many files each run has, and lets the user delete all
 * of them or only the selected runs' files. The constructor builds the widgets, then
 * checkArchiveService may uncheck and disable both delete options, then fillTable scans the
 * directory and loads the table. The OK button only sets confirmExit and closes. The deletion
 * happens later in okToExit, which turns the checkbox state and table selection into a filename
 * regex through getFileRegex and hands it to deleteDataFiles.
 */
package DisplayGUI;

import AnalysisServiceI.AnalysisServiceInterface;

import ArchivingServiceI.ArchivingServiceInterface;

import GuiComponents.System.SystemInterface;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Colour and font constants come from the displayParams interface it implements.
 */
public class ExitPrompt extends JDialog implements displayParams {
// for deleting data files on exit
  /** Table containing all runs. */
  private guiTableAdapter runTable;
  /** Table for choosing runs. */
  private JTable table;
  private ButtonGroup buttonGroup1;
  /** "Cancel" Button. */
  private JButton cancelButton;
  /** Delete all runs checkbox. */
  private JCheckBox deleteAllRuns;
  /** Delete selected runs checkbox. */
  private JCheckBox deleteSelectedRuns;
  /** Dialog explanatory text. */
  private JLabel jLabel1;
  /** Dialog explanatory text. */
  private JLabel jLabel2;
  /** Scrolling for table. */
  private JScrollPane jScrollPane1;
  /** "OK" button to confirm exit options chosen. */
  private JButton okButton;
  // Hashtable for tracking no. files associated with each run in table
  private Hashtable runNumberHash;
  // boolean to be set only by the okButton. If set, we're ok to exit
  private boolean confirmExit = false;
  
  /**
   * The order matters: runNumberHash must exist before fillTable counts into it, and the
   * checkboxes and table adapter made by initComponents must exist before checkArchiveService and
   * fillTable use them.
   */
  public ExitPrompt(Frame parent, boolean modal) {
    super(parent, modal);
    runNumberHash = new Hashtable();
    initComponents();
    checkArchiveService();
    fillTable();
  }
  
  /**
   * Reads the record count kept by the table adapter, which fillTable loads through reTable; if
   * the scratch directory is unset or missing, the adapter is never refilled.
   */
  public int getNoRuns() {
    return runTable.recordCount;
  }

  /**
   * Returns false after Cancel or a window close, deleting nothing; after OK it deletes the
   * matching files and returns true. Each call made after OK runs the deletion again.
   */
  public boolean okToExit() {
    if( ! confirmExit ) return false;
    // pass regex to delete files
    deleteDataFiles();
    return true;
  }

  /** Initialize the form */
  private void initComponents() {
    getContentPane().setBackground(displayParams.backgroundColor);
    // set up table
    runTable = new guiTableAdapter();
    // The JTable reads its rows from runTable, so the reTable call in fillTable is what ends up on
    // screen.
    table = new JTable(runTable);
    jScrollPane1 = new JScrollPane(table);
    // Multiple-interval selection lets the user pick runs that are not next to each other;
    // getFileRegex reads every selected index.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jScrollPane1 = new JScrollPane(table);
    deleteSelectedRuns = new JCheckBox();
    deleteAllRuns = new JCheckBox();
    okButton = new JButton();
    cancelButton = new JButton();
    
    getContentPane().setLayout(new GridBagLayout());
    
    // Closing from the title bar goes through closeDialog without setting confirmExit, so it
    // counts as Cancel.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          closeDialog(evt);
        }
      }
      );
    
    // Row 0 holds the title, spanning both button columns.
    jLabel1.setText("Quit SctGUI?");
    jLabel1.setFont(displayParams.displayTitleFont);
    jLabel1.setForeground(displayParams.darkBlueColor);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.insets = new Insets(5,5,5,5);
    gridBagConstraints1.weighty = 0.1;
    getContentPane().add(jLabel1, gridBagConstraints1);
    
    jLabel2.setText("Delete data files on exit?");
    jLabel2.setFont(displayParams.displayScaleFont);
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints ();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.gridwidth = 2;
    gridBagConstraints2.insets = new Insets (5,5,0,5);
    gridBagConstraints2.weighty = 0.1;
    // Anchored to the bottom-left of its cell so the prompt sits directly above the table.
    gridBagConstraints2.anchor = GridBagConstraints.SOUTHWEST;
    getContentPane().add(jLabel2 , gridBagConstraints2);
    
    jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
    table.setBackground(new java.awt.Color(255, 255, 255));
    jScrollPane1.setBorder(new javax.swing.border.BevelBorder(
      javax.swing.border.BevelBorder.LOWERED));
    jScrollPane1.setMaximumSize(new java.awt.Dimension(300, 300));
    jScrollPane1.setMinimumSize(new java.awt.Dimension(50, 50));
    jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 100));
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 2;
    gridBagConstraints3.gridwidth = 2;
    gridBagConstraints3.insets = new Insets (0,5,5,5);
    gridBagConstraints3.fill = GridBagConstraints.BOTH;
    // With fill BOTH and weight 0.6 against 0.1 for the other rows, the table takes most of any
    // extra height when the dialog grows.
    gridBagConstraints3.weighty = 0.6;
    getContentPane().add(jScrollPane1 , gridBagConstraints3);
    
    deleteSelectedRuns.setText("Delete Selected Runs");
    deleteSelectedRuns.setFont(displayParams.displayScaleFont);
    deleteSelectedRuns.setBackground(displayParams.backgroundColor);
    // The two checkboxes are not in a button group. These two listeners keep at most one of them
    // checked but still allow both to be unchecked, which getFileRegex treats as nothing to
    // delete.
    deleteSelectedRuns.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // uncheck delete all files when select 'delete selected'
        if( deleteSelectedRuns.isSelected() )
          deleteAllRuns.setSelected(false);
      }
    }
      );
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 3;
    gridBagConstraints4.insets = new Insets (5,5,5,5);
    gridBagConstraints4.anchor = GridBagConstraints.EAST;
    gridBagConstraints4.weightx = 0.5;
    gridBagConstraints4.weighty = 0.1;
    getContentPane().add(deleteSelectedRuns , gridBagConstraints4);
    
    // Because this starts checked, pressing OK at once deletes every file matching the SctData
    // pattern, unless checkArchiveService later clears and disables it.
    deleteAllRuns.setSelected(true); // initially checked
    deleteAllRuns.setText("Delete all Runs");
    deleteAllRuns.setFont(displayParams.displayScaleFont);
    deleteAllRuns.setBackground(displayParams.backgroundColor);
    deleteAllRuns.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // uncheck delete selected files when select 'delete all' (initial state)
        if(deleteAllRuns.isSelected())
          deleteSelectedRuns.setSelected(false);
      }
    }
      );
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 1;
    gridBagConstraints5.gridy = 3;
    gridBagConstraints5.insets = new Insets(5,5,5,5);
    gridBagConstraints5.anchor = GridBagConstraints.WEST;
    gridBagConstraints5.weightx = 0.5;
    gridBagConstraints5.weighty = 0.1;
    getContentPane().add(deleteAllRuns , gridBagConstraints5);
    
    okButton.setText("Ok");
    okButton.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          okButtonActionPerformed(evt);
        }
      }
      );
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 4;
    gridBagConstraints6.insets = new Insets(5,5,5,5);
    gridBagConstraints6.anchor = GridBagConstraints.WEST;
    getContentPane().add(okButton , gridBagConstraints6);
    // try to set button as default choice
    okButton.requestFocusInWindow();
    
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          cancelButtonActionPerformed(evt);
        }
      }
      );
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 4;
    gridBagConstraints7.insets = new Insets(5,5,5,5);
    gridBagConstraints7.anchor = GridBagConstraints.EAST;
    gridBagConstraints7.weighty = 0.1;
    getContentPane().add(cancelButton , gridBagConstraints7);

    // Both options start enabled here; checkArchiveService, which the constructor calls after this
    // method, may disable them again.
    deleteAllRuns.setEnabled(true);
    deleteSelectedRuns.setEnabled(true);

    // Sizes the dialog from its components' preferred sizes, including the 200 by 100 scroll pane.
    pack();
  }

  private void okButtonActionPerformed (java.awt.event.ActionEvent evt) {
    // The flag must be set before closing, since okToExit checks it after the dialog is gone.
    confirmExit = true;
    closeDialog(null);
  }
  
  private void cancelButtonActionPerformed (java.awt.event.ActionEvent evt) {
    closeDialog (null);
  }
  
  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  /**
   * Builds the run table by counting, per run number, the scratch files whose names fully match
   * the pattern below. Files that pass the directory filter but not the full pattern are not
   * counted.
   */
  private void fillTable() {
    try {
      Vector sortedRunNumbers = new Vector();
      Integer runNumber;
      
      // first identify no. fragments for each run
      String regularExpression = ".*SctData::\\w*\\.(\\d+)\\.\\d+\\.(\\d{14}|SCTTestAPI_PseudoModule)"; 
      Pattern pattern = Pattern.compile(regularExpression);
      Matcher m;
      String dirName;
      // With no property or no such directory, the table keeps whatever it had and runNumberHash
      // stays empty.
      if( (dirName = System.getProperty("Sct.Scratch.Dir", null)) != null ) {
        File scratch = new File(dirName);
        if( scratch.exists() ) {
          // listFiles gives null when the path is not a readable directory; the exception that
          // follows is caught at the end and leaves the table unfilled.
          File[] ftypelist = scratch.listFiles(new isFileFilter(".*SctData::.*"));
          int nokfilenames = 0;
          int nfilteredfilenames = 0;
          int count;
          for(int i=0; i<ftypelist.length; i++) {
            String fname = ftypelist[i].getName();
            m = pattern.matcher(fname);
            if( m.matches() ) {
              runNumber =
                Integer.valueOf(fname.substring(m.start(1), m.end(1)));
              // The first file for a run stores a count of 1 and adds the run to the list once;
              // later files only raise the count, so three files for run 42 give one row showing
              // 3.
              if( ! runNumberHash.containsKey(runNumber) ) {
                runNumberHash.put(runNumber, new Integer(1));
                // unique run number so add to list
                sortedRunNumbers.addElement(runNumber);
              } else {
                // increment count
                count = ((Integer)runNumberHash.get(runNumber)).intValue();
                runNumberHash.put(runNumber, new Integer(++count));
              }
            }
          }
          // Integers sort numerically, so run 42 comes before run 105.
          Collections.sort(sortedRunNumbers);
          // Now run table
          Vector outputtable = new Vector();
          Vector headerRow = new Vector();
          headerRow.addElement("Run Number");
          headerRow.addElement("# data files");
          // The first row holds the column titles, followed by one row per run in ascending order.
          outputtable.addElement(headerRow);
          for(int i=0; i<sortedRunNumbers.size(); i++) {
            Vector nextrow = new Vector();
            runNumber = (Integer)sortedRunNumbers.elementAt(i);
            nextrow.addElement(runNumber);
            count = ((Integer)runNumberHash.get(runNumber)).intValue();
            nextrow.addElement( new Integer(count) );
            outputtable.addElement(nextrow);
          }
          runTable.reTable( outputtable );
        }
      }
    }
    catch (Exception e) {
      // catch any other exception
      System.err.println("Exception deleting IS files: " + e.toString());
    }
  }

  /** Delete datafiles from directory 'Sct.Scratch.Dir' */
  private void deleteDataFiles() {
    String dirName;

    try {
      // Each missing precondition (no property, no directory, no regex, no matching files) returns
      // quietly without deleting anything.
      if ( (dirName = System.getProperty("Sct.Scratch.Dir", null)) == null ) return;
      File scratch = new File(dirName);
      if( ! scratch.exists() ) return;
      String regexstring = getFileRegex();
      if( regexstring == null ) return;
      // The regex from getFileRegex decides which files go; if the path is not a directory,
      // listFiles gives null and the catch below reports the resulting exception.
      File[] ftypelist = scratch.listFiles(new isFileFilter(regexstring));
      if( ftypelist.length == 0 ) return;
      System.out.println("Deleting "+ftypelist.length+" data files ...");
      int nok = 0;
      int nbad = 0;
      for( int i=0; i<ftypelist.length; i++ ) {
        // File.delete reports failure by returning false rather than throwing, so failures are
        // counted and reported instead of stopping the loop.
        if( ftypelist[i].delete() )
          nok++;
        else
          nbad ++;
      }
      System.out.println(nok + " files confirmed deleted.");
      if( nbad > 0 )
        System.out.println("*** " + nbad + " files were not deleted!");
    }
    catch (Exception e) {
      // catch any other exception
      System.err.println("Exception deleting IS files: " + e.toString());
    }
  }

  /**
   * Returns a filename regex for the files to delete, or null when nothing should be deleted.
   * Delete-all wins if it is checked; otherwise the run numbers of the selected rows are joined
   * into one alternation. For example, selecting runs 42 and 105 gives
   * ".*SctData::\w*\.(42|105)\..*", and the literal dot after the group stops run 4 from also
   * matching files of run 42. Unlike the pattern in fillTable, any suffix after the run number is
   * accepted.
   */
  private String getFileRegex() {
    if( deleteAllRuns.isSelected() ) {
      return(".*SctData::.*");
    } else if( deleteSelectedRuns.isSelected() ) {
      StringBuffer regexstring = new StringBuffer(".*SctData::\\w*\\.(");
      ListSelectionModel selectionModel = table.getSelectionModel();
      int nselectedrows = 0;
      // The JTable has no row sorter, so its row indexes equal the adapter's, and selected index i
      // maps to getValueAt(i, 0).
      for( int i=0; i<runTable.getRowCount(); i++ ) {
        if( selectionModel.isSelectedIndex(i) ) {
          nselectedrows++;
          String runNumber = ((Integer)runTable.getValueAt(i,0)).toString();
          if( nselectedrows > 1 ) regexstring.append("|");
          regexstring.append(runNumber);
        }
      }
      // Choosing "Delete Selected Runs" with no row selected deletes nothing, even after OK.
      if( nselectedrows == 0 ) return( null );
      regexstring.append(")\\..*");
      return( regexstring.toString() );
    } else {
      // nothing to delete
      return( null );
    }
  }

  // check if archiving and analysis services have finished and are now idle;
  // if not, disable file deletion
  private void checkArchiveService() {
    // Archiving is checked first, and if it is busy the analysis service is not queried. A null
    // service counts as idle. If anything in this block throws, the catch only logs it and both
    // delete options stay as they were, so deletion remains possible.
    try {
      ArchivingServiceInterface archivingService =
          SystemInterface.getInstance().getArchivingService();
      AnalysisServiceInterface analysisService =
          SystemInterface.getInstance().getAnalysisService();
      // A service counts as unfinished if it is busy or still has queued work. Unchecking as well
      // as disabling matters, because getFileRegex reads only the checked state.
      if ( archivingService != null && (archivingService.busy() > 0 ||
			  archivingService.queueLength() > 0) ) {
        System.out.println("SctGUI: Archiving Service busy or not finished - will not permit file deletions");
        deleteAllRuns.setSelected(false);
        deleteSelectedRuns.setSelected(false);
        deleteAllRuns.setEnabled(false);
        deleteSelectedRuns.setEnabled(false);
      } else if( analysisService != null && (analysisService.busy() > 0 ||
			  analysisService.queueLength() > 0) ) {
        System.out.println("SctGUI: Analysis Service busy or not finished - will not permit file deletions");
        deleteAllRuns.setSelected(false);
        deleteSelectedRuns.setSelected(false);
        deleteAllRuns.setEnabled(false);
        deleteSelectedRuns.setEnabled(false);
      }
    }
    catch (Exception e) {
        // report communication failure
        System.err.println("SctGUI: communication failure with Archiving or Analysis Service - "+e.toString());
    }
  }

  }

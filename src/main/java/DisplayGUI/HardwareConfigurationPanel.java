/*
 * Panel for viewing and editing the hardware configuration held by the configuration service. It
 * looks the service up through SystemInterface on construction and ends the whole process if none
 * is found; otherwise it lays out a tree view of the configuration above a row of five buttons.
 * All handlers share the config field. Save and Reload call the service directly, Module List and
 * Power Mappings each open a new frame around it, and New Module opens a ConfigFileLister that is
 * created once and then reused.
 */
package DisplayGUI;

import GuiComponents.SctConf.ModuleListView;
import GuiComponents.SctConf.PowerMappings;
import GuiComponents.SctConf.Proxies;
import GuiComponents.SctConf.TreeView;
import GuiComponents.System.SystemInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sctConf.Configuration;
import sctConf.ConfigurationException;

/**
 * A little GUI to juggle around the Configuration Service
 * 
 */

public class HardwareConfigurationPanel extends JPanel {

	/**
	 * connectServer must run first because initComponents hands config to the tree view. A null
	 * service ends the JVM with status 1, not just this panel.
	 */
	public HardwareConfigurationPanel(){
		connectServer();

		if(config == null){
			System.err.println("Error (check configuration running)");

			System.exit(1);
		}
		else {
			System.out.println("Found configuration ok");
			initComponents();
		}
	}

	private void initComponents(){
		setBackground(new Color(255,255,255));

		// The tree view is built once here; the Reload handler below does not rebuild it.
		TreeView treeView = new TreeView(new Proxies(config), config);

		saveConfigButton = new JButton();
		reLoadConfigButton = new JButton();
		moduleListButton = new JButton();
		powerMappingsButton = new JButton();
		newModuleButton = new JButton();
		title = new JLabel("Hardware Configuration");
		title.setFont(new Font("Arial", Font.BOLD, 16));
		title.setForeground(new Color(51, 0, 153));

		setLayout(new GridBagLayout());

		// Row 0 holds the title across all five button columns.
		GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
        gridBagConstraints0.gridx = 0;
        gridBagConstraints0.gridy = 0;
        gridBagConstraints0.gridwidth = 5;
        gridBagConstraints0.insets = new Insets(5,5,5,5);
        gridBagConstraints0.weighty = 0.1;
        add(title,gridBagConstraints0);
		

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.insets = new Insets(5,5,5,5);
        // Weight 0.8 gives the tree most of the vertical space, with the button row in row 2 below
        // it.
        gridBagConstraints1.weighty = 0.8;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        add(treeView,gridBagConstraints1);

		saveConfigButton.setFont(new Font("Arial", Font.PLAIN, 12));
		saveConfigButton.setText("Save");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	        gridBagConstraints2.gridx = 0;
        	gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 0.2;
		gridBagConstraints2.insets = new Insets(5,5,5,5);
        	add(saveConfigButton, gridBagConstraints2);
		saveConfigButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					// Each save writes to the same fixed file name; a failure is shown only as a
					// message box, with no detail from the exception.
					try	{
					//save configuration with filename
					config.saveConfiguration("Dump_From_ConfigGUI.xml");
					} catch(ConfigurationException e)  {
						JOptionPane.showMessageDialog(null,"Save configuration failed!");
					}
				}
		    });

		reLoadConfigButton.setFont(new Font("Arial", Font.PLAIN, 12));
		reLoadConfigButton.setText("Reload");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.weighty = 0.1;
		gridBagConstraints3.weightx = 0.2;
		gridBagConstraints3.insets = new Insets(5,5,5,5);
		add(reLoadConfigButton, gridBagConstraints3);
		reLoadConfigButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					try {
						// A failed reload shows a message box; on success nothing here refreshes
						// the tree view.
						config.loadConfiguration("") ;
					} catch(ConfigurationException e) {
						JOptionPane.showMessageDialog(null,"Load configuration failed!");
					}
				}
		   });


		moduleListButton.setFont(new Font("Arial", Font.PLAIN, 12));
		moduleListButton.setText("Module List");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
        	gridBagConstraints4.gridy = 2;
        	gridBagConstraints4.weightx = 0.2;
	            gridBagConstraints4.insets = new Insets(5,5,5,5);
            	add(moduleListButton, gridBagConstraints4);
		moduleListButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					// Each press opens a separate frame with its own view.
					final JFrame frame = new JFrame("Module list");
					// The field is package-visible, so it can be null even after the constructor's
					// check; in that case this reconnects first.
					if(config == null) connectServer();

					frame.getContentPane().add(new ModuleListView(config));
					frame.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							// Closing disposes only this frame; the panel and its config stay in
							// use.
							e.getWindow().dispose();
						}
					});
					frame.pack(); 
					frame.setVisible(true);
				}
		    });

		
		powerMappingsButton.setFont(new Font("Arial", Font.PLAIN, 12));
		powerMappingsButton.setText("Power Mappings");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 3;
        	gridBagConstraints5.gridy = 2;
        	gridBagConstraints5.weightx = 0.2;
	            gridBagConstraints5.insets = new Insets(5,5,5,5);
            	add(powerMappingsButton, gridBagConstraints5);
		powerMappingsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					final JFrame frame = new JFrame("Power Mappings");
					if(config == null) connectServer();

					frame.getContentPane().add(new PowerMappings(config));
					frame.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							e.getWindow().dispose();
						}
					});
					frame.pack(); 
					frame.setVisible(true);
				}
		    });
		
		newModuleButton.setFont(new Font("Arial", Font.PLAIN, 12));
		newModuleButton.setText("New Module...");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 4;
		gridBagConstraints6.gridy =2;
		gridBagConstraints6.weightx = 0.2;
		gridBagConstraints6.insets = new Insets(5,5,5,5);
		add(newModuleButton, gridBagConstraints6);
		newModuleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt){
					if(config == null) connectServer();
					// Created on the first press and kept, so later presses show the same lister
					// with its state intact.
					if(configFileLister == null) configFileLister = new ConfigFileLister(config);


					configFileLister.show();
				}
		});
	}

	/**
	 * Refreshes the service list before asking for the configuration service, so a service started
	 * since the last lookup can be found; config becomes null if none is available.
	 */
	public void connectServer() {
		SystemInterface serviceList = SystemInterface.getInstance();
		serviceList.refresh();
		config = serviceList.getConfigurationService();
	}

	/**
	 * Shared by every handler and the tree view; within this class it is set only by
	 * connectServer.
	 */
	Configuration config;
	ConfigFileLister configFileLister = null;
	private JButton saveConfigButton, reLoadConfigButton, moduleListButton, powerMappingsButton, newModuleButton;
	private JScrollPane scrollPane;
	private JLabel title;
}

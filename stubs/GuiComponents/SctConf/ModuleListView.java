// Stand-in for GuiComponents.SctConf.ModuleListView, the SCT DAQ client's module list of the configuration
// service (which cannot be had here): a table of what the configuration stand-in holds,
// filled when the view is opened.
package GuiComponents.SctConf;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import sctConf.Configuration;

public class ModuleListView extends JScrollPane {

	public ModuleListView(Configuration config) {
		this.config = config;
		model = new DefaultTableModel() {
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
		table = new JTable(model);
		table.setFillsViewportHeight(true);
		setViewportView(table);
		reload();
	}

	private void reload() {
		Vector columns = new Vector();
		columns.addElement("Module");
		columns.addElement("Configuration file");
		Vector rows = new Vector();
		Vector modules = config.getModules();
		for(int i=0; i<modules.size(); i++) {
			String sn = (String)modules.elementAt(i);
			Vector row = new Vector();
			row.addElement(sn);
			row.addElement(config.getModuleConfigFile(sn));
			rows.addElement(row);
		}
		model.setDataVector(rows, columns);
	}

	private Configuration config;
	private DefaultTableModel model;
	private JTable table;
}

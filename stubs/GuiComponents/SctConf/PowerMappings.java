// Stand-in for GuiComponents.SctConf.PowerMappings, the SCT DAQ client's power mappings of the configuration
// service (which cannot be had here): a table of what the configuration stand-in holds,
// filled when the view is opened.
package GuiComponents.SctConf;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import sctConf.Configuration;

public class PowerMappings extends JScrollPane {

	public PowerMappings(Configuration config) {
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
		columns.addElement("Crate");
		columns.addElement("Channel");
		Vector rows = new Vector();
		Vector modules = config.getModules();
		for(int i=0; i<modules.size(); i++) {
			String sn = (String)modules.elementAt(i);
			Vector row = new Vector();
			row.addElement(sn);
			int crate = config.getModuleCrate(sn);
			int channel = config.getModuleChannel(sn);
			row.addElement(crate < 0 ? "-" : Integer.toString(crate));
			row.addElement(channel < 0 ? "-" : Integer.toString(channel));
			rows.addElement(row);
		}
		model.setDataVector(rows, columns);
	}

	private Configuration config;
	private DefaultTableModel model;
	private JTable table;
}

// Stand-in for GuiComponents.SctConf.Proxies, the SCT DAQ client's proxies for the objects
// of the configuration service (which cannot be had here): the tree model over what the
// configuration stand-in holds, a node per module with its configuration file and power
// mapping.
package GuiComponents.SctConf;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sctConf.Configuration;

public class Proxies extends DefaultTreeModel {

	public Proxies(Configuration config) {
		super(new DefaultMutableTreeNode());
		this.config = config;
		reload();
	}

	/** Build the tree again from the configuration. */
	public void reload() {
		String file = config.getFileName();
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(
			"Configuration" + (file == null ? "" : " (" + file + ")"));
		Vector modules = config.getModules();
		for(int i=0; i<modules.size(); i++) {
			String sn = (String)modules.elementAt(i);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode("Module " + sn);
			node.add(new DefaultMutableTreeNode("Configuration file: " + config.getModuleConfigFile(sn)));
			int crate = config.getModuleCrate(sn);
			int channel = config.getModuleChannel(sn);
			node.add(new DefaultMutableTreeNode(crate < 0 || channel < 0 ? "Power: not mapped"
				: "Power: crate " + crate + ", channel " + channel));
			top.add(node);
		}
		setRoot(top);
	}

	private Configuration config;
}

// Stand-in for GuiComponents.SctConf.TreeView, the SCT DAQ client's tree view of the
// configuration service (which cannot be had here): a JTree over Proxies, built again
// whenever the configuration stand-in is loaded or gets a module.
package GuiComponents.SctConf;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sctConf.Configuration;

public class TreeView extends JPanel {

	public TreeView(Proxies proxies, Configuration config) {
		super(new BorderLayout());
		this.proxies = proxies;
		this.config = config;
		tree = new JTree(proxies);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		expand();
	}

	public void addNotify() {
		super.addNotify();
		config.addChangeListener(listener);
		reload();
	}

	public void removeNotify() {
		config.removeChangeListener(listener);
		super.removeNotify();
	}

	private void reload() {
		proxies.reload();
		expand();
	}

	private void expand() {
		for(int i=0; i<tree.getRowCount(); i++) tree.expandRow(i);
	}

	private final ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(SwingUtilities.isEventDispatchThread()) reload();
				else SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							reload();
						}
					});
			}
		};

	private Proxies proxies;
	private Configuration config;
	private JTree tree;
}

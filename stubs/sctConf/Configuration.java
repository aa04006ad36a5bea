// Stand-in for sctConf.Configuration, the SCT DAQ configuration service (a server that
// drives the detector hardware and cannot be had here). It holds the modules of the
// configuration, each with its configuration file and its power mapping (crate, channel),
// read from and written to an XML file:
//   <configuration>
//     <module sn="20220040200001" file="/path/x.det" crate="0" channel="3"/>
//   </configuration>
// crate and channel are left out for a module without a power mapping.
package sctConf;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Configuration {

	/** The configuration read from file. */
	public Configuration(String file) throws ConfigurationException {
		loadConfiguration(file);
	}

	/** Read the configuration from file; "" reads again the file it was last loaded from. */
	public void loadConfiguration(String file) throws ConfigurationException {
		synchronized(this) {
			if(file == null || file.equals("")) {
				if(fileName == null) throw new ConfigurationException("No configuration file loaded yet");
				file = fileName;
			}
			Vector newModules = new Vector();
			Hashtable newEntries = new Hashtable();
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
				Element root = doc.getDocumentElement();
				if(!root.getTagName().equals("configuration"))
					throw new ConfigurationException(file + ": not a configuration (root element " + root.getTagName() + ")");
				NodeList nodes = root.getElementsByTagName("module");
				for(int i=0; i<nodes.getLength(); i++) {
					Element e = (Element)nodes.item(i);
					String sn = e.getAttribute("sn");
					if(sn.equals("")) throw new ConfigurationException(file + ": module without serial number");
					if(newEntries.containsKey(sn)) throw new ConfigurationException(file + ": module " + sn + " given twice");
					String[] entry = new String[] {e.getAttribute("file"), e.getAttribute("crate"), e.getAttribute("channel")};
					for(int j=1; j<3; j++) {
						if(entry[j].equals("")) continue;
						try {
							Integer.parseInt(entry[j]);
						} catch(NumberFormatException nfe) {
							throw new ConfigurationException(file + ": module " + sn + ": bad number " + entry[j]);
						}
					}
					newModules.addElement(sn);
					newEntries.put(sn, entry);
				}
			} catch(ConfigurationException ce) {
				throw ce;
			} catch(Exception ex) {
				throw new ConfigurationException("Cannot read configuration " + file + ": " + ex, ex);
			}
			modules = newModules;
			entries = newEntries;
			fileName = file;
		}
		fireChanged();
	}

	/** Write the configuration to file; "" writes the file it was loaded from. */
	public synchronized void saveConfiguration(String file) throws ConfigurationException {
		if(file == null || file.equals("")) {
			if(fileName == null) throw new ConfigurationException("No configuration file loaded yet");
			file = fileName;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("configuration");
			doc.appendChild(root);
			for(int i=0; i<modules.size(); i++) {
				String sn = (String)modules.elementAt(i);
				String[] entry = (String[])entries.get(sn);
				Element e = doc.createElement("module");
				e.setAttribute("sn", sn);
				e.setAttribute("file", entry[0]);
				if(!entry[1].equals("")) e.setAttribute("crate", entry[1]);
				if(!entry[2].equals("")) e.setAttribute("channel", entry[2]);
				root.appendChild(e);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(new File(file)));
		} catch(Exception ex) {
			throw new ConfigurationException("Cannot write configuration " + file + ": " + ex, ex);
		}
	}

	/** Add a module with its configuration file (no power mapping yet); a module already
	 *  there gets the new configuration file. */
	public void addModule(String moduleSerialNumber, String configFilePath) {
		synchronized(this) {
			String[] entry = (String[])entries.get(moduleSerialNumber);
			if(entry == null) {
				modules.addElement(moduleSerialNumber);
				entries.put(moduleSerialNumber, new String[] {configFilePath, "", ""});
			} else {
				entry[0] = configFilePath;
			}
		}
		fireChanged();
	}

	/** The file the configuration was last loaded from (null when none). */
	public synchronized String getFileName() {
		return fileName;
	}

	/** Serial numbers of the modules, in configuration order. */
	public synchronized Vector getModules() {
		return new Vector(modules);
	}

	/** Configuration file of a module (null when the module is not in the configuration). */
	public synchronized String getModuleConfigFile(String moduleSerialNumber) {
		String[] entry = (String[])entries.get(moduleSerialNumber);
		return entry == null ? null : entry[0];
	}

	/** Power crate of a module, -1 when it has no power mapping. */
	public synchronized int getModuleCrate(String moduleSerialNumber) {
		return mapping(moduleSerialNumber, 1);
	}

	/** Power channel of a module, -1 when it has no power mapping. */
	public synchronized int getModuleChannel(String moduleSerialNumber) {
		return mapping(moduleSerialNumber, 2);
	}

	private int mapping(String moduleSerialNumber, int field) {
		String[] entry = (String[])entries.get(moduleSerialNumber);
		if(entry == null || entry[field].equals("")) return -1;
		return Integer.parseInt(entry[field]);
	}

	/** Views that follow the configuration are told after every load and added module. */
	public synchronized void addChangeListener(ChangeListener l) {
		listeners.addElement(l);
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		listeners.removeElement(l);
	}

	private void fireChanged() {
		Vector copy;
		synchronized(this) {
			copy = new Vector(listeners);
		}
		ChangeEvent ev = new ChangeEvent(this);
		for(int i=0; i<copy.size(); i++)
			((ChangeListener)copy.elementAt(i)).stateChanged(ev);
	}

	private String fileName = null;
	/** module serial numbers in order */
	private Vector modules = new Vector();
	/** serial number -> {configuration file, crate, channel} ("" = no mapping) */
	private Hashtable entries = new Hashtable();
	private Vector listeners = new Vector();
}

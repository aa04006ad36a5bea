// Stand-in for GuiComponents.System.SystemInterface, the SCT DAQ client's list of the
// running DAQ servers (configuration, archiving and analysis services), which cannot be
// had here. The archiving and analysis services are the in-process stand-ins; the
// configuration service exists when system property sct.config.file names a file, and is
// loaded from it.
package GuiComponents.System;

import java.io.File;

import AnalysisServiceI.AnalysisServiceInterface;
import ArchivingServiceI.ArchivingServiceInterface;
import sctConf.Configuration;
import sctConf.ConfigurationException;

public class SystemInterface {

	public static synchronized SystemInterface getInstance() {
		if(instance == null) instance = new SystemInterface();
		return instance;
	}

	private SystemInterface() {
		archivingService = new ArchivingServiceInterface();
		analysisService = new AnalysisServiceInterface();
		refresh();
	}

	/** Find the services again: the configuration service follows sct.config.file (the
	 *  same service while the property names the same file). */
	public synchronized void refresh() {
		String name = System.getProperty("sct.config.file");
		if(name == null || !new File(name).isFile()) {
			configurationService = null;
			configFile = null;
			return;
		}
		if(configurationService != null && name.equals(configFile)) return;
		try {
			configurationService = new Configuration(name);
			configFile = name;
		} catch(ConfigurationException e) {
			System.err.println("Configuration service: " + e.getMessage());
			configurationService = null;
			configFile = null;
		}
	}

	/** The configuration service, null when there is none. */
	public synchronized Configuration getConfigurationService() {
		return configurationService;
	}

	public ArchivingServiceInterface getArchivingService() {
		return archivingService;
	}

	public AnalysisServiceInterface getAnalysisService() {
		return analysisService;
	}

	private static SystemInterface instance = null;
	private Configuration configurationService = null;
	private String configFile = null;
	private final ArchivingServiceInterface archivingService;
	private final AnalysisServiceInterface analysisService;
}

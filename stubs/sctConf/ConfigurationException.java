// Stand-in for sctConf.ConfigurationException, the error of the SCT DAQ configuration
// service (a server that drives the detector hardware and cannot be had here).
package sctConf;

public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}

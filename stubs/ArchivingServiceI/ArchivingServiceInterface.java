// Stand-in for ArchivingServiceI.ArchivingServiceInterface, the SCT DAQ archiving service (a server of the test
// stand that cannot be had here): a real work queue (GuiComponents.System.DaqService).
package ArchivingServiceI;

import GuiComponents.System.DaqService;

public class ArchivingServiceInterface extends DaqService {

	public ArchivingServiceInterface() {
		super("archiving service");
	}
}

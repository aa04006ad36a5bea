// Stand-in for AnalysisServiceI.AnalysisServiceInterface, the SCT DAQ analysis service (a server of the test
// stand that cannot be had here): a real work queue (GuiComponents.System.DaqService).
package AnalysisServiceI;

import GuiComponents.System.DaqService;

public class AnalysisServiceInterface extends DaqService {

	public AnalysisServiceInterface() {
		super("analysis service");
	}
}

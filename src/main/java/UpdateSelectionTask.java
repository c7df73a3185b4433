/**
 * Harvests the chosen plot using the clicked point's kind, then resumes walking.
 */
final class UpdateSelectionTask implements Action {
	UpdateSelectionTask(FarmScreen owner, Point clickPt) {
		this.owner = owner;
		this.clickPt = clickPt;
	}

	public void run() {
		FarmScreen.runHarvestItem(FarmScreen.chosenPlot, clickPt.z);
		FarmScreen.runStartWalk(owner);
	}

	private FarmScreen owner;
	private final Point clickPt;
}

/**
 * Plants the chosen seed in the plot of the clicked point, then resumes walking.
 */
final class PlantSeedTask implements Action {
	PlantSeedTask(FarmScreen owner, Point clickPt) {
		this.owner = owner;
		this.clickPt = clickPt;
	}

	public void run() {
		// The seed is read from FarmScreen.chosenSeed when the task runs, not when it is made. It
		// plants before the walk resumes.
		FarmScreen.runPlantSeed(FarmScreen.chosenSeed, clickPt.z);
		FarmScreen.runStartWalk(owner);
	}

	private FarmScreen owner;
	private final Point clickPt;
}

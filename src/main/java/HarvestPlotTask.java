/**
 * Harvests the plot at this cell index of the current farm when run.
 */
final class HarvestPlotTask implements Action {
	HarvestPlotTask(int value) {
		this.value = value;
	}

	public void run() {
		// The farm id is read when the task runs, not when it is built.
		SessionManager.getInstance().harvestPlot(FarmScreen.farmId, value);
	}

	private final int value;
}

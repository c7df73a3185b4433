/**
 * Sends value for the current farm when run.
 */
final class ApplyValueTask implements Action {
	ApplyValueTask(int value) {
		this.value = value;
	}

	public void run() {
		SessionManager.getInstance().harvestPlot(FarmScreen.farmId, value);
	}

	private final int value;
}

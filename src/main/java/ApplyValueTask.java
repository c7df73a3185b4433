/**
 * Sends value for the current farm when run.
 */
final class ApplyValueTask implements Action {
	ApplyValueTask(int value) {
		this.value = value;
	}

	public void run() {
		FarmActions.getInstance().applyValue(FarmScreen.farmId, value);
	}

	private final int value;
}

/**
 * Moves the cursor onto target's cell, then applies action 1 to the pending index.
 */
final class CenterCameraAnimTask implements Action {
	CenterCameraAnimTask(FarmScreen owner, Plot target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		FarmScreen.cursorCell.x = ((Sprite) target).x / ObjectLists.tileSize;
		FarmScreen.cursorCell.y = ((Sprite) target).y / ObjectLists.tileSize;
		FarmScreen.runSelectAction(owner, (byte) 1, FarmScreen.pendingIndex);
	}

	private FarmScreen owner;
	private final Plot target;
}

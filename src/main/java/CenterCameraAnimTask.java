/**
 * Moves the cursor onto target's cell, then applies action 1 to the pending index.
 */
final class CenterCameraAnimTask implements Action {
	CenterCameraAnimTask(FarmScreen owner, MapEntity target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		FarmScreen.cursorCell.col = ((Sprite) target).x / ObjectLists.cellSize;
		FarmScreen.cursorCell.row = ((Sprite) target).y / ObjectLists.cellSize;
		FarmScreen.applyAction(owner, (byte) 1, FarmScreen.pendingIndex);
	}

	private FarmScreen owner;
	private final MapEntity target;
}

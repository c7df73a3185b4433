/**
 * Moves the cursor onto target's cell, then waters it (action 1) with the pending item id.
 */
final class WaterPlotTask implements Action {
	WaterPlotTask(FarmScreen owner, Plot target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		// Pixels divided by tileSize give the cell: x 60 with 24-pixel tiles is column 2.
		FarmScreen.cursorCell.x = ((Sprite) target).x / ObjectLists.tileSize;
		FarmScreen.cursorCell.y = ((Sprite) target).y / ObjectLists.tileSize;
		// The cursor is placed on the plot before the action runs.
		FarmScreen.runSelectAction(owner, (byte) 1, FarmScreen.pendingItemId);
	}

	private FarmScreen owner;
	private final Plot target;
}

/**
 * Points the farm cursor at the cell under target and then asks to clear that plot.
 */
final class ClearPlotTask implements Action {
	ClearPlotTask(FarmScreen owner, Plot target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		// target must also be a Sprite, or the casts below throw ClassCastException.
		GameMidletNothing.player.state = 0;
		// Pixel position divided by cell size gives the grid cell.
		FarmScreen.cursorCell.x = ((Sprite) target).x / ObjectLists.tileSize;
		FarmScreen.cursorCell.y = ((Sprite) target).y / ObjectLists.tileSize;
		// Runs after the cursor is set, because it acts on the cell chosen above.
		FarmScreen.confirmClearPlot(owner, target);
	}

	private FarmScreen owner;
	private final Plot target;
}

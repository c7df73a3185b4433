/**
 * Points the farm cursor at the cell under target and then handles it as a sick plot.
 */
final class CenterCameraTask implements Action {
	CenterCameraTask(FarmScreen owner, MapEntity target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		GameMidletNothing.session.mode = 0;
		// Pixel position divided by cell size gives the grid cell.
		FarmScreen.cursorCell.col = ((Sprite) target).x / ObjectLists.cellSize;
		FarmScreen.cursorCell.row = ((Sprite) target).y / ObjectLists.cellSize;
		FarmScreen.handleSickPlot(owner, target);
	}

	private FarmScreen owner;
	private final MapEntity target;
}

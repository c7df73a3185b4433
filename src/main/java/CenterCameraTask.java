/**
 * Points the farm cursor at the cell under target and then handles it as a sick plot.
 */
final class CenterCameraTask implements Action {
	CenterCameraTask(FarmScreen owner, Plot target) {
		this.owner = owner;
		this.target = target;
	}

	public void run() {
		GameMidletNothing.player.state = 0;
		// Pixel position divided by cell size gives the grid cell.
		FarmScreen.cursorCell.x = ((Sprite) target).x / ObjectLists.tileSize;
		FarmScreen.cursorCell.y = ((Sprite) target).y / ObjectLists.tileSize;
		FarmScreen.handleSickPlot(owner, target);
	}

	private FarmScreen owner;
	private final Plot target;
}

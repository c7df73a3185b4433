/**
 * Action that prepares the owner MapScreen for a stage. When the target column is not -1, it moves
 * the player sprite to that cell at 24 units per cell, so column 3 gives x 72, and focuses the
 * camera there at view scale. It then marks the screen busy, locks input and stores the stage.
 * Only a right-hand continue command is left, running a SwapAction for this stage and map name.
 */
final class LevelStartAction implements Action {
    final MapScreen owner;
    private final int stage;
    private final String mapName;

    LevelStartAction(MapScreen owner, int mapStage, String name) {
        this.owner = owner;
        this.stage = mapStage;
        this.mapName = name;
    }

    public final void run() {
        MapScreen.prepare(owner);

        if (MapScreen.targetCol(owner) != -1) {
            MapScreen.setTargetCol(owner, MapScreen.targetCol(owner));
            MapScreen.setTargetRow(owner, MapScreen.targetRow(owner));
            ((Sprite) GameMidletNothing.player).x = MapScreen.targetCol(owner) * 24;
            ((Sprite) GameMidletNothing.player).y = MapScreen.targetRow(owner) * 24;
            Camera camera = Camera.getInstance();
            camera.focus(((Sprite) GameMidletNothing.player).x * View.scale, ((Sprite) GameMidletNothing.player).y * View.scale);
        }

        MapScreen.busy = true;
        MapScreen.inputLocked = true;
        MapScreen.setStage(owner, stage);

        owner.rightCommand = new MenuItem(Strings.CONTINUE_TEXT, new SwapAction(this, stage, mapName));
        owner.leftCommand = null;
        owner.centerCommand = null;
    }
}

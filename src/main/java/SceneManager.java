/**
 * Leaves the farm: loads another level locally and shows the world screen.
 */
final class SceneManager {
    private static SceneManager instance;

    static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    // level is a levelIndex (map entry level + 1); mode is unused. The player walks on there (the
    // level spawns it only with a profile) from where the level put it, with no walk under way.
    void changeScene(int level, int mode) {
        Game.currentLevel = level;
        // loadLevel takes the value plus one. Game.currentLevel keeps the value as passed.
        Display.world.loadLevel(level + 1);
        // The route is cleared before the player is placed, so no earlier walk carries over.
        ObjectLists.resetRoute();
        // The contains check keeps the player from being added twice when the level already
        // spawned it.
        if (!ObjectLists.monsters.contains(GameMidletNothing.player)) {
            ObjectLists.spawnMonster(GameMidletNothing.player);
        }
        Game.getInstance().show();
    }
}

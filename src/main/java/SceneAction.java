/**
 * Moves the map selection to the next monster in range.
 */
final class SceneAction implements Action {
    public final void run() {
        ObjectLists.selectNextMonster();
    }
}

/**
 * Opens the game menu when run and holds no state.
 */
final class ShowMenuAction implements Action {
	@Override
	public void run() {
		Game.showMenu();
	}
}

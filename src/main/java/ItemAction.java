/**
 * When run, selects the wrapped item in the game by its id.
 */
final class ItemAction implements Action {
	private final ObjectType item;

	ItemAction(final ObjectType item) {
		super();
		this.item = item;
	}

	@Override
	public void run() {
		Game.selectItem(this.item.id);
	}
}

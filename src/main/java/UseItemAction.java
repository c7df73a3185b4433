/**
 * Selects the item by id through the session manager, then closes the menu.
 */
final class UseItemAction implements Action {
	private final Item item;

	UseItemAction(final Item item) {
		super();
		this.item = item;
	}

	@Override
	public void run() {
		SessionManager.getInstance().select(this.item.id);
		Display.closeMenu();
	}
}

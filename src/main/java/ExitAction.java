final class ExitAction implements Action {
	private final Item item;

	ExitAction(final Item item) {
		super();
		this.item = item;
	}

	@Override
	public void run() {
		SessionManager.getInstance().select(this.item.id);
		Display.closeMenu();
	}
}

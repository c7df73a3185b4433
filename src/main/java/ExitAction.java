final class ExitAction implements Action {
	private final Item item;

	ExitAction(final Item item) {
		super();
		this.item = item;
	}

	@Override
	public void execute() {
		SessionManager.getInstance().select(this.item.id);
		Display.closeMenu();
	}
}

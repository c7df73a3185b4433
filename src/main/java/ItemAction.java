final class ItemAction implements Action {
	private final Item2 item;

	ItemAction(final Item2 item) {
		super();
		this.item = item;
	}

	@Override
	public void run() {
		Game.selectItem(this.item.id);
	}
}

/**
 * When the form fields pass validation, submits the first two values over the network, then closes
 * the menu, input box and dialog.
 */
final class BuyAction implements Action {
	private final FormField[] items;

	BuyAction(final FormField[] items) {
		super();
		this.items = items;
	}

	@Override
	public void run() {
		if (Game.validate(this.items)) {
			NetworkSender.getInstance().submit(this.items[0].getValue(), this.items[1].getValue());
			Display.closeMenu();
			InputBox.reset();
			Display.dialog = null;
		}
	}
}

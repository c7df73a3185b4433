/**
 * Confirm action of an item button: sends the chosen action (mode) for the button's object with
 * the quantity, then closes the dialog.
 */
final class SendItemAction implements Action {
    private final int action;
    private final int quantity;
    private final ItemButton button;

    SendItemAction(int action, int quantity, ItemButton button) {
        this.action = action;
        this.quantity = quantity;
        this.button = button;
    }

    public final void run() {
        // The quantity is cast to a byte, so only its low 8 bits are sent; 300 arrives as 44.
        Connection.getInstance().sendPacket(this.button.objectId, (byte) this.quantity, this.action);
        // The dialog closes only after the packet has been handed to the connection.
        Display.closeMenu();
    }
}

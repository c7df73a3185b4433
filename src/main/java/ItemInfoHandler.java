/**
 * Confirm action of the item information dialog: closes it.
 */
final class ItemInfoHandler implements Action {
    /**
     * The item id is not kept; confirming only closes the dialog.
     */
    ItemInfoHandler(short itemId) {
    }

    public final void run() {
        Display.closeMenu();
    }
}

/**
 * Confirm action of the prompt for kind-99 items: uses the item.
 */
final class ItemPromptAction implements Action {
    private final short itemId;

    ItemPromptAction(short itemId) {
        this.itemId = itemId;
    }

    public final void run() {
        // The menu is closed before the item is used.
        Display.closeMenu();
        Game.useItem(ObjectTable.get(this.itemId));
    }
}

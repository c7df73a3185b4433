/**
 * When run, checks that the session state still equals the state captured at construction, and
 * that the button's object category is not locked unless itemIndex is nonzero. If both hold, it
 * shows a confirmation titled by itemIndex that carries a SendItemAction with the same index,
 * quantity and button.
 */
final class ShowDialogAction implements Action {
    private final ItemButton button;
    private final int expectedState;
    private final int itemIndex;
    private final int quantity;

    ShowDialogAction(ItemButton button, int expectedState, int itemIndex, int quantity) {
        this.button = button;
        this.expectedState = expectedState;
        this.itemIndex = itemIndex;
        this.quantity = quantity;
    }

    public final void run() {
        ObjectType item = ObjectTable.get(this.button.objectId);
        if (this.expectedState == GameMidletNothing.session.state && (!ObjectTable.isLocked(item.category) || this.itemIndex != 0)) {
            // ask for confirmation before acting on the item
            Display.showConfirm(Strings.actionTitles[this.itemIndex], new SendItemAction(this.itemIndex, this.quantity, this.button));
        }
    }
}

/**
 * An item shown as a button; owner is the character it acts for.
 */
final class ItemButton {
    /**
     * Id of the item the button shows.
     */
    short objectId;
    GameObject owner;
}

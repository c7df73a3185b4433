/**
 * A soft-key or list command with a label and an id.
 */
class MenuCommand extends MenuItem {
    MenuCommand(String label, int commandId) {
        // Adds no state of its own; the label and id live in MenuItem.
        super(label, commandId);
    }
}

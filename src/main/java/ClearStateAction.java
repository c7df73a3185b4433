/**
 * Sets the owning item store's state field to 0 when run.
 */
final class ClearStateAction implements Action {
    private ItemStore owner;

    ClearStateAction(ItemStore owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.state = 0;
    }
}

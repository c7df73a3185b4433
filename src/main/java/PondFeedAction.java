/**
 * Throws pond food (pool 1).
 */
final class PondFeedAction implements Action {
    private final Item item;

    PondFeedAction(FarmScreen farm, Item item) {
        this.item = item;
    }

    public final void run() {
        // Feeds through FarmScreen's static routine, so no screen instance is needed here.
        FarmScreen.feedAnimal(this.item, 1);
    }
}

/**
 * A held take of an animal's product, sent when leaving the farm.
 */
final class CollectProductAction implements Action {
    private final Soldier animal;

    CollectProductAction(Soldier animal) {
        this.animal = animal;
    }

    public final void run() {
        // Reads the animal's id when run, not when the action was built.
        SessionManager.getInstance().collectProduct(FarmScreen.farmId, this.animal.id);
    }
}

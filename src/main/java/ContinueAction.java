/**
 * Action that does nothing when MapScreen.checkCell returns true for the target's object.
 * Otherwise it sends the map's transfer data with the current stage, mode and target spot index.
 * It then unlocks input, clears the selection and stage, and applies the spot, moving it down by
 * one when needsShift says so. Finally it re-sorts sprites by y and refreshes the screen.
 */
final class ContinueAction implements Action {
    private MapScreen owner;
    private final Spot target;

    ContinueAction(MapScreen owner, Spot target) {
        this.owner = owner;
        this.target = target;
    }

    public final void run() {
        if (MapScreen.checkCell(owner, ObjectTable.get(target.itemId))) {
            return;
        }

        System.out.println("aaaaaaaaaaaaaaa");
        Transfer transfer = Transfer.getInstance();
        NetworkClient client = MapScreen.mapData(owner).c;
        transfer.send(client, MapScreen.mapData(owner).a, MapScreen.mapData(owner).b, MapScreen.getStage(owner), MapScreen.getMode(owner), target.spotIndex);
        MapScreen.busy = false;
        owner.selectedIndex = -1;
        MapScreen.setStage(owner, -1);
        MapScreen.inputLocked = false;
        MapScreen.applySpot(target);
        if (MapScreen.needsShift(target)) {
            ++((Sprite) target).y;
        }

        ObjectLists.sortByY(ObjectLists.sprites);
        MapScreen.refresh(owner);
    }
}

/**
 * Places a building of the given type at the map cursor: cursor cells are scaled by 24 into a new
 * DataItem, added to the world, then onBuilt gets the label.
 */
final class AddBuildingAction implements Action
{
    private MapScreen owner;
    private final BuildingType cell;
    private final String label;

    AddBuildingAction(MapScreen screen, BuildingType type, String s)
    {
        owner = screen;
        cell = type;
        label = s;
    }

    public final void run()
    {
        DataItem building = new DataItem(1, MapScreen.getCursorX(owner) * 24, MapScreen.getCursorY(owner) * 24, 1, cell.id);
        Display.world.addBuilding(building);
        MapScreen.onBuilt(owner, label);
    }
}

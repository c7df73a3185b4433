/**
 * Copies the cursor cell into the mark on the MapScreen reached through the LevelStartAction, then
 * calls onSwap with the slot and label.
 */
final class SwapAction
    implements Action
{

    SwapAction(LevelStartAction action, int i1, String s)
    {
        owner = action;
        slot = i1;
        label = s;
    }

    public final void run()
    {
        MapScreen.setMarkX(owner.owner, MapScreen.getCursorX(owner.owner));
        MapScreen.setMarkY(owner.owner, MapScreen.getCursorY(owner.owner));
        MapScreen.onSwap(owner.owner, slot, label);
    }

    private LevelStartAction owner;
    private final int slot;
    private final String label;
}

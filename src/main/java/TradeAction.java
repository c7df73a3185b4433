/**
 * Once Game.prepare and Game.canTrade allow it, sends a trade of the first two items' IDs, then
 * closes the dialog, refreshes the HUD and clears the selection.
 */
final class TradeAction
        implements Action
{

    TradeAction(TradeItem a2[])
    {
        items = a2;
    }

    public final void run()
    {
        Game.prepare();
        if (Game.canTrade(items))
        {
            NetworkSender.getInstance().sendTrade(items[0].getId(), items[1].getId());
            Display.closeDialog();
            Hud.refresh();
            Display.selection = null;
        }
    }

    private final TradeItem items[];
}

/**
 * Sends the chosen slot through CommandSender, then closes the open dialog.
 */
final class SelectSlotAction implements Action
{
    private final short slot;

    SelectSlotAction(short s)
    {
        slot = s;
    }

    public final void run()
    {
        CommandSender.getInstance().selectSlot(slot);
        Display.closeDialog();
    }
}

/**
 * Lazily created shared instance; selectSlot writes command 23, then the slot as a short, and
 * calls send.
 */
final class CommandSender extends Service {
    private static CommandSender instance;

    static CommandSender getInstance() {
        if (instance == null) {
            instance = new CommandSender();
        }
        return instance;
    }

    void selectSlot(short slot) {
        writeCommand((byte) 23);
        writeShort(slot);
        send();
    }
}

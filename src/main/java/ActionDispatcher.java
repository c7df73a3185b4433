/**
 * Lazily created shared instance; dispatch writes command 22, then owner id, action id and
 * argument as ints, then calls send.
 */
final class ActionDispatcher extends Service {
    private static ActionDispatcher instance;

    static ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher();
        }
        return instance;
    }

    void dispatch(int ownerId, int actionId, int arg) {
        writeCommand((byte) 22);
        writeInt(ownerId);
        writeInt(actionId);
        writeInt(arg);
        send();
    }
}

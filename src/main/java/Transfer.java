/**
 * Sends code 20 followed by five ints in the order given.
 */
final class Transfer extends Service {
    private static Transfer instance;

    static Transfer getInstance() {
        if (instance == null) {
            instance = new Transfer();
        }
        return instance;
    }

    // The client is the one send() uses; it is passed but not needed.
    void send(NetworkClient client, int a, int b, int stage, int mode, int spot) {
        writeCommand((byte) 20);
        writeInt(a);
        writeInt(b);
        writeInt(stage);
        writeInt(mode);
        writeInt(spot);
        send();
    }
}

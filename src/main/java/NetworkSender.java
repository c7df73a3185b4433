/**
 * Sends the map, item, shop and trade requests.
 */
final class NetworkSender extends Service {
    private static NetworkSender instance;

    static NetworkSender getInstance() {
        if (instance == null) {
            instance = new NetworkSender();
        }
        return instance;
    }

    /**
     * Each request writes its command byte, then its arguments in the order shown, then send()
     * ends the message, so the server must read them in that order.
     */
    void open(short id) {
        writeCommand((byte) 15);
        writeShort(id);
        send();
    }

    void openPhone() {
        writeCommand((byte) 16);
        send();
    }

    void openList(byte list) {
        writeCommand((byte) 17);
        writeByte(list);
        send();
    }

    /**
     * The kind goes out as a full int, while openList sends only a byte.
     */
    void openMinigame(int kind) {
        writeCommand((byte) 18);
        writeInt(kind);
        send();
    }

    void request(int code) {
        writeCommand((byte) 19);
        writeInt(code);
        send();
    }

    void requestItem(byte type) {
        writeCommand((byte) 45);
        writeByte(type);
        send();
    }

    /**
     * Two UTF strings, a then b, each as writeUTF writes it.
     */
    void submit(String a, String b) {
        writeCommand((byte) 46);
        writeUTF(a);
        writeUTF(b);
        send();
    }

    /**
     * Two ints, id1 first.
     */
    void sendTrade(int id1, int id2) {
        writeCommand((byte) 47);
        writeInt(id1);
        writeInt(id2);
        send();
    }
}

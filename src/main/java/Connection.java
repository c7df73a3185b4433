/**
 * Lazily created shared instance; sendPacket writes command 24, the code as a short, the value as
 * a byte and the mode as an int, then sends.
 */
final class Connection extends Service {
    private static Connection instance;

    static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    void sendPacket(short code, byte value, int mode) {
        writeCommand((byte) 24);
        writeShort(code);
        writeByte(value);
        writeInt(mode);
        send();
    }
}

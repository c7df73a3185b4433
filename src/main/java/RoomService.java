final class RoomService extends Service {
    private static RoomService instance;
    // The room type last joined; GameState.check compares it with a table packet's header.
    static byte joinedRoom = -1;

    static RoomService getInstance() {
        if (instance == null) {
            instance = new RoomService();
        }
        return instance;
    }

    // The list's answer is read by NetworkPacketHandler, so it takes the handler slot back first
    // (game 0's table handler holds it while that game's list is shown).
    void refreshList() {
        NetworkPacketHandler.registerHandler();
        writeCommand((byte) 5);
        send();
    }

    void quickJoin() {
        // Leaves joinedRoom unchanged.
        writeCommand((byte) 6);
        send();
    }

    void join(byte roomType) {
        // Recorded before the join is sent, so it holds the last room asked for.
        joinedRoom = roomType;
        writeCommand((byte) 7);
        writeByte(roomType);
        send();
    }
}

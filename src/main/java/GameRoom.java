final class GameRoom {
    // The game the room list was opened for.
    static RoomInfo info;
}

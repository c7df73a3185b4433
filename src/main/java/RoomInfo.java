/**
 * A room's game; the room list keeps the one it was opened for.
 */
class RoomInfo {
}

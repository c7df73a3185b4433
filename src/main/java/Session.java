/**
 * The signed-in user.
 */
final class Session {
    /**
     * Both fields are plain and start at 0 until they are set.
     */
    int userId;
    int state;
}

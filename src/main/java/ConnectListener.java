/**
 * Holds the action run when the connection fails.
 */
final class ConnectListener {
    /**
     * Null until assigned.
     */
    Action callback;
}

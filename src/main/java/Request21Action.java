/**
 * Calls the session manager's request with code 21 and argument 0.
 */
final class Request21Action implements Action {
    Request21Action() {
    }

    public final void run() {
        SessionManager.getInstance().request(21, 0);
    }
}

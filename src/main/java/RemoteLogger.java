/**
 * Reports map panes while the time is before quota.
 */
final class RemoteLogger {
    static long quota;

    static void consume() {
        // 0 puts every current time after quota, so reporting stops.
        quota = 0;
    }
}

/**
 * Connect timeout: if this connect attempt has not finished in time, stops the client and reports
 * failure.
 */
final class Watchdog implements Runnable {
    private final ConnectTask task;
    private final int attempt;

    Watchdog(ConnectTask task) {
        this.task = task;
        // Each watchdog takes a new attempt number, so an older one finds it outdated and does
        // nothing.
        this.attempt = ++task.client.attempts;
    }

    public final void run() {
        try {
            // An interrupt only ends the wait early; the check below still runs.
            Thread.sleep(10000L);
        } catch (InterruptedException e) {
        }
        NetworkClient client = task.client;
        // All three must hold: same attempt, still connecting, client still running.
        if (client.attempts == attempt && client.connecting && client.running) {
            NetworkClient.stopped = true;
            client.disconnect();
            if (client.listener != null) {
                client.listener.callback.run();
            }
        }
    }
}

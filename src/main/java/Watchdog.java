/**
 * Connect timeout: if the connect has not finished in time, stops the client and reports failure.
 */
final class Watchdog implements Runnable {
    private final ConnectTask task;

    Watchdog(ConnectTask task) {
        this.task = task;
    }

    public final void run() {
        try {
            Thread.sleep(10000L);
        } catch (InterruptedException e) {
        }
        NetworkClient client = task.client;
        if (client.connecting && client.running) {
            NetworkClient.stopped = true;
            client.disconnect();
            if (client.listener != null) {
                client.listener.callback.run();
            }
        }
    }
}

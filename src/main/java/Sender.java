/*
 * Drains NetworkClient's send queue on its own thread. Each pass writes the events in queue order,
 * then sleeps 10 ms, until running turns false.
 */
import java.io.IOException;

/**
 * Writes queued events to the socket in order, polling every 10 ms while the client runs.
 */
final class Sender implements Runnable {
    private final NetworkClient client;

    Sender(NetworkClient client) {
        this.client = client;
    }

    public final void run() {
        try {
            while (client.running) {
                while (client.sendQueue.size() > 0) {
                    // Reads the head before removing it, so events go out in the order they were
                    // queued.
                    Event ev = (Event) client.sendQueue.elementAt(0);
                    client.sendQueue.removeElementAt(0);
                    client.write(ev);
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
        } catch (IOException e) {
            // An IO failure ends the loop; disconnect runs only if the client was not already
            // stopping.
            if (client.running && !NetworkClient.stopped) {
                client.disconnect();
            }
        }
    }
}

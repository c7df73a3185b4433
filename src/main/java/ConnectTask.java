/*
 * Opens a socket connection for a NetworkClient on its own thread, then attaches the client's data
 * streams and starts a reader thread and a sender thread. A watchdog thread is started first with
 * this task. The client's connecting flag is set true at the start and cleared after the first
 * event has been sent. On any failure the task waits half a second and, unless
 * NetworkClient.stopped was set meanwhile, disconnects the client and runs the listener's
 * callback.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {
    private final String url;
    final NetworkClient client;

    ConnectTask(NetworkClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public final void run() {
        // Reset here so that the check after a failure only sees a stop set during this attempt.
        NetworkClient.stopped = false;
        (new Thread(new Watchdog(this))).start();
        this.client.connecting = true;
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        this.client.running = true;

        try {
            String address = this.url;
            NetworkClient.setSocket(this.client, (SocketConnection) Connector.open(address));
            NetworkClient.setOutput(this.client, ((OutputConnection) NetworkClient.getSocket(this.client)).openDataOutputStream());
            this.client.input = ((InputConnection) NetworkClient.getSocket(this.client)).openDataInputStream();
            NetworkClient current = this.client;
            (new Thread(NetworkClient.createReader(current))).start();
            this.client.sendThread = new Thread(new Sender(current));
            this.client.sendThread.start();
            // The connect time counts as the latest activity before the first event goes out.
            this.client.lastActivity = System.currentTimeMillis();
            NetworkClient.send(current, new Event((byte) -27));
            this.client.connecting = false;
        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
            }

            if (NetworkClient.stopped) {
                return;
            }

            if (this.client.listener != null) {
                this.client.disconnect();
                this.client.listener.callback.run();
            }

        }

    }
}

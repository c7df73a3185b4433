/*
 * A worker loop that hands queued events to NetworkClient.dispatch while the connection's running
 * flag stays set, pausing 10 ms between passes. Events are taken from index 0 of the shared
 * Vector, so they go out in the order they were added. While the connection is not connected,
 * events remain queued until it is.
 */
import java.io.IOException;
import java.util.Vector;

final class MessageQueueRunner
        implements Runnable
{

    public MessageQueueRunner(NetworkClient socket)
    {
        connection = socket;
        queue = new Vector();
    }

    public final void run()
    {
        try
        {
            // keeps the IOException handler below reachable
            if (false)
            {
                throw (IOException) null;
            }
            while (connection.running)
            {
                if (connection.connected)
                {
                    while (queue.size() > 0)
                    {
                        Event ev = (Event) queue.elementAt(0);
                        queue.removeElementAt(0);
                        NetworkClient.dispatch(connection, ev);
                    }

                }
                try
                {
                    // The short sleep keeps the loop from spinning; an interrupt just ends the
                    // pause early.
                    Thread.sleep(10L);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Package-visible so other classes can append events for this loop to send.
     */
    final Vector queue;
    private NetworkClient connection;
}

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message in either direction: a type byte and its payload.
 */
final class Event {
    byte type;
    // Incoming payload, exactly this event's bytes.
    DataInputStream data;
    // Outgoing payload.
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Writes through out collect in body.
     */
    final DataOutputStream out = new DataOutputStream(body);

    Event(byte type) {
        this.type = type;
    }
}

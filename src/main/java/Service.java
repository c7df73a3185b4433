import java.io.IOException;

/**
 * Base of the senders: writeCommand starts a message, the write helpers add its payload and send
 * queues it.
 */
class Service {
    /**
     * The message being built. writeCommand replaces it, so only one message is built at a time.
     */
    Event message;

    /**
     * Must be called before any write helper, or message is null.
     */
    void writeCommand(byte t) {
        message = new Event(t);
    }

    void send() {
        NetworkClient.send(NetworkClient.getInstance(), message);
    }

    final void writeByte(int v) {
        try {
            // Write errors are ignored, so a failed field does not stop the message from being
            // sent.
            message.out.writeByte(v);
        } catch (IOException e) {
        }
    }

    final void writeShort(int v) {
        try {
            message.out.writeShort(v);
        } catch (IOException e) {
        }
    }

    final void writeInt(int v) {
        try {
            message.out.writeInt(v);
        } catch (IOException e) {
        }
    }

    final void writeBoolean(boolean v) {
        try {
            message.out.writeBoolean(v);
        } catch (IOException e) {
        }
    }

    final void writeUTF(String v) {
        try {
            message.out.writeUTF(v);
        } catch (IOException e) {
        }
    }

    // A byte length, then the bytes.
    final void writeBytes(byte[] v) {
        // writeByte keeps only the low 8 bits, so the length is right only up to 255 bytes; 256 is
        // written as 0.
        writeByte(v.length);
        try {
            message.out.write(v);
        } catch (IOException e) {
        }
    }
}

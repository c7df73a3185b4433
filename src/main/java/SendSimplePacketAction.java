/**
 * Action that sends a packet with a last argument of 1. code is narrowed to a short and value to a
 * byte, so 256 becomes 0, and MenuPanel.pending is cleared afterwards.
 */
final class SendSimplePacketAction implements Action {
    private final int code;
    private final int value;

    SendSimplePacketAction(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public final void run() {
        Connection conn = Connection.getInstance();
        short packetType = (short) this.code;
        byte param = (byte) this.value;
        conn.sendPacket(packetType, param, 1);
        MenuPanel.pending = false;
    }
}

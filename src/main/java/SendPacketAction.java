/**
 * Action that sends a packet with code narrowed to a short, value narrowed to a byte (300 becomes
 * 44) and a last argument of 2, then clears MenuPanel.pending.
 */
final class SendPacketAction implements Action {
    private final int code;
    private final int value;

    SendPacketAction(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public final void run() {
        Connection conn = Connection.getInstance();
        short packetType = (short) this.code;
        byte param = (byte) this.value;
        conn.sendPacket(packetType, param, 2);
        MenuPanel.pending = false;
    }
}

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in answers for item data. 45 (byte type: a store tile asks for its items, once a map,
 * since the client caches them) is answered with 51 (byte type, int length, the data) when
 * menu-items.txt has a line "type data" for that type; the data is the rest of the line's bytes.
 */
final class ItemAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        if (type != 45) {
            return false;
        }
        byte store = in.readByte();
        for (String line : StandInServer.lines("menu-items.txt")) {
            String[] f = line.trim().split("\\s+", 2);
            if (Byte.parseByte(f[0]) == store) {
                byte[] data = f[1].getBytes(StandardCharsets.UTF_8);
                StandInServer.Payload answer = new StandInServer.Payload();
                answer.writeByte(store);
                answer.writeInt(data.length);
                answer.write(data);
                StandInServer.log("items: data of store type " + store + " (" + data.length + " bytes): " + f[1]);
                client.send(51, answer);
                return true;
            }
        }
        StandInServer.log("items: no data for store type " + store + ", not answered");
        return true;
    }
}

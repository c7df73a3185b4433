import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stand-in answers for item data. 45 (byte type: a store tile asks for its items, once a map,
 * since the client caches them) is answered with 51 (byte type, int length, the data) when
 * menu-items.txt has a line "type id..." for that type; the data is the ids, a short each.
 * 13 (int id: an item was chosen) is answered with -31 (the id, a text naming the stores that
 * sell it).
 */
final class ItemAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        if (type == 13) {
            int id = in.readInt();
            StringBuilder stores = new StringBuilder();
            for (String line : StandInServer.lines("menu-items.txt")) {
                String[] f = line.trim().split("\\s+");
                for (int i = 1; i < f.length; i++) {
                    if (Integer.parseInt(f[i]) == id) {
                        stores.append(' ').append(f[0]);
                    }
                }
            }
            String text = "Đã chọn vật phẩm " + id + (stores.length() == 0 ? ", không cửa hàng nào bán" : ", bán ở cửa hàng" + stores);
            StandInServer.Payload answer = new StandInServer.Payload();
            answer.writeInt(id);
            answer.writeUTF(text);
            StandInServer.log("items: select " + id + " (-31): " + text);
            client.send(-31, answer);
            return true;
        }
        if (type != 45) {
            return false;
        }
        byte store = in.readByte();
        for (String line : StandInServer.lines("menu-items.txt")) {
            String[] f = line.trim().split("\\s+");
            if (Byte.parseByte(f[0]) == store) {
                StandInServer.Payload answer = new StandInServer.Payload();
                answer.writeByte(store);
                answer.writeInt(2 * (f.length - 1));
                for (int i = 1; i < f.length; i++) {
                    answer.writeShort(Integer.parseInt(f[i]));
                }
                StandInServer.log("items: items of store type " + store + ": " + line.trim().substring(f[0].length()).trim());
                client.send(51, answer);
                return true;
            }
        }
        StandInServer.log("items: no data for store type " + store + ", not answered");
        return true;
    }
}

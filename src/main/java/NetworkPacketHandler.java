import java.io.IOException;
import java.util.Vector;

/**
 * Takes server events for the map and item screens, one case per command code.
 */
public final class NetworkPacketHandler extends Service implements Callback {

	public static NetworkPacketHandler instance = new NetworkPacketHandler();

	public static void registerHandler() {
		NetworkClient.getInstance().handler = instance;
	}

	public void handle(Event e) {
		try {
			switch (e.type) {
				// Shows a notice whose confirm action carries the value that was read.
				case -75: {
					int value = e.data.readInt();
					AppCanvas.showConfirm(Texts.noticeText, new ConfirmAction(value));
					break;
				}
				case -74: {
					MapItem item = new MapItem();
					item.id = e.data.readShort();
					// The packet gives tile coordinates, and multiplying by 24 turns them into
					// pixels.
					item.x = 24 * e.data.readByte();
					item.y = 24 * e.data.readByte();
					MapController.getInstance().addItem(item);
					return;
				}
				case -73: {
					short id = e.data.readShort();
					int length = e.data.readInt();
					// Checks the declared length against the bytes left before allocating, so a
					// bad length cannot cause a huge buffer.
					if (length < 0 || length > e.data.available()) {
						throw new IOException("Invalid map data length: " + length);
					}
					byte[] bytes = new byte[length];
					e.data.read(bytes);
					MapController.getInstance().loadData(bytes, id);
					return;
				}
				case -67: {
					byte flag = e.data.readByte();
					byte b = -1;
					short s = 0;
					Vector vector = null;
					// A nonzero flag carries a list of id and state pairs; zero carries a single
					// short and a byte.
					if (flag != 0) {
						vector = new Vector();
						short count = e.data.readShort();
						for (int i = 0; i < count; i++) {
							GameObject object = new GameObject();
							object.id = e.data.readInt();
							object.state = e.data.readByte();
							vector.addElement(object);
						}
					} else {
						s = e.data.readShort();
						b = e.data.readByte();
					}
					MapController.getInstance().updateObjects(flag, b, s, vector);
					return;
				}
				case -66: {
					MapItem item = new MapItem();
					item.id = e.data.readShort();
					// Unlike the other item cases, these coordinates are passed on without
					// multiplying by 24.
					item.x = e.data.readByte();
					item.y = e.data.readByte();
					MapController.getInstance().moveItem(item);
					return;
				}
				case -65: {
					byte mode = e.data.readByte();
					int mapId = e.data.readInt();
					Object o = null;
					short cellCount = e.data.readShort();
					short[] cells = new short[cellCount];
					for (int i = 0; i < cellCount; i++) {
						// Each cell is sent as one byte and widened into the short array.
						cells[i] = e.data.readByte();
					}
					byte layer = e.data.readByte();
					Vector items = new Vector();
					short itemCount = e.data.readShort();
					for (int i = 0; i < itemCount; i++) {
						MapItem item = new MapItem();
						item.id = e.data.readShort();
						item.x = e.data.readByte() * 24;
						item.y = e.data.readByte() * 24;
						item.state = e.data.readByte();
						items.addElement(item);
					}
					Vector objects = NetworkClient.readObjects(e);
					// The item store is cleared before enterMap so that no items from the previous
					// map remain.
					ItemStore.clear();
					MapController.getInstance().enterMap(mode, mapId, cells, layer, items, objects);
					return;
				}
				case -46: {
					short id = e.data.readShort();
					String text = e.data.readUTF();
					MapController.getInstance().setText(id, text);
					return;
				}
				case -43: {
					short count = e.data.readShort();
					RankEntry[] entries = new RankEntry[count];
					for (int i = 0; i < count; i++) {
						entries[i] = new RankEntry();
						entries[i].name = e.data.readUTF();
						entries[i].score = e.data.readInt();
						entries[i].level = e.data.readInt();
					}
					MapController.getInstance().setRanking(entries);
					return;
				}
				case 51:
					ItemStore.handle(e);
					return;
				case 76:
					NetworkClient.handleUpdate(e);
					return;
				case 77:
					NetworkClient.handleRemove(e);
					return;
				default:
					break;
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
}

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
				// Login, the answer to the opening event: the player's id and name, the session's user id.
				case -28:
					GameMidletNothing.player.id = e.data.readInt();
					GameMidletNothing.player.name = e.data.readUTF();
					GameMidletNothing.session.userId = e.data.readInt();
					return;
				// Fishing cast, the answer to 86: the caster's id.
				case 86:
					CodeEntryScreen.castLine(e.data.readInt());
					return;
				// A fish bites: the caster's id, one digit image id per code slot, the input delay and
				// the countdown.
				case 87: {
					int id = e.data.readInt();
					short[] digitIds = new short[e.data.readByte()];
					for (int i = 0; i < digitIds.length; i++) {
						digitIds[i] = e.data.readShort();
					}
					CodeEntryScreen.startPull(id, digitIds, e.data.readShort(), e.data.readInt());
					return;
				}
				// Fishing result, the answer to a submitted code: the caster's id, the caught object type.
				case 88:
					CodeEntryScreen.showCatch(e.data.readInt(), e.data.readShort());
					return;
				// The room list of the picked game (answer to openScreen(3) and refreshList); game 0's
				// list runs its table's initialize, which titles the list and takes the handler slot.
				case -30: {
					Vector rooms = new Vector();
					for (int n = e.data.readByte(); n > 0; n--) {
						rooms.addElement(new ListEntry(e.data.readByte(), e.data.readByte()));
					}
					RoomListScreen.getInstance().setItems(rooms);
					if (LobbyState.selectedGame == 0) {
						FarmPacketHandler.initialize();
					} else {
						RoomListScreen.selectRoom(LobbyState.selectedGame, null);
					}
					RoomListScreen.getInstance().show();
					return;
				}
				// Player info (answer to requestInfo).
				case -31:
					GameState.show(e.data.readInt(), e.data.readUTF());
					return;
				// A Lobby-table room was joined: its players in session order; LobbyPacketHandler takes
				// the table's packets from now on and the Lobby's view is shown.
				case -32:
					GameState.players.removeAllElements();
					for (int n = e.data.readByte(); n > 0; n--) {
						GameState.players.addElement(e.data.readUTF());
					}
					Lobby.instance.reset();
					Lobby.instance.active = true;
					Lobby.instance.show();
					LobbyPacketHandler.instance = new LobbyPacketHandler();
					NetworkClient.getInstance().handler = LobbyPacketHandler.instance;
					return;
				// A spawner on the map: position, projectile sprite, owner, target list, interval,
				// pattern, spread, spawn limit and the offset table.
				case 78: {
					Spawner spawner = new Spawner();
					spawner.x = e.data.readShort();
					spawner.y = e.data.readShort();
					spawner.spriteId = e.data.readShort();
					spawner.ownerId = e.data.readInt();
					spawner.targetList = e.data.readByte();
					spawner.interval = e.data.readInt();
					spawner.pattern = e.data.readByte();
					spawner.spread = e.data.readShort();
					spawner.maxSpawns = e.data.readShort();
					int n = e.data.readByte();
					if (n > 0) {
						spawner.offsetsX = new short[n];
						spawner.offsetsY = new short[n];
						for (int i = 0; i < n; i++) {
							spawner.offsetsX[i] = e.data.readShort();
							spawner.offsetsY[i] = e.data.readShort();
						}
					}
					MapController.getInstance().addSpawner(spawner);
					return;
				}
				// The farm's answers: one case per FarmScreen entry point.
				case 101: {
					int farmId = e.data.readInt();
					byte extraCols = e.data.readByte();
					byte extraRows = e.data.readByte();
					Pen.level = e.data.readByte();
					Garden.level = e.data.readByte();
					Orchard.level = e.data.readByte();
					VisitState.batchSize = e.data.readByte();
					FarmLayout.baseWidth = e.data.readByte();
					FarmFields.baseHeight = e.data.readByte();
					Vector plots = new Vector();
					for (int i = e.data.readByte(); i > 0; i--) {
						Plot plot = new Plot();
						plot.cropId = e.data.readByte();
						plot.ageMinutes = e.data.readInt();
						plot.ageSeconds = plot.ageMinutes * 60L;
						plot.needsWater = e.data.readBoolean();
						plot.weedy = e.data.readBoolean();
						plot.infested = e.data.readBoolean();
						plot.fertility = e.data.readByte();
						plot.stolen = e.data.readByte();
						plots.addElement(plot);
					}
					Vector animals = new Vector();
					for (int i = 0, n = e.data.readByte(); i < n; i++) {
						FarmAnimal animal = new FarmAnimal(i, e.data.readInt(), e.data.readByte());
						animal.ageSeconds = e.data.readInt();
						animal.healthPercent = e.data.readByte();
						animal.statusFlags[0] = e.data.readBoolean();
						animal.statusFlags[1] = e.data.readBoolean();
						animal.dead = e.data.readBoolean();
						animal.productReady = e.data.readInt();
						animals.addElement(animal);
					}
					// enterFarm takes the answer's animals only off a farm map with none held (a reload
					// on the farm keeps the live ones). So another farm than the one on screen is left
					// first (its held takes are sent; its owner, met there, comes along), and off a
					// farm map the held animals make way for the answer's.
					if (farmId != FarmScreen.farmId && (ObjectLists.levelIndex == 24 || ObjectLists.levelIndex == 53)) {
						GameObject owner = ObjectLists.findMonsterById(farmId);
						FarmScreen.getInstance().leaveFarm();
						if (owner != null) {
							ObjectLists.spawnMonster(owner);
						}
					}
					if (ObjectLists.levelIndex != 24 && ObjectLists.levelIndex != 53) {
						FarmScreen.farmAnimals.removeAllElements();
					}
					FarmScreen.getInstance().enterFarm(farmId, plots, animals, extraCols, extraRows);
					return;
				}
				case 102: {
					Vector[] lists = new Vector[4];
					for (int k = 0; k < 4; k++) {
						lists[k] = new Vector();
						for (int i = e.data.readShort(); i > 0; i--) {
							Item item = new Item();
							item.id = e.data.readShort();
							item.count = e.data.readInt();
							lists[k].addElement(item);
						}
					}
					FarmScreen.setItems(lists[0], lists[1], lists[2], lists[3]);
					return;
				}
				case 103: {
					Item item = new Item();
					item.id = e.data.readShort();
					item.count = e.data.readInt();
					FarmScreen.addItem(item, e.data.readInt(), e.data.readByte());
					return;
				}
				case 104: {
					int cell = e.data.readInt();
					FarmScreen.getInstance().plantCrop(cell, e.data.readInt());
					return;
				}
				// A plot's new state: the fertility change rises over it, then its stage and tile.
				case 105: {
					int cell = e.data.readInt();
					Plot plot = (Plot) FarmScreen.cells.elementAt(cell);
					int fertility = plot.fertility;
					plot.ageMinutes = e.data.readInt();
					plot.ageSeconds = plot.ageMinutes * 60L;
					plot.needsWater = e.data.readBoolean();
					plot.weedy = e.data.readBoolean();
					plot.infested = e.data.readBoolean();
					plot.fertility = e.data.readByte();
					FarmScreen.showChangeText(fertility, plot.fertility, plot, null);
					FarmScreen.getInstance().refreshPlot(cell);
					return;
				}
				case 106: {
					int cell = e.data.readInt();
					FarmScreen.addHarvest(cell, e.data.readInt());
					return;
				}
				case 107: {
					int animalId = e.data.readInt();
					FarmScreen.addProduce(animalId, e.data.readInt());
					return;
				}
				case 108: {
					int farmId = e.data.readInt();
					int balance = e.data.readInt();
					byte slot = e.data.readByte();
					FarmScreen.showFarmMessage(farmId, balance, slot, e.data.readUTF());
					return;
				}
				case 109: {
					int gain = e.data.readInt();
					int balance = e.data.readInt();
					FarmScreen.getInstance().onItemSold(gain, balance, e.data.readShort());
					return;
				}
				case 110: {
					int animalId = e.data.readInt();
					FarmScreen.onAnimalSold(animalId, e.data.readInt());
					return;
				}
				// An animal's new state: the health change rises over it, then the growth frames.
				case 111: {
					Soldier animal = FarmScreen.findAnimalById(e.data.readInt());
					int ageSeconds = e.data.readInt();
					int health = e.data.readByte();
					boolean flu = e.data.readBoolean();
					boolean diarrhoea = e.data.readBoolean();
					boolean dead = e.data.readBoolean();
					int productReady = e.data.readInt();
					if (animal != null) {
						FarmScreen.showChangeText(animal.healthPercent, health, null, animal);
						animal.ageSeconds = ageSeconds;
						animal.healthPercent = health;
						animal.statusFlags[0] = flu;
						animal.statusFlags[1] = diarrhoea;
						animal.dead = dead;
						animal.productReady = productReady;
					}
					FarmScreen.updateAnimals();
					return;
				}
				case 112:
					FarmScreen.showMessageMenu(e.data.readUTF());
					return;
				case 113:
					FarmScreen.showInfo(e.data.readShort());
					return;
				case 114: {
					byte kind = e.data.readByte();
					FarmScreen.showFoodInfo(kind, e.data.readUTF());
					return;
				}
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

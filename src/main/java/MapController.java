import java.util.Vector;

/**
 * Applies the server's map answers to the world: entering a map, its items and characters, texts
 * and the ranking.
 */
public final class MapController {
    private static MapController instance;

    public static MapController getInstance() {
        if (instance == null) {
            instance = new MapController();
        }
        return instance;
    }

    /**
     * Loads level mapId with this weather, adds its items and characters, and shows the map.
     * The local player is always put on the map it enters; mode and cells are not used.
     */
    public final void enterMap(byte mode, int mapId, short[] cells, byte weather, Vector items, Vector objects) {
        Game game = Game.getInstance();
        Game.currentLevel = mapId;
        // loadLevel shows the weather on levels with a background.
        ObjectLists.weatherKind = weather;
        // Levels are numbered from 1, so map 0 loads level 1.
        Display.world.loadLevel(mapId + 1);
        // The player was placed by the level, or returns to the point kept for this level (a
        // warp's arrival, the spot left for a room); a walk from the previous map ends here.
        if (mapId == Game.returnLevel && ObjectLists.savedX != -1) {
            GameMidletNothing.player.x = ObjectLists.savedX;
            GameMidletNothing.player.y = ObjectLists.savedY;
            ObjectLists.savedX = ObjectLists.savedY = -1;
            // Uses the same level number that loadLevel was given.
            Camera.getInstance().resetForLevel(mapId + 1);
        }
        ObjectLists.resetRoute();
        GameMidletNothing.player.setPosition(GameMidletNothing.player.x, GameMidletNothing.player.y);
        // The player is added only once, even if the level already holds it.
        if (!ObjectLists.monsters.contains(GameMidletNothing.player)) {
            ObjectLists.spawnMonster(GameMidletNothing.player);
        }
        for (int i = 0; i < items.size(); ++i) {
            ObjectLists.items.addElement(items.elementAt(i));
        }
        // Sorted by y once, after the whole batch is added.
        ObjectLists.sortByY(ObjectLists.items);
        for (int i = 0; i < objects.size(); ++i) {
            GameObject object = (GameObject) objects.elementAt(i);
            // The server's copy of the local player is skipped so that it is not spawned twice.
            if (object.id != GameMidletNothing.player.id) {
                ObjectLists.spawnMonster(object);
            }
        }
        game.show();
    }

    /**
     * Starts a spawner; ObjectLists.update sends out its projectiles.
     */
    public final void addSpawner(Spawner spawner) {
        // The list is created on first use.
        if (ObjectLists.spawners == null) {
            ObjectLists.spawners = new Vector();
        }
        ObjectLists.spawners.addElement(spawner);
    }

    public final void addItem(MapItem item) {
        ObjectLists.items.addElement(item);
        // Every single add re-sorts the whole list by y.
        ObjectLists.sortByY(ObjectLists.items);
    }

    public final void moveItem(MapItem item) {
        for (int i = 0; i < ObjectLists.items.size(); ++i) {
            MapItem found = (MapItem) ObjectLists.items.elementAt(i);
            // Matched by id. Only the first match moves, and an unknown id is ignored.
            if (found.id == item.id) {
                found.x = item.x;
                found.y = item.y;
                return;
            }
        }
    }

    public final void loadData(byte[] bytes, short id) {
        // The id is cut to a byte, so 300 becomes 44.
        Display.world.loadTileSet((byte) id, bytes);
    }

    /**
     * Sets the state of the characters listed in pairs, or of character id when there is no list.
     */
    public final void updateObjects(byte flag, byte state, short id, Vector pairs) {
        // Flag 0 uses id and state; any other flag uses the pairs and ignores both.
        if (flag == 0) {
            GameObject object = ObjectLists.findMonsterById(id);
            if (object != null) {
                object.state = state;
            }
            return;
        }
        for (int i = 0; i < pairs.size(); ++i) {
            GameObject pair = (GameObject) pairs.elementAt(i);
            GameObject object = ObjectLists.findMonsterById(pair.id);
            if (object != null) {
                object.state = pair.state;
            }
        }
    }

    // The text is shown in a bubble over character id.
    public final void setText(short id, String text) {
        GameObject object = ObjectLists.findMonsterById(id);
        if (object != null) {
            // The bubble sits 45 pixels above the character; an unknown id shows nothing.
            object.bubble = new SpeechBubble(50, text, (byte) 0);
            object.bubble.setPosition(object.x, object.y - 45);
        }
    }

    /**
     * Shows the ranking in a message box, one "n. name score level" line a row.
     */
    public final void setRanking(RankEntry[] entries) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < entries.length; ++i) {
            if (i > 0) {
                text.append('\n');
            }
            // Ranks start at 1, giving lines such as "1. name 120 5".
            text.append(i + 1).append(". ").append(entries[i].name).append(" ").append(entries[i].score).append(" ").append(entries[i].level);
        }
        Display.showMessage(text.toString());
    }
}

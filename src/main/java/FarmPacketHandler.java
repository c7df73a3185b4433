/*
 * Handles farm network events. initialize routes NetworkClient events to the single shared
 * instance. handle reads a two-byte header from each event, drops the event when GameState.check
 * rejects the pair, then switches on the event type. Each case reads its fields in a fixed order
 * from the event stream and hands them to the FarmManager farm, Display or LobbyManager. Any read
 * error is caught and printed, so a malformed event stops at the failing read instead of being
 * thrown to the caller.
 */
import java.util.Vector;

public final class FarmPacketHandler extends Service implements Callback {
    private static FarmPacketHandler instance = new FarmPacketHandler();

    public static void initialize() {
        GameState.screenState = 4;
        RoomSelectScreen.mode = RoomSelectScreen.MODE_ONE;
        RoomListScreen.selectRoom(0, FarmManager.getFarm());
        NetworkClient.getInstance().handler = instance;
    }

    public final void handle(Event event) {
        try {
            byte header = event.data.readByte();
            Vector cells = null;
            int id = 0;
            int value = 0;
            int i = 0;
            byte kind = 0;
            boolean flag = false;
            int amount = 0;
            int length = 0;
            int extra = 0;
            byte[] data = null;
            // The second header byte is read inside the call; both bytes must pass before
            // event.type is looked at.
            if (!GameState.check(header, event.data.readByte())) {
                return;
            }

            switch (event.type) {
                // Type 20 reads a kind byte, exactly 13 cell bytes and an int, then closes the
                // menu and resets game state before loading the whole farm.
                case 20:
                    kind = event.data.readByte();
                    cells = new Vector();

                    for (i = 0; i < 13; ++i) {
                        cells.addElement(new Cell(event.data.readByte()));
                    }

                    value = event.data.readInt();
                    Display.closeMenu();
                    GameState.reset();
                    FarmManager.getFarm().loadFarm(value, kind, cells);
                    LobbyManager lobby = LobbyManager.getInstance();

                    // A failed lobby request is ignored so that refresh still runs.
                    try {
                        lobby.sendRequest((byte) 53);
                    } catch (Exception ignored) {
                    }

                    lobby.refresh();
                    return;
                case 21:
                    id = event.data.readInt();
                    // The length is one signed byte, so at most 127 data bytes follow; a negative
                    // length makes the allocation throw into the outer catch.
                    data = new byte[length = event.data.readByte()];

                    for (i = 0; i < length; ++i) {
                        data[i] = event.data.readByte();
                    }

                    extra = event.data.readInt();
                    GameState.waitingForData = true;
                    FarmManager.getFarm().loadData(id, data, extra);
                    FarmManager.getFarm().collectPlot();
                    return;
                case 49:
                    id = event.data.readInt();
                    value = event.data.readInt();
                    flag = event.data.readBoolean();
                    FarmManager.getFarm().updateFlag(id, value, flag);
                    return;
                case 50:
                    FarmManager.getFarm().extraRows = false;
                    FarmManager.getFarm();
                    FarmManager.resetFarm();
                    // Type 50 always resets the farm, and plots are loaded only when bytes remain;
                    // e.g. an empty body just leaves the farm cleared.
                    if (event.data.available() > 0) {
                        id = event.data.readInt();
                        data = new byte[length = event.data.readByte()];

                        for (i = 0; i < length; ++i) {
                            data[i] = event.data.readByte();
                        }

                        FarmManager.getFarm().loadPlots(id, data);
                    }
                    break;
                case 51:
                    id = event.data.readInt();
                    kind = event.data.readByte();
                    amount = event.data.readInt();
                    extra = event.data.readInt();
                    FarmManager.getFarm();
                    FarmManager.applyUpdate(id, kind, amount, extra);
                    return;
                case 53:
                    id = event.data.readInt();
                    data = new byte[13];

                    // A body shorter than 13 bytes nulls the data: the farm is still reset and the
                    // result shown, but no plots are loaded.
                    try {
                        for (i = 0; i < 13; ++i) {
                            data[i] = event.data.readByte();
                        }
                    } catch (Exception readError) {
                        data = null;
                    }

                    Display.closeMenu();
                    FarmManager.getFarm();
                    FarmManager.resetFarm();
                    if (data != null) {
                        FarmManager.getFarm().loadPlots(id, data);
                    }

                    GameState.show(id, Strings.RESULT_TEXT);
                    return;
                case 54:
                    String text = event.data.readUTF();
                    FarmManager.getFarm().showText(text);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

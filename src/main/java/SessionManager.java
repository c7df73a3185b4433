/**
 * Sends the map, farm and fishing requests.
 */
final class SessionManager extends Service {
    /**
     * Created lazily by getInstance. Each request overwrites the shared message field, so one
     * request must be written and sent before the next one starts.
     */
    private static SessionManager instance;

    static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Command 10 carries two ints, the level and then arg, in that order.
     */
    void requestLevel(int level, int arg) {
        writeCommand((byte) 10);
        writeInt(level);
        writeInt(arg);
        send();
    }

    void requestVisit(int level) {
        writeCommand((byte) 11);
        writeInt(level);
        send();
    }

    /**
     * Command 12 is a generic request: an int code followed by an int argument.
     */
    void request(int code, int arg) {
        writeCommand((byte) 12);
        writeInt(code);
        writeInt(arg);
        send();
    }

    void select(int id) {
        writeCommand((byte) 13);
        writeInt(id);
        send();
    }

    void reportPane(int id) {
        writeCommand((byte) 14);
        writeInt(id);
        send();
    }

    /**
     * Each farm command from 30 to 37 starts with one int id, ownerId here and farmId in the rest,
     * followed by its own values.
     */
    void loadFarm(int ownerId) {
        writeCommand((byte) 30);
        writeInt(ownerId);
        send();
    }

    void buyLand(int farmId) {
        writeCommand((byte) 31);
        writeInt(farmId);
        send();
    }

    void useItem(int farmId, int target, int itemId) {
        writeCommand((byte) 32);
        writeInt(farmId);
        writeInt(target);
        writeInt(itemId);
        send();
    }

    void inspectAnimal(int farmId, int animalId) {
        writeCommand((byte) 33);
        writeInt(farmId);
        writeInt(animalId);
        send();
    }

    void harvestPlot(int farmId, int plot) {
        writeCommand((byte) 34);
        writeInt(farmId);
        writeInt(plot);
        send();
    }

    void plantSeed(int farmId, int plot, int seedId) {
        writeCommand((byte) 35);
        writeInt(farmId);
        writeInt(plot);
        writeInt(seedId);
        send();
    }

    void chooseOption(int farmId, int option) {
        writeCommand((byte) 36);
        writeInt(farmId);
        writeInt(option);
        send();
    }

    void collectProduct(int farmId, int animalId) {
        writeCommand((byte) 37);
        writeInt(farmId);
        writeInt(animalId);
        send();
    }

    void cancel() {
        writeCommand((byte) 40);
        send();
    }

    /**
     * Command 41 sends a boolean, then code as a one-byte length followed by its bytes, so code's
     * length must fit in one byte.
     */
    void submit(boolean done, byte[] code) {
        writeCommand((byte) 41);
        writeBoolean(done);
        writeBytes(code);
        send();
    }

    /**
     * slot picks the currency, 0 or 1 as PurchaseWithCoins and PurchaseWithGold pass it, and is
     * written as a single byte after the three ints.
     */
    void buyItem(int farmId, int itemId, int qty, byte slot) {
        writeCommand((byte) 42);
        writeInt(farmId);
        writeInt(itemId);
        writeInt(qty);
        writeByte(slot);
        send();
    }

    void sellItem(int farmId, int itemId) {
        writeCommand((byte) 43);
        writeInt(farmId);
        writeInt(itemId);
        send();
    }

    /**
     * Command 44 sends the farm and animal ids; SellAnimalChoice passes the selected entity's id.
     */
    void sellAnimal(int farmId, int animalId) {
        writeCommand((byte) 44);
        writeInt(farmId);
        writeInt(animalId);
        send();
    }
}

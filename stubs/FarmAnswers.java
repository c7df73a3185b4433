import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the farm. It keeps one farm per player (plots, animals, the player's goods
 * and money), read from farm-farms.txt when it starts, with prices and effects from
 * farm-tables.txt, and changes them as the requests say: loadFarm 30, buyLand 31, useItem 32,
 * inspectAnimal 33, harvestPlot 34, plantSeed 35, chooseOption 36, collectProduct 37, buyItem 42,
 * sellItem 43, sellAnimal 44 and the farm menu's request 19 (code 8, friends: visit one). The
 * answers are the farm cases of NetworkPacketHandler (101 FARM ... 114 FOOD_INFO).
 */
final class FarmAnswers implements StandInServer.Answers {
    static final class Plot {
        int crop = -1, fertility = 100, stolen;
        long planted;
        boolean water, weedy, pests;
    }

    static final class Animal {
        int id, type, health;
        long born, productAt;
        boolean flu, diarrhoea, dead;
    }

    static final class Farm {
        int id;
        int[] head = new int[8];
        List<Plot> plots = new ArrayList<>();
        List<Animal> animals = new ArrayList<>();
        // The player's goods: seed, product, stock, extra (id -> count, in order) and money.
        List<Map<Integer, Integer>> goods = new ArrayList<>();
        int[] money = new int[2];
        String question;
        int questionPay;
        Farm() {
            for (int i = 0; i < 4; i++) {
                goods.add(new LinkedHashMap<>());
            }
        }
    }

    static final String[] LISTS = {"seed", "product", "stock", "extra"};
    private final Map<Integer, Farm> farms = new HashMap<>();
    private int nextAnimal = 5000;
    // The farm each client was last sent (the one it shows).
    private final Map<StandInServer.Client, Integer> shown = new java.util.WeakHashMap<>();

    public synchronized boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        if (type != 19 && (type < 30 || type > 37) && (type < 42 || type > 44)) {
            return false;
        }
        if (farms.isEmpty()) {
            load();
        }
        int me = SessionAnswers.playerId(client);
        if (type == 19) {
            int code = in.readInt();
            String[] friend = row("farm-farms.txt", "friend", String.valueOf(me));
            StandInServer.log("farm: request(" + code + ") from player " + me + (code == 8 ? " (friends): " + (friend == null ? "none" : "visit " + friend[2] + " " + friend[3]) : ""));
            if (code == 8 && friend != null && farms.containsKey(Integer.parseInt(friend[2]))) {
                // The friend joins the map, then the friend's farm is sent: the client visits it.
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeInt(Integer.parseInt(friend[2]));
                p.writeUTF(friend[3]);
                p.writeShort(240);
                p.writeShort(84);
                client.send(76, p);
                sendFarm(client, farms.get(Integer.parseInt(friend[2])));
            } else {
                message(client, shown.getOrDefault(client, 0), mine(me), 0, text("nofriend"));
            }
            return true;
        }
        int farmId = in.readInt();
        Farm farm = farms.get(farmId);
        Farm player = mine(me);
        if (farm == null) {
            farm = player;
        }
        switch (type) {
            case 30: {
                StandInServer.log("farm: loadFarm(" + farmId + ") by player " + me + ": " + farm.plots.size() + " plots, " + farm.animals.size() + " animals");
                sendItems(client, player);
                sendFarm(client, farm);
                if (farm == player && farm.question != null) {
                    StandInServer.log("farm: question for " + farmId + ": " + farm.question);
                    StandInServer.Payload q = new StandInServer.Payload();
                    q.writeUTF(farm.question);
                    client.send(112, q);
                }
                return true;
            }
            case 31: {
                int price = Integer.parseInt(row("farm-tables.txt", "land")[1]);
                String why = farm != player ? "notown" : farm.plots.size() >= 48 ? "noland" : player.money[0] < price ? "money" : null;
                StandInServer.log("farm: buyLand(" + farmId + ") for " + price + " coins: " + (why == null ? "plot " + farm.plots.size() + " added" : why));
                if (why == null) {
                    player.money[0] -= price;
                    farm.plots.add(new Plot());
                }
                message(client, farmId, player, 0, text(why == null ? "land" : why));
                if (why == null) {
                    sendFarm(client, farm);
                }
                return true;
            }
            case 32:
                useItem(client, farmId, farm, player, in.readInt(), in.readInt());
                return true;
            case 33: {
                int animalId = in.readInt();
                StandInServer.log("farm: inspectAnimal(" + farmId + ", " + animalId + ")");
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeShort(animalId);
                client.send(113, p);
                return true;
            }
            case 34:
                harvest(client, farmId, farm, player, in.readInt());
                return true;
            case 35: {
                int cell = in.readInt();
                int seed = in.readInt();
                Plot plot = cell < farm.plots.size() ? farm.plots.get(cell) : null;
                Integer have = player.goods.get(0).get(seed);
                if (plot != null && seed == -1) {
                    StandInServer.log("farm: plantSeed(" + farmId + ", " + cell + ", -1): plot cleared");
                    farm.plots.set(cell, new Plot());
                } else if (plot != null && plot.crop == -1 && have != null && have > 0) {
                    StandInServer.log("farm: plantSeed(" + farmId + ", " + cell + ", " + seed + "): planted, " + (have - 1) + " seeds left");
                    take(player, 0, seed, 1);
                    plot.crop = seed;
                    plot.planted = System.currentTimeMillis();
                    plot.fertility = 100;
                    StandInServer.Payload p = new StandInServer.Payload();
                    p.writeInt(cell);
                    p.writeInt(seed);
                    client.send(104, p);
                } else {
                    StandInServer.log("farm: plantSeed(" + farmId + ", " + cell + ", " + seed + "): refused (plot " + (plot == null ? "missing" : "crop " + plot.crop) + ", seeds " + have + ")");
                    message(client, farmId, player, 0, text("nostock"));
                }
                return true;
            }
            case 36: {
                int option = in.readInt();
                StandInServer.log("farm: chooseOption(" + farmId + ", " + option + ") to: " + farm.question);
                if (option == 1 && farm.question != null) {
                    player.money[0] += farm.questionPay;
                }
                farm.question = null;
                message(client, farmId, player, 0, text("option" + option));
                return true;
            }
            case 37: {
                int animalId = in.readInt();
                Animal a = animal(farm, animalId);
                boolean ready = a != null && a.productAt > 0 && a.productAt <= System.currentTimeMillis();
                int amount = ready ? (farm == player ? 2 : 1) : 0;
                StandInServer.log("farm: collectProduct(" + farmId + ", " + animalId + "): " + (ready ? amount + " of product " + a.type + (farm == player ? "" : " taken by visitor " + me) : "nothing ready"));
                if (ready) {
                    a.productAt = System.currentTimeMillis() + tableInt("animal", a.type, 6) * 60000L;
                    give(player, 1, a.type, amount);
                }
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeInt(animalId);
                p.writeInt(amount);
                client.send(107, p);
                return true;
            }
            case 42: {
                int itemId = in.readInt();
                int qty = in.readInt();
                byte slot = in.readByte();
                String[] def = itemId < 50 ? row("farm-tables.txt", "crop", String.valueOf(itemId))
                        : itemId < 100 ? row("farm-tables.txt", "animal", String.valueOf(itemId)) : row("farm-tables.txt", "item", String.valueOf(itemId));
                int price = def == null ? -1 : Integer.parseInt(def[itemId < 50 ? 4 + slot : itemId < 100 ? 4 + slot : 5 + slot]) * qty;
                boolean ok = def != null && player.money[slot] >= price;
                StandInServer.log("farm: buyItem(" + farmId + ", " + itemId + ", " + qty + ", slot " + slot + ") " + (def == null ? "unknown item" : def[2] + " for " + price + (ok ? ": bought" : ": not enough money (" + player.money[slot] + ")")));
                if (!ok) {
                    message(client, farmId, player, slot, text("money"));
                    return true;
                }
                player.money[slot] -= price;
                if (itemId >= 50 && itemId < 100) {
                    Animal a = new Animal();
                    a.id = nextAnimal++;
                    a.type = itemId;
                    a.health = 100;
                    a.born = System.currentTimeMillis();
                    a.productAt = a.born + tableInt("animal", itemId, 6) * 60000L;
                    player.animals.add(a);
                } else {
                    give(player, itemId < 50 ? 0 : 2, itemId, qty);
                }
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeShort(itemId);
                p.writeInt(qty);
                p.writeInt(player.money[slot]);
                p.writeByte(slot);
                client.send(103, p);
                return true;
            }
            case 43: {
                int itemId = in.readInt();
                int list = player.goods.get(1).containsKey(itemId) ? 1 : 3;
                Integer count = player.goods.get(list).remove(itemId);
                int value = count == null ? 0 : itemId < 50 ? tableInt("crop", itemId, 7) : itemId < 100 ? tableInt("animal", itemId, 7) : 1;
                int gain = count == null ? 0 : count * value;
                player.money[1] += gain;
                StandInServer.log("farm: sellItem(" + farmId + ", " + itemId + "): " + count + " x " + value + " = " + gain + ", balance " + player.money[1]);
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeInt(gain);
                p.writeInt(player.money[1]);
                p.writeShort(itemId);
                client.send(109, p);
                return true;
            }
            case 44: {
                int animalId = in.readInt();
                Animal a = animal(farm, animalId);
                String why = a == null ? "noanimal" : farm != player ? "notown" : null;
                int gain = why != null ? 0 : tableInt("animal", a.type, 4) / 2;
                StandInServer.log("farm: sellAnimal(" + farmId + ", " + animalId + "): " + (why != null ? "refused, " + why : "sold for " + gain) + ", balance " + player.money[1]);
                if (why != null) {
                    message(client, farmId, player, 1, text(why));
                    return true;
                }
                farm.animals.remove(a);
                player.money[1] += gain;
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeInt(animalId);
                p.writeInt(player.money[1]);
                client.send(110, p);
                return true;
            }
            default:
                return false;
        }
    }

    private void useItem(StandInServer.Client client, int farmId, Farm farm, Farm player, int target, int itemId) throws IOException {
        String[] def = row("farm-tables.txt", "item", String.valueOf(itemId));
        int layer = def == null ? 0 : Integer.parseInt(def[3]);
        int aim = def == null ? 0 : Integer.parseInt(def[4]);
        Integer have = player.goods.get(2).get(itemId);
        if (itemId != 100 && (def == null || have == null || have <= 0)) {
            StandInServer.log("farm: useItem(" + farmId + ", " + target + ", " + itemId + "): not in stock");
            message(client, farmId, player, 0, text("nostock"));
            return;
        }
        if (itemId == 100 || aim == 0) {
            Plot plot = target < farm.plots.size() ? farm.plots.get(target) : null;
            if (plot == null) {
                StandInServer.log("farm: useItem(" + farmId + ", " + target + ", " + itemId + "): no plot " + target);
                return;
            }
            if (itemId == 100) {
                plot.water = false;
            } else {
                take(player, 2, itemId, 1);
                if (layer == 2) {
                    plot.fertility = Math.min(100, plot.fertility + 50);
                } else if (layer == 3) {
                    plot.pests = false;
                } else if (layer == 7) {
                    plot.weedy = false;
                }
            }
            StandInServer.log("farm: useItem(" + farmId + ", plot " + target + ", " + (itemId == 100 ? "water" : def[2]) + "): water " + plot.water + ", weeds " + plot.weedy + ", pests " + plot.pests + ", fertility " + plot.fertility);
            StandInServer.Payload p = new StandInServer.Payload();
            p.writeInt(target);
            p.writeInt(minutes(plot));
            p.writeBoolean(plot.water);
            p.writeBoolean(plot.weedy);
            p.writeBoolean(plot.pests);
            p.writeByte(plot.fertility);
            client.send(105, p);
            if (itemId != 100) {
                sendItems(client, player);
            }
            return;
        }
        Animal one = animal(farm, target);
        List<Animal> fed = new ArrayList<>();
        for (Animal a : farm.animals) {
            if (a == one || one == null && tableInt("animal", a.type, 3) == target) {
                fed.add(a);
            }
        }
        take(player, 2, itemId, 1);
        for (Animal a : fed) {
            if (itemId == 120) {
                a.diarrhoea = false;
            } else if (itemId == 121) {
                a.flu = false;
            } else {
                a.health = Math.min(100, a.health + (layer == 6 ? 30 : 10));
            }
            StandInServer.Payload p = new StandInServer.Payload();
            writeAnimal(p, a);
            client.send(111, p);
        }
        StandInServer.log("farm: useItem(" + farmId + ", " + (one != null ? "animal " + target : "kind " + target + " trough") + ", " + def[2] + "): " + fed.size() + " animal(s) changed");
        sendItems(client, player);
        if (one == null) {
            StandInServer.Payload p = new StandInServer.Payload();
            p.writeByte(target);
            p.writeUTF(text("fed"));
            client.send(114, p);
        }
    }

    private void harvest(StandInServer.Client client, int farmId, Farm farm, Farm player, int cell) throws IOException {
        Plot plot = cell < farm.plots.size() ? farm.plots.get(cell) : null;
        boolean ripe = plot != null && plot.crop != -1 && minutes(plot) >= tableInt("crop", plot.crop, 3) * 60;
        boolean own = farm == player;
        String why = !ripe ? "unripe" : plot.stolen == 100 || !own && plot.stolen >= 20 ? "taken" : null;
        int amount = why != null ? 0 : own ? tableInt("crop", plot.crop, 6) : 1;
        StandInServer.log("farm: harvestPlot(" + farmId + ", " + cell + ")" + (own ? "" : " by visitor " + player.id) + ": " + (why == null ? amount + " of crop " + plot.crop : why));
        if (why != null) {
            message(client, farmId, player, 0, text(why));
            return;
        }
        give(player, 1, plot.crop, amount);
        plot.stolen = own ? 100 : 20;
        StandInServer.Payload p = new StandInServer.Payload();
        p.writeInt(cell);
        p.writeInt(amount);
        client.send(106, p);
    }

    private void sendFarm(StandInServer.Client client, Farm farm) throws IOException {
        StandInServer.Payload p = new StandInServer.Payload();
        p.writeInt(farm.id);
        for (int v : farm.head) {
            p.writeByte(v);
        }
        p.writeByte(farm.plots.size());
        for (Plot plot : farm.plots) {
            p.writeByte(plot.crop);
            p.writeInt(minutes(plot));
            p.writeBoolean(plot.water);
            p.writeBoolean(plot.weedy);
            p.writeBoolean(plot.pests);
            p.writeByte(plot.fertility);
            p.writeByte(plot.stolen);
        }
        p.writeByte(farm.animals.size());
        for (Animal a : farm.animals) {
            p.writeInt(a.id);
            p.writeByte(a.type);
            writeAnimalState(p, a);
        }
        shown.put(client, farm.id);
        StandInServer.log("farm: FARM " + farm.id + " (" + farm.plots.size() + " plots, " + farm.animals.size() + " animals)");
        client.send(101, p);
    }

    private static void writeAnimal(StandInServer.Payload p, Animal a) throws IOException {
        p.writeInt(a.id);
        writeAnimalState(p, a);
    }

    private static void writeAnimalState(StandInServer.Payload p, Animal a) throws IOException {
        long now = System.currentTimeMillis();
        p.writeInt((int) ((now - a.born) / 1000));
        p.writeByte(a.health);
        p.writeBoolean(a.flu);
        p.writeBoolean(a.diarrhoea);
        p.writeBoolean(a.dead);
        p.writeInt(a.productAt > 0 && a.productAt <= now ? 1 : 0);
    }

    /** The signed-in player's ITEMS, as sent before the farm. */
    synchronized void sendItems(StandInServer.Client client) throws IOException {
        if (farms.isEmpty()) {
            load();
        }
        sendItems(client, mine(SessionAnswers.playerId(client)));
    }

    private void sendItems(StandInServer.Client client, Farm player) throws IOException {
        StandInServer.Payload p = new StandInServer.Payload();
        StringBuilder log = new StringBuilder();
        for (int k = 0; k < 4; k++) {
            Map<Integer, Integer> list = player.goods.get(k);
            p.writeShort(list.size());
            log.append(' ').append(LISTS[k]).append(list);
            for (Map.Entry<Integer, Integer> e : list.entrySet()) {
                p.writeShort(e.getKey());
                p.writeInt(e.getValue());
            }
        }
        StandInServer.log("farm: ITEMS of " + player.id + ":" + log);
        client.send(102, p);
        // A zero-count ITEM only sets a balance (addItem stores money first).
        for (int slot = 0; slot < 2; slot++) {
            StandInServer.Payload m = new StandInServer.Payload();
            m.writeShort(0);
            m.writeInt(0);
            m.writeInt(player.money[slot]);
            m.writeByte(slot);
            client.send(103, m);
        }
    }

    private static void message(StandInServer.Client client, int farmId, Farm player, int slot, String text) throws IOException {
        StandInServer.Payload p = new StandInServer.Payload();
        p.writeInt(farmId);
        p.writeInt(player.money[slot]);
        p.writeByte(slot);
        p.writeUTF(text);
        StandInServer.log("farm: MESSAGE " + text);
        client.send(108, p);
    }

    private static int minutes(Plot plot) {
        return plot.crop == -1 ? 0 : (int) ((System.currentTimeMillis() - plot.planted) / 60000);
    }

    private static Animal animal(Farm farm, int id) {
        for (Animal a : farm.animals) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private static void give(Farm player, int list, int id, int n) {
        player.goods.get(list).merge(id, n, Integer::sum);
    }

    private static void take(Farm player, int list, int id, int n) {
        Map<Integer, Integer> goods = player.goods.get(list);
        Integer left = goods.get(id);
        if (left != null && left - n > 0) {
            goods.put(id, left - n);
        } else {
            goods.remove(id);
        }
    }

    /** The player's own farm (the first farm of the data when the session is unknown). */
    private Farm mine(int me) {
        Farm farm = farms.get(me);
        return farm != null ? farm : farms.values().iterator().next();
    }

    private void load() throws IOException {
        long now = System.currentTimeMillis();
        for (String line : StandInServer.lines("farm-farms.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals("farm")) {
                Farm farm = new Farm();
                farm.id = Integer.parseInt(f[1]);
                for (int i = 0; i < farm.head.length; i++) {
                    farm.head[i] = Integer.parseInt(f[2 + i]);
                }
                farms.put(farm.id, farm);
                continue;
            }
            Farm farm = farms.get(Integer.parseInt(f[1]));
            switch (f[0]) {
                case "plot": {
                    Plot plot = new Plot();
                    plot.crop = Integer.parseInt(f[2]);
                    plot.planted = now - Long.parseLong(f[3]) * 60000L;
                    plot.water = f[4].equals("1");
                    plot.weedy = f[5].equals("1");
                    plot.pests = f[6].equals("1");
                    plot.fertility = Integer.parseInt(f[7]);
                    plot.stolen = Integer.parseInt(f[8]);
                    farm.plots.add(plot);
                    break;
                }
                case "animal": {
                    Animal a = new Animal();
                    a.id = Integer.parseInt(f[2]);
                    a.type = Integer.parseInt(f[3]);
                    a.born = now - Long.parseLong(f[4]) * 1000L;
                    a.health = Integer.parseInt(f[5]);
                    a.flu = f[6].equals("1");
                    a.diarrhoea = f[7].equals("1");
                    a.dead = f[8].equals("1");
                    a.productAt = f[9].equals("1") ? now : now + 3600000L;
                    farm.animals.add(a);
                    break;
                }
                case "money":
                    farm.money[0] = Integer.parseInt(f[2]);
                    farm.money[1] = Integer.parseInt(f[3]);
                    break;
                case "item":
                    give(farm, java.util.Arrays.asList(LISTS).indexOf(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                    break;
                case "question":
                    farm.question = f[2];
                    farm.questionPay = Integer.parseInt(f[3]);
                    break;
                default:
                    break;
            }
        }
    }

    /** The first line of the file with this kind (and key in field 1 when given), split on '|'. */
    private static String[] row(String file, String kind, String... key) throws IOException {
        for (String line : StandInServer.lines(file)) {
            String[] f = line.split("\\|");
            if (f[0].equals(kind) && (key.length == 0 || f.length > 1 && f[1].equals(key[0]))) {
                return f;
            }
        }
        return null;
    }

    private static int tableInt(String kind, int id, int field) throws IOException {
        String[] f = row("farm-tables.txt", kind, String.valueOf(id));
        return f == null ? 0 : Integer.parseInt(f[field]);
    }

    private static String text(String key) throws IOException {
        String[] f = row("farm-tables.txt", "text", key);
        return f == null ? key : f[2];
    }

}

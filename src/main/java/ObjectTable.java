/*
 * Reads the game's data tables once, in the static initializer, from resources under the resource
 * path's /data folder, into public static arrays and vectors that the lookup methods scan or
 * index. Each table is optional: open gives null for a missing resource and the table keeps its
 * empty default, except warps, which then stays null. Records are read field by field in a fixed
 * binary order, so each file must match its reader exactly. An IOException stops the load where it
 * happens, leaves later tables at their defaults and prints the trace. Objects of category 70
 * become CharacterTypes with part lists, and all others CaughtItems.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's data tables, read once from the files under /data. Each file is a short count
 * followed by that many records; a missing file leaves its table empty.
 */
public final class ObjectTable {
    public static Vector items = new Vector();
    public static Vector animals = new Vector();
    public static CropDef[] seedTable = new CropDef[0];
    public static FrameRect[] frames = new FrameRect[0];
    public static Image[] images = new Image[0];
    public static SpriteFrame[] icons = new SpriteFrame[0];
    public static SpriteFrame[] parts = new SpriteFrame[0];
    public static Vector objects = new Vector();
    public static Vector placements = new Vector();
    /**
     * Unlike the other tables, warps has no empty default and is null unless the warps file
     * exists.
     */
    public static Vector warps;

    static {
        try {
            DataInputStream in;
            SpriteFrame[] list = readFrames("items");
            for (int i = 0; i < list.length; i++) {
                items.addElement(list[i]);
            }
            if ((in = open("crops")) != null) {
                // The short count sizes the array first; if a record fails to read, the slots
                // after it stay null.
                seedTable = new CropDef[in.readShort()];
                for (int i = 0; i < seedTable.length; i++) {
                    CropDef c = seedTable[i] = new CropDef();
                    c.name = in.readUTF();
                    // Two prices per crop, read in that order.
                    c.prices = new int[] { in.readInt(), in.readInt() };
                    c.growTime = in.readInt();
                    c.wiltTime = in.readInt();
                    c.icon = in.readInt();
                    c.count = in.readInt();
                    c.baseValue = in.readInt();
                    c.multiplier = in.readInt();
                    // The frame count is a signed byte, so a crop lists at most 127 frame ids.
                    c.frameIds = new short[in.readByte()];
                    for (int j = 0; j < c.frameIds.length; j++) {
                        c.frameIds[j] = in.readShort();
                    }
                }
            }
            if ((in = open("animals")) != null) {
                // Animals are appended in file order, and getAnimal relies on that order: the
                // first record answers id 50.
                for (int n = in.readShort(); n > 0; n--) {
                    AnimalDef a = new AnimalDef();
                    a.name = in.readUTF();
                    a.kind = in.readByte();
                    a.prices = new int[] { in.readInt(), in.readInt() };
                    a.growTime = in.readInt();
                    a.icon = in.readInt();
                    a.productId = in.readShort();
                    a.frameIcons = new short[in.readByte()];
                    for (int j = 0; j < a.frameIcons.length; j++) {
                        a.frameIcons[j] = in.readShort();
                    }
                    a.spriteId = in.readInt();
                    a.frameCount = in.readByte();
                    a.anchor = in.readByte();
                    a.frames = new byte[in.readByte()][];
                    for (int j = 0; j < a.frames.length; j++) {
                        // Each frame is a byte length and then that many bytes; the array is
                        // allocated inside the call, so readFully fills exactly that length.
                        in.readFully(a.frames[j] = new byte[in.readByte()]);
                    }
                    a.level = in.readInt();
                    a.description = in.readUTF();
                    animals.addElement(a);
                }
            }
            if ((in = open("frames")) != null) {
                images = new Image[in.readShort()];
                for (int i = 0; i < images.length; i++) {
                    // Only the image of each ImageCache entry is kept, looked up by a short id
                    // read from the file.
                    images[i] = ImageCache.get(in.readShort()).image;
                }
                // A second short count, for the frame rectangles, follows the image list in the
                // same file.
                frames = new FrameRect[in.readShort()];
                for (int i = 0; i < frames.length; i++) {
                    FrameRect f = frames[i] = new FrameRect();
                    f.x = in.readShort();
                    f.y = in.readShort();
                    f.width = in.readShort();
                    f.height = in.readShort();
                    f.imageIndex = in.readByte();
                }
            }
            icons = readFrames("icons");
            parts = readFrames("parts");
            if ((in = open("objects")) != null) {
                for (int n = in.readShort(); n > 0; n--) {
                    short id = in.readShort();
                    byte category = in.readByte();
                    // The category byte decides the class before any other field is read, because
                    // category 70 records carry the part list at their end.
                    ObjectType o = category == 70 ? new CharacterType() : new CaughtItem();
                    o.id = id;
                    o.category = category;
                    o.amounts[0] = in.readInt();
                    o.amounts[1] = in.readInt();
                    o.linkedId = in.readShort();
                    o.icon = in.readShort();
                    o.name = in.readUTF();
                    o.description = in.readUTF();
                    if (category == 70) {
                        CharacterType s = (CharacterType) o;
                        // The three part arrays share one length and one index: part j is drawn
                        // from partIds[j] at (partX[j], partY[j]).
                        int partCount = in.readByte();
                        s.partIds = new short[partCount];
                        s.partX = new short[partCount];
                        s.partY = new short[partCount];
                        for (int j = 0; j < partCount; j++) {
                            s.partIds[j] = in.readShort();
                            s.partX[j] = in.readShort();
                            s.partY[j] = in.readShort();
                        }
                    }
                    objects.addElement(o);
                }
            }
            if ((in = open("placements")) != null) {
                for (int n = in.readShort(); n > 0; n--) {
                    // Five ints per placement, passed to DataItem in file order.
                    placements.addElement(new DataItem(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()));
                }
            }
            // A fresh vector is set before the file is opened, so templates are empty rather than
            // stale when the file is missing.
            ObjectLists.templates = new Vector();
            if ((in = open("templates")) != null) {
                for (int n = in.readShort(); n > 0; n--) {
                    PlacementTemplate t = new PlacementTemplate();
                    t.id = in.readInt();
                    t.kind = in.readByte();
                    t.cells = new Vector();
                    // The cell count is a byte; each cell is a Point of two bytes.
                    for (int j = in.readByte(); j > 0; j--) {
                        t.cells.addElement(new Point(in.readByte(), in.readByte()));
                    }
                    ObjectLists.templates.addElement(t);
                }
            }
            if ((in = open("warps")) != null) {
                warps = new Vector();
                for (int n = in.readShort(); n > 0; n--) {
                    Warp w = new Warp();
                    w.label = in.readUTF();
                    w.title = in.readUTF();
                    w.locations = new Vector();
                    for (int j = in.readByte(); j > 0; j--) {
                        // Each warp location is a Point of three shorts.
                        w.locations.addElement(new Point(in.readShort(), in.readShort(), in.readShort()));
                    }
                    warps.addElement(w);
                }
            }
        } catch (IOException e) {
            // The trace is printed and class initialisation still completes, so the tables that
            // were already read stay usable.
            e.printStackTrace();
        }
    }

    private static DataInputStream open(String table) {
        // The path is the resource path, then /data/, then the table name; a missing resource
        // gives null.
        InputStream in = MathUtil.openResource(Strings.resourcePath() + "/data/" + table);
        return in == null ? null : new DataInputStream(in);
    }

    private static SpriteFrame[] readFrames(String table) throws IOException {
        DataInputStream in = open(table);
        // A missing file gives a zero-length array, and then the loop never touches the null
        // stream.
        SpriteFrame[] list = new SpriteFrame[in == null ? 0 : in.readShort()];
        for (int i = 0; i < list.length; i++) {
            SpriteFrame f = list[i] = new SpriteFrame();
            f.frameId = in.readShort();
            f.layer = in.readByte();
            f.duration = in.readShort();
            f.anchorX = in.readShort();
            f.anchorY = in.readShort();
            f.paletteIndex = in.readByte();
            f.mirrored = in.readBoolean();
            f.label = in.readUTF();
        }
        return list;
    }

    /**
     * A linear scan that returns the first object with this id, whatever its category, and null
     * when none matches; find adds the category check for ids shared between categories.
     */
    public static ObjectType get(int id) {
        for (int i = 0; i < objects.size(); i++) {
            ObjectType o = (ObjectType) objects.elementAt(i);
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    // The object type with this id in this category.
    public static ObjectType find(int id, int category) {
        for (int i = 0; i < objects.size(); i++) {
            ObjectType o = (ObjectType) objects.elementAt(i);
            if (o.id == id && o.category == category) {
                return o;
            }
        }
        return null;
    }

    // Crop ids are seedTable indexes.
    public static CropDef findCrop(int id) {
        // Out of range gives null: -1 and seedTable.length both miss.
        return id >= 0 && id < seedTable.length ? seedTable[id] : null;
    }

    // Animal ids start at 50.
    public static AnimalDef getAnimal(int id) {
        // Id 52 reads animals index 2; id 49, or any id at or above 50 plus the animal count,
        // gives null.
        return id >= 50 && id - 50 < animals.size() ? (AnimalDef) animals.elementAt(id - 50) : null;
    }

    /**
     * A raw index with no bounds check, unlike getAnimal; an index out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static AnimalDef getEntry(int n) {
        return (AnimalDef) animals.elementAt(n);
    }

    public static SpriteData findSprite(int id) {
        // Null when the cached image's state is -1; otherwise a new SpriteData on each call.
        return ImageCache.get(id).state == -1 ? null : new SpriteData();
    }

    public static String nameOf(ObjectType item) {
        return item.name;
    }

    public static String describe(ObjectType item) {
        return item.description;
    }

    public static boolean isLocked(int category) {
        return false;
    }

    public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
        SpriteImage img = ImageCache.get(id);
        // An image whose state is -1 is skipped, so nothing is drawn for it.
        if (img.state != -1) {
            g.drawImage(img.image, x, y, anchor);
        }
    }
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw entries from resource folders: a pack or archive is a folder, an entry
 * is a file in it named by its key.
 */
public final class ImageCache {
    public static ImageCache archive;
    private static String pack;
    private static final Hashtable byId = new Hashtable();
    private final String path;

    public ImageCache(String path) {
        this.path = path;
    }

    public byte[] readEntry(String name) {
        InputStream in = MathUtil.openResource(path + "/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            // Stops at the end of the stream, where read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // A read failure returns null, the same as a missing entry.
            return null;
        }
    }

    public static void open(String name) {
        // The pack stays open until close, and loadImage reads from it until then.
        pack = name;
    }

    public static void close() {
        pack = null;
    }

    // Reads <key>.on from the open pack, or from /on when no pack is open; null when missing.
    public static Image loadImage(String key) {
        try {
            // For example, pack "farm" and key "3" read <resourcePath>/farm/3.on, and with no pack
            // open they read <resourcePath>/on/3.on.
            return Image.createImage(Strings.resourcePath() + "/" + (pack == null ? "on" : pack) + "/" + key + ".on");
        } catch (IOException e) {
            return null;
        }
    }

    public static SpriteImage get(int id) {
        Integer k = new Integer(id);
        SpriteImage img = (SpriteImage) byId.get(k);
        if (img == null) {
            try {
                // The result is cached per id. A missing image is cached as an empty SpriteImage,
                // so the load is never retried.
                img = new SpriteImage(Image.createImage(Strings.resourcePath() + "/on/" + id + ".on"));
            } catch (IOException e) {
                img = new SpriteImage();
            }
            byId.put(k, img);
        }
        return img;
    }
}

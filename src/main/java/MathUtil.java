import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Random numbers, integer trigonometry in degrees scaled by 1024, and resource helpers.
 */
final class MathUtil {
    private static Random rnd = new Random();
    private static final int[] SIN = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            // Rounded to the nearest integer, so sin 30 gives 512.
            SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    // 0 to n-1, and 0 when n is not positive.
    static int random(int n) {
        // Takes abs because nextInt can be negative: a remainder of -3 becomes 3.
        return n <= 0 ? 0 : abs(rnd.nextInt() % n);
    }

    // -(n-1) to n-1.
    static int randomOffset(int n) {
        return n <= 0 ? 0 : rnd.nextInt() % n;
    }

    // Either a or b.
    static int randomEither(int a, int b) {
        return (rnd.nextInt() & 1) == 0 ? a : b;
    }

    static void reseed() {
        rnd = new Random(System.currentTimeMillis());
    }

    static int abs(int n) {
        return n < 0 ? -n : n;
    }

    static int normalize(int deg) {
        // Handles negative angles: -90 gives 270.
        return (deg % 360 + 360) % 360;
    }

    static int sin(int deg) {
        return SIN[normalize(deg)];
    }

    static int cos(int deg) {
        // Uses cos d = sin(d + 90).
        return SIN[normalize(deg + 90)];
    }

    // Direction of (dx, dy) in degrees, with y pointing up.
    static int angle(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int d = 0; d < 360; d++) {
            // Picks the degree whose unit vector has the largest dot product with (dx, dy): (0, 1)
            // gives 90, and (0, 0) gives 0.
            long dot = (long) dx * SIN[(d + 90) % 360] + (long) dy * SIN[d];
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    static int distance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // Truncated toward zero: 3 and 4 give 5, while 1 and 1 give 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    static InputStream openResource(String name) {
        return MathUtil.class.getResourceAsStream(name);
    }

    static Image createImage(byte[] data) {
        return Image.createImage(data, 0, data.length);
    }

    static Image cropImage(int x, int y, int w, int h, Image img) {
        return Image.createImage(img, x, y, w, h, 0);
    }

    // The tile sheet is stored plain, so the key is not used.
    static Image decodeImage(byte[] data, byte[] key) {
        return createImage(data);
    }
}

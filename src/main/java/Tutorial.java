/**
 * The farm tutorial: its step and whether its hint is showing.
 */
final class Tutorial {
    static boolean done;
    static boolean visible;
    static int step;

    Tutorial() {
    }

    /**
     * Counts the step only; done and visible are left as they are.
     */
    static void advance() {
        step++;
    }

    void attach(Object shopPanel) {
    }
}

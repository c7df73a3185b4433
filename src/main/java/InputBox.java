/**
 * The text-input layer; while it is visible or busy the map takes no taps.
 */
final class InputBox extends View {
    boolean visible;
    boolean busy;

    /**
     * Resets the shared panel on Display, not this instance.
     */
    static void reset() {
        Display.inputPanel.visible = false;
        Display.inputPanel.busy = false;
    }
}

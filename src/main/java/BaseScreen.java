/**
 * Base of every full screen: making it current, the per-frame update, raw keys and the popup-list
 * command handler.
 */
abstract class BaseScreen extends View {
    int screenMode;
    boolean showCommands;

    /**
     * Makes this the current screen. Coming back to the recorded previous screen keeps that record,
     * so Display.goBack does not bounce between two screens.
     */
    public void show() {
        if (Display.currentScreen != this && Display.previousScreen != this) {
            Display.previousScreen = Display.currentScreen;
        }
        Display.currentScreen = this;
        // Every screen starts with the grid scroller off and no key or pointer latch left over.
        Display.scroller.active = false;
        Display.resetInput();
    }

    public void update() {
    }

    /**
     * Latches the key as pressed and held, by its index (digit, 12 soft-left, 13 soft-right).
     */
    public void keyPressed(int code) {
        int i = Display.keyIndex(code);
        if (i >= 0) {
            Display.keyPressed[i] = true;
            // keyHeld is cleared only on release; keyPressed is cleared by the frame's resetInput.
            Display.keyHeld[i] = true;
        }
    }

    public void onLayoutChanged(int width, int height) {
    }

    /**
     * Handler of list and popup entries that carry no action.
     */
    public void onCommand(int id, int arg) {
    }

    /**
     * confirm is true for a tap on a grid cell and false for an arrow step.
     */
    public void setSelectedIndex(int index, boolean confirm) {
    }
}

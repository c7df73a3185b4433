import javax.microedition.lcdui.Graphics;

/**
 * Base of every layer with three soft keys: screens, the list menu, the popup menu and the message
 * box.
 */
abstract class View {
    // Pixel multiplier: 1, or 2 on screens at least 480 pixels on the short side.
    static int scale = 1;
    static int fontHeight;
    static int lineHeight;
    static int smallLineHeight;
    // Height of the keypad soft-key bar and of the touch command bar.
    static int barHeight;
    static int commandBarHeight;

    MenuItem leftCommand;
    MenuItem centerCommand;
    MenuItem rightCommand;
    boolean primaryActive;
    int selectedIndex;
    int height;
    int posX;
    int posY;
    int scroll;
    int defaultIndex;

    /**
     * Soft-key command handler: id and argument of the MenuItem pressed.
     */
    public void handleKey(int id, int arg) {
    }

    /**
     * A non-zero sizeClass hands the three commands to the touch bar; sizeClass 0 polls the keypad
     * soft keys.
     */
    public void updateInput() {
        if (Display.sizeClass != 0) {
            Display.ui.handleCommands(leftCommand, centerCommand, rightCommand);
        } else {
            processSoftKeys();
        }
    }

    /**
     * Keypad mode: soft-left runs the left command, soft-right the right one and FIRE the centre
     * one.
     */
    void processSoftKeys() {
        MenuItem item = null;
        // At most one command runs per call; left wins over right, and right over FIRE.
        if (Display.isKeyPressed(12)) {
            item = leftCommand;
        } else if (Display.isKeyPressed(13)) {
            item = rightCommand;
        } else if (Display.isKeyPressed(5)) {
            item = centerCommand;
        }
        if (item != null) {
            // An item with its own action runs it; otherwise this view's handleKey gets its
            // commandId and arg.
            if (item.action != null) {
                item.action.run();
            } else {
                handleKey(item.commandId, item.arg);
            }
        }
    }

    public void paint(Graphics g) {
        // The HUD is painted before the command bar, so the bar lies on top.
        Display.resetGraphics(g);
        Hud.paint(g);
        Display.ui.paintCommands(g, leftCommand, centerCommand, rightCommand);
    }
}

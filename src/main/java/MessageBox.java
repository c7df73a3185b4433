/*
 * Popup that wraps a text into a panel near the bottom of the screen with up to three commands.
 * open lays out the text and sizes the box. paint draws nothing while the box is not ready, and
 * otherwise draws the panel, the centred lines, the HUD and the commands. With a centre command,
 * ready is cleared only for the confirm text, and paint sets it again once 500 ms have passed
 * since opening. handleKey closes the box before any further key handling.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends PopupScreen {
    private String[] lines;
    private int boxHeight;
    private long openedAt = 0L;
    private long now = 0L;
    private int boxX;
    private boolean ready = false;

    public final void open(String text, MenuItem left, MenuItem center, MenuItem right) {
        this.boxX = 40;
        int margin = this.boxX + 10;
        // Narrow screens use a 10 inset and a margin of 20; e.g. width 176 at scale 1 wraps at 176
        // - 40 = 136.
        if (Display.width < 200) {
            this.boxX = 10;
            margin = 20;
        }

        this.lines = Display.wrapFont.wrap(text, Display.width - (margin << 1) * View.scale);
        this.leftCommand = left;
        this.centerCommand = center;
        this.rightCommand = right;
        if (center != null) {
            if (text.equals(Strings.CONFIRM_TEXT)) {
                this.ready = false;
            } else {
                this.ready = true;
            }
        }

        this.openedAt = System.currentTimeMillis();
        this.boxHeight = 90 * View.scale;
        if (Display.width < 200) {
            this.boxHeight = 70;
        }

        // Five or more lines grow the box to fit them plus 20 at scale; e.g. 6 lines of height 12
        // at scale 1 give 92.
        if (this.lines.length >= 5) {
            this.boxHeight = this.lines.length * Display.wrapFont.getHeight() + 20 * View.scale;
        }

    }

    public final void updateInput() {
        // Size class 0 uses the parent's input handling; other classes pass the three commands to
        // the UI handler.
        if (Display.sizeClass != 0) {
            Display.ui.handleCommands(this.leftCommand, this.centerCommand, this.rightCommand);
        } else {
            super.updateInput();
        }
    }

    public final void paint(Graphics g) {
        Display.resetGraphics(g);
        if (!this.ready) {
            this.now = System.currentTimeMillis();
            if (this.now - this.openedAt > 500L) {
                this.ready = true;
            }

        } else {
            int boxY = Display.height - this.boxHeight - 30 + 5 * View.scale;
            Display.ui.paintPanel(g, this.boxX * View.scale, boxY, Display.width - (this.boxX << 1) * View.scale, this.boxHeight);
            // Lines are centred vertically; e.g. a box of 90 with 3 lines of height 12 starts 27
            // below the box top.
            int lineY = boxY + (this.boxHeight - this.lines.length * Display.textFont.getHeight()) / 2;

            for (int line = 0; line < this.lines.length; ++line) {
                Display.textFont.drawString(g, this.lines[line], Display.centerX, lineY, 2);
                lineY += Display.textFont.getHeight();
            }

            Display.resetGraphics(g);
            Hud.paint(g);
            Display.ui.paintCommands(g, this.leftCommand, this.centerCommand, this.rightCommand);
        }
    }

    public final void handleKey(int key, int data) {
        switch (key) {
            // Key -2 goes back and reopens the menu, key -1 only closes the box, and any other key
            // closes it and then reaches the current screen.
            case -2:
                Game.goBack();
                Game.showMenu();
                break;
            case -1:
                Display.popup = null;
                break;
            default:
                // The box closes before its command goes on, so what the command opens stays.
                Display.popup = null;
                Display.currentScreen.handleKey(key, data);
        }

    }
}

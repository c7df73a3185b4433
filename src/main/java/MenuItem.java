import javax.microedition.lcdui.Graphics;

/**
 * A labelled entry of a soft key, a list or a popup: it runs its action, or passes its id and
 * argument to the layer on top.
 */
class MenuItem {
    String label;
    int commandId;
    /**
     * -1 when built without an argument. The label-and-action constructor leaves commandId at 0.
     */
    int arg = -1;
    Action action;

    MenuItem(String label, int commandId) {
        this.label = label;
        this.commandId = commandId;
    }

    MenuItem(String label, int commandId, int arg) {
        this.label = label;
        this.commandId = commandId;
        this.arg = arg;
    }

    MenuItem(String label, Action action) {
        this.label = label;
        this.action = action;
    }

    /**
     * An action takes precedence over the id. Only entries built without one send commandId and
     * arg to the layer on top.
     */
    void perform() {
        if (action != null) {
            action.run();
        } else {
            Display.topLayer().handleKey(commandId, arg);
        }
    }

    /**
     * Draws the entry's icon in a cell whose top-left corner is (x, y).
     */
    void paint(Graphics g, int x, int y) {
    }

    /**
     * Called by the shop grid; the selected entry fills the info panel.
     */
    void activate() {
    }
}

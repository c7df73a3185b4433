/*
 * Runs a tabbed grid of MenuItems over an info panel. setTabs installs titles, per-tab item
 * vectors and a back action. selectTab then resets the selection, and rebuild lets the selected
 * item fill MenuPanel's lines; update repeats rebuild every frame once tabs exist. handleKey maps
 * command ids to acting on the selection, going back, switching tabs, buying and selling. Purchase
 * quantities pass through the static amount: askQuantity offers choices, setAmount stores one, and
 * quantity reads and clears it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shop and storage grid: tabs of MenuItems painted in cells, an info panel that the selected
 * entry fills through MenuPanel, and the quantity question asked before a purchase.
 */
final class ShopScreen extends BaseScreen implements Action {
    /**
     * Set by setTabs to the screen whose tabs are installed.
     */
    static ShopScreen current;
    private static ShopScreen instance;
    /**
     * Chosen purchase quantity; zero means none has been picked, and quantity() resets it to zero
     * after reading.
     */
    private static int amount;
    /**
     * Id and type from the last buy call, which run uses once a quantity has been chosen; both are
     * 0 before any buy.
     */
    private static int pendingId;
    private static int pendingType;
    private String[] titles;
    private Vector[] tabs;
    private int tab;
    private int selected;
    /**
     * First grid row painted; paint moves it so the selected row stays visible.
     */
    private int topRow;
    private Action back;

    static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    private ShopScreen() {
        // Command ids 1 and 2 are handled in handleKey as select and back.
        this.centerCommand = new MenuItem(Strings.selectLabel, 1);
        this.rightCommand = new MenuItem(Strings.backLabel, 2);
    }

    void clear() {
        this.tab = 0;
        this.selected = 0;
        this.topRow = 0;
        MenuPanel.clear();
    }

    void setTabs(String[] titles, Vector[] tabs, Action back) {
        this.titles = titles;
        this.back = back;
        this.tabs = tabs;
        current = this;
        this.selectTab(0);
        if (Display.currentScreen != this) {
            this.show();
        }
    }

    void selectTab(int n) {
        this.tab = n;
        this.selected = 0;
        this.topRow = 0;
        // The left soft key shows the next tab's title and switches to it.
        this.leftCommand = this.titles.length > 1 ? new MenuItem(this.titles[(n + 1) % this.titles.length], 3) : null;
        this.rebuild();
    }

    /**
     * Refills the info panel from the selected entry of the current tab.
     */
    void rebuild() {
        Vector items = this.tabs[this.tab];
        // Clamps the selection. On an empty tab this first gives -1 and then 0, so the size check
        // below skips activate.
        if (this.selected >= items.size()) {
            this.selected = items.size() - 1;
        }
        if (this.selected < 0) {
            this.selected = 0;
        }
        // Cells are 36 scaled pixels. MenuPanel is cleared before activate, so the item writes
        // fresh lines.
        MenuPanel.cellSize = 36 * View.scale;
        MenuPanel.canSelect = true;
        MenuPanel.selectedIndex = this.selected;
        MenuPanel.clear();
        if (this.selected < items.size()) {
            ((MenuItem) items.elementAt(this.selected)).activate();
        }
    }

    // The info lines follow the balance and counts that answers change.
    public void update() {
        // Nothing to rebuild until setTabs has supplied tabs.
        if (this.tabs != null) {
            this.rebuild();
        }
    }

    static boolean hasQuantity() {
        return amount > 0;
    }

    /**
     * Offers 20, 50 or 100; the chosen Amount action sets the amount and runs this screen's
     * run(), which opens the pending purchase again.
     */
    static void askQuantity() {
        Vector vector = new Vector();
        vector.addElement(new MenuItem("20", new Amount20Action(getInstance())));
        vector.addElement(new MenuItem("50", new Amount50Action(getInstance())));
        vector.addElement(new MenuItem("100", new Amount100Action(getInstance())));
        Display.popupMenu.show(vector, 0);
    }

    static int quantity() {
        // Reading also resets, so a chosen quantity serves a single purchase.
        int n = amount;
        amount = 0;
        return n;
    }

    void setAmount(int n) {
        amount = n;
    }

    public void run() {
        FarmScreen.showPurchase(pendingId, pendingType);
    }

    private static void buy(int id, int type) {
        pendingId = id;
        pendingType = type;
        FarmScreen.showPurchase(id, type);
    }

    public void handleKey(int id, int arg) {
        switch (id) {
            // Centre command: performs the selected entry and does nothing on an empty tab.
            case 1: {
                Vector items = this.tabs[this.tab];
                if (this.selected < items.size()) {
                    MenuItem item = (MenuItem) items.elementAt(this.selected);
                    item.perform();
                }
                return;
            }
            case 2:
                // The back action runs before Display.goBack leaves this screen.
                if (this.back != null) {
                    this.back.run();
                }
                Display.goBack();
                return;
            case 3:
                // Cycles through the tabs, wrapping from the last tab to the first.
                this.selectTab((this.tab + 1) % this.titles.length);
                return;
            case 7:
                // Ids 7 to 11 take arg as an index. 7 buys id arg as type 0. 8 opens the animal at
                // index arg. 9 buys with that item's anchorX as the id and type 4. 10 and 11 sell
                // from the player list and the extra item list.
                buy(arg, 0);
                return;
            case 8:
                FarmScreen.showAnimalPurchase((AnimalDef) ObjectTable.animals.elementAt(arg));
                return;
            case 9:
                buy(((SpriteFrame) ObjectTable.items.elementAt(arg)).anchorX, 4);
                return;
            case 10:
                SessionManager.getInstance().sellItem(FarmScreen.farmId, ((Item) FarmScreen.playerItems.elementAt(arg)).id);
                return;
            case 11:
                SessionManager.getInstance().sellItem(FarmScreen.farmId, ((Item) FarmScreen.extraItems.elementAt(arg)).id);
                return;
            default:
                return;
        }
    }

    public void updateInput() {
        Vector items = this.tabs[this.tab];
        int cell = MenuPanel.cellSize;
        // Columns are the number of whole cells that fit the width, at least one; with width 240
        // and cell 72 this gives 3, so up and down move by 3.
        int cols = Math.max(1, Display.width / cell);
        int top = View.lineHeight;
        int bottom = Display.height - this.infoHeight();
        int next = this.selected;
        if (Display.isKeyPressed(4)) {
            // Each handled key is cleared, so super.updateInput below does not act on it again.
            Display.keyPressed[4] = false;
            --next;
        } else if (Display.isKeyPressed(6)) {
            Display.keyPressed[6] = false;
            ++next;
        } else if (Display.isKeyPressed(2)) {
            Display.keyPressed[2] = false;
            next -= cols;
        } else if (Display.isKeyPressed(8)) {
            Display.keyPressed[8] = false;
            next += cols;
        }
        // Taps on the info panel are left for super.updateInput. A tap in the top line picks the
        // tab beneath it, with tabs of equal width.
        if (Display.pointerReleased && Display.pointerY < bottom) {
            Display.pointerReleased = false;
            if (Display.pointerY < top) {
                // Example: pointerX 170 with 3 titles on width 240 gives 170*3/240 = 2, the third
                // tab.
                this.selectTab(Display.pointerX * this.titles.length / Display.width);
                return;
            }
            // Example: with cell 72, cols 3, topRow 1 and a tap at x 100, 80 below top, the row is
            // 80/72+1 = 2 and the index is 2*3+100/72 = 7.
            int index = ((Display.pointerY - top) / cell + this.topRow) * cols + Display.pointerX / cell;
            // A tap on the selected cell acts on it like the centre key.
            if (index == this.selected) {
                this.handleKey(1, -1);
                return;
            }
            next = index;
        }
        // Out-of-range targets, such as moving left from cell 0, are ignored and leave the
        // selection unchanged.
        if (next != this.selected && next >= 0 && next < items.size()) {
            this.selected = next;
            this.rebuild();
        }
        super.updateInput();
    }

    private int infoHeight() {
        // Room for four text lines plus scaled padding.
        return 4 * View.fontHeight + 4 * View.scale;
    }

    public void paint(Graphics g) {
        Display.ui.paintBackground(g);
        // Tabs share the width equally; only the current tab gets a panel behind its title.
        int tabWidth = Display.width / this.titles.length;
        int top = View.lineHeight;
        for (int i = 0; i < this.titles.length; ++i) {
            if (i == this.tab) {
                Display.ui.paintPanel(g, i * tabWidth, 0, tabWidth, top);
            }
            Display.font.drawString(g, this.titles[i], i * tabWidth + tabWidth / 2, (top - Display.font.getHeight()) / 2, 2);
        }
        Vector items = this.tabs[this.tab];
        int cell = MenuPanel.cellSize;
        int cols = Math.max(1, Display.width / cell);
        int info = this.infoHeight();
        // At least one row, even when the info panel leaves less than a full cell.
        int rows = Math.max(1, (Display.height - info - top) / cell);
        // Scroll so the selected row stays in view.
        int row = this.selected / cols;
        if (row < this.topRow) {
            this.topRow = row;
        } else if (row >= this.topRow + rows) {
            this.topRow = row - rows + 1;
        }
        // The loop also paints one extra partial row, and this clip keeps it out of the tab bar
        // and the info panel.
        g.setClip(0, top, Display.width, Display.height - info - top);
        for (int i = this.topRow * cols; i < items.size() && i < (this.topRow + rows + 1) * cols; ++i) {
            int x = i % cols * cell;
            int y = top + (i / cols - this.topRow) * cell;
            ((MenuItem) items.elementAt(i)).paint(g, x, y);
            if (i == this.selected) {
                g.setColor(0xFFFF00);
                g.drawRect(x, y, cell - 1, cell - 1);
            }
        }
        Display.resetGraphics(g);
        Display.ui.paintPanel(g, 0, Display.height - info, Display.width, info);
        for (int k = 0; k < MenuPanel.lines.size(); ++k) {
            // Prints the lines the selected item put into MenuPanel during rebuild, one per font
            // line.
            Display.textFont.drawString(g, (String) MenuPanel.lines.elementAt(k), 4 * View.scale, Display.height - info + 2 * View.scale + k * View.fontHeight, 0);
        }
        // Base painting comes last, over everything drawn above.
        super.paint(g);
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: screen size, fonts, input latches, the overlay layers and dialogs, and the
 * frame loop that updates and paints the current screen.
 */
public class Display extends Canvas implements Runnable {
    /**
     * Set by the constructor; keyIndex and refresh use it, so a Display must be created first.
     */
    public static Display instance;

    // height is the usable height above the bottom command bar; fullHeight is the whole canvas.
    public static int width;
    public static int height;
    public static int fullHeight;
    public static int centerX;
    public static int centerY;
    public static int bottomBarHeight;
    // 0 keypad, 1 touch, 2 touch at scale 2.
    public static int sizeClass;
    // 2 in landscape.
    public static int layoutMode;
    public static int pointerMode;
    public static boolean touchEnabled;
    public static boolean largeScreen;
    public static boolean paused;

    public static BitmapFont font;
    public static BitmapFont labelFont;
    public static BitmapFont titleFont;
    public static BitmapFont smallTitleFont;
    public static BitmapFont smallFont;
    public static BitmapFont textFont;
    public static BitmapFont wrapFont;
    public static BitmapFont measureFont;
    public static BitmapFont menuFont;
    public static BitmapFont nameFont;

    // Latches by key index: the digit, with the arrows on 2/4/6/8, FIRE on 5, soft-left 12 and
    // soft-right 13. keyPressed lasts one frame; keyHeld lasts until the key is released.
    public static boolean[] keyPressed = new boolean[14];
    public static boolean[] keyHeld = new boolean[14];
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    public static boolean pointerDragged;
    /**
     * Goes up by one on each pass of the frame loop.
     */
    public static int frameCount;

    public static BaseScreen currentScreen;
    static BaseScreen previousScreen;
    /**
     * paint draws the dialog, then the popup, then the list menu on top; tick gives input to the
     * topmost layer that is open.
     */
    public static View popup;
    public static View dialog;
    public static PopupMenu popupMenu;
    public static int popupAnchor;
    public static int popupDepth;
    public static InputBox inputPanel;
    public static ScreenRenderer ui;
    public static ScrollController scroller;
    /**
     * Built in the constructor before the first refreshSize, which sets each one's height.
     */
    public static View[] panels;

    public static ObjectLists world;
    public static Vector widgets = new Vector();
    /**
     * Drained oldest first at the start of each tick, before the screen updates.
     */
    public static Vector pendingEvents = new Vector();
    public static Tutorial tutorial;
    public static boolean tutorialActive;
    // 0 while a level loads.
    public static int loadState = 1;
    public static int mapVariant;
    public static int menuMode;
    public static Object selection;
    public static ItemButton context;
    public static MenuItem cancelCommand;
    private static MenuItem okCommand;
    // Rising texts: { String text, Image icon or null, int[] { x, y, style, age } }.
    private static Vector floaters = new Vector();
    /**
     * The scroll offset when the current press began, so a drag moves relative to it.
     */
    private static int gridDragStart;

    Display() {
        instance = this;
        // Full screen is set before measuring, so the sizes read below cover the whole canvas.
        setFullScreenMode(true);
        touchEnabled = hasPointerEvents();
        largeScreen = touchEnabled;
        // A short side of 480 or more draws at scale 2, e.g. a 480x800 canvas.
        if (Math.min(getWidth(), getHeight()) >= 480) {
            View.scale = 2;
        }
        // Keypad devices keep sizeClass 0.
        if (touchEnabled) {
            sizeClass = View.scale == 2 ? 2 : 1;
        }
        int size = View.scale == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, View.scale == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        Font smallBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, View.scale == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        // These names share one font object.
        font = labelFont = textFont = wrapFont = measureFont = menuFont = new BitmapFont(plain, 0xffffff);
        titleFont = new BitmapFont(bold, 0xffe070);
        smallTitleFont = new BitmapFont(smallBold, 0xffe070);
        smallFont = new BitmapFont(small, 0xffffff);
        nameFont = new BitmapFont(smallBold, 0xffffff);
        View.fontHeight = textFont.getHeight();
        // Adds 4 pixels per scale step: a 16-pixel font at scale 2 gives 24.
        View.lineHeight = View.fontHeight + 4 * View.scale;
        View.smallLineHeight = smallFont.getHeight() + 2 * View.scale;
        View.barHeight = font.getHeight() + 4;
        View.commandBarHeight = 30 * View.scale;
        ui = new ScreenRenderer();
        scroller = new ScrollController();
        inputPanel = new InputBox();
        popupMenu = new PopupMenu();
        cancelCommand = new MenuItem(Strings.cancelLabel, -1);
        okCommand = new MenuItem("OK", -1);
        ItemGridScreen.effects = new ListMenu();
        // refreshSize below walks panels, so the panels must exist before it runs.
        panels = new View[] { popupMenu, ItemGridScreen.effects, inputPanel };
        refreshSize();
    }

    void refreshSize() {
        width = getWidth();
        fullHeight = getHeight();
        // Landscape only when wider than tall; a square canvas counts as portrait.
        layoutMode = width > fullHeight ? 2 : 0;
        // Keypad devices get a text bar 5 pixels taller than barHeight; touch devices get 30
        // pixels per scale step.
        bottomBarHeight = sizeClass == 0 ? View.barHeight + 5 : View.commandBarHeight;
        // The usable height leaves out the bar: 320 high with a 60 bar gives 260.
        height = fullHeight - bottomBarHeight;
        centerX = width / 2;
        centerY = height / 2;
        for (int j = 0; j < panels.length; j++) {
            panels[j].height = height;
        }
        // Skipped during construction, before any screen exists.
        if (currentScreen != null) {
            currentScreen.onLayoutChanged(width, height);
        }
    }

    /**
     * Drops the overlays, the input latches and the rising texts at a big transition.
     */
    void reset() {
        closeMenu();
        resetInput();
        floaters.removeAllElements();
    }

    public void run() {
        while (true) {
            // Aims for 60 ms a frame: a 50 ms frame sleeps 10, and a slower one still sleeps 5.
            long start = System.currentTimeMillis();
            try {
                tick();
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                // An exception ends only that frame; the loop goes on.
                e.printStackTrace();
            }
            long left = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void tick() {
        frameCount++;
        // Takes one event at a time, so events added during dispatch also run in this tick.
        while (pendingEvents.size() > 0) {
            Event e = (Event) pendingEvents.elementAt(0);
            pendingEvents.removeElementAt(0);
            NetworkClient.dispatch(NetworkClient.getInstance(), e);
        }
        // The shown scroll eases toward the target, at least one pixel a frame.
        int d = ScrollController.targetX - ScrollController.snapX;
        // Half the gap, rounded away from zero: a gap of 5 moves 3 and a gap of -1 moves -1.
        ScrollController.snapX += d / 2 + d % 2;
        d = ScrollController.targetY - ScrollController.snapY;
        ScrollController.snapY += d / 2 + d % 2;
        for (int i = floaters.size() - 1; i >= 0; i--) {
            // Walks backwards so removals keep the indexes valid; a text is dropped on the tick
            // its age passes 20.
            if (++((int[]) ((Object[]) floaters.elementAt(i))[2])[3] > 20) {
                floaters.removeElementAt(i);
            }
        }
        // The screen updates every frame, even under an overlay; only input goes to the top layer.
        currentScreen.update();
        View layer = currentScreen;
        if (popupMenu.visible) {
            layer = popupMenu;
        } else if (popup != null) {
            layer = popup;
        } else if (dialog != null) {
            layer = dialog;
        } else if (scroller.active && !ItemGridScreen.effects.active) {
            navigateGrid();
        }
        // After grid navigation the screen still gets updateInput with the same latches.
        layer.updateInput();
        // Counts the open layers, from 0 to 5.
        popupDepth = (popupMenu.visible ? 1 : 0) + (popup != null ? 1 : 0) + (dialog != null ? 1 : 0)
                + (inputPanel.visible ? 1 : 0) + (ItemGridScreen.effects.active ? 1 : 0);
        // Cleared after use, so a press is seen by one frame only; keyHeld is kept.
        resetInput();
    }

    /**
     * Moves the selection of the grid set up in the scroller: arrows step by one cell or one row,
     * a tap selects (and confirms) a cell, and a vertical drag scrolls the rows.
     */
    private static void navigateGrid() {
        ScrollController s = scroller;
        int index = s.position;
        // Only one direction is taken per frame, in the order up, down, left, right.
        if (isKeyPressed(2)) {
            index -= s.cols;
        } else if (isKeyPressed(8)) {
            index += s.cols;
        } else if (isKeyPressed(4)) {
            index--;
        } else if (isKeyPressed(6)) {
            index++;
        }
        if (index != s.position) {
            // Steps past either end stop at the first or last item; an itemCount of 0 gives -1 and
            // then 0.
            if (index >= s.itemCount) {
                index = s.itemCount - 1;
            }
            if (index < 0) {
                index = 0;
            }
            s.setPosition(index);
            currentScreen.setSelectedIndex(index, false);
        }
        // Presses with y under s.mapRows, or in the command bar, leave the grid alone.
        if (pressY < s.mapRows || pressY >= height) {
            return;
        }
        if (pointerPressed) {
            gridDragStart = ScrollController.snapX;
        }
        if (pointerDragged) {
            // Dragging up makes the distance positive and raises snapX, kept between 0 and
            // maxScrollX.
            int target = gridDragStart + dragDistanceY();
            if (target > s.maxScrollX) {
                target = s.maxScrollX;
            }
            if (target < 0) {
                target = 0;
            }
            // Both are set so that the easing in tick does not pull the scroll back.
            ScrollController.targetX = ScrollController.snapX = target;
        }
        // A release within 10 pixels per scale step of the press, measured vertically, counts as a
        // tap.
        if (pointerReleased && Math.abs(dragDistanceY()) < 10 * View.scale && pointerX >= s.mapCols && pointerY >= s.mapRows) {
            int col = (pointerX - s.mapCols + ScrollController.snapY) / s.cellWidth;
            // The row uses snapX, as the drag does. With cols 4 and cellHeight 40, a y offset of
            // 90 plus a scroll of 30 is row 3, so column 1 gives index 13.
            index = (pointerY - s.mapRows + ScrollController.snapX) / s.cellHeight * s.cols + col;
            // A tap right of the last column or past the last item selects nothing.
            if (col < s.cols && index < s.itemCount) {
                s.position = index;
                currentScreen.setSelectedIndex(index, true);
            }
        }
    }

    /**
     * The layer a soft key without an action is sent to: the open list menu, else the message
     * box, else the dialog, else the current screen.
     */
    static View topLayer() {
        // useEffects must be on as well as the menu being active.
        if (ItemGridScreen.useEffects && ItemGridScreen.effects.active) {
            return ItemGridScreen.effects;
        }
        if (popup != null) {
            return popup;
        }
        if (dialog != null) {
            return dialog;
        }
        return currentScreen;
    }

    protected void paint(Graphics g) {
        currentScreen.paint(g);
        if (dialog != null) {
            dialog.paint(g);
        }
        if (popup != null) {
            popup.paint(g);
        }
        if (popupMenu.visible) {
            popupMenu.paint(g);
        }
        // The loading text draws last, over every layer.
        if (LoadingIndicator.text != null) {
            resetGraphics(g);
            ui.paintPanel(g, 10, centerY - View.lineHeight, width - 20, View.lineHeight * 2);
            textFont.drawString(g, LoadingIndicator.text, centerX, centerY - View.fontHeight / 2, 2);
        }
    }

    protected void keyPressed(int code) {
        currentScreen.keyPressed(code);
    }

    protected void keyRepeated(int code) {
        // Repeats count as new presses, so holding an arrow keeps stepping.
        currentScreen.keyPressed(code);
    }

    protected void keyReleased(int code) {
        // Release clears only keyHeld; a press in the same frame stays latched until the tick.
        int i = keyIndex(code);
        if (i >= 0) {
            keyHeld[i] = false;
        }
    }

    /**
     * Maps a key code to its latch index: digits by value, the soft keys -6/-7 to 12/13, other
     * keys by game action; -1 when the key has no latch.
     */
    static int keyIndex(int code) {
        // The soft keys are checked first, so they never fall through to game actions.
        if (code == -6) {
            return 12;
        }
        if (code == -7) {
            return 13;
        }
        // A digit wins over its game action, so key 2 and UP share latch 2.
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return code - KEY_NUM0;
        }
        switch (instance.getGameAction(code)) {
            case UP:
                return 2;
            case LEFT:
                return 4;
            case FIRE:
                return 5;
            case RIGHT:
                return 6;
            case DOWN:
                return 8;
        }
        return -1;
    }

    protected void pointerPressed(int x, int y) {
        // The press point is kept for the drag and tap distances.
        pressX = pointerX = x;
        pressY = pointerY = y;
        pointerPressed = true;
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDragged = true;
    }

    protected void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerReleased = true;
    }

    protected void sizeChanged(int w, int h) {
        // Ignored before the constructor has built the panels, because refreshSize needs them.
        if (panels != null) {
            refreshSize();
        }
    }

    protected void showNotify() {
        paused = false;
    }

    protected void hideNotify() {
        paused = true;
    }

    public static boolean isKeyPressed(int index) {
        return keyPressed[index];
    }

    public static void clearKeys() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
        }
    }

    /**
     * Clears the key latches and the pointer press, drag and release latches.
     */
    public static void resetInput() {
        clearKeys();
        pointerPressed = false;
        pointerReleased = false;
        pointerDragged = false;
    }

    public static int dragDistanceX() {
        // Positive when the pointer has moved left of the press.
        return pressX - pointerX;
    }

    public static int dragDistanceY() {
        // Positive when the pointer has moved up from the press.
        return pressY - pointerY;
    }

    public static boolean isPointerInside(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /**
     * Undoes any translation and opens the clip to the whole canvas; draws nothing.
     */
    public static void resetGraphics(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // The clip includes the command bar, down to fullHeight.
        g.setClip(0, 0, width, fullHeight);
    }

    public static void refresh() {
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Seconds, used for timers such as an animal's stun.
     */
    public static int getTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private static void openBox(String text, MenuItem left, MenuItem center, MenuItem right) {
        // A box opened before the grid's first show (a notice during the splash) makes the layer.
        if (ItemGridScreen.popupLayer == null) {
            ItemGridScreen.popupLayer = new MessageBox();
        }
        ItemGridScreen.popupLayer.open(text, left, center, right);
        // The box becomes the popup and replaces any box shown before.
        popup = ItemGridScreen.popupLayer;
    }

    public static void showMessage(String text) {
        // Shows only the centre key, OK, which carries no action.
        openBox(text, null, okCommand, null);
    }

    public static void showConfirm(String text, Action action) {
        // OK on the left runs the action; cancel is on the right.
        openBox(text, new MenuItem("OK", action), null, cancelCommand);
    }

    /**
     * OK sends the id to the current screen's handleKey through the message box.
     */
    public static void showConfirm(String text, int id) {
        openBox(text, new MenuItem("OK", id), null, cancelCommand);
    }

    /**
     * Up to three entries on the soft keys: one goes to the centre, two to left and right.
     */
    public static void showChoiceDialog(String text, Vector items) {
        // Needs at least one item; beyond three, only the first three are shown.
        if (items.size() == 1) {
            openBox(text, null, (MenuItem) items.elementAt(0), null);
        } else if (items.size() == 2) {
            openBox(text, (MenuItem) items.elementAt(0), null, (MenuItem) items.elementAt(1));
        } else {
            openBox(text, (MenuItem) items.elementAt(0), (MenuItem) items.elementAt(1), (MenuItem) items.elementAt(2));
        }
    }

    /**
     * Left pays in the first currency, right in the second, each only when its price is above 0;
     * the centre is the extra action, or cancel when there is none.
     */
    public static void showPurchaseDialog(int coin, int gold, Action first, Action second, Action extra) {
        // With both prices at 0 the text is "0 xu" and neither side key is shown.
        openBox(formatPrice(coin, gold, false), coin > 0 ? new MenuItem(formatPrice(coin, 0, false), first) : null,
                extra != null ? new MenuItem("OK", extra) : cancelCommand, gold > 0 ? new MenuItem(formatPrice(0, gold, false), second) : null);
    }

    /**
     * The loading box, with no buttons.
     */
    public static void openWaiting() {
        openBox(Strings.loadingText, null, null, null);
    }

    public static void closeMenu() {
        // Leaves the input panel and the effects menu as they are.
        popup = null;
        closeDialog();
    }

    /**
     * Closes the list menu and the dialog after their action; a message box opened by the action
     * stays on screen.
     */
    public static void closeDialog() {
        dialog = null;
        popupMenu.visible = false;
    }

    /**
     * Shows the screen recorded before the current one.
     */
    public static void goBack() {
        // Does nothing when no screen is recorded or it is the current one.
        if (previousScreen != null && previousScreen != currentScreen) {
            previousScreen.show();
        }
    }

    /**
     * Shows the fishing code screen prepared by the caller.
     */
    public static void showCodeEntry() {
        CodeEntryScreen.getInstance().show();
    }

    /**
     * Groups thousands with dots: 1234567 gives "1.234.567".
     */
    public static String formatNumber(int n) {
        String digits = String.valueOf(Math.abs(n));
        StringBuffer sb = new StringBuffer(n < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            // A dot goes where the remaining digit count is a multiple of 3: -1000 gives "-1.000".
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * A price in coins and gold; a zero part is left out. Gold, money slot 1, is what sales pay.
     */
    public static String formatPrice(int coin, int gold, boolean flag) {
        if (gold == 0) {
            // Both at zero give "0 xu"; when both are present, coins come first.
            return formatNumber(coin) + " xu";
        }
        if (coin == 0) {
            return formatNumber(gold) + Strings.UNIT_SUFFIX;
        }
        return formatNumber(coin) + " xu, " + formatNumber(gold) + Strings.UNIT_SUFFIX;
    }

    /**
     * A text rising from a world point for about 20 frames; style 1 uses the title colour.
     */
    public static void addFloatingText(String text, int x, int y, int style, int id) {
        // Stored at age 0 with no icon; x and y are unscaled world coordinates.
        floaters.addElement(new Object[] { text, null, new int[] { x, y, style, 0 } });
    }

    public static void addFloatingNumber(int n, int x, int y, Image icon, int id) {
        // Only positive numbers get a '+'; 0 and -5 show as they are.
        floaters.addElement(new Object[] { (n > 0 ? "+" : "") + n, icon, new int[] { x, y, 0, 0 } });
    }

    /**
     * Draws the rising texts; the graphics is translated to the world.
     */
    public static void paintHud(Graphics g) {
        for (int i = 0; i < floaters.size(); i++) {
            Object[] f = (Object[]) floaters.elementAt(i);
            int[] p = (int[]) f[2];
            BitmapFont bf = p[2] == 1 ? titleFont : nameFont;
            String text = (String) f[0];
            Image icon = (Image) f[1];
            int iconWidth = icon != null ? icon.getWidth() : 0;
            // The icon and the text are centred together on x.
            int x = p[0] * View.scale - (iconWidth + bf.stringWidth(text)) / 2;
            // Rises one unscaled pixel per frame of age, with the text's bottom at the point.
            int y = (p[1] - p[3]) * View.scale - bf.getHeight();
            if (icon != null) {
                g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
            }
            bf.drawString(g, text, x + iconWidth, y, 0);
        }
    }
}

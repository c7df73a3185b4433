/*
 * A singleton screen draws a timed keypad code prompt over the running game while a rope is
 * pulled, and handles the buttons shown once the pull ends. castLine attaches a rope to a
 * character and adds it to Game.ropes. startPull sizes the code slots, stores the delay and
 * countdown, and shows the screen. During the pull, keyPressed latches digit keys, updateInput
 * turns them into direction codes, and update fills a slot with 0 when the delay runs out.
 * recordInput submits the filled array through SessionManager when the last slot is taken.
 * showCatch marks the rope released and brings the screen back so handleKey can act on the three
 * buttons.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CodeEntryScreen extends BaseScreen {
    /**
     * Created lazily by getInstance and shared by the static rope callbacks below.
     */
    private static CodeEntryScreen instance;
    /**
     * This is the player's own rope: castLine reuses it when the target is the player, and
     * exitPuzzle removes it from Game.ropes.
     */
    Rope sequence = new Rope();
    int targetX;
    int targetY;
    Image[] digitImages;
    /**
     * Index of the next slot to fill; startPull seeds it from scroll, so slots before that index
     * count as already done.
     */
    int inputIndex = 0;
    /**
     * Holds one byte per digit image; recordInput overwrites each slot with the code entered, and
     * the whole array is submitted once it is full.
     */
    byte[] expectedCode;
    long lastInputTime;
    /**
     * Milliseconds allowed per slot before update records an empty input; paint hides the prompt
     * when this is -1.
     */
    short inputDelay;
    /**
     * This countdown in update ticks only runs while the player's pose is 2.
     */
    int timeoutTicks;
    int pendingTicks;
    int frameCounter;
    MenuItem confirmButton;
    MenuItem cancelButton;
    MenuItem helpButton;
    public Image background;
    public SpriteSheet codeSprite;

    public static CodeEntryScreen getInstance() {
        if (instance == null) {
            instance = new CodeEntryScreen();
        }
        return instance;
    }

    /**
     * Commands are the ids given to the three buttons in the constructor: 0 confirm, 1 help, 2
     * back.
     */
    public final void handleKey(int command, int arg) {
        switch (command) {
            case 0: {
                Service session;
                // Confirming ends the round as leaving does, without the cancel.
                this.exitPuzzle();
                if (GameMidletNothing.player.pose != 2 && GameMidletNothing.player.pose != 13) {
                    Game.getInstance().show();
                }
                (session = SessionManager.getInstance()).writeCommand((byte)82);
                session.send();
                Display.goBack();
                super.leftCommand = null;
                return;
            }
            case 1: {
                // Help cancels the session request and goes back without moving the player or
                // dropping the rope.
                SessionManager.getInstance().cancel();
                Display.goBack();
                return;
            }
            case 2: {
                // Back steps the player off and cancels, with no goBack, because exitPuzzle
                // already shows the game screen.
                this.exitPuzzle();
                SessionManager.getInstance().cancel();
                return;
            }
            default: {
                return;
            }
        }
    }

    public CodeEntryScreen() {
        // The numbers passed here are the command values that handleKey switches on.
        this.confirmButton = new MenuItem(Strings.confirmLabel, 0);
        this.helpButton = new MenuItem(Strings.helpLabel, 1);
        this.cancelButton = new MenuItem(Strings.backLabel, 2);
        this.leftCommand = this.confirmButton;
        this.centerCommand = this.helpButton;
        this.rightCommand = this.cancelButton;
        // Both assets are loaded while the puzzle image pack is open, and the pack is closed right
        // after.
        ImageCache.open(Strings.puzzleImagePack);
        this.background = ImageCache.loadImage("cucphao");
        this.codeSprite = SpriteSheet.load("ca", 14 * scale, 14 * scale);
        ImageCache.close();
    }

    /**
     * Steps the player 18 units against the facing (leftward when facing is 0) and 10 up,
     * recentres the camera, drops the player's rope and shows the game screen.
     */
    protected final void exitPuzzle() {
        GameMidletNothing.player.resetState();
        if (GameMidletNothing.player.facing == 0) {
            GameMidletNothing.player.x -= 18;
        } else {
            GameMidletNothing.player.x += 18;
        }
        GameMidletNothing.player.y -= 10;
        Camera.center(Display.width / 10);
        Game.ropes.removeElement(this.sequence);
        Game.getInstance().show();
    }

    public final void update() {
        // The game keeps updating underneath, and the input logic runs only between the pull start
        // and the release.
        Game.getInstance().update();
        if (this.sequence.pulling && !this.sequence.released) {
            // no key within the delay counts as an empty input
            if (this.inputIndex < this.expectedCode.length && System.currentTimeMillis() - this.lastInputTime > this.inputDelay) {
                this.recordInput(0);
            }
            if (GameMidletNothing.player.pose == 2) {
                this.timeoutTicks--;
                // After clamping to 0, the next tick goes to -1 again, so anchor 1 is re-selected
                // on every later tick while the pose stays 2.
                if (this.timeoutTicks < 0) {
                    this.timeoutTicks = 0;
                    this.sequence.selectAnchor(1);
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // During a pull, only keys 2, 4, 6 and 8 are latched into Display.keyPressed, indexed from
        // KEY_NUM0. Other keys are dropped, and outside a pull every key goes to the game.
        if (this.sequence.pulling && !this.sequence.released) {
            switch (keyCode) {
                case Display.KEY_NUM2:
                case Display.KEY_NUM4:
                case Display.KEY_NUM6:
                case Display.KEY_NUM8: {
                    Display.keyPressed[keyCode - Display.KEY_NUM0] = true;
                    break;
                }
            }
        } else {
            Game.getInstance().keyPressed(keyCode);
        }
    }

    public final void updateInput() {
        if (this.sequence.pulling && !this.sequence.released) {
            // Keypad digits map to codes 4→1, 2→2, 6→3 and 8→4, while 0 is left for a timed-out
            // slot. Only the first pressed key in this order counts per call.
            if (Display.isKeyPressed(2)) {
                this.recordInput(2);
            } else if (Display.isKeyPressed(4)) {
                this.recordInput(1);
            } else if (Display.isKeyPressed(6)) {
                this.recordInput(3);
            } else if (Display.isKeyPressed(8)) {
                this.recordInput(4);
            }
        }
        super.updateInput();
    }

    final void recordInput(int direction) {
        // The time is stamped first, so the per-slot timeout in update restarts with every input,
        // including an automatic one.
        this.lastInputTime = System.currentTimeMillis();
        if (this.inputIndex < this.expectedCode.length) {
            this.expectedCode[this.inputIndex] = (byte)direction;
        }
        this.inputIndex++;
        // Outside pose 2, each input selects anchor 0 and resets the countdown to 2.
        if (GameMidletNothing.player.pose != 2) {
            this.sequence.selectAnchor(0);
            this.timeoutTicks = 2;
        }
        // For example, with 4 slots and inputIndex starting at 0, the fourth call makes the index
        // 4, which releases the rope, submits the array and leaves the screen.
        if (this.inputIndex >= this.expectedCode.length) {
            this.sequence.selectAnchor(0);
            this.sequence.released = true;
            SessionManager.getInstance().submit(true, this.expectedCode);
            Display.goBack();
        }
    }

    public final void onLayoutChanged(int width, int height) {
    }

    public final void paint(Graphics graphics) {
        Game.getInstance().render(graphics);
        // The prompt is drawn in world coordinates by translating the canvas by the camera offset.
        if (this.sequence.pulling && !this.sequence.released && this.inputDelay != -1) {
            Graphics canvas = graphics;
            CodeEntryScreen screen = this;
            Display.resetGraphics(canvas);
            canvas.translate(- Camera.getInstance().x, - Camera.getInstance().y);
            canvas.setColor(8575990);
            // Only the current slot's digit image is shown, and nothing is shown once inputIndex
            // passes the last image.
            if (screen.digitImages != null && screen.inputIndex < screen.digitImages.length) {
                // highlight flashes right after an input
                if (System.currentTimeMillis() - screen.lastInputTime > 50L) {
                    canvas.setColor(1423411);
                } else {
                    canvas.setColor(15612731);
                }
                // The rounded frame is one pixel larger than the digit image on every side.
                canvas.fillRoundRect(screen.targetX - 1, screen.targetY * scale - 1, screen.digitImages[screen.inputIndex].getWidth() + 2, screen.digitImages[screen.inputIndex].getHeight() + 2, 5, 5);
                canvas.drawImage(screen.digitImages[screen.inputIndex], screen.targetX, screen.targetY * scale, 0);
            }
        }
        super.paint(graphics);
    }

    /**
     * The cast answer: the rope of character id is thrown (the player's rope is this screen's, and
     * each cast offers the confirm once).
     */
    public static void castLine(int id) {
        CodeEntryScreen screen = getInstance();
        GameObject target = id == GameMidletNothing.player.id ? GameMidletNothing.player : ObjectLists.findMonsterById(id);
        if (target == null) {
            return;
        }
        Rope rope = findSequenceById(id);
        // An existing rope for this id is re-attached rather than added to Game.ropes a second
        // time.
        boolean out = rope != null;
        if (!out) {
            rope = target == GameMidletNothing.player ? screen.sequence : new Rope();
        }
        rope.attach(target);
        if (!out) {
            Game.ropes.addElement(rope);
        }
        if (rope == screen.sequence) {
            screen.leftCommand = screen.confirmButton;
        }
    }

    /**
     * A fish bites the line of character id and the pull starts. The player gets this screen with
     * one code slot per digit image, the input delay and the countdown. Tile 54 left the prompt's
     * screen position in posX/posY (paint draws in world units) and the first slot in scroll.
     */
    public static void startPull(int id, short[] digitIds, short delay, int countdown) {
        CodeEntryScreen screen = getInstance();
        Rope rope = findSequenceById(id);
        if (rope == null) {
            return;
        }
        // Only the player's rope sets up input state and shows the screen; other ropes just start
        // pulling.
        if (rope == screen.sequence) {
            screen.expectedCode = new byte[digitIds.length];
            screen.digitImages = new Image[digitIds.length];
            for (int i = 0; i < digitIds.length; ++i) {
                screen.digitImages[i] = ImageCache.get(digitIds[i]).image;
            }
            screen.inputDelay = delay;
            screen.timeoutTicks = countdown;
            screen.inputIndex = screen.scroll;
            screen.lastInputTime = System.currentTimeMillis();
            // Screen position becomes world position by adding the camera offset, and y is divided
            // by scale because paint multiplies it back.
            screen.targetX = screen.posX + Camera.getInstance().x;
            screen.targetY = (screen.posY + Camera.getInstance().y) / scale;
        }
        rope.pulling = true;
        if (rope == screen.sequence) {
            screen.show();
        }
    }

    /**
     * The answer to a submitted code: the rope of character id holds the caught object type (0:
     * none) and its pull is over. The player gets this screen back to confirm, skip or leave (confirm
     * and leave step off the fishing spot and drop the line).
     */
    public static void showCatch(int id, int itemId) {
        Rope rope = findSequenceById(id);
        if (rope != null) {
            rope.targetId = itemId;
            rope.released = true;
            if (rope == getInstance().sequence) {
                getInstance().show();
            }
        }
    }

    /**
     * Linear search of Game.ropes by each rope's target id, returning the first match or null.
     */
    public static Rope findSequenceById(int id) {
        for (int i = 0; i < Game.ropes.size(); ++i) {
            Rope rope;
            if ((rope = (Rope)Game.ropes.elementAt(i)).target.id != id) {
                continue;
            }
            return rope;
        }
        return null;
    }
}

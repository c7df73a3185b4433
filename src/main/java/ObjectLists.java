/*
 * Holds the state of the loaded map in static fields and runs it. The state is a row-major grid of
 * drawing frames (tileIds), a parallel grid of behaviour codes (tileTypes), and the y-sorted lists
 * of monsters, sprites and items, with the spawners and projectiles that feed them. loadLevel
 * clears the lists, builds the background and tile sheet for the hour, reads the map bytes and
 * passes them to parseLevel; parseLevel turns raw ids into tile types, labels and scenery and
 * places the player, and reload rebuilds the same state from a downloaded tile set. Each frame,
 * update moves the player along a touch route, updates and re-sorts the lists, fires spawners and
 * manages targeting, and paintMap and paintSprites then draw the tiles and the merged lists back
 * to front. onTap dispatches on the tile type under a world-coordinate tap, while handleTouch
 * turns a short touch tap into a breadth-first route built by findPath.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost everything is static, so other classes read and change the current map directly. The
 * instance owns only the path-finding buffers, the render merge cursors and the touch press flag.
 */
public final class ObjectLists {
    /**
     * Zero-based index of the current map, -1 until one is loaded. loadLevel and reload assign it
     * only after parseLevel returns, so during parsing it still names the map being left, which is
     * what parseLevel uses to choose the entry tile.
     */
    public static int levelIndex = -1;
    /**
     * Background strip of 96 by 96 times View.scale pixels, composed in loadLevel. It is null on
     * maps without a background, which makes paintMap fill with a flat colour and makes a tap on
     * an exit tile leave at once instead of running the overlay.
     */
    public static Image groundImage;
    /**
     * Frames are tileSize * View.scale pixels square. Its cellsPerColumn is used as the frame
     * count per sheet column in paintMap and as the width of each id band in reload.
     */
    public static SpriteSheet tileSheet;
    /**
     * Frame number per cell, row-major with mapWidth cells per row; -1 draws nothing in paintMap.
     */
    public static short[] tileIds;
    /**
     * Derived in parseLevel as the map byte count divided by mapHeight.
     */
    public static short mapWidth;
    /**
     * Chosen per map in loadLevel before parsing, 8 unless the map is listed there.
     */
    public static short mapHeight;
    /**
     * Behaviour code per cell, parallel to tileIds. isPassable treats 80 and 51 as walkable, and
     * values from -125 to -1 count as both solid and hazard tiles.
     */
    public static short[] tileTypes;
    /**
     * Background number per zero-based level, or -1 for none; filled in the static block and
     * checked in loadLevel.
     */
    public static byte[] levelBackgrounds;
    /**
     * Edge of one tile in world units; screen pixels are this times View.scale.
     */
    public static int tileSize;
    /**
     * 0 from hour 6 up to hour 17, otherwise 1. It indexes skyColors and is part of the resource
     * names for the background and tile sheet.
     */
    public static byte timeOfDay;
    /**
     * -1 means no weather; otherwise loadLevel adds a WeatherEffect of this kind on maps with a
     * background.
     */
    public static byte weatherKind;
    /**
     * Scenery, labels, buildings and placed data items, kept sorted by y for the merge in
     * paintSprites.
     */
    public static Vector sprites;
    /**
     * Player, monsters, shadows (layer 4) and spawner output for list 0; re-sorted by y in update.
     */
    public static Vector monsters;
    public static Vector items;
    /**
     * Each Point carries x, y, an image id in z and a depth that scales its parallax in paintMap.
     */
    public static Vector decorations;
    /**
     * Set once in the constructor; zero turns off night particles in spawnParticles.
     */
    private static int particleChance;
    /**
     * Four drifting cloud points, created only by day in spawnAmbient and null at night.
     */
    private Point[] sparkles;
    private static Vector particles;
    /**
     * Indexed by each particle's z, which spawnParticles draws with MathUtil.random(4).
     */
    private static int[] particleColors;
    /**
     * Sprite under the target arrow; cleared when it moves out of range or is removed through
     * removeSprite.
     */
    public static Sprite selected;
    /**
     * Its label is reset to the scene label on every load.
     */
    public static MenuItem sceneRoot;
    public static Image labelImage;
    /**
     * Touch-only route marker with frames 21 by 15 times View.scale. Its presence gates both the
     * marker animation in update and its drawing in paintMap.
     */
    private static SpriteSheet focusSprite;
    /**
     * Sky colour per timeOfDay, used for the fill behind the background and the top strip of the
     * composed image.
     */
    private static int[] skyColors;
    public static int backgroundColor;
    /**
     * Time of day the tile sheet was last built for; -1 forces a rebuild, as reload sets it.
     */
    public static int loadedTileSet;
    /**
     * Background number the current groundImage was built from; -1 forces a rebuild.
     */
    private static int loadedTileIndex;
    /**
     * Touch target in map pixels (world units times View.scale); z is the marker animation counter
     * from 0 to 5.
     */
    public static Point cursor;
    /**
     * Spawner output for list 2, drawn inside paintMap before the tile grid.
     */
    public static Vector explosions;
    /**
     * Spawner output for list 3, drawn only when drawProjectiles is called.
     */
    public static Vector projectiles;
    /**
     * Null after clearLevel; update skips it while null.
     */
    public static Vector spawners;
    /**
     * -1 normally. While set by loadTileSet, addSprite and addLabel do nothing, addRunLabel places
     * text half a tile lower, and parseLevel enters next to lastStartTile.
     */
    public static int pendingLevel;
    private static Overlay overlay;
    /**
     * True from a press on the map until its release, so drags and releases without a press are
     * ignored.
     */
    private boolean touchHeld;
    /**
     * Camera x at the moment of the press; drags pan relative to it.
     */
    private static int dragStartX;
    private static int dragStartY;
    /**
     * -1 hides the route marker; otherwise the flip value passed to drawFrame.
     */
    private static int cursorFlip;
    /**
     * Indexed [column][row]; true means the cell is closed to the search, either as blocked or as
     * already queued.
     */
    public boolean[][] visited;
    /**
     * Breadth-first queue. Each cell is packed as (row << 8) + column, so a column needs to fit in
     * the low 8 bits.
     */
    private short[] pathQueue;
    /**
     * pathParent[k] is the packed cell from which pathQueue[k] was reached.
     */
    private short[] pathParent;
    /**
     * Route cells with the goal first and the start cell last.
     */
    private short[] pathRoute;
    /**
     * Index into pathRoute of the last step taken; update counts it down, and 0 or less means no
     * steps remain.
     */
    private static int routeStep;
    /**
     * Targeting range in tiles on each axis, doubled for layer 7 sprites.
     */
    private static int monsterRange;
    /**
     * Player position saved before a room or transition opens; -1 when none is saved.
     */
    public static int savedX;
    public static int savedY;
    /**
     * Heads of the monster, sprite and item lists in the current merge step of paintSprites.
     */
    private Sprite renderLeft;
    private Sprite renderMiddle;
    private Sprite renderRight;
    /**
     * Placed at y 10000 so an exhausted monster or item list loses every comparison in the merge.
     */
    private Entity renderSentinel;
    /**
     * Stands in the middle slot once the sprite list is exhausted; built at y 10000 like
     * renderSentinel.
     */
    private WorldObject bottomSentinel;
    private int monsterCursor;
    private int effectCursor;
    private int itemCursor;
    /**
     * Cycles from 0 to 5 and makes the target arrow bob by animFrame / 2 pixels.
     */
    private static int animFrame;
    /**
     * One counter shared by tile ids 133 and 151, so only the first of either kind gets a run
     * label.
     */
    private static byte tileCounter;
    /**
     * Entry tile type used instead of levelIndex while a downloaded tile set is pending.
     */
    public static int lastStartTile;
    /**
     * Last numbered destination type (from -125 to -1) tapped in onTap; the next parse copies it
     * to lastStartTile.
     */
    public static int pendingNumber;
    /**
     * Set by reload when the downloaded map contains base id 14. It lets id 69 cells receive room
     * types on maps other than 10 and 19.
     */
    public static boolean hasSpecialTile;
    public static Vector templates;
    public static Vector spawnEntries;

    /**
     * Creates the merge sentinels, the scene menu root and the shared images. The marker sheet and
     * cursor exist only on touch devices, and every use of cursor sits behind a touch or
     * focusSprite check.
     */
    public ObjectLists() {
        this.renderSentinel = new Entity();
        this.bottomSentinel = new WorldObject(10000, 10000);
        new MapItem(10000, 10000);
        sceneRoot = new MenuItem(Strings.sceneLabel, new SceneAction());
        // A zero result disables night particles for the whole session.
        particleChance = MathUtil.random(3);
        tileSize = 24;
        // Images load only between ImageCache.open and ImageCache.close, so every loadImage call
        // sits inside this pair.
        ImageCache.open(Strings.commonPack);
        Game.arrowImage = ImageCache.loadImage("den");
        labelImage = ImageCache.loadImage("s0");
        if (Display.touchEnabled) {
            focusSprite = new SpriteSheet(ImageCache.loadImage("focus"), 21 * View.scale, 15 * View.scale);
            cursor = new Point();
        }

        ImageCache.close();
    }

    /**
     * Turns pointer input into camera panning or a walk request. It runs only while touch is on,
     * some screen other than MapScreen's instance is current, and no dialog, popup or input panel
     * is up.
     */
    public final void handleTouch() {
        if (MapScreen.getInstance() != Display.currentScreen && Display.touchEnabled) {
            if (Display.dialog != null || Display.popup != null || Display.inputPanel.visible || Display.inputPanel.busy) {
                return;
            }

            // The whole display counts as the map area here.
            if (Display.isPointerInside(0, 0, Display.width, Display.height)) {
                int dragX = Display.dragDistanceX();
                int dragY = Display.dragDistanceY();
                // Clearing the flag makes the camera snapshot happen once per press, not on every
                // frame the press is seen.
                if (Display.pointerPressed) {
                    Display.pointerPressed = false;
                    dragStartX = Camera.getInstance().x;
                    dragStartY = Camera.getInstance().y;
                    this.touchHeld = true;
                }

                if (this.touchHeld && Display.pointerDragged) {
                    // A 20 pixel dead zone: a drag of 15 pixels pans nothing. Past it the camera
                    // target becomes the press position plus the drag, and focus is given the
                    // matching screen centre.
                    if (MathUtil.abs(dragX) > 20 || MathUtil.abs(dragY) > 20) {
                        Camera.getInstance().targetX = dragStartX + dragX;
                        Camera.getInstance().targetY = dragStartY + dragY;
                        Camera.getInstance().focus(Camera.getInstance().targetX + Display.centerX, Camera.getInstance().targetY + Display.centerY);
                        Camera.getInstance().lastMoveTime = System.currentTimeMillis() / 100L;
                    }
                }

                // A release after less than 10 pixels on both axes is a tap. Between 10 and 20
                // pixels the gesture neither pans nor taps.
                if (Display.pointerReleased && this.touchHeld) {
                    this.touchHeld = false;
                    if (MathUtil.abs(dragX) < 10 && MathUtil.abs(dragY) < 10) {
                        // Screen pointer plus camera gives map pixels; taps above the map top are
                        // clamped to row 0.
                        cursor.x = Display.pointerX + Camera.getInstance().x;
                        cursor.y = Display.pointerY + Camera.getInstance().y;
                        if (cursor.y < 0) {
                            cursor.y = 0;
                        }

                        // 88 is kept when the cell index falls outside 1 to length - 1. 88 matches
                        // none of the accepted types, so such a tap is ignored unless levelIndex
                        // is 24.
                        short tile = 88;
                        int cellSize = tileSize * View.scale;
                        // Cell index is row * mapWidth + column. With tileSize 24 and View.scale
                        // 2, cellSize is 48, so a tap at (100, 60) gives column 2, row 1 and index
                        // mapWidth + 2.
                        if (cursor.y / cellSize * mapWidth + cursor.x / cellSize > 0 && cursor.y / cellSize * mapWidth + cursor.x / cellSize < tileTypes.length) {
                            tile = tileTypes[cursor.y / cellSize * mapWidth + cursor.x / cellSize];
                        }

                        // A tap is accepted on walkable ground (80), on any tile on map 24, and on
                        // solid or hazard tiles, so the player can walk up to doors and
                        // interactive spots.
                        if (tile == 80 || levelIndex == 24 || isSolidTile(tile) || isHazardTile(tile)) {
                            cursor.z = 0;
                            // A route only starts when the player is idle (0) or already routing
                            // (-5); taps during other states move nothing.
                            if (GameMidletNothing.player.state == 0 || GameMidletNothing.player.state == -5) {
                                GameMidletNothing.player.state = -5;
                                // Setting the target to the current position makes update see an
                                // arrival on the next frame and start taking route steps.
                                GameMidletNothing.player.actionTarget = -1;
                                GameMidletNothing.player.targetX = GameMidletNothing.player.x;
                                GameMidletNothing.player.targetY = GameMidletNothing.player.y;
                                // cursor.x / View.scale converts to world units. The marker is
                                // mirrored when the tap lies left of the player.
                                if (GameMidletNothing.player.x > cursor.x / View.scale) {
                                    cursorFlip = Entity.facingLeft;
                                } else {
                                    cursorFlip = 0;
                                }

                                this.findPath();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Per-frame world step. It advances the touch route, updates and re-sorts the lists, spawns
     * projectiles, and keeps the target selection and animation counters current. The route part
     * expects pathRoute to be filled by findPath.
     */
    public final void update() {
        Camera.getInstance().update();
        // A route step is taken only when the player has reached its previous target exactly.
        if (GameMidletNothing.player.state == -5) {
            if (GameMidletNothing.player.targetX == GameMidletNothing.player.x && GameMidletNothing.player.targetY == GameMidletNothing.player.y) {
                // pathRoute holds the goal first, so the route is read from the end toward index
                // 0.
                --routeStep;
                if (routeStep < 0) {
                    GameMidletNothing.player.finalStep = false;
                    GameMidletNothing.player.state = 0;
                    cursorFlip = -1;
                } else {
                    // A packed cell has its column in the low byte and its row above it. Column 3
                    // with tileSize 24 gives 3 * 24 + 12 = 84, the tile centre.
                    int stepX = (this.pathRoute[routeStep] & 255) * tileSize + tileSize / 2;
                    int stepY = (this.pathRoute[routeStep] >> 8) * tileSize + tileSize / 2;
                    // The step at index 1 is replaced by the exact tap point in world units, and
                    // routeStep is set to 0, so the next arrival drops it to -1 and ends the
                    // route. Entries at index 1 and 0 are therefore never walked to as tile
                    // centres.
                    if (routeStep == 1) {
                        GameMidletNothing.player.finalStep = true;
                        stepX = cursor.x / View.scale;
                        stepY = cursor.y / View.scale;
                        routeStep = 0;
                    }

                    // If the next step is blocked or occupied, routeStep becomes 0 so the next
                    // arrival ends the route instead of trying further steps.
                    if (!GameMidletNothing.player.isBlocked(stepX - GameMidletNothing.player.x, stepY - GameMidletNothing.player.y) && !GameMidletNothing.player.occupiedAt(stepX - GameMidletNothing.player.x, stepY - GameMidletNothing.player.y)) {
                        int tile = tileAt(stepX, stepY);
                        // These codes are the isHazardTile list without 67, 81, 79 and 92, which
                        // isPassable lets the player cross while routing.
                        boolean stop = tile >= -125 && tile < 0 || tile == 55 || tile == 93 || tile == 78 || tile == 89 || tile == 27 || tile == 28 || tile == 29 || tile == 84 || tile == 85 || tile == 86 || tile == 83 || tile == 87 || tile == 54 || tile == 71 || tile == 52;
                        // On a stop tile the player is not moved. Its target still equals its
                        // position, so the next frame takes the following step.
                        if (!stop) {
                            GameMidletNothing.player.pose = 1;
                            GameMidletNothing.player.walkTo(stepX, stepY);
                        }
                    } else {
                        routeStep = 0;
                        GameMidletNothing.player.finalStep = false;
                    }
                }
            }
        }

        // Monsters pause while the chat screen is current with a menu open, and are re-sorted
        // after moving because paintSprites merges the lists by y.
        if ((Display.menuMode == 0 || Display.currentScreen != ChatScreen.getInstance()) && monsters.size() > 0) {
            for (int i = 0; i < monsters.size(); ++i) {
                Sprite monster = (Sprite) monsters.elementAt(i);
                monster.update();
            }

            sortByY(monsters);
        }

        if (items.size() > 0) {
            // Items are sorted before their update, so their order reflects the previous frame's
            // positions.
            sortByY(items);

            for (int i = 0; i < items.size(); ++i) {
                ((Sprite) items.elementAt(i)).update();
            }
        }

        if (sprites.size() > 0) {
            for (int i = 0; i < sprites.size(); ++i) {
                Sprite sprite = (Sprite) sprites.elementAt(i);
                sprite.update();
            }
        }

        // Clouds drift one unit left per frame and respawn to the right once they fall 100 units
        // behind the camera.
        if (sparkles != null) {
            for (int i = 0; i < sparkles.length; ++i) {
                --sparkles[i].x;
                if (sparkles[i].x < Camera.getInstance().x - 100) {
                    // Respawn lands 30 units past the right edge plus a random multiple of 50, at
                    // a height between -110 and about -160.
                    sparkles[i].x = Camera.getInstance().x + Display.width + 30 + MathUtil.random(10) * 50;
                    sparkles[i].y = -110 - MathUtil.random(6) * 10;
                }
            }
        }

        // Targeting runs on every fourth frame and only with no seed chosen, no sick animal being
        // treated, no farm drag, no chat screen and no input panel.
        if (Display.frameCount % 4 == 2 && !FarmScreen.treatingSick && (levelIndex != 24 || Display.menuMode == 0) && FarmScreen.chosenSeed == -1 && !FarmScreen.touchDragging && levelIndex != -1 && Display.currentScreen != ChatScreen.instance && !Display.inputPanel.visible && !Display.inputPanel.busy) {
            if (selected == null) {
                // The empty loop stops at the first monster tryTargetMonster accepts.
                for (int i = 0; i < monsters.size() && !tryTargetMonster(i); ++i) {
                }
            } else if (MathUtil.abs(selected.x - GameMidletNothing.player.x) / tileSize >= (selected.layer == 7 ? monsterRange << 1 : monsterRange)
                    || MathUtil.abs(selected.y - GameMidletNothing.player.y) / tileSize >= (selected.layer == 7 ? monsterRange << 1 : monsterRange)) {
                // Reached when the target is at least monsterRange tiles away on an axis (twice
                // that for layer 7). With range 3 and tileSize 24 an x gap of 72 gives 3 and drops
                // it, while 71 gives 2 and keeps it.
                selected = null;
                Game.target = null;
            }
        }

        if (Overlay.active) {
            overlay.update();
        }

        // Each spawner whose sprite id is known fires a Projectile every interval ticks into one
        // of four lists chosen by targetList.
        if (spawners != null) {
            for (int i = 0; i < spawners.size(); ++i) {
                Spawner spawner = (Spawner) spawners.elementAt(i);
                // A spawner with an unknown sprite id is skipped without ticking.
                SpriteData data = ObjectTable.findSprite(spawner.spriteId);
                if (data != null) {
                    // List 0 spawners follow the monster with ownerId and are removed once that
                    // monster is gone.
                    if (spawner.targetList == 0) {
                        GameObject owner;
                        if ((owner = findMonsterById(spawner.ownerId)) == null) {
                            spawners.removeElement(spawner);
                            continue;
                        }

                        spawner.x = (short) owner.x;
                        spawner.y = (short) owner.y;
                    }

                    // The tick is reset to 0 and then incremented below, so with interval 5 the
                    // spawner fires every fifth frame.
                    if (spawner.tick == spawner.interval) {
                        spawner.tick = 0;
                        Projectile projectile = new Projectile();
                        projectile.spriteId = spawner.spriteId;
                        projectile.ownerId = spawner.ownerId;
                        projectile.targetList = spawner.targetList;
                        // Pattern 0 spawns in place, 1 scatters in a random direction, and 2 walks
                        // through the offset tables.
                        switch (spawner.pattern) {
                            case 0:
                                projectile.x = spawner.x;
                                projectile.y = spawner.y;
                                break;
                            case 1: {
                                // Speed up to spread in a random direction. The >> 10 drops ten
                                // fraction bits of the trigonometric product, and the y velocity
                                // is negated because screen y grows downward.
                                int distance = MathUtil.random(spawner.spread);
                                int angle = MathUtil.random(360);
                                int velocityX = distance * MathUtil.cos(MathUtil.normalize(angle)) >> 10;
                                int velocityY = -(distance * MathUtil.sin(MathUtil.normalize(angle))) >> 10;
                                projectile.x = spawner.x;
                                projectile.y = spawner.y;
                                projectile.velocityX = (short) velocityX;
                                projectile.velocityY = (short) velocityY;
                                break;
                            }
                            // For list 0 the offsets act as velocities; for other lists they move
                            // the spawn point instead.
                            case 2:
                                projectile.x = spawner.x;
                                projectile.y = spawner.y;
                                if (spawner.targetList == 0) {
                                    projectile.velocityX = spawner.offsetsX[spawner.offsetIndex];
                                    projectile.velocityY = spawner.offsetsY[spawner.offsetIndex];
                                } else {
                                    projectile.x += spawner.offsetsX[spawner.offsetIndex];
                                    projectile.y += spawner.offsetsY[spawner.offsetIndex];
                                }
                                break;
                            default:
                                break;
                        }

                        ++spawner.spawnCount;
                        ++spawner.offsetIndex;
                        // offsetIndex wraps at the table length. offsetsX may be null for patterns
                        // that do not use the tables.
                        if (spawner.offsetsX != null && spawner.offsetIndex >= spawner.offsetsX.length) {
                            spawner.offsetIndex = 0;
                        }

                        // maxSpawns -1 means unlimited; otherwise the spawner is removed once it
                        // has fired that many times.
                        if (spawner.maxSpawns != -1 && spawner.spawnCount >= spawner.maxSpawns) {
                            spawners.removeElement(spawner);
                        }

                        // 0 joins the monsters and 1 the sprites, both re-sorted so the merge
                        // stays ordered. 2 and 3 go to lists created on first use.
                        switch (spawner.targetList) {
                            case 0:
                                monsters.addElement(projectile);
                                monsters = sortByY(monsters);
                                break;
                            case 1:
                                sprites.addElement(projectile);
                                sprites = sortByY(sprites);
                                break;
                            case 2:
                                if (explosions == null) {
                                    explosions = new Vector<>();
                                }

                                explosions.addElement(projectile);
                                break;
                            case 3:
                                if (projectiles == null) {
                                    projectiles = new Vector<>();
                                }

                                projectiles.addElement(projectile);
                                break;
                            default:
                                break;
                        }
                    }

                    // Ticks only for spawners with a known sprite that were not removed above.
                    ++spawner.tick;
                }
            }
        }

        if (explosions != null) {
            for (int i = 0; i < explosions.size(); ++i) {
                ((Projectile) explosions.elementAt(i)).update();
            }
        }

        if (projectiles != null) {
            for (int i = 0; i < projectiles.size(); ++i) {
                ((Projectile) projectiles.elementAt(i)).update();
            }
        }

        // While the marker shows, z runs from 0 to 5. paintMap draws frame z / 3, so each of two
        // frames holds for three frames.
        if (focusSprite != null && cursorFlip != -1 && routeStep > 0) {
            ++cursor.z;
            if (cursor.z >= 6) {
                cursor.z = 0;
            }
        }

        // Drives the arrow bob: animFrame / 2 yields offsets 0, 1 and 2.
        ++animFrame;
        if (animFrame >= 6) {
            animFrame = 0;
        }

    }

    // Breadth-first search from the player's tile to the tapped tile; the route is stored backwards in pathRoute.
    public final void findPath() {
        // Screen pixels per tile, e.g. 48 with tileSize 24 and View.scale 2.
        int cellSize = tileSize * View.scale;
        // The player position is in world units and the cursor is in screen pixels multiplied by
        // View.scale. Dividing by tileSize and by cellSize puts both on the same tile grid.
        if (GameMidletNothing.player.x / tileSize == cursor.x / cellSize && GameMidletNothing.player.y / tileSize == cursor.y / cellSize) {
            // On the same tile there is no search. With tileSize 24, View.scale 2 and cursor.x
            // 100, the column is 2 and the target x is 48 + 4 / 2 = 50, which equals 100 / 2.
            GameMidletNothing.player.walkTo(cursor.x / cellSize * tileSize + cursor.x % cellSize / 2, cursor.y / cellSize * tileSize + cursor.y % cellSize / 2);
            return;
        }

        // The start tile comes from the player's world position; the goal tile comes from the
        // cursor in map pixels.
        int startX = GameMidletNothing.player.x / tileSize;
        int startY = GameMidletNothing.player.y / tileSize;
        int goalX = cursor.x / cellSize;
        int goalY = cursor.y / cellSize;
        // The start cell occupies queue slot 0, so the first free slot is 1.
        int tail = 1;
        int head = 0;
        // Neighbour order is up, left, right, down.
        int[] stepX = new int[]{0, -1, 1, 0};
        int[] stepY = new int[]{-1, 0, 0, 1};
        boolean found = false;

        // Resets every cell. Only type 80 or a type isSolidTile accepts stays open, so routes
        // cross ground and may end on doors; every other cell starts closed. Cell i lies at column
        // i % mapWidth, row i / mapWidth.
        for (int i = 0; i < this.visited.length * this.visited[0].length; ++i) {
            this.pathQueue[i] = 0;
            this.pathParent[i] = 0;
            this.pathRoute[i] = 0;
            if (tileTypes[i] != 80 && !isSolidTile(tileTypes[i])) {
                this.visited[i % mapWidth][i / mapWidth] = true;
            } else {
                this.visited[i % mapWidth][i / mapWidth] = false;
            }
        }

        // A hazard goal is opened so the player can walk onto interactive spots that the reset
        // closed.
        if (isHazardTile(tileAt(goalX * tileSize, goalY * tileSize))) {
            this.visited[goalX][goalY] = false;
        }

        // For example, row 3, column 5 packs to 3 * 256 + 5 = 773.
        this.pathQueue[0] = (short) ((startY << 8) + startX);

        // Search ends when the goal is queued or the queue runs out.
        for (; !found && head < tail; ++head) {
            int currentX = this.pathQueue[head] & 255;
            int currentY = this.pathQueue[head] >> 8;

            for (int dir = 0; dir < 4 && !found; ++dir) {
                int nextX = currentX + stepX[dir];
                int nextY = currentY + stepY[dir];
                // Bounds come from the visited dimensions, mapWidth by mapHeight.
                if (nextX >= 0 && nextX < this.visited.length && nextY >= 0 && nextY < this.visited[0].length && !this.visited[nextX][nextY]) {
                    // Parent and cell share a slot index, so pathParent[k] belongs to
                    // pathQueue[k].
                    this.pathParent[tail] = this.pathQueue[head];
                    this.pathQueue[tail++] = (short) ((nextY << 8) + nextX);
                    this.visited[nextX][nextY] = true;
                    // When the goal is queued it sits at tail - 1, which is where the route is
                    // rebuilt from.
                    if (goalX == nextX && goalY == nextY) {
                        found = true;
                    }
                }

                // A full queue also ends the search and counts as found; the route then leads to
                // the last queued cell.
                if (tail >= this.visited.length * this.visited[0].length) {
                    found = true;
                    break;
                }
            }
        }

        // Rebuild from the last queued cell back to slot 0, the start, by looking up each parent's
        // slot in the queue.
        routeStep = 0;
        if (found) {
            // Stops any walk in progress so update starts the route from a standing position.
            GameMidletNothing.player.stopWalking();
            int node = tail - 1;
            this.pathRoute[routeStep++] = this.pathQueue[node];

            // Each parent is found by a linear scan, and the loop ends when the start slot 0 is
            // reached.
            while (node > 0) {
                for (int i = 0; i < tail; ++i) {
                    if (this.pathQueue[i] == this.pathParent[node]) {
                        node = i;
                        this.pathRoute[routeStep++] = this.pathQueue[node];
                        break;
                    }
                }
            }
        }

        // routeStep ends as the index of the start cell. For [goal, B, A, start], routeStep
        // becomes 3; update then walks to A's centre at index 2, and at index 1 it goes straight
        // to the tap point.
        --routeStep;
        // With no route the marker hides. update still sees state -5 and ends it on the next
        // arrival.
        if (!found) {
            routeStep = 0;
            cursorFlip = -1;
        }
    }

    /**
     * Cancels a touch route: the player returns to idle and the marker hides.
     */
    public static void resetRoute() {
        routeStep = 0;

        GameMidletNothing.player.finalStep = false;

        GameMidletNothing.player.state = 0;

        cursorFlip = -1;
    }

    /**
     * Sizes the search buffers from the current map dimensions, so it has to run after mapWidth
     * and mapHeight are set; parseLevel calls it at its end on touch devices.
     */
    public final void allocateGrid() {
        short width = mapWidth;
        short height = mapHeight;
        this.visited = new boolean[width][height];
        this.pathQueue = new short[width * height];
        this.pathParent = new short[width * height];
        this.pathRoute = new short[width * height];
    }

    /**
     * Moves the selection to the next acceptable monster after the current one, wrapping to the
     * start. The scan includes the current index, so a lone candidate is selected again. If none
     * is accepted, selected stays null.
     */
    public static void selectNextMonster() {
        if (selected != null) {
            int current = 0;
            int size = monsters.size();

            for (int i = 0; i < size; ++i) {
                Sprite monster;
                // Shadows (layer 4) are skipped; if the selection is not in the list, the search
                // starts from index 0.
                if ((monster = (Sprite) monsters.elementAt(i)).layer != 4 && monster == selected) {
                    current = i;
                    break;
                }
            }

            selected = null;

            for (int i = current + 1; i < size && !tryTargetMonster(i); ++i) {
            }

            if (selected == null) {
                for (int i = 0; i <= current && !tryTargetMonster(i); ++i) {
                }
            }
        }
    }

    /**
     * A monster is accepted when it is not a shadow (layer 4), not layer 6, not the player, and
     * within range on both axes, e.g. x gap 50 gives 50 / 24 = 2, under range 3. Any accepted
     * monster ends the caller's scan.
     */
    private static boolean tryTargetMonster(int index) {
        Sprite monster;
        if ((monster = (Sprite) monsters.elementAt(index)).layer != 4 && monster != GameMidletNothing.player && monster.layer != 6 && Math.abs(monster.x - GameMidletNothing.player.x) / tileSize < (monster.layer == 7 ? monsterRange << 1 : monsterRange) && Math.abs(monster.y - GameMidletNothing.player.y) / tileSize < (monster.layer == 7 ? monsterRange << 1 : monsterRange)) {
            // Hidden layer 0 monsters are not selected; layer 0 monsters that are visible also
            // become Game.target.
            if (monster.layer != 0 || !((GameObject) monster).hidden) {
                selected = monster;
            }

            if (monster.layer == 0 && !((GameObject) monster).hidden) {
                Game.target = (GameObject) monsters.elementAt(index);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Types that handleTouch accepts as tap targets and that findPath leaves open as route ends;
     * the whole range from -125 to -1 is included.
     */
    private static boolean isSolidTile(int tile) {
        if (tile >= -125 && tile < 0) {
            return true;
        } else {
            return tile == -1 || tile == 10 || tile == 19 || tile == 57 || tile == 62 || tile == 0 || tile == 1 || tile == 2 || tile == 3 || tile == 4 || tile == 5 || tile == 6 || tile == 7 || tile == 8 || tile == 12 || tile == 11 || tile == 14 || tile == 15 || tile == 16 || tile == 13 || tile == 25 || tile == 24 || tile == 53 || tile == 9 || tile == 58 || tile == 63 || tile == 59 || tile == 64 || tile == 56 || tile == 72 || tile == 73 || tile == 75 || tile == 74 || tile == 76 || tile == 77 || tile == 21 || tile == 68 || tile == 69 || tile == 70 || tile == 17 || tile == 18 || tile == 51 || tile == 71;
        }
    }

    /**
     * Types that handleTouch accepts, that findPath opens as a goal, and that stop a route step in
     * update (minus the four isPassable allows while routing).
     */
    private static boolean isHazardTile(int tile) {
        if (tile >= -125 && tile < 0) {
            return true;
        } else {
            return tile == 55 || tile == 93 || tile == 78 || tile == 89 || tile == 27 || tile == 28 || tile == 29 || tile == 84 || tile == 85 || tile == 86 || tile == 83 || tile == 87 || tile == 54 || tile == 67 || tile == 81 || tile == 71 || tile == 79 || tile == 92 || tile == 52;
        }
    }

    /**
     * Shared by tile types 9, 12 and 17 in onTap.
     */
    private static void showHelp() {
        Display.showMessage(Strings.helpText);
    }

    /**
     * Runs the action of the tile type under a tap given in world units. It returns true when the
     * type has an action, false off the map, during a tutorial for disallowed tiles, or for
     * unlisted types outside -125 to -1.
     */
    public final boolean onTap(int x, int y) {
        int tile = tileAt(x, y);
        // -2 means the point is outside the map. During a tutorial only tiles TutorialTiles allows
        // are handled.
        if ((Display.tutorial == null || TutorialTiles.allows(tile)) && tile != -2) {
            boolean handled = true;
            switch (tile) {
                // Exit tile. With a background the overlay plays its exit sequence; without one
                // the level is left at once.
                case -1:
                    Game.getInstance();
                    Game.closePanels();
                    if (levelIndex == 25) {
                        FarmScreen.getInstance();
                    }

                    if (groundImage != null) {
                        overlay.start((byte) -1);
                    } else {
                        Game.getInstance().exitLevel();
                    }
                    break;
                // These types equal the destination level number, which is passed straight to
                // requestLevel.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                    Game.getInstance();
                    Game.closePanels();
                    SessionManager.getInstance().requestLevel(tile, -1);
                    break;
                case 9:
                    showHelp();
                    break;
                // The player position is saved before the transition so it can be restored.
                case 10:
                case 19:
                    savedX = GameMidletNothing.player.x;
                    savedY = GameMidletNothing.player.y;
                    Display.closeMenu();
                    Game.transition = 1;
                    Game.transitionStep = 0;
                    NetworkSender.getInstance().open((short) 4);
                    break;
                case 12:
                    showHelp();
                    break;
                case 17:
                    showHelp();
                    break;
                case 20:
                    NetworkSender.getInstance().open((short) 0);
                    Display.closeMenu();
                    break;
                case 21:
                    EventScreen.getInstance().open();
                    break;
                // Reuses the farm already held when it is the player's own; otherwise it loads the
                // player's farm from the service.
                case 24:
                    if (FarmScreen.cells != null && FarmScreen.farmId == GameMidletNothing.player.id) {
                        FarmScreen.getInstance().enterFarm(FarmScreen.farmId, FarmScreen.cells, FarmScreen.farmAnimals, FarmScreen.extraCols, FarmScreen.extraRows);
                    } else {
                        Display.closeMenu();
                        FarmScreen.getInstance().loadFarm(GameMidletNothing.player.id, true);
                    }
                    break;
                case 25:
                    FarmScreen.getInstance().showSeedsMenu();
                    break;
                // The board opens only in game state 8 and not on maps 10, 18 or 19.
                case 27:
                case 56:
                    if (levelIndex != 18 && levelIndex != 19 && levelIndex != 10 && GameMidletNothing.gameState == 8) {
                        Game.getInstance();
                        Game.openBoard();
                    }
                    break;
                case 28:
                    FarmScreen.getInstance().showBuyMenu();
                    break;
                case 29:
                    Display.closeMenu();

                    SessionManager.getInstance().requestVisit(Game.currentLevel);
                    break;
                case 52:
                    FarmScreen.getInstance().showSeedsMenu();
                    break;
                case 53:
                    MailScreen.getInstance().show(true);
                    break;
                // Places the code entry screen, faces the player toward it, and tells the service
                // with command 86 before showing the screen. It returns directly because the menu
                // is already closed.
                case 54: {
                    CodeEntryScreen screen = CodeEntryScreen.getInstance();
                    // Three quarters down the display, capped at 70 * View.scale above the bottom.
                    // With height 320 and scale 2: 240 exceeds 180, so posY becomes 180.
                    screen.posY = Display.height - Display.height / 4;
                    if (screen.posY > Display.height - 70 * View.scale) {
                        screen.posY = Display.height - 70 * View.scale;
                    }
                    screen.posX = 60;
                    // At least 50 * View.scale right of where the centred map begins.
                    if (screen.posX < (Display.width - mapWidth * 24) / 2 + 50 * View.scale) {
                        screen.posX = (Display.width - mapWidth * 24) / 2 + 50 * View.scale;
                    }
                    screen.scroll = 0;
                    int index = tileIndexAt(x, y);
                    // The tile to the right of the spot decides the side. Ids 100, 16 and 13 face
                    // right and mirror the screen to the other side.
                    if (tileIds[index + 1] != 100 && tileIds[index + 1] != 16 && tileIds[index + 1] != 13) {
                        GameMidletNothing.player.facing = Entity.facingLeft;
                    } else {
                        GameMidletNothing.player.facing = 0;
                        screen.posX = Display.width - screen.posX;
                    }
                    // On the spot's centre, from where leaving steps off it.
                    GameMidletNothing.player.setPosition(tileX(index) + tileSize / 2, tileY(index) + tileSize / 2);
                    Service connection = SessionManager.getInstance();
                    connection.writeCommand((byte) 86);
                    connection.send();
                    Display.closeMenu();
                    screen.selectedIndex = screen.defaultIndex;
                    Display.showCodeEntry();
                    return true;
                }
                case 55:
                    Display.closeMenu();
                    NetworkSender.getInstance().openPhone();
                    break;
                case 57:
                    Game.getInstance();
                    Game.closePanels();
                    Game.getInstance();
                    Game.openStore((byte) 1);
                    break;
                case 58:
                    Game.getInstance();
                    Game.openStore((byte) 2);
                    break;
                case 59:
                    Game.getInstance();
                    Game.openStore((byte) 3);
                    break;
                case 62:
                    Game.getInstance();
                    Game.closePanels();
                    Game.getInstance();
                    Game.openStore((byte) 6);
                    break;
                case 63:
                    Game.getInstance();
                    Game.openStore((byte) 7);
                    break;
                case 64:
                    Game.getInstance();
                    Game.openStore((byte) 8);
                    break;
                // Types 68, 69 and 70 open games 1, 2 and 3.
                case 68:
                case 69:
                case 70:
                    Game.getInstance();
                    Game.openGame(tile - 67);
                    break;
                case 71:
                    Display.closeMenu();
                    NetworkSender.getInstance().openList((byte) -1);
                    break;
                // Types 72 to 77 are rooms 0 to 5. Room 4 on map variant 1 uses the same
                // transition as types 10 and 19.
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                    Game.returnLevel = levelIndex;
                    savedX = GameMidletNothing.player.x;
                    savedY = GameMidletNothing.player.y;
                    if (tile - 72 == 4 && Display.mapVariant == 1) {
                        Display.closeMenu();
                        Game.transition = 1;
                        Game.transitionStep = 0;
                        NetworkSender.getInstance().open((short) 4);
                    } else {
                        Game.getInstance();
                        Game.enterRoom(tile - 72);
                    }
                    break;
                case 78:
                    Game.getInstance().showOptions(Strings.choiceTitle, 5);
                    break;
                // Finds the warp with a location on the tapped tile of this map and offers it with
                // a cancel option; with no match the tap is still reported as handled.
                case 83: {
                    int tileCol = x / tileSize;
                    int tileRow = y / tileSize;
                    if (ObjectTable.warps != null) {
                        for (int i = 0; i < ObjectTable.warps.size(); ++i) {
                            Warp warp = (Warp) ObjectTable.warps.elementAt(i);

                            for (int j = 0; j < warp.locations.size(); ++j) {
                                Point location;
                                // Warp locations store the map as levelIndex + 1, the same 1-based
                                // index parseLevel matches against.
                                if ((location = (Point) warp.locations.elementAt(j)).x == tileCol && location.y == tileRow && levelIndex + 1 == location.z) {
                                    Vector options;
                                    (options = new Vector<>()).addElement(new MenuItem(Strings.warpLabel, new WarpAction(warp)));

                                    options.addElement(new MenuItem(Strings.cancelLabel, new CancelAction()));
                                    Display.showChoiceDialog(warp.title, options);
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                }
                case 84:
                    FarmScreen.getInstance();
                    FarmScreen.showTroughFoodMenu((byte) 2, (byte) 5);
                    break;
                case 85:
                    FarmScreen.getInstance();
                    FarmScreen.showTroughFoodMenu((byte) 3, (byte) 5);
                    break;
                // The slot number is the cell's offset from the pen origin cell, counted in
                // row-major cells.
                case 86: {
                    int index = tileIndexAt(x, y);
                    int originIndex = tileIndexAt(Pen.origin.x, Pen.origin.y);
                    FarmScreen.getInstance().onSlotChosen(2, index - originIndex, FarmScreen.zoneTwo);
                    break;
                }
                case 87: {
                    int index = tileIndexAt(x, y);
                    int originIndex = tileIndexAt(Garden.origin.x, Garden.origin.y);
                    FarmScreen.getInstance().onSlotChosen(1, index - originIndex, FarmScreen.zoneOne);
                    break;
                }
                // Minigame 1 on maps 10 and 19, 2 on map 13, 3 elsewhere.
                case 89: {
                    int kind = levelIndex != 10 && levelIndex != 19 ? (levelIndex == 13 ? 2 : 3) : 1;
                    NetworkSender.getInstance().openMinigame(kind);
                    Display.closeMenu();
                    break;
                }
                case 93:
                    Game.getInstance().showOptions(Strings.choiceTitle, 4);
                    break;
                case 94:
                    NetworkSender.getInstance().openMinigame(4);
                    Display.closeMenu();
                    break;
                // Types from -125 to -1 come from reload as baseId - 125, so open receives the
                // base id back: type -120 opens 5.
                default:
                    if (tile < -125 || tile >= 0) {
                        return false;
                    }

                    Display.closeMenu();
                    ObjectLists.pendingNumber = tile;
                    NetworkSender.getInstance().open((short) (tile - -125));
            }

            return handled;
        } else {
            return false;
        }
    }

    /**
     * Kept apart from paintMap so the caller decides whether these draw above or below other
     * layers.
     */
    public static void drawProjectiles(Graphics graphics) {
        if (projectiles != null) {
            for (int i = 0; i < projectiles.size(); ++i) {
                ((Projectile) projectiles.elementAt(i)).paint(graphics);
            }

        }
    }

    /**
     * After the camera translation, paintMap draws in map pixel coordinates.
     */
    public final void paint(Graphics graphics) {
        Display.resetGraphics(graphics);
        Display.resetGraphics(graphics);
        graphics.translate(-Camera.getInstance().x, -Camera.getInstance().y);
        this.paintMap(graphics);
    }

    /**
     * Draws the background layers with parallax, then the visible tile grid, then the route
     * marker, all in map pixels.
     */
    public final void paintMap(Graphics g) {
        if (groundImage != null) {
            g.setColor(backgroundColor);
            g.fillRect(Camera.getInstance().x, Camera.getInstance().y, Display.width, Display.height);
            // Background moves at 30/210 of the camera speed; camera x 420 gives a shift of 60.
            int parallax = Camera.getInstance().x * 30 / 210;
            // Index of the first background copy overlapping the view; enough copies follow to
            // cover the width plus one.
            int firstImage = (Camera.getInstance().x - parallax) / (96 * View.scale);

            for (int i = firstImage; i <= firstImage + Display.width / (96 * View.scale) + 1; ++i) {
                // Lifts the strip so it ends above the first tile row: 94 - 24 + 12 = 82 units up
                // with tileSize 24.
                g.drawImage(groundImage, parallax + i * (96 * View.scale), -(94 - tileSize + tileSize / 2) * View.scale, 0);
            }

            if (decorations != null) {
                for (int i = 0; i < decorations.size(); ++i) {
                    Point p = (Point) decorations.elementAt(i);
                    // Deeper decorations shift more: depth 2 uses 36/210 of the camera x instead
                    // of 30/210.
                    int shift = Camera.getInstance().x * (30 + p.depth * 3) / 210;
                    ObjectTable.drawImage(g, p.z, p.x + shift, p.y, 33);
                }
            }

            int count;
            // Night particles are single pixels that move with the background parallax.
            if ((count = particles.size()) > 0) {
                for (int i = 0; i < count; ++i) {
                    Point particle = (Point) particles.elementAt(i);
                    g.setColor(particleColors[particle.z]);
                    g.fillRect(particle.x + parallax, particle.y, 1, 1);
                }
            }

            if (sparkles != null) {
                for (int i = 0; i < sparkles.length; ++i) {
                    g.drawImage(CloudImages.images[0], sparkles[i].x, sparkles[i].y, 0);
                }
            }

            if (Display.widgets.size() > 0) {
                for (int i = 0; i < Display.widgets.size(); ++i) {
                    Widget w = (Widget) Display.widgets.elementAt(i);
                    w.render(g);
                }
            }

            if (explosions != null) {
                for (int i = 0; i < explosions.size(); ++i) {
                    Projectile proj = (Projectile) explosions.elementAt(i);
                    proj.paint(g);
                }
            }

            // When the map is narrower than the screen, the areas outside it are filled with
            // black.
            if (Display.width > mapWidth * tileSize) {
                g.setColor(0);
                g.fillRect(Camera.getInstance().x, Camera.getInstance().y, -Camera.getInstance().x, Display.height);
                g.fillRect(mapWidth * tileSize * View.scale, Camera.getInstance().y, -Camera.getInstance().x, Display.height);
            }
        } else {
            g.setColor(1);
            g.fillRect(Camera.getInstance().x, Camera.getInstance().y, Display.width, Display.height);
        }

        // Last column and row are clamped to the map so the grid lookup stays in range.
        int lastCol = (Camera.getInstance().x + Display.width) / tileSize + 1;
        if (lastCol > mapWidth) {
            lastCol = mapWidth;
        }

        int lastRow = (Camera.getInstance().y + Display.height) / tileSize + 1;
        if (lastRow > mapHeight) {
            lastRow = mapHeight;
        }

        int firstCol;
        // First column is clamped at 0. Rows always start at 0, so every row above the view is
        // also looped over.
        if ((firstCol = Camera.getInstance().x / (tileSize * View.scale)) < 0) {
            firstCol = 0;
        }

        for (int row = 0; row < lastRow; ++row) {
            for (int col = firstCol; col < lastCol; ++col) {
                short tile;
                if ((tile = tileIds[row * mapWidth + col]) != -1) {
                    // Frames run down each sheet column. With cellsPerColumn 10, frame 23 is
                    // column 2, row 3.
                    int sheetCol = tile / tileSheet.cellsPerColumn;
                    int sheetRow = tile % tileSheet.cellsPerColumn;
                    // Frames whose column lies beyond cellsPerColumn are skipped, so the sheet is
                    // read as square.
                    if (sheetCol >= 0 && sheetCol < tileSheet.cellsPerColumn) {
                        g.drawRegion(tileSheet.image, sheetCol * tileSheet.frameWidth, sheetRow * tileSheet.frameHeight, tileSheet.frameWidth, tileSheet.frameHeight, 0, col * (tileSize * View.scale), row * tileSize * View.scale, 0);
                    }
                }
            }
        }

        // Marker is drawn only while a route with steps remains.
        if (focusSprite != null && cursorFlip != -1 && routeStep > 0) {
            focusSprite.drawFrame(cursor.z / 3, cursor.x, cursor.y, cursorFlip, 3, g);
        }

    }

    /**
     * Draws monsters, sprites and items back to front by merging the three lists, each of which
     * has to be sorted by y already, then adds the target arrow and the overlay. Any exception
     * only prints a line, so the frame still completes.
     */
    public final void paintSprites(Graphics graphics) {
        try {
            this.monsterCursor = 0;
            this.effectCursor = 0;
            this.itemCursor = 0;
            this.renderSentinel.x = 10000;
            this.renderSentinel.y = 10000;

            // Merge the three y-sorted lists so that everything is drawn back to front.
            while (this.monsterCursor < monsters.size() || this.effectCursor < sprites.size() || this.itemCursor < items.size()) {
                // Exhausted lists are filled by sentinels at y 10000 so the real heads win the
                // comparisons.
                this.renderLeft = this.renderSentinel;
                this.renderMiddle = this.bottomSentinel;
                this.renderRight = this.renderSentinel;
                if (this.monsterCursor < monsters.size()) {
                    this.renderLeft = (Sprite) monsters.elementAt(this.monsterCursor);
                }

                if (this.effectCursor < sprites.size()) {
                    this.renderMiddle = (Sprite) sprites.elementAt(this.effectCursor);
                }

                if (this.itemCursor < items.size()) {
                    this.renderRight = (MapItem) items.elementAt(this.itemCursor);
                }

                // Strict comparisons decide ties. With monster y 50, sprite y 50 and item y 60,
                // the sprite is drawn; with all three equal, the item goes first.
                if (this.renderLeft.y < this.renderMiddle.y && this.renderLeft.y < this.renderRight.y) {
                    this.renderLeft.paint(graphics);
                    ++this.monsterCursor;
                } else if (this.renderMiddle.y < this.renderRight.y) {
                    this.renderMiddle.paint(graphics);
                    ++this.effectCursor;
                } else {
                    this.renderRight.paint(graphics);
                    ++this.itemCursor;
                }
            }

            if (Display.menuMode == 0 && selected != null) {
                // The arrow sits above the target by its height, or by 10 for layer 7, and
                // bobs by animFrame / 2. Anchor 3 centres it.
                graphics.drawImage(Game.arrowImage, selected.x * View.scale, (selected.y - (selected.layer == 7 ? 10 : selected.height)) * View.scale - animFrame / 2, 3);
            }

            if (Overlay.active) {
                overlay.paint(graphics);
            }
        } catch (Exception e) {
            System.out.println("ERROR");
        }

    }

    /**
     * Rebuilds the night particles: none by day, when particleChance is 0, or while weather is
     * active. Otherwise a random number below width / 10 is scattered across the map width above
     * the top edge.
     */
    private static void spawnParticles() {
        particles.removeAllElements();
        if (timeOfDay != 0 && particleChance != 0 && weatherKind == -1) {
            if (levelIndex != 9 && levelIndex != 12) {
                // Particles start between 38 and 38 + centerY units above the map.
                int count = MathUtil.random(Display.width / 10);

                for (int i = 0; i < count; ++i) {
                    particles.addElement(new Point(MathUtil.random(mapWidth * tileSize), -(38 + MathUtil.random(Display.centerY)), MathUtil.random(4)));
                }

            } else {
                // Maps 9 and 12 start them 60 units higher.
                int count = MathUtil.random(Display.width / 10);

                for (int i = 0; i < count; ++i) {
                    particles.addElement(new Point(MathUtil.random(mapWidth * tileSize), -(98 + MathUtil.random(Display.centerY)), MathUtil.random(4)));
                }

            }
        }
    }

    /**
     * Returns the level bytes from the archive as a stream, or null when the entry is missing, in
     * which case loadLevel parses with the previous tile ids.
     */
    public static InputStream openLevelData(int index) {
        ImageCache.archive = new ImageCache("/a.clazz");

        // Level 20 shares entry 11, and level 11 switches entries by map variant.
        String name = Integer.toString(index == 20 ? 11 : index);
        if (index == 11) {
            if (Display.mapVariant == 1) {
                name = "67";
            } else if (Display.mapVariant == 2) {
                name = "68";
            }
        }
        byte[] data = ImageCache.archive.readEntry(name);
        InputStream stream = null;
        if (data != null) {
            try {
                stream = new ByteArrayInputStream(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Switches to the map with this 1-based index. It resets the shared state, rebuilds the
     * background and tile sheet when the hour or background changed, reads and parses the map, and
     * then adds weather, clouds, particles and the player.
     */
    public final void loadLevel(int mapIndex) {
        InputStream mapStream;
        System.out.println("index: " + mapIndex);
        if (Settings.getInstance().isOnline()) {
            Display.loadState = 0;
            Display.refresh();
        }
        // Leaving a map ends any running tutorial.
        if (Display.tutorial != null) {
            Display.tutorial = null;
        }
        Display.instance.reset();
        // Any touch route and pending tile set from the previous map are dropped.
        routeStep = 0;
        pendingLevel = -1;
        hasSpecialTile = false;
        sceneRoot.label = Strings.sceneLabel;
        Display.widgets.removeAllElements();
        GameMidletNothing.player.hidden = false;
        Overlay.active = false;
        Camera.locked = false;
        GameMidletNothing.player.setPose((byte) 0);
        // The lists are cleared before parsing so parseLevel only adds this map's scenery.
        clearLevel();
        Game.effects.removeAllElements();
        selected = null;
        Game.target = null;
        int hour;
        // Hours 6 to 17 are day and every other hour is night.
        if ((hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) < 18 && hour >= 6) {
            timeOfDay = 0;
        } else {
            timeOfDay = 1;
        }

        backgroundColor = skyColors[timeOfDay];
        int slot;
        // The background is looked up by zero-based slot; a slot out of range or marked -1 means
        // no background.
        if ((slot = mapIndex - 1) >= 0 && slot < levelBackgrounds.length && levelBackgrounds[slot] != -1) {
            // Rebuilds only when the background number or the time of day differs from the image
            // already held.
            if (loadedTileIndex != levelBackgrounds[slot] || loadedTileSet != timeOfDay) {
                loadedTileIndex = levelBackgrounds[slot];

                ImageCache.open(Strings.backgroundPack);
                Image ground = ImageCache.loadImage(levelBackgrounds[slot] + "" + timeOfDay);
                Image horizon = ImageCache.loadImage(Integer.toString(timeOfDay));
                // Composes a 96 by 96 times View.scale image: a sky strip on top, the horizon
                // image, and the ground image at the bottom.
                Graphics graphics = (groundImage = Image.createImage(96 * View.scale, 96 * View.scale)).getGraphics();
                DrawUtil.fillRect(0, 0, 96 * View.scale, 10 * View.scale, skyColors[timeOfDay], graphics);

                // Anchor 36 is BOTTOM | LEFT in MIDP Graphics, so each image's bottom edge sits on
                // the given y.
                graphics.drawImage(horizon, 0, 69 * View.scale, 36);

                graphics.drawImage(ground, 0, 96 * View.scale, 36);
                ImageCache.close();
            }
        } else {
            loadedTileIndex = -1;
            groundImage = null;
        }

        // The tile sheet depends only on the time of day, so it is rebuilt when that changes or
        // when no sheet exists yet.
        if (loadedTileSet != timeOfDay || tileSheet == null) {
            loadedTileSet = timeOfDay;

            // Two resources are decoded together into one image. Each buffer is sized from
            // available(), which assumes the whole resource is readable at once.
            InputStream tileData = MathUtil.openResource(Strings.resourcePath() + "/data/h" + timeOfDay);
            InputStream dataStream = MathUtil.openResource(Strings.resourcePath() + "/data/data");

            try {
                byte[] bytes = new byte[tileData.available()];
                tileData.read(bytes);
                byte[] bytes2 = new byte[dataStream.available()];
                dataStream.read(bytes2);
                tileData.close();
                dataStream.close();
                tileSheet = new SpriteSheet(MathUtil.decodeImage(bytes, bytes2), tileSize * View.scale, tileSize * View.scale);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // mapHeight is set before parsing because parseLevel derives mapWidth from the byte count
        // divided by it; 240 bytes at height 8 give 30 columns.
        if ((mapStream = openLevelData(mapIndex)) != null) {
            mapHeight = 8;

            switch (mapIndex - 1) {
                case 9:
                case 21:
                    mapHeight = 7;
                    break;
                case 10:
                case 19:
                case 20:
                case 57:
                case 58:
                case 59:
                case 62:
                case 63:
                case 64:
                    mapHeight = 11;
                    break;
                case 17:
                    mapHeight = 6;
                    break;
                case 18:
                    mapHeight = 10;
                    break;
                case 25:
                    mapHeight = 7;
                    break;
                case 60:
                case 61:
                case 65:
                    mapHeight = 5;
                    break;
                default:
                    break;
            }
        }

        // With a null stream, parseLevel keeps the existing tileIds and dimensions.
        this.parseLevel(mapStream, mapIndex, true);
        levelIndex = mapIndex - 1;
        // Weather is shown only on maps that have a background.
        if (weatherKind != -1 && levelIndex < levelBackgrounds.length && levelBackgrounds[levelIndex] != -1) {
            WeatherEffect weather = new WeatherEffect(weatherKind, false);
            Display.widgets.addElement(weather);
        }

        this.spawnAmbient();
        spawnParticles();
        // The player joins the monsters list only when online with a profile.
        if (Settings.getInstance().isOnline() && GameMidletNothing.player.profile != null) {
            spawnMonster(GameMidletNothing.player);
        }

        if (Display.loadState == 0) {
            Display.loadState = 1;
        }

        System.gc();

    }

    /**
     * Turns raw tile ids into tileTypes, labels and scenery. It then applies placements and warps
     * and places the player next to the entry tile. The per-kind counters make labels and sprites
     * appear only for the first cell of a run.
     */
    public final void parseLevel(InputStream stream, int index, boolean spawnObjects) {
        int x;
        byte count116 = 0;
        byte count117 = 0;
        byte count131 = 0;
        byte count129 = 0;
        byte count132 = 0;
        byte count135 = 0;
        byte count136 = 0;
        byte count137 = 0;
        byte count140 = 0;
        byte count130 = 0;
        byte count163 = 0;
        byte count164 = 0;
        byte count165 = 0;
        byte count63 = 0;
        byte count128 = 0;
        byte count127 = 0;
        byte count69 = 0;
        byte count102 = 0;
        byte count141 = 0;
        byte count160 = 0;
        byte count161 = 0;
        byte count162 = 0;
        byte count138 = 0;
        byte count115 = 0;
        byte count139 = 0;
        byte count169 = 0;
        byte count173 = 0;
        byte count174 = 0;
        tileCounter = 0;
        // Run counters for the tile kinds 118 to 126 (slots 0 to 8) and for ids 152 to 155 (slots
        // 9 to 12).
        byte[] cellColors = new byte[13];
        try {
            if (stream != null) {
                // Each byte is one cell, so the width is the byte count divided by the height set
                // in loadLevel.
                mapWidth = (short) (stream.available() / mapHeight);
                tileIds = new short[mapHeight * mapWidth];
            }

            if (spawnObjects) {
                // Only a fresh parse reallocates types; reload allocates them itself before
                // calling with spawnObjects false.
                tileTypes = new short[mapHeight * mapWidth];
            }

            for (x = 0; x < mapHeight * mapWidth; ++x) {
                if (stream != null) {
                    // Bytes read from a stream give ids 0 to 255. The negative marker ids -3 to -6
                    // come only from reload.
                    tileIds[x] = (short) stream.read();
                }
            }
            if (stream != null) {
                stream.close();
            }

            // Default types: -4 and ids under 7 are walkable (80), 20 to 23 give 79, 67 and 85
            // give 92, and other ids give 88. Cells that reload already typed (-3, -6) keep their
            // type.
            for (x = 0; x < mapHeight * mapWidth; ++x) {
                if (tileIds[x] != -4) {
                    if (tileIds[x] == -5) {
                        tileTypes[x] = 88;
                    } else if (tileIds[x] != -3 && tileIds[x] != -6) {
                        if (tileIds[x] != 67 && tileIds[x] != 85) {
                            if (tileIds[x] >= 20 && tileIds[x] <= 23) {
                                tileTypes[x] = 79;
                            } else if (tileIds[x] < 7) {
                                tileTypes[x] = 80;
                            } else {
                                tileTypes[x] = 88;
                            }
                        } else {
                            tileTypes[x] = 92;
                        }

                        if (tileIds[x] >= 44 && tileIds[x] <= 55) {
                            tileTypes[x] = 80;
                        }

                        // Id 62 becomes type 56 on every map except zero-based map 62.
                        if (tileIds[x] == 62 && index - 1 != 62) {
                            tileTypes[x] = 56;
                        }

                        if (tileIds[x] == 111 || tileIds[x] == 112) {
                            tileTypes[x] = 80;
                        }
                    }
                } else {
                    tileTypes[x] = 80;
                }

                // Marker ids below place scenery and set types and frames. They run for stream
                // parses and, on reload, unless the game state is 11.
                if (stream != null || GameMidletNothing.gameState != 11) {
                    switch (tileIds[x]) {
                        case -1:
                            tileTypes[x] = 88;
                            break;
                        case 24:
                        case 25:
                        case 26:
                            if (spawnObjects) {
                                addSprite(845, tileX(x) + 11, tileY(x));
                            }
                            break;
                        case 27:
                            if (spawnObjects) {
                                addSprite(844, tileX(x) + 11, tileY(x) + 1);
                            }
                            break;
                        case 28:
                            if (spawnObjects) {
                                // Offline, this cell is drawn as frame 4 and gets no sprite.
                                if (!Settings.getInstance().isOnline()) {
                                    tileIds[x] = 4;
                                    break;
                                }

                                addSprite(0, tileX(x) + tileSize / 2, tileY(x) + tileSize - 2);
                            }
                            break;
                        case 63:
                        case 65:
                            if (index - 1 != 10 && index - 1 != 19) {
                                tileTypes[x] = 27;
                                addRunLabel(x, count63++, 0);
                            }
                            break;
                        case 69:
                            // Rooms are numbered in row-major order: the first id 69 cell is type
                            // 72 (room 0), the next 73, and so on.
                            if (index - 1 != 10 && index - 1 != 19 && !hasSpecialTile) {
                                break;
                            }
                            tileTypes[x] = (byte) (count69 + 72);
                            ++count69;
                            break;
                        case 97:
                            tileTypes[x] = 54;
                            break;
                        case 98:
                            tileTypes[x] = 29;
                            addLabel(846, x);
                            if (index - 1 == 10 || index - 1 == 19) {
                                tileIds[x] = 56;
                            }
                            break;
                        // Each lane stop gets a start just off one side of the screen, alternating
                        // sides. Map 66 begins on the right and others on the left.
                        case 102: {
                            tileTypes[x] = 92;
                            Lanes.stops.addElement(new Point(tileX(x) + tileSize / 2, tileY(x) + tileSize));
                            Point start = new Point(-20, tileY(x) + tileSize);
                            if (count102 % 2 == (index == 66 ? 0 : 1)) {
                                start.x = (Display.width + 20) / View.scale;
                            }

                            Lanes.starts.addElement(start);
                            ++count102;
                            break;
                        }
                        case 110:
                            // Home cell sits one tile left of the marker, offset by 8 units right
                            // and 2 up.
                            FarmScreen.homeCell = new Point(tileX(x) - tileSize + 8, tileY(x) - 2);
                            addSprite(847, tileX(x) + 11, tileY(x));
                            break;
                        case 115:
                            // Only the first cell gets the sprite and label; every cell becomes
                            // type 10 with frame 96.
                            if (count115 == 0) {
                                addSprite(830, tileX(x) + 48, tileY(x) + tileSize - 2);
                                addRunLabel(x, count115++, 2);
                            }

                            setTile(x, (byte) 10, 96);
                            break;
                        case 116:
                            if (count116 == 0) {
                                addLabel(828, x);
                                addRunLabel(x, count116++, 2);
                            }

                            setTile(x, (byte) 55, 5);
                            // The cell takes the frame of the cell below it, so this marker row
                            // has to have a row beneath it.
                            tileIds[x] = tileIds[x + mapWidth];
                            break;
                        case 117:
                        case 148:
                            if (count117 == 0) {
                                if (index - 1 == 17) {
                                    addLabel(836, x);
                                } else {
                                    addLabel(829, x);
                                }

                                addRunLabel(x, count117++, 2);
                            }

                            setTile(x, tileIds[x] == 117 ? (byte) 57 : (byte) 62, 96);
                            break;
                        case 118:
                        case 119:
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                        case 124:
                        case 125:
                        case 126: {
                            // Ids 118 to 126 become types 0 to 8, the level numbers onTap sends to
                            // requestLevel.
                            int kind = tileIds[x] - 118;

                            addRunLabel(x, cellColors[kind]++, 0);
                            setTileType(x, (byte) kind);
                            break;
                        }
                        // Type -1 is an exit. On the first load, a background map other than index
                        // 21 starts the overlay's entry sequence from this tile.
                        case 127:
                            tileTypes[x] = -1;
                            addRunLabel(x, count127++, 0);
                            if (ObjectLists.levelIndex == -1 && index != 21 && groundImage != null) {
                                Overlay.origin = new Point(tileX(x) + tileSize / 2, tileY(x) - tileSize / 2);
                                overlay.start((byte) 1);
                            }

                            // The marker cell is drawn with its left neighbour's frame, or with
                            // its right neighbour's in the first column.
                            shiftTile(x, tileIds);
                            break;
                        case 128:
                            addRunLabel(x, count128, 0);
                            setTile(x, (byte) 25, 55);
                            // Stepping by 2 keeps the counter even, so only the first cell passes
                            // addRunLabel's zero check.
                            count128 = (byte) (count128 + 2);
                            break;
                        case 129:
                            if (count129 == 0) {
                                addLabel(840, x);
                                addRunLabel(x, count129++, 0);
                            }

                            setTile(x, (byte) 24, 5);
                            tileIds[x] = tileIds[x + mapWidth];
                            break;
                        case 130:
                            setTile(x, (byte) 80, 7);
                            // Farm plots are stored as tile column and row, in the order their
                            // cells appear.
                            FarmScreen.getInstance().plots[count130] = new Point(tileX(x) / tileSize, tileY(x) / tileSize, 0);
                            ++count130;
                            break;
                        case 131:
                            if (count131 == 0) {
                                addLabel(831, x);
                                addRunLabel(x, count131++, 2);
                            }

                            setTile(x, (byte) 52, 51);
                            tileIds[x] = tileIds[x + mapWidth];
                            break;
                        case 132:
                            if (count132 == 0) {
                                addLabel(841, x);
                                addRunLabel(x, count132++, 2);
                            }

                            setTile(x, (byte) 53, 5);
                            break;
                        case 133:
                            // Shares tileCounter with id 151, so the first cell of either kind
                            // gets the label.
                            addRunLabel(x, tileCounter++, 0);
                            // Type 17 is used on zero-based map 19 and when moving from map 17 to
                            // map 57; type 9 is used otherwise.
                            if (index - 1 != 19 && (index - 1 != 57 || levelIndex != 17)) {
                                setTile(x, (byte) 9, -1);
                            } else {
                                setTile(x, (byte) 17, -1);
                            }
                            break;
                        case 135:
                        case 149:
                            if (count135 == 0) {
                                addLabel(832, x);
                                addRunLabel(x, count135++, 2);
                            }

                            setTile(x, tileIds[x] == 135 ? (byte) 58 : (byte) 63, 96);
                            break;
                        case 136:
                        case 150:
                            if (count136 == 0) {
                                // Map 18 places a different sprite, half as far to the right.
                                if (index == 18) {
                                    addSprite(836, tileX(x) + 24, tileY(x) + tileSize - 2);
                                } else {
                                    addSprite(833, tileX(x) + 48, tileY(x) + tileSize - 2);
                                }

                                addRunLabel(x, count136++, 2);
                            }

                            setTile(x, tileIds[x] == 136 ? (byte) 59 : (byte) 64, 96);
                            break;
                        case 137:
                            if (count137 == 0) {
                                addLabel(834, x);
                                addRunLabel(x, count137++, 2);
                            }

                            setTile(x, (byte) 28, 4);
                            break;
                        case 138:
                            if (count138 == 0) {
                                addLabel(842, x);
                            }

                            if (index == 26) {
                                setTile(x, (byte) 93, 4);
                            } else {
                                setTile(x, (byte) 93, 0);
                            }

                            ++count138;
                            break;
                        case 139:
                            if (count139 == 0) {
                                addLabel(843, x);
                            }

                            setTile(x, (byte) 78, 0);
                            ++count139;
                            break;
                        case 140:
                            if (count140 == 0) {
                                addLabel(835, x);
                            }

                            setTile(x, (byte) 81, index - 1 == 25 ? 55 : 0);
                            ++count140;
                            break;
                        case 141:
                            if (count141 == 0) {
                                addRunLabel(x, count141++, 0);
                            }

                            setTileType(x, (byte) 11);
                            break;
                        case 143:
                            setTile(x, (byte) 80, 55);
                            // The pen tile gets its own type, frame and marker only once the pen
                            // level is above 0.
                            if (Pen.level > 0) {
                                setTile(x, (byte) 84, 112);

                                addSprite(-5, tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);

                                Pen.marker = new Point(tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);
                            }
                            break;
                        case 144:
                            setTile(x, (byte) 80, 5);
                            if (Orchard.level > 0) {
                                setTile(x, (byte) 85, 5);

                                addSprite(-6, tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);

                                Orchard.marker = new Point(tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);
                            }
                            break;
                        case 145:
                            setTile(x, (byte) 80, 111);

                            Pen.origin = new Point(tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);
                            break;
                        case 146:
                            setTile(x, (byte) 80, 5);
                            if (Garden.level > 0) {
                                Garden.origin = new Point(tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);
                            }
                            break;
                        case 147: {
                            // Frame 5 on zero-based map 25, 47 on maps 10 and 19, 0 on map 13, and
                            // 4 elsewhere.
                            int tileId = 4;
                            if (index - 1 == 25) {
                                tileId = 5;
                            } else if (index - 1 != 10 && index - 1 != 19) {
                                if (index - 1 == 13) {
                                    tileId = 0;
                                }
                            } else {
                                tileId = 47;
                            }

                            setTile(x, (byte) 89, tileId);

                            addLabel(848, x);
                            break;
                        }
                        case 151:
                            addRunLabel(x, tileCounter++, 0);
                            setTile(x, (byte) 12, -1);
                            break;
                        case 152:
                            addRunLabel(x, cellColors[9]++, 0);

                            setTile(x, (byte) 13, 6);
                            break;
                        case 153:
                            addRunLabel(x, cellColors[10], 0);
                            setTile(x, (byte) 14, 0);
                            ++cellColors[10];
                            break;
                        case 154:
                            addRunLabel(x, cellColors[11], 0);
                            setTile(x, (byte) 15, 0);
                            ++cellColors[11];
                            break;
                        case 155:
                            addRunLabel(x, cellColors[12], 0);
                            ++cellColors[12];
                            setTile(x, (byte) 16, 43);
                            break;
                        case 160:
                            setTile(x, (byte) 88, 96);
                            // A sprite is placed on every third cell of this kind; ids 161 and 162
                            // place one on every fourth.
                            if (count160 % 3 == 0) {
                                addSprite(836, tileX(x) + 37, tileY(x) + tileSize);
                            }
                            ++count160;
                            break;
                        case 161:
                            setTile(x, (byte) 88, 96);
                            if (count161 % 4 == 0) {
                                addSprite(837, tileX(x) + 48, tileY(x) + tileSize);
                            }
                            ++count161;
                            break;
                        case 162:
                            setTile(x, (byte) 88, 96);
                            if (count162 % 4 == 0) {
                                addSprite(838, tileX(x) + 48, tileY(x) + tileSize);
                            }
                            ++count162;
                            break;
                        case 163:
                            addRunLabel(x, count163++, 0);
                            setTile(x, (byte) 68, 96);
                            break;
                        case 164:
                            addRunLabel(x, count164++, 0);
                            setTile(x, (byte) 69, 96);
                            break;
                        case 165:
                            addRunLabel(x, count165++, 0);
                            setTile(x, (byte) 70, 96);
                            break;
                        case 166:
                            // Shares count115 with id 115, so only one of the two ever places its
                            // sprite.
                            if (count115 == 0) {
                                addSprite(830, tileX(x) + tileSize, tileY(x) + tileSize - 2);
                                addRunLabel(x, count115++, 2);
                            }

                            setTile(x, (byte) 19, 96);
                            break;
                        case 167:
                            // Shares count165 with ids 165 and 168, so a single label covers all
                            // three.
                            if (count165 == 0) {
                                addRunLabel(x, count165++, 2);
                                addLabel(837, x);
                            }

                            setTile(x, (byte) 18, 96);
                            break;
                        case 168:
                            addRunLabel(x, count165++, 0);
                            setTile(x, (byte) 17, 77);
                            break;
                        case 169:
                            if (count169 == 0) {
                                addText(Strings.doorLabel, tileX(x) + tileSize / 2, tileY(x) + tileSize / 2);
                            }
                            ++count169;
                            setTile(x, (byte) 56, 46);
                            break;
                        case 170:
                            FarmScreen.leftAnchor = new Point(tileX(x), tileY(x));
                            setTile(x, (byte) 80, 39);
                            break;
                        case 171:
                            FarmScreen.rightAnchor = new Point(tileX(x) + 24, tileY(x) + 24);
                            setTile(x, (byte) 88, 13);
                            break;
                        case 172:
                            break;
                        case 173:
                            // On map 18 the second consecutive cell places a sprite and the third
                            // gets the door text. On other maps only the first cell of a stretch
                            // gets a run label.
                            if (count173 == 1 && index == 18) {
                                addSprite(975, tileX(x) + 24, tileY(x) + 24);
                            }

                            if (index == 18) {
                                setTile(x, (byte) 71, 43);
                                if (count173 == 2) {
                                    addText(Strings.doorLabel, tileX(x), tileY(x) + 25);
                                }
                            } else {
                                addRunLabel(x, count173++, 0);
                                setTile(x, (byte) 71, 47);
                            }
                            count173++;
                            break;
                        case 174:
                            // count174 is never reset, so the sprite goes on the second cell and
                            // the text on the third of the whole map.
                            ++count174;
                            if (count174 == 3) {
                                addText(Strings.doorLabel, tileX(x), tileY(x) + 24);
                            }

                            setTile(x, (byte) 94, 17);
                            if (count174 == 2) {
                                addSprite(974, tileX(x) + 24, tileY(x) + 24);
                            }
                            break;
                        default:
                            // Any other id breaks a sequence, so ids 173 and 127 count only
                            // consecutive cells in row-major order.
                            count173 = 0;
                            count127 = 0;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placements for this map mark their template cells in tileTypes and add a DataItem at the
        // tile's world position.
        int level = index;

        for (int i = 0; i < ObjectTable.placements.size(); ++i) {
            DataItem item;
            if ((item = (DataItem) ObjectTable.placements.elementAt(i)).level == level) {
                applyTemplate(item, findTemplate(item.templateId));
                sprites.addElement(new DataItem(item.level, item.x * tileSize, item.y * tileSize, item.variant, item.templateId));
            }
        }

        if (ObjectTable.warps != null) {
            for (int i = 0; i < ObjectTable.warps.size(); ++i) {
                Warp warp = (Warp) ObjectTable.warps.elementAt(i);

                for (int j = 0; j < warp.locations.size(); ++j) {
                    Point location;
                    // Warp locations on this map become type 83, which onTap resolves back to the
                    // warp, with the warp label at the cell's centre.
                    if ((location = (Point) warp.locations.elementAt(j)).z == level) {
                        if (location.y * mapWidth + location.x >= 0 && location.y * mapWidth + location.x < tileTypes.length) {
                            tileTypes[location.y * mapWidth + location.x] = 83;
                        }

                        addText(warp.label, location.x * tileSize + tileSize / 2, location.y * tileSize + tileSize / 2);
                    }
                }
            }
        }

        // Sprites were appended in map order, so they are sorted for the paint merge.
        sortByY(sprites);
        // Leaving map 24 while it showed another player's farm makes the entry search look for
        // type 53 instead.
        if (levelIndex == 24 && FarmScreen.farmId != GameMidletNothing.player.id) {
            levelIndex = 53;
        }

        // Entry type is the map being left, since doors are typed by destination; while a tile set
        // is pending it is lastStartTile instead.
        int startType;
        if ((startType = levelIndex) != -1 && pendingLevel != -1) {
            startType = lastStartTile;
        }

        // Place the player next to the first run of tiles of the entry type.
        int cell = 0;
        // Only the first cell of the entry type is considered, and the loop ends after it.
        while (cell < tileTypes.length) {
            int col = cell % mapWidth;
            int row = cell / mapWidth;
            if (tileTypes[row * mapWidth + col] != (short) startType) {
                ++cell;
                continue;
            }

            int start = cell;
            Point spawn = null;
            // Horizontal run: the player stands under its middle, or above it on the bottom row. A
            // run of 3 starting at column 4, row 2 gives x = 96 + 36 = 132 and y = 48 + 12 + 24 =
            // 84.
            if (cell + 1 < tileTypes.length && tileTypes[start] == tileTypes[start + 1]) {
                for (int i = start; i < tileTypes.length; ++i) {
                    if (i + 1 == tileTypes.length || tileTypes[i] != tileTypes[i + 1]) {
                        int offset = tileSize;
                        if (start / mapWidth == mapHeight - 1) {
                            offset = -tileSize;
                        }

                        spawn = new Point(tileX(start) + (i - start + 1) * tileSize / 2, tileY(start) + tileSize / 2 + offset);
                        break;
                    }
                }
            } else if (start + mapWidth < tileTypes.length && tileTypes[start] == tileTypes[start + mapWidth]) {
                // Vertical run: the player stands left of its middle, or right of it in the first
                // column. Two cells starting at y 48 give y = 48 + 24 = 72.
                for (int i = start; i < tileTypes.length; i += mapWidth) {
                    if (i + mapWidth >= tileTypes.length || tileTypes[i] != tileTypes[i + mapWidth]) {
                        int offset = -tileSize;
                        if (start % mapWidth == 0) {
                            offset = tileSize;
                        }

                        spawn = new Point(tileX(start) + tileSize / 2 + offset, tileY(start) + ((i - start) / mapWidth + 1) * tileSize / 2);
                        break;
                    }
                }
            }

            // A single cell with no matching neighbour leaves the player where it was.
            if (spawn != null) {
                GameMidletNothing.player.x = spawn.x;
                GameMidletNothing.player.y = spawn.y;
            }
            break;
        }

        // Map 60 uses a fixed entry position one tile above the bottom.
        if (index == 60) {
            GameMidletNothing.player.x = 150;
            GameMidletNothing.player.y = mapHeight * tileSize - tileSize;
        }

        if (pendingNumber != -1) {
            lastStartTile = pendingNumber;
        }

        // Camera and, on touch devices, the search buffers are reset for the new dimensions.
        Camera.getInstance().resetForLevel(index);
        if (Display.touchEnabled) {
            this.allocateGrid();
        }
    }

    /**
     * Queues scenery at a world position, but does nothing while a tile set is pending. Positive
     * ids become image tiles; zero and negative ids become world objects.
     */
    public static void addSprite(int id, int x, int y) {
        if (pendingLevel != -1) {
            return;
        }

        WorldObject sprite;
        if (id > 0) {
            sprite = new ImageTile(id, x, y);
        } else {
            sprite = new WorldObject(id, x, y, 0);
        }

        sprites.addElement(sprite);
    }

    /**
     * Re-sorted at once so the paint merge stays ordered.
     */
    public final void addBuilding(Sprite building) {
        sprites.addElement(building);
        sortByY(sprites);
    }

    /**
     * Centres a label image under the run of equal frames starting at cell, 4 units above the
     * tile's bottom.
     */
    private static void addLabel(int id, int cell) {
        if (pendingLevel != -1) {
            return;
        }

        ImageTile label = new ImageTile(id, tileX(cell) + measureRun(cell, tileIds), tileY(cell) + tileSize - 4);
        sprites.addElement(label);
    }

    /**
     * Cell 65 on a 30-wide map is column 5, so x is 5 * 24 = 120 and tileY gives row 2, y 48.
     */
    private static int tileX(int cell) {
        return cell % mapWidth * tileSize;
    }

    private static int tileY(int cell) {
        return cell / mapWidth * tileSize;
    }

    private static void setTile(int cell, byte type, int id) {
        tileTypes[cell] = type;
        tileIds[cell] = (short) id;
    }

    /**
     * Frame 43 on the top row, 6 elsewhere.
     */
    private static void setTileType(int cell, byte type) {
        tileTypes[cell] = type;
        tileIds[cell] = (short) (cell / mapWidth == 0 ? 43 : 6);
    }

    /**
     * Type 51 is walkable per isPassable.
     */
    public static void markTile(int col, int row) {
        tileTypes[row * mapWidth + col] = 51;
    }

    /**
     * Text markers are added only when labels are turned on in the settings.
     */
    private static void addText(String text, int x, int y) {
        if (Settings.getInstance().showLabels) {
            sprites.addElement(new PlayerMarker(text, x, y));
        }

    }

    /**
     * Linear search by id; returns null when absent.
     */
    public static PlacementTemplate findTemplate(int id) {
        int size = templates.size();
        PlacementTemplate template;

        for (int i = 0; i < size; ++i) {
            if ((template = (PlacementTemplate) templates.elementAt(i)).id == id) {
                return template;
            }
        }

        return null;
    }

    /**
     * By day it places four clouds from the camera x across the screen width in steps of 20, 110
     * to 130 units above the map; at night it clears them.
     */
    private void spawnAmbient() {
        sparkles = null;
        if (timeOfDay == 1) {
            return;
        }

        sparkles = new Point[4];

        for (int i = 0; i < sparkles.length; ++i) {
            int startX = Camera.getInstance().x + MathUtil.random(Display.width / 20 + 5) * 20;
            int startY = -110 - MathUtil.random(3) * 10;
            sparkles[i] = new Point(startX, startY);
        }

        MathUtil.reseed();
    }

    /**
     * Sorts the vector in place by ascending y with a pairwise exchange sort and returns the same
     * vector. While the current time is below the logger quota, it first reports every layer 5
     * pane to the session.
     */
    public static Vector sortByY(Vector list) {
        if (System.currentTimeMillis() < RemoteLogger.quota) {
            for (int i = 0; i < list.size(); ++i) {
                Sprite sprite = (Sprite) list.elementAt(i);
                if (sprite != null && sprite.layer == 5) {

                    SessionManager.getInstance().reportPane(((Pane) sprite).id);
                    RemoteLogger.consume();
                }
            }
        }
        int size = list.size();
        // After the inner loop the element at i has the smallest y of the rest; this costs about
        // n² / 2 comparisons.
        for (int i = 0; i < size - 1; ++i) {
            Sprite first = (Sprite) list.elementAt(i);
            for (int j = i + 1; j < size; ++j) {
                Sprite other = (Sprite) list.elementAt(j);
                if (first.y > other.y) {
                    list.setElementAt(first, j);
                    list.setElementAt(other, i);
                    first = other;
                }
            }
        }

        return list;
    }

    /**
     * Spawners and both projectile lists become null, so code using them checks for null or
     * creates them lazily.
     */
    private static void clearLevel() {
        Display.widgets.removeAllElements();
        sprites.removeAllElements();
        monsters.removeAllElements();
        items.removeAllElements();
        explosions = null;
        projectiles = null;
        spawners = null;
        System.gc();
    }

    /**
     * Walkable means type 80 or 51. While a touch route is active (state -5), types 79, 81, 92 and
     * 67 are walkable too.
     */
    public static boolean isPassable(int x, int y) {
        int tile;
        if ((tile = tileAt(x, y)) != 80 && tile != 51) {
            return GameMidletNothing.player.state == -5 && (tile == 79 || tile == 81 || tile == 92 || tile == 67);

        } else {
            return true;
        }
    }

    /**
     * Type at a world position, or -2 when x is left of 0 or beyond the map width, or the cell
     * index is out of range.
     */
    public static int tileAt(int x, int y) {
        if (x < 0 || x > mapWidth * tileSize || y / tileSize * mapWidth + x / tileSize < 0 || y / tileSize * mapWidth + x / tileSize >= tileTypes.length) {
            return -2;
        } else {
            return tileTypes[y / tileSize * mapWidth + x / tileSize];
        }
    }

    /**
     * Row-major index of a world position, or -1 when off the map on x or past the end.
     */
    public static int tileIndexAt(int x, int y) {
        return x < 0 || x > mapWidth * tileSize || y / tileSize * mapWidth + x / tileSize >= tileTypes.length ? -1 : y / tileSize * mapWidth + x / tileSize;
    }

    /**
     * Only layer 0 entries are matched by id; returns null when none matches.
     */
    public static GameObject findMonsterById(int id) {
        GameObject found = null;

        for (int i = 0; i < monsters.size(); ++i) {
            Sprite monster;
            if ((monster = (Sprite) monsters.elementAt(i)).layer == 0 && ((Entity) monster).id == id) {
                found = (GameObject) monster;
                break;
            }
        }

        return found;
    }

    /**
     * Makes every widget visible again, adds a new weather effect unless kind is -1, and records
     * the kind for later loads.
     */
    public static void setWeather(byte kind) {
        for (int i = 0; i < Display.widgets.size(); ++i) {
            ((Widget) Display.widgets.elementAt(i)).visible = true;
        }

        if (kind != -1) {
            WeatherEffect weather = new WeatherEffect(kind, true);
            Display.widgets.addElement(weather);
        }

        ObjectLists.weatherKind = kind;
    }

    /**
     * Monsters with shadowId -1 get no shadow.
     */
    public static void addShadow(GameObject monster) {
        if (monster.shadowId != -1) {
            Shadow shadow = new Shadow(monster);
            monsters.addElement(shadow);
        }
    }

    /**
     * Shadows are the layer 4 entries; they are matched through their owner's id.
     */
    public static Shadow findShadow(int id) {
        for (int idx = 0; idx < monsters.size(); ++idx) {
            Sprite s = (Sprite) monsters.elementAt(idx);
            if (s.layer == 4 && ((Shadow) s).owner.id == id) {
                return (Shadow) s;
            }
        }
        return null;
    }

    public static void spawnMonster(GameObject monster) {
        monsters.addElement(monster);

        monster.onSpawn();
    }

    /**
     * The monster's shadow, if any, is removed with it.
     */
    public static void removeMonster(GameObject monster) {
        monsters.removeElement(monster);
        Shadow shadow;
        if ((shadow = findShadow(monster.id)) != null) {
            monsters.removeElement(shadow);
        }
    }

    /**
     * Clears the selection first so the arrow never points at a removed sprite.
     */
    public static void removeSprite(Sprite sprite) {
        if (selected == sprite) {
            selected = null;
        }

        monsters.removeElement(sprite);
    }

    /**
     * Sets the pending level before reload, so the rebuild places no static scenery and enters by
     * lastStartTile.
     */
    public final void loadTileSet(byte pending, byte[] bytes) {
        pendingLevel = pending;
        tileSheet = new SpriteSheet(MathUtil.createImage(bytes), tileSize * View.scale, View.scale * tileSize);
        this.reload();
    }

    /**
     * Copies the left neighbour, or the right one in the first column, so a marker cell is drawn
     * like its surroundings.
     */
    private static void shiftTile(int i, short[] tiles) {
        if (i % mapWidth == 0) {
            tiles[i] = tiles[i + 1];
            return;
        }
        tiles[i] = tiles[i - 1];
    }

    /**
     * Rebuilds the current map from a downloaded tile set whose ids fall into bands of
     * cellsPerColumn. Markers are written into tileIds while the frames to draw go into backupIds;
     * parseLevel then runs without a stream and backupIds becomes the drawn grid.
     */
    public final void reload() {
        Overlay.active = false;
        clearLevel();
        spawnMonster(GameMidletNothing.player);
        short[] backupIds = new short[tileIds.length];
        // Allocated here because parseLevel only allocates types when spawnObjects is true.
        tileTypes = new short[tileIds.length];
        // Per base id count used to label only the first cell of each kind.
        byte[] runCounters = new byte[100];
        byte counter = 0;
        for (int i = 0; i < tileIds.length; i++) {
            backupIds[i] = tileIds[i];
        }
        hasSpecialTile = false;
        for (int i = 0; i < tileIds.length; i++) {
            // First band is walkable ground (-4 becomes type 80), the second is scenery (-5
            // becomes type 88), and higher ids are special.
            if (tileIds[i] < tileSheet.cellsPerColumn) {
                tileIds[i] = -4;
            } else if (tileIds[i] < tileSheet.cellsPerColumn << 1) {
                tileIds[i] = -5;
            } else {
                // With cellsPerColumn 16, raw id 37 gives base id 5.
                int baseId = tileIds[i] - (tileSheet.cellsPerColumn << 1);
                switch (baseId) {
                    case 0: {
                        tileIds[i] = 98;
                        ImageTile sprite = new ImageTile(846, tileX(i) + tileSize / 2, tileY(i) + tileSize / 2);
                        sprites.addElement(sprite);
                        break;
                    }
                    case 2:
                        tileIds[i] = 127;
                        break;
                    case 3:
                        tileIds[i] = 140;
                        break;
                    case 12:
                        tileIds[i] = 138;
                        break;
                    case 13:
                        tileIds[i] = 139;
                        break;
                    // Base 14 sets hasSpecialTile and draws frame 33 without copying a neighbour.
                    case 14:
                        hasSpecialTile = true;
                        addRunLabel(i, counter, 0);
                        counter = (byte) (counter + 1);
                        tileIds[i] = 172;
                        backupIds[i] = 33;
                        break;
                    case 15:
                        backupIds[i] = 0;
                        tileIds[i] = 173;
                        break;
                    // Other base ids become types baseId - 125, the numbered destinations onTap
                    // opens: base 5 gives type -120.
                    default:
                        addRunLabel(i, runCounters[baseId], 0);
                        tileTypes[i] = (byte) (baseId - 125);
                        tileIds[i] = -3;
                        break;
                }
                // Only the first cell of a base id gets a label, taken from
                // Game.labelSprites[baseId - 1] when that entry is not -1.
                if (baseId > 0 && runCounters[baseId] == 0 && baseId - 1 < Game.labelSprites.length && Game.labelSprites[baseId - 1] != -1) {
                    ImageTile label = new ImageTile(Game.labelSprites[baseId - 1], tileX(i) + measureRun(i, backupIds), tileY(i) + tileSize - 4);
                    sprites.addElement(label);
                }
                // Marker cells are drawn with a neighbour's frame, except base 14, which keeps its
                // own.
                if (baseId != 14) {
                    shiftTile(i, backupIds);
                }
                runCounters[baseId] = (byte) (runCounters[baseId] + 1);
            }
        }
        Camera.locked = false;
        GameMidletNothing.player.pose = 0;
        // The 1-based index of the current level is passed, and no new stream is read.
        this.parseLevel(null, Game.currentLevel + 1, false);
        levelIndex = Game.currentLevel;
        // After parsing, the markers give way to the real frames.
        tileIds = backupIds;
        Camera.getInstance().resetForLevel(Game.currentLevel + 1);
        Display.refresh();
        // Forces the next loadLevel to rebuild its background and tile sheet.
        loadedTileIndex = -1;
        loadedTileSet = -1;
        // Saved data items are placed again with their extra data, and the sprites are re-sorted.
        if (spawnEntries != null && templates != null) {
            for (int i = 0; i < spawnEntries.size(); i++) {
                DataItem data = (DataItem) spawnEntries.elementAt(i);
                PlacementTemplate template = findTemplate(data.templateId);
                applyTemplate(data, template);
                DataItem copy = new DataItem(data.level, data.x * tileSize, data.y * tileSize, data.variant, data.templateId);
                copy.extra = data.extra;
                sprites.addElement(copy);
            }
            sortByY(sprites);
        }
        SessionManager.getInstance().requestLevel(Game.currentLevel, -1);
    }

    /**
     * Returns half the run length in units, the offset to the run's centre. A run of 4 equal ids
     * gives 48.
     */
    private static int measureRun(int start, short[] tiles) {
        for (int i = start; i < tiles.length; i++) {
            if (tiles[i] != tiles[i + 1]) {
                return (i - start + 1) * tileSize / 2;
            }
        }
        return 0;
    }

    // Adds a text label centred on the horizontal or vertical run of equal tiles starting at start.
    private static void addRunLabel(int start, byte runIdx, int labelType) {
        // Only the first cell of a kind labels its run.
        if (runIdx != 0) return;
        if (start + 1 < tileIds.length && tileIds[start] == tileIds[start + 1]) {
            for (int i = start; i < tileIds.length; i++) {
                if (i + 1 == tileIds.length || tileIds[i] != tileIds[i + 1]) {
                    String lbl = labelType != 1 ? Strings.doorLabel : "thoat";
                    int px = tileX(start) + (i - start + 1) * tileSize / 2;
                    // Text sits half a tile down, or a full tile while a tile set is pending;
                    // label type 2 adds another half tile.
                    int py = tileY(start) + (pendingLevel == -1 ? tileSize / 2 : tileSize) + (labelType == 2 ? tileSize / 2 : 0);
                    addText(lbl, px, py);
                    return;
                }
            }
            return;
        }
        // Vertical run: text sits 3 units right of the column's left edge, centred on the run's
        // height.
        if (start + mapWidth < tileIds.length && tileIds[start] == tileIds[start + mapWidth]) {
            for (int i = start; i < tileIds.length; i += mapWidth) {
                if (i + mapWidth >= tileIds.length || tileIds[i] != tileIds[i + mapWidth]) {
                    String lbl = labelType != 1 ? Strings.doorLabel : "thoat";
                    int px = tileX(start) + 3;
                    int py = tileY(start) + ((i - start) / mapWidth + 1) * tileSize / 2;
                    addText(lbl, px, py);
                    return;
                }
            }
        }
    }

    /**
     * Marks each template cell, offset from the item's tile position, as type 79 for kind 1, 67
     * for kind 2, or 88 otherwise.
     */
    private static void applyTemplate(DataItem data, PlacementTemplate template) {
        int type = 88;
        if (template.kind == 1) type = 79;
        else if (template.kind == 2) type = 67;
        for (int i = 0; i < template.cells.size(); i++) {
            Point tile = (Point) template.cells.elementAt(i);
            tileTypes[(data.y + tile.y) * mapWidth + (data.x + tile.x)] = (short) type;
        }
    }

    static {
        // One background number per zero-based level; entries left at 0 use background 0, and -1
        // means none.
        byte[] modes = new byte[26];
        modes[0] = 1;
        modes[1] = 1;
        modes[2] = 1;
        modes[3] = 1;
        modes[4] = 1;
        modes[5] = 1;
        modes[6] = 1;
        modes[7] = 1;
        modes[8] = 1;
        modes[10] = -1;
        modes[11] = 1;
        modes[12] = 3;
        modes[13] = 3;
        modes[14] = 3;
        modes[15] = 3;
        modes[16] = 3;
        modes[17] = 2;
        modes[18] = -1;
        modes[19] = -1;
        modes[20] = -1;
        modes[23] = -1;
        modes[24] = 2;
        modes[25] = 2;
        levelBackgrounds = modes;
        tileSize = 24;
        timeOfDay = 0;
        weatherKind = -1;
        // The lists are created once here and only emptied afterwards by clearLevel.
        sprites = new Vector<>();
        monsters = new Vector<>();
        items = new Vector<>();
        particleChance = 0;
        particles = new Vector<>();
        particleColors = new int[]{15853390, 15006199, 8183509, 12254198};
        skyColors = new int[]{6143735, 21};
        loadedTileSet = -1;
        loadedTileIndex = -1;
        pendingLevel = -1;
        // One overlay is shared by all maps; Overlay.active decides whether it updates and draws.
        overlay = new Overlay();
        cursorFlip = -1;
        routeStep = 0;
        monsterRange = 3;
        savedX = -1;
        savedY = -1;
        animFrame = 0;
        lastStartTile = 0;
        pendingNumber = -1;
        hasSpecialTile = false;
    }
}

/*
 * Runs the game picker: a lazily made singleton that draws game icons with names in rows of four
 * and frames the selected one. show loads images once and sizes the grid and bars; update moves
 * the horizontal scroll by spring and fling, updateInput turns keys, taps and drags into a
 * selection, and handleKey turns commands into requests. While the shared effects menu is active
 * it takes input and painting.
 */
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGridScreen extends BaseScreen {

	/**
	 * Nulling these makes the next show reload the icons, the selection frame and the logo.
	 */
	public static void clearCache() {
		iconImage = null;
		img = null;
		Logo.logo = null;
	}

	public static ItemGridScreen getInstance() {
		if (instance == null) {
			instance = new ItemGridScreen();
		}
		return instance;
	}

	public void show() {
		screenMode = 2;
		AppCanvas.inputPanel.visible = false;
		AppCanvas.resetInput();
		if (iconImage == null) {
			LoadingIndicator.start(Texts.loadingText);
			SpriteSheet.load("up", 13 * View.scale, 11 * View.scale);
			LoadingIndicator.stop();
			try {
				// Icons are 70 pixels per scale unit, or 40 on size class 0, the same size
				// cellSize gets below.
				int gridIconSize = 70 * View.scale;
				if (AppCanvas.sizeClass == 0) {
					gridIconSize = 40;
				}
				iconImage = new SpriteSheet(Image.createImage((new StringBuffer())
								.append(Texts.resourcePath())
								.append("/on/iconGame")
								.append(0)
								.append(".on")
								.toString()),
						gridIconSize,
						gridIconSize);
				img = Image.createImage((new StringBuffer())
						.append(Texts.resourcePath())
						.append("/on/select.on")
						.toString());
				if (Logo.logo == null) {
					Logo.logo = Image.createImage((new StringBuffer())
							.append(Texts.resourcePath())
							.append("/on/logo.on")
							.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A notice shown during the splash made the layer already; a new one would orphan its box.
			if (popupLayer == null) {
				popupLayer = new MessageBox();
			}
		}
		super.show();
		ItemGridScreen t = this;
		// With fullHeight 320, a 30 pixel bar and a 15 pixel font: 30 / 3 << 1 = 20, (320 - 20) /
		// 3 << 1 = 200, less 15 + 5 gives 180.
		t.gridOriginY = ((AppCanvas.fullHeight - (AppCanvas.bottomBarHeight / 3 << 1)) / 3 << 1) - (AppCanvas.font.getHeight() + 5);
		if (AppCanvas.layoutMode == 2) {
			t.gridOriginY = (AppCanvas.fullHeight - AppCanvas.bottomBarHeight - AppCanvas.font.getHeight() / 2) / 2;
		}
		t.columnCount = 4;
		t.cellSize = 70 * View.scale;
		if (AppCanvas.sizeClass == 0) {
			t.cellSize = 40;
		}
		// Cells share the width up to 100 pixels per scale unit; gridOriginX is the centre of the
		// first column, 30 for 240 pixels and 60 pixel cells.
		t.cellWidth = AppCanvas.width / t.columnCount;
		if (t.cellWidth > 100 * View.scale) {
			t.cellWidth = 100 * View.scale;
		}
		t.gridOriginX = (AppCanvas.width - t.columnCount * t.cellWidth) / 2 + t.cellWidth / 2;
		// maxScroll is how far the row overflows the screen width, floored at 0.
		if ((t.maxScroll = t.columnCount * t.cellWidth - AppCanvas.width) < 0) {
			t.maxScroll = 0;
		}
		layoutGrid();
		if (AppCanvas.pointerMode == 0) {
			AppCanvas.pointerMode = 1;
		}
		hasSelection = true;
		useEffects = true;
	}

	/**
	 * Static so reset can reuse it: the bottom bar height is set first, then the canvas and all
	 * three panels shrink by it.
	 */
	private static void layoutGrid() {
		AppCanvas.bottomBarHeight = commandBarHeight;
		if (AppCanvas.sizeClass == 0) {
			AppCanvas.bottomBarHeight = View.barHeight + 5;
		}
		AppCanvas.height = ((Displayable) AppCanvas.instance).getHeight()
				- AppCanvas.bottomBarHeight;
		for (int j = 0; j < 3; j++) {
			AppCanvas.panels[j].height = AppCanvas.fullHeight
					- AppCanvas.bottomBarHeight;
		}
	}

	/**
	 * Ids are the constructor's commands: 0 the title item, 1 options, 2 ranking, 3 the centre
	 * select on size class 0.
	 */
	public void handleKey(int id, int arg) {
		switch (id) {
			case 0: // '\0'
				// Indices 0 to 3 store the game in LobbyState.selectedGame and request screen 3,
				// answered by packet -30; index 4 asks to exit.
				switch (selectedIndex) {
					case 0: // '\0'
					case 1: // '\001'
					case 2: // '\002'
					case 3: // '\003'
						int index = selectedIndex;
						AppCanvas.clearKeys();
						LobbyState.selectedGame = (byte) index;
						GameService.getInstance().openScreen(3);
						break;
					case 4: // '\004'
						AppCanvas.clearKeys();
						GameService.getInstance().requestExit();
						break;
				}
				break;
			case 1: // '\001'
				pendingAction = 1;
				AppCanvas.scroller.active = false;
				Service service = GameService.getInstance();
				service.writeCommand((byte) -96);
				service.send();
				AppCanvas.clearKeys();
				break;
			case 2: // '\002'
				GameService.getInstance().requestRanking(1);
				AppCanvas.clearKeys();
				break;
			case 3: // '\003'
				openTitleMenu();
				break;
		}
	}

	public ItemGridScreen() {
		titleItem = new MenuCommand(Strings.selectLabel, 0);
		this.rightCommand = new MenuCommand(Texts.optionText, 1);
		this.leftCommand = new MenuCommand("Xếp hạng", 2);
		if (AppCanvas.sizeClass == 0) {
			this.centerCommand = new MenuCommand(Strings.selectLabel, 3);
		}
	}

	private void openTitleMenu() {
		hasSelection = true;
		titleItem.perform();
	}

	public void update() {
		if (useEffects && effects.active) {
			effects.animateScroll();
		}
		// A short tap sets snapTimer to 5; when it runs out the title menu opens, unless the busy
		// screen is showing.
		if (snapTimer > 0.0F) {
			snapTimer--;
			if (snapTimer == 0.0F && AppCanvas.currentScreen != BusyScreen.instance) {
				openTitleMenu();
			}
		}
		if (flingVelocity != 0.0F) {
			// Past either end the fling is capped at 500 either way, loses a fifth per frame and
			// is zeroed below 110.
			if (scrollOffset < 0 || scrollOffset > maxScroll) {
				if (flingVelocity > 500.0F) {
					flingVelocity = 500.0F;
				} else if (flingVelocity < -500.0F) {
					flingVelocity = -500.0F;
				}
				flingVelocity -= flingVelocity / 5.0F;
				if (MathUtil.abs((int) (flingVelocity / 10.0F)) <= 10) {
					flingVelocity = 0.0F;
				}
			}
			scrollTarget = scrollOffset += (int) (flingVelocity / 15.0F);
			flingVelocity -= flingVelocity / 20.0F;
		} else if (scrollOffset < 0) {
			scrollTarget = 0;
		} else if (scrollOffset > maxScroll) {
			scrollTarget = maxScroll;
		}
		// Spring step: the velocity gains four times the gap and the offset moves a sixteenth of
		// it, about a quarter of the gap per frame (a gap of 32 moves 8); & 0xf keeps only the
		// sub-pixel rest.
		if (scrollOffset != scrollTarget) {
			scrollForce = scrollTarget - scrollOffset << 2;
			scrollVelocity += scrollForce;
			scrollOffset += scrollVelocity >> 4;
			scrollVelocity &= 0xf;
		}
		// bounceY climbs from -40 in steps growing by bounceStep, turns back on passing 0 with the
		// counter cut by twice the step, and flips again when the counter reaches 0.
		if (bounceCounter >= 0) {
			bounceY += bounceDir * bounceCounter;
			bounceCounter += bounceDir * bounceStep;
			if (bounceCounter <= 0) {
				bounceDir = -bounceDir;
			}
			if (bounceY > 0) {
				bounceDir = -bounceDir;
				bounceCounter -= 2 * bounceStep;
			}
		}
	}

	public void updateInput() {
		if (useEffects && effects.active) {
			effects.updateInput();
			return;
		}
		// frameTime counts calls and times every drag, tap and fling below.
		frameTime++;
		if (AppCanvas.isKeyPressed(4)) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
		} else if (AppCanvas.isKeyPressed(6)) {
			selectedIndex++;
			if (selectedIndex >= Texts.gameNames.length) {
				selectedIndex = Texts.gameNames.length - 1;
			}
		}
		if (AppCanvas.pointerPressed && AppCanvas.pointerY < AppCanvas.height) {
			for (int i = 0; i < Texts.gameNames.length; i++) {
				// Hit boxes are cellSize wide around each column centre and tall enough for a
				// label; rows are cellWidth + cellWidth / 5 apart, 72 for 60 pixel cells.
				if (!AppCanvas.isPointerInside(gridOriginX + i % columnCount * cellWidth - cellSize / 2, gridOriginY + i / columnCount * (cellWidth + cellWidth / 5) - cellSize / 2, cellSize, cellSize + AppCanvas.font.getHeight() + 10)) {
					continue;
				}
				selectedIndex = i;
				lastPointerX = AppCanvas.pressX;
				dragStartTime = frameTime;
				dragStartOffset = scrollOffset;
				flingVelocity = 0.0F;
				AppCanvas.pointerPressed = false;
				dragging = true;
				break;
			}

		}
		if (dragging) {
			float timeInDrag = frameTime - dragStartTime;
			int pointerStep = lastPointerX - AppCanvas.pointerX;
			lastPointerX = AppCanvas.pointerX;
			if (AppCanvas.pointerDragged) {
				if (frameTime % 2.0F == 0.0F) {
					dragStartPointer = AppCanvas.pointerX;
					lastTapTime = frameTime;
				}
				flingVelocity = 0.0F;
				// In range the view follows each pointer step; at an end it moves by half the drag
				// distance, so it resists being pulled past the edge.
				if (scrollTarget > 0 && scrollTarget < maxScroll) {
					scrollTarget = (int) (dragStartOffset + pointerStep);
					dragStartOffset = scrollTarget;
				} else {
					scrollTarget = (int) (dragStartOffset + AppCanvas.dragDistanceX() / 2);
				}
				scrollOffset = scrollTarget;
				// For 20 frames the selection follows the pointer's column: scroll 0, gridOriginX
				// 30, cell 60 and pointerX 130 give 130 / 60 = 2.
				if (timeInDrag < 20.0F) {
					selectedIndex = (scrollTarget + AppCanvas.pointerX - (gridOriginX - cellWidth / 2)) / cellWidth;
					if (selectedIndex < 0) {
						selectedIndex = 0;
					}
					if (selectedIndex >= Texts.gameNames.length) {
						selectedIndex = Texts.gameNames.length - 1;
					}
				}
				if (MathUtil.abs(AppCanvas.dragDistanceY()) >= 10 * View.scale
						|| MathUtil.abs(AppCanvas.dragDistanceX()) >= 10 * View.scale) {
					hasSelection = true;
				} else {
					if (timeInDrag > 3.0F
							&& timeInDrag < 8.0F) {
						hasSelection = false;
					}
				}
			}
			if (AppCanvas.pointerReleased) {
				float displacement = dragStartPointer - AppCanvas.pointerX;
				int swipeDuration = (int) (frameTime - lastTapTime);
				// A fling needs over 40 pixels within 20 frames inside the range: 60 pixels over 2
				// frames gives 60 / 2 * 10 = 300.
				if (MathUtil.abs((int) displacement) > 40
						&& swipeDuration < 20
						&& scrollTarget > 0
						&& scrollTarget < maxScroll) {
					flingVelocity = displacement / swipeDuration * 10F;
				}
				lastTapTime = -1F;
				// A still release within 4 frames defers the title menu to snapTimer; a longer
				// still press opens it at once unless scrolling set hasSelection.
				if (MathUtil.abs(AppCanvas.dragDistanceY()) < 10 * View.scale
						&& MathUtil.abs(AppCanvas.dragDistanceX()) < 10 * View.scale) {
					if (timeInDrag <= 4.0F) {
						snapTimer = 5.0F;
						hasSelection = false;
					} else if (!hasSelection) {
						openTitleMenu();
					}
				}
				dragging = false;
				AppCanvas.pointerReleased = false;
			}
		}
		if (AppCanvas.sizeClass != 0) {
			AppCanvas.ui.handleCommands(this.leftCommand, this.centerCommand, this.rightCommand);
			return;
		} else {
			super.updateInput();
			return;
		}
	}

	public void paintContent(Graphics g) {
		AppCanvas.ui.paintBackground(g);
		if (AppCanvas.layoutMode != 2) {
			Hud.paintLogo(g, AppCanvas.centerX, (gridOriginY - iconImage.frameHeight / 2)
					/ 2);
		}
		g.translate(gridOriginX, gridOriginY);
		g.translate(-scrollOffset, 0);
		for (int i = 0; i < Texts.gameNames.length; i++) {
			iconImage.drawFrame(i, i % columnCount * cellWidth, i / columnCount
							* (cellWidth + cellWidth / 5), 0, 3, g);
			AppCanvas.labelFont.drawString(g, Texts.gameNames[i], i % columnCount * cellWidth,
					i / columnCount * (cellWidth + cellWidth / 5) + iconImage.frameHeight / 2 + 5, 2);

			// The frame is skipped for other icons and, on touch screens, while hasSelection is
			// true.
			if (selectedIndex != i || AppCanvas.touchEnabled
					&& hasSelection) {
				continue;
			}
			g.drawImage(img, i % columnCount * cellWidth, i / columnCount * (cellWidth + cellWidth / 5), 3);
		}

	}

	public void paint(Graphics g) {
		AppCanvas.resetGraphics(g);
		paintContent(g);

		// Clears paintContent's translation before the overlays draw.
		AppCanvas.resetGraphics(g);

		if (useEffects
				&& effects.active) {
			effects.paintList(g);
			return;
		}
		Hud.paint(g);
		if (AppCanvas.popup == null
				|| AppCanvas.popup != popupLayer) {
			AppCanvas.ui.paintCommands(g, this.leftCommand,
					this.centerCommand, this.rightCommand);
		}
	}

	/**
	 * Applies dirty settings once while effects are on: zeroes setting 4, refreshes the canvas
	 * size and reruns layoutGrid.
	 */
	public static void reset() {
		if (useEffects
				&& Settings.dirty) {
			Settings.dirty = false;
			Settings.getInstance().values[4] = 0;
			AppCanvas.instance.refreshSize();
			layoutGrid();
		}
	}

	private static SpriteSheet iconImage;
	private static int scrollTarget;
	private int selectedIndex = 0;
	private MenuCommand titleItem;
	private int gridOriginX;
	private int gridOriginY;
	private int cellWidth;
	private int columnCount;
	private int cellSize;
	private static int scrollOffset;
	private static int scrollVelocity;
	private static int scrollForce;
	private static int maxScroll;
	public static boolean useEffects = true;
	private static boolean hasSelection;
	private static Image img;
	public static ListMenu effects;
	public static MessageBox popupLayer;
	public static int pendingAction = 0;
	private float dragStartOffset = 0.0F;
	private float flingVelocity;
	private float dragStartPointer;
	private float snapTimer;
	private float frameTime;
	private float dragStartTime;
	private float lastTapTime;
	private boolean dragging = false;
	private int lastPointerX;
	private int bounceStep = 2;
	private int bounceCounter = 0;
	private int bounceY = -40;
	private int bounceDir = 1;

	public static ItemGridScreen instance;

}

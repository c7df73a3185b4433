/*
 * Runs the room list of the picked game as a lazily made singleton. setItems sorts the received
 * entries by group, puts a header (type -1) before each group and, above size class 0, pads with
 * spacers (type -2) so every header fills its own row; updateLayout then sizes the cells and the
 * shared scroller. Commands open the shared effects menu, join the selected room or go back to the
 * game grid.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomListScreen extends BaseScreen {

	public static RoomListScreen instance;
	public static SpriteSheet img;
	private Vector items;
	private int selectedIndex;
	public static String roomName;
	private MenuCommand titleItem;
	private MenuCommand menuItem;
	private int iconSize;

	public static RoomListScreen getInstance() {
		if (instance == null) {
			instance = new RoomListScreen();
		}
		return instance;
	}

	/**
	 * Index columns is the first room: one column gives index 1 after the header, and wider grids
	 * skip the header's row of spacers.
	 */
	public void show() {
		Hud.reset();
		super.show();
		this.rightCommand = menuItem;
		if (AppCanvas.sizeClass == 0) {
			this.centerCommand = new MenuCommand(Strings.selectLabel, 3);
		} else {
			this.centerCommand = new MenuCommand(Texts.enterText, 1);
		}
		showCommands = true;
		updateLayout();
		// Frees the grid's images; ItemGridScreen.show reloads them on return.
		ItemGridScreen.clearCache();
		selectedIndex = columns;
		AppCanvas.scroller.setPosition(selectedIndex);
	}

	public RoomListScreen() {
		updateLayout();
		initItems();
	}

	/**
	 * 3 asks for the session user's info, 1 refreshes the list and 2 quick-joins.
	 */
	public void onCommand(int id, int arg) {
		switch (id) {
			case 3: // '\003'
				AppCanvas.clearKeys();
				GameService.getInstance().requestInfo(GameMidletNothing.session.userId);
				break;
			case 1: // '\001'
				AppCanvas.clearKeys();
				RoomService.getInstance().refreshList();
				break;
			case 2: // '\002'
				AppCanvas.clearKeys();
				RoomService.getInstance().quickJoin();
				break;
		}
	}

	public void handleKey(int id, int arg) {
		switch (id) {
			case 0: // '\0'
				// Fills the shared effects menu; the extra lobby command appears only on size
				// class 0.
				final Vector chooseItems = new Vector();
				chooseItems.addElement(new MenuCommand(Texts.enterText, 1));
				chooseItems.addElement(new MenuCommand(Texts.listText, 2));
				if (AppCanvas.sizeClass == 0) {
					chooseItems.addElement(LobbyState.getInstance().extraCommand);
				}
				chooseItems.addElement(new MenuCommand(Texts.infoText, 3));
				ItemGridScreen.effects.setItems(chooseItems, 0);
				return;
			case 2: // '\002'
				GameService.getInstance().openScreen(9);
				AppCanvas.clearKeys();
				// Back on the grid, the general handler takes the packets again.
				NetworkPacketHandler.registerHandler();
				ItemGridScreen.getInstance().show();
				return;
			case 1: // '\001'
			case 3: // '\003'
				enterSelected();
				return;
		}
	}

	public void initItems() {
		titleItem = new MenuCommand(Strings.menuLabel, 0);
		new MenuCommand(Strings.selectLabel, 1);
		menuItem = new MenuCommand(Strings.backLabel, 2);
		this.leftCommand = titleItem;
		this.rightCommand = menuItem;
	}

	/**
	 * Titles the room from altGameNames when effects are off, gameNames otherwise.
	 */
	public static void selectRoom(int game, RoomInfo info) {
		if (!ItemGridScreen.useEffects) {
			roomName = Texts.altGameNames[game];
		} else {
			roomName = Texts.gameNames[game];
		}
		GameRoom.info = info;
	}

	public void updateLayout() {
		// Size class 0 uses 50 pixel rows in one column; classes 1 and 2 use 80 or 150 pixel
		// cells, so 240 pixels in class 1 give 3 columns.
		if (AppCanvas.sizeClass == 0) {
			iconSize = 50;
			columns = 1;
		} else {
			if (AppCanvas.sizeClass == 1) {
				iconSize = 80;
			} else if (AppCanvas.sizeClass == 2) {
				iconSize = 150;
			}
			columns = AppCanvas.width / iconSize;
		}
		// Without items only the sizes are set; the constructor relies on this.
		if (items == null) {
			return;
		}
		if (iconSize != 0) {
			if (AppCanvas.sizeClass == 0) {
				// Size class 0 gives the scroller one full-width, iconSize-high row per entry,
				// starting 25 or 50 pixels down; other classes centre the columns and count two
				// spare rows in the content height.
				AppCanvas.scroller.setup(0, AppCanvas.width < 200 ? iconSize / 2 : 50, AppCanvas.width, iconSize, AppCanvas.width,
						items.size() * iconSize, AppCanvas.width,
						AppCanvas.height - (AppCanvas.width < 200 ? iconSize / 2 : 50) - 4, items.size());
			} else {
				AppCanvas.scroller.setup((AppCanvas.width - iconSize * columns) / 2, 50 * View.scale, iconSize, iconSize, AppCanvas.width,
						(items.size() / columns + 2) * iconSize, AppCanvas.width,
						AppCanvas.height - 50 * View.scale - 4, items.size());
			}
			AppCanvas.scroller.setPosition(selectedIndex);
		}
	}

	private void enterSelected() {
		// Entries typed -1 are group headers and -2 spacers; neither can be joined.
		byte b = ((ListEntry) items.elementAt(selectedIndex)).type;
		if (b == -1 || b == -2) {
			return;
		}
		// Other entries pass their type byte to join.
		RoomService.getInstance().join(b);
		AppCanvas.clearKeys();
	}

	public void paint(Graphics g) {
		paintContent(g);
		AppCanvas.resetGraphics(g);
		if (ItemGridScreen.useEffects && ItemGridScreen.effects.active) {
			ItemGridScreen.effects.paintList(g);
			return;
		}
		Hud.paint(g);
		if (AppCanvas.popup == null || AppCanvas.popup != ItemGridScreen.popupLayer) {
			AppCanvas.ui.paintCommands(g, this.leftCommand, this.centerCommand, this.rightCommand);
		}
	}

	public void paintContent(Graphics g) {
		AppCanvas.ui.paintBackground(g);
		if (AppCanvas.width > 200) {
			AppCanvas.ui.paintPanel(g, AppCanvas.centerX - 100 * View.scale, 5 * View.scale - Header.offset, 200 * View.scale, 45 * View.scale);
			BitmapFont font = AppCanvas.titleFont;
			if (AppCanvas.sizeClass == 0) {
				font = AppCanvas.smallTitleFont;
			}
			font.drawString(g, (new StringBuffer()).append("Phòng ").append(roomName).toString(), AppCanvas.centerX,
					5 * View.scale - Header.offset + 22 * View.scale - font.getHeight() / 2, 2);
		}
		AppCanvas.ui.paintList(g, items, iconSize, selectedIndex);
	}

	public void setItems(Vector v) {
		// Each position swaps in any later entry of a smaller group, so groups end ascending:
		// groups 2, 1, 1 become 1, 2, 1 and then 1, 1, 2.
		for (int i = 0; i < v.size(); i++) {
			ListEntry list = (ListEntry) v.elementAt(i);
			for (int j = i; j < v.size(); j++) {
				ListEntry list2 = (ListEntry) v.elementAt(j);
				if (list2.group >= list.group) {
					continue;
				}
				v.setElementAt(list, j);
				v.setElementAt(list2, i);
				list = list2;
			}
		}
		items = new Vector();
		byte b = -1;
		// A header starts each new group, so groups 1, 1, 2 become header 1, two rooms, header 2,
		// one room.
		for (int i = 0; i < v.size(); i++) {
			ListEntry list3 = (ListEntry) v.elementAt(i);
			if (b == -1 || list3.group != b) {
				items.addElement(new ListEntry((byte) -1, list3.group));
			}
			items.addElement(list3);
			b = list3.group;
		}
		if (AppCanvas.sizeClass != 0) {
			padItems();
		}
		// Index 1 is the first room after the first header.
		selectedIndex = 1;
		updateLayout();
	}

	private boolean padItems() {
		for (int i = 0; i < items.size(); i++) {
			ListEntry list = (ListEntry) items.elementAt(i);
			if (list.type != -1) {
				continue;
			}
			// A header off column 0 gets spacers before it to reach the next row, then columns - 1
			// after it: with 3 columns, H1 a b H2 c becomes rows H1 s s, a b s, H2 s s, c.
			int spaceCount = columns - i % columns;
			if (spaceCount != columns) {
				for (int k = 0; k < spaceCount; k++) {
					items.insertElementAt(new ListEntry((byte) -2, list.group), i);
				}
				i += spaceCount;
			}
			for (int k = 0; k < columns - 1; k++) {
				items.insertElementAt(new ListEntry((byte) -2, list.group), i + 1);
			}
			i += columns;
		}
		return false;
	}

	public void setSelectedIndex(int i, boolean flag) {
		// A flagged pick of the already selected index enters it.
		if (flag && selectedIndex == i) {
			enterSelected();
		}
		if (AppCanvas.sizeClass == 0) {
			if (selectedIndex > 0 && selectedIndex < items.size()) {
				ListEntry list = (ListEntry) items.elementAt(i);
				// On size class 0 a header is stepped over in the direction of travel, and
				// reaching index 0 wraps to the last entry.
				if (list.type == -1 || list.type == -1) {
					if (i > selectedIndex) {
						selectedIndex = i + columns;
					} else {
						selectedIndex = i - columns;
					}
				} else if (i >= 0 && i < items.size()) {
					selectedIndex = i;
				}
				AppCanvas.scroller.setPosition(selectedIndex);
				if (selectedIndex <= 0) {
					selectedIndex = items.size() - 1;
					AppCanvas.scroller.setPosition(selectedIndex);
				}
			}
		} else {
			selectedIndex = i;
		}
	}

	public void updateInput() {
		// The shared effects menu, while active, takes input before the list.
		if (ItemGridScreen.useEffects && ItemGridScreen.effects.active) {
			ItemGridScreen.effects.updateInput();
			return;
		}
		if (AppCanvas.sizeClass != 0) {
			AppCanvas.ui.handleCommands(this.leftCommand, this.centerCommand, this.rightCommand);
			return;
		} else {
			super.updateInput();
			return;
		}
	}

	public void update() {
		if (ItemGridScreen.useEffects && ItemGridScreen.effects.active) {
			ItemGridScreen.effects.animateScroll();
		}
	}

	/**
	 * Cells per row, set by updateLayout; 1 on size class 0.
	 */
	private int columns = 0;

}

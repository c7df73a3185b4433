/*
 * Menu cell that draws an item's icon centred in its cell. When it is activated while its key
 * equals the selected index, it inspects the item and refills the menu panel with four lines: the
 * name with a category prefix, the value, the details and the first status amount.
 */
import javax.microedition.lcdui.Graphics;

final class InfoItem extends MenuItem {
	private final ObjectType item;
	private final byte key;

	InfoItem(final String s, final Action action, final ObjectType item, final byte key) {
		super(s, action);
		this.item = item;
		this.key = key;
	}

	@Override
	public void paint(final Graphics graphics, final int x, final int y) {
		this.item.drawIcon(graphics, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2, 0, 3);
	}

	@Override
	public void activate() {
		if (this.key == MenuPanel.selectedIndex) {
			Game.inspect(this.item);
			MenuPanel.clear();
			// Categories other than 20, 10, 40 and 50 keep this empty prefix, so only the name
			// shows.
			String s = "";
			if (this.item.category == 20) {
				s = Strings.categoryLabel20;
			} else if (this.item.category == 10) {
				s = Strings.categoryLabel10;
			} else if (this.item.category == 40) {
				s = Strings.categoryLabel40;
			} else if (this.item.category == 50) {
				s = Strings.categoryLabel50;
			}
			MenuPanel.add(new StringBuffer(String.valueOf(s)).append(ObjectTable.nameOf(this.item)).toString());
			MenuPanel.add(new StringBuffer(String.valueOf(Strings.VALUE_LABEL)).append(Display.formatPrice(this.item.amounts[0], this.item.amounts[1], false)).toString());
			MenuPanel.add(new StringBuffer(String.valueOf(Strings.detailsLabel)).append(ObjectTable.describe(this.item)).toString());
			MenuPanel.add(new StringBuffer(String.valueOf(Strings.statusLabels[0])).append(Game.status.amount).toString());
		}
	}
}

import javax.microedition.lcdui.Graphics;

final class InfoItem extends MenuItem {
	private final Item2 item;
	private final byte key;

	InfoItem(final String s, final Action action, final Item2 item, final byte key) {
		super(s, action);
		this.item = item;
		this.key = key;
	}

	@Override
	public void paint(final Graphics graphics, final int x, final int y) {
		this.item.drawIcon(graphics, x + InfoPanel.cellSize / 2, y + InfoPanel.cellSize / 2, 0, 3);
	}

	@Override
	public void onSelect() {
		if (this.key == InfoPanel.selectedTab) {
			Game.inspect(this.item);
			InfoPanel.clear();
			// Categories other than 10, 20, 40 and 50 get no prefix, so the line is just the name.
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
			InfoPanel.addLine(new StringBuffer(String.valueOf(s)).append(ObjectTable.nameOf(this.item)).toString());
			InfoPanel.addLine(new StringBuffer(String.valueOf(Strings.valueLabel)).append(Display.formatValue(((Item2) this.item).amounts[0], ((Item2) this.item).amounts[1], false)).toString());
			InfoPanel.addLine(new StringBuffer(String.valueOf(Strings.detailsLabel)).append(ObjectTable.describe(this.item)).toString());
			InfoPanel.addLine(new StringBuffer(String.valueOf(Strings.statusLabels[0])).append(Game.status.amount).toString());
		}
	}
}

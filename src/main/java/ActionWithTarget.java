/**
 * Runs a menu choice for an item. Kind 99 asks for confirmation through the item prompt. Otherwise
 * a param of -1 uses the item at once, and any other param asks for confirmation with the label at
 * index.
 */
final class ActionWithTarget implements Action {
	private final ObjectType item;
	private final short[] ids;
	private final int index;
	private final int kind;
	private final int param;
	private final String[] labels;

	ActionWithTarget(final ObjectType item, final short[] ids, final int index, final int kind, final int param, final String[] labels) {
		super();
		this.item = item;
		this.ids = ids;
		this.index = index;
		this.kind = kind;
		this.param = param;
		this.labels = labels;
	}

	@Override
	public void run() {
		ObjectType item = this.item;
		// An item whose id is -1 is replaced by the table entry for ids[index], so index must be
		// in range for both ids and labels.
		if (this.item.id == -1) {
			item = ObjectTable.get(this.ids[this.index]);
		}
		final short itemId = item.id;
		if (this.kind == 99) {
			Display.showConfirm(Strings.itemPrompt, new ItemPromptAction(itemId));
			return;
		}
		if (this.param == -1) {
			Game.useItem(item);
		} else {
			Display.showConfirm(this.labels[this.index], new ChoiceAction(this.param, this.kind, this.index));
		}
	}
}

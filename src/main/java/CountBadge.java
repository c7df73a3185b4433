/*
 * Draws a number badge: the sheet frame at regionIndex, centred on x and y, with count written
 * over it, the sheet and font chosen by screen width and size class.
 */
import javax.microedition.lcdui.Graphics;

public final class CountBadge {

	public CountBadge(int x, int y, int count, int index) {
		this.x = x;
		this.y = y;
		this.count = count;
		regionIndex = index;
	}

	int count;
	private int regionIndex;
	private int x;
	private int y;

	public void paint(Graphics g) {
		SpriteImage img = ImageCache.get((short) (AppCanvas.width > 200 ? 870 : 871));
		// With state -1 neither the frame nor the count is drawn.
		if (img.state == -1) {
			return;
		}
		g.drawRegion(img.image, 0, regionIndex * BadgeSheet.frameHeight, BadgeSheet.frameWidth, BadgeSheet.frameHeight, 0, x, y, 3);
		BitmapFont font = AppCanvas.titleFont;
		if (AppCanvas.width <= 200) {
			font = AppCanvas.smallFont;
		}
		if (AppCanvas.sizeClass > 0) {
			font = AppCanvas.font;
		}
		font.drawString(g, (new StringBuffer()).append(count)
				.toString(), x, y - View.fontHeight / 2, 2);
	}

}

/**
 * Keeps scroll targets for a grid of cells. setup stores the grid and view sizes, resets the
 * position and the static targets, derives both scroll limits clamped at zero, and marks the
 * controller active. setPosition stores a cell index and recomputes the targets unless the display
 * is paused. targetX follows the row (position / cols) and targetY the column (position % cols),
 * each centring that cell in the view and clamped to 0..max. For example, cols 4, cellHeight 30,
 * viewHeight 120 and position 9 give row 2, so targetX = 60 - 60 + 15 = 15. Each snap value takes
 * its target at the first or last row, or at column 0.
 */
public final class ScrollController {
    public int scrollX;
    public int scrollY;
    public int maxScrollX;
    int viewWidth;
    int viewHeight;
    private int windowWidth;
    int cols;
    int rows;
    int cellWidth;
    int cellHeight;
    int mapCols;
    public int mapRows;
    int itemCount;
    public int mapWidth;
    public int mapHeight;
    public int maxScrollY;
    public static int snapX;
    public static int targetX;
    public static int snapY;
    public static int targetY;
    int position;
    public boolean active = false;
    long lastUpdate;
    long startTime = 0L;
    boolean moving;
    int offsetX = 0;
    int offsetY = 0;
    public int baseX;
    public int baseY;
    int tempX;
    int tempY;
    int lastIndex;
    public boolean ready = false;
    long lastMove = 0L;
    long lastStep = 0L;
    int dragStart;
    int dragEnd;

    public final void setup(int mapCols, int mapRows, int cellWidth, int cellHeight, int viewWidth, int contentHeight, int windowWidth, int viewHeight, int itemCount) {
        this.mapCols = mapCols;
        this.mapRows = mapRows;
        this.rows = contentHeight / cellHeight;
        this.cols = viewWidth / cellWidth;
        this.itemCount = itemCount;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.windowWidth = windowWidth;
        this.position = 0;
        targetX = 0;
        snapX = 0;
        this.maxScrollX = contentHeight - this.viewHeight;
        if (this.maxScrollX < 0) {
            this.maxScrollX = 0;
        }

        targetY = 0;
        snapY = 0;
        this.maxScrollY = viewWidth - this.windowWidth;
        if (this.maxScrollY < 0) {
            this.maxScrollY = 0;
        }

        this.active = true;
        this.startTime = 0L;
    }

    public final void setPosition(int position) {
        this.position = position;
        this.updateScroll();
    }

    final void updateScroll() {
        if (!Display.paused) {
            targetX = this.position / this.cols * this.cellHeight - this.viewHeight / 2 + this.cellHeight / 2;
            if (targetX < 0) {
                targetX = 0;
            }

            if (targetX > this.maxScrollX) {
                targetX = this.maxScrollX;
            }

            if (this.position / this.cols >= this.rows - 1 || this.position / this.cols == 0) {
                snapX = targetX;
            }

            targetY = this.position % this.cols * this.cellWidth - this.windowWidth / 2 + this.cellWidth / 2;
            if (targetY < 0) {
                targetY = 0;
            }

            if (targetY > this.maxScrollY) {
                targetY = this.maxScrollY;
            }

            if (this.position % this.cols > this.cols - 1 || this.position % this.cols == 0) {
                snapY = targetY;
            }

        }
    }
}

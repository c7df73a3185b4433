/**
 * A screen over which map characters are not drawn.
 */
final class FrameClock extends BaseScreen {
    private static FrameClock instance;

    /**
     * Created on first use; every later call returns the same screen.
     */
    static FrameClock getInstance() {
        if (instance == null) {
            instance = new FrameClock();
        }
        return instance;
    }
}

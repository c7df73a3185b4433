/**
 * A loading text drawn over everything while a slow load runs on the frame thread.
 */
final class LoadingIndicator {
    static String text;

    static void start(String message) {
        text = message;
        // Repaints now so the text is visible before the slow load blocks the frame thread.
        Display.refresh();
    }

    static void stop() {
        text = null;
    }
}

/**
 * Starts the MIDlet once per test run inside MicroEmulator's headless host, the way the start
 * command does, and waits for conditions on the frame loop.
 */
final class Host {
    private static boolean started;
    /** Whether the booted MIDlet's first screen ticked over to the game grid. */
    static boolean reachedGrid;

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidletNothing"});
        waitFor(new Condition() {
            public boolean met() {
                return Display.currentScreen != null;
            }
        });
        reachedGrid = Display.currentScreen == SplashScreen.instance && waitFor(new Condition() {
            public boolean met() {
                return Display.currentScreen instanceof ItemGridScreen;
            }
        });
    }

    interface Condition {
        boolean met();
    }

    static boolean waitFor(Condition c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}

/**
 * Starts the MIDlet once per test run inside MicroEmulator's headless host, the way the start
 * command does, and waits for conditions on the frame loop.
 */
final class Host {
    /**
     * Set before main runs, so a second call never boots again, even when the first boot never
     * reached the grid.
     */
    private static boolean started;
    /** Whether the booted MIDlet's first screen ticked over to the game grid. */
    static boolean reachedGrid;

    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Server-Address from host.jad is port 0, where no server listens: the MIDlet's own connect
        // at start fails on every machine, also where the stand-in of start.sh is up on 7070.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", Host.class.getResource("/host.jad").getPath(), "--resizableDevice", "240", "320", "GameMidletNothing"});
        // The result is ignored: with no screen after ten seconds, the check below simply yields
        // false.
        waitFor(new Condition() {
            public boolean met() {
                return Display.currentScreen != null;
            }
        });
        // True only when the first screen was the splash and the grid followed within ten seconds;
        // && skips the wait otherwise.
        reachedGrid = Display.currentScreen == SplashScreen.instance && waitFor(new Condition() {
            public boolean met() {
                return Display.currentScreen instanceof ItemGridScreen;
            }
        });
    }

    interface Condition {
        boolean met();
    }

    /**
     * Polls every 20 ms for up to ten seconds. Returns true at once if already met, and false on
     * timeout or interrupt.
     */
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

    /**
     * Parks the frame loop thread on a queued event, so a test can run Display's tick on its own
     * thread; other events go on to the handler given (if any). Made current with park(client).
     */
    static final class Gate implements Callback {
        /**
         * Matched by reference, so only this instance parks the loop, never another event of type
         * 0.
         */
        private final Event gate = new Event((byte) 0);
        private final Callback others;
        private boolean parked;
        private boolean released;

        Gate(Callback others) {
            this.others = others;
        }

        public void handle(Event e) {
            if (e != gate) {
                if (others != null) {
                    others.handle(e);
                }
                return;
            }
            synchronized (this) {
                parked = true;
                notifyAll();
                // Loops against spurious wakeups. released is never reset, so each Gate parks only
                // once.
                while (!released) {
                    try {
                        wait();
                    } catch (InterruptedException x) {
                        // An interrupt ends the park early without setting released.
                        return;
                    }
                }
            }
        }

        /** Makes client the current one with this gate as its handler; true once the loop is parked. */
        synchronized boolean park(NetworkClient client) throws InterruptedException {
            // Handler and instance are set before the gate is queued, so the loop hands the gate
            // to this handler.
            client.handler = this;
            NetworkClient.instance = client;
            Display.pendingEvents.addElement(gate);
            for (int i = 0; i < 50 && !parked; i++) {
                wait(100);
            }
            return parked;
        }

        synchronized void release() {
            released = true;
            notifyAll();
        }
    }
}

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas, the player and the session, starts the connection, shows the
 * splash screen and starts the frame loop.
 */
public final class GameMidletNothing extends MIDlet {
    public static GameMidletNothing instance;
    public static GameObject player;
    public static Session session;
    // Screen state of the game; the map tests 8 and 11.
    public static int gameState;

    protected void startApp() {
        // startApp can run again after a pause; a later call returns, so nothing is created twice.
        if (instance != null) {
            return;
        }
        instance = this;
        // Display must exist before the splash is shown and the canvas made current.
        new Display();
        SplashScreen.getInstance().show();
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(Display.instance);
        player = new GameObject();
        session = new Session();
        // The context button is owned by the player created just above.
        Display.context = new ItemButton();
        Display.context.owner = player;
        // Handlers are registered before the connect thread starts, so they are in place for the
        // first packet.
        NetworkPacketHandler.registerHandler();
        String url = getAppProperty("Server-Address");
        // Without the application property, a fixed default is used.
        if (url == null) {
            url = "socket://localhost:7070";
        }
        new Thread(new ConnectTask(NetworkClient.getInstance(), url)).start();
        // The frame loop runs on its own thread, apart from the connection thread.
        new Thread(Display.instance).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

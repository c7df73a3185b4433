/*
 * Starts the host and expects the game grid reached after more than 21 splash frames.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theSplashTicksOverToTheGameGrid() {
        Host.start();
        assertTrue(Host.reachedGrid);
        assertTrue(SplashScreen.instance.frameCount > 21);
    }
}

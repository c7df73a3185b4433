import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashTicksOverToTheGameGrid() {
        Host.start();
        assertSame(GameMidletNothing.instance.getClass(), GameMidletNothing.class);
        assertTrue(SplashScreen.instance.frameCount > 21);
        assertSame(ItemGridScreen.getInstance(), Display.currentScreen);
    }
}

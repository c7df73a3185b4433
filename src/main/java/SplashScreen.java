/*
 * Shows a logo over the UI background, then opens the item grid screen on the first update after
 * frameCount passes 21. show clears pending events, resets the display, enables item grid effects
 * and loads the logo before the base show. update prepares the UI on its first call, and paint
 * draws the logo once frameCount exceeds 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {

    public int frameCount = 0;
    public static SplashScreen instance;

    public static Image logoImage;

    public static SplashScreen getInstance()
    {
        if(instance == null)
            return instance = new SplashScreen();
    
        return instance;
    }
    
    @Override
    public final void show() {
        Display.pendingEvents.removeAllElements();
        Display.instance.reset();
        ItemGridScreen.useEffects = true;

        try {
            logoImage = Image.createImage(Strings.resourcePath() + "/on/logo.on");
        } catch (IOException e) {
            // A logo that fails to load is only logged, and the splash still shows.
            e.printStackTrace();
        }

        super.show();
    }

    public final void update()
    {
        if(frameCount > 21) // switch to the item grid screen
            ItemGridScreen.getInstance().show();
        else if ( frameCount == 0 )
            Display.ui.prepare();

        frameCount++;
    }
    
    public final void paint(Graphics gfx)
    {
        Display.ui.paintBackground(gfx);
        if ( frameCount > 1 ) // draw the logo centred (anchor 3 = HCENTER | VCENTER)
        gfx.drawImage(logoImage, Display.centerX, Display.fullHeight / 2, 3);
    }


}

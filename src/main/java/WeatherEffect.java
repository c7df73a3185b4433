/*
 * A screen-wide particle effect of one of four kinds, chosen by the constructor's state byte: kind
 * 0 draws thin rectangles, while kinds 1, 2 and 3 draw frames from cobaySprite, flowerSprite and
 * snowSprite. The constructor sizes the particle Vector from the display area and seeds it,
 * loading each sheet into a static field only while that field is null. update moves the particles
 * each tick, and render and renderOverlay draw them in world space offset by the camera. Positions
 * are stored at ten times pixel scale, and a particle's layer sets both its speed and a horizontal
 * parallax shift. Once the widget's visible flag is set, particles that leave are removed instead
 * of recycled, and the widget removes itself when none remain.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WeatherEffect extends Widget
{
    public final void removeFromScreen()
    {
        super.removeFromScreen();
    }

    public WeatherEffect(byte state, boolean loading)
    {
        kind = (byte) 0;
        count = 0;
        particles = new Vector();
        kind = state;
        count = 0;
        switch(state)
        {
            default:
                break;

            case 0: // '\0'
                // Kind 0 count grows with a quarter of the screen area: 240x320 gives 120*160/1000
                // = 19, plus 50, for 69 particles.
                count = Display.width / 2 * (Display.height / 2) / 1000 + 50;
                break;

            case 1: // '\001'
                count = 10;
                // The sheet loads under a loading indicator only while the static field is null;
                // later instances reuse it.
                if(cobaySprite == null)
                {
                    LoadingIndicator.start(Strings.loadingText);
                    cobaySprite = SpriteSheet.load("cobay", 16 * View.scale, 10 * View.scale);
                    LoadingIndicator.stop();
                }
                break;

            case 2: // '\002'
                // A 240x320 screen gives 76800/2000 = 38 particles.
                count = Display.width * Display.height / 2000;
                if(flowerSprite == null)
                {
                    LoadingIndicator.start(Strings.loadingText);
                    flowerSprite = SpriteSheet.load("flD", 7 * View.scale, 4 * View.scale);
                    LoadingIndicator.stop();
                }
                activeSprite = flowerSprite;
                // Kind 2 seeds its own particles and returns early, skipping the shared loop
                // below; layer is 1 plus random(3), and a zero step becomes -1 so no flower starts
                // without sideways drift.
                int l = 0;
                Particle spawned;
                while(l < count) 
                {
                    spawned = new Particle((Camera.getInstance().x - Display.centerX + MathUtil.randomOffset(Display.width * 2)) * 10, (Camera.getInstance().y + Display.height - MathUtil.randomOffset(Display.height * 2)) * 10);
                    spawned.kind = 1;
                    spawned.layer = 1 + MathUtil.random(3);
                    spawned.step = MathUtil.random(2);
                    if(spawned.step == 0)
                    {
                        spawned.step = -1;
                    }
                    particles.addElement(spawned);
                    l++;
                }
                return;

            case 3: // '\003'
                // A 240x320 screen gives 76800/1000 = 76 particles.
                count = Display.width * Display.height / 1000;
                if(snowSprite == null)
                {
                    LoadingIndicator.start(Strings.loadingText);
                    snowSprite = SpriteSheet.load("tuyet", 5 * View.scale, 5 * View.scale);
                    LoadingIndicator.stop();
                }
                activeSprite = snowSprite;
                break;
        }
        for(int c = 0; c < count; c++)
        {
            Particle spawned = null;
            Particle newSpawn;
            // Kind 3 draws layers from random(3) and the other kinds from random(4); x is snapped
            // to 5-pixel steps across a band 20 pixels wider than the screen on each side, then
            // scaled by 10.
            if(state == 3)
            {
                newSpawn = new Particle((Camera.getInstance().x - 20 + MathUtil.random((Display.width + 40) / 5) * 5) * 10, (Camera.getInstance().y - 20 + MathUtil.random(Display.height / 5) * 5) * 10);
                newSpawn.layer = MathUtil.random(3);
            }
            else
            {
                newSpawn = new Particle((Camera.getInstance().x - 20 + MathUtil.random((Display.width + 40) / 5) * 5) * 10, (Camera.getInstance().y - 20 + MathUtil.random(Display.height / 5) * 5) * 10);
                newSpawn.layer = MathUtil.random(4);
            }
            // step is 16 plus a multiple of 4, and frame starts at a random point below it so the
            // animations run out of phase; kind 1 renders frame/(step/4), so step 20 and frame 13
            // give index 2, and the index stays below 4.
            newSpawn.step = 16 + (MathUtil.random(3) << 2);
            // dx sets the horizontal direction and is used only in kind 1 motion.
            newSpawn.dx = MathUtil.randomEither(-1, 1);
            newSpawn.frame = MathUtil.random(newSpawn.step);
            particles.addElement(newSpawn);
        }

    }

    public final void render(Graphics g)
    {
        Display.resetGraphics(g);
        // Translating by minus the camera lets stored world positions be drawn directly, once
        // divided by 10 into pixels.
        g.translate(-Camera.getInstance().x, -Camera.getInstance().y);
        switch(kind)
        {
            case 1: // '\001'
                for(int i = 0; i < count; i++)
                {
                    Particle spawned = (Particle)particles.elementAt(i);
                    cobaySprite.drawFrame(spawned.frame / (spawned.step / 4), spawned.x / 10, spawned.y / 10, 0, 3, g);
                }

                break;

            case 0: // '\0'
                g.setColor(14540253);
                for(int i = 0; i < count; i++)
                {
                    Particle spawned = (Particle)particles.elementAt(i);
                    // The parallax shift is camera.x*(2-layer)*20/120: with camera.x 600, layer 0
                    // adds 200, layer 2 adds 0 and layer 3 subtracts 100; the rectangle height is
                    // layer+1.
                    g.fillRect(Camera.getInstance().x * ((2 - spawned.layer) * 20) / 120 + spawned.x / 10, spawned.y / 10, 1, spawned.layer + 1);
                }

                break;

            case 2: // '\002'
                for(int i = 0; i < count; i++)
                {
                    Particle spawned = (Particle)particles.elementAt(i);
                    int parallaxX = Camera.getInstance().x * ((2 - spawned.layer) * 20) / 120;
                    // The frame follows the sign of step, which update flips, so the sprite turns
                    // as the drift reverses.
                    flowerSprite.drawFrame(spawned.step != -1 ? 1 : 0, parallaxX + spawned.x / 10, spawned.y / 10, 0, g);
                }

                break;

            case 3: // '\003'
                for(int i = 0; i < count; i++)
                {
                    Particle spawned;
                    // Layers above 0 are drawn here and layer 0 in renderOverlay, so the two
                    // groups are painted in separate passes.
                    if((spawned = (Particle)particles.elementAt(i)).layer > 0)
                    {
                        int parallaxX = Camera.getInstance().x * ((2 - spawned.layer) * 20) / 120;
                        snowSprite.drawFrame(2 - spawned.layer, parallaxX + spawned.x / 10, spawned.y / 10, 0, g);
                    }
                }

                break;
        }
    }

    public final void renderOverlay(Graphics g)
    {
        Display.resetGraphics(g);
        g.translate(-Camera.getInstance().x, -Camera.getInstance().y);
        switch(kind)
        {
            // Only kind 3 has an overlay pass.
            case 3: // '\003'
                for(int i = 0; i < count; i++)
                {
                    Particle spawned;
                    if((spawned = (Particle)particles.elementAt(i)).layer == 0)
                    {
                        int parallaxX = Camera.getInstance().x * ((2 - spawned.layer) * 20) / 120;
                        snowSprite.drawFrame(2 - spawned.layer, parallaxX + spawned.x / 10, spawned.y / 10, 0, g);
                    }
                }

                break;
        }
    }

    public final void update()
    {
        Particle spawned;
        switch(kind)
        {
            case 0: // '\0'
                for(int i = 0; i < count; i++)
                {
                    // Kind 0 falls faster on higher layers: (layer+1)*15 + (3-layer)*3 gives 24
                    // units a tick for layer 0 and 60 for layer 3.
                    Particle spawned1;
                    (spawned1 = spawned = (Particle)particles.elementAt(i)).y += (spawned.layer + 1) * 15 + (3 - spawned.layer) * 3;
                    spawned.counter++;
                    // The shift binds after the addition, so the sideways drift is (layer+1)*4
                    // units.
                    spawned.x += spawned.layer + 1 << 2;
                    // Recycled once the particle passes (4-layer)*50 pixels above the view's
                    // bottom edge: 200 for layer 0, 50 for layer 3.
                    if(spawned1.y / 10 > Camera.getInstance().y + Display.height - (4 - spawned1.layer) * 50)
                    {
                        resetParticle(spawned1);
                    }
                    // Horizontal wrap: when the parallax-shifted x leaves the view by more than 10
                    // px, it jumps by the width plus 20 so the field tiles across the screen.
                    int parallaxX = Camera.getInstance().x * ((2 - spawned1.layer) * 20) / 120;
                    if(spawned1.x / 10 + parallaxX < Camera.getInstance().x - 10)
                    {
                        spawned1.x += (Display.width + 20) * 10;
                    }
                    if(spawned1.x / 10 + parallaxX > Camera.getInstance().x + Display.width + 10)
                    {
                        spawned1.x -= (Display.width + 20) * 10;
                    }
                }

                break;

            case 1: // '\001'
                // Kind 1 moves 1 px down and dx px sideways each tick, cycling frame from 0 up to
                // step.
                for(int i = 0; i < count; i++)
                {
                    Particle spawned1;
                    (spawned1 = spawned = (Particle)particles.elementAt(i)).y += 10;
                    spawned1.x += spawned1.dx * 10;
                    spawned1.frame++;
                    if(spawned1.frame >= spawned1.step)
                    {
                        spawned1.frame = 0;
                    }
                    // Leaving through the layer-dependent floor, or going more than centerX past
                    // either side, triggers a recycle; if y is below 24 px, a splash is first
                    // added to Game.effects in plain pixel coordinates.
                    if(spawned1.y / 10 > Camera.getInstance().y + Display.height - (3 - spawned1.layer) * 40 || spawned1.x / 10 < Camera.getInstance().x - Display.centerX || spawned1.x / 10 > Camera.getInstance().x + Display.width + Display.centerX)
                    {
                        if(spawned1.y / 10 > 24)
                        {
                            int cord_x = spawned1.x / 10;
                            int cord_y = spawned1.y / 10;
                            int id = cord_x;
                            Particle splash = new Particle(id, cord_y);
                            splash.step = 200;
                            splash.counter = MathUtil.random(4);
                            splash.motion = new ParticleMotion(splash, id, cord_y);
                            Game.effects.addElement(splash);
                        }
                        resetParticle(spawned1);
                    }
                }

                break;

            case 2: // '\002'
                // Bounded by size() rather than count because flowers can be removed inside the
                // loop.
                for(int i = 0; i < particles.size(); i++)
                {
                    Particle spawned1;
                    (spawned1 = spawned = (Particle)particles.elementAt(i)).y += 20;
                    // Direction flips whenever random(5) returns 2, so the drift reverses at
                    // random moments.
                    if(MathUtil.random(5) == 2)
                    {
                        spawned1.step = -spawned1.step;
                    }
                    spawned1.x += spawned1.step * 10;
                    if(spawned1.y / 10 > Camera.getInstance().y + Display.height - (3 - spawned1.layer) * 40)
                    {
                        spawned1.counter++;
                        // A flower reaching the floor is recycled for its first five arrivals and
                        // removed on the sixth; once visible is set, it is removed on its first
                        // arrival.
                        if(spawned1.counter > 5 || super.visible)
                        {
                            particles.removeElement(spawned1);
                            count = particles.size();
                            if(particles.size() == 0)
                            {
                                // The whole widget goes once its last flower is gone.
                                super.removeFromScreen();
                            }
                        }
                        else
                        {
                            resetParticle(spawned1);
                        }
                    }
                    int parallaxX = Camera.getInstance().x * ((2 - spawned1.layer) * 20) / 120;
                    if(spawned1.x / 10 + parallaxX < Camera.getInstance().x - 10)
                    {
                        spawned1.x += (Display.width + 20) * 10;
                    }
                    if(spawned1.x / 10 + parallaxX > Camera.getInstance().x + Display.width + 10)
                    {
                        spawned1.x -= (Display.width + 20) * 10;
                    }
                }

                break;

            case 3: // '\003'
                for(int i = 0; i < count; i++)
                {
                    // Kind 3 falls (layer+1)*5 units and drifts (layer+1)*2 each tick; layer 2
                    // gives 15 down and 6 sideways.
                    Particle spawned1;
                    (spawned1 = spawned = (Particle)particles.elementAt(i)).y += (spawned.layer + 1) * 5;
                    spawned1.x += spawned1.layer + 1 << 1;
                    // The floor sits (3-layer)*30 pixels above the bottom edge: 90 for layer 0, 30
                    // for layer 2.
                    if(spawned1.y / 10 > Camera.getInstance().y + Display.height - (3 - spawned1.layer) * 30)
                    {
                        resetParticle(spawned1);
                    }
                    int parallaxX = Camera.getInstance().x * ((2 - spawned1.layer) * 20) / 120;
                    if(spawned1.x / 10 + parallaxX < Camera.getInstance().x - 10)
                    {
                        spawned1.x += (Display.width + 20) * 10;
                    }
                    if(spawned1.x / 10 + parallaxX > Camera.getInstance().x + Display.width + 10)
                    {
                        spawned1.x -= (Display.width + 20) * 10;
                    }
                }

                break;
        }
    }

    /**
     * Moves a particle to a new random spot around the view, or, once visible is set, drops it and
     * resyncs count so loops bounded by count stay inside the Vector.
     */
    private void resetParticle(Particle spawned)
    {
        if(super.visible)
        {
            particles.removeElement(spawned);
            count = particles.size();
            if(particles.size() == 0)
            {
                super.removeFromScreen();
            }
        }
        else
        {
            spawned.x = (Camera.getInstance().x - 20 + MathUtil.random((Display.width + 40) / 5) * 5) * 10;
            // The new y comes from a band that starts centerY above the camera top, in 5-pixel
            // steps, scaled by 10.
            spawned.y = (Camera.getInstance().y - Display.centerY + MathUtil.random(Display.height / 5) * 5) * 10;
            if(kind == 3)
            {
                spawned.layer = MathUtil.random(3);
            }
            else
            {
                spawned.layer = MathUtil.random(4);
            }
        }
    }

    /**
     * Static, so each sheet loads once and is shared by every instance.
     */
    static SpriteSheet cobaySprite;
    private static SpriteSheet flowerSprite;
    private static SpriteSheet snowSprite;
    private static SpriteSheet activeSprite;
    private byte kind;
    /**
     * The number of particles the loops walk, reset to particles.size() after each removal.
     */
    private int count;
    private Vector particles;
}

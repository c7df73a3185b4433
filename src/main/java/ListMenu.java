/*
 * Shows a pop-up menu of MenuItem rows in a panel near the bottom of the screen, scrolling when
 * there are more than five rows. setItems must be called first: it sizes the panel and resets
 * selection and scroll. Each frame, updateInput reads keys, touch and soft keys and writes
 * selected, scrollTarget and flingAmount. animateScroll then applies fling, snap-back and easing
 * to scrollPos, which paintList uses to offset the rows. Choosing a row clears active and either
 * runs the row's action or passes its command id to the current screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends View {

    public boolean active;

    private Vector items;

    private int width;
    private int height;

    private int top;
    private int left;
    private int rowHeight;

    private int selected;

    private int itemCount = 0;

    private int scrollPos;

    private int scrollTarget;
    /**
     * Easing accumulator in sixteenths of a pixel; only its low four bits carry over between
     * steps.
     */
    private int scrollVel;
    private int scrollDelta;

    /**
     * Pixel height of the rows past the fifth; scrollPos may overshoot 0 or this bound while
     * overscrolled.
     */
    private int maxScrollPos;

    private int scrollLimit;
    private int visibleHeight;
    private int flingVel;
    /**
     * Fling momentum in tenths of a pixel per frame; zero means no fling.
     */
    private int flingAmount;

    private boolean dragging = false;

    private boolean touched = false;

    private int pressY;
    private int pressScroll = 0;

    private long touchTime;
    private long frameCount;
    private long dragStartTime;

    /**
     * Frames left before a quick tap becomes a selection; both updateInput and animateScroll count
     * it down.
     */
    private int pendingTimer;

    public ListMenu() {
        initLayout();
    }

    /**
     * Command ids come from initLayout: 0 picks the highlighted row and 1 closes the menu.
     */
    @Override
    public final void handleKey(int id, int arg)
    {
        switch(id)
        {
            case 0:
                selectItem();
                break;

            case 1:
                active = false;
                break;
        }
    }

    public final void initLayout() {
        if (Display.sizeClass == 0) {
            super.leftCommand = new MenuItem(Strings.selectLabel, 0);
            super.centerCommand = new MenuItem("", 0);
            super.rightCommand = new MenuItem(Strings.backLabel, 1);
        } else {
            super.leftCommand = new MenuItem(Strings.backLabel, 1);
        }
    }



    public final void setItems(Vector items, int mode)
    {
        // An empty vector leaves every field, including active, unchanged.
        if (items.size() == 0)
            return;
        
        ItemGridScreen.reset();

        primaryActive = true;
        rowHeight = BaseScreen.lineHeight;
        flingVel = Display.height;
        this.items = items;
        itemCount = this.items.size();

        height = 0;
        width = 0;

        for(int i=0; i<itemCount; i++)
        {
            MenuItem item;
            item = (MenuItem) this.items.elementAt(i);
            int w;
            if((w=Display.measureFont.stringWidth(item.label)+20) > width)
                width = w;
            
            height += rowHeight;
        }
        
        // The upper clamp is applied last, so it wins when the two bounds cross.
        if (width < Display.width/3)
            width = Display.width/3;
        
        if ( width > Display.width-4 )
            width = Display.width-4;

        height += 4;

        left = 5;
        if ( itemCount > 5 )
            height = (5 * BaseScreen.lineHeight )+4;

        // The panel starts one row above the bottom edge, and scrollLimit is its resting top: 8
        // rows of 20 px give height 104, maxScrollPos 60 and, on a 320 px screen, 320 - 104 - 10 =
        // 206.
        top = Display.height - rowHeight;
        scrollLimit = Display.height - height - 10;
        if (Display.sizeClass == 0)
            scrollLimit -= 2;

        active = true;
        selected = 0;
        maxScrollPos = (itemCount - 5) * rowHeight;
        if ( maxScrollPos < 0 )
            maxScrollPos = 0;

        scrollTarget = 0;
        scrollPos = 0;

        visibleHeight = height;
    }

    private void selectItem()
    {
        active = false;
        MenuItem item;
        item = (MenuItem)items.elementAt(selected);
        if ( item.action != null )
        {
            item.action.run();
        }
        else
        {
            Display.currentScreen.onCommand(item.commandId, -1);
        }
    }

    @Override
    public final void updateInput() {
        int dragY;
        long held;

        ListMenu list = this;
        list.frameCount++;

        // Up and down wrap: with 3 rows, pressing up from 0 gives 2.
        if (Display.isKeyPressed(2))
        {
            list.selected--;
            if (list.selected < 0)
                list.selected = list.itemCount - 1;
        }
        else if (Display.isKeyPressed(8))
        {
            list.selected++;
            if (list.selected >= list.itemCount)
                list.selected = 0;
        }

        // Every press sets touched, but only a press inside the panel rectangle is consumed and
        // starts a drag from the current scroll.
        if (Display.pointerPressed) {
            list.touched = true;
            list.dragging = false;
            if (Display.isPointerInside(list.left - 2, list.top - 7, list.width + 4, list.height + 15)) {
                Display.pointerPressed = false;
                list.pressScroll = list.scrollPos;
                list.touchTime = list.frameCount;
                list.dragging = true;
            }
        }

        if (list.dragging) {
            dragY = Display.dragDistanceY();
            held = list.frameCount - list.touchTime;
            int elapsed;
            if (Display.pointerDragged) {
                // Samples the pointer every third display frame, so a release can judge speed over
                // a short recent interval.
                if (Display.frameCount % 3 == 0) {
                    list.pressY = Display.pointerY;
                    list.dragStartTime = list.frameCount;
                }
                list.flingAmount = 0;

                // Below the threshold, the row under the finger is highlighted: top 206,
                // scrollTarget 20 and pointerY 250 give (20 + 250 - 207) / 20 = 3.
                if (Math.abs(dragY) < 20 * View.scale) {
                    int firstRowY = list.top + 1;
                    int rh = list.rowHeight;

                    int row;
                    if ((row = (list.scrollTarget + Display.pointerY - firstRowY) / rh) >= 0 && row < list.itemCount) {
                        list.selected = row;
                    }
                }

                // When primaryActive is true, the highlight is hidden on touch screens; a long
                // drag hides it, and a still hold of 4 to 7 frames shows it.
                if (MathUtil.abs(dragY) >= 20 * View.scale) {
                    list.primaryActive = true;
                } else if (held > 3L && held < 8L) {
                    list.primaryActive = false;
                }

                // The content follows the drag one-to-one, but past either end it moves at a
                // third: pressScroll 0 and dragY -30 give -10.
                list.scrollTarget = list.pressScroll + dragY;
                if (list.scrollTarget < 0 || list.scrollTarget > list.maxScrollPos) {
                    list.scrollTarget = list.pressScroll + dragY / 3;
                }

                list.scrollPos = list.scrollTarget;
            }

            if (Display.pointerReleased && Display.isPointerInside(list.left - 2, list.top - 7, list.width + 4, list.height + 15)) {
                elapsed = (int)(list.frameCount - list.dragStartTime);

                int delta;
                // A fling needs over 40 px since the last sample, fewer than 10 frames, and a
                // target strictly inside the range: 60 px over 3 frames gives 200.
                if (MathUtil.abs(delta = list.pressY - Display.pointerY) > 40 && elapsed < 10 &&
                        list.scrollTarget > 0 && list.scrollTarget < list.maxScrollPos) {
                    list.flingAmount = (delta / elapsed) * 10;
                }

                list.dragStartTime = -1;

                // A tap of up to 4 frames shows the highlight and defers the pick through
                // pendingTimer; a longer still press picks at once if the highlight is shown.
                if (Math.abs(dragY) < 20 * View.scale) {
                    if (held <= 4L) {
                        list.primaryActive = false;
                        list.pendingTimer = 5;
                    } else if (!list.primaryActive) {
                        list.selectAtPosition();
                    }
                }

                Display.pointerReleased = false;
            }
        }

        // A release the list did not claim closes the menu only if the press began outside the
        // panel; a drag that ends outside just stops.
        if (list.touched && Display.pointerReleased) {
            list.touched = false;
            if (!list.dragging) {
                list.active = false;
            }
            list.dragging = false;
            Display.pointerReleased = false;
        }

        if (Display.sizeClass != 0) {
            Display.ui.handleCommands(super.leftCommand, super.centerCommand, super.rightCommand);
        } else {
            super.processSoftKeys();
        }

        if (pendingTimer > 0) {
            pendingTimer--;
            if (pendingTimer == 0) {
                selectAtPosition();
            }
        }
    }

    /**
     * Picks the row under the pointer when it is in range, then hides the highlight again whether
     * or not a row was picked.
     */
    private void selectAtPosition()
    {
        int pos;
        int rh = rowHeight;
        pos = (scrollTarget + Display.pointerY - top) / rh;
        if ( pos >= 0 && pos < itemCount ) {
            selected = pos;
            selectItem();
        }
        primaryActive = true;
    }

    public final void paintList(Graphics graphics) {
        ListMenu list = this;
        int textY;
        Graphics gfx;

        gfx = graphics;
        if ( itemCount != 0 )
        {
            gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
            Display.resetGraphics(gfx);
            Display.ui.paintPanel(gfx, list.left-2, list.top-7, list.width+4, list.height+15);
            gfx.setClip(list.left, list.top, list.width, list.height);
            gfx.translate(list.left+3, list.top+1);

            // Row i lands at i * rowHeight - scrollPos inside the clip, so rows scrolled out of
            // view are cut off.
            gfx.translate(0, -list.scrollPos);
            textY = (list.rowHeight - View.fontHeight) / 2;

            for(int index=0; index < list.itemCount; index++)
            {
                gfx.setColor(0);

                // The highlight is always shown without touch, and on touch screens only while
                // primaryActive is false.
                if ( !Display.touchEnabled || !list.primaryActive )
                {
                    if ( index == list.selected )
                    {
                        gfx.setColor( 0x8991 );
                        gfx.fillRect( 0, index * list.rowHeight, list.width - 6, list.rowHeight );
                    }
                }

                Display.menuFont.drawString(gfx, ((MenuItem)list.items.elementAt(index)).label, 5, index * list.rowHeight + textY, 0);
            }
        }

        Display.resetGraphics(graphics);
        Hud.paint(graphics);

        Display.ui.paintCommands(graphics, super.leftCommand, super.centerCommand, super.rightCommand);
    }


    public final void animateScroll()
    {
        int step;

        // pending tap-confirm timer
        if (pendingTimer > 0) {
            pendingTimer--;
            if (pendingTimer == 0) {
                selectAtPosition();
            }
        }

        if(flingVel != 0)
        {
            flingVel += (-flingVel>>1); // halve the value each frame
        }
        // The shift rounds down, so positive values reach 0 (3, 1, 0) but -1 would stay -1; this
        // check clears it.
        if(flingVel == -1)
        {
            flingVel = 0;
        }

        ListMenu list = this;

        // fling momentum decay and overscroll handling
        if (list.flingAmount != 0) {
            // Out of bounds, the fling moves at flingAmount / 20, half the in-bounds rate, and it
            // stops once flingAmount / 10 is at most 1.
            if (list.scrollPos < 0 || list.scrollPos > list.maxScrollPos) {
                // out of bounds: damp the fling faster
                list.flingAmount -= list.flingAmount / 4;
                list.scrollPos += (list.flingAmount / 20);

                if (list.flingAmount / 10 <= 1) {
                    list.flingAmount = 0;
                }
            }

            // cap overscroll at half the visible height
            if (list.scrollPos < 0) {
                // With visibleHeight 104, the content goes at most 52 px past an end; reaching
                // that ends the fling and aims the easing at that end.
                if (list.scrollPos < -list.visibleHeight / 2) {
                    list.scrollPos = -list.visibleHeight / 2;
                    list.scrollTarget = 0;
                    list.flingAmount = 0;
                }
            } else if (list.scrollPos > list.maxScrollPos) {
                if (list.scrollPos > list.maxScrollPos + list.visibleHeight / 2) {
                    list.scrollPos = list.maxScrollPos + list.visibleHeight / 2;
                    list.scrollTarget = list.maxScrollPos;
                    list.flingAmount = 0;
                }
            } else {
                list.scrollPos += (list.flingAmount / 10);
            }

            list.scrollTarget = list.scrollPos;
            // The fling decays by a tenth each frame (200, 180, 162, ...) and stops once it is
            // under 10 in size.
            list.flingAmount -= list.flingAmount / 10;

            if (list.flingAmount / 10 == 0) {
                list.flingAmount = 0;
            }
        } else {
            // snap back into bounds
            if (list.scrollPos < 0) {
                list.scrollTarget = 0;
            } else if (list.scrollPos > list.maxScrollPos) {
                list.scrollTarget = list.maxScrollPos;
            }
        }

        // smooth scroll interpolation step
        if (list.scrollPos != list.scrollTarget) {
            // The shift binds after the subtraction, giving four times the gap in sixteenths, so
            // each step covers about a quarter of it: from 0 toward 60, pos goes to 15, then 26.
            list.scrollDelta = list.scrollTarget - list.scrollPos << 2;
            list.scrollVel += list.scrollDelta;

            list.scrollPos += list.scrollVel >> 4;

            // keep the fractional remainder
            list.scrollVel &= 0xF;
        }

        // slide the list towards its resting position
        if (list.top > list.scrollLimit) {
            // Step is a quarter of the gap, at least 1: top 300 and scrollLimit 206 give 23.
            if ((step = list.top - list.scrollLimit >> 2) < 1) {
                step = 1;
            }
            list.top -= step;
        }

        list.top = list.scrollLimit;
    }


}

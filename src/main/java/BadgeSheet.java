/**
 * Frame size of the badge sheets 870 and 871, whose frames are stacked downwards.
 */
final class BadgeSheet {
    static int frameWidth = 20;
    /**
     * Frame n starts at y = n * frameHeight, so frame 2 starts at 32.
     */
    static int frameHeight = 16;
}

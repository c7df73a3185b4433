/**
 * A projectile sprite known to ObjectTable.findSprite: one whose image exists.
 */
final class SpriteData {
}

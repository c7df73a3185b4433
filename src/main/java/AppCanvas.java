/**
 * The canvas under its other name.
 */
class AppCanvas extends Display {
}

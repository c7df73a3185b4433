/**
 * A layer with soft keys, under its other name.
 */
abstract class View extends Display2 {
}

/**
 * A layer with soft keys, under its other name.
 */
abstract class Panel extends View {
}

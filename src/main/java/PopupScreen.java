/**
 * Base of the modal box drawn over the current screen.
 */
abstract class PopupScreen extends View {
}

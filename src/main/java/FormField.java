/**
 * One field of an input form.
 */
final class FormField {
    String value;

    /**
     * May return null; Game.filled checks for that.
     */
    String getValue() {
        return value;
    }
}

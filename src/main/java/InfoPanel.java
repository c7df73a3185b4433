/**
 * The shop info panel, under the name the item entries use.
 */
final class InfoPanel extends MenuPanel {
}

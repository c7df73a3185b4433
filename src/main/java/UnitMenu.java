/**
 * The shop info panel, under the name the seed entries use.
 */
final class UnitMenu extends MenuPanel {
}

/**
 * Screen shown while the client waits; while it is current the grid's tap menu stays closed.
 */
final class BusyScreen extends BaseScreen {
    /**
     * There is no lazy getter here, so this stays null until it is assigned.
     */
    static BusyScreen instance;
}

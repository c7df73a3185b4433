/**
 * A building kind: the template id it places and the image id it shows.
 */
final class BuildingType {
    int id;
    /**
     * id and icon are separate numbers and need not be equal.
     */
    int icon;
}

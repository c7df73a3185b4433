import java.util.Vector;

/**
 * A placement template: the cells (Points in tile offsets) whose tile type a placed object sets.
 */
final class PlacementTemplate {
    int id;
    /**
     * kind is read as one signed byte. cells is empty when the file lists none.
     */
    int kind;
    Vector cells;
}

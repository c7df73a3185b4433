/**
 * A layer-5 map object known by its id.
 */
public final class Pane extends Sprite {
    public int id;

    public Pane() {
        // The layer is fixed here. id stays 0 until assigned.
        this.layer = 5;
    }
}

/**
 * The camera under the name the farm uses.
 */
public final class Battle extends Camera {
}

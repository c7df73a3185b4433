/**
 * Visit state: stealing is set on the first take; a positive batchSize holds takes until leaving.
 */
final class VisitState {
    static boolean stealing;
    static int batchSize;
    /**
     * Starts at -1 before anything has been chosen.
     */
    static int selection = -1;
}

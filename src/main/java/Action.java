/**
 * Something a menu entry, a soft key or a dialog button runs.
 */
interface Action {
    /**
     * Takes no arguments, so anything it needs is captured when it is constructed.
     */
    void run();
}

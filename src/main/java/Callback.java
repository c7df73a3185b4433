/**
 * Receives one Event through handle; each implementer decides the response.
 */
interface Callback {
    void handle(Event e);
}

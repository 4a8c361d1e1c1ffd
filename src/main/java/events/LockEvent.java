package events;

/** What the overlay's listeners report: an unlock, or a wrong attempt. */
public enum LockEvent {
    UNLOCK,
    FAILED
}

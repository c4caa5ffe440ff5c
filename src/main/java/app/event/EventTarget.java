package app.event;

/**
 * Where a handler sends its events.
 */
public interface EventTarget {
}

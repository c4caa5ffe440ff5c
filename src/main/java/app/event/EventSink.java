package app.event;

/**
 * What receives the events a handler has handled.
 */
public interface EventSink {
}

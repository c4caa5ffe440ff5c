package app.event;

/**
 * Context an event was recorded in.
 */
public abstract class EventContext {
}

package app.event;

/**
 * The delivery an event is handled under.
 */
public interface EventDelivery {
}

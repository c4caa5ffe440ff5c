package app.event;

/**
 * Events arrive either with a delivery context or as a bare acknowledgement.
 */
public interface EventHandler {
    // Handles an event together with its delivery context.
    void handleEvent(Event event, EventDelivery delivery);

    // Acknowledges an event without a delivery context.
    void acknowledge(Event event);

}

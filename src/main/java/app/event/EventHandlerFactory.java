package app.event;

/**
 * Handlers are created per identifier, event type, target and sink.
 */
public interface EventHandlerFactory {

  /**
   * Creates a new event handler.
   *
   * @param identifier Event handler identifier
   * @param eventType Event type
   * @param target Event target
   * @param sink Event sink
   */
  EventHandler createHandler(String identifier, Class eventType, EventTarget target, EventSink sink);
}

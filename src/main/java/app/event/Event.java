/*
 * Defines an event as a code, payload, priority, product data and context. Its factories build an
 * EventValue carrying only a payload and a priority.
 */
package app.event;

public abstract class Event {
    /**
     * Code, context and product data are all null, and a null payload throws NullPointerException.
     */
    public static Event withDefaultPriority(Object payload) {
        return new EventValue(null, payload, Priority.DEFAULT, /*eventContext*/null, /*productData*/null);
    }
    /** Creates an event with the HIGHEST priority. */
    public static Event withHighestPriority(Object payload) {
        return new EventValue(null, payload, Priority.HIGHEST, /*eventContext*/null, /*productData*/null);
    }

    public Event() {}
    public abstract Integer code();
    public abstract ProductData productData();
    public abstract Object payload();
    public abstract Priority  priority();
    public abstract EventContext eventContext();
}

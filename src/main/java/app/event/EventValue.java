/*
 * Holds an event's code, payload and priority as an immutable value and rejects a null payload or
 * priority at construction. equals and hashCode use the same three fields, so equal events hash
 * alike.
 */
package app.event;

/**
 * The eventContext and productData passed to the constructor are never stored, so productData and
 * eventContext always return null.
 */
final class EventValue extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    EventValue(Integer code, Object payload, Priority priority, EventContext eventContext, ProductData productData) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override public Integer code() {
        return code;
    }
    @Override public ProductData productData() {
        return null;
    }
    @Override public Object payload() {
        return payload;
    }
    @Override public Priority priority() {
        return priority;
    }
    @Override public EventContext eventContext() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Event subclass can compare equal. The code is compared null-safely, and the results
        // of the eventContext and productData calls are ignored.
        if (o instanceof Event) {
            Event that = (Event) o;
            if ((this.code == null ? that.code() == null : this.code.equals(that.code()))
                    && this.payload.equals(that.payload())
                    && this.priority.equals(that.priority())) {
                // productData and eventContext are always null here
                that.eventContext();
                that.productData();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is folded in by multiplying by 1000003 and then xoring its hash, so the
        // result depends on field order; a null code adds 0.
        h *= 1000003;
        h ^= (this.code == null) ? 0 : this.code.hashCode();
        h *= 1000003;
        h ^= this.payload.hashCode();
        h *= 1000003;
        h ^= this.priority.hashCode();
        // productData and eventContext are always null and contribute 0
        h *= 1000003;
        h *= 1000003;
        return h;
    }

    @Override
    public String toString() {
        // productData and eventContext print as literal nulls, as in Event{code=null, payload=x,
        // priority=DEFAULT, productData=null, eventContext=null}.
        return "Event{"
                + "code=" + code
                + ", payload=" + payload
                + ", priority=" + priority
                + ", productData=" +
                null
                + ", eventContext=" +
                null
                + "}";
    }
}

package app.event;

/**
 * Data about the product an event comes from.
 */
public abstract class ProductData {
}

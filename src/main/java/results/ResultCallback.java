/*
 * Receives a finished result as a plain Object from whatever produced it.
 */
package results;

public interface ResultCallback {
    void accept(final Object result);
}

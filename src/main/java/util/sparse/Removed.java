/*
 * Holds one CacheEntry, which may be null, and prints it as Removed[entry].
 */
package util.sparse;

final class Removed {

    public final CacheEntry value;

    public Removed(CacheEntry entry) {
        value = entry;
    }

    public String toString() {
        return "Removed[" + value + ']';
    }
}

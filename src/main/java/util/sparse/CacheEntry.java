package util.sparse;

/**
 * An entry of a cache; Removed marks one that was taken out.
 */
class CacheEntry {
}

package app.mutex;

import kotlinx.coroutines.internal.Symbol;

/**
 * Slots per semaphore segment and the marker of a cancelled slot, as in the coroutines library
 * (the same system property sets the segment size).
 */
final class SemaphoreKt {
    private static final int SEGMENT_SIZE = Integer.getInteger("kotlinx.coroutines.semaphore.segmentSize", 16);
    private static final Symbol CANCELLED = new Symbol("CANCELLED");

    private SemaphoreKt() {
    }

    static int getSegmentSize() {
        return SEGMENT_SIZE;
    }

    static Symbol getCancelled() {
        return CANCELLED;
    }
}

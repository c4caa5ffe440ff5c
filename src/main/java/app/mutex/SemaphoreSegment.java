package app.mutex;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlinx.coroutines.internal.Segment;

/**
 * Every segment holds exactly getSegmentSize() slots, the same value getNumberOfSlots() reports.
 */
final class SemaphoreSegment extends Segment {
    @Override
    public int getNumberOfSlots() {
        return SemaphoreKt.getSegmentSize();
    }

    @Override
    public void onCancellation(int index, final Throwable cause, final CoroutineContext context) {
        // Marks the slot as cancelled and lets the segment clean it up.
        // The slot is overwritten with the shared cancelled marker whatever it held before, and
        // cause and context are not used.
        getSlots().set(index, SemaphoreKt.getCancelled());
        onSlotCleaned();
    }


    private final AtomicReferenceArray  slots = new AtomicReferenceArray(SemaphoreKt.getSegmentSize());

    public final AtomicReferenceArray getSlots() {
        return slots;
    }

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }
}

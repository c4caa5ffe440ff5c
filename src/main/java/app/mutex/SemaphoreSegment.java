package app.mutex;

import d2.g_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import util.sparse.B_2;
import util.sparse.E_2;

/**
 * Every segment holds exactly getSegmentSize() slots, the same value n() reports.
 */
final class SemaphoreSegment extends B_2 {
    @Override
    public int n() {
        return SemaphoreKt.getSegmentSize();
    }

    @Override
    public void o(int index, final Throwable cause, final g_2 context) {
        // Marks the slot as cancelled and lets the segment clean it up.
        E_2 CANCELLED = SemaphoreKt.getCancelled();
        // The slot is overwritten with the shared cancelled marker whatever it held before, and
        // cause and context are not used.
        getSlots().set(index, CANCELLED);
        p();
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
        return "SemaphoreSegment[id=" + c + ", hashCode=" + hashCode() + ']';
    }
}

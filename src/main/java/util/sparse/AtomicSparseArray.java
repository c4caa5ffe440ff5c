/*
 * Stores objects by int index in an array that grows on demand, and get treats any index past the
 * end as empty. A grown copy is published through a volatile field, so readers see either the old
 * array or the copy.
 */
package util.sparse;

import java.util.concurrent.atomic.AtomicReferenceArray;

// Not thread-safe for concurrent stores
public final class AtomicSparseArray {

    private volatile AtomicReferenceArray<Object> array;

    public AtomicSparseArray(int capacity) {
        array = new AtomicReferenceArray<>(capacity);
    }

    public final int length() {
        return array.length();
    }

    public final Object get(int index) {
        final AtomicReferenceArray<Object> array = this.array;
        // Reads through one local snapshot, so the bound check and the read use the same array;
        // negative indexes still throw.
        return index < array.length() ? array.get(index) : null;
    }

    public final void set(int index, Object value) {
        final AtomicReferenceArray<Object> current = array;
        int length = current.length();
        if (index < length) {
            current.set(index, value);
        } else {
            // Grow the backing array so the index fits, then publish the copy
            AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(Math.max(index + 1, length * 2));
            for (int j = 0; j < length; j++) {
                grown.set(j, current.get(j));
            }

            grown.set(index, value);
            array = grown;
        }
    }
}

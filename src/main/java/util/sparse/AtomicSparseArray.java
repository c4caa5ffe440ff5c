package util.sparse;

import java.util.concurrent.atomic.AtomicReferenceArray;

// Not thread-safe for concurrent stores
public final class AtomicSparseArray {

    private volatile AtomicReferenceArray<Object> array;

    public AtomicSparseArray(int i) {
        array = new AtomicReferenceArray<>(i);
    }

    public final int length() {
        return array.length();
    }

    public final Object get(int index) {
        final AtomicReferenceArray<Object> array = this.array;
        // Indexes at or past the current length read as null instead of throwing.
        return index < array.length() ? array.get(index) : null;
    }

    public final void set(int i, Object obj) {
        final AtomicReferenceArray<Object> atomicarray = array;
        int l = atomicarray.length();
        if (i < l) {
            atomicarray.set(i, obj);
        } else {
            // Grow the backing array so the index fits, then publish the copy
            AtomicReferenceArray<Object> atomicarray1 = new AtomicReferenceArray<>(Math.max(i + 1, l * 2));
            for (int j = 0; j < l; j++) {
                atomicarray1.set(j, atomicarray.get(j));
            }

            atomicarray1.set(i, obj);
            // The volatile field is swapped only after the copy and the new element are written,
            // so readers always see a complete array.
            array = atomicarray1;
        }
    }
}

/*
 * Wraps any non-null object as a Glide Key that takes its identity from that object: equals and
 * hashCode delegate to it, and the disk digest uses its toString text.
 */
package cache.key;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(Object obj) {
        object = Preconditions.checkNotNull(obj);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messagedigest) {
        // Bytes use the Key interface's CHARSET, so two objects with equal toString text feed
        // identical bytes even when equals says they differ.
        messagedigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ObjectKey) {
            ObjectKey objectkey = (ObjectKey) obj;
            return object.equals(objectkey.object);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return (new StringBuilder("ObjectKey{object=")).append(object).append('}').toString();
    }
}

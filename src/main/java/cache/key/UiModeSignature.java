/*
 * Builds a Key that pairs the app version signature with the current night-mode setting, so cached
 * resources differ between light and dark UI. The of method reads both from the Context, and
 * equality, hashing and the disk digest all cover both parts.
 */
package cache.key;

import com.bumptech.glide.util.Util;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class UiModeSignature implements Key {

    private final int uiMode;
    private final Key wrappedKey;

    private UiModeSignature(int uiMode, Key wrapped) {
        this.uiMode = uiMode;
        wrappedKey = wrapped;
    }

    public static Key of(Context context) {
        Key appVersionSignature = AppVersionSignature.getSignature(context);
        // Keep only the night-mode bits of the UI mode
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, appVersionSignature);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        wrappedKey.updateDiskCacheKey(digest);
        // Appends uiMode as four big-endian bytes after the wrapped key's bytes; changing this
        // order or width changes every digest, so existing disk cache entries would no longer
        // match.
        digest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            return (uiMode == other.uiMode && wrappedKey.equals(other.wrappedKey));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(wrappedKey, uiMode);
    }
}

package app.logging;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption for the reservation request token.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    /**
     * The data encrypted with the key and initialisation vector; null when the cipher refuses them.
     */
    public static byte[] encrypt(String algorithm, String transformation, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Logger.verboseWithException("encrypt", e);
            return null;
        }
    }
}

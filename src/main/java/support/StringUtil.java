package support;

/**
 * String checks of the sign-in client.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for a string that holds at least one character other than white space.
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}

package app.logging;

/**
 * Joins the parts of a path or URL.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * One '/' between the parts, whether or not the first ends or the second starts with one.
     */
    public static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        boolean slashAtEnd = first.endsWith("/");
        boolean slashAtStart = second.startsWith("/");
        if (slashAtEnd && slashAtStart) {
            return first + second.substring(1);
        }
        return slashAtEnd || slashAtStart ? first + second : first + "/" + second;
    }
}

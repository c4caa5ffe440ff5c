package util;

/**
 * Builds request URLs from a base and a path.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * Joins base and path with exactly one slash between them, e.g. "https://h/app/" and "/api"
     * give "https://h/app/api". A null or empty part gives the other one unchanged.
     */
    public static String join(final String base, final String path) {
        if (base == null || base.isEmpty()) {
            return path;
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        final boolean baseSlash = base.endsWith("/");
        final boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        if (!baseSlash && !pathSlash) {
            return base + "/" + path;
        }
        return base + path;
    }
}

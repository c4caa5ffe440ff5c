/*
 * Classifies how the app was installed and carries a numeric code that is also its string form.
 * fromInstallerPackage maps any non-null package to APP_STORE and null to DEVELOPER, and never
 * yields USER_SIDELOAD or TEST_DISTRIBUTION.
 */
package reports;

/**
 * How the app was delivered, derived from the installer package.
 */
public enum InstallerType {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);

    final private int code;

    InstallerType(final int code) {
        this.code = code;
    }

    public static InstallerType fromInstallerPackage(final String installerPackage) {
        return installerPackage != null ? APP_STORE : DEVELOPER;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example, APP_STORE prints as "4".
        return Integer.toString(code);
    }
}

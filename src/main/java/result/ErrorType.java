package result;

/**
 * Outcome codes of the sign-in client. VALID (0) means no error; every other code names why a
 * sign-in (authorization, token or login URL request) ended without a result. The codes are the
 * ones the app's sign-in screen receives as AuidResult codes.
 */
public enum ErrorType {
    VALID(0),
    /** The user left the authorization screen or the service answered access_denied. */
    CANCELED(1),
    /** The sign-in service could not be reached. */
    NETWORK_ERROR(2),
    /** The sign-in service answered with an error. */
    SERVER_ERROR(3),
    /** A redirect or an answer that is not the one asked for: no code, another state, bad JSON. */
    INVALID_RESPONSE(4),
    /** Another authorization is running. */
    AUTHENTICATING(5),
    /** Neither Custom Tabs nor the WebView screen could be opened. */
    LAUNCH_FAILED(6),
    /** The Custom Tabs service for the tab events could not be bound. */
    FOREGROUND_CALLBACK_FAILED(7),
    /** The authorization request lacks a client id, redirect URI, scope or endpoint. */
    INVALID_PARAMETER(9),
    /** The stored tokens are no longer accepted: the user has to sign in again. */
    LOGIN_REQUIRED(52);

    private final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package result;

import android.net.Uri;

import java.security.SecureRandom;

import support.StringUtil;

/**
 * One authorization request of the sign-in client (response type "code"): the endpoint, the
 * client, the redirect URI, the scope, an optional prompt and a fresh random state. Its code is
 * VALID when every required part is given, INVALID_PARAMETER otherwise.
 */
public class AuthzRequest {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String endpoint;
    private final String clientId;
    private final String redirectUri;
    private final String scope;
    private final String prompt;
    private final String state;

    public AuthzRequest(String endpoint, String clientId, String redirectUri, String scope, String prompt) {
        this.endpoint = endpoint;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.prompt = prompt;
        this.state = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    public int getCode() {
        return getErrorType().getCode();
    }

    /** VALID, or INVALID_PARAMETER when the endpoint, client, redirect URI or scope is missing. */
    public ErrorType getErrorType() {
        boolean valid = StringUtil.isValid(endpoint) && StringUtil.isValid(clientId)
                && StringUtil.isValid(redirectUri) && StringUtil.isValid(scope);
        return valid ? ErrorType.VALID : ErrorType.INVALID_PARAMETER;
    }

    public String getState() {
        return state;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    /**
     * The prompt sent with the request, or null when the service may show its sign-in page.
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * The URL to open in the browser or WebView.
     */
    public String toUrl() {
        Uri.Builder builder = Uri.parse(endpoint).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state);
        if (prompt != null) {
            builder.appendQueryParameter("prompt", prompt);
        }
        return builder.build().toString();
    }
}

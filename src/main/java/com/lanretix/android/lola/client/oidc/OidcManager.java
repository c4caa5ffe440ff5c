package com.lanretix.android.lola.client.oidc;

import android.content.Intent;
import android.net.Uri;

import result.AuthzRequest;
import result.ErrorType;

import support.StringUtil;
import support.TraceLog;

/**
 * The sign-in client: runs one authorization (response type "code") at a time, in Custom Tabs or
 * in the WebView screen, and hands its end to the listener: the authorization code, or the
 * ErrorType that ended it. A first request with prompt "none" that the service answers with
 * "sign-in needed" is repeated once without the prompt (the retry), so the service shows its
 * sign-in page.
 */
public class OidcManager {

    /**
     * IDLE: no sign-in. AUTHENTICATING: a sign-in runs. CANCELING: the app dropped the running
     * sign-in; a screen of it that starts now closes at once.
     */
    public enum AuthenticationState {
        IDLE, AUTHENTICATING, CANCELING
    }

    /**
     * Whether the Custom Tabs screen has been resumed once since the tab was opened (WAIT_CANCEL):
     * a second resume without a redirect means the user closed the tab.
     */
    public enum ResumeState {
        INIT, WAIT_CANCEL
    }

    /**
     * The end of a sign-in. Called on a worker thread.
     */
    public interface OidcListener {
        void onAuthorized(String code, String redirectUri);

        void onFailed(ErrorType errorType);
    }

    /**
     * Told when the Custom Tab comes to the foreground or leaves it.
     */
    public interface OnForegroundCallback {
        void onForegroundChange(boolean foreground);
    }

    private static final String PROMPT_NONE = "none";

    private static OidcManager instance;

    public final Object mLockAuthenticationState = new Object();

    private AuthenticationState authenticationState = AuthenticationState.IDLE;
    private volatile ResumeState resumeState = ResumeState.INIT;
    private OidcParam oidcParam;
    private AuthzRequest request;
    private OidcListener listener;

    private OidcManager() {
    }

    public static synchronized OidcManager getInstance() {
        if (instance == null) {
            instance = new OidcManager();
        }
        return instance;
    }

    /**
     * Starts a sign-in with param from param.activity. AUTHENTICATING while another one runs,
     * INVALID_PARAMETER for an incomplete request, LAUNCH_FAILED when the screen cannot be
     * started, VALID when the screen was started.
     */
    public ErrorType startAuthentication(OidcParam param, OidcListener oidcListener) {
        TraceLog.enter("");
        AuthzRequest authzRequest = new AuthzRequest(param.authorizationEndpoint, param.clientId,
                param.redirectUri, param.scope, param.prompt);
        synchronized (mLockAuthenticationState) {
            if (authenticationState == AuthenticationState.AUTHENTICATING) {
                TraceLog.exit("AUTHENTICATING");
                return ErrorType.AUTHENTICATING;
            }
            if (param.activity == null || authzRequest.getCode() != ErrorType.VALID.getCode()) {
                TraceLog.exit("INVALID_PARAMETER");
                return ErrorType.INVALID_PARAMETER;
            }
            oidcParam = param;
            request = authzRequest;
            listener = oidcListener;
            resumeState = ResumeState.INIT;
            authenticationState = AuthenticationState.AUTHENTICATING;
        }
        Intent intent = new Intent();
        if (param.useWebView) {
            intent.setClassName(param.activity.getPackageName(), OidcWebViewActivity.class.getName());
            intent.putExtra("com.lanretix.android.lola.oidcWebViewStartUrl", authzRequest.toUrl());
            intent.putExtra("com.lanretix.android.lola.oidcWebViewRedirectUrl", param.redirectUri);
        } else {
            intent.setClassName(param.activity.getPackageName(), OidcCustomTabsActivity.class.getName());
            intent.putExtra("com.lanretix.android.lola.oidcAuthenticationUrl", authzRequest.toUrl());
        }
        try {
            param.activity.startActivity(intent);
        } catch (RuntimeException e) {
            TraceLog.warning("startActivity failed: " + e);
            synchronized (mLockAuthenticationState) {
                clear();
            }
            TraceLog.exit("LAUNCH_FAILED");
            return ErrorType.LAUNCH_FAILED;
        }
        TraceLog.exit("VALID");
        return ErrorType.VALID;
    }

    /**
     * Drops the running sign-in: its listener hears nothing more, and a screen of it that starts
     * later closes. A new sign-in may start at once.
     */
    public void cancel() {
        TraceLog.enter("");
        synchronized (mLockAuthenticationState) {
            if (authenticationState == AuthenticationState.AUTHENTICATING) {
                listener = null;
                oidcParam = null;
                request = null;
                authenticationState = AuthenticationState.CANCELING;
            }
        }
        TraceLog.exit("");
    }

    public AuthenticationState getAuthenticationState() {
        return authenticationState;
    }

    public OidcParam getOidcParam() {
        synchronized (mLockAuthenticationState) {
            return oidcParam;
        }
    }

    public ResumeState getResumeState() {
        return resumeState;
    }

    public void setResumeState(ResumeState state) {
        resumeState = state;
    }

    public boolean isOnForegroundCallbackRegistered() {
        OidcParam param = getOidcParam();
        return param != null && param.onForegroundCallback != null;
    }

    public void onForegroundChange(boolean foreground) {
        OidcParam param = getOidcParam();
        if (param != null && param.onForegroundCallback != null) {
            param.onForegroundCallback.onForegroundChange(foreground);
        }
    }

    /**
     * True when uri answers the running silent request (prompt "none", same state) with an error
     * that asks for the user: the request is then repeated without the prompt.
     */
    public boolean isRetryRequired(Uri uri) {
        if (uri == null) {
            return false;
        }
        String error = uri.getQueryParameter("error");
        synchronized (mLockAuthenticationState) {
            return request != null && PROMPT_NONE.equals(request.getPrompt())
                    && request.getState().equals(uri.getQueryParameter("state"))
                    && ("login_required".equals(error) || "interaction_required".equals(error)
                    || "account_selection_required".equals(error) || "consent_required".equals(error));
        }
    }

    /**
     * The repeated request (without a prompt, new state) for the running sign-in; it becomes the
     * running request when it is valid.
     */
    public OidcParam.RetryInfo getRetryInfo(Uri uri) {
        TraceLog.enter(String.valueOf(uri));
        synchronized (mLockAuthenticationState) {
            OidcParam param = oidcParam;
            AuthzRequest retry = param == null
                    ? new AuthzRequest(null, null, null, null, null)
                    : new AuthzRequest(param.authorizationEndpoint, param.clientId, param.redirectUri, param.scope, null);
            if (retry.getCode() != ErrorType.VALID.getCode()) {
                TraceLog.exit("invalid");
                return new OidcParam.RetryInfo(retry, null);
            }
            request = retry;
            TraceLog.exit("");
            return new OidcParam.RetryInfo(retry, retry.toUrl());
        }
    }

    /**
     * Ends the sign-in with the redirect uri: its code when the state matches, CANCELED for
     * access_denied, SERVER_ERROR for another error, INVALID_RESPONSE for a redirect without code
     * or with another state.
     */
    public void finishAuthentication(Uri uri) {
        TraceLog.enter(String.valueOf(uri));
        String code = null;
        ErrorType errorType;
        String redirectUri;
        synchronized (mLockAuthenticationState) {
            redirectUri = request != null ? request.getRedirectUri() : null;
            String expectedState = request != null ? request.getState() : null;
            if (uri == null || expectedState == null || !expectedState.equals(uri.getQueryParameter("state"))) {
                errorType = ErrorType.INVALID_RESPONSE;
            } else if ("access_denied".equals(uri.getQueryParameter("error"))) {
                errorType = ErrorType.CANCELED;
            } else if (uri.getQueryParameter("error") != null) {
                errorType = ErrorType.SERVER_ERROR;
            } else if (!StringUtil.isValid(uri.getQueryParameter("code"))) {
                errorType = ErrorType.INVALID_RESPONSE;
            } else {
                errorType = ErrorType.VALID;
                code = uri.getQueryParameter("code");
            }
        }
        end(errorType, code, redirectUri);
        TraceLog.exit(errorType.name());
    }

    /**
     * The user left the sign-in screen.
     */
    public void cancelAuthentication() {
        end(ErrorType.CANCELED, null, null);
    }

    public void launchCustomTabsFailed() {
        end(ErrorType.LAUNCH_FAILED, null, null);
    }

    public void launchWebViewFailed() {
        end(ErrorType.LAUNCH_FAILED, null, null);
    }

    public void configOnForegroundCallbackFailed() {
        end(ErrorType.FOREGROUND_CALLBACK_FAILED, null, null);
    }

    /**
     * The repeated request could not be made; the sign-in ends with its code.
     */
    public void retryFailed(AuthzRequest authzRequest) {
        end(authzRequest.getErrorType(), null, null);
    }

    /**
     * Ends the running (or dropped) sign-in and tells its listener, if it still has one.
     */
    private void end(ErrorType errorType, String code, String redirectUri) {
        OidcListener oidcListener;
        synchronized (mLockAuthenticationState) {
            if (authenticationState == AuthenticationState.IDLE) {
                TraceLog.warning("no sign-in runs: " + errorType);
                return;
            }
            oidcListener = listener;
            clear();
        }
        if (oidcListener == null) {
            return;
        }
        if (errorType == ErrorType.VALID) {
            oidcListener.onAuthorized(code, redirectUri);
        } else {
            oidcListener.onFailed(errorType);
        }
    }

    private void clear() {
        listener = null;
        oidcParam = null;
        request = null;
        resumeState = ResumeState.INIT;
        authenticationState = AuthenticationState.IDLE;
    }
}

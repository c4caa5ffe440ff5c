package app.logging;

import android.content.Context;

import com.lanretix.android.auworldservice.R;

import result.ErrorType;

import java.io.Serializable;

/**
 * The error dialog for a sign-in result: its title and message, and up to three buttons, each
 * given as an action code and its label. The "title" button is the positive one, the "message"
 * button the negative one, the "extra" button the neutral one; code 0 means no button.
 * Action codes: 1 retry, 5 close, 7 contact us, 8 the setup's au ID page.
 * <p>
 * A network failure or cancel offers retry and close; an error of the service or its answer adds
 * contact us; a screen that cannot open offers close and contact us. During a token refresh the
 * close button becomes the au ID page, since the stored lines are then out of date.
 */
public class AuthErrorInfo implements Serializable {
    private static final int BUTTON_RETRY = 1;
    private static final int BUTTON_CLOSE = 5;
    private static final int BUTTON_CONTACT = 7;
    private static final int BUTTON_SETTING = 8;

    private final int code;
    private final String rawTitle;
    private final String rawMessage;
    private final int titleCode;
    private final int messageCode;
    private final int extraCode;

    public AuthErrorInfo(Context context, AuthManager.AuidResult result, boolean isTokenRefresh) {
        this.code = result.getCode();
        int title;
        int message;
        int positive = BUTTON_RETRY;
        int negative = BUTTON_CLOSE;
        int neutral = 0;
        if (code == ErrorType.CANCELED.getCode()) {
            title = R.string.auid_error_canceled_title;
            message = R.string.auid_error_canceled_message;
        } else if (code == ErrorType.NETWORK_ERROR.getCode()) {
            title = R.string.auid_error_network_title;
            message = R.string.auid_error_network_message;
        } else if (code == ErrorType.AUTHENTICATING.getCode()) {
            title = R.string.auid_error_busy_title;
            message = R.string.auid_error_busy_message;
        } else if (code == ErrorType.LAUNCH_FAILED.getCode()
                || code == ErrorType.FOREGROUND_CALLBACK_FAILED.getCode()) {
            title = R.string.auid_error_launch_title;
            message = R.string.auid_error_launch_message;
            positive = BUTTON_CLOSE;
            negative = BUTTON_CONTACT;
        } else {
            title = R.string.auid_error_server_title;
            message = R.string.auid_error_server_message;
            neutral = BUTTON_CONTACT;
        }
        if (isTokenRefresh) {
            positive = positive == BUTTON_CLOSE ? BUTTON_SETTING : positive;
            negative = negative == BUTTON_CLOSE ? BUTTON_SETTING : negative;
        }
        this.rawTitle = context.getString(title);
        this.rawMessage = context.getString(message);
        this.titleCode = positive;
        this.messageCode = negative;
        this.extraCode = neutral;
    }

    public boolean hasError() {
        return code != ErrorType.VALID.getCode();
    }

    public String getRawTitle() {
        return rawTitle;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public int getTitleCode() {
        return titleCode;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public int getExtraCode() {
        return extraCode;
    }

    public String getTitle(Context context) {
        return label(context, titleCode);
    }

    public String getMessage(Context context) {
        return label(context, messageCode);
    }

    public String getExtra(Context context) {
        return label(context, extraCode);
    }

    private static String label(Context context, int buttonCode) {
        switch (buttonCode) {
            case BUTTON_RETRY:
                return context.getString(R.string.retry);
            case BUTTON_CLOSE:
                return context.getString(R.string.auid_error_button_close);
            case BUTTON_CONTACT:
                return context.getString(R.string.auid_error_button_contact);
            case BUTTON_SETTING:
                return context.getString(R.string.auid_error_button_setting);
            default:
                return null;
        }
    }
}

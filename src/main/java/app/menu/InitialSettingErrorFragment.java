/*
 * Error page for the initial setting flow, configured only through the arguments that newInstance
 * sets. The error type picks the title and message, and the button type picks the button label.
 * onCreateView binds and clears the three text views, onActivityCreated fills them, and onResume
 * logs an analytics screen for types 1 to 3. The button reports the button type to
 * InitialSettingAuidActivity when that is the host, then pops the fragment back stack.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;
import app.logging.Logger;

import com.lanretix.android.auworldservice.InitialSettingAuidActivity;
import com.lanretix.android.auworldservice.R;

public class InitialSettingErrorFragment extends BaseFragment {

    /**
     * This is a field initialiser, so one listener instance is created with the fragment and
     * reused by its button.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            popToPrevious();
        }
    };

    /**
     * Types 1 to 3 use fixed strings. Type 5 reads "extra_title" and "extra_message" from extra,
     * which is kept under "extra_user_data".
     */
    public static InitialSettingErrorFragment newInstance(int type, int buttonType, Bundle extra) {
        InitialSettingErrorFragment fragment = new InitialSettingErrorFragment();
        Bundle params = new Bundle();
        params.putInt("extra_type", type);
        params.putInt("extra_button_type", buttonType);
        params.putBundle("extra_user_data", extra);
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * The host receives the button type before the pop, while this fragment is still on the back
     * stack. popBackStackImmediate then removes it synchronously.
     */
    void popToPrevious() {
        int buttonType = getArguments().getInt("extra_button_type");
        if (getActivity() instanceof InitialSettingAuidActivity) {
            buttonType = getArguments().getInt("extra_button_type");
            ((InitialSettingAuidActivity) getActivity()).onFragmentResult(buttonType);
        }
        // getFragmentManager is null when the fragment is not attached, and then only the host
        // callback runs.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * This depends on onCreateView having already bound titleView, messageView and buttonView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int type = getArguments().getInt("extra_type");
        String title = null;
        String message = null;
        // For example, type 3 gives the generic error title with the DCO screen message. Type 4 or
        // any other unlisted value returns here, leaving empty texts and the button label from the
        // layout.
        switch (type) {
            case 1 :
                title = getString(R.string.dialog_error_title);
                message = getString(R.string.dialog_login_id_error_message);
                break;
            case 2 :
                title = getString(R.string.dialog_server_failed_error_title);
                message = getString(R.string.dialog_server_failed_error_message);
                break;
            case 3 :
                title = getString(R.string.dialog_error_title);
                message = getString(R.string.initial_setting_error_dco_screen);
                break;
            case 5:
                // For type 5 the user-data bundle must be present and holds the title and message
                // strings.
                title = getArguments().getBundle("extra_user_data").getString("extra_title");
                message = getArguments().getBundle("extra_user_data").getString("extra_message");
                break;
            default:
                return;
        }
        titleView.setText(title);
        messageView.setText(message);

        int buttonType = getArguments().getInt("extra_button_type");
        int buttonTitle = 0;
        // Button type 2 shows the return label. An unlisted type returns and keeps the layout's
        // label.
        switch(buttonType) {
            case 1:
                buttonTitle = R.string.retry_later_auid;
                break;
            case 2:
                buttonTitle = R.string.report_return;
                break;
            case 3:
                buttonTitle = R.string.retry;
                break;
            default:
                return;
        }
        buttonView.setText(buttonTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info("onCreateView: savedInstanceState=" + savedInstanceState);
        // Without a container no view is created.
        if (null == container) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_initial_setting_error, container, false);
        // タイトル
        titleView = (TextView) view.findViewById(R.id.title);
        // メッセージ
        messageView = (TextView) view.findViewById(R.id.message);
        // The texts are cleared so nothing from the layout shows until onActivityCreated fills
        // them.
        titleView.setText("");
        messageView.setText("");
        // ボタン
        buttonView = (TextView)view.findViewById(R.id.button_return);
        buttonView.setOnClickListener(buttonClickListener);

        return view;
    }

    private void applyErrorType() {
        int errorType = getArguments().getInt("extra_type");

        AnalyticsScreen analyticsScreen = null;

        // Only error types 1, 2 and 3 map to a screen, and all of them map to the same one. Type 5
        // and other values log nothing.
        switch (errorType) {
            case 1:
            case 2:
            case 3:
                analyticsScreen = AnalyticsScreen.ErrorDcopAccess;
                break;
        }

        if (analyticsScreen != null) {
            logEventSimple(analyticsScreen);
        }
    }

    // Views
    TextView titleView;
    TextView messageView;
    TextView buttonView;

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the screen event is logged again each time the page
        // returns to the foreground.
        applyErrorType();
    }
}

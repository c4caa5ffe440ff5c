/*
 * Builds an error dialog for one of six network situations, chosen by an enum ordinal stored in
 * the arguments together with whether an OK action is offered. Both factories mark the dialog as
 * not cancelable. onCreateView reads the type and the OK flag into fields, then inflateView picks
 * a layout, fills title, message, optional icon and the label under the buttons, and registers
 * this fragment as the buttons' click listener. onResume later sends an analytics screen for the
 * same type, so onCreateView must have set errorType first. show replaces any fragment already
 * registered under the same tag.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsScreen;
import app.logging.AuUtils;
import app.logging.Logger;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.TutorialForOverSeaActivity;

public class ErrorDialogFragment extends BaseDialogFragment {

    /**
     * Stored by ordinal in the arguments, so the order of the constants decides which dialog an
     * index selects; reordering them changes the meaning of any existing arguments.
     */
    public enum ErrorType {
        NETWORK_AREA_JAPAN,
        NETWORK_AREA_NONE,
        AIRPLANE_MODE_ON,
        ROAMING_UNABLE,
        CONNECTED_WIFI,
        CAPTIVE_PORTAL,
    }

    /**
     * Set in onCreateView and read by reportError in onResume.
     */
    private ErrorType errorType;
    /**
     * When false, types that use layoutResId get the layout without the icon, a type that allows
     * cancel turns its left button into a cancel button, and the second analytics screen is chosen
     * for airplane mode and Wi-Fi.
     */
    private boolean enableOk = true;

    /**
     * Request code 0 and the OK flag fixed at true. The HTTP code is kept so that both the view
     * and the analytics step can choose their variant for -2.
     */
    public static ErrorDialogFragment newCaptivePortalInstance(Fragment targetFragment, int httpResponseCode) {
        ErrorDialogFragment f = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("key_error_type", ErrorDialogFragment.ErrorType.CAPTIVE_PORTAL.ordinal());
        args.putInt("key_error_code", httpResponseCode);
        args.putBoolean("key_cancelable", false);
        args.putBoolean("key_enable_ok", true);
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    /**
     * A CAPTIVE_PORTAL created here has no key_error_code, so getInt yields 0 and the branch for
     * codes other than -2 is taken.
     */
    public static DialogFragment create(Fragment targetFragment, ErrorDialogFragment.ErrorType errorType, boolean enableOk) {
        ErrorDialogFragment f = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("key_error_type", errorType.ordinal());
        args.putBoolean("key_cancelable", false);
        args.putBoolean("key_enable_ok", enableOk);
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    /**
     * Falls back to NETWORK_AREA_NONE when there are no arguments or the stored index is outside
     * the enum; for example index 9 logs the exception and yields NETWORK_AREA_NONE. Arguments
     * without key_error_type read as 0, which is NETWORK_AREA_JAPAN.
     */
    private ErrorDialogFragment.ErrorType readErrorType() {
        ErrorDialogFragment.ErrorType result = ErrorDialogFragment.ErrorType.NETWORK_AREA_NONE;
        Bundle args = getArguments();
        if (args != null) {
            int index = args.getInt("key_error_type");
            try {
                result = ErrorDialogFragment.ErrorType.values()[index];
            } catch (IndexOutOfBoundsException e) {
                Logger.verboseWithException("", e);
            }
        }
        return result;
    }

    /**
     * Only airplane mode, Wi-Fi and captive portal have analytics screens; the other three types
     * leave errorScreen null and nothing is tracked. For captive portal any code but -2 maps to
     * the first screen, so 302 gives ErrorCaptivePortal and -2 gives ErrorCaptivePortal2.
     */
    private void reportError() {
        AnalyticsScreen errorScreen = null;
        switch (errorType) {
            case AIRPLANE_MODE_ON:
                errorScreen = enableOk ? AnalyticsScreen.ErrorAirplaneMode : AnalyticsScreen.ErrorAirplaneMode2;
                break;
            case CONNECTED_WIFI:
                errorScreen = enableOk ? AnalyticsScreen.ErrorStartWifi : AnalyticsScreen.ErrorStartWifi2;
                break;
            case CAPTIVE_PORTAL:
                int httpResponseCode = getArguments().getInt("key_error_code");
                if (httpResponseCode != -2) {
                    errorScreen = AnalyticsScreen.ErrorCaptivePortal;
                } else {
                    errorScreen = AnalyticsScreen.ErrorCaptivePortal2;
                }
                break;
        }
        if (errorScreen != null) {
            trackScreen(errorScreen);
        }
    }

    /**
     * The switch covers all six constants, so view is always inflated before the shared button
     * setup below. labelStringId and labelIconId feed the label view, and enableCancel records
     * whether the type allows a cancel action.
     */
    private View inflateView(LayoutInflater inflater, ErrorDialogFragment.ErrorType errorType, boolean enableOk) {
        View view = null;
        int labelStringId = 0;
        int labelIconId = R.drawable.ts_bg_red;
        boolean enableCancel = false;
        // NETWORK_AREA_JAPAN and CAPTIVE_PORTAL ignore this and always use the no-icon layout.
        int layoutResId = enableOk ?  R.layout.fragment_error_dialog : R.layout.fragment_error_dialog_no_icon;


        switch (errorType) {
            case NETWORK_AREA_NONE:
                view = inflater.inflate(layoutResId, null);
                TextView noneTitleText = (TextView) view.findViewById(R.id.error_title);
                noneTitleText.setText(R.string.error_network_area_none_title);
                TextView noneMessageText = (TextView) view.findViewById(R.id.error_message);
                // Passed through Html.fromHtml so that markup in the string resource is rendered
                // rather than shown literally.
                noneMessageText.setText(Html.fromHtml(getString(R.string.error_network_area_none_message)));
                labelStringId = R.string.error_network_area_none_retry_region;
                enableCancel = true;
                break;
            case NETWORK_AREA_JAPAN:
                view = inflater.inflate(R.layout.fragment_error_dialog_no_icon, null);
                TextView japanTitleText = (TextView) view.findViewById(R.id.error_title);
                japanTitleText.setText(R.string.error_network_area_japan_title);
                TextView japanMessageText = (TextView) view.findViewById(R.id.error_message);
                japanMessageText.setText(R.string.error_network_area_japan_message);
                TextView japanMessageText2 = (TextView) view.findViewById(R.id.error_message_link);
                japanMessageText2.setVisibility(View.VISIBLE);
                AuUtils.setLinkTextFromRes(getContext(), japanMessageText2,
                        R.string.error_network_area_japan_message2,
                        R.string.error_network_area_japan_message2,
                        (R.color.app_theme_green),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The span can be tapped after the fragment has left its activity,
                                // so a null activity makes the tap do nothing.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    Intent intent = TutorialForOverSeaActivity.createIntent(activity);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.effect_50msec_fixed, R.anim.effect_up_in_slow);
                                }
                            }
                        });
                labelStringId = R.string.operation_retry_region;
                enableCancel = false;
                break;
            case ROAMING_UNABLE:
                view = inflater.inflate(layoutResId, null);
                TextView roamingTitleText = (TextView) view.findViewById(R.id.error_title);
                roamingTitleText.setText(R.string.error_roaming_unable_title);
                TextView roamingMessageText = (TextView) view.findViewById(R.id.error_message);
                roamingMessageText.setText(R.string.error_roaming_unable_notes);
                labelStringId = R.string.error_screen_label;
                // Roaming is the only type with a yellow label icon; every other type ends with
                // the red default.
                labelIconId = R.drawable.ts_bg_yellow;
                enableCancel = true;
                break;
            case AIRPLANE_MODE_ON:
                view = inflater.inflate(layoutResId, null);
                TextView aviatorTitleText = (TextView) view.findViewById(R.id.error_title);
                aviatorTitleText.setText(R.string.error_aviator_mode_title);
                TextView aviatorMessageText = (TextView) view.findViewById(R.id.error_message);
                aviatorMessageText.setText(R.string.error_aviator_mode_message);
                ImageView aviatorIconImage = (ImageView) view.findViewById(R.id.error_icon);
                // Airplane mode and Wi-Fi are the only types that make the icon view visible here.
                aviatorIconImage.setVisibility(View.VISIBLE);
                aviatorIconImage.setImageResource(R.drawable.icon_error_aviator);
                labelStringId = R.string.operation_retry_airplane_mode;
                enableCancel = true;
                break;
            case CONNECTED_WIFI:
                view = inflater.inflate(layoutResId, null);
                TextView wifiTitleText = (TextView) view.findViewById(R.id.error_title);
                wifiTitleText.setText(R.string.error_connected_wifi_title);
                TextView wifiMessageText = (TextView) view.findViewById(R.id.error_message);
                wifiMessageText.setText(R.string.error_connected_wifi_message);
                ImageView wifiIconImage = (ImageView) view.findViewById(R.id.error_icon);
                wifiIconImage.setVisibility(View.VISIBLE);
                wifiIconImage.setImageResource(R.drawable.icon_error_alert);
                labelStringId = R.string.disconnect_wifi;
                enableCancel = true;
                break;
            case CAPTIVE_PORTAL:
                view = inflater.inflate(R.layout.fragment_error_dialog_no_icon, null);
                // A missing key reads as 0, which takes the else branch below.
                int httpResponseCode = getArguments().getInt("key_error_code");
                TextView captivePortalTitleText = (TextView) view.findViewById(R.id.error_title);
                TextView captivePortalMessageText = (TextView) view.findViewById(R.id.error_message);
                TextView captivePortalMessageText2 = (TextView) view.findViewById(R.id.error_message2);
                TextView captivePortalMessageText3 = (TextView) view.findViewById(R.id.error_message3);
                ImageView captivePortalIconImage = (ImageView) view.findViewById(R.id.error_icon);
                
                if (httpResponseCode == -2) {
                    // getDimensionPixelSize returns pixels, so the size is applied with
                    // COMPLEX_UNIT_PX; passing it in the default sp unit would scale it a second
                    // time.
                    int fontSize = getResources().getDimensionPixelSize(R.dimen.font_regular);
                    captivePortalTitleText.setVisibility(View.GONE);
                    captivePortalMessageText.setText(getString(R.string.error_captive_portal_caution_message));
                    captivePortalMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX ,fontSize);
                    captivePortalIconImage.setImageResource(R.drawable.icon_error_wifi_caution);
                    captivePortalMessageText2.setText(getString(R.string.error_captive_portal_caution_message2));
                    captivePortalMessageText2.setVisibility(View.VISIBLE);
                    captivePortalMessageText2.setTextSize(TypedValue.COMPLEX_UNIT_PX ,fontSize);

                    labelStringId = R.string.operation_check_wifi;
                    enableCancel = false;
                } else {
                    captivePortalTitleText.setText(R.string.error_captive_portal_title);
                    // The response code fills a format argument of the message string, so 403 is
                    // inserted into the text before the HTML is parsed.
                    captivePortalMessageText.setText(Html.fromHtml(getString(R.string.error_captive_portal_message, httpResponseCode)));

                    labelStringId = R.string.operation_retry_captive_portal;
                    labelIconId = R.drawable.ts_bg_red;
                    enableCancel = false;
                }

                break;
        }

        // Shared by all types: the label shows the chosen icon at its start and the chosen text.
        TextView labelButton = (TextView) view.findViewById(R.id.label_button);
        labelButton.setCompoundDrawablesWithIntrinsicBounds(labelIconId, 0, 0, 0);
        labelButton.setText(labelStringId);

        Button leftButton = (Button) view.findViewById(R.id.dialog_btn_left);
        // This fragment handles the left button's clicks under whichever id the button ends up
        // with.
        leftButton.setOnClickListener(this);
        // Without an OK action, a type that allows cancel turns the left button into the cancel
        // button by giving it the btn_cancel id and cancel styling; types without cancel keep the
        // button as it is.
        if (!enableOk && enableCancel) {
            leftButton.setId(R.id.btn_cancel);
            leftButton.setBackground(getContext().getResources().getDrawable(R.drawable.btn_positive_minimal));
            leftButton.setText(R.string.common_cancel);
            leftButton.setTextColor(getContext().getResources().getColor(R.color.app_theme_white));
        }

        // When enableOk is false the left button itself now carries btn_cancel, so this lookup has
        // a match; with enableOk true it relies on the layout holding a btn_cancel view.
        if (enableCancel) {
            View cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;
        // errorType must be set here because reportError reads it later in onResume.
        errorType = readErrorType();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The default of true keeps the OK layout when the flag is absent.
            enableOk = arguments.getBoolean("key_enable_ok", true);
        }

        result = inflateView(inflater, errorType, enableOk);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the dialog tracks the screen again.
        reportError();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing an earlier fragment with the same tag keeps one error dialog per tag;
        // commitAllowingStateLoss avoids an exception when state has already been saved.
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(prev).commitAllowingStateLoss();
        }
        super.show(manager, tag);
    }
}

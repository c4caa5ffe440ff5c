/*
 * Shows the au ID step of initial setup, which has a login button and, if the layout includes it,
 * a tips text with a tappable link. The login button logs an analytics event, opens the au ID
 * activity and finishes the host activity. The link opens the 1_4 initial setting activity with a
 * fade transition and leaves the host open. Views are bound once in onCreateView, and each resume
 * logs the screen.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.logging.AuUtils;
import app.logging.Logger;

import com.lanretix.android.auworldservice.InitialSetting1_4Activity;
import com.lanretix.android.auworldservice.InitialSettingAuidActivity;
import com.lanretix.android.auworldservice.R;

/**
 * Fragment class for the au ID setting step of the initial setting flow.
 */

public class AuIdSettingFragment extends BaseFragment implements View.OnClickListener {
    private Button loginButton;
    /**
     * The layout must contain the login button because it is used without a null check. The link
     * text is optional. Its colour is the theme's textColorLink, or AuUtils.noColorRes when that
     * attribute cannot be resolved.
     */
    private void bindViews(@NonNull View parent) {
        loginButton = (Button) parent.findViewById(R.id.auid_login_button);
        loginButton.setOnClickListener(this);

        TextView linkTextView = (TextView) parent.findViewById(R.id.notice_setting_link);

        // If the layout has no tips view, no link is set up.
        if (linkTextView != null) {

            Resources.Theme theme = getContext().getTheme();
            TypedValue outValue = AuUtils.resolveThemeAttr(theme, android.R.attr.textColorLink);
            int linkTextColor = AuUtils.noColorRes;
            if (outValue != null) {
                linkTextColor = outValue.data;
            }
           // Hands AuUtils the tips string, the link string, the resolved colour and a span whose
           // click runs openSettingsPage.
           AuUtils.setLinkTextFromResColor(getContext(), linkTextView,
                    R.string.initial_settings_auid_tips_alt, R.string.initial_settings_auid_tips_link,
                    linkTextColor, new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openSettingsPage();
                        }
                    });
        }
    }

    /**
     * The host activity is not finished here, so it stays below the new one. The login path is
     * different because it finishes the host.
     */
    void openSettingsPage() {
        startActivity(new Intent(getActivity(), InitialSetting1_4Activity.class));
        // overridePendingTransition must come right after startActivity so the fade applies to
        // that transition.
        getActivity().overridePendingTransition(R.anim.initial_setting_anim_fade_in, R.anim.initial_setting_anim_fade_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auid_login_button:
                logEvent(AnalyticsEvent.ConfirmSettingStatus_AuidLogin);
                // getActivity() is null while the fragment is detached, and in that case the
                // navigation is skipped.
                Activity activity=getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, InitialSettingAuidActivity.class));
                    // Finishing the host takes this step off the task, so going back does not
                    // return to it.
                    activity.finish();
                }
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout params are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_auid_setting,null);
        bindViews(view);
        return view;
    }


    @Override
    public void onResume() {
        Logger.info("onResume");
        // The screen event is logged before super.onResume.
        logEventSimple(AnalyticsScreen.InitSettingAuIdSetting);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



}

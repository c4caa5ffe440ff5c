/*
 * Shows a settings-check screen with two buttons. One launches InitialSettingAuidActivity with a
 * return intent that points back at this screen, and the other closes the host activity. Each
 * resume logs the matching analytics screen.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lanretix.android.auworldservice.InitialSettingAuidActivity;
import com.lanretix.android.auworldservice.MenuCheckSettingsActivity;
import com.lanretix.android.auworldservice.R;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;

public class CheckSettingsFragment extends BaseFragment
        implements
        OnClickListener {

    private View resetAuidButton;

    /**
     * Builds the intent for MenuCheckSettingsActivity with FLAG_ACTIVITY_CLEAR_TOP. If that
     * activity is already in the task, the activities above it are cleared instead of another copy
     * being stacked on top.
     */
    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, MenuCheckSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it passes the log-in operation
     * type and a back intent built by createIntent, so the setup screen has a way back here, then
     * starts it for a result with request code 1.
     */
    private void startAuidSetting(final Activity a) {
        if (null != a) {
            Intent i = new Intent(a, InitialSettingAuidActivity.class);
            i.putExtra("key_login_operation_type", InitialSettingAuidActivity.LOGIN_OPERATION_TYPE_LOGIN_IN);
            i.putExtra("key_back_intent", createIntent(a));
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        Activity a = getActivity();
        // Both buttons share this fragment as their listener, so the view id picks the action, and
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.reset_auid_button:
                startAuidSetting(a);
                break;

            case R.id.close_button:
                a.finish();
                break;

            default:
                break; // No-op
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_menu_check_settings, container, false);

        resetAuidButton = root.findViewById(R.id.reset_auid_button);
        resetAuidButton.setOnClickListener(this);

        root.findViewById(R.id.close_button).setOnClickListener(this);

        return root;
    }



    @Override
    public void onResume() {
        super.onResume();

        logEventSimple(AnalyticsScreen.ConfirmSettingStatus);
    }
}

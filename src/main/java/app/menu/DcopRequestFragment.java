/*
 * Single-button step. Tapping the setting button logs an analytics event, opens the initial
 * setting WebView activity with the current extras and finishes the host activity. The screen view
 * is logged on each resume, after super.onResume.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.InitialSettingWebViewActivity;
import com.lanretix.android.auworldservice.R;

public class DcopRequestFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dcop_setting, container, false);
        v.findViewById(R.id.dco_setting_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dco_setting_button) {
            logEvent(AnalyticsEvent.DcopRequest_Setting);
            Intent intent = new Intent(getActivity(), InitialSettingWebViewActivity.class);
            copyActivityExtras(intent);
            startActivity(intent);
            // Finishing the host keeps this step from reappearing when the user goes back.
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logEventSimple(AnalyticsScreen.DcopRequest);
    }
}

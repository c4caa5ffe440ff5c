/*
 * Data roaming step whose text depends on the host intent's "subscribe_fist_time" extra, which
 * DcoRecheckFragment also sets. When the extra is true, the caption shows HTML text. Otherwise a
 * subcaption and a plain caption are set. The button logs an event, opens the 1_15 initial setting
 * activity with the current extras and finishes the host.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.InitialSetting1_15Activity;
import com.lanretix.android.auworldservice.R;

public class InitialDataRoamingSettingFragment extends BaseFragment implements View.OnClickListener{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_initial_setting_overseas_data_roaming, container, false);

        Activity activity = getActivity();
        // Requires an attached activity. A missing extra reads as false.
        Intent intent = activity.getIntent();
        boolean isSubscribed = intent.getBooleanExtra("subscribe_fist_time", false);
        TextView caption = (TextView) v.findViewById(R.id.caption1);

        if (isSubscribed) {
            caption.setText(Html.fromHtml(getText(R.string.au_app_data_end).toString()));
        } else {
            // The subcaption is changed only in this branch. On the true path it keeps its text
            // from the layout.
            TextView subcaption = (TextView) v.findViewById(R.id.subcaption);
            subcaption.setText(getString(R.string.au_setting_data_roaming));
            caption.setText(getString(R.string.au_app_change_overseas_data_setting));
        }
        v.findViewById(R.id.button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            logEvent(AnalyticsEvent.InitialDataRomingSetting_Setting);
            Intent intent = new Intent(getActivity(), InitialSetting1_15Activity.class);
            copyActivityExtras(intent);
            startActivity(intent);
            getActivity().finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        logEventSimple(AnalyticsScreen.InitialDataRomingSetting);
    }

}

/*
 * Detail setting screen whose only control is a back area. Clicking it finishes the host activity,
 * and each resume logs the screen.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.R;

public class InitialDetailSettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // There is no id check because the back area is the only view using this listener, so
        // every click closes the screen.
        getActivity().finish();
    }

    // 戻るボタンエリア
    private RelativeLayout backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_initial_detail_setting, container, false);
        // The layout must provide this id as a RelativeLayout, or the cast and listener call fail.
        this.backButton = (RelativeLayout) v.findViewById(R.id.detail_setting_back_icon);
        this.backButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        logEventSimple(AnalyticsScreen.InitialDetailSetting);
    }
}

/*
 * Final setup step. Creating the view runs ResetHelper.reset(true) for the host activity. The back
 * button finishes the host, and each resume logs the completion screen.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;
import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.InitialSetting1_9Activity;
import com.lanretix.android.auworldservice.R;

import java.util.Timer;

public class InitialCompleteFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.button_back) {
           getActivity().finish();
        }
    }
    private View finishView;
    private Timer autoCloseTimer=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_complete, container, false);
        // The cast throws ClassCastException unless the fragment is hosted by
        // InitialSetting1_9Activity.
        InitialSetting1_9Activity activity = (InitialSetting1_9Activity) getActivity();
        ResetHelper helper=new ResetHelper(getActivity());
        // This runs on every view creation, so the reset is repeated if the view is recreated.
        helper.reset(true);
        finishView = view.findViewById(R.id.button_back);
        // If the layout has no back button, no click handling is set up.
        if(finishView!=null) {
            finishView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        logEventSimple(AnalyticsScreen.InitialCompleteSetting);
    }
}

/*
 * Shows the explanation step. The title and description come from string resources and are
 * rendered as HTML. Each resume writes a log line and then an analytics screen event.
 */
package app.menu;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;
import app.logging.Logger;

import com.lanretix.android.auworldservice.R;

/**
 * Fragment for the initial setting explanation screen.
 */
public class InitSettingExplainFragment extends BaseFragment {
    /**
     * Each text view is optional and is skipped if missing. toString drops any styling from
     * getText, so formatting comes only from HTML markup inside the string.
     */
    private void bindTexts(View parent){
        TextView textView=(TextView)parent.findViewById(R.id.explain_title);
        if(textView!=null) {
            textView.setText(Html.fromHtml(getText(R.string.initial_setting_explain_for_call_title).toString()));
        }
        textView=(TextView)parent.findViewById(R.id.explain_description);
        if(textView!=null) {
            textView.setText(Html.fromHtml(getText(R.string.initial_setting_explain_for_call_description).toString()));
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so no container layout params are applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_initial_explain,null);
        bindTexts(view);
        return view;
    }

    @Override
    public void onResume() {
        Logger.info("onResume");
        super.onResume();
        logEventSimple(AnalyticsScreen.InitSettingExplain);
    }
}

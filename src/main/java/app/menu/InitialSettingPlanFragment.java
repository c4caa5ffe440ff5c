package app.menu;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;
import app.logging.Logger;

import com.lanretix.android.auworldservice.R;

/**
 * Fragment for the initial setting flow overview.
 */
public class InitialSettingPlanFragment extends BaseFragment {
    private ImageView imageView;

    private final String dialogTag="dialog_tag_confirm_finish";
    private static int cornerRadius =1;

    private void bindViews(View parent){
        TextView textView=(TextView)parent.findViewById(R.id.description);
        if(textView!=null){
            // getText(...).toString() drops existing spans, then fromHtml applies the markup in
            // the string.
            textView.setText(Html.fromHtml(getText(R.string.initial_setting_plan_description).toString()));
        }
        imageView=(ImageView)parent.findViewById(R.id.plan_img);
    }

    /**
     * Loads the plan image into plan_img. This is skipped when the layout has no plan_img. It runs
     * on every resume, so the image is loaded again each time.
     */
    private void loadPlanImage(){
        if(imageView==null){
            return;
        }
        //InitialSettingPlanImage
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.as_landscape_img_flow, null);
        setDrawableWithCorner(d);
    }

    private void setDrawableWithCorner(Drawable d){
        // Only an animated image receives cornerRadius, the number of times it plays (once, not
        // in a loop). Others are passed on unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && d instanceof AnimatedImageDrawable){
            ((AnimatedImageDrawable)d).setRepeatCount(cornerRadius - 1);
            ((AnimatedImageDrawable)d).start();
        }
        imageView.setImageDrawable(d);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the hosting container.
        View view = inflater.inflate(R.layout.fragment_initial_plan,null);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        Logger.info("onResume");
        logEventSimple(AnalyticsScreen.InitSettingPlan);
        super.onResume();
        loadPlanImage();
    }
}

/*
 * Plan overview step with a description rendered from an HTML string resource and a flow image
 * loaded with Glide. The image view is bound in onCreateView, but the image is loaded on each
 * resume. Loading goes through a custom target that sets an animated GIF's loop count to loopCount
 * before showing it. A resume writes a log line and an analytics screen event before
 * super.onResume.
 */
package app.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.analytics.AnalyticsScreen;
import app.logging.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.lanretix.android.auworldservice.R;

/**
 * Fragment for the initial setting flow overview.
 */
public class InitialSettingPlanFragment extends BaseFragment {
    /**
     * This stays null when the layout lacks plan_img, and loadPlanImage then does nothing.
     */
    private ImageView imageView;

    private final String dialogTag="dialog_tag_confirm_finish";
    /**
     * The field is static, so every instance of this fragment uses the same loop count.
     */
    private static int loopCount =1;

    private void bindViews(View parent){
        TextView textView=(TextView)parent.findViewById(R.id.description);
        if(textView!=null){
            textView.setText(Html.fromHtml(getText(R.string.initial_setting_plan_description).toString()));
        }
        imageView=(ImageView)parent.findViewById(R.id.plan_img);
    }

    private void loadPlanImage(){
        if(imageView==null){
            return;
        }
        //InitialSettingPlanImage
        DrawableImageViewTarget target=new DrawableImageViewTarget(imageView){
            @Override
            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                setDrawableWithLoopCount(resource, transition);
            }

            public void setDrawableWithLoopCount(Drawable d,Transition<? super Drawable> tran){
                // Only an animated image receives loopCount (it plays once). Others are passed on
                // unchanged.
                if(d instanceof GifDrawable){
                    ((GifDrawable)d).setLoopCount(loopCount);
                }
                // The base implementation sets the drawable on imageView and applies the
                // transition.
                super.onResourceReady(d,tran);
            }
        };
        // Glide.with(this) ties the request to this fragment's lifecycle, so Glide clears it when
        // the fragment is destroyed.
        Glide.with(this).load(R.drawable.as_landscape_img_flow).into(target);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_plan,null);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        Logger.info("onResume");
        logEventSimple(AnalyticsScreen.InitSettingPlan);
        super.onResume();
        // The image is reloaded on every resume, so the animation plays again after returning to
        // the screen.
        loadPlanImage();
    }
}

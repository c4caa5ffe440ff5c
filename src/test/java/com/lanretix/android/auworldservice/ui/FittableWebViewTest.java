package com.lanretix.android.auworldservice.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FittableWebViewTest {

    /**
     * Shown in a window without a scroll view it measures as a WebView does; in a scroll view
     * with no coordinator layout above, it takes the scroll view's size.
     */
    @Test
    public void measuresInAWindowWithoutTheScrollViewOrTheCoordinatorLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FittableWebView plain = new FittableWebView(activity, null);
        activity.setContentView(plain);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.findViewById(android.R.id.content).getWidth(), plain.getMeasuredWidth());

        NestedScrollView scroll = new NestedScrollView(activity);
        FittableWebView inScroll = new FittableWebView(activity, null);
        scroll.addView(inScroll);
        activity.setContentView(scroll);
        ShadowLooper.idleMainLooper();
        inScroll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(scroll.getWidth(), inScroll.getMeasuredWidth());
        assertEquals(scroll.getHeight(), inScroll.getMeasuredHeight());
    }
}

/*
 * Overrides measurement so the WebView fills its nearest NestedScrollView ancestor instead of
 * sizing to its content. It takes that ancestor's current width and height, minus the height of a
 * toolbar view found under an enclosing CoordinatorLayout if there is one. The sizes come from the
 * ancestor's last layout, not from the incoming measure specs. Without such an ancestor it
 * measures normally.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.lanretix.android.auworldservice.R;

public class FittableWebView extends WebView {
    public FittableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // nearest NestedScrollView
        ViewGroup parent = (ViewGroup) getParent();
        while (parent != null && !(parent instanceof NestedScrollView)) {
            // The window's root has no ViewGroup parent; the climb ends there.
            parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
        }

        if (parent != null) {
            // subtract toolbar height if exists
            ViewGroup scrolledLayout = (ViewGroup) parent.getParent();
            while (scrolledLayout != null && !(scrolledLayout instanceof CoordinatorLayout)) {
                scrolledLayout = scrolledLayout.getParent() instanceof ViewGroup ? (ViewGroup) scrolledLayout.getParent() : null;
            }
            if (scrolledLayout != null) {
                View toolbar = scrolledLayout.findViewById(R.id.toolbar);
                if (toolbar != null) {
                    // For example, a 1080×1920 scroll view under a coordinator whose toolbar is
                    // 168 px tall gives a measured size of 1080×1752.
                    setMeasuredDimension(parent.getWidth(), parent.getHeight() - toolbar.getHeight());
                    return;
                }
            }

            setMeasuredDimension(parent.getWidth(), parent.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

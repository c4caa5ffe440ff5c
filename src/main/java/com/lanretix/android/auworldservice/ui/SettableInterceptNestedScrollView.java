/*
 * NestedScrollView whose touch interception can be switched off. Interception stays disabled until
 * setInterceptTouchEvent(true) is called, so until then touches reach the child views.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class SettableInterceptNestedScrollView extends NestedScrollView {

    public SettableInterceptNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean interceptTouch;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Super runs on every event so its gesture tracking stays current, even when its answer is
        // discarded.
        final boolean handled = super.onInterceptTouchEvent(ev);
        if (!interceptTouch) {
            return interceptTouch;
        }
        return handled;
    }

    public void setInterceptTouchEvent(boolean isIntercept) {
        interceptTouch = isIntercept;
    }
}

/*
 * A FrameLayout that caps its measured width at a maximum read from XML, passing a capped spec
 * with the parent's mode unchanged to the normal FrameLayout measurement.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tutorial.layout.ResourceIdTable;

/**
 * Represents a {@link FrameLayout} restricted with width.
 */
public class MaxSizeFrameLayout extends FrameLayout {
    /**
     * -1 means no cap, and onMeasure ignores any value that is not positive.
     */
    private int maxWidth = -1;

    public MaxSizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIdTable.maxSizeFrameLayoutAttrs, defStyleAttr, 0);
        if (a.hasValue(0)) {
            maxWidth = a.getDimensionPixelSize(0, maxWidth);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For example, with a 600 px cap under an exact 1080 px spec, children are measured
        // against 600 px; under a 480 px spec nothing changes.
        if ((maxWidth > 0) && (maxWidth < widthSize)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

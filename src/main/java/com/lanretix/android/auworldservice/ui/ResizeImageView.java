/*
 * An ImageView that sizes itself from a resize mode read from XML: "width" or "height", compared
 * case-insensitively. The drawable fills the given dimension, and the other dimension is scaled by
 * the same factor. That factor is stored for getScale and scaleDimension, and it only reflects the
 * current drawable after a measure pass in one of those modes. Any other mode, or no drawable,
 * falls back to normal ImageView measurement.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tutorial.layout.ResourceIdTable;

public class ResizeImageView extends ImageView {
    /** スケーリング方式 */
    private String resizeMode;
    /** スケールファクター */
    private float scale;

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIdTable.resizeImageViewAttrs);
        resizeMode = a.getString(0);
        a.recycle();
    }

    public int scaleDimension(int dimension) {
        // Rounds up. For example, a 1080 px wide view with a 360×200 drawable gives a scale of 3.0
        // and a height of 600; at a scale of 2.5, 201 becomes 503, from 502.5 rounded up.
        return (int)(Math.ceil(dimension * scale));
    }
    
    public float getScale() {
        return scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // 幅指定
            if ("width".equalsIgnoreCase(resizeMode)) {
                int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                scale = (float)viewWidth / (float)drawable.getIntrinsicWidth();
                setMeasuredDimension(viewWidth, scaleDimension(drawable.getIntrinsicHeight()));
                return;
            }
            // 高さ指定
            if ("height".equalsIgnoreCase(resizeMode)) {
                int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                scale = (float)viewHeight / (float)drawable.getIntrinsicHeight();
                setMeasuredDimension(scaleDimension(drawable.getIntrinsicWidth()), viewHeight);
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Keeps the text size declared in XML as a baseline. After every layout it shrinks the text from
 * that baseline one pixel at a time until both the text's width and its line height fit the view,
 * with 4 px as the floor. Starting from the baseline each time lets the text grow back when the
 * view becomes larger.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    private float baseTextSize;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textSize});
        // Falls back to 4 px when the XML gives no textSize attribute.
        baseTextSize = a.getDimensionPixelSize(0, 4);
        a.recycle();
    }

    private void fitText() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float textSize = baseTextSize;

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        // Height is the font's top extent above the baseline plus its descent below it; absolute
        // values are taken because top is negative.
        float fontHeight = Math.abs(textMetrics.top) + Math.abs(textMetrics.descent);
        float fontWidth = textPaint.measureText(getText().toString());

        while ((viewHeight < fontHeight) || (viewWidth < fontWidth)) {
            if (textSize <= 4) {
                textSize = 4;
                break;
            }

            --textSize;
            textPaint.setTextSize(textSize);
            textMetrics = textPaint.getFontMetrics();
            fontHeight = Math.abs(textMetrics.top) + Math.abs(textMetrics.descent);
            fontWidth = textPaint.measureText(getText().toString());
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        fitText();
    }
}

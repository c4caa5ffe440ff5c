/*
 * Shrinks the pixel text size one pixel at a time until the hint string, measured with a fresh
 * Paint at that size, fits within the view's current width, then applies the result.
 * shrinkTextToFit has to be called after layout, because a zero width makes it return without
 * changing anything.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class AutosizingEditText extends EditText {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public AutosizingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * ヒントの幅がテキストボックス幅を超えないようテキストサイズを調整する。
	 */
	public void shrinkTextToFit() {
		// 幅
		final int width = getWidth();

		// テキストサイズ（px）
		float textSize = getTextSize();
		final float density = this.getResources().getDisplayMetrics().density;
		final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// フォントサイズ最小値
		final float TEXT_SIZE_MIN = 10;

		// ヒントの幅
		final Paint paint = new Paint();
		paint.setTextSize(textSize);
		float hintWidth = paint.measureText(getHint().toString());
		
		// ヒント幅がテキストボックス幅を超える間
		while(width < hintWidth) {
			
			// テキストボックス幅がゼロの場合は調整しない
			if (width == 0) {
				return;
			}
			
			// The floor is 10 px. For example, starting at 14 px with a hint that is still too
			// wide at 11 px, the loop steps 13, 12, 11, 10, then stops at 10 px even if the hint
			// still overflows.
			if (TEXT_SIZE_MIN >= textSize) {
				textSize = TEXT_SIZE_MIN;
				break;
			}
			// テキストサイズを１ダウンする
			textSize -= 1;
			paint.setTextSize(textSize);
			hintWidth = paint.measureText(getHint().toString());
		}

		// テキストサイズをセット
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}

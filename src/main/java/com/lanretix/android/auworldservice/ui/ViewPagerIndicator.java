/*
 * Row of non-clickable radio buttons that marks the current page of a pager. setPageCount rebuilds
 * one button per page, and setCurrentPosition clamps the position to the page range and checks the
 * matching button; the RadioGroup keeps only one button checked. The stored position outlives
 * rebuilds, so it is reapplied, and clamped again, whenever the count changes.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanretix.android.auworldservice.R;

public class ViewPagerIndicator extends RadioGroup {

    /**
     * ページ数
     */
    private int pageCount = 1;

    /**
     * 現在のページ位置（0スタート）
     */
    private int currentPosition = 0;

    /**
     * コンストラクタ
     * XMLによるインフレーション時に呼び出されます。
     */
    public ViewPagerIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * インフレーション完了後に呼び出される。
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // indicator の状態を更新する。
        rebuildIndicators();
    }

    /**
     * ページ数を設定する。
     *
     * @param pageCount ページ数
     */
    public void setPageCount(final int pageCount) {

        // Zero is accepted and leaves the group with no buttons.
        if (pageCount < 0) {
            // 予防的な動作として、指定範囲外は全て無視する
            return;
        }

        this.pageCount = pageCount;

        // indicator の状態を更新する。
        rebuildIndicators();
    }

    /**
     * 現在のページを設定する
     */
    public void setCurrentPosition(final int position) {
        // 最大値を制約する
        int tempPosition = (position >= this.pageCount) ? (this.pageCount - 1) : position;
        // 最低値を制約する
        tempPosition = (tempPosition < 0) ? (this.pageCount > 0) ? 0 : -1 : tempPosition;

        this.currentPosition = tempPosition;

        // Example with 3 pages: 5 clamps to 2 and -4 to 0. With 0 pages any position becomes -1,
        // this test fails and nothing is checked.
        if (this.currentPosition >= 0 && this.currentPosition < this.pageCount &&
                getChildCount() > this.currentPosition) {
            RadioButton button = (RadioButton) getChildAt(this.currentPosition);
            button.setChecked(true);
        }
    }

    /**
     * インジケータの状態を構築する。
     * （ページ数に変更があったとき・初期化時に呼び出される）
     */
    private void rebuildIndicators() {
        // 横並びにする
        setOrientation(HORIZONTAL);

        // 状態をリセットする
        removeAllViews();

        for (int i = 0; i < this.pageCount; i++) {
            // 新規追加
            RadioButton button = new RadioButton(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                // 2つ目以降は左側に間隔を空ける
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.mapview_activity_viewPager_indicator_margin_start);
            }
            // フォーカス不可にする
            button.setFocusable(false);
            // Not clickable, so only setCurrentPosition can change the checked page.
            button.setClickable(false);
            // インジケータのドロワを設定する
            button.setButtonDrawable(R.drawable.shape_radiobutton_image_bg);
            // indicator を追加する
            addView(button, params);
        }

        // Re-checks the stored position on the new buttons. If the count drops from 5 to 2 with
        // position 4, it becomes 1; a -1 left over from zero pages becomes 0 once pages exist.
        setCurrentPosition(this.currentPosition);
    }
}

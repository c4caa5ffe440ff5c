/*
 * A RelativeLayout whose title TextView comes from its inflated children and is looked up once
 * inflation finishes. setText is ignored before that point, or when no child has the menuTitle id.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;

public class MenuItemView extends RelativeLayout {
    private TextView titleView = null;

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        titleView = (TextView)findViewById(R.id.menuTitle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}

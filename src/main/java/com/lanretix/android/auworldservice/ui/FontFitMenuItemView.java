/*
 * A RelativeLayout that inflates its own menu-item layout into itself in the constructor, then
 * applies any title given in XML attributes to the inflated title view.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;

import tutorial.layout.ResourceIdTable;

public class FontFitMenuItemView extends RelativeLayout {
    private ImageView iconView = null;
    private TextView titleView = null;

    public FontFitMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupViews must run before readAttributes, because readAttributes calls setText, which
        // ignores the text while titleView is still null.
        setupViews(context);
        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIdTable.fontFitMenuItemViewAttrs, defStyleAttr, 0);
        // Only an explicit attribute at index 0 of fontFitMenuItemViewAttrs replaces the title
        // text that the inflated layout provides.
        if (a.hasValue(0)) {
            setText(a.getString(0));
        }
        a.recycle();
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.font_fit_menu_item_view, this, true);
        iconView = (ImageView)findViewById(R.id.menuIcon);
        titleView = (TextView)findViewById(R.id.menuTitle);
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}

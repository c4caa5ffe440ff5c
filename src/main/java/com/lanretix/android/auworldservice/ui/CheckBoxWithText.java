/*
 * A FrameLayout whose inflated children supply a title TextView and a CheckBox. The optional title
 * read from XML attributes in the constructor is applied when onFinishInflate binds those
 * children. A click on the whole layout toggles the inner CheckBox, which is made non-focusable
 * and non-clickable so that it does not take the touch itself. The checked state lives only in
 * that CheckBox, so isChecked, setChecked and toggle have no effect until inflation has finished
 * and a child with the checkbox id exists.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanretix.android.auworldservice.R;

import tutorial.layout.ResourceIdTable;

/**
 * Represents checkbox with optional text.
 * Checkbox-alike behavior (including {@link #setChecked(boolean)} method) is implemented.
 */
public class CheckBoxWithText extends FrameLayout implements Checkable {
    /**
     * Holds the XML-supplied title until bindViews copies it into the title view; null means the
     * attribute was not set, and the layout's own text is kept.
     */
    private String text = null;
    private TextView titleView;
    private CheckBox checkBox;

    public CheckBoxWithText (Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIdTable.checkBoxWithTextAttrs, defStyleAttr, 0);
        // Index 0 is the first attribute in the checkBoxWithTextAttrs table.
        if (a.hasValue(0)) {
            text = a.getString(0);
        }
        a.recycle();
    }

    private void bindViews () {
        titleView = (TextView)findViewById(R.id.title_view);
        if (text != null) {
            titleView.setText(text);
        }
        
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public boolean isChecked() {
        CompoundButton button = checkBox;
        if (button != null) {
            return button.isChecked();
        }
        // Reports unchecked when no checkbox child was found.
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void toggle() {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

}

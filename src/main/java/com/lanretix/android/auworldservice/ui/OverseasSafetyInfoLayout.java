/*
 * Shows a list of danger levels as four equally weighted image slots, or a centered message when
 * the list is null or empty. Each call to setDangerLevels first clears the existing children, so
 * it can be called again with new data.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

import java.util.ArrayList;

/**
 * Represents a view with overseas safety info levels.
 */
public class OverseasSafetyInfoLayout extends LinearLayout {

    /**
     * Constructor
     *
     * @param context コンテキスト
     * @param attrs レイアウト属性
     */
    public OverseasSafetyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDangerLevels(ArrayList<Integer> levels) {
        // Removes children left by an earlier call; the addView calls that follow request the new
        // layout.
        removeAllViewsInLayout();
        if ((levels == null) || (levels.size() <= 0)) {
            // display a message when no levels are given
            setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);

            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            // The string resource is parsed as HTML, so any markup in it is shown as styled text.
            textView.setText(Html.fromHtml(getResources().getString(R.string.overseas_safety_info_review_message)));
            LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(tvp);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack5));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.typo4));
            addView(textView);
            return;
        }

        final int levelCount = levels.size();
        // Four slots are added on every call with levels. With levels [2, 3], slots 0 and 1 show
        // the level 2 and level 3 icons, and slots 2 and 3 stay empty but still take space. Any
        // entries after the fourth are ignored.
        for (int i = 0; i < 4; ++i) {
            ImageView iconView = new ImageView(getContext());
            // TableLayout.LayoutParams is a subclass of LinearLayout.LayoutParams, so the weight
            // of 1.0 splits the space equally among the four slots.
            TableLayout.LayoutParams iconParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            iconView.setLayoutParams(iconParams);

            if (i < levelCount) {
                Integer level = levels.get(i);

                iconView.setAdjustViewBounds(true);
                // A value outside 1 to 4 leaves the slot without an image, and a null entry throws
                // when equals is called on it.
                if (level.equals(1)) {
                    iconView.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.overseas_safety_info_alert_level_1));
                } else if (level.equals(2)) {
                    iconView.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.overseas_safety_info_alert_level_2));
                } else if (level.equals(3)) {
                    iconView.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.overseas_safety_info_alert_level_3));
                } else if (level.equals(4)) {
                    iconView.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.overseas_safety_info_alert_level_4));
                }
            }

            addView(iconView);
        }
    }
}

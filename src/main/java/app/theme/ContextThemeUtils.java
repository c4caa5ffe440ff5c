/*
 * Wraps a context in the theme overlay named by materialThemeOverlay, found in the view attributes
 * or the default style, and then layers the view's own theme attribute on top. The original
 * context is returned when no overlay is set, or when the context is already a ContextThemeWrapper
 * with the same theme id.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ContextThemeUtils {
    private static final int[] THEME_ATTRS = new int[] { android.R.attr.theme, R.attr.theme };
    private static final int[] STYLE_ATTRS = new int[] { R.attr.materialThemeOverlay };

    private static int readThemeResId(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // android:theme wins, and app:theme is used only when the platform attribute is absent.
        int themeResId = ta.getResourceId(0, 0);
        int appThemeResId = ta.getResourceId(1, 0);
        ta.recycle();
        return themeResId == 0 ? appThemeResId : themeResId;
    }

    private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int styleResId = ta.getResourceId(0, 0);
        ta.recycle();
        return styleResId;
    }

    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleResId = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
        // Skipping the wrap when the ids match avoids wrapping the same overlay twice.
        boolean stylesEquivalent = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == styleResId;
        if (styleResId != 0 && !stylesEquivalent) {
            Context wrapped = new ContextThemeWrapper(context, styleResId);
            // the theme attribute is read from the original context
            final int themeResId = readThemeResId(context, attrs);
            if (themeResId != 0) {
                // force=true lets the theme attribute override values the overlay already set; for
                // example, overlay X with theme Y applies X and then Y.
                wrapped.getTheme().applyStyle(themeResId, true);
            }
            return wrapped;
        }
        return context;
    }
}

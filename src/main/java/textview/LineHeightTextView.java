package textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import j0.j_2;

import x0.b_2;
import x0.c_2;

/**
 * TextView that takes its line height from a text appearance style unless its own attributes set
 * one.
 */
public class LineHeightTextView extends AppCompatTextView {

	public LineHeightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public LineHeightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(D0.a_2.c(context, attrs, defStyle, 0), attrs, defStyle);
		applyStyleAttributes(attrs, defStyle, 0);
	}

	private void applyLineHeight(Resources.Theme theme, @StyleRes int resId) {

		final TypedArray attributes = theme
				.obtainStyledAttributes(resId, j_2.C3);

		final int lineHeight = resolveResourceId(getContext(), attributes, j_2.E3, j_2.F3);

		attributes.recycle();

		// A negative value means the style gave no line height, so the current one is kept.
		if (lineHeight >= 0) {
			setLineHeight(lineHeight);
		}
	}

	private static boolean shouldApplyLineHeight(@NonNull Context context) {
		return b_2.b(context, j0.a_2.R, true);
	}

	private static @StyleRes int getLineHeightResId(@NonNull Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray attributes = theme.obtainStyledAttributes(attrs, j_2.G3, defStyleAttr, defStyleRes);
		final int lineHeightResId = attributes.getResourceId(j_2.H3, -1);
		attributes.recycle();
		return lineHeightResId;
	}

	private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final Context context = getContext();

		// Customized XML layout config should override android:lineHeight styles
		if (shouldApplyLineHeight(context)) {
			final Resources.Theme theme = context.getTheme();

			// A line height in the view's attributes wins. The referenced text appearance is only
			// consulted when none is present.
			if (!hasLineHeightInAttributes(context, theme, attrs, defStyleAttr, defStyleRes)) {
				final int lineHeightResId = getLineHeightResId(theme, attrs, defStyleAttr, defStyleRes);
				// -1 means no text appearance resource was referenced.
				if (lineHeightResId != -1) {
					applyLineHeight(theme, lineHeightResId);
				}
			}
		}
	}

	/**
	 * Tries the given attributes in order and stops at the first non-negative value. Returns -1
	 * when none gives one or the list is empty.
	 */
	private static int resolveResourceId(@NonNull Context context, @NonNull TypedArray attributes, int... sizeFacetIds) {
		int result = -1;
		// Search the given size attributes
		for (int i = 0; (i < sizeFacetIds.length && result < 0); i++) {
			result = c_2.c(context, attributes,
					sizeFacetIds[i], -1);
		}
		return result;
	}

	private static boolean hasLineHeightInAttributes(@NonNull Context context, @NonNull Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray attributes = theme.obtainStyledAttributes(attrs, j_2.G3, defStyleAttr, defStyleRes);

		final int lineHeightResId = resolveResourceId(context, attributes, j_2.I3, j_2.J3);

		attributes.recycle();
		return lineHeightResId != -1;
	}

	@Override
	public void setTextAppearance(Context context, @StyleRes int resId) {
		super.setTextAppearance(context, resId);

		// Unlike the constructor path, this skips the check of the view's own attributes, so a
		// later setTextAppearance replaces a line height set in the layout.
		if (shouldApplyLineHeight(context)) {
			applyLineHeight(context.getTheme(), resId);
		}
	}
}

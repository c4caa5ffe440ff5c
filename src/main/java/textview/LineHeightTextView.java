/*
 * A TextView that applies the line height defined in its text appearance, which the base TextView
 * does not take from there. At construction, it looks for a line height set directly in the view's
 * attributes or style. Only when none is found and the theme flag allows it does it read the text
 * appearance's line height and apply it. setTextAppearance repeats the text-appearance step each
 * time the appearance changes at runtime.
 */
package textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import app.theme.ContextThemeUtils;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

public class LineHeightTextView extends AppCompatTextView {

	public LineHeightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public LineHeightTextView(Context context, AttributeSet attrs, int defStyle) {
		// The context is wrapped by ContextThemeUtils before being passed to the superclass. Its
		// theme is what getContext() returns in later attribute lookups.
		super(ContextThemeUtils.wrapWithTheme(context, attrs, defStyle, 0), attrs, defStyle);
		applyStyleAttributes(attrs, defStyle, 0);
	}

	private void applyLineHeight(Resources.Theme theme, @StyleRes int resId) {

		final TypedArray attributes = theme
				.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);

		// Tries android:lineHeight first and the app lineHeight second, as pixels, and gives -1
		// when neither is set.
		final int lineHeight = resolveDimension(getContext(), attributes, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);

		attributes.recycle();

		// A negative value means the appearance sets no line height, and the current one is kept.
		if (lineHeight >= 0) {
			setLineHeight(lineHeight);
		}
	}

	private static boolean shouldApplyLineHeight(@NonNull Context context) {
		// Defaults to true when the theme does not define the flag.
		return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
	}

	private static @StyleRes int getTextAppearanceResId(@NonNull Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
		// Gives -1 when no textAppearance is set, which the caller treats as "nothing to apply".
		final int textAppearanceResId = attributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
		attributes.recycle();
		return textAppearanceResId;
	}

	private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final Context context = getContext();

		// Customized XML layout config should override android:lineHeight styles
		if (shouldApplyLineHeight(context)) {
			final Resources.Theme theme = context.getTheme();

			// A line height given in the layout or style takes precedence, so the text appearance
			// is not consulted in that case.
			if (!hasLineHeightInAttributes(context, theme, attrs, defStyleAttr, defStyleRes)) {
				final int textAppearanceResId = getTextAppearanceResId(theme, attrs, defStyleAttr, defStyleRes);
				if (textAppearanceResId != -1) {
					applyLineHeight(theme, textAppearanceResId);
				}
			}
		}
	}

	private static int resolveDimension(@NonNull Context context, @NonNull TypedArray attributes, int... sizeFacetIds) {
		// Tries each attribute ID in order and stops at the first non-negative size. For example,
		// with only the second attribute set to 4dp at density 2, the first gives -1 and the
		// result is 8.
		int result = -1;
		// Search the given size attributes
		for (int i = 0; (i < sizeFacetIds.length && result < 0); i++) {
			result = MaterialResources.getDimensionPixelSize(context, attributes,
					sizeFacetIds[i], -1);
		}
		return result;
	}

	private static boolean hasLineHeightInAttributes(@NonNull Context context, @NonNull Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

		final int lineHeight = resolveDimension(context, attributes, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);

		attributes.recycle();
		// True when either line-height attribute resolves to a size.
		return lineHeight != -1;
	}

	@Override
	public void setTextAppearance(Context context, @StyleRes int resId) {
		super.setTextAppearance(context, resId);

		// Applies the new appearance's line height after super has applied the rest of it.
		if (shouldApplyLineHeight(context)) {
			applyLineHeight(context.getTheme(), resId);
		}
	}
}

package tutorial.layout;

import com.lanretix.android.auworldservice.R;

/**
 * The attribute sets the custom views read with obtainStyledAttributes; each holds one attribute,
 * read at index 0.
 */
public interface ResourceIdTable {
    /** resizeMode: "width" or "height". */
    int[] resizeImageViewAttrs = R.styleable.ResizeImageView;

    /** maxWidth: a dimension. */
    int[] maxSizeFrameLayoutAttrs = R.styleable.MaxSizeFrameLayout;

    /** text: a string. */
    int[] checkBoxWithTextAttrs = R.styleable.CheckBoxWithText;

    /** text: a string. */
    int[] fontFitMenuItemViewAttrs = R.styleable.FontFitMenuItemView;
}

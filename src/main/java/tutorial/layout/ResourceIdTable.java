package tutorial.layout;

import com.lanretix.android.auworldservice.R;

/**
 * Attribute sets that custom views read with obtainStyledAttributes; each is the view's
 * declare-styleable in res/values, so index 0 is its first attribute.
 */
public final class ResourceIdTable {

    /** CheckBoxWithText: 0 = checkBoxText. */
    public static final int[] checkBoxWithTextAttrs = R.styleable.CheckBoxWithText;

    private ResourceIdTable() {
    }
}

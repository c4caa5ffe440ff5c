/*
 * Draws an optional foreground drawable over a vertical or horizontal linear layout, after the
 * layout's own content. Inflation reads the gravity, the drawable and the inside-padding flag from
 * XML. Size changes, layout changes and setForeground set the shared foregroundBoundsChanged flag.
 * draw() then recomputes the drawable's bounds once and clears the flag. The remaining overrides
 * keep the drawable's state, hotspot, animation jumps and invalidation tied to this view, so it
 * behaves like a platform foreground.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * A {@link LinearLayoutCompat} which additionally supports setting a
 * {@link #setForeground(Drawable) foreground drawable}.
 */
public abstract class ForegroundLinearLayout extends LinearLayoutCompat {
  /**
   * The current foreground. When non-null, this view is registered as its callback.
   */
  private Drawable foreground;
  /**
   * Scratch rectangles reused by draw() so that recomputing bounds allocates nothing. selfBounds
   * is the container and overlayBounds is the result placed in it.
   */
  private final Rect selfBounds = new Rect();
  private final Rect overlayBounds = new Rect();
  private int foregroundGravity = Gravity.FILL;
  /**
   * When true, the foreground covers the whole view including padding. When false, it covers only
   * the area inside the padding.
   */
  protected boolean foregroundInPadding = true;

  /**
   * Dirty flag: bounds are recomputed in draw() only while this is true, so unchanged frames skip
   * the Gravity math.
   */
  boolean foregroundBoundsChanged = false;

  public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray attributes =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            R.styleable.ForegroundLinearLayout,
            defStyleAttr,
            0 /* defStyleRes */);
    // Falls back to the field's initial Gravity.FILL when the attribute is absent.
    foregroundGravity =
        attributes.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

    final Drawable foreground = attributes.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
    if (foreground != null) {
      // Goes through setForeground so the callback, state and willNotDraw setup are the same as a
      // runtime call.
      setForeground(foreground);
    }
    foregroundInPadding = attributes.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding,
        true);
    // The TypedArray must be recycled after all reads, so every attribute read comes before this
    // call.
    attributes.recycle();
  }

  @Override
  public void draw(Canvas canvas) {
    // Children and background are drawn first, so the foreground ends up on top of them.
    super.draw(canvas);
    if (foreground != null) {
      final Drawable foreground = this.foreground;
      if (foregroundBoundsChanged) {
        foregroundBoundsChanged = false;
        final Rect selfBounds = this.selfBounds;
        final Rect overlayBounds = this.overlayBounds;

        // Width and height come from the layout position, so they are local to the view. Example:
        // left 40 and right 240 give w = 200.
        final int w = getRight() - getLeft();
        final int h = getBottom() - getTop();

        if (foregroundInPadding) {
          selfBounds.set(0, 0, w, h);
        } else {
          // Example: a 200x100 view with padding 10 on every side gives a container of
          // (10,10,190,90).
          selfBounds.set(
              getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }

        // Places a box of the drawable's intrinsic size inside selfBounds according to the
        // gravity. With FILL the result is the whole container, whatever the intrinsic size.
        Gravity.apply(
            foregroundGravity,
            foreground.getIntrinsicWidth(),
            foreground.getIntrinsicHeight(),
            selfBounds,
            overlayBounds);
        foreground.setBounds(overlayBounds);
      }
      foreground.draw(canvas);
    }
  }

  @Override
  public void drawableHotspotChanged(float x, float y) {
    super.drawableHotspotChanged(x, y);
    if (foreground != null) {
      // Forwards the touch point so a ripple-like foreground starts from where the user touched.
      foreground.setHotspot(x, y);
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (foreground != null && foreground.isStateful()) {
      // Pushes pressed, focused and similar states into the foreground so it redraws for them.
      foreground.setState(getDrawableState());
    }
  }

  @Nullable
  @Override
  public Drawable getForeground() {
    return foreground;
  }

  @Override
  public int getForegroundGravity() {
    return foregroundGravity;
  }

  @Override
  public void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
    if (foreground != null) {
      // Skips any running state-change animation on the foreground, matching what the superclass
      // does for the background.
      foreground.jumpToCurrentState();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // OR-ing keeps a flag already set by onSizeChanged or setForeground. A layout pass that
    // reports no change cannot clear it.
    foregroundBoundsChanged |= changed;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    foregroundBoundsChanged = true;
  }

  @Override
  public void setForeground(@Nullable Drawable drawable) {
    if (foreground != drawable) {
      if (foreground != null) {
        // Detaches the old drawable so that its invalidations and scheduled frames no longer reach
        // this view.
        foreground.setCallback(null);
        unscheduleDrawable(foreground);
      }

      foreground = drawable;
      foregroundBoundsChanged = true;

      if (drawable != null) {
        // A layout with nothing else to draw may skip draw() entirely; clearing willNotDraw makes
        // sure the foreground is painted.
        setWillNotDraw(false);
        drawable.setCallback(this);
        if (drawable.isStateful()) {
          // Syncs the new drawable with the view's current state immediately, before the next
          // state change.
          drawable.setState(getDrawableState());
        }
        if (foregroundGravity == Gravity.FILL) {
          Rect padding = new Rect();
          drawable.getPadding(padding);
        }
      } else {
        // With no foreground and no other drawing need, the view can skip draw() again.
        setWillNotDraw(true);
      }
      requestLayout();
      invalidate();
    }
  }

  @Override
  public void setForegroundGravity(int foregroundGravity) {
    if (this.foregroundGravity != foregroundGravity) {
      // A gravity without horizontal bits gets START. Example: CENTER_VERTICAL alone becomes
      // CENTER_VERTICAL|START, and TOP is then not added because vertical bits are present.
      if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
        foregroundGravity |= Gravity.START;
      }

      if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
        foregroundGravity |= Gravity.TOP;
      }

      this.foregroundGravity = foregroundGravity;

      if (this.foregroundGravity == Gravity.FILL && foreground != null) {
        Rect padding = new Rect();
        foreground.getPadding(padding);
      }

      requestLayout();
    }
  }

  @Override
  protected boolean verifyDrawable(Drawable who) {
    // Required because this view is the drawable's callback: invalidations and scheduled animation
    // frames from the foreground are accepted only if this returns true for it.
    return super.verifyDrawable(who) || (who == foreground);
  }
}

/*
 * Measures text and keeps a TextPaint configured from a TextAppearance, caching the measured width
 * and height until they are marked dirty. setTextAppearance applies the appearance to the paint,
 * marks the cache dirty and tells the delegate. When a font arrives later, the font callback marks
 * the cache dirty and notifies the delegate again. The delegate is held weakly, so every
 * notification first checks that it still exists.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Helper class for measuring and drawing text styled by a TextAppearance.
 */
public class TextDrawableHelper {
  @NonNull
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private TextAppearance textAppearance;
  @NonNull
  private final TextAppearanceFontCallback fontCallback =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface tf, boolean fontResolvedSynchronously) {
          // A font resolved synchronously is already in the paint when setTextAppearance marks the
          // cache dirty and notifies the delegate itself, so nothing is repeated here.
          if (fontResolvedSynchronously) {
            return;
          }
          textWidthDirty = true;
          TextDrawableHelper.TextDrawableDelegate callback = delegate.get();
          if (callback != null) {
            // The delegate is told the size changed so it can remeasure and relayout with the new
            // typeface.
            callback.onTextSizeChange();
          }
        }

        @Override
        public void onFontRetrievalFailed(int fontResolveFail) {
          // Even on failure the paint may have fallen back to another typeface, so the cached
          // width is invalidated as well.
          textWidthDirty = true;
          TextDrawableHelper.TextDrawableDelegate callback = delegate.get();
          if (callback != null) {
            callback.onTextSizeChange();
          }
        }
  };
  /**
   * Starts dirty so the first getTextWidth call measures.
   */
  private boolean textWidthDirty = true;
  private float textWidth;
  private float textHeight;

  @NonNull
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  public TextDrawableHelper(@Nullable TextDrawableDelegate delegate) {
    setDelegate(delegate);
  }

  private float calculateTextHeight(@Nullable String text) {
    if (text == null) {
      return 0;
    }
    // Height is the font's ascent above the baseline and does not depend on the characters. Only a
    // null text yields 0.
    return Math.abs(textPaint.getFontMetrics().ascent);
  }

  private float calculateTextWidth(@Nullable CharSequence text) {
    if (text == null) {
      return 0f;
    }
    return textPaint.measureText(text, 0, text.length());
  }

  private void refreshTextDimens(@Nullable String text) {
    textWidth = calculateTextWidth(text);
    textHeight = calculateTextHeight(text);
    textWidthDirty = false;
  }

  public TextAppearance getTextAppearance() {
    return textAppearance;
  }

  public TextPaint getTextPaint() {
    return textPaint;
  }

  public float getTextWidth(String text) {
    // While not dirty, the cached width is returned even if text differs from the text last
    // measured. Callers must call setTextWidthDirty(true) when the text changes.
    if (!textWidthDirty) {
      return textWidth;
    }
    refreshTextDimens(text);
    return textWidth;
  }

  public void setDelegate(@Nullable TextDrawableDelegate delegate) {
    this.delegate = new WeakReference<>(delegate);
  }

  public void setTextAppearance(TextAppearance textAppearance, Context context) {
    // The same instance is a no-op, so the paint is not reconfigured and the delegate is not
    // notified.
    if (this.textAppearance == textAppearance) {
      return;
    }
    this.textAppearance = textAppearance;
    if (textAppearance != null) {
      textAppearance.updateMeasureState(context, textPaint, fontCallback);
      TextDrawableDelegate delegate = this.delegate.get();
      if (delegate != null) {
        // The delegate's state is copied into the paint before updateDrawState, so state-dependent
        // colors resolve against it.
        textPaint.drawableState = delegate.getState();
      }
      textAppearance.updateDrawState(context, textPaint, fontCallback);
      textWidthDirty = true;
    }

    // Reached for a null appearance too, so the delegate is notified even though the paint is left
    // as it was.
    TextDrawableDelegate delegate = this.delegate.get();
    if (delegate != null) {
      delegate.onTextSizeChange();
      delegate.onStateChange(delegate.getState());
    }
  }

  public void setTextWidthDirty(boolean textWidthDirty) {
    this.textWidthDirty = textWidthDirty;
  }

  /**
   * Updates the draw state of the text paint from the current TextAppearance.
   */
  public void updateTextPaintDrawState(Context context) {
    // Requires a non-null text appearance set beforehand.
    textAppearance.updateDrawState(context, textPaint, fontCallback);
  }

  public interface TextDrawableDelegate {
    void onTextSizeChange();

    boolean onStateChange(int[] state);

    int[] getState();
  }
}

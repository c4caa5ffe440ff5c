/*
 * Forwards each scroll-position change of the WebView to a single registered listener, after the
 * base class has handled the change.
 */
package com.lanretix.android.auworldservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView with onScrolled() event
 */
public class ObservableWebView extends WebView {
    /**
     * Only one listener is kept: setting another replaces it, and passing null stops
     * notifications.
     */
    private OnScrollListener listener = null;

    public interface OnScrollListener {
        void onScrolled(ObservableWebView view, int l, int t, int oldl, int oldt);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        OnScrollListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }
}

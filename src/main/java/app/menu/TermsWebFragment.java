/*
 * Shows the terms of service in a web view and, when asked to, offers an agree button that becomes
 * enabled only once the page has loaded and been scrolled to the bottom. The pageFinished and
 * targetLoaded flags gate this. reloadPage clears both flags, a successful page load sets
 * pageFinished, and a failed load of the terms address sets targetLoaded so that later page-loaded
 * events are ignored. The agree or decline decision is reported to whichever host implements
 * AgreeListener.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsScreen;
import app.base.BaseWebFragment;
import app.logging.AuUtils;
import app.logging.DateFormatUtil;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.ui.ObservableWebView;

public class TermsWebFragment extends BaseWebFragment {

    /**
     * Receives true when the agree button is tapped and false when onBackEnabledChanged reports
     * disabled.
     */
    public interface AgreeListener {
        void onAgree(boolean isAgree);
    }

    ////////////////////////////////////////////////////////////////////////
    // field
    private ObservableWebView webView;
    private ImageButton agreeButton;
    /**
     * True once a page load has completed. Until then, scrolling never enables the agree button.
     */
    private boolean pageFinished = false;
    /**
     * Set when loading the terms address fails. While set, onPageLoaded ignores completions.
     */
    private boolean targetLoaded = false;
    private boolean showAgreeButton = false;

    ////////////////////////////////////////////////////////////////////////
    // private

    private void enableAgreeIfAtBottom() {
        if (pageFinished) {
            // canScrollVertically(1) is false when no more content lies below, which includes a
            // page too short to scroll at all.
            if (!webView.canScrollVertically(1)) {
                setAgreeEnabled(true);
            }
        }
    }

    private AgreeListener getAgreeListener() {
        // Falls back to a listener that ignores the call, so callers never need a null check when
        // no host implements AgreeListener.
        return findHost(AgreeListener.class, new AgreeListener() {
            @Override
            public void onAgree(boolean isAgree) {
                // DO NOTHING
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////
    // public

    public static TermsWebFragment newInstance(boolean showAgreeButton) {

        final TermsWebFragment fragment = new TermsWebFragment();

        Bundle args = new Bundle();
        // Read back in onCreateView. A missing key defaults to false, which hides the button.
        args.putBoolean("bundle_key_show_aggree", showAgreeButton);
        fragment.setArguments(args);
        return fragment;
    }

    private void reloadPage() {
        // Clears both flags and disables the button before loading, so a previous load's state
        // cannot enable agreeing on the new page.
        pageFinished = false;
        targetLoaded = false;
        setAgreeEnabled(false);
        if (webView != null) {
            // Clears the cache so that the terms are fetched again rather than served from a
            // stored copy.
            webView.clearCache(true);
            webView.loadUrl(AuUtils.getTermsOfServiceUrl(getContext()));
        }
    }

    // 同意ボタンの有効・無効を切り替える
    private void setAgreeEnabled(final boolean enabled) {
        if (agreeButton != null) {
            agreeButton.setEnabled(enabled);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // extends BaseWebiewFragment
    @Override
    protected void onBackEnabledChanged(final boolean enabled) {
        // True reloads the terms. False reports the terms as not agreed.
        if (enabled) {
            reloadPage();
        } else {
            // 同意しないとして通知する
            getAgreeListener().onAgree(false);
        }
    }

    @Override
    protected void onLoadFailed(WebView view, final String failedUrl) {
        final String termsUrl = AuUtils.getTermsOfServiceUrl(getContext());
        // Failures of any other address, such as a sub-resource, are ignored.
        if (DateFormatUtil.isEqual(failedUrl, termsUrl, false)) {
            targetLoaded = true;
            // Passes true when no agree button is shown.
            showLoadFailedDialog(!showAgreeButton);
        }
    }

    @Override
    protected void onPageLoaded(WebView view) {
        if (!targetLoaded) {
            pageFinished = true;
            // Waits 500 ms before checking the scroll position so that layout can settle. A short
            // page with nothing to scroll enables the button without any scroll event.
            pageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableAgreeIfAtBottom();
                }
            }, 500L);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // extends Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_privacy, container, false);

        // 引数から同意ボタンを表示するかどうかを取得しておく。
        Bundle bundle = getArguments();
        // getArguments is expected to be non-null, which holds when the fragment is built through
        // newInstance.
        showAgreeButton = bundle.getBoolean("bundle_key_show_aggree", false);

        webView = rootView.findViewById(R.id.web_view);
        setUpWebView(webView);

        agreeButton = rootView.findViewById(R.id.agree_btn);
        // Only when the button is shown are the click and scroll listeners attached. Otherwise the
        // whole button layout is hidden.
        if (showAgreeButton) {
            // 同意ボタン
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAgreeListener().onAgree(true);
                }
            });

            // スクロールイベント
            webView.setOnScrollListener(new ObservableWebView.OnScrollListener() {
                @Override
                public void onScrolled(final ObservableWebView webView, final int l, final int t, final int oldl, final int oldt) {
                    enableAgreeIfAtBottom();
                }
            });
        } else {
            // 表示しない
            final View agreeLayout = rootView.findViewById(R.id.agree_btn_layout);
            agreeLayout.setVisibility(View.GONE);
        }

        // Starts the first load after the listeners are in place, so that its page-loaded event
        // can enable the button.
        reloadPage();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        logEventSimple(AnalyticsScreen.AppTos);
    }
}

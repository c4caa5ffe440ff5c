/*
 * Shows the privacy policy in a web view. When requested, it also shows an agree button that turns
 * on only after the page has loaded and been scrolled to its bottom. newInstance stores the show
 * flag in the arguments. onCreateView reads the flag, wires the button and the scroll listener,
 * then calls reloadPage, which resets pageLoaded and reachedTargetUrl, disables the button and
 * loads the policy URL. onPageLoaded and the scroll listener both lead to
 * enableAgreeIfScrolledToEnd, and agree or withdraw results go to the host through AgreeCallback.
 */
package app.menu;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsScreen;
import app.base.BaseWebFragment;
import app.logging.AuUtils;
import app.logging.DateFormatUtil;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.ui.ObservableWebView;

public class PrivacyPolicyFragment extends BaseWebFragment {

	/*-----------------------------*
	 * Variable
	 *-----------------------------*/

	private boolean showAgreeButton = false;
	private ObservableWebView webView;
	private ImageButton agreeButton;
	/**
	 * Set when a load finishes without a prior failure on the policy URL; enabling the agree
	 * button requires it.
	 */
	private boolean pageLoaded = false;
	/**
	 * Set when loading the policy URL fails; while it is true, onPageLoaded does not mark the page
	 * as loaded.
	 */
	private boolean reachedTargetUrl = false;

	/*-----------------------------*
	 * Factory
	 *-----------------------------*/

	public static PrivacyPolicyFragment newInstance(boolean showAgreeButton) {
		PrivacyPolicyFragment f = new PrivacyPolicyFragment();
		Bundle args = new Bundle();
		// onCreateView reads this flag back under the same key string, so the two must match
		// exactly.
		args.putBoolean("bundle_key_show_aggree", showAgreeButton);
		f.setArguments(args);
		return f;
	}

	public interface AgreeCallback {
		void onAgreeChanged(boolean agree);
	}

	/*-----------------------------*
	 * Life Cycle
	 *-----------------------------*/

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
		// getArguments() is dereferenced without a null check, so the fragment has to be created
		// through newInstance.
		showAgreeButton = getArguments().getBoolean("bundle_key_show_aggree", false);
		webView = root.findViewById(R.id.webView);
		setUpWebView(webView);
		agreeButton = root.findViewById(R.id.agree_button);

		if (showAgreeButton) {
			agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap always reports true; only onBackEnabledChanged reports false.
					getAgreeCallback().onAgreeChanged(true);
				}
			});
			webView.setOnScrollListener(new ObservableWebView.OnScrollListener() {
				@Override
				public void onScrolled(ObservableWebView webView, int l, int t, int oldL, int oldT) {
					enableAgreeIfScrolledToEnd();
				}
			});
		} else {
			// Without the agree flag, no click or scroll listener is attached and only the divider
			// is hidden.
			root.findViewById(R.id.agree_divider).setVisibility(View.GONE);
		}

		reloadPage();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		logEventSimple(AnalyticsScreen.PrivacyPolicy);
	}

	/*-----------------------------*
	 * implement
	 *-----------------------------*/


	@Override
	protected boolean shouldOverrideRequest(WebView webView, WebResourceRequest request) {
		// Every navigation inside the page goes to openUrl, and returning true stops the web view
		// from loading it itself; a null request or URL falls back to default handling.
		if (request != null) {
			Uri uri = request.getUrl();
			if (uri != null) {
				openUrl(uri.toString());
				return true;
			}
		}
		return false;
	}

	/*-----------------------------*
	 * Load page customize
	 *-----------------------------*/

	@Override
	protected void onLoadFailed(WebView view, String failingUrl) {
		// Only a failure on the policy URL itself counts, and the dialog receives true when no
		// agree button is shown.
		if (DateFormatUtil.isEqual(failingUrl, AuUtils.getPrivacyPolicyUrl(getContext()), false)) {
			reachedTargetUrl = true;
			showLoadFailedDialog(!showAgreeButton);
		}
	}

	@Override
	protected void onPageLoaded(WebView webView) {
		if (!reachedTargetUrl) {
			pageLoaded = true;
			// The 500 ms delay lets the page lay out before its scroll extent is checked, so a
			// page shorter than the view enables agree with no scrolling.
			pageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					enableAgreeIfScrolledToEnd();
				}
			}, 500);
		}
	}

	private void enableAgreeIfScrolledToEnd() {
		if (pageLoaded) {
			// canScrollVertically(1) is false once the bottom is reached; nothing here ever turns
			// the button back off.
			if (!webView.canScrollVertically(1)) {
				setAgreeEnabled(true);
			}
		}
	}

	/*-----------------------------*
	 * Agree customize
	 *-----------------------------*/

	private AgreeCallback getAgreeCallback() {
		// The anonymous no-op callback is the fallback handed to findHost.
		return findHost(AgreeCallback.class, new AgreeCallback() {
			@Override
			public void onAgreeChanged(boolean b) {
			}
		});
	}

	private void setAgreeEnabled(boolean enabled) {
		// The button is null until onCreateView finds it.
		if (agreeButton != null) {
			agreeButton.setEnabled(enabled);
		}
	}

	/*-----------------------------*
	 * Reload page
	 *-----------------------------*/

	private void reloadPage() {
		// Both flags are reset before loading, so results from the previous load cannot enable the
		// button.
		pageLoaded = reachedTargetUrl = false;
		setAgreeEnabled(false);
		if (null != webView) {
			// Clearing the cache, disk files included, makes each reload fetch the policy again.
			webView.clearCache(true);
			webView.loadUrl(AuUtils.getPrivacyPolicyUrl(getContext()));
		}
	}

	/*-----------------------------*
	 * Base implement
	 *-----------------------------*/

	@Override
	protected void onBackEnabledChanged(boolean backEnabled) {
		// Enabling back reloads the page and locks agree again; disabling it withdraws agreement
		// through the callback.
		if (backEnabled) {
			reloadPage();
		} else {
			getAgreeCallback().onAgreeChanged(false);
		}
	}
}

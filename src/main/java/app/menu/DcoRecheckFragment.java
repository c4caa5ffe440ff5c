/*
 * Shows a recheck page in a WebView with JavaScript enabled, plus a continue button. The page URL
 * comes from a string resource. When the host activity is available, the user agent is replaced
 * with the one from AuWorldService. The button moves on to the au ID activity with an added extra.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import app.logging.Logger;

import com.lanretix.android.auworldservice.InitialSettingAuidActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;

public class DcoRecheckFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dco_recheck, container, false);
        WebView webView = (WebView) v.findViewById(R.id.dco_recheck_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        FragmentActivity activity = getActivity();
        // Without an attached activity the WebView keeps its default user agent.
        if (activity != null) {
            webView.getSettings().setUserAgentString(AuWorldService.getUserAgent(activity, webView));
            Logger.info("■UserAgent = " + webView.getSettings().getUserAgentString());
        }
        // The page is loaded after the settings are applied, so the first request already uses
        // JavaScript and the chosen user agent.
        webView.loadUrl(getString(R.string.url_dco_recheck_des));
        v.findViewById(R.id.dco_recheck_button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dco_recheck_button) {
            Intent intent = new Intent(getActivity(), InitialSettingAuidActivity.class);
            // Marks the au ID screen as entered from the recheck, so the data roaming step after it
            // shows the first-subscription text. The current extras are copied along, and this
            // activity finishes.
            intent.putExtra("subscribe_fist_time", true);
            copyActivityExtras(intent);
            startActivity(intent);
            getActivity().finish();
        }
    }
}

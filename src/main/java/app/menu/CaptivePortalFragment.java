/*
 * Shows a captive-portal page in a WebView, picking either a local error page or the configured
 * portal URL, which is fetched on a background thread. loadStartPage chooses the page from the
 * effective network area and the charge type. For the portal it runs PortalLoadTask, whose
 * onPostExecute puts the fetched body, a redirect target or the plain URL into the WebView, or
 * shows an error dialog. PortalView owns the WebView and its flags and passes PortalWebClient
 * callbacks on to the listener set in setupView, which opens a popup activity or the operator top
 * for two configured URLs. A parent AbroadAreaInfoFragment, when there is one, keeps the
 * PortalView so the same WebView is reused when the view is created again.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import http.CaptivePortalClient;
import app.dialog.ErrorDialogFragment;
import app.dialog.ValueCallback;
import app.logging.CommonUtils;
import app.logging.Logger;
import app.network.NetworkAreaDetector;
import response.PortalResult;

import com.lanretix.android.auworldservice.CaptivePortalPopupActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.model.CarrierInformation;

import java.io.UnsupportedEncodingException;

/**
 * 海外携帯定額済みエリア案内用フラグメント.
 */
public class CaptivePortalFragment extends BaseFragment implements ValueCallback {

    /**
     * Local asset page loaded when the effective network area is Japan; in that case the portal is
     * never fetched.
     */
    private static final String FILE_PATH_IN_JAPAN = "file:///android_asset/html/inJapan/3-1-error.html";

    /**
     * Local asset page for a non-data-communication area; onResume compares the WebView's current
     * URL with it to choose the analytics screen.
     */
    private static final String FILE_PATH_NODATA = "file:///android_asset/html/nodata/nodata.html";

    private PortalView portalView;

    /**
     * Non-null only while a portal fetch is running: set in loadStartPage and cleared in
     * onPostExecute or onDestroy. reloadPage treats it as a busy flag.
     */
    private PortalLoadTask loadTask;

    /**
     * CaptivePortalFragmentからの結果を受け取るコールバック.
     */
    public interface ResultCallback {
        /**
         * 完了通知.
         *
         * @param result 結果
         */
        void onResult(boolean result);
    }

    /**
     * Set only through newInstance and cleared in onDestroy; while null, popup results are not
     * reported to anyone.
     */
    private ResultCallback resultListener = null;

    /**
     * インスタンス生成.
     *
     * @param listenerArg コールバック
     * @return CaptivePortalFragmentのインスタンス
     */
    public static Fragment newInstance(ResultCallback listenerArg) {
        CaptivePortalFragment fragment = new CaptivePortalFragment();
        // The listener is held only in this instance's field, not in the arguments bundle.
        fragment.resultListener = listenerArg;
        return fragment;
    }

    /**
     * True when the URL begins with the configured reserve-change prefix. A null URL or a null or
     * empty setting gives false, so an unset setting never matches; an empty prefix would
     * otherwise match every URL through startsWith.
     */
    private boolean isReserveChangeUrl(final String urlArg) {
        if (urlArg == null) {
            return false;
        }

        String reserveUrl = CommonUtils.getCaptivePortalReserveChangeUrl(getContext());

        if ((reserveUrl == null) || (reserveUrl.length() <= 0)) {
            return false;
        }

        // shouldOverrideUrlLoadingの中でこのメソッドが呼ばれます。
        return urlArg.startsWith(reserveUrl);
    }

    /**
     * False for a null URL or a null or empty setting; otherwise true only when the URL equals the
     * configured speed-limit URL exactly.
     */
    private boolean isPopupUrl(final String urlArg) {
        if (urlArg == null) {
            return false;
        }
        String speedLimitUrl = CommonUtils.getCaptivePortalSpeedLimitUrl(getContext());

        if ((speedLimitUrl == null) || (speedLimitUrl.length() <= 0)) {
            return false;
        }

        // Needs an exact match, while isReserveChangeUrl accepts any URL starting with its configured
        // prefix.
        return urlArg.equals(speedLimitUrl);
    }

    /**
     * レイアウトを初期化する。
     *
     * @param inflater  プロダクトレイアウトをインフレートするのに使う
     * @param container このフラグメントからの View が実装されるコンテナ
     */
    private void setupView(LayoutInflater inflater, ViewGroup container) {
        // The cast expects any parent to be an AbroadAreaInfoFragment, which keeps the PortalView
        // between onCreateView calls.
        AbroadAreaInfoFragment parentFragment = (AbroadAreaInfoFragment) getParentFragment();
        if (parentFragment != null) {
            portalView = parentFragment.getCaptivePortalHolder();
            if (portalView == null) { // "キャッシュ" がない場合
                View root = inflater.inflate(R.layout.fragment_captive_portal, container, false);
                initWebHolder(root);
            } else { // 親フラグメントから子をいったん取り出す
                // A reused root view can still be attached to the container of an earlier view
                // hierarchy. Android refuses to add a view that already has a parent, so it is
                // detached before onCreateView returns it.
                if (portalView.rootView.getParent() != null) {
                    ViewGroup parentHolder = (ViewGroup) portalView.rootView.getParent();
                    parentHolder.removeView(portalView.rootView);
                }
            }
            // 親フラグメントのViewホルダーに登録
            parentFragment.setCaptivePortalHolder(portalView);
        } else {
            // With no parent, a new PortalView is built on every onCreateView and this fragment
            // owns it, releasing it in onDestroy.
            View root = inflater.inflate(R.layout.fragment_captive_portal, container, false);
            initWebHolder(root);
        }

        // The listener is set again on every setupView, so a reused PortalView reports to the
        // current fragment instance and not to an earlier one.
        portalView.setListener(new PortalWebClient.PortalWebListener() {
            @Override
            public boolean shouldOverrideUrl(String url) {
                Logger.info("onShouldOverrideUrlLoading url:" + url);
                // Returning true stops the WebView from loading the URL itself. The popup URL is
                // tested first, so it wins if a URL would match both checks.
                boolean handled = false;

                // ポップアップです。
                if (isPopupUrl(url)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The result comes back to onActivityResult under REQUEST_POPUP. When the
                        // fragment has no activity, nothing is launched, but the URL is still
                        // reported as handled, so the WebView does not open it.
                        getActivityResultHost().startActivityForResult(CaptivePortalPopupActivity.createIntent(activity, url, R.string.abroad_area_notice_traffic_speed_limit), PopupCallback.REQUEST_POPUP);
                        activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
                    }
                    handled = true;
                } else if (isReserveChangeUrl(url)) {
                    // OPトップ遷移です。
                    findOperatorListener().showOperatorTop();
                    handled = true;
                }

                return handled;
            }

            @Override
            public void onPortalPageFinished() {
                // Ends the spinner that reloadPage started; this runs for local error pages and
                // for the portal alike.
                stopLoadingAnimation();
                // NOTICE表示時のリロード処理
                if (portalView.noticeShown) {
                    reloadPage();
                }
            }
        });
    }

    private void initWebHolder(View root) {
        WebView webView = root.findViewById(R.id.portal_web_view);
        portalView = new PortalView(root, webView);
        portalView.configure();
    }

    /**
     * Only the WebView is checked here; portalView itself must already be set, so setupView has to
     * run first.
     */
    void loadStartPage() {
        if (portalView.webView == null) {
            return;
        }

        String url = null;
        // Japan is tested before carrier info, so a domestic area shows the Japan page even
        // without carrier info. Abroad, only the NoDataComm charge type picks a local page; every
        // other case, null carrier info included, goes on to the portal fetch.
        NetworkAreaDetector.NetworkArea area = NetworkAreaDetector.getEffectiveNetworkArea();
        CarrierInformation carrierInfo = area.getCarrierInformation();
        if (area == NetworkAreaDetector.NetworkArea.NETWORK_AREA_JAPAN) {// 国内
            url = FILE_PATH_IN_JAPAN;
        } else if (carrierInfo != null) {
            CarrierInformation.ChargeType chargeType = carrierInfo.getChargeType();

            if (CarrierInformation.ChargeType.NoDataComm == chargeType) {// 非データ通信地域
                url = FILE_PATH_NODATA;
            }
        }

        // 国内またはNoDataのエラーメッセージを表示。
        if (url != null) {
            // Toggled on every local error page load, and onPortalPageFinished reloads only while it is
            // true. The first load sets it true, so the finished page reloads once. The reload
            // sets it back to false, so the second finish stops, and each error page is shown by
            // two loads.
            portalView.noticeShown = !portalView.noticeShown; // 読み込み完了時の再読み込みを一度だけ行うための切り替え
            portalView.webView.loadUrl(url);
            return;
        }

        // The portal page itself is never reloaded when it finishes.
        portalView.noticeShown = false;
        // The user agent is read from the WebView settings, which configure has already extended
        // with the suffix, so the background request sends the same string as the WebView.
        String abroadPortalUrl = CommonUtils.getCaptivePortalUrl(getContext());
        // バックグラウンドスレッドでHTTPアクセスを行う
        loadTask = new PortalLoadTask(abroadPortalUrl, portalView.webView.getSettings().getUserAgentString());
        // THREAD_POOL_EXECUTOR lets the fetch run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 画面の再読み込み。
     */
    public void reloadPage() {
        // onPortalPageFinished also calls this, so the second load of a local error page passes
        // through here; each accepted call restarts the loading animation.
        if (loadTask == null) { // ロードタスク読み込み中は無視
            loadStartPage();
            startLoadingAnimation();
        }
    }

    @Override
    public boolean isAllowed(String tag, int which) {
        // Every dialog tag and button is allowed.
        return true;
    }

    @Override
    public void handleMessage(String tag) {
    }

    /**
     * ポップアップ表示時のリクエストコード定義.
     */
    private final class PopupCallback {
        /**
         * Request code passed to startActivityForResult for the popup and matched again in
         * onActivityResult.
         */
        static final int REQUEST_POPUP = 0x1001; // アクティビティresult
    }

    /***
     * ポップアップのActivityからの結果を受け取り、コールバックへ通知する。
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        データ
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(
                "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:"
                        + data);
        // Only the popup request is acted on. Whatever the result code, cancel included, the
        // listener gets true; other request codes are ignored.
        switch (requestCode) {
            case PopupCallback.REQUEST_POPUP: {
                if (resultListener != null) {
                    resultListener.onResult(true);
                }
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be set up first, because loadStartPage reads portalView.webView.
        setupView(inflater, container);
        loadStartPage();
        return portalView.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadingAnimation();
        // Detaching the listener keeps later WebView callbacks from reaching this fragment. A
        // parent fragment keeps the PortalView and releases it; without one it is released here.
        if (portalView != null) {
            if (getParentFragment() == null) {
                portalView.release();
            }
            portalView.setListener(null);
            portalView = null;
        }
        if (loadTask != null) {
            // cancelTask does nothing until doInBackground has created the client. If the task
            // then finishes, onPostExecute finds portalView null and leaves everything alone.
            loadTask.cancelTask();
            loadTask = null;
        }
        resultListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsScreen screen = AnalyticsScreen.UseAbroadTop;
        // The URL the WebView is showing right now decides the screen, so the no-area screen is
        // logged only while the no-data page is displayed.
        if (portalView.webView != null && FILE_PATH_NODATA.equals(portalView.webView.getUrl())) {
            screen = AnalyticsScreen.UseAbroadTopNoArea;
            Logger.info(portalView.webView.getUrl());
        }
        logEventSimple(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fetches the portal URL off the main thread and shows the outcome in onPostExecute on the
     * main thread. It uses the URL given to the constructor; the execute arguments are not read.
     */
    private class PortalLoadTask extends AsyncTask<String, Integer, PortalResult> {
        private String url;
        private String userAgent;
        private CaptivePortalClient client;

        PortalLoadTask(String url, String userAgent) {
            this.url = url;
            this.userAgent = userAgent;
        }

        /**
         * Cancels both the HTTP client and the task, but only once doInBackground has created the
         * client.
         */
        void cancelTask() {
            if (client != null) {
                client.cancel();
                cancel(true);
            }
        }

        @Override
        protected PortalResult doInBackground(String... strings) {
            // The client is assigned on the background thread and read by cancelTask on the main
            // thread.
            client = new CaptivePortalClient();
            client.setUserAgent(userAgent);

            Logger.info("■CaptivePortalUrl = " + url);

            PortalResult result = client.request(url);
            Logger.info("" + result);

            return result;
        }

        @Override
        protected void onPostExecute(PortalResult result) {
            super.onPostExecute(result);
            loadTask = null;
            // A null result, a CANCELLED status or a released view leaves the WebView as it is.
            if (portalView != null && result != null
                    && !PortalResult.ResponseStatus.CANCELLED.equals(result.getStatus())) {
                // NOT_FOUND is rendered the same way as SUCCESS, showing whatever body came back.
                if (PortalResult.ResponseStatus.SUCCESS.equals(result.getStatus()) || PortalResult
                        .ResponseStatus.NOT_FOUND.equals(result.getStatus())) {
                    portalView.contentLoaded = true;
                    if (result.getBody() != null) {
                        // 取得済みの内容をbaseURL付きで表示する
                        String baseURL = TextUtils.isEmpty(result.getBaseUrl()) ? url : result.getBaseUrl();
                        try {
                            // The body is decoded with the charset the response declares. An
                            // unknown name throws UnsupportedEncodingException and control falls
                            // through to loadUrl, as it does for a null body, so the WebView
                            // fetches the URL itself.
                            String content = new String(result.getBody(), result.getEncoding());

                            portalView.webView.loadDataWithBaseURL(baseURL, content, result.getMimeType(), result.getEncoding(), baseURL);
                            Logger.info("loadDataWithBaseURL");
                            return; // 表示完了
                        } catch (UnsupportedEncodingException e) {
                            Logger.verboseWithException("UnsupportedEncodingException", e);
                        }
                    }
                    portalView.webView.loadUrl(url);
                    Logger.info("loadUrl");
                } else if (PortalResult.ResponseStatus.REDIRECT.equals(result.getStatus())) { // リダイレクト発生時
                    portalView.contentLoaded = true;
                    // An empty redirect target falls back to the original portal URL.
                    String redirectUrl = TextUtils.isEmpty(result.getRedirectUrl()) ? url : result.getRedirectUrl();
                    portalView.webView.loadUrl(redirectUrl);
                    Logger.info("redirectUrl = " + redirectUrl);
                } else {
                    stopLoadingAnimation();
                    // A status code of -1 is passed to the dialog as -2; any other code, for
                    // example 503, is passed unchanged.
                    final int errorCode = result.getStatusCode() == -1 ? -2 : result.getStatusCode();
                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            // This fragment is the dialog's ValueCallback, and its isAllowed
                            // accepts every button.
                            ErrorDialogFragment dialog = ErrorDialogFragment.newCaptivePortalInstance(CaptivePortalFragment.this, errorCode);
                            dialog.show(getFragmentManager(), "dialog_tag_error");
                        }
                    });

                }
            }
        }
    }

    /**
     * Sits between PortalWebClient and the fragment: it is the client's listener and forwards to a
     * replaceable fragment listener, so the WebView and its flags can outlive one fragment
     * instance.
     */
    public static class PortalView implements PortalWebClient.PortalWebListener {
        private View rootView;
        private WebView webView;
        private boolean contentLoaded = false; // ウェブ文書の読み込み開始済み
        private boolean pageFinished = false; // onPageFinishedが呼ばれたか
        private boolean noticeShown = false; // エラー表示の読み込み状態
        private PortalWebClient.PortalWebListener listener;
        private PortalWebClient webClient;

        PortalView(View root, WebView webview) {
            rootView = root;
            webView = webview;
            webClient = new PortalWebClient();
            webClient.setListener(this);
        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            // With no fragment listener attached, every URL is left to the WebView.
            return listener != null && listener.shouldOverrideUrl(url);
        }

        @Override
        public void onPortalPageFinished() {
            // The flag and the layout request are updated on every finish, even when no fragment
            // listener is attached.
            pageFinished = true;
            webView.requestLayout();
            if (listener != null) {
                listener.onPortalPageFinished();
            }
        }

        /**
         * Repeat calls return at once because webView is null after the first. The client listener
         * is cleared before the WebView is stopped and destroyed, so callbacks during teardown go
         * nowhere.
         */
        void release() {
            if (webView == null) {
                return;
            }
            webClient.setListener(null);
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();

            rootView = null;
            webView = null;
            webClient = null;
        }

        void setListener(PortalWebClient.PortalWebListener listenerArg) {
            this.listener = listenerArg;
        }

        private static final String USERAGENT_SUFFIX = " 9.10.00 WorldDataFlat";

        void configure() {
            if (webView == null) {
                return;
            }
            webView.setWebViewClient(webClient);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            String userAgent = settings.getUserAgentString();
            Logger.info(userAgent);
            // configure runs once for each new PortalView, so the suffix is added once to each
            // WebView's default user agent.
            userAgent += USERAGENT_SUFFIX;
            settings.setUserAgentString(userAgent);
            Logger.info("■UserAgent = " + settings.getUserAgentString());
            // Together with the wide viewport, pages are laid out at their declared viewport width
            // and zoomed out to fit the screen.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }

    }

    /**
     * 各種ウェブ通信用.
     */
    private static class PortalWebClient extends WebViewClient {
        /**
         * The owning PortalView; release sets it back to null.
         */
        private PortalWebListener listener;

        interface PortalWebListener {
            boolean shouldOverrideUrl(final String urlArg);

            void onPortalPageFinished();
        }

        void setListener(PortalWebListener listenerArg) {
            this.listener = listenerArg;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info("onPageFinished is called");
            if (listener != null) {
                listener.onPortalPageFinished();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.info("shouldOverrideUrlLoading request:" + request);
            boolean handled = false;

            if (listener != null) {
                String url = null;
                if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        url = uri.toString();
                    }
                }
                handled = listener.shouldOverrideUrl(url);
            }

            return handled;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("shouldOverrideUrlLoading url:" + url);
            boolean handled = false;

            if (listener != null) {
                handled = listener.shouldOverrideUrl(url);
            }

            return handled;
        }

    }

}

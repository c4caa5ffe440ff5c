/*
 * Signs the user in through an auid token flow and a WebView, then reads the user's lines from the
 * portal main page and routes on. onCreate asks for a token, deferred until onResume; the token
 * callback requests a login URL; loadLoginPage loads it with a 15-second retry; and reaching the
 * login result URL starts the main page fetch, whose callback stores the lines in AuidStore and
 * opens the next setup screen. Failures show either an error fragment or an error dialog built
 * from AuthErrorInfo, whose buttons can retry, finish with result 102 or open other screens.
 * Started with the logout extra, the same activity instead loads the logout URL and clears the
 * session. All timers share handler, which onDestroy clears.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.account.BillInfo;
import app.account.BillInfo.LineInfo;
import app.account.PageFetcher;
import app.account.PageFetcher.FetchCallback;

import app.analytics.AnalyticsScreen;

import app.network.NetworkAreaDetector;

import app.auid.AuidStore;
import app.auid.AuidStore.ContractInfo;
import app.auid.AuidStore.ContractInfo.ReserveKind;

import app.logging.AuthErrorInfo;
import app.logging.AuthManager;
import app.logging.AuthManager.AuidCallback;
import app.logging.AuthManager.AuidResult;
import app.logging.AuthManager.AuthCallback;
import app.logging.AuthManager.TokenResult;
import app.logging.CookieUtils;
import app.logging.Logger;

import app.menu.InitialSettingErrorFragment;

import app.travelinsurance.TravelInsuranceHelper;

import network.NetworkUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.auworldservice.application.AuWorldService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;

public class InitialSettingAuidActivity extends BaseActivity {
    private static final String KEY_TOKEN_REFRESH = "extra_token_refresh";
    private static final String KEY_LOGOUT = "extra_logout";
    private static final String KEY_ERROR_DIALOG = "key_error_dialog";

    /**
     * The sign-in host and the portal's data host: the system properties auworldservice.login.url
     * and auworldservice.portal.url name others (stand-ins), else the real ones.
     */
    private final String LOGIN_HOST_URL = AuthManager.loginHost();
    private final String PORTAL_HOST_URL = CookieUtils.portalHost();
    /**
     * Host part of the sign-in URL; shouldOverrideUrlLoading keeps pages whose host ends with it
     * inside the WebView.
     */
    private final String LOGIN_HOST = Uri.parse(LOGIN_HOST_URL).getHost();

    /**
     * Fallback page that loadLoginPage uses when given an empty URL, for example after the
     * 15-second timeout.
     */
    private final String TOKEN_LOGIN_URL = LOGIN_HOST_URL + "/net/vwc/cca_lg_eu_nets/login?targeturl=http%3a%2f%2fportal.example%2f%3fspapp%3dlogin";
    /**
     * Compared for exact equality in the WebView callbacks, where reaching it means sign-in
     * finished and the main page fetch starts; it is also appended as the done parameter of the
     * login URL.
     */
    private static final String LOGIN_RESULT_URL = "http://portal.example/?spapp=login";
    /**
     * Loaded by startLogout; seeing LOGOUT_RESULT_URL in any of its three WebView callbacks ends
     * the logout with RESULT_OK.
     */
    private final String TOKEN_LOGOUT_URL = LOGIN_HOST_URL + "/net/vwc/cca_lg_eu_nets/logoutseq?targeturl=http%3a%2f%2fportal.example%2f%3fspapp%3dlogout";
    private static final String LOGOUT_RESULT_URL = "http://portal.example/?spapp=logout";
    /**
     * Substring test in loginCallback: if the fetched main page URL still contains it, sign-in did
     * not take effect and the activity restarts.
     */
    private final String LOGIN_PAGE_URL = LOGIN_HOST_URL + "/net/vwc/cca_lg_eu_nets/login";

    /**
     * Also read by InitialSetting1_9Activity; value 1 marks a login operation, which changes the
     * authentication check, two dialog button labels and whether code 8 opens the setup pager.
     */
    public final static String KEY_LOGIN_OPERATION_TYPE = "key_login_operation_type";
    public final static int LOGIN_OPERATION_TYPE_LOGIN_IN = 1;

    /**
     * InitialSetting1_9Activity starts the Intent stored under this key when it finishes, with
     * KEY_LOGIN_OPERATION_RESULT set to 1.
     */
    public final static String KEY_BACK_INTENT = "key_back_intent";
    public final static String KEY_LOGIN_OPERATION_RESULT = "key_login_operation_result";

    private boolean isLoginOperation() {
        Intent intent = getIntent();
        return intent != null &&
                intent.hasExtra(KEY_LOGIN_OPERATION_TYPE) &&
                intent.getIntExtra(KEY_LOGIN_OPERATION_TYPE, 0) == LOGIN_OPERATION_TYPE_LOGIN_IN;
    }

    /**
     * Set in onResume; while false, requestToken only records pendingAuthCheck, so the token
     * request waits until the activity is in the foreground.
     */
    private boolean isResumed = false;
    private boolean pendingAuthCheck = false;
    /**
     * Read from the start intent in onCreate; a refresh forces the authentication check, is passed
     * negated to saveContracts and ends with RESULT_OK.
     */
    private boolean isTokenRefresh = false;
    private AuthManager authManager = null;
    // for auid error dialog
    private AuthErrorInfo errorDialog;

    // for WebView
    WebView webView;
    ProgressBar progressBar;
    View contentView;
    private boolean keepAlive;

    /**
     * Created along with the activity, so timeout runnables run on the thread that built it;
     * onDestroy nulls it, and each timer path checks for null first.
     */
    private Handler handler = new Handler();

    /**
     * Code 0 moves on to the login URL request, which runs on the UI thread and is dropped if the
     * activity is finishing by then; any other result goes to showErrorIfAny, which shows nothing
     * for null.
     */
    private AuidCallback tokenCallback = new AuidCallback() {
        @Override
        public void onResult(AuidResult result) {
            if (isFinishing()) return;

            if (result != null && result.getCode() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        requestTokenUrl(false);
                    }
                });

            } else {
                showErrorIfAny(result);
            }
        }
    };

    /**
     * Needs code 0 and a login URL to proceed; code 52 restarts the token request with
     * selectingAccount true, which skips the already-authenticated shortcut.
     */
    private AuthCallback tokenUrlCallback = new AuthCallback() {
        @Override
        public void onResult(TokenResult result) {
            if (isFinishing()) return;

            if (result != null && result.getCode() == 0 && result.getLoginUrl() != null) {
                // login succeeded
                authManager.setLoginState(true);
                final Uri uri = Uri.parse(result.getLoginUrl());
                final Uri.Builder builder = uri.buildUpon();
                // Example: the login URL keeps its own query and gains done set to
                // LOGIN_RESULT_URL, encoded by Uri.Builder, plus ccalg=true.
                builder.appendQueryParameter("done", LOGIN_RESULT_URL);
                builder.appendQueryParameter("ccalg", "true");
                loadLoginPage(builder.build().toString());

            } else if (result != null && result.getCode() == 52) {
                // try login
                requestToken(isLoginOperation(), true);

            } else {
                showErrorIfAny(result);
            }
        }
    };

    /**
     * Receives the page fetched by loadMainPage and decides between retry, error fragment and the
     * next setup screen.
     */
    private FetchCallback loginCallback = new FetchCallback() {
        @Override
        public void onSuccess(String mainPageUrl, Document mainPage) {
            if (isFinishing()) return;

            // ログインページのままならやり直す
            if (mainPageUrl.contains(LOGIN_PAGE_URL)) {
                restartActivity();
                return;
            }

            // 回線情報をセット
            BillInfo billInfo = new BillInfo(mainPage);
            if (billInfo.isMaintenance || billInfo.isSorry) {
                // メンテナンス中 or sorry画面表示 のエラー表示
                showFragment(3, 2, null);
                return;
            }

            List<LineInfo> primaryLines = billInfo.getPrimaryLines();
            List<ContractInfo> contracts = new ArrayList<>();
            // Null lines, null or empty phone numbers and kinds that ReserveKind.fromCode cannot
            // map are dropped, and a contract equal to one already collected is added once; for
            // example, three lines, one with an empty tel and two identical, give one contract.
            for (LineInfo line : primaryLines) {
                if (line == null) {
                    continue;
                }

                String tel = line.tel;
                ReserveKind kind = ReserveKind.fromCode(line.kind);
                if (tel == null || tel.isEmpty() || kind == null) {
                    // 電話番号・サービス種別+回線番号 に不正な値が入っていたら追加しない
                    continue;
                }

                ContractInfo contract = new ContractInfo(kind, tel);
                if (!contracts.contains(contract)) {
                    contracts.add(contract);
                }
            }

            // No usable line leads to finishWithoutContract. Otherwise the lines are saved first and
            // finishWithContracts continues.
            if (contracts.isEmpty()) {
                finishWithoutContract();
            } else {//取得した回線をAuidStoreに入れる
                // The second argument is true on first setup and false on a token refresh.
                AuidStore.getInstance(InitialSettingAuidActivity.this).saveContracts(contracts, !isTokenRefresh);
                finishWithContracts();
            }
        }

        @Override
        public void onFailure() {
            // A failed fetch shows the error fragment in mode 2 with option 2.
            if (isFinishing()) return;
            // リトライエラーが表示される
            showFragment(2, 2, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        registerBackCallback();

        resetState();

        contentView = findViewById(R.id.fragment_container);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        authManager = AuthManager.getInstance(this);
        // A restored error dialog is built again from the error it showed.
        if (savedInstanceState != null) {
            // getSerializable gives null when no dialog was pending, so errorDialog stays empty.
            errorDialog = (AuthErrorInfo) savedInstanceState.getSerializable(KEY_ERROR_DIALOG);
        }
        // The logout path returns before the WebView settings below, so the logout page loads with
        // default JavaScript and user-agent settings.
        if (getIntent().getBooleanExtra(KEY_LOGOUT, false)) {
            startLogout();
            return;
        }

        isTokenRefresh = getIntent().getBooleanExtra(KEY_TOKEN_REFRESH, false);

        // isResumed is still false here because onCreate runs before onResume, so this call only
        // sets pendingAuthCheck and onResume performs the request.
        requestToken(isLoginOperation(), false);

        // These settings are in place before any sign-in page loads, since that load waits for
        // onResume and the token callbacks.
        webView.getSettings().setJavaScriptEnabled(true);
        String userAgent = AuWorldService.getUserAgent(this, webView);
        webView.getSettings().setUserAgentString(userAgent);
        Logger.info("■UserAgent = " + webView.getSettings().getUserAgentString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending error so a recreated activity can show the same dialog again from
        // onResume.
        outState.putSerializable(KEY_ERROR_DIALOG, errorDialog);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Logger.info("onCreateDialog: id = " + id);
        // Only dialog 0 is built here; it reads errorDialog, which showErrorDialog sets before
        // calling showDialog(0).
        if (id != 0) {
            return super.onCreateDialog(id, args);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(errorDialog.getRawTitle())
                .setMessage(errorDialog.getRawMessage())
                .setCancelable(false);

        // Add listener
        int titleCode = errorDialog.getTitleCode();
        if (titleCode != 0) {
            DialogInterface.OnClickListener listener = createErrorButtonListener(titleCode);
            if (listener != null) {
                if (isLoginOperation() && titleCode == 5) {
                    builder.setPositiveButton(getString(R.string.dialog_setting_openid), listener);
                } else {
                    builder.setPositiveButton(errorDialog.getTitle(this), listener);
                }

            }
        }
        int messageCode = errorDialog.getMessageCode();
        if (messageCode != 0) {
            DialogInterface.OnClickListener listener = createErrorButtonListener(messageCode);
            if (listener != null) {
                if (isLoginOperation() && messageCode == 5) {
                    builder.setNegativeButton(getString(R.string.dialog_setting_openid), listener);
                } else {
                    builder.setNegativeButton(errorDialog.getMessage(this), listener);
                }

            }
        }
        int extraCode = errorDialog.getExtraCode();
        if (extraCode != 0) {
            DialogInterface.OnClickListener listener = createErrorButtonListener(extraCode);
            if (listener != null) {
                builder.setNeutralButton(errorDialog.getExtra(this), listener);
            }
        }

        // Sent each time the dialog is created, including each rebuild from onResume.
        sendEvent(AnalyticsScreen.ErrorAuidLogin);

        return builder.create();
    }

    @Override
    public void handleBack() {
        // Back is ignored while a logout runs, so only finishLogout, on the result URL or the
        // timeout, closes the screen.
        if (!logoutStarted) {
            this.finish();
        }
    }

    @SuppressWarnings("EmptyMethod")
    private void resetState() {
    }

    /**
     * Maps an error code to a button action; codes other than 8, 5, 1 and 7 return null and get no
     * button.
     */
    private DialogInterface.OnClickListener createErrorButtonListener(int errorCode) {
        switch (errorCode) {
            case 8:
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Outside a login operation, opens the setup pager at page 2 before
                        // closing; a login operation just closes.
                        if (!isLoginOperation()) {
                            Intent intent = InitialSettingActivity.createIntent(InitialSettingAuidActivity.this, 2);
                            // 設定画面へ
                            startActivity(intent);
                        }
                        finish();
                    }
                };
            case 5:
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Result 102 is also what onFragmentResult returns for option 2.
                        setResult(102);
                        finish();
                    }
                };
            case 1:
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(0);
                        // errorDialog is cleared so onResume does not show the dialog again while
                        // the retry runs.
                        errorDialog = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;
                                requestToken(isLoginOperation(), false);
                            }
                        });
                    }
                };
            case 7:
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity stays open and errorDialog is kept, so onResume shows the
                        // same dialog again on return from the contact screen.
                        removeDialog(0);
                        Intent intent = new Intent(InitialSettingAuidActivity.this, MenuContactUsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.scroll_in_from_under, R.anim.scroll_out_upward);
                    }
                };
            default:
                return null;
        }
    }

    /**
     * tokenRefresh is stored as the token-refresh flag. A refresh ends with RESULT_OK instead of
     * moving on to the setup screens.
     */
    public static Intent createRefreshIntent(Context context, boolean tokenRefresh) {
        Intent intent = new Intent(context, InitialSettingAuidActivity.class);
        intent.putExtra(KEY_TOKEN_REFRESH, tokenRefresh);
        return intent;
    }

    /**
     * Intentを作成する
     *
     * @param context コンテキスト（Activityを想定)
     * @return ログアウト用のIntent
     */
    public static Intent createLogoutIntent(Context context) {
        Intent intent = new Intent(context, InitialSettingAuidActivity.class);
        intent.putExtra(KEY_LOGOUT, true);
        return intent;
    }

    /**
     * refresh picks the refresh URL over the main page URL. With no network, error mode 1 is shown;
     * with no vtkt cookie, the activity restarts.
     */
    private void loadMainPage(boolean refresh) {
        if (!NetworkUtils.isNetworkConnected()) {
            // 通信ができなかった場合
            showFragment(1, 1, null);
            return;
        }
        String vtkt = CookieUtils.getVtktCookie();

        if (TextUtils.isEmpty(vtkt)) {
            restartActivity();
            return;
        }
        String url;
        if (refresh) {
            // リロードさせるためのURL
            url = PORTAL_HOST_URL + "/main/RefreshDataAfterReservation";
        } else {
            url = PORTAL_HOST_URL + "/main/MainPage";
        }
        // Both the refresh flag and the vtkt cookie go to the fetch; its outcome arrives in
        // loginCallback.
        PageFetcher.getInstance().fetch(getApplicationContext(), refresh, url, vtkt, loginCallback);
    }

    /**
     * Deferred until the activity is resumed. Authentication is checked only for a refresh or
     * login operation, and never when selectingAccount is true. An already-authenticated session goes
     * straight to the login URL request.
     */
    private void requestToken(boolean loginOperation, boolean selectingAccount) {
        Logger.info("getToken checkAuthenticated:" + loginOperation + ", forceLogin:" + selectingAccount);
        if (!isResumed) {
            pendingAuthCheck = true;
            return;
        }
        pendingAuthCheck = false;
        resetState();
        // Example: a token refresh with selectingAccount false checks authentication, while the
        // same call from the code 52 path does not.
        boolean checkAuthenticated = isTokenRefresh || loginOperation;
        // 判定を行う必要があるか
        checkAuthenticated &= !selectingAccount;
        if (checkAuthenticated && authManager.isAlreadyAuthenticated()) {
            requestTokenUrl(true);

        } else {
            // can show dialog
            AuidResult result = authManager.getAuidToken(this,
                    tokenCallback);

            // Code 5 leads to one cancel and one retry; whatever the retry returns goes to
            // showErrorIfAny.
            if (result.getCode() == 5) {
                /*
                 * 既にログイン中の場合はキャンセルして再取得する
                 */
                authManager.cancel();
                result = authManager.getAuidToken(this,
                        tokenCallback);
            }

            // Check error
            showErrorIfAny(result);

        }
    }

    /**
     * トークンURL取得を行う
     *
     * @param refresh true to refresh the tokens first
     */
    private void requestTokenUrl(boolean refresh) {
        Logger.info("getTokenUrl : refresh(true)");
        resetState();
        // get auth page url
        AuidResult token = authManager.getAuthToken(refresh,
                tokenUrlCallback);

        // check error
        showErrorIfAny(token);
    }

    private void finishWithoutContract() {
        // With no usable line the next screen is InitialSetting1_5Activity, with this intent
        // passed through copyIntentExtras.
        Intent intent = new Intent(InitialSettingAuidActivity.this, InitialSetting1_5Activity.class);
        copyIntentExtras(intent);
        startActivity(intent);
        finish();
    }

    private void finishWithContracts() {
        // 根据是否是刷新请求进行不同的处理
        if (isTokenRefresh) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent;
            // With data roaming enabled the next screen is InitialSetting1_9Activity, otherwise
            // InitialSetting1_8Activity.
            if (NetworkAreaDetector.isDataRoamingEnabled()) {
                intent = new Intent(InitialSettingAuidActivity.this, InitialSetting1_9Activity.class);
            } else {
                intent = new Intent(InitialSettingAuidActivity.this, InitialSetting1_8Activity.class);
            }
            copyIntentExtras(intent);
            startActivity(intent);
            finish();
        }
    }

    /**
     * ログインページを表示する。
     *
     * @param url ログインURL
     */
    private void loadLoginPage(String url) {
        // A new WebViewClient is set on each call, so its redirectHandled flag starts false for
        // every load, including the reload after the timeout.
        Logger.info("login: url=" + url);

        // WebViewクライアントの設定
        webView.setWebViewClient(new WebViewClient() {
            // リダイレクト処理済みであることを識別するフラグ
            private boolean redirectHandled = false;

            // onPageStarted, shouldOverrideUrlLoading and onPageFinished can each see the result
            // URL; redirectHandled makes cancelTimeout, and with it the main page fetch, run once
            // per client.
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.info("onPageFinished: url=" + url);
                CookieSyncManager.getInstance().sync();
                if (TextUtils.equals(url, LOGIN_RESULT_URL)) {
                    if (!redirectHandled) {
                        redirectHandled = true;
                        cancelTimeout();
                    }
                } else {
                    // ログイン完了のリダイレクト以外はWebViewで処理する
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("onPageStarted: url=" + url);
                CookieSyncManager.getInstance().sync();
                if (TextUtils.equals(url, LOGIN_RESULT_URL)) {
                    if (!redirectHandled) {
                        redirectHandled = true;
                        cancelTimeout();
                    }
                } else {
                    // ログイン完了のリダイレクト以外はWebViewで処理する
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.info("onReceivedError: errorCode=" + errorCode + ", description=" + description
                        + ", failingUrl=" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("shouldOverrideUrlLoading: url=" + url);
                CookieSyncManager.getInstance().sync();

                // The result URL itself is not loaded; returning true stops the WebView there.
                if (TextUtils.equals(url, LOGIN_RESULT_URL)) {
                    if (!redirectHandled) {
                        redirectHandled = true;
                        cancelTimeout();
                    }
                    return true;
                } else {
                    try {
                        URI uri = new URI(url);
                        String host = uri.getHost();
                        // WebViewでロードすべきドメインでない場合は、外部ブラウザでロードする
                        if (host == null || (!host.endsWith(LOGIN_HOST) && !host.endsWith("login.carrier.example"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        // 不正なURLであるため、何もしない
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // An empty URL loads the fallback sign-in page: the WebView is shown at once and no timer
        // is set, so the fallback load is not retried.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            url = TOKEN_LOGIN_URL;
        } else {
            // 15秒経ってもロードが終わっていなければ
            // ログイン画面をロードし直す
            if (handler == null) {
                Logger.verbose("handler is null. already destroyed");
                return;
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Example: if the result URL is not reached within 15000 ms, loading stops and
                    // the fallback sign-in page is loaded.
                    webView.stopLoading();
                    loadLoginPage(null);
                }
            }, 15000);
        }

        webView.loadUrl(url);
    }

    /**
     * Returns true only when a non-null result maps to an AuthErrorInfo that reports an error;
     * showing the dialog is a side effect.
     */
    private boolean showErrorIfAny(AuidResult result) {
        boolean shown = false;
        if (result != null) {
            AuthErrorInfo authError = new AuthErrorInfo(this, result, isTokenRefresh);
            if (authError.hasError()) {
                showErrorDialog(authError);
                shown = true;
            }
        }

        if (shown) {
            Logger.info("showAuloginResultError");
        }

        return shown;
    }

    private void showErrorDialog(AuthErrorInfo error) {
        // errorDialog must be set before showDialog(0), because onCreateDialog reads it.
        errorDialog = error;
        showDialog(0);
    }

    private void showFragment(int mode, int option, Bundle extras) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        tx.replace(R.id.fragment_container, InitialSettingErrorFragment.newInstance(mode, option, extras));
        tx.commit();

        // Swaps the progress bar for the content view so the error fragment is visible;
        // onFragmentResult reverses this for a retry.
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Set by startLogout and cleared by finishLogout; handleBack reads it.
     */
    private boolean logoutStarted = false;
    /**
     * Makes finishLogout run once even when both the result URL and the timeout arrive.
     */
    private boolean isLogoutDone = false;

    private void cancelTimeout() {
        // Drops every pending runnable on the handler, including the login timeout.
        if (handler != null) {
            // タイムアウトをキャンセル
            handler.removeCallbacksAndMessages(null);
        }

        // This path always fetches the non-refresh main page URL; only a fragment retry can pick
        // the refresh URL.
        loadMainPage(false);
    }

    private void finishLogout(boolean result) {

        if (isLogoutDone) {
            // 終了済みで無視
            return;
        }

        isLogoutDone = true;

        if (handler != null) {
            // 確実にタイムアウトをキャンセル
            handler.removeCallbacksAndMessages(null);
        }

        // The timeout passes false, so RESULT_OK is not set, yet the session is still cleared and
        // the screen finishes.
        if (result) {
            setResult(RESULT_OK);
        }

        // The local sign-out steps run on both outcomes: loading stops, AuthManager logs out,
        // AuidStore is cleared and travel insurance is re-enabled.
        webView.stopLoading();
        authManager.logout();
        AuidStore.getInstance(this).clear();
        TravelInsuranceHelper.getInstance(this).setEnabled(true);
        logoutStarted = false;
        finish();
    }

    /**
     * ログアウトを開始する。
     */
    private void startLogout() {
        Logger.info("startLogout");
        logoutStarted = true;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.info("onPageFinished: url=" + url);

                if (TextUtils.equals(url, LOGOUT_RESULT_URL)) {
                    finishLogout(true);
                } else {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("onPageStarted: url=" + url);

                if (TextUtils.equals(url, LOGOUT_RESULT_URL)) {
                    finishLogout(true);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.info("onReceivedError: errorCode=" + errorCode + ", description=" + description
                        + ", failingUrl=" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("shouldOverrideUrlLoading: url=" + url);

                if (TextUtils.equals(url, LOGOUT_RESULT_URL)) {
                    finishLogout(true);
                    return true;
                } else {
                    // Any other URL stays in the WebView.
                    return false;
                }
            }
        });

        // The URL is loaded before the handler check, so after onDestroy the logout page still
        // loads but no timeout is set.
        webView.loadUrl(TOKEN_LOGOUT_URL);
        if (handler == null) {
            Logger.verbose("handler is null. already destroyed");
            return;
        }

        // Example: if LOGOUT_RESULT_URL has not appeared within 15000 ms, finishLogout(false)
        // clears the session without RESULT_OK.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLogout(false);
            }
        }, 15000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (keepAlive) {
            return;
        }
        isResumed = true;
        Logger.info("onResume: mNeedAlml=" + pendingAuthCheck);
        // A deferred token request comes first; otherwise a pending error, such as one restored
        // from saved state or kept after the contact screen, is shown again, and removeDialog
        // first makes onCreateDialog rebuild it from the current errorDialog.
        if (pendingAuthCheck) {
            requestToken(isLoginOperation(), false);
        } else if (errorDialog != null) {
            removeDialog(0);
            showDialog(0);
        }
    }

    public void onFragmentResult(int option) {
        // Option 2 ends with result 102. Option 1 retries the main page fetch, using the token
        // refresh extra to pick the URL.
        if (option == 2) {
            setResult(102);
            finish();
        } else if (option == 1) {
            progressBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            boolean refresh = getIntent().getBooleanExtra(KEY_TOKEN_REFRESH, false);
            loadMainPage(refresh);
        }

    }

    protected void restartActivity() {
        Intent intent = getIntent();
        // A fresh instance with the same extras repeats the whole flow from onCreate, including
        // the logout path if that extra is set.
        Intent restartIntent = new Intent(this, InitialSettingAuidActivity.class);
        restartIntent.putExtras(intent);
        startActivity(restartIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keepAlive) {
            return;
        }
        // Nulling the handler is what loadLoginPage, startLogout, cancelTimeout and finishLogout
        // check before using it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}

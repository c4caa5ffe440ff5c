/*
 * Opens the authentication URL in a Custom Tab and reports each outcome to OidcManager. When a
 * foreground callback is registered, it binds to the Chrome Custom Tabs service so that tab shown
 * and hidden events reach onForegroundChange; otherwise it launches the tab without a session. The
 * redirect returns through onNewIntent, which either reopens the tab with a retry URL or finishes
 * authentication. onResume uses OidcManager's ResumeState as a two-step flag: a resume in INIT
 * marks the launch, and a resume in WAIT_CANCEL cancels. OidcManager calls run on new threads, and
 * finishTask unbinds the service before finishing.
 */
package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import result.ErrorType;

import support.TraceLog;

public class OidcCustomTabsActivity extends OidcBaseActivity {
    private CustomTabsClient customTabsClient;
    private CustomTabsSession customTabsSession;
    /**
     * Lets only the first onCustomTabsServiceConnected after a bind set up the session and launch
     * the tab. unbindCustomTabs resets it to true.
     */
    private boolean firstConnect = true;
    /**
     * Non-null only while a bind is outstanding. unbindCustomTabs uses it to decide whether
     * unbindService is needed.
     */
    private CustomTabsServiceConnection serviceConnection;
    private CustomTabsIntent.Builder tabsIntentBuilder;

    private void bindCustomTabs(final String url, final Activity activity) {
        TraceLog.enter("");
        // Dropping any earlier connection first matters when bindCustomTabs runs again for a
        // retry. It also resets firstConnect so the new connection launches the tab.
        unbindCustomTabs();
        // Without a registered foreground callback, no session events are needed, so the tab is
        // launched directly with no builder.
        if (!OidcManager.getInstance().isOnForegroundCallbackRegistered()) {
            TraceLog.event("skip CustomTabsServiceConnection");
            boolean launched = CustomTabsLauncher.launch(url, activity, null);
            if (!launched) {
                // Failures are reported on a new thread, off the main thread, and the activity
                // then finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().launchCustomTabsFailed();
                    }
                }).start();
                finishTask();
            }
            TraceLog.exit("");
            return;
        }
        this.serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                TraceLog.enter("");
                if (OidcCustomTabsActivity.this.firstConnect) {
                    OidcCustomTabsActivity.this.firstConnect = false;
                    OidcCustomTabsActivity.this.customTabsClient = customTabsClient;
                    // Warms up the browser process with flags 0 before the session is created.
                    OidcCustomTabsActivity.this.customTabsClient.warmup(0L);
                    OidcCustomTabsActivity.this.tabsIntentBuilder = new CustomTabsIntent.Builder();
                    // The callback passes only TAB_SHOWN and TAB_HIDDEN to onForegroundChange;
                    // other navigation events are ignored.
                    OidcCustomTabsActivity.this.customTabsSession = OidcCustomTabsActivity.this.customTabsClient.newSession(new CustomTabsCallback() {
                        @Override
                        public void onNavigationEvent(int navigationEvent, Bundle extras) {
                            TraceLog.enter("");
                            if (navigationEvent == CustomTabsCallback.TAB_SHOWN) {
                                TraceLog.event("TAB_SHOWN");
                                TraceLog.info("CustomTabs SHOWN");
                                OidcManager.getInstance().onForegroundChange(true);
                            } else if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {
                                TraceLog.event("TAB_HIDDEN");
                                TraceLog.info("CustomTabs HIDDEN");
                                OidcManager.getInstance().onForegroundChange(false);
                            }
                            TraceLog.exit("");
                        }
                    });
                    try {
                        // newSession can return null. That is reported as a failure to configure
                        // the foreground callback, which is distinct from a launch failure.
                        if (OidcCustomTabsActivity.this.customTabsSession == null) {
                            TraceLog.warning("mCustomTabsSession is null");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    OidcManager.getInstance().configOnForegroundCallbackFailed();
                                }
                            }).start();
                            OidcCustomTabsActivity.this.finishTask();
                            TraceLog.exit("");
                            return;
                        }
                        OidcCustomTabsActivity.this.tabsIntentBuilder.setSession(OidcCustomTabsActivity.this.customTabsSession);
                        // Launches with the builder that carries the session, so this tab's
                        // navigation events reach the callback above.
                        final boolean launched = CustomTabsLauncher.launch(url, activity, OidcCustomTabsActivity.this.tabsIntentBuilder);
                        if (!launched) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    OidcManager.getInstance().launchCustomTabsFailed();
                                }
                            }).start();
                            OidcCustomTabsActivity.this.finishTask();
                            TraceLog.exit("");
                            return;
                        }
                    } catch (NullPointerException e) {
                        TraceLog.warning("catch NullPointerException on setSession");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OidcManager.getInstance().configOnForegroundCallbackFailed();
                            }
                        }).start();
                        OidcCustomTabsActivity.this.finishTask();
                    }
                }
                TraceLog.exit("");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                TraceLog.enter("");
                OidcCustomTabsActivity.this.customTabsClient = null;
                TraceLog.warning("onServiceDisconnected");
                OidcManager.getInstance().onForegroundChange(false);
                TraceLog.exit("");
            }
        };
        // Binds only to the Chrome package. A false result means the bind did not happen, so the
        // failure is reported and the activity finishes.
        boolean bound = CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", this.serviceConnection);
        if (!bound) {
            TraceLog.warning("bindCustomTabsService failed");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().configOnForegroundCallbackFailed();
                }
            }).start();
            finishTask();
        }
        TraceLog.exit("");
    }

    /**
     * Can be called when nothing is bound; it then only clears the session fields and re-arms
     * firstConnect.
     */
    private void unbindCustomTabs() {
        CustomTabsServiceConnection customTabsServiceConnection = this.serviceConnection;
        if (customTabsServiceConnection != null) {
            unbindService(customTabsServiceConnection);
            this.serviceConnection = null;
        }
        this.customTabsClient = null;
        this.customTabsSession = null;
        this.tabsIntentBuilder = null;
        this.firstConnect = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.enter("");
        TraceLog.info("OidcCustomTabsActivity onCreate");
        // A recreated instance returns here without binding, so no second tab is opened.
        if (savedInstanceState != null) {
            TraceLog.exit("savedInstanceState != null");
            return;
        }
        final Intent intent = getIntent();
        OidcManager.AuthenticationState authenticationState;
        // The authentication state is read under OidcManager's lock.
        synchronized (OidcManager.getInstance().mLockAuthenticationState) {
            authenticationState = OidcManager.getInstance().getAuthenticationState();
        }
        // Continues only if authentication is not being cancelled and the intent lacks the finish
        // extra. A new instance started by a receive activity carries that extra and ends below
        // with launchCustomTabsFailed.
        if (OidcManager.AuthenticationState.CANCELING != authenticationState && !intent.getBooleanExtra("com.lanretix.android.lola.oidcCustomTabsFinish", false)) {
            bindCustomTabs(intent.getStringExtra("com.lanretix.android.lola.oidcAuthenticationUrl"), this);
            TraceLog.exit("");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().launchCustomTabsFailed();
            }
        }).start();
        finishTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TraceLog.enter("");
        TraceLog.info("OidcCustomTabsActivity onNewIntent");
        if (OidcManager.getInstance().isRetryRequired(intent.getData())) {
            final OidcParam.RetryInfo retryInfo = OidcManager.getInstance().getRetryInfo(intent.getData());
            // On a VALID code, ResumeState goes back to INIT before the new tab opens. The next
            // onResume then counts as a fresh launch and does not cancel.
            if (retryInfo.request.getCode() == ErrorType.VALID.getCode()) {
                OidcManager.getInstance().setResumeState(OidcManager.ResumeState.INIT);
                bindCustomTabs(retryInfo.retryUrl, this);
                // Suppresses the transition animation, and only on API 33 and below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                    overridePendingTransition(0, 0);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().retryFailed(retryInfo.request);
                        TraceLog.warning("retry Url is inValid.");
                    }
                }).start();
                finishTask();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any redirect that needs no retry is handed over as the final authorization
                    // response.
                    OidcManager.getInstance().finishAuthentication(intent.getData());
                }
            }).start();
            finishTask();
        }
        TraceLog.exit("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceLog.enter("");
        TraceLog.info("OidcCustomTabsActivity onResume");
        // Hides the status bar, using the system UI flag before API 30 and WindowInsetsController
        // from API 30.
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.hide(WindowInsets.Type.statusBars());
                }
            }
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // Example: bindCustomTabs leaves INIT, and the resume right after moves it to WAIT_CANCEL.
        // A further resume in WAIT_CANCEL cancels authentication, resets the state to INIT and
        // finishes.
        if (OidcManager.getInstance().getResumeState().equals(OidcManager.ResumeState.INIT)) {
            TraceLog.event("ResumeState=INIT");
            OidcManager.getInstance().setResumeState(OidcManager.ResumeState.WAIT_CANCEL);
        } else {
            TraceLog.event("ResumeState=WAIT_CANCEL");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().cancelAuthentication();
                }
            }).start();
            OidcManager.getInstance().setResumeState(OidcManager.ResumeState.INIT);
            finishTask();
        }
        TraceLog.exit("");
    }

    @Override
    protected void finishTask() {
        unbindCustomTabs();
        super.finishTask();
    }
}

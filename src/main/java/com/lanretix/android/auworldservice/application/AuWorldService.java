package com.lanretix.android.auworldservice.application;

import app.logging.AdjustInit;
import app.logging.AppInitializer;
import app.logging.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AuWorldService extends MultiDexApplication {

    private static AuWorldService instance;
    private static volatile String userAgent;

    /**
     * Relies on instance being set in onCreate. Named apart from Context's final getColor and
     * getDrawable, which a static method cannot hide.
     */
    public static int getAppColor(int colorId) {
        return ResourcesCompat.getColor(instance.getResources(), colorId, instance.getTheme());
    }

    public static Drawable getAppDrawable(int drawableId) {
        return ResourcesCompat.getDrawable(instance.getResources(), drawableId, instance.getTheme());
    }

    public static synchronized AuWorldService getInstance() {
        return instance;
    }

    /**
     * The first result is cached for the process, so later context or webView arguments are
     * ignored. No lock is held, so a main-thread call never waits for a worker that waits for the
     * main thread; two first calls both read the same string.
     */
    public static String getUserAgent(final Context context, final WebView webView) {
        if (userAgent == null) {
            initUserAgent(context, webView);
        }

        return userAgent;
    }

    /**
     * Runs the reader directly when already on the main thread; otherwise posts it there and waits
     * at most 5 seconds. After a timeout or interrupt, userAgent can still be null and that null
     * is returned.
     */
    private static void initUserAgent(final Context context, final WebView webView) {
        final CountDownLatch latch = new CountDownLatch(1);
        // The user agent has to be read on the main thread
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WebView tmpWebView = webView;
                if (tmpWebView == null) {
                    tmpWebView = new WebView(context);
                }

                userAgent = tmpWebView.getSettings().getUserAgentString() + " 9.10.00 WorldDataFlat";

                // Only a WebView created here is destroyed, so a caller-supplied one stays usable.
                if (webView == null) {
                    tmpWebView.destroy();
                }

                latch.countDown();
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);

            try {
                if (!latch.await(5, TimeUnit.SECONDS)) {
                    Logger.warning("initUserAgent: timeout!");
                }
            } catch (InterruptedException e) {
                Logger.warningWithThrowable("initUserAgent", e);
            }
        }
        Logger.debug("initUserAgent: sUserAgent=" + userAgent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInitializer.init(this);
        MultiDex.install(this);

        AdjustInit.initAdjust(this);
    }
}

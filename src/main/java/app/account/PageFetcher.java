/*
 * Runs page requests on a shared pool of three background threads and hands the result back on the
 * main thread. fetch sets up a Jsoup connection with a cookie and a user agent, then submits it to
 * the pool. When a callback is given, MainThreadPoster posts onSuccess or onFailure to the main
 * Looper. An IOException while connecting or parsing is logged and reported as onFailure.
 */
package app.account;

import app.logging.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.auworldservice.application.AuWorldService;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PageFetcher {
    /**
     * Created lazily by the synchronized getInstance, so every caller shares one instance and one
     * thread pool.
     */
    private static PageFetcher instance;

    /**
     * At most three requests run at once; further submissions wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private PageFetcher() {}

    public static synchronized PageFetcher getInstance() {
        if (instance == null) {
            instance = new PageFetcher();
        }
        return instance;
    }

    public void fetch(final Context context, final boolean isPost, final String url, final String vtkt, final FetchCallback callback) {
        Logger.info("get: isPost=" + isPost + ", url=" + url + ", vtkt=" + (vtkt != null ? "***" : null));
        // The user agent is resolved on the calling thread, before the work is handed to the pool.
        final String userAgent = AuWorldService.getUserAgent(context, null);
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                String pageUrl = null;
                Document parsed = null;
                try {
                    // The cookie value is sent as given, and the timeout is in milliseconds.
                    Connection con = Jsoup.connect(url)
                            .cookie("VTKT", vtkt)
                            .userAgent(userAgent)
                            .timeout(32000);
                    // Without this call the request is a GET.
                    if (isPost) con.method(Connection.Method.POST);
                    PageFetcher.configureConnection(con);
                    Connection.Response res = con.execute();
                    // The URL the fetch ended on, after redirects (the login page when the
                    // cookie is not accepted).
                    pageUrl = res.url().toString();
                    parsed = res.parse();
                } catch (IOException e) {
                    Logger.verboseWithException("get", e);
                }
                // With no callback the request still runs, but its result is dropped.
                if (callback != null)
                    new MainThreadPoster().deliver(pageUrl, parsed, callback);
            }
        });
    }

    // Hook for extra connection settings; currently adds nothing.
    private static void configureConnection(Connection con) {}

    public interface FetchCallback {
        public void onSuccess(String pageUrl, Document parsed);

        public void onFailure();
    }

    /**
     * Bound to the main Looper, so everything posted through it runs on the main thread.
     */
    private static final class MainThreadPoster extends Handler {
        public MainThreadPoster() {
            super(Looper.getMainLooper());
        }

        void deliver(final String pageUrl, final Document parsed, final FetchCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Success depends on parsed alone: if res.parse() throws after the URL is read,
                    // pageUrl is non-null but onFailure still runs.
                    if (parsed != null)
                        callback.onSuccess(pageUrl, parsed);
                    else
                        callback.onFailure();
                }
            });
        }
    }
}

package app.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.logging.Logger;
import results.ResultCallback;
import scraping.KikenScrapeTask;
import scraping.ScrapeTask;

/**
 * Runs the overseas safety scrapes, one task per key. The key is the page URL; the parsed result
 * goes to the listener given with execute. A finished task reports its URL back through
 * ScrapeCallback and is dropped.
 */
public class RequestManager {

    /**
     * Told the URL of a scrape that has finished, just before its result is delivered.
     */
    public interface ScrapeCallback {
        void onUrl(String url);
    }

    private static RequestManager instance;

    private final Map<String, ScrapeTask> tasks = new HashMap<>();

    private final ScrapeCallback finished = new ScrapeCallback() {
        @Override
        public void onUrl(final String url) {
            tasks.remove(url);
        }
    };

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Starts a scrape of the page at key. A scrape still running for the same key is cancelled
     * first. Returns false when there is no URL to fetch.
     */
    public boolean execute(final String key, final ResultCallback listener) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        cancel(key);
        final ScrapeTask task = new KikenScrapeTask(key, listener, finished);
        tasks.put(key, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Cancels the scrape running for key, if any.
     */
    public void cancel(final String key) {
        final ScrapeTask task = tasks.remove(key);
        if (task != null) {
            Logger.info("cancel request : " + key);
            task.cancelTask();
        }
    }
}

/*
 * Runs one fetch-and-parse on an AsyncTask. doInBackground fetches the URL through a
 * CaptivePortalClient, or uses a NON-status result when the URL is empty, then passes the response
 * to the subclass's parse and times both steps. Completion or cancellation goes through finish,
 * which reports the URL to the callback first and then calls the subclass's onResult. cancelTask
 * stops the fetcher and calls onCancelRequested only while the task is not yet FINISHED.
 */
package scraping;

import app.logging.Logger;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

import app.request.RequestManager.ScrapeCallback;
import http.CaptivePortalClient;
import http.Fetcher;
import response.PortalResult;

public abstract class ScrapeTask extends AsyncTask<Void, Void, Object>
        implements Parser {

    private ScrapeCallback callback;
    private String url;
    private Fetcher fetcher;

    public ScrapeTask(final String url, final ScrapeCallback callback) {
        // Always a CaptivePortalClient here, so the instanceof test in fetch holds.
        this.fetcher = new CaptivePortalClient();
        this.url = url;
        this.callback = callback;
    }

    private void finish(final Object result) {
        if (this.callback != null) {
            // The callback hears the URL before onResult sees the result.
            callback.onUrl(url);
        }
        onResult(result);
    }

    public void cancelTask() {
        if (getStatus() != Status.FINISHED) {
            if (this.fetcher != null) {
                this.fetcher.cancel();
            }
            onCancelRequested();
        }
    }

    protected abstract void onCancelRequested();

    protected PortalResult fetch(final String url, final List cookies) {
        // doInBackground passes null cookies.
        if (this.fetcher instanceof CaptivePortalClient) {
            ((CaptivePortalClient)this.fetcher).setCookies(cookies);
        }
        return this.fetcher.request(url);
    }

    @Override
    protected Object doInBackground(final Void... voids) {
        final long timeBeforeConnect = System.currentTimeMillis();
        Logger.info("doInBackground url = " + this.url);
        // TextUtils.isEmpty is true for both null and "", and either one skips the network
        // entirely.
        final PortalResult result = !TextUtils.isEmpty(this.url) ? fetch(this.url, null):
                new PortalResult(PortalResult.ResponseStatus.NON);

        Logger.info("connect millis = " + (System.currentTimeMillis() - timeBeforeConnect));

        final long timeBeforeScrape = System.currentTimeMillis();
        // parse also receives NON results, so every subclass must handle a response that was never
        // fetched.
        final Object value = parse(result);
        Logger.info("scraping millis = " + (System.currentTimeMillis() - timeBeforeScrape));

        return value;
    }

    @Override
    protected void onCancelled(final Object output) {
        Logger.info("onCancelled: ");
        Logger.info(output.toString());
        // The no-argument base hook: the one-argument one would call onCancelled() and finish
        // twice.
        super.onCancelled();
        finish(output);
    }

    @Override
    protected void onPostExecute(final Object output) {
        Logger.info("onPostExecute: ");
        Logger.info(output.toString());
        super.onPostExecute(output);
        finish(output);
    }

    @Override
    protected void onCancelled() {
        Logger.info("onCancelled");
        super.onCancelled();
        // Passes null to finish, so onResult must accept a null result.
        finish(null);
    }

    protected abstract void onResult(final Object result);
}

/*
 * Parses a fetched page into danger levels and hands the result to a listener. ScrapeTask runs
 * parse on a background thread with the fetched response. For a successful response, parse decodes
 * the body with the response charset, parses it with Jsoup and adds one level for each known level
 * div that is present. When the task ends, onResult casts the outcome to ParsedResult and
 * notifyListener passes it on if a listener was supplied. Cancelling adds nothing beyond what
 * ScrapeTask already does.
 */
package scraping;

import app.logging.Logger;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.request.RequestManager.ScrapeCallback;
import response.PortalResult;
import results.ParsedResult;
import results.ResultCallback;

/**
 * Maps the four known level divs of the fetched page to danger levels 4 down to 1.
 */
public class KikenScrapeTask extends ScrapeTask {

    private ResultCallback listener;

    public KikenScrapeTask(final String url, final ResultCallback listener,
                           final ScrapeCallback callback) {
        super(url, callback);
        this.listener = listener;
    }

    @Override
    protected void onCancelRequested() {
        // Do Nothing
    }

    @Override
    protected void onResult(Object result) {
        // ScrapeTask can pass null here after a cancellation; the cast lets null through, so the
        // listener may receive null.
        notifyListener((ParsedResult) result);
    }

    @Override
    public ParsedResult parse(final PortalResult response) {
        final ParsedResult result = new ParsedResult(response);
        // The body is inspected only for SUCCESS responses. Other statuses return the result with
        // no levels.
        if (result.isSuccess()) {
            try {
                // The IOException handled below can come from this String constructor, which
                // throws UnsupportedEncodingException for an unknown charset name.
                final Element body = Jsoup.parse(new String(response.getBody(),
                        response.getCharset()));
                // An [attr=value] selector compares the whole class attribute, so an element whose
                // classes are in another order or include extra classes does not match.
                final Elements high = body.select("div[class=kiken_level_base kiken_level_taihi]");
                Logger.info(high.toString());
                // Each selector is checked on its own, so one page can add several levels, always
                // in the order 4, 3, 2, 1.
                if (!high.isEmpty()) {
                    // For example, a page holding both the taihi and the chuui divs gives the
                    // levels [4, 1].
                    result.addDangerLevel(4);
                }
                final Elements middle = body.select("div[class=kiken_level_base kiken_level_enki]");
                Logger.info(middle.toString());
                if (!middle.isEmpty()) {
                    result.addDangerLevel(3);
                }
                final Elements low = body.select("div[class=kiken_level_base kiken_level_kentou]");
                Logger.info(low.toString());
                if (!low.isEmpty()) {
                    result.addDangerLevel(2);
                }
                final Elements advise = body.select("div[class=kiken_level_base kiken_level_chuui]");
                Logger.info(advise.toString());
                if (!advise.isEmpty()) {
                    result.addDangerLevel(1);
                }
            } catch (IOException e) {
                Logger.infoWithException("could not create body", e);
                // The failure happens before any level is added, so the level list stays null;
                // isSuccess stays true while isValid becomes false.
                result.setParseError(true);
            }
        }
        return result;
    }

    protected void notifyListener(final ParsedResult result) {
        if (this.listener != null) {
            this.listener.accept(result);
        }
    }
}

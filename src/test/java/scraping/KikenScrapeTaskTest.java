/*
 * Runs scrapes of safety pages against a SafetyServer started on a free port before each test and
 * closed after it. Most tests go through RequestManager and wait on the main looper for the parsed
 * result, while the cancellation test drives KikenScrapeTask directly.
 */
package scraping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.request.RequestManager;
import results.ParsedResult;
import stubs.safety.SafetyServer;

/**
 * The danger levels read from a safety page: one code per level the page marks, always in the
 * order 4, 3, 2, 1; a page that is not there gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class KikenScrapeTaskTest {

    private SafetyServer server;

    @Before
    public void setUp() throws Exception {
        server = SafetyServer.start(0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The result is posted to the main looper, so the loop idles it between 10 ms sleeps, for at
     * most 500 rounds (about 5 s); if nothing arrives, the method returns null.
     */
    private ParsedResult scrape(String page) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        assertTrue(RequestManager.getInstance().execute(server.getBaseUrl() + page, result::set));
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (ParsedResult) result.get();
    }

    @Test
    public void levelsComeHighestFirst() throws Exception {
        // The levels are handed over as 1, 4, 2 and expected back as 4, 2, 1, which is the fixed
        // order 4, 3, 2, 1 with 3 left out.
        server.setLevels(7, 1, 4, 2);
        ParsedResult result = scrape("info/pcinfectionspothazardinfo_007.html");
        assertTrue(result.isValid());
        assertEquals(Arrays.asList(4, 2, 1), result.getDangerLevels());
    }

    @Test
    public void pageWithoutLevelsGivesNone() throws Exception {
        ParsedResult result = scrape("info/pcinfectionspothazardinfo_001.html");
        assertTrue(result.isValid());
        // A page without marked levels is still valid, but it gives null rather than an empty
        // list.
        assertNull(result.getDangerLevels());
    }

    /** A scrape cancelled as it ends reports once. */
    @Test
    public void aCancelledScrapeReportsOnce() {
        List<Object> results = new ArrayList<>();
        KikenScrapeTask task = new KikenScrapeTask(server.getBaseUrl() + "info/pcinfectionspothazardinfo_001.html", results::add, null);
        // The scrape runs here; its result waits on the main looper while the task is cancelled.
        task.executeOnExecutor(Runnable::run);
        // Running on Runnable::run has already finished the background step, so the cancel lands
        // only before the result is delivered.
        task.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }

    @Test
    public void missingPageIsNotValid() throws Exception {
        // The server does not serve this page, so the result is invalid and holds no levels.
        ParsedResult result = scrape("info/pcinfectionspothazardinfo_999.html");
        assertFalse(result.isValid());
        assertNull(result.getDangerLevels());
    }
}

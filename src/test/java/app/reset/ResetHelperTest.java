package app.reset;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResetHelperTest {

    @Test
    public void lastModifiedStoredByOneUpdateRunIsSentByTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any run the check gets the placeholder it reads as "no If-Modified-Since".
        assertEquals("DummyLastUpdateTime", new ResetHelper(context).getLastUpdateTime());

        // UpdateDownloadTask, at the end of a successful run, with the check's Last-Modified.
        new ResetHelper(context).setUpdateKey("Wed, 21 Oct 2026 07:28:00 GMT");

        // The next UpdateCheckTask, with its own store.
        assertEquals("Wed, 21 Oct 2026 07:28:00 GMT", new ResetHelper(context).getLastUpdateTime());
    }
}

/*
 * Checks that a scroll on ObservableWebView reaches the listener set with setOnScrollListener,
 * with the new top offset as the listener's third coordinate.
 */
package com.lanretix.android.auworldservice.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObservableWebViewTest {

    @Test
    public void scrollIsReportedToTheListener() {
        ObservableWebView view = new ObservableWebView(RuntimeEnvironment.getApplication(), null);
        // Starts at -1, so an unchanged value shows the listener never ran.
        final int[] top = {-1};
        view.setOnScrollListener((v, l, t, oldl, oldt) -> top[0] = t);

        view.scrollTo(0, 120);

        assertEquals(120, top[0]);
    }
}

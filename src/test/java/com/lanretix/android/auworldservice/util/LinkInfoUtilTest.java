/*
 * Checks how LinkInfoUtil chooses between the link set bundled with the app and a saved one, by
 * comparing their version numbers. setUp and tearDown reset the stores, so each test starts like a
 * first launch and leaves no saved links behind. The second test gets version 2 links by running
 * an update against a local UpdateServer. It then saves an older copy and checks that this copy is
 * replaced.
 */
package com.lanretix.android.auworldservice.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanretix.android.auworldservice.StandInUpdate;
import com.lanretix.android.auworldservice.util.LinkInfoUtil.LinkType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LinkInfoUtilTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInUpdate.resetStores();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandInUpdate.resetStores();
    }

    @Test
    public void firstStartUsesTheBundledLinksForEveryType() {
        // With nothing saved, initLinkInfo falls back to the bundled set, whose version is 1.
        LinkInfoUtil.initLinkInfo(context);

        assertEquals(1, LinkInfoUtil.getLinkInfoVersion());
        assertEquals("https://links.example/default/info", LinkInfoUtil.getLinkUrl(LinkType.TypeAuInfo));
        assertEquals("https://links.example/default/how-to-use", LinkInfoUtil.getLinkUrl(LinkType.TypeHowToUse));
        assertEquals("https://links.example/default/travel-registration", LinkInfoUtil.getLinkUrl(LinkType.TypeTabireg));
        assertEquals("https://links.example/default/insurance", LinkInfoUtil.getLinkUrl(LinkType.TypeAuInsurance));
        assertEquals("https://links.example/default/tv-phone", LinkInfoUtil.getLinkUrl(LinkType.TypeTvPhone));
    }

    @Test
    public void savedLinksStayUntilTheBundledOnesAreNewer() throws Exception {
        // try-with-resources closes the server once the update has run; the links it delivered
        // stay saved.
        try (UpdateServer server = UpdateServer.start(0)) {
            StandInUpdate.run(context, server);
        }
        // The next start keeps the update's links (version 2) over the bundled ones (version 1).
        LinkInfoUtil.initLinkInfo(context);
        assertEquals(2, LinkInfoUtil.getLinkInfoVersion());
        assertEquals("https://links.example/how-to-use", LinkInfoUtil.getLinkUrl(LinkType.TypeHowToUse));

        // A saved copy older than the bundled one is replaced by it.
        LinkInfoUtil.saveLinkInfo(context, "{\"version\":0,\"links\":{\"how_to_use_url\":\"https://old.example/\"}}");
        assertEquals(1, LinkInfoUtil.getLinkInfoVersion());
        assertEquals("https://links.example/default/how-to-use", LinkInfoUtil.getLinkUrl(LinkType.TypeHowToUse));
    }
}

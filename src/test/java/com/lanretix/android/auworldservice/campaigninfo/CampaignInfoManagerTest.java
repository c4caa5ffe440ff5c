package com.lanretix.android.auworldservice.campaigninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import app.auid.AuidStore.ContractInfo.ReserveKind;

import com.lanretix.android.auworldservice.StandInUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class CampaignInfoManagerTest {

    @Before
    public void setUp() throws Exception {
        StandInUpdate.resetStores();
    }

    @After
    public void tearDown() throws Exception {
        StandInUpdate.resetStores();
    }

    @Test
    public void campaignOfTheUpdateIsReadBackWithItsImageAndLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (UpdateServer server = UpdateServer.start(0)) {
            StandInUpdate.run(context, server);
        }
        // A later start reads the stored file again.
        StandInUpdate.resetStores();
        CampaignInfoManager manager = CampaignInfoManager.getInstance(context);

        assertEquals(2, manager.getVersion());
        CampaignInfo.Content content = manager.getCampaignInfoContent(1);
        assertEquals("https://campaign.example/world-data-flat", content.getLinkUrl());
        assertNotNull(manager.getImage(ReserveKind.Au, content.getImageUrl()));
    }
}

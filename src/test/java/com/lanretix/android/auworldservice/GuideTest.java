/*
 * Checks the usage guide opened from the side menu, with a shadow PDF processor in place. It
 * covers the header and back arrow, a part's PDF pages and going back out of them, handing the PDF
 * to another app with read permission, the illustrated guidance reached from a part's pages, and
 * the links to the service menu and its notes. startGuide goes through SideMenu.open. The last
 * test launches the guide on an AppHost instead, so that settle can follow the activities it
 * starts.
 */
package com.lanretix.android.auworldservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;
import stubs.pdf.ShadowPdfProcessor;

/**
 * The side menu's guide (TutorialForOverSeaActivity): the bundled PDF's
 * pages, the PDF handed to another app, and the illustrated guidance of the same part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class GuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private TutorialForOverSeaActivity startGuide() {
        // The cast fails if the guide row opens any other activity.
        return (TutorialForOverSeaActivity) SideMenu.open(R.id.sidemenu_guide);
    }

    private static String text(TutorialForOverSeaActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guideHeaderShowsItsTitleAndItsBackArrowClosesTheGuide() {
        TutorialForOverSeaActivity activity = startGuide();
        assertEquals(app.getString(R.string.menu_usageguide), text(activity, R.id.tv_toolbar_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_toolbar_title).getVisibility());
        View back = activity.findViewById(R.id.iv_toolbar_back_icon);
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideShowsThePdfPages() {
        TutorialForOverSeaActivity activity = startGuide();

        // The reserve row opens that part's PDF pages, and idling lets the page views be added
        // before they are counted.
        activity.findViewById(R.id.reserve).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.Guidance_Title_Reserve), text(activity, R.id.tv_toolbar_title));
        LinearLayout pages = activity.findViewById(R.id.pdf_viewer_pages);
        assertEquals(3, pages.getChildCount());

        // Going back from the pages returns to the guide list, so the pages layout is no longer in
        // the view tree.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.pdf_viewer_pages) == null);
    }

    @Test
    public void guideOpensThePdfInAnotherApp() {
        TutorialForOverSeaActivity activity = startGuide();
        activity.findViewById(R.id.item_no_line).performClick();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The PDF is handed out through a content URI, so the other app opens it through the
        // provider rather than the file.
        assertEquals("content://com.lanretix.android.auworldservice.provider/pdf/howtouse_overseas.pdf", view.getDataString());
        // The mask keeps only the read flag, so other flags on the intent cannot affect this
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With no app for PDF documents on the phone, the guide says so.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.item_no_line).performClick();
        assertEquals(app.getString(R.string.usage_guide_no_pdf_viewer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guidanceOfThePartIsReachableFromItsPdfPages() {
        TutorialForOverSeaActivity activity = startGuide();
        activity.findViewById(R.id.use).performClick();
        ShadowLooper.idleMainLooper();

        // The right toolbar icon on a part's pages opens that part's illustrated guidance.
        activity.findViewById(R.id.iv_toolbar_right_icon).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.Guidance_Title_Use), text(activity, R.id.tv_toolbar_title));
        assertEquals(app.getString(R.string.Guidance_Submessage_First), text(activity, R.id.GuidancePage_SubMessage));
        // The link message starts a view of the guidance URL, which is read from the application
        // shadow.
        activity.findViewById(R.id.GuidancePage_LinkMessage).performClick();
        assertEquals("https://guide.example/usage", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceMenuAndNotesOnUseAreReachableFromTheGuide() {
        AppHost host = new AppHost();
        // The click's new activity is picked up by settle, which returns the activity now on top.
        host.launch(TutorialForOverSeaActivity.class).findViewById(R.id.service_menu).performClick();
        Activity menu = host.settle();
        assertTrue(menu instanceof MenuGuideActivity);

        menu.findViewById(R.id.item1_2).performClick();
        Activity notes = host.settle();

        assertTrue(notes instanceof MenuWorldDoubleDetailActivity);
        assertEquals(app.getString(R.string.menu_head_note_on_use),
                ((TextView) notes.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView close = notes.findViewById(R.id.ivClose);
        // getCreatedFromResId confirms the close icon is the menu drawable when the notes screen
        // is reached this way.
        assertEquals(R.drawable.ic_menu_black, shadowOf(close.getDrawable()).getCreatedFromResId());
    }
}

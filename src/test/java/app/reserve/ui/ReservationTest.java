/*
 * Launches MainActivity through AppHost on a Japanese operator code, with the user already past
 * terms, privacy, initial setting and login and holding one au line. It then drives the
 * reservation screens shown inside the ReserveEntryFragment of the UnitCheckFragment. A
 * reservation server is started for each test and reached through a system property; tearDown
 * clears both properties, restores the default time zone and closes the server. shown() reads the
 * screen in the entry's fragment_place container, and until and dialog poll with host.settle() for
 * up to 50 rounds. Two helpers call ReserveManager directly to make or read reservations through
 * its callbacks.
 */
package app.reserve.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.auworldservice.MainActivity;
import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.StandInUpdate;
import com.lanretix.android.auworldservice.ReserveOverDaysActivity;
import com.lanretix.android.auworldservice.WebActivity;
import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.reserve.ReserveManager;
import com.lanretix.android.auworldservice.reserve.ReserveManager.ReserveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.auid.AuidStore;
import app.dialog.DatePickerFragment;
import app.dialog.LinkMessageDialog;
import app.dialog.MessageDialog;
import app.dialog.NumberPickerDialogFragment;
import app.dialog.RadioChoiceDialogFragment;
import app.logging.AuthManager;
import app.menu.OuterData;
import app.reset.ResetHelper;
import stubs.host.AppHost;
import stubs.reserve.ReserveServer;

/**
 * The reservation jobs, from the start chain to the main content, signed in on a Japanese network,
 * against the reservation stand-in: see, make, change and cancel a reservation, and the refusals of
 * the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    /**
     * Country region ids in the loaded outer data; they are passed to the country search and used
     * to look up the names that the detail must show.
     */
    private static final long KOREA = 4;
    private static final long THAILAND = 2;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test changes it, so tearDown can restore
     * it after the test that switches to Tokyo time.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private ReserveServer server;
    private AppHost host;
    private MainActivity main;

    @Before
    public void signedInOnAJapaneseNetwork() throws Exception {
        // Resets the stores before the update fills the outer database again, so state from an
        // earlier test does not carry over.
        StandInUpdate.resetStores();
        server = ReserveServer.start(0);
        // System properties are JVM-wide, so the URL is cleared in tearDown to keep later tests
        // from reaching a closed server.
        System.setProperty(ReserveServer.URL_PROPERTY, server.getBaseUrl());
        System.setProperty("auworldservice.travel.url", "http://127.0.0.1:9/");
        OuterData.load();
        // The notices the update brought were ticked "don't show again" at an earlier start.
        AppNotificationManager.getInstance(app).addShownId(1);
        AppNotificationManager.getInstance(app).addShownId(2);
        ResetHelper reset = new ResetHelper(app);
        reset.setTermsAccepted(true);
        reset.setPrivacyAccepted(true);
        reset.setInitialSettingDone(true);
        // Marking terms, privacy, initial setting and a fresh update as done, with the login state
        // set, lets start() reach the main content instead of the start chain's earlier screens.
        reset.setLastUpdated(new Date());
        AuthManager.getInstance(app).setLoginState(true);
        // The helpers that talk to ReserveManager directly query this same number.
        AuidStore.getInstance(app).saveContracts(Arrays.asList(
                new AuidStore.ContractInfo(AuidStore.ContractInfo.ReserveKind.Au, "090-1234-5678")), true);
        // 44050 is the code that NetworkAreaDetectorTest shows is read as Japan.
        host = new AppHost().setNetworkOperator("44050");
    }

    @After
    public void tearDown() {
        System.clearProperty(ReserveServer.URL_PROPERTY);
        System.clearProperty("auworldservice.travel.url");
        TimeZone.setDefault(deviceZone);
        server.close();
    }

    @Test
    public void aFailedQueryOffersARetryAndALineWithNoReservationGetsTheTop() throws Exception {
        // Two lines replace the single line from setup, so the top screen's line chooser has a
        // second entry.
        AuidStore.getInstance(app).saveContracts(Arrays.asList(
                new AuidStore.ContractInfo(AuidStore.ContractInfo.ReserveKind.Au, "090-1234-5678"),
                new AuidStore.ContractInfo(AuidStore.ContractInfo.ReserveKind.Au, "080-5555-6666")), true);
        // With the server closed, the first reservation query fails and the ResrvErr1 dialog
        // appears on the entry's parent manager.
        server.close();
        start();
        MessageDialog error = dialog(entry().getParentFragmentManager(), MessageDialog.class);
        assertEquals(app.getString(R.string.ResrvErr1), text(error.getView(), R.id.txt_message));

        // The restarted server's base URL may differ, so the property is set again before the
        // retry button sends its query.
        server = ReserveServer.start(0);
        System.setProperty(ReserveServer.URL_PROPERTY, server.getBaseUrl());
        click(error.getView(), R.id.btn_dialog_positive);

        ReservationTopFragment top = (ReservationTopFragment) until(ReservationTopFragment.class);
        // With no reservation on the line, the top screen is shown, titled with the current line's
        // number.
        assertEquals("090-1234-5678", text(top.getView(), R.id.reservation_top_title_text));

        // The other line is chosen and its reservations are read again.
        click(top.getView(), R.id.charge_info_link);
        RadioChoiceDialogFragment lines = dialog(top.getChildFragmentManager(), RadioChoiceDialogFragment.class);
        ((RadioGroup) lines.getView().findViewById(R.id.rg_radio_choice)).getChildAt(1).performClick();
        click(lines.getView(), R.id.btn_dialog_positive);
        assertEquals("080-5555-6666", AuidStore.getInstance(app).getCurrent().getNumber());
        // Waits until the old top instance is replaced, so until below returns the reloaded screen
        // and not the stale one.
        for (int i = 0; i < 50 && shown() == top; i++) {
            host.settle();
        }
        assertEquals("080-5555-6666", text(until(ReservationTopFragment.class).getView(), R.id.reservation_top_title_text));
    }

    @Test
    public void aUserWithNoReservationMakesOneAndSeesItInTheDetail() {
        start();
        click(until(ReservationTopFragment.class).getView(), R.id.startreserve_button);
        ReservationEditFragment edit = (ReservationEditFragment) until(ReservationEditFragment.class);

        // The select button sets the entry country and the other-region link sets the exit
        // country, shown later as entranceCountry and exitCountry.
        chooseCountry(edit, R.id.select_country_button, KOREA);
        chooseCountry(edit, R.id.other_region_link, THAILAND);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 20);
        // Twenty days ahead is inside the reservable range, unlike the year ahead used in the
        // refusal test.
        chooseDate(edit, day);
        // The picker value is an index, not a number of days: 6 gives "7 days (168 hours)", 7 × 24
        // hours, and 2 later gives 3 days.
        choosePlan(edit, 6);
        assertEquals("7 days (168 hours)", text(edit.getView(), R.id.reservation_plan_type));

        click(edit.getView(), R.id.reservation_submit_button);
        click(until(ReserveEditFragment.class).getView(), R.id.reserve_confirm_confirm_btn);
        click(until(ReserveCompleteFragment.class).getView(), R.id.reserve_complete_confirm_btn);

        View card = until(ReserveDetailFragment.class).getView();
        assertEquals(AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(KOREA), text(card, R.id.entranceCountry));
        assertEquals(AuWorldServiceOuterDBManagerHelper.getCountryRegionNameForSearch(THAILAND), text(card, R.id.exitCountry));
        // The start shows the chosen day at 00:00; MONTH gets + 1 because Calendar counts months
        // from 0.
        assertEquals(String.format("%04d/%02d/%02d 00:00", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)), text(card, R.id.startTime));
        assertEquals("7 days (168 hours)", text(card, R.id.period));
        assertEquals("6860 yen", text(card, R.id.price));
        assertEquals(app.getString(R.string.ReserveDetailUse), text(card, R.id.ReserveUsing));

        // The travel insurance banner closes; the other banner opens the landing page.
        click(card, R.id.button_container_tiluw_02);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.reserve_floatingbar).getVisibility());
        card.findViewById(R.id.reserve_banner).performClick();
        // settle returns the activity on top, here the web page that the banner opened.
        Activity page = host.settle();
        assertEquals(WebActivity.class, page.getClass());
        assertEquals("http://127.0.0.1:9/insurance/lp/",
                shadowOf((WebView) page.findViewById(R.id.id_web)).getLastLoadedUrl());
        // The back key only brings a notice, with a short label on its one button.
        ((FragmentActivity) page).getOnBackPressedDispatcher().onBackPressed();
        MessageDialog notice = dialog(((FragmentActivity) page).getSupportFragmentManager(), MessageDialog.class);
        assertEquals("OK", text(notice.getView(), R.id.btn_dialog_positive));
    }

    @Test
    public void aReservationIsChangedToAnotherPlanAndThenCancelled() {
        // The first reservation is made through ReserveManager, not the screens, so start() lands
        // on its detail.
        String first = reserveThroughTheManager();
        start();

        click(until(ReserveDetailFragment.class).getView(), R.id.ReservePrimaryAction);
        ReservationEditFragment edit = (ReservationEditFragment) until(ReservationEditFragment.class);
        choosePlan(edit, 2);
        click(edit.getView(), R.id.reservation_submit_button);
        click(until(ReserveEditFragment.class).getView(), R.id.reserve_confirm_confirm_btn);
        click(until(ReserveCompleteFragment.class).getView(), R.id.reserve_complete_confirm_btn);
        // A change is followed by the travel insurance note, which ends the flow.
        click(dialog(entry().getChildFragmentManager(), LinkMessageDialog.class).getView(), R.id.btn_dialog_positive);

        ReserveDetailFragment detail = (ReserveDetailFragment) until(ReserveDetailFragment.class);
        assertEquals("3 days (72 hours)", text(detail.getView(), R.id.period));
        // After the change there is still exactly one active reservation, but under a subscription
        // id different from the first.
        List<ReserveInfo> active = activeReservations();
        assertEquals(1, active.size());
        assertNotEquals(first, active.get(0).getSubscriptionId());

        click(detail.getView(), R.id.ReservePrimaryAction);
        // From the edit screen of an existing reservation, the charge button leads to the cancel
        // screen.
        click(until(ReservationEditFragment.class).getView(), R.id.reservation_charge_button);
        click(until(ReserveCancelFragment.class).getView(), R.id.reserve_input_change_cancel_reservations_btn);
        MessageDialog done = dialog(entry().getChildFragmentManager(), MessageDialog.class);
        assertEquals(app.getString(R.string.label_new_reservation_cancel), text(done.getView(), R.id.txt_message));
        click(done.getView(), R.id.btn_dialog_positive);
        // The cancel message is followed by the travel insurance link note; closing it returns the
        // flow to the top screen.
        click(dialog(entry().getChildFragmentManager(), LinkMessageDialog.class).getView(), R.id.btn_dialog_positive);

        until(ReservationTopFragment.class);
        assertTrue(activeReservations().isEmpty());
    }

    @Test
    public void noCountryIsRefusedAndAStartBeyondTheReservableDaysIsExplained() {
        // Counts the device's dates in the same zone ReserveManager uses, so the date picked and
        // the reservable limit agree.
        TimeZone.setDefault(ReserveManager.tokyoTimeZone);
        start();
        click(until(ReservationTopFragment.class).getView(), R.id.startreserve_button);
        ReservationEditFragment edit = (ReservationEditFragment) until(ReservationEditFragment.class);

        // Submitting with no country shows the alert section and keeps the edit screen shown.
        click(edit.getView(), R.id.reservation_submit_button);
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.section_alert_countryregion).getVisibility());
        assertEquals(edit, shown());

        chooseCountry(edit, R.id.select_country_button, KOREA);
        assertEquals(View.GONE, edit.getView().findViewById(R.id.section_alert_countryregion).getVisibility());
        // The picker reaches one day past the limit.
        Calendar far = Calendar.getInstance();
        far.add(Calendar.YEAR, 1);
        chooseDate(edit, far);
        click(edit.getView(), R.id.reservation_submit_button);
        // The date error appears on the entry's child manager, and its OK button opens
        // ReserveOverDaysActivity, which is read from the application's started intents.
        MessageDialog error = dialog(entry().getChildFragmentManager(), MessageDialog.class);
        assertEquals(app.getString(R.string.reservation_error_date_past), text(error.getView(), R.id.txt_message));
        error.getView().findViewById(R.id.btn_dialog_positive).performClick();
        // Runs what the button posted, so the started intent is recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReserveOverDaysActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Makes a 5-day reservation from Korea to Thailand, 30 days ahead, through the app's manager. */
    private String reserveThroughTheManager() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 30);
        // The entry country is Korea and the last argument, Thailand, is the exit country, in the
        // same roles the edit screen gives them.
        ReserveInfo info = new ReserveInfo(null,
                AuWorldServiceOuterDBManagerHelper.getCountryRegionInfo(app, KOREA),
                ReserveInfo.ReserveDateTime.fromCalendar(day), ReserveInfo.ValidityPeriod.Day_5, "0021", "4900",
                AuWorldServiceOuterDBManagerHelper.getCountryRegionInfo(app, THAILAND));
        // A one-element array lets the callback lambda store its value; the loop settles for up to
        // 100 rounds until the new subscription id arrives.
        Object[] id = new Object[1];
        ReserveManager.getInstance(app).activateSubscription(app, "090-1234-5678", info, (code, body, value) -> id[0] = value);
        for (int i = 0; i < 100 && id[0] == null; i++) {
            host.settle();
        }
        assertNotNull(id[0]);
        return (String) id[0];
    }

    private List<ReserveInfo> activeReservations() {
        Object[] list = new Object[1];
        // Same pattern as above; this callback's value is the list of active reservations, hence
        // the unchecked cast.
        ReserveManager.getInstance(app).queryActiveSubscriptions(app, "090-1234-5678", (code, body, value) -> list[0] = value);
        for (int i = 0; i < 100 && list[0] == null; i++) {
            host.settle();
        }
        @SuppressWarnings("unchecked")
        List<ReserveInfo> result = (List<ReserveInfo>) list[0];
        return result;
    }

    private void start() {
        main = (MainActivity) host.launch(MainActivity.class);
    }

    private Fragment entry() {
        // entry() is null until UnitCheckFragment has added the entry fragment, and shown() turns
        // that null into null.
        Fragment unitCheck = main.getSupportFragmentManager().findFragmentByTag("UnitCheckFragment");
        return unitCheck.getChildFragmentManager().findFragmentByTag("ReserveEntryFragment");
    }

    private Fragment shown() {
        Fragment entry = entry();
        return entry != null ? entry.getChildFragmentManager().findFragmentById(R.id.fragment_place) : null;
    }

    /** Waits until the reservation screen of the type is shown. */
    private Fragment until(Class<? extends Fragment> type) {
        // Settles for up to 50 rounds; on timeout, the assertion message names the fragment
        // actually shown.
        for (int i = 0; i < 50 && !type.isInstance(shown()); i++) {
            host.settle();
        }
        Fragment fragment = shown();
        assertTrue("shown: " + fragment, type.isInstance(fragment));
        return fragment;
    }

    private <T extends DialogFragment> T dialog(FragmentManager manager, Class<T> type) {
        for (int i = 0; i < 50; i++) {
            for (Fragment fragment : manager.getFragments()) {
                // Matches the exact class, not subclasses, and only once the dialog exists, so its
                // views and buttons can be used.
                if (type == fragment.getClass() && ((DialogFragment) fragment).getDialog() != null) {
                    return type.cast(fragment);
                }
            }
            host.settle();
        }
        // After 50 rounds with no such dialog, the test fails, naming the type it waited for.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        host.settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the country search in select mode; it hands the chosen country region id back as its
     * select mode ends (MenuSearchActivity.returnResult).
     */
    private void chooseCountry(ReservationEditFragment edit, int button, long countryRegionId) {
        edit.getView().findViewById(button).performClick();
        // After settling, the search activity that the button opened is on top and is checked to
        // be in Select mode.
        Activity search = host.settle();
        assertEquals(MenuSearchActivity.class, search.getClass());
        assertEquals(MenuSearchActivity.SearchMode.Select, search.getIntent().getSerializableExtra("key_extra_mode"));
        ((MenuSearchActivity) search).returnResult(Activity.RESULT_OK, countryRegionId);
        host.settle();
    }

    private void chooseDate(ReservationEditFragment edit, Calendar day) {
        edit.getView().findViewById(R.id.reservation_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog(edit.getParentFragmentManager(), DatePickerFragment.class).getDialog();
        // updateDate takes a month counted from 0, like Calendar.MONTH, so the fields pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void choosePlan(ReservationEditFragment edit, int index) {
        edit.getView().findViewById(R.id.reservation_plan_type).performClick();
        NumberPickerDialogFragment picker = dialog(edit.getChildFragmentManager(), NumberPickerDialogFragment.class);
        ((NumberPicker) picker.getView().findViewById(R.id.number_picker)).setValue(index);
        click(picker.getView(), R.id.btn_dialog_positive);
    }
}

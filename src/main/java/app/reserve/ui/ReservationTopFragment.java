/*
 * Shows the reservation start screen. The title is the phone number from the base class, and a
 * start button opens ReservationEditFragment in create mode inside the same container. Other cells
 * open links through openUrl or start activities with a right-to-left slide, and most of them log
 * an analytics event first. Nothing is shared between the handlers beyond the views bound in
 * onCreateView.
 */
package app.reserve.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

import com.lanretix.android.auworldservice.CheckChargeActivity;
import com.lanretix.android.auworldservice.MenuContactUsActivity;
import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.TutorialForOverSeaActivity;

public class ReservationTopFragment extends ReserveBaseFragment {
    private TextView titleText;

    private View startReservationButton;
    private TextView chargeInfoLinkText;
    private View serviceChargeView;
    private View checkChargeView;
    private View priceSearchView;
    private View tutorialView;
    private View faqView;
    private View contactView;

    public ReservationTopFragment() {
    }

    /**
     * The bundle is empty; the fragment reads no arguments.
     */
    public static ReservationTopFragment newInstance() {
        final ReservationTopFragment fragment = new ReservationTopFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reservation_top_layout, container, false);

        titleText = view.findViewById(R.id.reservation_top_title_text);
        if (titleText != null) {
            // getPhoneNumber comes from ReserveBaseFragment, and its value is shown as the title.
            final String phoneNumber = getPhoneNumber();

            titleText.setText(phoneNumber);
        }

        startReservationButton = view.findViewById(R.id.startreserve_button);
        if (startReservationButton != null) {
            startReservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent(AnalyticsEvent.StartReservation_StartReservation);
                    // Passing null puts the edit screen in create mode: default start, no
                    // countries, a one-day plan and a hidden charge button.
                    final ReservationEditFragment editFragment = ReservationEditFragment.newInstance(null/*create*/);
                    final FragmentManager fm = getParentFragmentManager();
                    // Replaces the content of fragment_place and adds this change to the back
                    // stack, so going back returns here.
                    replaceFragmentAndAddToBackStack(fm, R.id.fragment_place, editFragment, null, FragmentTransaction.TRANSIT_NONE);
                }
            });
        }

        chargeInfoLinkText = view.findViewById(R.id.charge_info_link);
        if (chargeInfoLinkText != null) {
            // ORs the underline flag into the current paint flags so that the other flags stay
            // set.
            chargeInfoLinkText.setPaintFlags(chargeInfoLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            chargeInfoLinkText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Does not navigate; it shows the base class's phone number selection
                            // dialog.
                            showPhoneNumberSelectDialog();
                        }
                    });
        }

        serviceChargeView = view.findViewById(R.id.service_charge_cell);
        if (serviceChargeView != null) {
            serviceChargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent(AnalyticsEvent.StartReservation_ToServiceCharge);
                    openUrl("https://shortlink.example/DDm");
                }
            });
        }

        checkChargeView = view.findViewById(R.id.check_charge_cell);
        if (checkChargeView != null) {
            checkChargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent(AnalyticsEvent.StartReservation_ToCheckCharge);
                    final Intent intent =
                            CheckChargeActivity.createIntent(
                                    getContext());
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            });
        }

        priceSearchView = view.findViewById(R.id.price_search_cell);
        if (priceSearchView != null) {
            priceSearchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PriceSearch mode with a null title, unlike the Select mode the edit screen
                    // uses to pick a country.
                    final Intent intent =
                        MenuSearchActivity.createIntent(
                                getContext(),
                                MenuSearchActivity.SearchMode.PriceSearch,
                                null);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            });
        }

        tutorialView = view.findViewById(R.id.tutorial_cell);
        if (tutorialView != null) {
            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent =
                        TutorialForOverSeaActivity.createIntent( getContext());
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            });
        }

        faqView = view.findViewById(R.id.faq_cell);
        if (faqView != null) {
            faqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl("https://shortlink.example/Yfd");
                }
            });
        }

        contactView = view.findViewById(R.id.contact_cell);
        if (contactView != null) {
            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent(AnalyticsEvent.StartReservation_ToContact);
                    // The event is logged before the null check, so it is recorded even when no
                    // activity is attached and nothing opens.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    final Intent intent = new Intent(getContext(), MenuContactUsActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        // Logs the screen view before super.onResume, on every resume and not only the first.
        logEventSimple(AnalyticsScreen.StartReservation);

        super.onResume();
    }

}

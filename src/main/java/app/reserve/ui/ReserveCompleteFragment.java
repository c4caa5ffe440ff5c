/*
 * Completion screen shown after a reservation is activated. The isUpdate argument decides what the
 * confirm button does. For a new reservation it reports straight to the ResultListener; for a
 * change it first shows the travel insurance annotation dialog, and closing that dialog reports
 * instead. The screen also opens a fixed help page and the insurance landing page, requests an
 * in-app review on first creation, and reports every back press as handled.
 */
package app.reserve.ui;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.dialog.LinkMessageDialog;
import app.logging.DateFormatUtil;
import app.logging.Logger;
import app.logging.ReviewManager;
import app.travelinsurance.TravelInsuranceHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;

public class ReserveCompleteFragment extends ReserveListenerFragment implements LinkMessageDialog.LinkListener {

    private Button confirmButton;
    /**
     * True when the reservation was changed rather than added; ReserveEditFragment passes its own
     * flag through newInstance.
     */
    private boolean isUpdate;

    public ReserveCompleteFragment() {
        isUpdate = false;
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onResult(true);
        }
    }

    private void showTravelInsuranceDialog() {
        showAnnotationDialog(getParentFragmentManager(), "dialog_tag_travelinsurance_annotation", AnalyticsScreen.TravelInsuranceCancelAttonation_ReserveChange);
    }

    @Override
    public void onLinkClick(String tag) {
        Logger.info("onDialogLinkClicked tag:" + tag);

        final TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(getContext());

        if (DateFormatUtil.isEqual("dialog_tag_travelinsurance_annotation", tag, false)) {
            logEvent(AnalyticsEvent.TravelInsuranceCancelAttonation_Link_ReserveChange);

            final String url = helper.getCustomerPageUrl();
            Logger.info("urlCustomerPage:" + url);
            openUrl(url);
        }
    }

    @Override
    public boolean isAllowed(String tag,  int which) {
        if (DateFormatUtil.isEqual("dialog_tag_travelinsurance_annotation", tag, false)) {
            notifyComplete();
        }
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        if (DateFormatUtil.isEqual("dialog_tag_travelinsurance_annotation", tag, false)) {
            notifyComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults to false when the key or the arguments are missing.
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            isUpdate = arguments.getBoolean("key_is_update", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reserve_complete_layout, container, false);
        final TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(getContext());

        TextView attentionNoteTextView = view.findViewById(R.id.reserve_complete_attention_note_message);
        if (attentionNoteTextView != null) {
            attentionNoteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed help page opened through openUrl; it is not taken from
                    // TravelInsuranceHelper.
                    final String url = "https://www.carrier-service.example/mobile/service/global/world-service/check/pattern-1-new/";
                    openUrl(url);
                }
            });
        }

        ImageView travelInsuranceImageView = view.findViewById(R.id.travelinsurance_banner);
        if (travelInsuranceImageView != null) {
            travelInsuranceImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logEvent(AnalyticsEvent.CompleteReservation_OverseasTravelInsurance);
                    // Goes through openLandingPage, so the page is limited by the base class's URL
                    // allow-list.
                    openLandingPage();
                }
            });
        }

        confirmButton = view.findViewById(R.id.reserve_complete_confirm_btn);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a change, completion waits until the annotation dialog is closed; see
                    // isAllowed and handleMessage.
                    if (isUpdate) {
                        showTravelInsuranceDialog();
                    } else {
                        notifyComplete();
                    }
                }
            });
        }

        // savedInstanceState is null only on first creation, so recreating the fragment (for
        // example after rotation) does not request a review again.
        if (savedInstanceState == null) {
            final ReviewManager reviewManager = ReviewManager.getInstance(getContext());
            if (reviewManager.isEligible()) {
                reviewManager.requestReview(this);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        logEventSimple(AnalyticsScreen.CompleteReservation);
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    public static ReserveCompleteFragment newInstance(boolean isUpdate) {
        final ReserveCompleteFragment fragment = new ReserveCompleteFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("key_is_update", isUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

}

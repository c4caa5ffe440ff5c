/*
 * Confirmation screen for cancelling an existing reservation. newInstance puts the ReserveInfo
 * into the arguments, onCreate reads it back, and onCreateView shows the phone number and
 * reservation details. The cancel button sends ReserveManager.deactivateSubscription; its callback
 * posts the UI work to the handler. On success, closing the untagged completion dialog opens the
 * travel insurance annotation dialog. Closing that dialog in turn reports true to the
 * ResultListener.
 */
package app.reserve.ui;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.dialog.LinkMessageDialog;
import app.dialog.MessageDialog;
import app.logging.DateFormatUtil;
import app.logging.Logger;
import app.travelinsurance.TravelInsuranceHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.reserve.ReserveHttpData;
import com.lanretix.android.auworldservice.reserve.ReserveManager;
import com.lanretix.android.auworldservice.ui.ReserveDataView;

public class ReserveCancelFragment extends ReserveListenerFragment implements LinkMessageDialog.LinkListener {

    private TextView reserveInfoText;
    private ReserveDataView reserveDataView;
    private Button cancelButton;
    private Button backButton;

    /**
     * Stays null when the arguments carry no "key_reserve_data"; updateView then leaves the views
     * untouched.
     */
    private ReserveManager.ReserveInfo reserveData;

    private void showTravelInsuranceDialog() {
        showAnnotationDialog(getParentFragmentManager(), "dialog_tag_travelinsurance_annotation", AnalyticsScreen.TravelInsuranceCancelAttonation_ReserveCancel);
    }

    private void cancelReservation() {
        final Context context = getContext();
        final Context appContext = context.getApplicationContext();
        final ReserveManager manager = ReserveManager.getInstance(appContext);
        final String phone = getPhoneNumber();

        // Instead of touching views inside the callback, the result handling is wrapped in a
        // Runnable and passed to postToHandler, so progress and dialog changes go through the
        // fragment's handler.
        ReserveManager.ReserveCallback callback = new ReserveManager.ReserveCallback() {
            @Override
            public void onResult(ReserveManager.ResultCode code, ReserveHttpData.ResponseBase response, Object ref) {
                handleResult(code, (ReserveHttpData.ResponseBodyDeactivate) response, ref);
            }

            public void handleResult(ReserveManager.ResultCode code, ReserveHttpData.ResponseBodyDeactivate response, Object ref) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (code == ReserveManager.ResultCode.Success) {
                            // Records in TravelInsuranceHelper that the reservation has changed,
                            // before telling the user.
                            TravelInsuranceHelper.getInstance(getContext()).setReserveChanged(true);

                            final MessageDialog dialog = MessageDialog.createWithResourceIdsDefault(
                                    getContext(), ReserveCancelFragment.this, R.drawable.ic_confirm,
                                    R.string.label_new_reserve_cancel_msg, R.string.label_new_reservation_cancel,
                                    android.R.string.ok, -1, AnalyticsScreen.CompleteReservationCancel);
                            // The null tag matters: isAllowed and handleMessage treat a null tag
                            // as this completion dialog and show the annotation dialog next.
                            dialog.show(getParentFragmentManager(), null);
                        } else {
                            // "dialog_tag_error_failed" matches neither branch in isAllowed or
                            // handleMessage, so closing this error leaves the user on this screen.
                            showErrorDialog(R.string.label_new_reserve_change_cancel_msg, "dialog_tag_error_failed", AnalyticsScreen.ErrorReservationCancel);
                        }
                    }
                };
                postToHandler(runnable);
            }
        };

        // The progress dialog is shown only when the request actually started. When
        // deactivateSubscription returns false, nothing is shown and no callback dismisses
        // anything.
        if (manager.deactivateSubscription(getContext(), phone, reserveData, callback)) {
            showProgressDialog();
        }
    }

    private void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onResult(true);
        }
    }

    /**
     * Needs reserveData from onCreate; when it is null, neither the number nor the details are
     * filled in.
     */
    private void updateView() {

        if (reserveData == null) {
            return;
        }

        final TextView phone = reserveInfoText;
        if (phone != null) {
            phone.setText(getPhoneNumber());
        }

        reserveDataView.setReserveData(reserveData);
    }

    @Override
    public void onLinkClick(String tag) {
        Logger.info("onDialogLinkClicked tag:" + tag);

        final TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(getContext());

        if (DateFormatUtil.isEqual("dialog_tag_travelinsurance_annotation", tag, false)) {
            logEvent(AnalyticsEvent.TravelInsuranceCancelAttonation_Link_ReserveCancel);

            final String url = helper.getCustomerPageUrl();
            Logger.info("urlCustomerPage:" + url);
            openUrl(url);
        }
    }

    @Override
    public boolean isAllowed(String tag,  int which) {
        if (tag == null) {
            showTravelInsuranceDialog();
        } else if (DateFormatUtil.isEqual("dialog_tag_travelinsurance_annotation", tag, false)) {
            notifyListener();
        }
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        if (tag == null) {
            showTravelInsuranceDialog();
        } else if (DateFormatUtil.isEqual("dialog_tag_travelinsurance_annotation", tag, false)) {
            notifyListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if ((arguments != null) && (arguments.containsKey("key_reserve_data"))) {
            reserveData = (ReserveManager.ReserveInfo)arguments.getSerializable("key_reserve_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // updateView can run at the end because onCreate has already read reserveData before
        // onCreateView is called.
        final View view = inflater.inflate(R.layout.reserve_input_remove_layout, container, false);

        reserveInfoText = view.findViewById(R.id.reserve_confirm_number);

        reserveDataView = view.findViewById(R.id.reserve_confirm_layout);

        cancelButton = view.findViewById(R.id.reserve_input_change_cancel_reservations_btn);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelReservation();
                }
            });
        }

        backButton = view.findViewById(R.id.reserve_confirm_back_btn);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        updateView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        logEventSimple(AnalyticsScreen.ConfirmReservationCancel);
    }

    /**
     * A null reserveInfo leaves the key out of the bundle, so onCreate leaves reserveData null.
     */
    public static ReserveCancelFragment newInstance(ReserveManager.ReserveInfo reserveInfo) {
        final ReserveCancelFragment fragment = new ReserveCancelFragment();
        final Bundle bundle = new Bundle();
        if (reserveInfo != null) {
            bundle.putSerializable("key_reserve_data", reserveInfo);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

}

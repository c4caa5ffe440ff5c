/*
 * Confirmation screen for adding or changing a reservation. newInstance stores the ReserveInfo and
 * isUpdate, and the views show the phone number and details, with update-specific labels.
 * Submitting a new reservation calls activateSubscription directly. Submitting a change first
 * calls deactivateSubscription and activates the new data only after that succeeds, chaining the
 * two requests. Success replaces this screen with ReserveCompleteFragment on the back stack;
 * failures show one of three tagged error dialogs, and closing the update error calls onConfirmed
 * on the operator listener.
 */
package app.reserve.ui;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.dialog.ValueCallback;
import app.travelinsurance.TravelInsuranceHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.reserve.ReserveHttpData;
import com.lanretix.android.auworldservice.reserve.ReserveManager;
import com.lanretix.android.auworldservice.ui.ReserveDataView;

public class ReserveEditFragment extends ReserveBaseFragment implements ValueCallback {

    private TextView headerText;
    private TextView phoneNumberText;
    private ReserveDataView reserveDataView;
    private TextView noteText;
    private Button submitButton;
    private Button backButton;

    /**
     * Reservation to activate; null when the arguments lack "key_reserve_data".
     */
    private ReserveManager.ReserveInfo reserveData;
    /**
     * Chooses between the change flow (deactivate, then activate) and the add flow (activate
     * only), and the labels and analytics screens that go with each.
     */
    private boolean isUpdate;

    /**
     * Returns whether the activate request started; callers show or keep the progress dialog only
     * on true. The result itself arrives later in the callback.
     */
    private boolean activateReservation(final String phone) {

        ReserveManager.ReserveCallback callback = new ReserveManager.ReserveCallback() {
            @Override
            public void onResult(ReserveManager.ResultCode code, ReserveHttpData.ResponseBase response, Object ref) {
                handleResult(code, (ReserveHttpData.ResponseBodyActivate)response, (String)ref);
            }

            public void handleResult(ReserveManager.ResultCode code, ReserveHttpData.ResponseBodyActivate response, String ref) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (code == ReserveManager.ResultCode.Success) {
                            TravelInsuranceHelper.getInstance(getContext()).setReserveChanged(true);

                            // Passes isUpdate on, so the completion screen knows whether to show
                            // the annotation dialog before finishing.
                            ReserveCompleteFragment completeFragment = ReserveCompleteFragment.newInstance(isUpdate);
                            // Replaces the fragment in R.id.fragment_place and adds the
                            // transaction to the back stack.
                            replaceFragmentAndAddToBackStack(getParentFragmentManager(), R.id.fragment_place, completeFragment, null, FragmentTransaction.TRANSIT_NONE);
                        } else {
                            if (isUpdate) {
                                // Activation after a successful deactivation logs
                                // ErrorReservationChange2; a failed add shows its dialog with no
                                // analytics screen.
                                showUpdateErrorDialog("dialog_tag_error_update",AnalyticsScreen.ErrorReservationChange2);
                            } else {
                                showAddErrorDialog("dialog_tag_error_add");
                            }
                        }
                    }
                };
                postToHandler(runnable);
            }
        };

        final ReserveManager manager = ReserveManager.getInstance(getContext().getApplicationContext());
        return manager.activateSubscription(getContext(), phone, reserveData, callback);
    }

    private void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Calls onConfirmed on the listener from findOperatorListener; only closing the update error
     * dialog leads here.
     */
    private void finishWithResult() {
        findOperatorListener().onConfirmed();
    }

    public static ReserveEditFragment newInstance(ReserveManager.ReserveInfo reserveInfo, boolean isUpdate) {
        final ReserveEditFragment fragment = new ReserveEditFragment();
        final Bundle bundle = new Bundle();
        if (reserveInfo != null) {
            bundle.putSerializable("key_reserve_data", reserveInfo);
        }
        bundle.putBoolean("key_is_update", isUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each helper picks its own message; the tags decide later in isAllowed whether closing the
     * dialog finishes the flow.
     */
    private void showDeleteErrorDialog(String tag, AnalyticsScreen screen) {
        showErrorDialog(R.string.unregist_opt_svc_change_err_msg, tag, screen);
    }

    private void showAddErrorDialog(String tag) {
        showErrorDialog(R.string.regist_opt_svc_err_msg, tag, null);
    }

    private void showUpdateErrorDialog(String tag, AnalyticsScreen screen) {
        showErrorDialog(R.string.regist_opt_svc_change_err_msg, tag, screen);
    }

    /**
     * started records whether the first request began. The progress dialog is shown once here and
     * dismissed by whichever callback path ends the flow.
     */
    private void submitReservation() {
        boolean started = false;
        final Context appContext = getContext().getApplicationContext();
        final ReserveManager manager = ReserveManager.getInstance(appContext);
        final String phone = getPhoneNumber();

        if (isUpdate) {

            ReserveManager.ReserveCallback callback = new ReserveManager.ReserveCallback() {
                @Override
                public void onResult(ReserveManager.ResultCode code, ReserveHttpData.ResponseBase response, Object ref) {
                    handleResult(code, (ReserveHttpData.ResponseBodyDeactivate)response, ref);
                }

                public void handleResult(ReserveManager.ResultCode code, ReserveHttpData.ResponseBodyDeactivate response, Object ref) {
                    if (code == ReserveManager.ResultCode.Success) {
                        // Activation starts from inside the deactivate callback. If it starts, the
                        // progress dialog stays up until the activate callback dismisses it. If it
                        // cannot start, the dialog is dismissed here and the update error is
                        // shown.
                        if (!activateReservation(phone)) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    showUpdateErrorDialog("dialog_tag_error_update",AnalyticsScreen.ErrorReservationChange2);
                                }
                            };
                            postToHandler(runnable);
                        }
                    } else {
                        // Deactivation failed, so activation is never tried and the delete error
                        // is shown.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showDeleteErrorDialog("dialog_tag_error_delete",AnalyticsScreen.ErrorReservationChange1);
                            }
                        };
                        postToHandler(runnable);
                    }
                }
            };

            // When deactivation cannot start, the error is shown at once and no progress dialog
            // appears.
            started = manager.deactivateSubscription(getContext(), phone, reserveData, callback);
            if (!started) {
                showDeleteErrorDialog("dialog_tag_error_delete",AnalyticsScreen.ErrorReservationChange1);
            }

        } else {
            started = activateReservation(phone);
            if (!started) {
                showAddErrorDialog("dialog_tag_error_add");
            }
        }

        if (started) {
            showProgressDialog();
        }
    }

    /**
     * Does nothing without reserveData; otherwise it shows the current phone number and the
     * reservation details.
     */
    private void updateView() {

        if (reserveData == null) {
            return;
        }

        final TextView phone = phoneNumberText;
        if (phone != null) {
            phone.setText(getPhoneNumber());
        }

        reserveDataView.setReserveData(reserveData);
    }

    @Override
    public boolean isAllowed(String tag,  int which) {
        if ((tag != null) && tag.equals("dialog_tag_error_update")) {
            finishWithResult();
        }
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        if ((tag != null) && tag.equals("dialog_tag_error_update")) {
            finishWithResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("key_reserve_data")) {
                reserveData = (ReserveManager.ReserveInfo)arguments.getSerializable("key_reserve_data");
            }
            isUpdate = arguments.getBoolean("key_is_update", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header, note and button labels change only for updates; a new reservation keeps the
        // texts from the layout.
        final View view = inflater.inflate(R.layout.reserve_confirm_layout, container, false);

        headerText = view.findViewById(R.id.reserve_confirm_text_label);

        if (headerText != null) {
            if (isUpdate) {
                headerText.setText(R.string.label_reserve_update_header);
            }
        }

        phoneNumberText = view.findViewById(R.id.reserve_confirm_number);

        reserveDataView = view.findViewById(R.id.reserve_confirm_layout);

        noteText = view.findViewById(R.id.reserve_confirm_note_text);
        if (noteText != null) {
            if (isUpdate) {
                noteText.setText(R.string.dialog_label_topreserve_auto_opt_override);
            }
        }

        submitButton = view.findViewById(R.id.reserve_confirm_confirm_btn);

        if (submitButton != null) {
            if (isUpdate) {
                submitButton.setText(R.string.button_decide);
            }
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reservation analytics event is logged only in the add flow.
                    if (!isUpdate) {
                        logEvent(AnalyticsEvent.ConfirmReservation_Reservation);
                    }
                    submitReservation();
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
        // Logs a different screen name for a change than for a new reservation.
        logEventSimple(isUpdate ? AnalyticsScreen.ConfirmReservationChange : AnalyticsScreen.ConfirmReservation);
    }


}

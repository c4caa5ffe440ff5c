/*
 * Gates the app's start-up screen. checkInitialized walks its prerequisites in a fixed order:
 * terms, privacy policy, missing update info, a notification screen shown once per instance,
 * initial setting, and an auid refresh in the Japan area. It launches the first one still needed
 * with startActivityForResult. onActivityResult then either re-enters checkInitialized or finishes
 * the activity, so each returned screen moves the chain forward. Once nothing is pending,
 * prepareUnitCheck posts checkFirstUnitState, which puts a ReserveEntryFragment or
 * CarrierInfoFragment in content_frame according to the network area. launchedInitialSetting is
 * kept across recreation and stops onCreateView and onResume from starting checks while a
 * prerequisite screen is open.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.auid.AuidStore;
import app.base.ActionListener;
import app.base.UnitStateFragment;
import app.logging.AuthManager;
import app.logging.Logger;
import app.network.NetworkAreaDetector;
import app.reserve.ui.ReserveEntryFragment;
import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.AppNotificationActivity;
import com.lanretix.android.auworldservice.InitialSettingActivity;
import com.lanretix.android.auworldservice.InitialSettingAuidActivity;
import com.lanretix.android.auworldservice.InitialSettingPrivacyPolicyActivity;
import com.lanretix.android.auworldservice.InitialSettingTermsOfServiceActivity;
import com.lanretix.android.auworldservice.MainActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.UpdateActivity;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.model.CarrierInformation;

public class UnitCheckFragment extends UnitStateFragment implements UnitStateFragment.DialogResultListener, ActionListener, ReserveEntryFragment.ResultCallback {

    /**
     * True from the launch of a prerequisite activity until the chain completes or the
     * initial-setting result returns. onCreateView restores it from the saved state.
     */
    private boolean launchedInitialSetting;
    /**
     * Starts true so the first onResume runs checkFirstUnitState. Every onResume clears it, and
     * the initial-setting result sets it again when setup is done but not yet checked.
     */
    private boolean needsCheck = true;
    /**
     * Not written to the saved state, so a recreated fragment starts at false and can show the
     * notification screen again.
     */
    private boolean notificationShown = false;

    /**
     * view is non-null only when called from onCreateView. The result and dialog callbacks pass
     * null, which also lets a completed chain clear launchedInitialSetting.
     */
    private void checkInitialized(View view) {
        Logger.info("checkInitialized is called");
        boolean consumed = false;
        Activity activity = getActivity();

        AuWorldService application = AuWorldService.getInstance();
        ResetHelper resetHelper = new ResetHelper(application);
        AuidStore auidStore = AuidStore.getInstance(getContext());

        Intent intent = null;
        int requestCode = 0;
        boolean overrideTransition = false;

        // Terms and privacy share request code 124. onActivityResult checks only privacy, because
        // rerunning this method checks the terms again.
        if (!consumed && !resetHelper.isTermsAccepted()) {
            intent = new Intent(activity, InitialSettingTermsOfServiceActivity.class);
            requestCode = 124;
            overrideTransition = true;
            consumed = true;
        } else if (!consumed && !resetHelper.isPrivacyAccepted()) {
            intent = new Intent(activity, InitialSettingPrivacyPolicyActivity.class);
            requestCode = 124;
            overrideTransition = true;
            consumed = true;
        }

        // When update info is present, overrideTransition becomes true. So only the update screen
        // (126) is started with its pending transition set to none.
        if (!consumed) {
            if (UpdateActivity.isUpdateInfoMissing(application)) {
                intent = UpdateActivity.createIntent(application, true, false);
                requestCode = 126;
                consumed = true;
            } else {
                overrideTransition = true;
            }
        }
        if (!consumed) {
            // Once the flag is set, later passes skip straight to the initial-setting checks.
            if (!notificationShown) {
                notificationShown = true;
                intent = AppNotificationActivity.createIntent(application);
                requestCode = 127;
                consumed = true;
            }
        }

        if (!consumed) {
            NetworkAreaDetector.NetworkArea networkArea = NetworkAreaDetector.getNetworkArea();

            // In the Japan area, a missing login or an invalid auid clears the done flag, which
            // forces the initial-setting screen below even after setup was completed.
            if (NetworkAreaDetector.NetworkArea.NETWORK_AREA_JAPAN == networkArea &&
                    (!AuthManager.isLoggedIn(getContext()) || !auidStore.hasValidAuid())) {
                resetHelper.setInitialSettingDone(false);
            }

            // The auid refresh (128) is reached only in the Japan area, when setup is done but the
            // auid is unavailable.
            if (!resetHelper.isInitialSettingDone()) {
                intent = new Intent(activity, InitialSettingActivity.class);
                requestCode = 123;
            } else if (NetworkAreaDetector.NetworkArea.NETWORK_AREA_JAPAN == networkArea &&
                    !auidStore.isAuidAvailable()) {
                intent = InitialSettingAuidActivity.createRefreshIntent(getContext(), true);
                requestCode = 128;
            }
        }

        // No intent means every prerequisite passed.
        if (intent == null) {
            // already initialized
            if (view == null) {
                launchedInitialSetting = false;
            }
            prepareUnitCheck();
        } else {
            // Child fragments are removed before launching, so no old state screen stays under the
            // returning activity.
            removeChildFragments();
            notifyViewReady();
            launchedInitialSetting = true;
            startActivityForResult(intent, requestCode);

            // トランジション無しとする
            if (!overrideTransition && activity != null) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private void prepareUnitCheck() {
        // The search host is found by tag and, when present, is told to reload.
        CountrySearchFragment searchHostFragment = (CountrySearchFragment) getChildFragmentManager().findFragmentByTag(CountrySearchFragment.class.getSimpleName());
        if (searchHostFragment != null) {
            searchHostFragment.setReloadRequired(true);
        }
        // Handler() binds to the calling thread's looper, so the state check runs after the
        // current callback returns rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                checkFirstUnitState();
            }
        });
    }

    private void checkFirstUnitState() {
        // Uses the effective area, whereas checkInitialized reads getNetworkArea.
        NetworkAreaDetector.NetworkArea networkArea = NetworkAreaDetector.getEffectiveNetworkArea();
        Logger.info("firstCheckUnitState = " + networkArea);

        switch (networkArea) {
            case NETWORK_AREA_JAPAN:
                showStateFragment(ReserveEntryFragment.ReserveMode.Normal);
                break;
            case NETWORK_AREA_ABROAD:
            case NETWORK_AREA_NONE:
                showCarrierFragment(false, networkArea.getOperatorCode(),
                        networkArea.getCarrierInformation());
                break;
            default:
                // Other areas show an error dialog with this fragment as listener, so the user's
                // choice comes back through onRetry, onConfirmed or onCanceled.
                showUnitStateError(networkArea, this, false);
        }
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }

    private void setupExtras(View view) {
    }

    private void removeChildFragments() {
        removeAllFragments(getChildFragmentManager());
    }

    private static final int CONTENT_FRAME_ID = R.id.content_frame;

    /**
     * Replaces whatever child is in content_frame, so only one state screen shows at a time.
     */
    private void showStateFragment(ReserveEntryFragment.ReserveMode mode) {
        Fragment fragment = ReserveEntryFragment.newInstance(mode);
        replaceFragmentWithTransition(getChildFragmentManager(), CONTENT_FRAME_ID, fragment, 0);
    }

    /**
     * Both callers in this class pass isInJapan as false.
     */
    private void showCarrierFragment(boolean isInJapan, String mccMnc, CarrierInformation carrierInfo) {
        Fragment fragment = CarrierInfoFragment.newInstance(isInJapan, mccMnc , carrierInfo);
        replaceFragmentWithTransition(getChildFragmentManager(), CONTENT_FRAME_ID, fragment, 0);
    }

    @Override
    protected void onViewReady(View view) {
        bindHeaderViews(view, null, null, null, null, null, null);
    }

    @Override
    public void onResult(boolean isUnitUsable) {
        checkInitialized(null);
    }

    @Override
    public boolean onCancel() {
        // Japan reruns the chain through onConfirmed, and abroad or no network returns to the
        // carrier screen; both report the cancel as handled. Other areas show the error and return
        // false.
        NetworkAreaDetector.NetworkArea networkArea = NetworkAreaDetector.getEffectiveNetworkArea();
        switch (networkArea) {
            case NETWORK_AREA_JAPAN:
                onConfirmed();
                return true;
            case NETWORK_AREA_ABROAD:
            case NETWORK_AREA_NONE:
                //国外又は他国キャリアの場合UnitInfoFragmentに戻す
                showCarrierFragment(false, networkArea.getOperatorCode(),
                        networkArea.getCarrierInformation());
                return true;
            default:
                showUnitStateError(networkArea, this, false);
        }
        return false;
    }

    @Override
    public void onRetry() { }

    @Override
    public void onConfirmed() {
        checkInitialized(null);
    }

    @Override
    public void onCanceled() {
        showStateFragment(ReserveEntryFragment.ReserveMode.Cancel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Flags are read fresh from ResetHelper after each returned screen, and a declined
        // prerequisite finishes the activity.
        ResetHelper resetHelper = new ResetHelper(this.getActivity());
        switch (requestCode) {
            case 123:
                // Done and checked goes to the state check now. Done but unchecked defers it to
                // the next onResume through needsCheck. Not done exits.
                launchedInitialSetting = false;
                if (resetHelper.isInitialSettingDone()) {
                    if (resetHelper.isInitialSettingChecked()) {
                        prepareUnitCheck();
                    } else {
                        needsCheck = true;
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case 124:
                if (resetHelper.isPrivacyAccepted()) {
                    checkInitialized(null);
                } else {
                    getActivity().finish();
                }
                break;
            case 125:
                if (resultCode == Activity.RESULT_OK) {
                    checkInitialized(null);
                } else {
                    getActivity().finish();
                }
                break;
            case 126:
                // An Updated result finishes this activity and starts MainActivity. Any other
                // result, a missing extra or a non-OK code continues the chain.
                if (resultCode == Activity.RESULT_OK &&
                        data != null &&
                        data.hasExtra("key_extra_show_error_dialog")) {
                    UpdateActivity.UpdateResult updateResult =
                            (UpdateActivity.UpdateResult) data.getSerializableExtra("key_extra_show_error_dialog");

                    Logger.info("onActivityResult updateResult:" + updateResult);

                    if (updateResult != null) {
                        switch (updateResult) {
                            case Updated:
                                getActivity().finish();
                                startActivity(MainActivity.createIntent(getActivity()));
                                break;
                            default:
                                checkInitialized(null);
                                break;
                        }
                    } else {
                        checkInitialized(null);
                    }
                } else {
                    checkInitialized(null);
                }
                break;
            case 127:
                // The notification screen must return OK to continue; any other result closes the
                // activity.
                if (resultCode == Activity.RESULT_OK) {
                    checkInitialized(null);
                } else {
                    getActivity().finish();
                }
                break;
            case 128:
                // Decided by the auid store's state rather than by resultCode.
                if (AuidStore.getInstance(getContext()).isAuidAvailable()) {
                    checkInitialized(null);
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_check, container, false);
        initToolbar(view);
        // Restored before the check, so a fragment recreated while a prerequisite screen was open
        // waits for onActivityResult instead of launching that screen again.
        if (savedInstanceState != null) {
            launchedInitialSetting = savedInstanceState.getBoolean(KEY_LAUNCHED_INITIAL_SETTING);
        }
        if (!launchedInitialSetting) {
            checkInitialized(view);
        }
        setupExtras(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a prerequisite screen is open. needsCheck is cleared either way, so
        // resumes trigger at most one check until something sets it again.
        if (!launchedInitialSetting && needsCheck) {
            checkFirstUnitState();
        }
        needsCheck = false;
    }

    private static final String KEY_LAUNCHED_INITIAL_SETTING = "key_launched_initial_setting";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView.
        outState.putBoolean(KEY_LAUNCHED_INITIAL_SETTING, launchedInitialSetting);
    }

    @Override
    public boolean isBackHandled() {
        // ReserveEntryFragment is asked first. With neither child present, false leaves back
        // handling to the caller.
        Logger.info("getChildFragmentManager().getBackStackEntryCount() " + getChildFragmentManager().getBackStackEntryCount());
        ReserveEntryFragment fragment = (ReserveEntryFragment) getChildFragmentManager().findFragmentByTag(ReserveEntryFragment.class.getSimpleName());
        if (fragment != null) {
            return fragment.isBackHandled();
        }
        CarrierInfoFragment unitInfoFragment = (CarrierInfoFragment) getChildFragmentManager().findFragmentByTag(CarrierInfoFragment.class.getSimpleName());
        if (unitInfoFragment != null) {
            return unitInfoFragment.isBackHandled();
        }
        return false;
    }
}

/*
 * Shared base for the reservation screens: it binds the header logo, reads the current contract
 * from the AuidStore singleton, shows error and annotation dialogs, and opens pages in WebActivity
 * with a URL allow-list. Switching numbers is a round trip. showPhoneNumberSelectDialog wraps each
 * contract in a TelNumberItem and shows a radio dialog tagged "dialog_select_tel". onSelectionMade
 * receives the answer, stores a different choice as the current contract and asks the hosting
 * ReloadTarget to reload. Subclasses read the phone number through getPhoneNumber, which asks the
 * store on every call.
 */
package app.reserve.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsScreen;
import app.auid.AuidStore;
import app.base.BaseFragment;
import app.dialog.LinkMessageDialog;
import app.dialog.MessageDialog;
import app.dialog.RadioChoiceDialogFragment;
import app.logging.DateFormatUtil;
import app.logging.Logger;
import app.travelinsurance.TravelInsuranceHelper;

import com.lanretix.android.auworldservice.MainActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.WebActivity;
import com.lanretix.android.auworldservice.application.AuWorldService;

import java.util.ArrayList;
import java.util.List;

public class ReserveBaseFragment extends BaseFragment  implements RadioChoiceDialogFragment.SelectionListener {

    /**
     * Regular expressions anchored with ^ and $, so each pattern has to match a whole URL rather
     * than part of one. openLandingPage passes them, with pdfExtensions, to WebActivity's
     * UrlFilter.
     */
    private static final List allowedUrls = new ArrayList() {{
        add("^https://id.account-portal.example/id/sp/content/note/pass/init/index.html$");
        add("^https://easy-payment.account-portal.example/payment/terms.html$");
        add("^https://www.carrier-service.example/payment/point/regulation-point/$");
        add("^https://www.carrier-service.example/support/point/regulation-point/$");
        add("^https://short-link.example/mjT$");
        add("^https://www.telecom-corp.example/corporate/company/public/privacy/$");
        add("^https://www.carrier-service.example/finance/insurance-sales-policy/$");
        add("^https://www.telecom-corp.example/$");
    }};

    /**
     * File extensions handed to the same UrlFilter as allowedUrls; it holds one entry.
     */
    private static final List pdfExtensions = new ArrayList() {{
        add("pdf"); // PDFファイルタイプ
    }};

    @Override
    protected void onViewReady(View view) {
        // Casts the host activity to MainActivity, so this fragment can only be hosted by a
        // MainActivity; any other host fails the cast.
        bindHeaderViews(view, null, null, AuWorldService.getAppDrawable(R.drawable.ic_logo_head), (MainActivity) getActivity(), null, null);
    }

    /**
     * Returns null when the store has no current contract; callers pass that value straight to
     * setText.
     */
    protected String getPhoneNumber() {
        String phone = null;
        AuidStore.ContractInfo contractInfo = getCurrentContract();
        if (contractInfo != null) {
            phone = contractInfo.getNumber();
        }
        return phone;
    }

    protected AuidStore.ContractInfo getCurrentContract() {
        return AuidStore.getInstance(getContext()).getCurrent();
    }

    /**
     * The fallback given to findHost only writes a verbose log line, so calling reload on it does
     * nothing else.
     */
    protected ReloadTarget getReloadTarget() {
        return findHost(ReloadTarget.class, new ReloadTarget() {
            @Override
            public void reload() {
                Logger.verbose("ReserveOperator is not exist");
            }
        });
    }

    /**
     * Uses a warning icon, no title (-1), the given message and only an OK button (-1 for the
     * negative button). Because this fragment is passed as the dialog's listener, subclasses
     * receive the tag in isAllowed/handleMessage, where they decide what closing the dialog leads
     * to.
     */
    protected void showErrorDialog(int message, String tag, AnalyticsScreen screen) {
        final MessageDialog dialog = MessageDialog.createWithResourceIdsDefault(
                getContext(), this, R.drawable.ic_warning, -1, message,
                android.R.string.ok, -1, screen);
        dialog.show(getParentFragmentManager(), tag);
    }

    protected void showPhoneNumberSelectDialog() {
        final AuidStore store = AuidStore.getInstance(getContext());

        // Copies the store's contracts into a new list and builds one TelNumberItem per contract,
        // in the same order.
        final ArrayList<AuidStore.ContractInfo> phoneNumbers = new ArrayList<>(store.getContracts());
        final AuidStore.ContractInfo current = store.getCurrent();
        final ArrayList<RadioChoiceDialogFragment.Selectable> choices = new ArrayList<>();
        TelNumberItem currentSelected = null;

        for (AuidStore.ContractInfo item : phoneNumbers) {
            TelNumberItem choice = new TelNumberItem(item);
            choices.add(choice);
            // The preselected item stays null when there is no current contract or when it is not
            // among the listed contracts.
            if (item.equals(current)) {
                currentSelected = choice;
            }
        }

        final DialogFragment dialog = RadioChoiceDialogFragment.newInstance(
                getContext(), choices, currentSelected, AnalyticsScreen.ChangePhoneNumber);

        // This tag must match the one checked in onSelectionMade, or the selection is ignored.
        dialog.show(getChildFragmentManager(), "dialog_select_tel");
    }

    /**
     * Subclasses pass their parent fragment manager and the tag
     * "dialog_tag_travelinsurance_annotation". Their onLinkClick and isAllowed then react to that
     * tag.
     */
    protected void showAnnotationDialog(FragmentManager manager, String tag, AnalyticsScreen screen) {
        final LinkMessageDialog dialog = LinkMessageDialog.createWithLinkResources(getContext(), this, -1,
                R.string.check_note_for_change_sub, R.string.check_note_for_change_link, R.string.check_note_for_change,
                R.string.button_decide, -1, screen);
        dialog.show(manager, tag);
    }

    /**
     * Takes the landing URL from TravelInsuranceHelper and bundles three things for WebActivity:
     * the "AnalyticsWebInterface" target name, the allow-list and extension filter, and the string
     * resources for the block dialog.
     */
    protected void openLandingPage() {
        final String targetUrl = TravelInsuranceHelper.getInstance(getContext()).getLandingPageUrl();
        Logger.info("urlLP1:" + targetUrl);

        final WebActivity.WebParams.TargetUrl targetUrlParams = new WebActivity.WebParams.TargetUrl("AnalyticsWebInterface");
        final WebActivity.WebParams.UrlFilter urlFilterParams = new WebActivity.WebParams.UrlFilter(allowedUrls, pdfExtensions);
        final WebActivity.WebParams.DialogLabels dialogLabels = new WebActivity.WebParams.DialogLabels(R.string.block_dialog_message,
                R.string.block_dialog_shownot, R.string.block_dialog_warning, R.string.button_close);
        startWebActivity(targetUrl, new WebActivity.WebParams(targetUrlParams, urlFilterParams, dialogLabels));
    }

    protected void startWebActivity(String targetUrl, WebActivity.WebParams params) {
        // overridePendingTransition only takes effect when it is called right after startActivity,
        // so these two steps must stay together and in this order.
        startActivity(WebActivity.createIntentForUrl(getContext(), targetUrl, params));

        final Activity activity = getActivity();
        activity.overridePendingTransition(R.anim.activity_run_in, R.anim.activity_run_out);
    }

    @Override
    public void onSelectionMade(String tag, boolean isPositive, RadioChoiceDialogFragment.Selectable result) {
        // Only the number-selection dialog is handled here; any other tag is ignored.
        if (DateFormatUtil.isEqual(tag, "dialog_select_tel", false)) {
            if (isPositive && (result instanceof TelNumberItem)) {
                AuidStore store = AuidStore.getInstance(getContext());
                AuidStore.ContractInfo current = store.getCurrent();
                AuidStore.ContractInfo selected = ((TelNumberItem) result).getContract();
                // 選択された番号が異なる場合は更新を行う。
                if ((current != null) && (selected != null) && !current.equals(selected)) {
                    store.setCurrent(selected);
                    final ReloadTarget target = getReloadTarget();
                    // The reload runs after setCurrent, so the reloaded screen reads the newly
                    // stored contract.
                    target.reload();
                }
            }
        }
    }

    /**
     * Radio-dialog entry wrapping one contract; its label is the contract number, or an empty
     * string when the contract is null.
     */
    protected static class TelNumberItem implements RadioChoiceDialogFragment.Selectable {
        private AuidStore.ContractInfo phoneNumber;

        TelNumberItem(AuidStore.ContractInfo phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        private String getNumberText() {
            String number = "";
            if (phoneNumber != null) {
                number = phoneNumber.getNumber();
            }
            return number;
        }

        public AuidStore.ContractInfo getContract() {
            return phoneNumber;
        }

        @Override
        public String getLabel(Context context) {
            return getNumberText();
        }
    }


}

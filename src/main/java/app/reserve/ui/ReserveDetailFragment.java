/*
 * Shows the detail of one reservation passed in through the fragment's arguments. onCreate reads
 * the reservation back from the Bundle, and onCreateView binds the views and click handlers for
 * the links, the banner image, the edit action and the floating insurance banner, then calls
 * updateViews to fill them. updateViews does nothing without data; otherwise it sets the phone
 * number, hands the data to ReserveDataView, and switches the action view and label on whether the
 * subscription is in use. Banner visibility follows a flag kept in TravelInsuranceHelper, which
 * the floating banner's close button sets.
 */
package app.reserve.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.logging.AuUtils;
import app.logging.Logger;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.ReserveDelayedArrivalActivity;
import com.lanretix.android.auworldservice.reserve.ReserveHttpData;
import com.lanretix.android.auworldservice.reserve.ReserveManager;
import com.lanretix.android.auworldservice.ui.ReserveDataView;
import com.lanretix.android.auworldservice.ui.TravelInsuranceFloatingBannerView;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.travelinsurance.TravelInsuranceHelper;

public class ReserveDetailFragment extends ReserveBaseFragment {
    /**
     * Reservation shown on this screen; it stays null when the arguments carried none, and then
     * updateViews leaves every view unfilled.
     */
    private ReserveManager.ReserveInfo reserveData;

    private TextView usageLabel;
    private TextView subtitleText;
    private ReserveDataView reserveDataView;
    private ImageView bannerImage;
    private TextView customerPageLink;
    private TextView delayedArrivalLink;
    private TextView helpLink;
    private View actionView;
    private TravelInsuranceFloatingBannerView insuranceBanner;

    /**
     * The data is stored as a Serializable under "key_reserve_data" so it survives re-creation of
     * the fragment; a null argument just leaves the key out.
     */
    public static ReserveDetailFragment newInstance(ReserveManager.ReserveInfo data) {
        ReserveDetailFragment fragment = new ReserveDetailFragment();
        Bundle arguments = new Bundle();
        if (data != null) {
            arguments.putSerializable("key_reserve_data", data);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * True only when data exists and its subscription status is Using; null data counts as not in
     * use. Each call logs the result.
     */
    private boolean isUsing() {
        boolean using = (reserveData != null && reserveData.getSubscriptionStatus() == ReserveHttpData.ResponseSubscription.SubscriptionStatus.Using);
        Logger.info("isUsing:" + using);
        return using;
    }

    /**
     * Reads the helper's flag on every call, so a close recorded by the floating banner shows on
     * the next call. INVISIBLE rather than GONE keeps the banner's space in the layout.
     */
    private void updateBannerVisibility() {
        TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(getContext());
        boolean isVisible = helper.isBannerVisible();

        // バナーの表示をするか
        int bannerVisibility = (isVisible ? View.VISIBLE : View.INVISIBLE);
        // The layout may lack the floating banner, in which case nothing changes.
        if (insuranceBanner != null) {
            insuranceBanner.setVisibility(bannerVisibility);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // データが取得できる場合は取得
        Bundle arguments = getArguments();
        // The key check lets a fragment built by newInstance(null) start with reserveData still
        // null.
        if (arguments != null && arguments.containsKey("key_reserve_data")) {
            reserveData = (ReserveManager.ReserveInfo) arguments.getSerializable("key_reserve_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.reserve_detail, container, false);

        // Final so that the click listeners below can capture it.
        final TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(getContext());

        usageLabel = (TextView) view.findViewById(R.id.ReserveUsing);
        subtitleText = (TextView) view.findViewById(R.id.ReserveDetailPrimary);

        // Kept local; unlike the other links, it is underlined by adding the paint flag directly.
        TextView actionLink = (TextView) view.findViewById(R.id.ReserveDetailAction);
        if (actionLink != null) {
            actionLink.setPaintFlags(actionLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            actionLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhoneNumberSelectDialog();
                }
            });
        }

        // updateViews uses this field without a null check, so the layout must provide a
        // ReserveDataView with this id.
        reserveDataView = (ReserveDataView) view.findViewById(R.id.ReserveData);

        bannerImage = (ImageView) view.findViewById(R.id.reserve_banner);
        if (bannerImage != null) {
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is logged before the landing page opens.
                    logEvent(AnalyticsEvent.AlreadyReserved_OverseasTravelInsurance);
                    openLandingPage();
                }
            });
        }

        customerPageLink = (TextView) view.findViewById(R.id.ReserveCustomerPage);
        if (customerPageLink != null) {
            AuUtils.underlineText(customerPageLink);
            customerPageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent(AnalyticsEvent.AlreadyReserved_InsuranceUserPage);
                    // 契約者ページを開く
                    String url = helper.getCustomerPageUrl();
                    // The URL is read from the helper at click time, not when the view is created.
                    Logger.info("urlCustomerPage:" + url);
                    openUrl(url);
                }
            });
        }

        delayedArrivalLink = (TextView) view.findViewById(R.id.ReserveDelayedArrival);
        if (delayedArrivalLink != null) {
            AuUtils.underlineText(delayedArrivalLink);
            delayedArrivalLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 遅延情報画面を開く
                    Intent intent = ReserveDelayedArrivalActivity.createIntent(getContext());
                    // The transition override comes right after startActivity so that it applies
                    // to this launch.
                    startActivity(intent);
                    // 遷移アニメーション
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        }

        helpLink = (TextView) view.findViewById(R.id.ReserveHelpLink);
        if (helpLink != null) {
            AuUtils.underlineText(helpLink);
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl("https://shortlink.example/T9Q");
                }
            });
        }

        actionView = view.findViewById(R.id.ReservePrimaryAction);
        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 予約編集画面を表示
                    ReservationEditFragment fragment = ReservationEditFragment.newInstance(reserveData);
                    // The edit screen gets the same reserveData, replaces fragment_place through
                    // the parent manager, and is added to the back stack so Back returns here.
                    replaceFragmentAndAddToBackStack(getParentFragmentManager(), R.id.fragment_place, fragment, null, FragmentTransaction.TRANSIT_NONE);
                }
            });
        }

        insuranceBanner = (TravelInsuranceFloatingBannerView) view.findViewById(R.id.reserve_floatingbar);
        if (insuranceBanner != null) {
            insuranceBanner.setCallBack(new TravelInsuranceFloatingBannerView.CallBack() {
                @Override
                public void onBannerAction(TravelInsuranceFloatingBannerView view, TravelInsuranceFloatingBannerView.BannerAction action) {
                    // Banner taps open the landing page; ButtonClose first stores the hidden flag
                    // in the helper, and updateBannerVisibility then re-reads it. Other actions
                    // are ignored.
                    switch (action) {
                        case Banner:
                            openLandingPage();
                            break;

                        case ButtonClose:
                            helper.setBannerHidden(true);
                            updateBannerVisibility();
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        // Must run after all the findViewById calls above, because updateViews works through these
        // fields.
        updateViews();

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, including a return from the edit or delay screens, so the screen
        // view is logged each time.
        super.onResume();
        // Analytics
        logEventSimple(AnalyticsScreen.AlreadyReserved);
    }

    /**
     * Example: a status of Using hides the action view (GONE) and sets the label to
     * ReserveStatusChecking; any other status shows the action and sets ReserveDetailUse.
     */
    private void updateViews() {
        if (reserveData == null) {
            // データがないときは処理を行わない
            return;
        }

        if (subtitleText != null) {
            // 電話番号を設定する
            String phoneNumber = getPhoneNumber();
            subtitleText.setText(phoneNumber);
        }

        // 予約情報を設定
        reserveDataView.setReserveData(reserveData);

        // ステータスに応じて表示を切り替え
        int viewVisibility = View.VISIBLE;
        int resId = R.string.ReserveDetailUse;
        if (isUsing()) {
            viewVisibility = View.GONE;
            resId = R.string.ReserveStatusChecking;
        }

        // Unlike subtitleText, actionView and usageLabel are used without null checks, so the
        // layout must contain both.
        actionView.setVisibility(viewVisibility);
        usageLabel.setText(resId);

        // 海外保険の表示設定
        updateBannerVisibility();
    }
}

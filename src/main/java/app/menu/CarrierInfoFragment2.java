/*
 * Shows the user's carrier plan details from a CarrierInformation passed in the arguments. Title,
 * notice, message, plan image, campaign link and buttons are set by charge type, data-provision
 * kind and search mode. onCreate reads the search mode; onCreateView wires click handlers in
 * setupViews and then fills the views in bindCarrierInfo, which also stores the charge type that
 * onClick, openDetail and showInformationType branch on later. In Select mode a select button
 * takes the place of the detail and tutorial buttons and reports the region ID to an
 * OnCountrySelectedListener host found in onResume.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.base.BaseFragment;
import app.dialog.CarrierInfoDialog;
import app.logging.AuUtils;
import app.logging.CommonUtils;
import app.logging.Logger;
import app.auid.AuidStore;

import com.lanretix.android.auworldservice.MenuMeasuredRateActivity;
import com.lanretix.android.auworldservice.MenuSearchActivity;
import com.lanretix.android.auworldservice.MenuWorldDataDetailActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.TutorialForOverSeaActivity;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfo;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.model.CarrierInformation;

public class CarrierInfoFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Default used only when there are no arguments. onCreate replaces it from the bundle, and a
     * missing key there gives null, which never equals Select.
     */
    private MenuSearchActivity.SearchMode searchMode = MenuSearchActivity.SearchMode.PriceSearch;
    /**
     * Found in onResume, so it stays null until the first resume.
     */
    private OnCountrySelectedListener presenter;

    private CarrierInformation carrierInfo;
    /**
     * Stays Unknown when the arguments hold no carrier info; then showInformationType logs
     * InformationNone and openDetail starts nothing.
     */
    private CarrierInformation.ChargeType chargeType = CarrierInformation.ChargeType.Unknown;
    /**
     * Set in setupViews; bindCarrierInfo's no-carrier branch uses it without a null check, so
     * setupViews must run first.
     */
    private TextView campaignLinkView;

    /**
     * The bundle keys must match the ones read in onCreate and bindCarrierInfo.
     */
    public static Fragment newInstance(MenuSearchActivity.SearchMode mode, CarrierInformation carrierInfo) {
        Fragment fragment = new CarrierInfoFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_menu_search_activity_mode", mode);
        bundle.putParcelable("key_carrier_information", carrierInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CarrierInfoFragment2() {
        this.presenter = null;
    }

    // 選択された地域IDをプレゼンターへ通知する
    private void selectRegion() {
        // Does nothing before onResume has found an OnCountrySelectedListener host, or without carrier
        // info.
        if (presenter != null && this.carrierInfo != null) {
            this.presenter.onCountrySelected(this.carrierInfo.getCountryRegionId());
        }
    }

    /**
     * Maps the stored charge type to an analytics screen: WorldDataFlat gives Campaign or Flat
     * depending on campaign support, MeterRate gives UsageBased, and any other type, OverSeaDouble
     * included, keeps InformationNone.
     */
    private void showInformationType() {
        AnalyticsScreen screen = AnalyticsScreen.InformationNone;
        switch (chargeType) {
            case WorldDataFlat: {
                // carrierInfo is non-null here: chargeType only becomes WorldDataFlat when
                // bindCarrierInfo copies it from non-null carrier info.
                if (CampaignInfoManager.isSupportedVersion(carrierInfo.getCampaignId())) {
                    screen = AnalyticsScreen.InformationPlanCampaign;
                } else {
                    screen = AnalyticsScreen.InformationPlanFlat;
                }
                break;
            }
            case MeterRate: {
                screen = AnalyticsScreen.InformationPlanUsageBased;
                break;
            }
        }
        logEventSimple(screen);
    }

    private void bindCarrierInfo(View root) {
        // Read again every time the view is created, so the fields follow the current arguments.
        carrierInfo = (CarrierInformation) getArguments().getParcelable("key_carrier_information");
        View planImageHolder = root.findViewById(R.id.plan_image_holder);
        ImageView planImageView = (ImageView) root.findViewById(R.id.plan_image_view);
        Button detailButton = (Button) root.findViewById(R.id.btnChargeDetail);
        Button tutorialButton = (Button) root.findViewById(R.id.btnHowToUse);
        Button selectButton = (Button) root.findViewById(R.id.btnSelect);
        TextView title = (TextView) root.findViewById(R.id.txtCarrierInfoTitle);
        TextView message = (TextView) root.findViewById(R.id.txtCarrierInfoMessage);
        TextView notice = (TextView) root.findViewById(R.id.txtCarrierInfoNotice);
        TextView supportLinkView = (TextView) root.findViewById(R.id.txtCarrierInfoSupport);

        // Defaults before the branch: select hidden and support link shown; Select mode reverses
        // both further down.
        selectButton.setVisibility(View.GONE);
        supportLinkView.setVisibility(View.VISIBLE);
        if (carrierInfo != null) {
            getResources().getDrawable(R.drawable.arrow_black_white);
            planImageHolder.setVisibility(View.GONE);
            planImageView.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);
            tutorialButton.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            message.setVisibility(View.GONE);
            notice.setVisibility(View.VISIBLE);

            // 契約情報取得
            CarrierInformation.ChargeType chargeType = carrierInfo.getChargeType();
            CarrierInformation.ProvisionOfDataKind dataProvision = carrierInfo.getProvisionOfDataKb();
            // Stored so that onClick and showInformationType act on the same type that is
            // displayed here.
            this.chargeType = chargeType;
            long campaignId = carrierInfo.getCampaignId();
            Logger.info("[setCarrierInfo] chargeType:" + chargeType + ", campaignId:" + campaignId);
            CampaignInfoManager campaignInfoManager = CampaignInfoManager.getInstance(getContext());
            AuidStore accountStore = AuidStore.getInstance(getContext());
            String url = null;
            switch (chargeType) {
                case WorldDataFlat:
                    // For a supported campaign the campaign image and link take the place of
                    // title, notice and detail button. The image holder appears only if a bitmap
                    // loads, and with no content the URL stays null and the link is hidden.
                    if (CampaignInfoManager.isSupportedVersion(campaignId)) {
                        CampaignInfo.Content content = campaignInfoManager.getCampaignInfoContent(campaignId);
                        if (content != null) {
                            Bitmap bitmap = campaignInfoManager.getImage(accountStore.getReserveKind(), content.getImageUrl());
                            if (bitmap != null) {
                                planImageHolder.setVisibility(View.VISIBLE);
                                planImageView.setImageBitmap(bitmap);
                            }
                            url = content.getLinkUrl();
                        }
                        title.setVisibility(View.GONE);
                        notice.setVisibility(View.GONE);
                        detailButton.setVisibility(View.GONE);
                    } else {
                        title.setText(R.string.carrierinfo_title_flat);
                        title.setCompoundDrawables(null, null, null, null);
                        notice.setText(R.string.carrierinfo_notice_flat);
                    }
                    break;
                case MeterRate:
                // Both types share one layout; the voice-only message, with its notice link,
                // appears only when data provision will end.
                case OverSeaDouble: {
                    ClickableSpan noticeLinkSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUrl("https://notice.carrier.example/news/mainte/content/syougai/notice_05_00031188.html");
                        }
                    };
                    if (dataProvision.equals(CarrierInformation.ProvisionOfDataKind.DataProvisionWillEnd)) {
                        message.setVisibility(View.VISIBLE);
                        AuUtils.setLinkTextFromRes(getContext(), message, R.string.carrierinfo_message_only_voice, R.string.carrierinfo_message_link_voice, R.color.link_text,
                                noticeLinkSpan);
                    }

                    title.setText(R.string.carrierinfo_title_meteredrate);
                    notice.setText(R.string.carrierinfo_notice_meteredrate);
                    tutorialButton.setVisibility(View.GONE);
                }

                break;
                // Covers Unknown and any other type: the already-ended message appears only for
                // DataProvisionAlreadyEnd, and detail and tutorial buttons are hidden.
                default: {

                    // データ通信提供終了
                    ClickableSpan noticeLinkSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUrl("https://www.carrier.example/information/notice_mobile/global/");
                        }
                    };
                    if (dataProvision.equals(CarrierInformation.ProvisionOfDataKind.DataProvisionAlreadyEnd)) {
                        message.setVisibility(View.VISIBLE);
                        AuUtils.setLinkTextFromRes(getContext(), message, R.string.carrierinfo_message_already_end, R.string.carrierinfo_message_link_voice, R.color.link_text,
                                noticeLinkSpan);
                    }

                    title.setText(R.string.carrierinfo_title);
                    notice.setText(R.string.carrierinfo_notice);

                    detailButton.setVisibility(View.GONE);
                    tutorialButton.setVisibility(View.GONE);
                }
            }

            // Runs for every charge type, but only the campaign branch assigns a URL, so in every
            // other case the link ends up hidden.
            setupCampaignLink(url);

            // Applied after the switch so Select mode overrides whatever the charge type showed.
            if (this.searchMode == MenuSearchActivity.SearchMode.Select) {
                detailButton.setVisibility(View.GONE);
                tutorialButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                supportLinkView.setVisibility(View.GONE);
            }
        } else {
            // Without carrier info only the support link stays visible; the message keeps its
            // layout visibility.
            planImageHolder.setVisibility(View.GONE);
            planImageView.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            tutorialButton.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            notice.setVisibility(View.GONE);
            campaignLinkView.setVisibility(View.GONE);
        }
    }

    /**
     * Text and span are set even for an empty URL; the view is then hidden, so a visible link
     * always has a non-empty URL to open.
     */
    private void setupCampaignLink(final String url) {
        if (campaignLinkView == null) {
            return;
        }
        Logger.info("[setupCampaignLink] url:" + url);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(url);
            }
        };
        String linkText = getString(R.string.carrierinfo_campaign_detaillink);
        CommonUtils.setLinkTextColored(getContext(), campaignLinkView, linkText, R.string.carrierinfo_campaign_detaillink_part, R.color.campaign_link_text, clickableSpan);
        // Example: a null or "" URL gives GONE; any other string gives VISIBLE.
        int visible = (TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        campaignLinkView.setVisibility(visible);
    }

    private void setupViews(View root) {
        root.findViewById(R.id.btnChargeDetail).setOnClickListener(this);
        root.findViewById(R.id.btnHowToUse).setOnClickListener(this);
        root.findViewById(R.id.btnSelect).setOnClickListener(this);
        root.findViewById(R.id.btnCarrierInfoSupport).setOnClickListener(this);

        TextView supportLinkView = (TextView) root.findViewById(R.id.txtCarrierInfoSupport);
        supportLinkView.setOnClickListener(this);
        UnderlineSpan und = new UnderlineSpan();
        String text = getString(R.string.carrierinfo_notice_support_link);
        Spannable sp = Spannable.Factory.getInstance().newSpannable(text);
        // The span covers the whole string, from 0 to its length; the flags are read from the span
        // before it is attached, which yields 0.
        sp.setSpan(und, 0, text.length(), sp.getSpanFlags(und));
        supportLinkView.setText(sp, TextView.BufferType.SPANNABLE);

        campaignLinkView = root.findViewById(R.id.campaign_informaton_link);
    }

    /**
     * onClick routes WorldDataFlat elsewhere, so this handles the metered types; Unknown and other
     * types create no intent and nothing starts.
     */
    private void openDetail() {
        Intent intent = null;
        switch (chargeType) {
            case WorldDataFlat:
                intent = new Intent(getActivity(), MenuWorldDataDetailActivity.class);
                break;
            case OverSeaDouble:
            case MeterRate:
                intent = new Intent(getActivity(), MenuMeasuredRateActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        }
    }

    private void openPlanDetail() {
        // The event is logged even if the fragment is detached and the link is not opened.
        logEvent(AnalyticsEvent.InformationPlanFlat_DetailCharge);
        Activity activity = getActivity();
        if (activity != null) {
            openUrl("https://link.carrier.example/DDm");
        }
    }

    private void openTutorial() {
        Activity activity = getActivity();
        if (activity != null) {
            startActivity(TutorialForOverSeaActivity.createIntent(activity));
            activity.overridePendingTransition(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:
                selectRegion();
                break;
            case R.id.btnChargeDetail:
                // The detail button opens an external link for flat plans and an in-app screen for
                // the rest.
                if (chargeType == CarrierInformation.ChargeType.WorldDataFlat) {
                    openPlanDetail();
                } else {
                    openDetail();
                }
                break;
            case R.id.btnHowToUse:
                openTutorial();
                break;
            // The support button and the support text open the same dialog, and only when carrier
            // info exists.
            case R.id.btnCarrierInfoSupport:
            case R.id.txtCarrierInfoSupport:
                if (carrierInfo != null) {
                    CarrierInfoDialog.newInstance(carrierInfo).show(getFragmentManager(), null);
                }
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Bundle args = getArguments();
        if (args != null) {
            // Replaces the default search mode; the cast expects the value newInstance stored.
            this.searchMode = (MenuSearchActivity.SearchMode) args.getSerializable("key_menu_search_activity_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View root = inflater.inflate(R.layout.fragment_carrier_info, container, false);
        // setupViews must come first: bindCarrierInfo relies on campaignLinkView, which setupViews
        // assigns.
        setupViews(root);
        bindCarrierInfo(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is logged on every resume, using the charge type that bindCarrierInfo stored.
        showInformationType();
        // Looked up on each resume, so a select click before the first resume does nothing.
        this.presenter = findHost(OnCountrySelectedListener.class, null);
    }

}

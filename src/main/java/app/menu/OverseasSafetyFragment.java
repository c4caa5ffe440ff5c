/*
 * Shows overseas safety information for one country or region, which is passed in through
 * newInstance. The screen has a danger-level list, a status icon and background, and links to a
 * travel registration page, the weather, travel insurance and the country safety page. The data
 * request belongs to a RequestController borrowed from the parent CountryRegionFragment. onResume
 * takes it, attaches the result callback and calls proceed. onPause detaches and drops it, so
 * results reach this fragment only while it is resumed. refresh restarts an idle request, and the
 * callback fills the list, switches to the loaded look and stops the loading animation once the
 * controller has stopped running.
 */
package app.menu;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.base.BaseFragment;
import app.base.CountryRegionFragment;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.travelinsurance.TravelInsuranceHelper;
import app.logging.Logger;
import app.network.RequestController;
import results.ParsedResult;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;
import com.lanretix.android.auworldservice.ui.OverseasSafetyInfoLayout;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

public class OverseasSafetyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its background switches between the irregular border while loading and the regular border
     * once data arrives.
     */
    private LinearLayout contentLayout;
    private OverseasSafetyInfoLayout safetyLayout;
    private ImageView statusIcon;
    /**
     * Optional container that is hidden while loading and shown when loaded.
     */
    private View attentionView;


    /**
     * Borrowed from the parent fragment. It is non-null only between onResume and onPause.
     */
    private RequestController controller;
    private CountryRegionInformation countryInfo;
    /**
     * Display width in pixels, read once while the views are bound.
     */
    private float screenWidth;

    /**
     * A null or invalid result leaves the list and the loading look unchanged. The animation is
     * still stopped if the request has ended.
     */
    private RequestController.ResultCallback controllerListener=new RequestController.ResultCallback(){
        @Override
        public void onResult(ParsedResult info) {
            if(info!=null&&info.isValid()){
                safetyLayout.setDangerLevels(info.getDangerLevels());
                updateStatus(false);
            }
            finishLoadingIfDone();
        }

        // Stops the animation only while a controller is attached and its request has finished.
        // Once onPause has cleared the controller, nothing is stopped here.
        private void finishLoadingIfDone(){
            if(controller!=null&&!controller.isRunning()){
                stopLoadingAnimation();
            }
        }
    };

    /**
     * The country info is stored as a Parcelable argument, so it is restored when the fragment is
     * recreated.
     */
    public static Fragment newInstance(CountryRegionInformation countryInfo) {
        Fragment f = new OverseasSafetyFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_country_region_information", countryInfo);
        f.setArguments(args);
        return f;
    }

    private void clearSafetyLayout() {
        if (safetyLayout != null) {
            safetyLayout.removeAllViews();
        }
    }

    /**
     * Takes the x size of the default display of the host activity's window manager.
     */
    private void readScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    /**
     * The label is formatted with the weather area and underlined. Without country info the view
     * keeps its layout text.
     */
    private void bindWeatherLink(View parentView) {
        if (countryInfo != null) {
            TextView textview = (TextView) parentView.findViewById(R.id.text_weather_link);
            String label = getString(R.string.overseas_weather_link, countryInfo.getWeatherArea());
            textview.setText(underlineText(label));
        }
    }

    /**
     * With true, it shows the irregular border, the under-construction icon and a hidden attention
     * view. With false, it shows the regular border, the check icon and a visible attention view.
     */
    private void updateStatus(boolean isLoading) {
        if (isLoading) {
            contentLayout.setBackground(AuWorldService.getAppDrawable(R.drawable.info_irregular_border_bg));
            statusIcon.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.ic_countryarea_underconstruction));
            if (attentionView != null) {
                attentionView.setVisibility(View.INVISIBLE);
            }
        } else {
            contentLayout.setBackground(AuWorldService.getAppDrawable(R.drawable.info_regular_border_bg));
            statusIcon.setImageDrawable(AuWorldService.getAppDrawable(R.drawable.ic_countryarea_check));
            if (attentionView != null) {
                attentionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The layout must contain overseas_attention and the three link views because their listeners
     * are set without null checks. updateStatus also needs content_layout and the status icon.
     */
    private void bindViews(View parentView) {
        safetyLayout = (OverseasSafetyInfoLayout) parentView.findViewById(R.id.overseas_safety_info_layout);
        attentionView = parentView.findViewById(R.id.overseas_attention_container);
        parentView.findViewById(R.id.overseas_attention).setOnClickListener(this);
        readScreenWidth();

        parentView.findViewById(R.id.text_tabireg_notification).setOnClickListener(this);
        parentView.findViewById(R.id.text_weather_link).setOnClickListener(this);
        parentView.findViewById(R.id.text_insurance_link).setOnClickListener(this);

        contentLayout = parentView.findViewById(R.id.content_layout);
        statusIcon = parentView.findViewById(R.id.overseas_safety_state_icon);
    }

    private Spanned underlineText(String text) {
        return Html.fromHtml("<u>" + text + "</u>");
    }

    /**
     * Does nothing unless a controller is attached and its request has finished. The old list is
     * cleared and the loading look set before start(). The animation runs only if start() returns
     * true.
     */
    public void refresh(){
        if(controller==null||controller.isRunning()){
            return;
        }
        clearSafetyLayout();
        updateStatus(true);
        if(controller.start()){
            startLoadingAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        TravelInsuranceHelper travelInsuranceHelper = TravelInsuranceHelper.from(getContext());
        switch (id) {
            case R.id.text_tabireg_notification: {
                logEvent(AnalyticsEvent.InformationCountryArea_Tabiregi);
                // A null URL opens nothing, but the event has already been logged.
                String tabiUrl = LinkInfoUtil.getLinkUrl(LinkInfoUtil.LinkType.TypeTabireg);
                Logger.info("linkInfo tabireg url:" + tabiUrl);
                if (tabiUrl != null) {
                    openUrl(tabiUrl);
                }
                break;
            }
            case R.id.text_weather_link: {
                logEvent(AnalyticsEvent.InformationCountryArea_Weather);
                // The weather and attention links need country info. Without it only the analytics
                // event is recorded.
                if (countryInfo == null) {
                    break;
                }
                openUrl(countryInfo.getUrlWeather());
                break;
            }
            case R.id.text_insurance_link: {
                logEvent(AnalyticsEvent.InformationCountryArea_Insurace);
                // A null insurance URL opens nothing.
                String travelInsuranceUrl=travelInsuranceHelper.getUrl();
                Logger.info("travelInsuranceUrl:"+travelInsuranceUrl);
                if(travelInsuranceUrl!=null){
                    openUrl(travelInsuranceUrl);
                }
                break;
            }
            case R.id.overseas_attention: {
                logEvent(AnalyticsEvent.InformationCountryArea_Attention);
                if (countryInfo == null) {
                    break;
                }
                openUrl(countryInfo.getUrlCountrySafety());
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_overseas_safety_info, container, false);
        Bundle args = getArguments();
        // Missing arguments give null country info, which leaves the weather label unset and
        // disables the weather and attention links.
        countryInfo = args == null ? null : (CountryRegionInformation) args.getParcelable("key_country_region_information");
        bindViews(v);
        bindWeatherLink(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation is stopped here as well because onPause has already detached the callback,
        // so finishLoadingIfDone can no longer stop it.
        stopLoadingAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the callback keeps late results from updating a paused fragment. The controller
        // itself stays with the parent.
        if(controller!=null){
            controller.setCallback(null);
            controller=null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a CountryRegionFragment parent supplies a controller. With any other parent nothing
        // loads and no screen event is logged.
        Fragment parent=getParentFragment();
        if(parent instanceof CountryRegionFragment){
            controller=((CountryRegionFragment)parent).getRequestController();
            if(controller!=null) {
                controller.setCallback(controllerListener);
                // The callback is attached before proceed, so a result delivered during proceed
                // already reaches controllerListener.
                controller.proceed();
            }
            // The screen event depends on which of the two parent types hosts this fragment. Other
            // CountryRegionFragment parents log nothing.
            if(parent instanceof CountryRegionDetailFragment){
                logEventSimple(AnalyticsScreen.InformationCountryArea);
            }else if(parent instanceof AbroadAreaInfoFragment){
                logEventSimple(AnalyticsScreen.UseAbroadAreaInformation);
            }
        }
    }
}

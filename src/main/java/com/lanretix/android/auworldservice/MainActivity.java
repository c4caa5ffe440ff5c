/*
 * Shows the main screen: a drawer side menu whose entries open the menu activities or a URL, with
 * UnitCheckFragment as the content. On a fresh start onCreate prepares the outer database and link
 * info. On a first launch, meaning not one built by createIntent, it also records the start and
 * refreshes travel insurance data. Back presses and the onConfirmed/onCanceled callbacks go to the
 * UnitCheckFragment, which is looked up by its simple class name. The left drawer is toggled by
 * the toolbar back icon and closed by back.
 */
package com.lanretix.android.auworldservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsEvent;
import app.base.ActionListener;
import app.base.BaseActivity;
import app.travelinsurance.TravelInsuranceHelper;
import app.logging.Logger;
import app.menu.UnitCheckFragment;
import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

/**
 * メインアクティビティ
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ActionListener {

    /**
     * Intent extra key that the side menu sets to true when it opens MenuWorldDataDetailActivity.
     * That activity reads the same string literal.
     */
    public static String FROM_MENU_TOP = "from_menu_top";

    /**
     * インテントの生成
     *
     * @param context  コンテキスト
     * @return インテント
     */
    public static Intent createIntent(Context context) {
        // Builds the relaunch intent. FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity
        // by closing the activities above it, and key_extra_restart=true makes onCreate skip
        // recordStart and the travel insurance refresh.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_extra_restart", true);
        return intent;
    }

    /**
     * Both are set in initSideMenu during onCreate, so handleBack and the toolbar icon branch
     * depend on onCreate having run.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * サイドメニューの初期化
     */
    private void initSideMenu() {
        // リスナの定義
        findViewById(R.id.sidemenu_guide).setOnClickListener(this);
        findViewById(R.id.sidemenu_information).setOnClickListener(this);
        findViewById(R.id.sidemenu_settings).setOnClickListener(this);
        findViewById(R.id.sidemenu_contactx).setOnClickListener(this);
        findViewById(R.id.sidemenu_charge).setOnClickListener(this);
        findViewById(R.id.sidemenu_aboutapps).setOnClickListener(this);
        findViewById(R.id.sidemenu_check_charge).setOnClickListener(this);
        findViewById(R.id.sidemenu_travelinsurance).setOnClickListener(this);
        findViewById(R.id.sidemenu_corresponding_countries).setOnClickListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout = drawer;
        // The toggle ties the drawer to the open/close strings. Its overrides only log, and only
        // onDrawerSlide also calls super, so the toggle still follows the slide offset while the
        // other three callbacks just log.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.info("onDrawerClosed");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.info("onDrawerOpened");
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                Logger.info("onDrawerSlide : " + slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Logger.info("onDrawerStateChanged  new state : " + newState);
            }
        };

        drawer.addDrawerListener(drawerToggle);
        // A second listener runs next to the toggle and logs slides only at the ends of their
        // travel.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

            float lastSlideOffset = Float.MIN_VALUE;

            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.info("onDrawerClosed  drawerView : " + drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.info("onDrawerOpened  drawerView : " + drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An offset of 0 is fully closed and 1 is fully open. An offset in between, such
                // as 0.5 while dragging, is not logged.
                if (slideOffset == 0f || slideOffset == 1f) {
                    Logger.info("onDrawerSlide  slideOffset : " + slideOffset);
                }
                lastSlideOffset = slideOffset;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Logger.info("onDrawerStateChanged  newState : " + newState);
            }
        });
    }

    @Override
    public void onConfirmed() {
        // Passes the confirmation to UnitCheckFragment, found by its simple class name. The
        // fragment must be attached under that tag when this is called.
        FragmentManager manager = getSupportFragmentManager();
        UnitCheckFragment fragment = (UnitCheckFragment)manager.findFragmentByTag(UnitCheckFragment.class.getSimpleName());
        fragment.onConfirmed();
    }

    @Override
    public void onCanceled() {
        // Uses the same lookup as onConfirmed and passes on a cancel instead.
        FragmentManager manager = getSupportFragmentManager();
        UnitCheckFragment fragment = (UnitCheckFragment)manager.findFragmentByTag(UnitCheckFragment.class.getSimpleName());
        fragment.onCanceled();
    }

    @Override
    public void onClick(View v) {
        Logger.info("onClick");
        Intent intent;
        // Each side menu entry opens its screen with slide_right_in/slide_left_out, and the opened
        // menu activities play the reverse pair when they finish. Some entries send an analytics
        // event first.
        switch (v.getId()) {
            case R.id.sidemenu_guide:
                Logger.info("sidemenu_guide");
                startActivity(TutorialForOverSeaActivity.createIntent(this));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_information:
                Logger.info("sidemenu_information");
                startActivity(new Intent(this, MenuInformationActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_settings:
                Logger.info("sidemenu_settings");
                intent = new Intent(this, MenuSettingsActivity.class);
                intent.putExtra("first_start_apply", false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_contactx:
                Logger.info("sidemenu_contactx");
                trackEvent(AnalyticsEvent.MenuTop_Contact);
                startActivity(new Intent(this, MenuContactUsActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_charge:
                Logger.info("sidemenu_charge");
                trackEvent(AnalyticsEvent.MenuTop_ServiceCharge);
                // Opens a fixed URL through openUrl instead of starting an activity.
                openUrl("https://link.example/DDm");
                break;

            case R.id.sidemenu_aboutapps:
                Logger.info("sidemenu_aboutapps");
                intent = new Intent(MainActivity.this, MenuWorldDataDetailActivity.class);
                // MenuWorldDataDetailActivity treats this flag like from_menu: it picks the close
                // animation and passes from_menu=true to its fragment.
                intent.putExtra(FROM_MENU_TOP, true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_corresponding_countries:
                Logger.info("sidemenu_corresponding_countries");
                startActivity(new Intent(this, MenuCorrespondingCountriesListActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_check_charge:
                Logger.info("sidemenu_check_charge");
                trackEvent(AnalyticsEvent.MenuTop_ConfirmCharge);
                startActivity(CheckChargeActivity.createIntent(this));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case R.id.sidemenu_travelinsurance:
                trackEvent(AnalyticsEvent.MenuTop_TravelInsurance);
                Logger.info("sidemenu_travelinsurance");
                // Gets the URL from TravelInsuranceHelper, which onCreate refreshes on a first
                // launch, and logs it before opening.
                TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(this);
                String travelInsuranceUrl = helper.getUrl();
                Logger.info("travelInsuranceUrl:" + travelInsuranceUrl);
                openUrl(travelInsuranceUrl);
                break;

            // The toolbar back icon toggles the left drawer. If drawerLayout is still null, the
            // click is ignored.
            case R.id.iv_toolbar_back_icon:
                if (drawerLayout == null) {
                    return;
                }
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        registerBackCallback();

        initSideMenu();

        //  DBを初期化
        if (savedInstanceState == null) {
            // The database file and link info are prepared only on a fresh start, not when the
            // activity is recreated from saved state.
            AuWorldServiceOuterDBManagerHelper.prepareDBFile(this);
            LinkInfoUtil.initLinkInfo(this);

            // 再起動はない
            Intent intent = getIntent();
            // With no intent, this counts as a first start. Example: a launcher start has no
            // key_extra_restart, so getBooleanExtra returns false and isStart is true. A relaunch
            // through createIntent carries true, so isStart is false.
            boolean isStart = true;
            if (intent != null) {
                isStart = !intent.getBooleanExtra("key_extra_restart", false);
            }
            if (isStart) {
                ResetHelper resetHelper = new ResetHelper(this);
                resetHelper.recordStart();

                TravelInsuranceHelper helper = TravelInsuranceHelper.getInstance(this);
                helper.refresh();
            }

            // The content fragment is added once. After recreation the fragment manager restores
            // it.
            replaceFragment(R.id.container, new UnitCheckFragment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleBack() {
        // An open drawer takes the back press first. Otherwise the activity finishes unless the
        // fragment is missing-free and reports that it handled back; with no fragment found, it
        // finishes.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            UnitCheckFragment fragment = (UnitCheckFragment)manager.findFragmentByTag(UnitCheckFragment.class.getSimpleName());
            if ((fragment == null) || !fragment.isBackHandled()) {
                finish();
            }
        }
    }
}

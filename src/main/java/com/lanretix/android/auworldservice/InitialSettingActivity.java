/*
 * Runs the first-run setup pager only inside the home network area. onCreate reads an optional
 * starting page and then checks the area. Abroad or with no network, the check resets stored auid
 * and app data and finishes; at home it builds a three-page ViewPager2 whose page-change callback
 * keeps the dot indicators in step with the selected page. Back steps one page toward the first
 * and, from page 0, ends with RESULT_CANCELED, while the ValueCallback hooks let a network-error
 * dialog run the area check again or close the screen.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.dialog.ValueCallback;

import app.logging.Logger;

import app.menu.AuIdSettingFragment;
import app.menu.InitSettingExplainFragment;
import app.menu.InitialSettingPlanFragment;

import app.network.NetworkAreaDetector;
import app.network.NetworkAreaDetector.NetworkArea;

import app.reset.ResetHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public class InitialSettingActivity extends BaseActivity implements View.OnClickListener, ValueCallback {

    // -----------------------------------------------------
    // constants
    // -----------------------------------------------------
    private static final String EXTRA_KEY_PAGE = "extra_key_page";
    /**
     * Must match both the three indicator views bound in setupViewPager and the three cases in
     * PageAdapter.createFragment; pageIndicators is sized from it.
     */
    private static final int PAGE_COUNT = 3;
    private static final int CHECKED = R.drawable.ic_indicator_on;
    private static final int UNCHECKED = R.drawable.ic_indicator_off;

    // -----------------------------------------------------
    // members
    // -----------------------------------------------------
    private ViewPager2 viewPager;
    /**
     * Null until setupViewPager runs, as is viewPager; handleBack uses a null viewPager to tell
     * that no pager was built.
     */
    private ImageView[] pageIndicators;
    /**
     * Zero-based page applied after the adapter is set; stays 0 when the start intent carries no
     * page extra.
     */
    private int initialPage = 0;

    // -----------------------------------------------------
    // override methods
    // -----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initial_setting_dialog);

        registerBackCallback();

        // 遷移先のページ番号を取得
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_KEY_PAGE)) {
            initialPage = intent.getIntExtra(EXTRA_KEY_PAGE, initialPage);
        }

        // データ利用区分判定
        checkNetworkArea();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /*
     * タッチイベント
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Before the area check builds the pager there is nothing to page back through, so the screen
     * just closes.
     */
    @Override
    protected void handleBack() {
        if (viewPager == null) {
            this.finish();
            return;
        } else {
            goToPreviousPage();
        }
    }

    @Override // ValueCallback
    public boolean isAllowed(String tag, int value) {
        // Only the no-network error dialog retries the area check; the method returns true for
        // every tag and value.
        if ("dialog_tag_error_network_none".equals(tag)) {
            checkNetworkArea();
        }
        return true;
    }

    @Override // ValueCallback
    public void handleMessage(String tag) {
        finish();
    }

    /**
     * Steps one page back: from 2 to 1, from 1 to 0, and on 0 the screen closes with
     * RESULT_CANCELED; any other position is ignored.
     */
    private void goToPreviousPage() {
        final int pageSelectedCurrent = viewPager.getCurrentItem();
        Logger.info("pageSelectedCurrent " + pageSelectedCurrent);
        switch (pageSelectedCurrent) {
            case 0:
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case 1:
                setPage(0);
                break;
            case 2:
                setPage(1);
                break;
        }
    }

    /**
     * Any area value other than the three handled here throws IllegalStateException.
     */
    private void checkNetworkArea() {
        // データ利用区分判定
        final NetworkArea networkArea = NetworkAreaDetector.getNetworkArea();
        switch (networkArea) {
            case NETWORK_AREA_ABROAD:
            case NETWORK_AREA_NONE:
                // Abroad or with no network, stored auid data and app data are both reset and the
                // screen finishes without a pager.
                final ResetHelper helper = new ResetHelper(getApplicationContext());
                helper.resetAuidData(true);
                helper.resetAppData(true);
                this.finish();
                break;
            case NETWORK_AREA_JAPAN:
                setupViewPager();
                break;
            default:
                throw new IllegalStateException("state:" + networkArea);
        }
    }

    /**
     * page is the zero-based page to open; for example, 2 opens the third page.
     */
    public static Intent createIntent(Context context, int page) {
        final Intent intent = new Intent(context, InitialSettingActivity.class);
        intent.putExtra(EXTRA_KEY_PAGE, page);
        return intent;
    }

    /**
     * The pager container is made visible here, only after the area check has passed.
     */
    private void setupViewPager() {
        final View container = findViewById(R.id.pager_container);
        container.setVisibility(View.VISIBLE);
        pageIndicators = new ImageView[PAGE_COUNT];
        pageIndicators[0] = (ImageView) findViewById(R.id.page_icon_01);
        pageIndicators[1] = (ImageView) findViewById(R.id.page_icon_02);
        pageIndicators[2] = (ImageView) findViewById(R.id.page_icon_03);

        viewPager = (ViewPager2) findViewById(R.id.viewpager);
        final FragmentStateAdapter adapter = new PageAdapter(this);
        viewPager.setAdapter(adapter);
        // Registered before the initial setCurrentItem so that selection changes from then on
        // update the indicators.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.verbose("onPageSelected:" + position);
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(initialPage);
    }

    /**
     * Example: position 1 sets icon 0 off, icon 1 on and icon 2 off; a position outside 0..2 turns
     * every icon off.
     */
    private void updateIndicators(int position) {
        for (int i = 0; i < pageIndicators.length; i++) {
            @DrawableRes final int resourceId = i == position ? CHECKED : UNCHECKED;
            pageIndicators[i].setImageResource(resourceId);
        }
    }

    /**
     * Moves the pager to the zero-based position; when the page changes, onPageSelected refreshes
     * the indicators.
     */
    public void setPage(int position) {
        Logger.verbose("change fragment position:" + position);
        viewPager.setCurrentItem(position);
    }

    /**
     * Page order is 0 InitialSettingPlanFragment, 1 InitSettingExplainFragment, 2
     * AuIdSettingFragment, so createIntent(context, 2) opens AuIdSettingFragment; the cases must
     * stay in step with PAGE_COUNT.
     */
    private class PageAdapter extends FragmentStateAdapter {

        public PageAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            final Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new InitialSettingPlanFragment();
                    break;

                case 1:
                    fragment = new InitSettingExplainFragment();
                    break;

                case 2:
                    fragment = new AuIdSettingFragment();
                    break;

                default:
                    fragment = null;
            }

            return fragment;
        }

        @Override
        public int getItemCount() {
            return PAGE_COUNT;
        }
    }
}

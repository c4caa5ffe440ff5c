/*
 * Runs a country search screen that hosts CountrySearchFragment in one of two modes. createIntent
 * packs the mode and an optional title, and onCreate reads them back into the fields before it
 * builds the fragment. The fragment reports picks through onItemSelected. In Select mode a pick
 * goes back to the caller as an activity result with the country region id. In PriceSearch mode
 * this activity takes no action on a pick.
 */
package com.lanretix.android.auworldservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;
import app.menu.CountrySearchFragment;

public class MenuSearchActivity extends BaseActivity implements CountrySearchFragment.SelectionListener {

    /**
     * PriceSearch is the default when no mode extra is sent. Select makes any pick end the screen
     * with a result.
     */
    public enum SearchMode {
        PriceSearch,
        Select,
    }

    /**
     * インテントの生成
     *
     * @param context  コンテキスト
     * @return インテント
     */
    public static Intent createIntent(Context context, SearchMode searchMode, String filter) {
        // The enum is stored as a Serializable extra. A null filter leaves key_extra_title out, so
        // title stays null.
        Intent intent = new Intent(context, MenuSearchActivity.class);
        intent.putExtra("key_extra_mode", searchMode);
        if (filter != null) {
            intent.putExtra("key_extra_title", filter);
        }
        return intent;
    }

    /**
     * These defaults stay in place when the starting intent lacks the matching extras.
     */
    private SearchMode mode = SearchMode.PriceSearch;
    private String title = null;

    /**
     * 選択した国エリアを通知
     *
     * @param resultCode 結果コード
     * @param countryRegionId カントリーリージョンID
     */
    public void returnResult(int resultCode, long countryRegionId) {
        // The id goes under key_extra_countryregion_id. setResult must come before finish so the
        // caller receives the result.
        Intent data = new Intent();
        data.putExtra("key_extra_countryregion_id", countryRegionId);

        setResult(resultCode, data);
        finish();
    }

    /**
     * 選択された国エリアのIDを受け取る
     *
     * @param countryId 国地域ID
     */
    @Override
    public boolean onItemSelected(boolean isOutbounding, int selIndex, long countryId) {
        // Example: in Select mode, picking a country with id 42 sends RESULT_OK with 42 and closes
        // the screen. In PriceSearch mode the pick does nothing here.
        switch (mode) {
            case PriceSearch:
                break;
            case Select:
                returnResult(RESULT_OK, countryId);
                break;
        }

        // Returns false in both modes.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_search);
        registerBackCallback();

        // インテント引数の取得
        Intent intent = getIntent();
        if (intent != null) {
            // The hasExtra checks keep the field defaults when an extra is missing.
            if (intent.hasExtra("key_extra_mode")) {
                mode = (SearchMode) intent.getSerializableExtra("key_extra_mode");
            }
            if (intent.hasExtra("key_extra_title")) {
                title = intent.getStringExtra("key_extra_title");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        if (savedInstanceState == null) {
            // Added only on a fresh start. The fragment gets the mode and title read above
            // together with the fixed null, -1 and false arguments.
            replaceFragment(R.id.container, CountrySearchFragment.newInstance(this.mode, null, this.title, -1, false));
        }
    }

    @Override
    public void handleBack() {
        FragmentManager manager = getSupportFragmentManager();
        // The fragment, found by its simple class name, gets the first chance at back. If there is
        // no such fragment or it declines, the screen finishes with the slide-back animation.
        CountrySearchFragment fragment = (CountrySearchFragment)manager.findFragmentByTag(CountrySearchFragment.class.getSimpleName());
        if ((fragment == null) || !fragment.isBackHandled()) {
            finish();
        }
    }

}

/*
 * Hosts CountryListFragment in the fragment container and closes with the anim_close pair. The
 * fragment is added only on a fresh start.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;

import app.base.BaseActivity;
import app.menu.CountryListFragment;

public class MenuCorrespondingCountriesDetailActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so this pair replaces the default exit animation.
        overridePendingTransition(R.anim.anim_close_start, R.anim.anim_close_end);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        if (savedInstanceState == null) {
            replaceFragment(R.id.container, new CountryListFragment());
        }
    }
}

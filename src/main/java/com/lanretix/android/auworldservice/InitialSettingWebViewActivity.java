/*
 * Hosts DcoRecheckFragment in the container of the activity_magie_wm_info layout, and adds it only
 * when the activity starts fresh.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;

import app.base.BaseActivity;
import app.menu.DcoRecheckFragment;

public class InitialSettingWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magie_wm_info);

        // A restored instance gets its fragment back from saved state, so replacing it here would
        // throw away that fragment's state.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, new DcoRecheckFragment());
        }
    }

}

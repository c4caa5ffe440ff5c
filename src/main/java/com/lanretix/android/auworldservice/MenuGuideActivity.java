/*
 * Hosts WorldDataMenuFragment in the fragment container and closes with the slide-back animation.
 * The fragment is added only on a fresh start.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;

import app.base.BaseActivity;
import app.menu.WorldDataMenuFragment;

public class MenuGuideActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so this pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        if (savedInstanceState == null) {
            replaceFragment(R.id.container, new WorldDataMenuFragment());
        }
    }

}

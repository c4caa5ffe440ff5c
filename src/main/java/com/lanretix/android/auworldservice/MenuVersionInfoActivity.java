/*
 * Hosts VersionInfoFragment and offers a shared listener that closes the screen. The exit
 * animation depends on the from_menu extra.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;
import app.menu.VersionInfoFragment;

public class MenuVersionInfoActivity extends BaseActivity {
    /**
     * A single instance is created with the activity, so every view given this listener closes
     * this same activity.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Gives code that holds this activity a ready-made listener for a close button.
     */
    public View.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    @Override
    public void finish() {
        super.finish();

        // With from_menu=true the screen exits with the anim_close pair. Otherwise it uses the
        // slide-back pair.
        boolean isFromMenu = getIntent().getBooleanExtra("from_menu", false);
        if (isFromMenu) {
            overridePendingTransition(R.anim.anim_close_start,  R.anim.anim_close_end);
        }
        else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        if (savedInstanceState == null) {
            // Adds the fragment with its simple class name as the tag, so findFragmentByTag with
            // that name finds it. This happens only on a fresh start.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new VersionInfoFragment(), VersionInfoFragment.class.getSimpleName()).commit();
        }
    }

}

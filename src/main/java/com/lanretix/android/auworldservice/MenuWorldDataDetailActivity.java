package com.lanretix.android.auworldservice;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.menu.ServiceTermsFragment;

public class MenuWorldDataDetailActivity extends BaseActivity {
    /**
     * Reads from_menu only; the from_menu_top extra set by MainActivity does not change the
     * animation.
     */
    @Override
    public void finish() {
        super.finish();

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

        // The bundle gets from_menu only when it is true; otherwise it stays empty.
        Bundle arguments = new Bundle();
        if (getIntent().getBooleanExtra("from_menu", false)) {
            arguments.putBoolean("from_menu", true);
        }

        if (savedInstanceState == null) {
            Fragment fragment = new ServiceTermsFragment();
            fragment.setArguments(arguments);

            replaceFragment(R.id.container, fragment);
        }
    }
}

/*
 * Hosts ServiceTermsFragment. isFromMenu merges two launch flags into one, and that result both
 * picks the exit animation and is passed to the fragment as from_menu.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.menu.ServiceTermsFragment;

public class MenuWorldDataDetailActivity extends BaseActivity {
    /**
     * Opened from a menu: from_menu (WorldDataMenuFragment) or from_menu_top
     * (MainActivity.FROM_MENU_TOP, the side menu).
     */
    private boolean isFromMenu() {
        return getIntent().getBooleanExtra("from_menu", false) || getIntent().getBooleanExtra("from_menu_top", false);
    }

    @Override
    public void finish() {
        super.finish();

        // Either flag selects the anim_close pair. With neither flag, the slide-back pair plays.
        boolean isFromMenu = isFromMenu();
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

        // Example: when the MainActivity side menu opens this screen with from_menu_top=true, the
        // fragment still receives from_menu=true, so it cannot tell the two sources apart.
        Bundle arguments = new Bundle();
        if (isFromMenu()) {
            arguments.putBoolean("from_menu", true);
        }

        // Only a fresh start attaches the fragment. On recreation the restored fragment keeps its
        // original arguments.
        if (savedInstanceState == null) {
            Fragment fragment = new ServiceTermsFragment();
            fragment.setArguments(arguments);

            replaceFragment(R.id.container, fragment);
        }
    }
}

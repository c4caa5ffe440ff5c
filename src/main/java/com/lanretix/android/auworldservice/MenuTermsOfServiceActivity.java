/*
 * Hosts TermsWebFragment under a toolbar with a back button. The screen closes when that button is
 * tapped or when the fragment reports disagreement, and either way it uses the anim_close pair.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.menu.TermsWebFragment;

import com.lanretix.android.auworldservice.application.AuWorldService;

public class MenuTermsOfServiceActivity extends BaseActivity implements TermsWebFragment.AgreeListener {

    @Override
    public void onAgree(boolean isAgree) {
        // Agreement keeps the screen open. Only false closes it.
        if (!isAgree) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_close_start, R.anim.anim_close_end);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Fills the header with the title string, a back drawable from AuWorldService and a
        // listener that finishes. The null arguments pass nothing for the remaining slots.
        bindHeaderViews(setupToolbar(toolbar)
            , getString(R.string.title_terms_of_service_activity)
            , null
            , AuWorldService.getAppDrawable(R.drawable.button_back)
            , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
            , null
            , null);

        if (savedInstanceState == null) {
            // Attached only on a fresh start. After recreation the restored fragment keeps its
            // state.
            replaceFragment(R.id.container, TermsWebFragment.newInstance(false));
        }
    }
}

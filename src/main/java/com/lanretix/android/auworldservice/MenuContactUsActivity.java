/*
 * Hosts ContactFragment. On finish it plays slide_left_in/slide_right_out, the reverse of the
 * slide MainActivity uses to open it.
 */
package com.lanretix.android.auworldservice;

import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;
import app.menu.ContactFragment;

public class MenuContactUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish() so the exit uses this pair instead of the
        // default one.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Attached only on a fresh start. On recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, new ContactFragment());
        }
    }

    @Override
    public void onClick(View v) {
    }

}

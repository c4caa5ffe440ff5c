/*
 * Hosts a usage guide fragment in a container and sends back presses to it first. handleBack asks
 * dispatchBack whether something inside consumed the press, and finishes the activity only when
 * nothing did. finish plays the shared open/close transition.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.UsageGuideFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TutorialForOverSeaActivity extends BaseActivity  {
    
    public TutorialForOverSeaActivity() {
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TutorialForOverSeaActivity.class);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.common_activity_open, R.anim.common_activity_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_auto_mail_for_oversea);
        this.registerBackCallback();
        // A new fragment is made on each creation, and replaceFragment swaps out whatever the
        // container held.
        UsageGuideFragment fragment = UsageGuideFragment.newInstance();
        this.replaceFragment(R.id.id_container, fragment);
    }

    @Override
    public void handleBack() {
        // true means the press was already consumed inside, so the activity stays open.
        if(this.dispatchBack()) {
            return;
        } else {
            this.finish();
        }
    }


}

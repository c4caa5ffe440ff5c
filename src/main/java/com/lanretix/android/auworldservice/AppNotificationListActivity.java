/*
 * Hosts the notification list fragment and chooses the exit animation from the "from_menu" extra
 * given at creation. getBackClickListener returns a listener that just finishes. Every finish path
 * goes through the overridden finish(), so the exit slide direction is consistent.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import app.menu.NotificationListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AppNotificationListActivity extends BaseActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses finish(), so the direction-dependent exit animation also applies here.
            finish();
        }
    };

    public static Intent createIntent(Context context, boolean animFromMenu) {
        Intent intent = new Intent(context, AppNotificationListActivity.class);
        intent.putExtra("from_menu", animFromMenu);
        return intent;
    }

    public View.OnClickListener getBackClickListener() {
        return backClickListener;
    }


    @Override
    public void finish() {
        super.finish();
        // Defaults to false, so an intent without the extra uses the left-slide pair.
        boolean animFromMenu = getIntent().getBooleanExtra("from_menu", false);
        if (animFromMenu) {
            // Must come right after super.finish() to replace the exit transition.
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        } else {
            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_notification_list_activity);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            NotificationListFragment fragment = new NotificationListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, NotificationListFragment.class.getSimpleName())
                    .commit();
        }
    }
}

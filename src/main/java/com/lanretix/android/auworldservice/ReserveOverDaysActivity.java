/*
 * Shows a static screen whose header has a title from a string resource and a back icon that
 * finishes the activity. finish applies the shared open/close transition pair instead of the
 * default animation.
 */
package com.lanretix.android.auworldservice;

import app.base.BaseActivity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.auworldservice.application.AuWorldService;

public class ReserveOverDaysActivity extends BaseActivity {

    public ReserveOverDaysActivity() {
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the exit uses this animation pair.
        this.overridePendingTransition(R.anim.common_activity_open, R.anim.common_activity_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reserveoverdays);
        // The layout must be set before this lookup, or the toolbar id would not resolve.
        View toolbar = setupToolbar((Toolbar)this.findViewById(R.id.id_toolbar));
        this.bindHeaderViews(toolbar, this.getString(R.string.reserveoverdays_msg1_2),
                null, AuWorldService.getAppDrawable(R.drawable.common_ic_header_back), new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }, null, null);
    }
}

/*
 * Shows two notification switches under a header row. Tapping the header or its icon logs both
 * switch states and closes the screen with the anim_back pair. Unlike the other screens here, it
 * extends Activity directly instead of BaseActivity, and it keeps no state beyond the view
 * references found in onCreate.
 */
package com.lanretix.android.auworldservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.logging.Logger;

public class MenuNotifySettingActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private ImageView iconView;
    private RelativeLayout container;
    private Switch notifySwitch;
    private Switch mailSwitch;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_back_start, R.anim.anim_back_end);
    }

    @Override
    public void onClick(View v) {
        // Both click targets share this handler, which needs the switches found in onCreate.
        boolean isNotify = notifySwitch.isChecked();
        boolean isMail = mailSwitch.isChecked();
        // Logs the two booleans joined with no separator. For example, notify on and mail off
        // gives "truefalse".
        Logger.info(""+ isNotify + isMail);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifysetting);

        titleView = (TextView)findViewById(R.id.menu_item_title);
        titleView.setText(getString(R.string.notify_setting));

        iconView = (ImageView)findViewById(R.id.menu_item_icon);
        iconView.setImageResource(R.drawable.button_back_arrow);


        container = (RelativeLayout)findViewById(R.id.menu_item_container);
        // The container and the icon both go to onClick, so tapping either one closes the screen.
        container.setOnClickListener(this);

        ((ImageView)findViewById(R.id.menu_item_icon)).setOnClickListener(this);

        notifySwitch = (Switch)findViewById(R.id.switch_notify);
        mailSwitch = (Switch)findViewById(R.id.switch_mail);
    }
}

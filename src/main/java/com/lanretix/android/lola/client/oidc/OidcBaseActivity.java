/*
 * Base of the OIDC activities. finishTask calls finishAndRemoveTask, so the activity's whole task
 * is closed and removed from recents.
 */
package com.lanretix.android.lola.client.oidc;

import androidx.appcompat.app.AppCompatActivity;

import support.TraceLog;

public abstract class OidcBaseActivity extends AppCompatActivity {
    protected void finishTask() {
        TraceLog.enter("");
        TraceLog.info("execute Activity#finish()");
        finishAndRemoveTask();
        TraceLog.exit("");
    }
}

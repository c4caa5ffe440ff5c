/*
 * Forwards the URI of its launching intent to OidcCustomTabsActivity, which is started from the
 * activity held in OidcManager's OidcParam. The forwarding follows the same steps as
 * AppLinksReceiveActivity. The activity always finishes its own task afterwards, and skips the
 * forwarding when no OidcParam or activity is available.
 */
package com.lanretix.android.lola.client.oidc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import support.TraceLog;

public class CustomURLSchemeReceiveActivity extends OidcBaseActivity {
    private void forwardToCustomTabs(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        // The flags route the URI into a running OidcCustomTabsActivity's onNewIntent. The extra
        // stops a freshly created instance from opening a tab.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.lanretix.android.lola.oidcCustomTabsFinish", true);
        intent.setClassName(getPackageName(), OidcCustomTabsActivity.class.getName());
        try {
            OidcManager.getInstance().getOidcParam().activity.startActivity(intent);
        } catch (NullPointerException e) {
            TraceLog.warning("activity is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.enter("");
        TraceLog.event("CCA OIDC_AUTHZ_AU_RES CustomTabs");
        OidcParam oidcParam = OidcManager.getInstance().getOidcParam();
        if (oidcParam == null || oidcParam.activity == null) {
            finishTask();
            TraceLog.exit("");
            return;
        }
        forwardToCustomTabs(getIntent().getData());
        finishTask();
        TraceLog.exit("");
    }
}

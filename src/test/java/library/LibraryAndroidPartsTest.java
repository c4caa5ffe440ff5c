/*
 * Checks two Android pieces under Robolectric. The first is the install-referrer AIDL interface,
 * whose request and reply Bundles pass through the Stub's proxy. The second is
 * LayoutDialogFragment, which shows a layout with a progress bar and stays open on back.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import R.IGetInstallReferrerService;
import app.dialog.LayoutDialogFragment;
import com.lanretix.android.auworldservice.R;
import store.InstallReferrerService;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidPartsTest {

    @Test
    public void referrerCallRoundTripsABundleThroughTheBinder() throws Exception {
        InstallReferrerService service = new InstallReferrerService("com.example.app", "utm_source=store");
        // The assertion below expects a Proxy, so the call is marshalled through the binder rather
        // than made on the service object directly.
        IGetInstallReferrerService client = IGetInstallReferrerService.Stub.asInterface(service);
        Bundle request = new Bundle();
        request.putString("package_name", "com.example.app");

        Bundle details = client.getInstallReferrer(request);

        assertTrue(client instanceof IGetInstallReferrerService.Stub.Proxy);
        assertEquals("utm_source=store", details.getString("install_referrer"));
    }

    @Test
    public void layoutDialogShowsItsLayoutAndStaysOnBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutDialogFragment fragment = new LayoutDialogFragment();

        fragment.show(activity.getSupportFragmentManager(), "layout");
        // Running the main looper lets the show transaction complete, so getDialog returns the
        // created dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = fragment.getDialog();
        // A back press would normally dismiss a cancelable dialog; the check below expects this
        // one to remain showing.
        dialog.onBackPressed();

        assertTrue(dialog.isShowing());
        assertNotNull((ProgressBar) dialog.findViewById(R.id.layout_dialog_progress));
    }
}

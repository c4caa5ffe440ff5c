package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the device that hosts the app (a test-side host under Robolectric, not app code):
 * it sets the network operator the phone reports, starts Activities as the system would when the
 * app asks for them, finishes them, and hands each result back to the Activity that asked for it.
 * Background work of the app runs on real threads, so every step waits until the app is quiet.
 */
public final class AppHost {

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intent each Activity on the stack was started with, and the Activity that asked for it. */
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Activity> callers = new ArrayList<>();
    private final List<PendingResult> pendingResults = new ArrayList<>();

    /** The phone's network operator (MCC+MNC, e.g. "44050"); null or "" for no network. */
    public AppHost setNetworkOperator(String mccMnc) {
        TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator(mccMnc == null ? "" : mccMnc);
        return this;
    }

    /** Starts the Activity as the launcher would, then follows what the app does. */
    public Activity launch(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(application, activityClass);
        push(intent, null);
        return settle();
    }

    /** The Activity on top, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app until it is quiet: the main looper idle, no Activity waiting to start or to
     * finish, and background work given time to post its results.
     */
    public Activity settle() {
        int quietRounds = 0;
        for (int round = 0; round < 400 && quietRounds < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step()) {
                quietRounds = 0;
            } else {
                quietRounds++;
                sleep(30);
            }
        }
        return top();
    }

    private boolean step() {
        Activity top = top();
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent != null) {
            // A start for a result is also logged with its request code.
            ShadowActivity.IntentForResult forResult = top == null ? null
                    : shadowOf(top).peekNextStartedActivityForResult();
            boolean wantsResult = forResult != null && forResult.intent == intent;
            if (wantsResult) {
                shadowOf(top).getNextStartedActivityForResult();
            }
            push(intent, wantsResult && forResult.requestCode >= 0 ? top : null);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                finish(i);
                return true;
            }
        }
        return false;
    }

    /** caller: the Activity that asked for a result, or null for a plain start. */
    private void push(Intent intent, Activity caller) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NullPointerException e) {
            return; // an intent for another app (a browser, the dialer): nothing of this app starts
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        startIntents.add(intent);
        callers.add(caller);
        controller.setup();
    }

    /**
     * A finished Activity's result waits until the Activity that asked for it is on top again,
     * and reaches it just before it resumes, as on a device.
     */
    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Intent startIntent = startIntents.remove(index);
        Activity caller = callers.remove(index);
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (caller != null && indexOf(caller) >= 0) {
            pendingResults.add(new PendingResult(caller, startIntent, shadow.getResultCode(), shadow.getResultIntent()));
        }
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            for (PendingResult result : new ArrayList<>(pendingResults)) {
                if (result.caller == below.get()) {
                    pendingResults.remove(result);
                    shadowOf(result.caller).receiveResult(result.request, result.code, result.data);
                }
            }
            below.restart().resume();
        }
    }

    private int indexOf(Activity activity) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    private static final class PendingResult {
        final Activity caller;
        final Intent request;
        final int code;
        final Intent data;

        PendingResult(Activity caller, Intent request, int code, Intent data) {
            this.caller = caller;
            this.request = request;
            this.code = code;
            this.data = data;
        }
    }

    /** The texts of the visible views of the top Activity, in layout order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            collect(top.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package app.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.lanretix.android.auworldservice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.logging.Logger;
import stubs.analytics.AnalyticsService;

/**
 * Base of the app's activities: fragments under the tag of their simple class name, the header
 * of a screen, back handling through {@link #handleBack()}, links opened outside the app, and
 * analytics.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A bare phone number such as "+1-555-0100": digits, optionally led by "+", with dashes,
     * spaces or brackets between them.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9][0-9\\-() ]*$");

    private static final int[] HEADER_VIEW_IDS = {
            R.id.tv_toolbar_title, R.id.tv_toolbar_subtitle, R.id.iv_toolbar_back_icon, R.id.iv_toolbar_right_icon
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Work that came while the activity was not resumed; it runs when it is resumed again. */
    private final List<Runnable> pendingWork = new ArrayList<>();

    @Override
    protected void onPostResume() {
        super.onPostResume();
        List<Runnable> work = new ArrayList<>(pendingWork);
        pendingWork.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }

    /**
     * Runs the work on the main thread once the activity is resumed, so dialogs and fragment
     * transactions in it do not run after the state is saved.
     */
    protected void postToHandler(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    runnable.run();
                } else {
                    pendingWork.add(runnable);
                }
            }
        });
    }

    /**
     * Routes the back key (and onBackPressed) to {@link #handleBack()} for as long as the activity
     * lives. Without this call back keeps the platform's behaviour.
     */
    protected void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    /**
     * Back after {@link #registerBackCallback()}: the fragments and the back stack get it first,
     * otherwise the activity finishes.
     */
    protected void handleBack() {
        if (!dispatchBack()) {
            finish();
        }
    }

    /**
     * Offers back to the shown BaseFragments, then pops one back stack entry. Returns true when
     * one of them consumed it.
     */
    protected boolean dispatchBack() {
        return BaseFragment.offerBack(getSupportFragmentManager());
    }

    /**
     * Replaces the content of the container with the fragment, tagged with its simple class name.
     */
    protected void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Makes the toolbar the screen's header: the window's own action bar is hidden, and a toolbar
     * that holds no views of its own gets the common header (title, subtitle, left and right icon).
     * Returns the toolbar, the view to look the header views up in.
     */
    protected View setupToolbar(Toolbar toolbar) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (toolbar == null) {
            return null;
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        if (toolbar.getChildCount() == 0) {
            getLayoutInflater().inflate(R.layout.view_header, toolbar, true);
        }
        return toolbar;
    }

    /**
     * Fills the header found in the view, or, when the view holds none, in the nearest view above
     * it. A null text hides its view; a null icon hides its button.
     */
    protected void bindHeaderViews(View view, String title, String subtitle,
                                   Drawable leftIcon, View.OnClickListener leftListener,
                                   Drawable rightIcon, View.OnClickListener rightListener) {
        bindHeader(view, title, subtitle, leftIcon, leftListener, rightIcon, rightListener);
    }

    static void bindHeader(View view, String title, String subtitle,
                           Drawable leftIcon, View.OnClickListener leftListener,
                           Drawable rightIcon, View.OnClickListener rightListener) {
        View header = findHeader(view);
        if (header == null) {
            return;
        }
        bindText((TextView) header.findViewById(R.id.tv_toolbar_title), title);
        bindText((TextView) header.findViewById(R.id.tv_toolbar_subtitle), subtitle);
        bindIcon((ImageView) header.findViewById(R.id.iv_toolbar_back_icon), leftIcon, leftListener);
        bindIcon((ImageView) header.findViewById(R.id.iv_toolbar_right_icon), rightIcon, rightListener);
    }

    private static View findHeader(View view) {
        for (View current = view; current != null; ) {
            for (int id : HEADER_VIEW_IDS) {
                if (current.findViewById(id) != null) {
                    return current;
                }
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    private static void bindText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
        }
    }

    private static void bindIcon(ImageView imageView, Drawable icon, View.OnClickListener listener) {
        if (imageView != null) {
            imageView.setImageDrawable(icon);
            imageView.setOnClickListener(icon != null ? listener : null);
            imageView.setVisibility(icon != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Copies this activity's intent extras into the intent of the next screen.
     */
    protected void copyIntentExtras(Intent intent) {
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    /**
     * Opens the link outside the app; a phone number is handed to the dialer.
     */
    protected void openUrl(String url) {
        startUrl(this, url);
    }

    static void startUrl(Context context, String url) {
        Logger.info("openUrl:" + url);
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (PHONE_NUMBER.matcher(url).matches()) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warningWithThrowable("no activity for " + url, e);
        }
    }

    /**
     * Opens this app's page in the app store, or the store's web page when no store app is there.
     */
    protected void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Logger.infoWithException("no store app", e);
            openUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
        }
    }

    public void trackEvent(AnalyticsEvent event) {
        AnalyticsService.logEvent(event.name());
    }

    /**
     * Reports the screen as shown by this activity.
     */
    public void sendEvent(AnalyticsScreen screen) {
        sendEventWithParams(screen, getClass().getSimpleName(), null);
    }

    public void sendEventWithParams(AnalyticsScreen screen, String screenClass, Map<String, String> params) {
        AnalyticsService.logScreen(screen.name(), screenClass, params);
    }
}

package app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.auworldservice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.logging.Logger;

/**
 * Base of the app's fragments. Fragments are added under the tag of their simple class name.
 * Work posted through {@link #postToHandler(Runnable)} runs while the fragment is resumed.
 */
public class BaseFragment extends Fragment {

    private static final String TAG_PROGRESS_DIALOG = "tag_progress_dialog";

    /**
     * Bound to the main looper. Pending work, posted or delayed, is dropped in onDestroyView.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /** Work that came while the fragment was not resumed; it runs in the next onResume. */
    private final List<Runnable> pendingWork = new ArrayList<>();

    private View loadingView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifyViewReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<Runnable> work = new ArrayList<>(pendingWork);
        pendingWork.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        pendingWork.clear();
    }

    /**
     * Runs the work on the main thread once the fragment is resumed, so dialogs and fragment
     * transactions in it do not run after the state is saved.
     */
    protected void postToHandler(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    runnable.run();
                } else {
                    pendingWork.add(runnable);
                }
            }
        });
    }

    /**
     * Hands the fragment's view to {@link #onViewReady(View)}; nothing happens before the view
     * exists.
     */
    protected void notifyViewReady() {
        View view = getView();
        if (view != null) {
            onViewReady(view);
        }
    }

    /**
     * Called when the view is created and on {@link #notifyViewReady()}, to bind the header.
     */
    protected void onViewReady(View view) {
    }

    /**
     * Back as offered by the activity or a parent fragment. Returns true when consumed.
     */
    public boolean isBackHandled() {
        return false;
    }

    /**
     * Offers back to the shown child BaseFragments, then pops one child back stack entry.
     */
    protected boolean handleChildBack() {
        return offerBack(getChildFragmentManager());
    }

    /**
     * Offers back to the manager's shown BaseFragments, then pops one of its back stack entries.
     * Returns true when one of them consumed it.
     */
    static boolean offerBack(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()
                    && ((BaseFragment) fragment).isBackHandled()) {
                return true;
            }
        }
        return popBackStackIfAny(manager);
    }

    /**
     * Pops one entry when the back stack has any; returns whether it did.
     */
    protected static boolean popBackStackIfAny(FragmentManager manager) {
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    protected View setupToolbar(Toolbar toolbar) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).setupToolbar(toolbar);
        }
        return toolbar;
    }

    /**
     * @see BaseActivity#bindHeaderViews(View, String, String, Drawable, View.OnClickListener, Drawable, View.OnClickListener)
     */
    protected void bindHeaderViews(View view, String title, String subtitle,
                                   Drawable leftIcon, View.OnClickListener leftListener,
                                   Drawable rightIcon, View.OnClickListener rightListener) {
        BaseActivity.bindHeader(view, title, subtitle, leftIcon, leftListener, rightIcon, rightListener);
    }

    /**
     * Copies the host activity's intent extras into the intent of the next screen.
     */
    protected void copyActivityExtras(Intent intent) {
        Activity activity = getActivity();
        Bundle extras = activity != null && activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    protected void replaceFragmentWithTransition(FragmentManager manager, int containerId, Fragment fragment, int transition) {
        manager.beginTransaction()
                .setTransition(transition)
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    protected void replaceFragmentAndAddToBackStack(FragmentManager manager, int containerId, Fragment fragment, String backStackName, int transition) {
        manager.beginTransaction()
                .setTransition(transition)
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(backStackName)
                .commit();
    }

    /**
     * Replaces with the four animations (enter, exit, pop enter, pop exit) and adds to the back
     * stack.
     */
    protected void replaceFragmentWithAnimation(FragmentManager manager, int containerId, Fragment fragment, String backStackName,
                                                int enter, int exit, int popEnter, int popExit) {
        manager.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(backStackName)
                .commit();
    }

    protected void addFragmentWithTransition(FragmentManager manager, int containerId, Fragment fragment, int transition) {
        manager.beginTransaction()
                .setTransition(transition)
                .add(containerId, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    protected void removeFragment(FragmentManager manager, Fragment fragment, int transition) {
        manager.beginTransaction()
                .setTransition(transition)
                .remove(fragment)
                .commit();
    }

    protected void removeAllFragments(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commit();
    }

    /**
     * Opens the link outside the app; a phone number is handed to the dialer.
     */
    protected void openUrl(String url) {
        BaseActivity.startUrl(getActivity(), url);
    }

    protected void logEvent(AnalyticsEvent event) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).trackEvent(event);
        }
    }

    protected void logEventSimple(AnalyticsScreen screen) {
        logEventWithParams(screen, null);
    }

    /**
     * Reports the screen as shown by this fragment's class; nothing is sent while detached.
     */
    protected void logEventWithParams(AnalyticsScreen screen, Map<String, String> params) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).sendEventWithParams(screen, getClass().getSimpleName(), params);
        }
    }

    /**
     * Shows a modal progress dialog that the user cannot cancel.
     */
    protected void showProgressDialog() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(TAG_PROGRESS_DIALOG) == null) {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.setCancelable(false);
            dialog.show(manager, TAG_PROGRESS_DIALOG);
        }
    }

    protected void dismissProgressDialog() {
        dismissProgress(false);
    }

    /**
     * allowStateLoss dismisses also after the state is saved, as in onDestroy.
     */
    protected void dismissProgress(boolean allowStateLoss) {
        if (!isAdded()) {
            return;
        }
        Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
        if (dialog instanceof DialogFragment) {
            if (allowStateLoss) {
                ((DialogFragment) dialog).dismissAllowingStateLoss();
            } else {
                ((DialogFragment) dialog).dismiss();
            }
        }
    }

    /**
     * Lays a spinning loading view over the fragment (over the screen when the fragment's view is
     * no FrameLayout). Touches pass through it.
     */
    protected void startLoadingAnimation() {
        if (loadingView != null) {
            return;
        }
        ViewGroup parent = null;
        if (getView() instanceof FrameLayout) {
            parent = (ViewGroup) getView();
        } else if (getActivity() != null) {
            parent = getActivity().findViewById(android.R.id.content);
        }
        if (parent == null) {
            return;
        }
        loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading, parent, false);
        parent.addView(loadingView);
    }

    protected void stopLoadingAnimation() {
        if (loadingView == null) {
            return;
        }
        if (loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
    }

    /**
     * The nearest parent fragment, else the activity, that is of the type; else the default.
     */
    protected <T> T findHost(Class<T> type, T defaultHost) {
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        Activity activity = getActivity();
        if (type.isInstance(activity)) {
            return type.cast(activity);
        }
        return defaultHost;
    }

    /**
     * The operator of the screen flow, the nearest host that is an {@link ActionListener}
     * (UnitCheckFragment or MainActivity).
     */
    protected OperatorListener findOperatorListener() {
        return new OperatorListener(findHost(ActionListener.class, new ActionListener() {
            @Override
            public void onConfirmed() {
                Logger.verbose("operator is not exist");
            }

            @Override
            public void onCanceled() {
                Logger.verbose("operator is not exist");
            }
        }));
    }

    /**
     * The fragment that starts activities for a result meant for this one.
     */
    protected Fragment getActivityResultHost() {
        return this;
    }

    /**
     * The operator's two answers and the two moves of the reservation flow built on them:
     * {@link #showOperatorTop()} opens the reservation change/cancel screen (the host's cancel
     * answer), {@link #close()} leaves it for the normal screen (the host's confirm answer).
     */
    public static final class OperatorListener implements ActionListener {

        private final ActionListener host;

        OperatorListener(ActionListener host) {
            this.host = host;
        }

        @Override
        public void onConfirmed() {
            host.onConfirmed();
        }

        @Override
        public void onCanceled() {
            host.onCanceled();
        }

        public void close() {
            host.onConfirmed();
        }

        public void showOperatorTop() {
            host.onCanceled();
        }
    }

    /**
     * The progress dialog: a spinner the user cannot cancel.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(requireContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_base_progress);
            return dialog;
        }
    }
}

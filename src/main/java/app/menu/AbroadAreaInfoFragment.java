/*
 * Shows a country or region screen for a user abroad, with a local clock beside Tokyo time and a
 * body that is either the start-use column, held by a CaptivePortalFragment in a child container,
 * or the safety-information column. Each column switch, reload or resume is queued as a
 * pendingAction with a target newColumn. checkUnitState then reads the current network area and
 * does one of four things: it runs doPendingAction, replaces this fragment with a fresh instance
 * for a new operator, notifies the operator listener when in Japan, or shows the unit-state error
 * dialog, whose retry and cancel clear the queue. doPendingAction resets both queued fields, so a
 * request must set newColumn before calling checkUnitState or the request is dropped. The
 * time-tick receiver is registered in onResume and unregistered in onPause, and the queued action
 * survives recreation through its enum ordinal.
 */
package app.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.lanretix.android.auworldservice.MainActivity;
import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;
import com.lanretix.android.auworldservice.model.CarrierInformation;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;
import com.lanretix.android.auworldservice.ui.SettableInterceptNestedScrollView;

import app.base.ActionListener;
import app.base.CountryRegionFragment;
import app.base.UnitStateFragment;
import app.logging.AuUtils;
import app.logging.Logger;
import app.network.NetworkAreaDetector;
import app.network.NetworkAreaDetector.NetworkArea;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own radio-group, click and dialog-result listener, so the header icons and the error
 * dialog all route back into this instance.
 */
public class AbroadAreaInfoFragment extends CountryRegionFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, UnitStateFragment.DialogResultListener {

    /**
     * Created in initTimeReceiver during onCreateView and registered only between onResume and
     * onPause, so the clocks follow each minute tick only while the fragment is resumed.
     */
    private BroadcastReceiver timeTickReceiver;
    private IntentFilter timeTickFilter;
    /**
     * Set by the CaptivePortalFragment result callback; when true, the next onResume clears it and
     * skips the RESUME check exactly once.
     */
    private boolean suppressResume = false;

    /**
     * 現在表示しているカラム種別。
     */
    private ColumnType currentColumn = ColumnType.Non;
    /**
     * これから表示するカラムの種別。
     */
    private ColumnType newColumn = ColumnType.Non;
    /**
     * Header back icon, found in onViewReady; updateColumnIcon does nothing until it is set.
     */
    private ImageView icon;

    private CoordinatorLayout coordinatorLayout;
    private SettableInterceptNestedScrollView scrollView;
    private AppBarLayout appBarLayout;

    /**
     * Portal view handed in through setCaptivePortalHolder, then released and dropped in
     * onDestroy.
     */
    private CaptivePortalFragment.PortalView captivePortalHolder;

    /**
     * Clock views; updateTimeDisplay does nothing while either of them is null.
     */
    private TextView localTimeView;
    private TextView tokyoTimeView;

    /**
     * Returning true marks each touch as consumed, so the view's own touch handling does not run
     * while this listener is attached.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    // タッチ操作とスクロールビューのタッチイベント横取りを切り替える
    private void setTouchBlocked(boolean blocked) {
        // Blocking first expands the app bar so the header is fully shown before the coordinator
        // and scroll view start swallowing touches; unblocking reverses the listeners and the
        // intercept setting but leaves the app bar as it is.
        if (blocked) {
            appBarLayout.setExpanded(true);
            coordinatorLayout.setOnTouchListener(touchBlocker);
            scrollView.setOnTouchListener(touchBlocker);
            scrollView.setInterceptTouchEvent(false);
        } else {
            coordinatorLayout.setOnTouchListener(null);
            scrollView.setOnTouchListener(null);
            scrollView.setInterceptTouchEvent(true);
        }
    }

    /**
     * LocationInfo queues START_INFO, any other column queues START_USING, and Non returns before
     * any state changes; the switch itself happens only if checkUnitState accepts it for the
     * current network.
     */
    private void changeColumn(ColumnType column) {
        Logger.info("changeColumn " + column);
        if (column == ColumnType.Non) return; // 何もしない
        newColumn = column;
        pendingAction = PendingAction.START_USING;
        if (column == ColumnType.LocationInfo) {
            pendingAction = PendingAction.START_INFO;
        }
        checkUnitState();
    }

    /**
     * The back icon is an arrow while LocationInfo is current, and the return-search selector for
     * every other column, including Non.
     */
    private int getColumnIcon() {
        if (currentColumn == ColumnType.LocationInfo)
            return R.drawable.icon_1c01_return_arrow;
        else return R.drawable.selector_01_88_06_return_search;
    }

    private enum ColumnType {
        StartUse, // はじめに
        LocationInfo,// 安全対策情報
        Non,  // 初期化用 未設定の場合
    }

    /**
     * The ordinals of these constants are saved in onSaveInstanceState and looked up through
     * values() in onCreateView, so reordering or inserting constants changes what a saved state
     * restores to.
     */
    private enum PendingAction {
        NONE,          // 実行待ちの操作なし
        RELOAD,        // 再取得操作待ち
        START_USING,    // はじめに開始 表示
        REPLACE_SELF,   // 通信事業者変更済み。再確認
        START_INFO,     // 安全対策情報
        RESUME,
    }

    // 実行待ちの操作
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * The stored operator code is later compared with the live one by isNetworkChanged and
     * isCarrierChanged to detect an operator change.
     */
    public static Fragment newInstance(boolean inJapan, String mccmnc, CarrierInformation carrierInformation) {
        Fragment fragment = new AbroadAreaInfoFragment();

        Bundle args = new Bundle();
        args.putBoolean("key_injapan", inJapan);
        args.putString("key_mccmnc", mccmnc);
        args.putParcelable("key_carrier_information", carrierInformation);
        fragment.setArguments(args);

        return fragment;
    }

    private Locale locale;

    /**
     * The hour is not zero-padded, but minutes always take two digits, so 9 h 5 min gives "9:05"
     * and 14 h 30 min gives "14:30". The locale affects only the minute digits, because the hour
     * is joined with plain string concatenation.
     */
    private String formatTime(Calendar time) {
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minutes = time.get(Calendar.MINUTE);
        return hour + ":" + String.format(locale, "%1$02d", minutes);
    }

    /**
     * Compares the parsed ints rather than the strings; when both parses yield -1, the two
     * networks count as the same.
     */
    private boolean isDifferentNetwork(String oldMccMnc, String newMccmnc) {
        int oldCode = AuUtils.parseIntOrDefault(oldMccMnc, -1);
        int newCode = AuUtils.parseIntOrDefault(newMccmnc, -1);
        return oldCode != newCode;
    }

    /**
     * Compares the stored operator code with the code of the effective network area; with no
     * arguments it reports no change.
     */
    private boolean isNetworkChanged() {
        Boolean changed = Boolean.FALSE;
        Bundle arg = getArguments();
        if (arg != null) {
            String beforeMccmnc = arg.getString("key_mccmnc");
            String mccMnc = NetworkAreaDetector.getEffectiveNetworkArea().getOperatorCode();
            Logger.info("mccmnc:" + mccMnc + ", before mccmnc:" + beforeMccmnc);
            changed = isDifferentNetwork(beforeMccmnc, mccMnc);
        }

        return changed;
    }

    /**
     * Same comparison as isNetworkChanged, but against the area from getNetworkAreaWithAirplane;
     * checkUnitState uses it to decide the Wi-Fi cases.
     */
    private boolean isCarrierChanged() {
        Boolean changed = Boolean.FALSE;
        Bundle arg = getArguments();
        if (arg != null) {
            String beforeMccmnc = arg.getString("key_mccmnc");
            String mccMnc = NetworkAreaDetector.getNetworkAreaWithAirplane().getOperatorCode();
            changed = isDifferentNetwork(beforeMccmnc, mccMnc);
        }

        return changed;
    }

    /**
     * Missing arguments and a missing flag both read as not in Japan.
     */
    private boolean isInJapan() {
        boolean inJapan = false;
        Bundle arg = getArguments();
        if (arg != null) {
            inJapan = arg.getBoolean("key_injapan", false);
        }

        return inJapan;
    }

    /**
     * Only builds the receiver and its filter; registration is left to onResume.
     */
    private void initTimeReceiver() {
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTimeDisplay();
            }
        };
        timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
    }

    /**
     * Nulls the holder after releasing it, so a second call does nothing.
     */
    private void releaseCaptivePortal() {
        if (captivePortalHolder != null) {
            captivePortalHolder.release();
            captivePortalHolder = null;
            Logger.info("CaptivePortalViewHolder released.");
        }
    }

    /**
     * Looks the child up with its simple class name as the tag, and refreshes nothing when no
     * child has that tag. The LocationInfo column refreshes the safety fragment; every other
     * column reloads the captive portal page.
     */
    private void refreshCurrentFragment() {
        if (ColumnType.LocationInfo == currentColumn) {
            OverseasSafetyFragment fragment = (OverseasSafetyFragment) getChildFragmentManager().findFragmentByTag(OverseasSafetyFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.refresh();
            }
        } else {
            CaptivePortalFragment fragment = (CaptivePortalFragment) getChildFragmentManager().findFragmentByTag(CaptivePortalFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.reloadPage();
            }
        }
    }
    
    /**
     * 処理待ちアクションを実行する。
     */
    private void doPendingAction() {
        Logger.info("doAction is called action is "+pendingAction);
        // Only START_USING changes currentColumn; START_INFO leaves the column as it is.
        switch (pendingAction) {
            case NONE:
                break;
            case START_USING:
                // Setting the column first lets updateColumnIcon pick the return-search icon.
                currentColumn = ColumnType.StartUse;

                updateColumnIcon();
                setTouchBlocked(true);

                FragmentManager fm = getChildFragmentManager();
                // The portal goes into the child container; its callback only records whether the
                // next onResume check should be skipped.
                replaceFragmentWithTransition(fm, R.id.cl_capture_portal, CaptivePortalFragment.newInstance(new CaptivePortalFragment.ResultCallback() {
                    @Override
                    public void onResult(boolean suppress) {
                        suppressResume = suppress;
                    }
                }), 0);
                break;
            case START_INFO:
                // なにもしない。
                break;
            // Builds a fresh instance from this fragment's own arguments and puts it in the
            // parent's content area, so it starts with the same stored operator code and carrier.
            case REPLACE_SELF: {
                Bundle arg = getArguments();
                if (arg != null) {
                    boolean inJapan = arg.getBoolean("key_injapan", false);
                    String mccmnc = arg.getString("key_mccmnc");
                    CarrierInformation carrierInfo = arg.getParcelable("key_carrier_information");

                    Fragment newFragment = AbroadAreaInfoFragment.newInstance(inJapan, mccmnc, carrierInfo);
                    FragmentManager fragmentManager = getFragmentManager();
                    replaceFragmentWithTransition(fragmentManager, R.id.fl_content_area, newFragment, 0);
                }
                break;
            }
            case RESUME:
            // RELOAD always refreshes. RESUME refreshes only while the start-use column is
            // current, so resuming on any other column leaves the content as it is.
            case RELOAD: {
                // リロードの場合は再読み込みする
                if (pendingAction == PendingAction.RELOAD ||
                        (pendingAction == PendingAction.RESUME && currentColumn == ColumnType.StartUse)) {
                    refreshCurrentFragment();
                }
                break;
            }
        }
        // Clearing both fields means the next checkUnitState without a new request returns false
        // at once.
        newColumn = ColumnType.Non;
        pendingAction = PendingAction.NONE;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Logger.info("onCheckedChanged");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // On LocationInfo, back returns to the start-use column; otherwise the click is passed
            // to the host activity, which must be a MainActivity for the cast to hold.
            case R.id.iv_toolbar_back_icon: {
                if (currentColumn == ColumnType.LocationInfo) {
                    changeColumn(ColumnType.StartUse);
                } else {
                    ((MainActivity) getActivity()).onClick(view);
                }
                break;
            }

            case R.id.iv_toolbar_right_icon: {
                // Reload is offered only abroad. newColumn is set to the current column so that
                // checkUnitState does not discard the request as Non.
                if (isInJapan() == false) {
                    pendingAction = PendingAction.RELOAD;
                    newColumn = currentColumn;
                    checkUnitState();
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_locationinfo, container, false);
        locale = Locale.getDefault();
        // Runs before the saved action is restored below, so a restored action replaces whatever
        // the initial column check left queued.
        bindViews(root);
        initTimeReceiver();

        if (savedInstanceState != null) {
            // A missing key reads as 0, which restores NONE.
            int action = savedInstanceState.getInt("key_action_num");
            pendingAction = PendingAction.values()[action];
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseCaptivePortal();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume.
        getActivity().unregisterReceiver(timeTickReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is re-read on each resume so that a change made while paused shows up in the
        // clock format. The display is updated at once instead of waiting for the next tick.
        locale = Locale.getDefault();
        updateTimeDisplay();
        getActivity().registerReceiver(timeTickReceiver, timeTickFilter);

        // A new RESUME check starts only when nothing is queued, and a suppressResume flag set by
        // the portal fragment skips it once.
        if (PendingAction.NONE.equals(pendingAction)) {
            if (suppressResume) {
                suppressResume = false;
            } else {
                pendingAction = PendingAction.RESUME;
                newColumn = currentColumn;
                checkUnitState();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the queued action is stored, by ordinal; currentColumn and newColumn are not saved.
        outState.putInt("key_action_num", pendingAction.ordinal());
    }

    /**
     * Returns true when the back press was taken by queueing the switch from LocationInfo to
     * StartUse, although the switch still depends on checkUnitState.
     */
    public boolean backToStartUse() {
        // 安全対策情報が表示されている場合、はじめにの表示に戻す
        boolean isLocationInfo = currentColumn == ColumnType.LocationInfo;
        if (isLocationInfo) {
            changeColumn(ColumnType.StartUse);
        }
        return isLocationInfo;
    }

    @Override
    public boolean isBackHandled() {
        return backToStartUse();
    }

    @Override
    protected void onViewReady(View rootView) {
        icon = rootView.findViewById(R.id.iv_toolbar_back_icon);

        // Fragment 引数より、国/地域名の特定。
        Bundle arguments = getArguments();
        CountryRegionInformation info = arguments.getParcelable("key_country_region_information");

        String displayString = getString(R.string.abroad);
        // タイトルを設定
        String title = null;
        // In Japan the title is the fixed abroad string; abroad it is the region name, or empty
        // when no region parcel is in the arguments.
        if (isInJapan()) {
            title =  displayString;
        } else {
            title =  info == null ? "" : info.getCountryRegionName();
        }

        // Both header icons get this fragment as their click listener. The back icon comes from
        // getColumnIcon, so it matches the column current when the view is ready.
        bindHeaderViews(rootView, title, null, AuWorldService.getAppDrawable(getColumnIcon()), this, AuWorldService.getAppDrawable(R.drawable.selector_1c01_return_to_home), this);

    }

    /**
     * 国地域IDを取得する。
     * @return 国地域ID。
     */
    @Override
    protected long getRegionId() {
        // Starts from the dummy id and keeps it unless three things hold: arguments exist, a
        // carrier is found (first in the arguments, then by the stored operator code), and
        // loadCountryRegion finds a region for that carrier's id.
        long id = CountryRegionTableInfo.COUNTRY_REGION_ID_DUMMY_DATA;
        CarrierInformationTableInfo.RawData carrierInfo;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // 通信事業者情報を取得する。
            carrierInfo = (CarrierInformation) arguments.getParcelable("key_carrier_information");
            if (carrierInfo == null) {
                // MCCから通信事業者情報を取得する。
                carrierInfo = AuWorldServiceOuterDBManagerHelper.getCarrierInformationFromMCC(arguments.getString("key_mccmnc"));
            }

            if (carrierInfo != null) {
                // 国地域を取得する。
                long tempId = carrierInfo.getCountryRegionId();

                if (loadCountryRegion(tempId) != null) {
                    id = tempId;
                }
            }
        }

        return id;
    }

    /**
     * Called after currentColumn changes so that the header's back icon follows the column.
     */
    private void updateColumnIcon() {
        if (icon != null) {
            icon.setImageDrawable(AuWorldService.getAppDrawable(getColumnIcon()));
        }
    }

    private void updateTimeDisplay() {
        if (localTimeView != null && tokyoTimeView != null) {
            // One instant is formatted twice: after setTimeZone the Calendar recomputes its
            // fields, so a local 14:30 in a UTC+1 zone becomes 22:30 for Tokyo at UTC+9.
            Calendar time = Calendar.getInstance(locale);
            String localTimeText = formatTime(time);
            time.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            String tokyoTimeText = formatTime(time);

            localTimeView.setText(localTimeText);
            tokyoTimeView.setText(tokyoTimeText);
        }
    }

    private void bindViews(View root) {
        localTimeView = root.findViewById(R.id.tv_local_time);
        tokyoTimeView = root.findViewById(R.id.tv_tokyo_time);

        coordinatorLayout = root.findViewById(R.id.cl_parent);
        scrollView = root.findViewById(R.id.scroller_locationinfo);
        appBarLayout = root.findViewById(R.id.appbar_locationinfo);

        // Queues the start-use column as soon as the views exist, which starts the first
        // unit-state check during onCreateView.
        changeColumn(ColumnType.StartUse);
    }

    /**
     * 選択の変化を検知して、利用可能かどうか確認する。
     *
     * @return 処理待ちアクションを実行した場合、または国内と確認した場合 true
     */
    @Override
    public boolean checkUnitState() {
        Logger.info("checkUnitState is called action is " + pendingAction +", newColumn:"+newColumn +", currentColumn:"+currentColumn);
        // Without a target column nothing is done: the queue is cleared and false is returned.
        if (newColumn == ColumnType.Non) {
            pendingAction = PendingAction.NONE;
            return false;
        }

        boolean accepted = false;

        NetworkArea area = NetworkAreaDetector.getEffectiveNetworkArea();
        NetworkArea airmode = NetworkAreaDetector.getNetworkAreaWithAirplane();

        // Looked up before the switch, but used only in the Japan case.
        ActionListener listener = findOperatorListener();

        switch (area) {
            // On Wi-Fi, only requests with an unchanged carrier go through. RESUME on LocationInfo
            // is held without running, RELOAD on LocationInfo and START_INFO run at once, and
            // everything else, including start-use, shows the error.
            case CONNECTED_WIFI: {
                if (newColumn == ColumnType.LocationInfo &&
                    pendingAction == PendingAction.RESUME &&
                    !isCarrierChanged()) {
                    // pendingAction stays RESUME here, so later onResume calls skip their check
                    // until the queue is cleared.
                    break;  // なにもしない しかし、doPendingActionを実行してはいけない
                }

                if (newColumn == ColumnType.LocationInfo &&
                        pendingAction == PendingAction.RELOAD &&
                        !isCarrierChanged()) {
                    doPendingAction();
                    accepted = true;
                    break;
                }

                if (pendingAction == PendingAction.START_INFO &&
                        !isCarrierChanged()) {
                    doPendingAction();
                    accepted = true;
                    break;
                }
                // wifi接続によるエラー表示させる。
                showUnitStateError(area, this, true);
                break;
            }
            case NETWORK_AREA_ABROAD:
            case NETWORK_AREA_NONE: {
                // When the operator code differs from the stored one, this fragment is replaced by
                // an instance carrying the current area's code and carrier, and the queued action
                // is neither run nor cleared.
                if (isNetworkChanged()) {
                    // 通信事業者が変化したため、MCC不一致の場合にフラグメントを再作成する。
                    // 国地域情報はFragment内にて再取得させる。
                    String mccmnc = area.getOperatorCode();
                    CarrierInformation info = area.getCarrierInformation();
                    boolean inJapan = area == NetworkArea.NETWORK_AREA_JAPAN;
                    Fragment newFragment = AbroadAreaInfoFragment.newInstance(inJapan, mccmnc, info);
                    FragmentManager fragmentManager = getFragmentManager();
                    replaceFragmentWithTransition(fragmentManager, R.id.fl_content_area, newFragment, 0);
                    break;
                }
                // With the same operator abroad, or with no network area, the queued action runs.
                doPendingAction();
                accepted = true;
                break;
            }

            case NETWORK_AREA_JAPAN: {
                // 国内の場合はリスナーへ通知する。
                listener.onConfirmed();
                accepted = true;
                break;
            }
            default: {
                // エラーダイアログ表示
                showUnitStateError(area, this, true);
                break;
            }
        }

        return accepted;
    }

    @Override
    public void onRetry() {
        switch (currentColumn) {
            case LocationInfo:
            case StartUse:
            case Non:
            default:
                break;
        }
        // Retry only clears the queue, which lets the next onResume start a fresh RESUME check.
        pendingAction = PendingAction.NONE;
    }

    /**
     * Like a retry, a cancel of the error dialog drops the queued action; the dialog's own close
     * decides what follows, so the cancel is not consumed here.
     */
    @Override
    public boolean onCancel() {
        pendingAction = PendingAction.NONE;
        return false;
    }

    /**
     * Exposes the portal holder that this fragment releases in onDestroy.
     */
    public CaptivePortalFragment.PortalView getCaptivePortalHolder() {
        return captivePortalHolder;
    }

    public void setCaptivePortalHolder(CaptivePortalFragment.PortalView holder) {
        this.captivePortalHolder = holder;
    }


}
